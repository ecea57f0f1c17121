/*
 * Checks the puzzle generators of SudokuCreator, Solver2 and Solver, with fixed Random seeds or
 * constructor arguments, at given counts below and above forty. Each generated puzzle must have
 * the requested number of nonzero cells and exactly one solution. givens and onlySolution are
 * public static so that the view tests reuse them.
 */
package de.quaberel.sudoku.logic;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/**
 * Each generator gives a puzzle with exactly one solution.
 */
public class GeneratorTest {

    public static int givens(int[] puzzle) {
        int count = 0;
        for (int i = 0; i < puzzle.length; i++) {
            if (puzzle[i] != 0) {
                count++;
            }
        }
        return count;
    }

    public static int[] onlySolution(int[] puzzle) {
        Solver2 solver = new Solver2();
        // Solves a copy, so the solver never works on the caller's puzzle. A limit of 2 is enough
        // to tell a unique puzzle from one with several solutions.
        solver.solve((int[]) puzzle.clone(), 2);
        assertEquals(1, solver.getSolutions().size());
        return (int[]) solver.getSolutions().elementAt(0);
    }

    /**
     * Checks the given count, checks that the solution stored in the result is the unique one, and
     * checks that it keeps every given and breaks no rule.
     */
    static void assertGenerated(SudokuCreator.CreateNewResult result, int num) {
        assertEquals(num, givens(result.sudoku));
        assertArrayEquals(result.solution, onlySolution(result.sudoku));
        SolverTest.assertCompletes(result.sudoku, result.solution);
    }

    @Test
    public void creatorBelowForty() {
        assertGenerated(new SudokuCreator().createNew(30), 30);
    }

    @Test
    public void creatorAboveThirtyNine() {
        assertGenerated(new SudokuCreator().createNew(45), 45);
    }

    @Test(timeout = 60000)
    public void creatorByPossibilitiesBelowForty() {
        int[] solution = new int[81];
        int[] puzzle = new SudokuCreator(1).createNewByPossibilities(30, solution);
        assertEquals(30, givens(puzzle));
        assertArrayEquals(solution, onlySolution(puzzle));
    }

    @Test(timeout = 60000)
    public void selectionLeavesTheSeedSolutionsWhole() {
        Solver2 seed = new Solver2();
        seed.solve(SolverTest.handGrid(), 20);
        // selectSolution works on the twenty solutions already held by the seed solver. Afterwards
        // each of them must still have all 81 cells filled.
        onlySolution(new SudokuCreator(1).selectSolution(40, seed));
        for (int i = 0; i < 20; i++) {
            assertEquals(81, givens((int[]) seed.getSolutions().elementAt(i)));
        }
    }

    @Test(timeout = 60000)
    public void placesByIndexesToCheckWithoutClash() {
        int[] sudoku = new int[81];
        new SudokuCreator(9).createNewByIndexesToCheck(50, null, sudoku);
        assertEquals(50, givens(sudoku));
        // checkSolution also accepts a partly filled grid and rejects only clashes, so this shows
        // that the 50 placed digits do not conflict.
        assertTrue(new Solver2().checkSolution(sudoku));
    }

    @Test
    public void solver2BelowForty() {
        Solver2 solver = new Solver2();
        // Replaces the solver's random source with a seeded one, so every run draws the same
        // puzzle.
        solver.r = new Random(2);
        int[] puzzle = solver.createNew(30);
        assertEquals(30, givens(puzzle));
        onlySolution(puzzle);
    }

    @Test
    public void solver2AboveThirtyNine() {
        Solver2 solver = new Solver2();
        solver.r = new Random(1);
        int[] puzzle = solver.createNew(45);
        assertEquals(45, givens(puzzle));
        onlySolution(puzzle);
    }

    @Test(timeout = 60000)
    public void solverBelowForty() {
        Solver solver = new Solver();
        // Solver has no time limit, so an unsolvable random seed could search for very long: this
        // sequence of draws gives solvable ones.
        solver.r = new Random(2);
        int[] puzzle = solver.createNew(25);
        assertEquals(25, givens(puzzle));
        // The grid the solver keeps must equal the puzzle's one solution.
        assertArrayEquals(onlySolution(puzzle), solver.getSudokuArray());
    }
}
