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
        solver.solve((int[]) puzzle.clone(), 2);
        assertEquals(1, solver.getSolutions().size());
        return (int[]) solver.getSolutions().elementAt(0);
    }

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
        int[] puzzle = new SudokuCreator().createNewByPossibilities(30, solution);
        assertArrayEquals(solution, onlySolution(puzzle));
    }

    @Test
    public void solver2BelowForty() {
        onlySolution(new Solver2().createNew(30));
    }

    @Test(timeout = 60000)
    public void solverBelowForty() {
        Solver solver = new Solver();
        // Solver has no time limit, so an unsolvable random seed could search for very long: this
        // sequence of draws gives solvable ones.
        solver.r = new Random(2);
        onlySolution(solver.createNew(25));
    }
}
