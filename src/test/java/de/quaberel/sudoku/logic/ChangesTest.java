/*
 * Checks that each change takes effect as soon as it is built, that undoing the changes newest
 * first restores the cell and the Poss exactly, and that undoing a change which is not the newest
 * fails with an AssertionError.
 */
package de.quaberel.sudoku.logic;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChangesTest {

    @Test
    public void undoInReverseOrderRestores() {
        int[] cells = new int[81];
        cells[3] = 2;
        Possibilities.Poss poss = new Possibilities.Poss();
        poss.map = 1 | 4;
        poss.num = 2;
        // The list ends with a clear, so after construction map and num are both 0, as the next
        // asserts check.
        Changes.Change[] changes = {
            new Changes.Entry(cells, 3, 7),
            new Changes.PossRemove(poss, 4),
            new Changes.PossAdd(poss, 2),
            new Changes.PossAdd(poss, 1),
            new Changes.PossClear(poss),
        };
        assertEquals(7, cells[3]);
        assertEquals(0, poss.map);
        assertEquals(0, poss.num);
        // Undoing runs from the last change back to the first, so each undo finds the state its
        // own change left behind.
        for (int i = changes.length - 1; i >= 0; i--) {
            changes[i].undo();
        }
        assertEquals(2, cells[3]);
        assertEquals(1 | 4, poss.map);
        assertEquals(2, poss.num);
    }

    @Test
    public void undoOutOfOrderThrows() {
        Possibilities.Poss poss = new Possibilities.Poss();
        Changes.Change add = new Changes.PossAdd(poss, 8);
        Changes.Change remove = new Changes.PossRemove(poss, 8);
        try {
            add.undo();
            fail();
        } catch (AssertionError expected) {
        }
        // Applying another change leaves remove still not the newest one, so its undo is expected
        // to fail as well.
        new Changes.PossAdd(poss, 8);
        try {
            remove.undo();
            fail();
        } catch (AssertionError expected) {
        }
    }
}
