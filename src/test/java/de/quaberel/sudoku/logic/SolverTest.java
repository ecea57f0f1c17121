/*
 * Tests Solver and Solver2 on a calibration puzzle with one solution, on a hand-made grid with
 * only five givens and so many solutions, on a grid where one empty cell has no candidate, and on
 * a timed run over an empty grid. As the asserts show, solve returns false only when the collected
 * solutions reach the limit. The tests also check clash detection and the candidate sets that
 * Solver2 builds, both as FieldInfo strings and as bit maps.
 */
package de.quaberel.sudoku.logic;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Solving, checking and the candidates of empty cells, with Solver and Solver2.
 */
public class SolverTest {

    /** Index of column x, row y in the solvers' block-by-block layout. */
    static int index(int x, int y) {
        // Block number times 9 plus the position inside the block. For (3,4) that is block 1*3+1 =
        // 4, so 36, plus (4%3)*3 = 3 plus 0, giving 39.
        return ((y / 3) * 3 + x / 3) * 9 + (y % 3) * 3 + x % 3;
    }

    static void assertCompletes(int[] puzzle, int[] solution) {
        for (int i = 0; i < 81; i++) {
            assertTrue(solution[i] != 0);
            if (puzzle[i] != 0) {
                assertEquals(puzzle[i], solution[i]);
            }
        }
        assertTrue(new Solver2().checkSolution(solution));
    }

    /** 1, 2, 3 at the start of row 0, 9 at (5,1), 5 at (3,4). */
    static int[] handGrid() {
        int[] grid = new int[81];
        grid[index(0, 0)] = 1;
        grid[index(1, 0)] = 2;
        grid[index(2, 0)] = 3;
        grid[index(5, 1)] = 9;
        grid[index(3, 4)] = 5;
        return grid;
    }

    @Test
    public void uniquePuzzleGivesItsOneSolution() {
        // Solving a clone and comparing it afterwards with calibExamples[0] shows that neither
        // solver changed the puzzle it was given.
        int[] puzzle = (int[]) SudokuCreator.calibExamples[0].clone();
        Solver solver = new Solver();
        assertTrue(solver.solve(puzzle, true));
        assertEquals(1, solver.getSolutions().size());
        int[] solution = (int[]) solver.getSolutions().elementAt(0);
        assertCompletes(puzzle, solution);

        Solver2 solver2 = new Solver2();
        assertTrue(solver2.solve(puzzle, 2));
        assertEquals(1, solver2.getSolutions().size());
        assertArrayEquals(solution, (int[]) solver2.getSolutions().elementAt(0));
        assertArrayEquals(SudokuCreator.calibExamples[0], puzzle);
    }

    @Test
    public void severalSolutionsAreCollectedUpToTheLimit() {
        Solver solver = new Solver();
        // With only five givens the grid has many solutions. Solver stops at two, and Solver2 at
        // its limit of five.
        assertFalse(solver.solve(handGrid(), true));
        assertEquals(2, solver.getSolutions().size());

        Solver2 solver2 = new Solver2();
        assertFalse(solver2.solve(handGrid(), 5));
        assertEquals(5, solver2.getSolutions().size());
        for (int i = 0; i < 5; i++) {
            assertCompletes(handGrid(), (int[]) solver2.getSolutions().elementAt(i));
        }
    }

    @Test
    public void timeoutIsReported() {
        Solver2 solver = new Solver2();
        // An empty grid has far more than a million solutions, so the run ends by timeout first,
        // after collecting some solutions.
        assertTrue(solver.solve(new int[81], 1000000, 20, false));
        assertTrue(solver.isTimeoutReached());
        assertTrue(solver.getSolutions().size() > 0);
        // Without a limit, the next solve of the same solver runs to the end.
        solver.solve(handGrid(), 5);
        assertEquals(5, solver.getSolutions().size());
    }

    @Test(timeout = 60000)
    public void emptyCellWithoutCandidateLeavesNoSolution() {
        int[] grid = new int[81];
        // Row 0 holds 1 to 8 from column 1 on, and the 9 in column 0 lies in the same column. Cell
        // (0,0) therefore sees all nine digits and has no candidate.
        for (int x = 1; x < 9; x++) {
            grid[index(x, 0)] = x;
        }
        grid[index(0, 3)] = 9;
        Solver2 solver2 = new Solver2();
        assertTrue(solver2.solve(grid, 2));
        assertEquals(0, solver2.getSolutions().size());
    }

    @Test
    public void collisionIsRejected() {
        int[] grid = new int[81];
        grid[index(0, 5)] = 4;
        grid[index(8, 5)] = 4;
        assertFalse(new Solver2().checkSolution(grid));
    }

    @Test
    public void candidatesOfEmptyCells() {
        FieldInfo[] info = new FieldInfo[81];
        new Solver2().createPossibilities(handGrid(), info);
        // (3,0) loses 1, 2 and 3 from its row, 9 from its box and 5 from its column, which leaves
        // 4678. (0,1) loses 1, 2 and 3 from its box and 9 from its row.
        assertEquals("4678", info[index(3, 0)].toString());
        assertEquals("45678", info[index(0, 1)].toString());
        assertEquals("12346789", info[index(4, 4)].toString());
        assertEquals("123456789", info[index(8, 8)].toString());
        assertNull(info[index(0, 0)]);

        Possibilities poss = new Solver2().createBinPossibilities(handGrid());
        // Digit d is bit 1 << (d - 1), so 4, 6, 7 and 8 give 8 + 32 + 64 + 128. The value 511 sets
        // all nine bits, and a given cell has map 0 and count 0.
        assertEquals(8 + 32 + 64 + 128, poss.getPossMap(index(3, 0)));
        assertEquals(4, poss.getNumber(index(3, 0)));
        assertEquals(511, poss.getPossMap(index(8, 8)));
        assertEquals(0, poss.getPossMap(index(0, 0)));
        assertEquals(0, poss.getNumber(index(0, 0)));
    }

    @Test
    public void cellsWithMostCandidatesComeFirst() {
        Possibilities poss = new Solver2().createBinPossibilities(handGrid());
        // 21 cells see none of the givens; equal maps all join the first one.
        int[] first = poss.getMaxNumIndexes(1);
        assertEquals(21, first.length);
        for (int i = 0; i < first.length; i++) {
            assertEquals(9, poss.getNumber(first[i]));
        }
        // Ties with the last cell are added as well, so the result can be longer than the count
        // asked for. It is ordered by candidate count, highest first.
        int[] more = poss.getMaxNumIndexes(40);
        assertTrue(more.length >= 40);
        for (int i = 1; i < more.length; i++) {
            assertTrue(poss.getNumber(more[i - 1]) >= poss.getNumber(more[i]));
        }
    }
}
