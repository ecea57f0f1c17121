/*
 * Records reversible edits to an int array and to Possibilities.Poss masks: each constructor
 * performs its edit at once and keeps what undo needs to reverse it. Undo is only consistent in
 * reverse order of creation, because each undo assumes the state its own constructor left. The
 * mask classes check the bit on undo and throw AssertionError if it no longer matches.
 */
package de.quaberel.sudoku.logic;

public class Changes {
    public interface Change {
        public void undo();
    }
    
    /**
     * Construction is the edit itself, e.g. with array[4]=7, new Entry(array, 4, 2) writes 2 and
     * undo puts back 7.
     */
    public static class Entry implements Change {
        int[] array;
        public int index;
        public int value;
        private int previousEntry;
        
        public Entry(int[] array, int index, int value) {
            this.array = array;
            this.index = index;
            this.value = value;
            previousEntry = array[index];
            array[index] = value;
        }
        
        public void undo() {
            array[index] = previousEntry;
        }
    }
    
    public static abstract class PossChange implements Change {
        
        protected int mask;
        /**
         * Set only when the constructor actually flipped the bit, so undoing a no-op add or remove
         * leaves the map untouched.
         */
        protected boolean doit;
        protected Possibilities.Poss poss;
        
        
        abstract public void undo();
        
        protected PossChange(Possibilities.Poss poss, int mask) {
            this.mask = mask;
            this.poss = poss;
        }
    }
    
    public static class PossClear extends PossChange {
        
        int oldMap;
        int oldNum;
        
        /**
         * Saves map and count, then empties both; the mask of -1 passed up is not read by this
         * class.
         */
        public PossClear(Possibilities.Poss poss) {
            super(poss, -1);
            oldMap = poss.map;
            oldNum = poss.num;
            poss.map = 0;
            poss.num = 0;
        }
        
        public void undo() {
            poss.map = oldMap;
            poss.num = oldNum;
        }
        
    }
    
    public static class PossAdd extends PossChange {
        
        public PossAdd(Possibilities.Poss poss, int mask) {
            super(poss, mask);
            if ((poss.map & mask) == 0) {
                doit = true;
                poss.map |= mask;
                poss.num++;
            }
        }
        
        public void undo() {
            if (doit) {
                // The bit this add set must still be set; otherwise the map was changed after this
                // add without that change being undone first.
                if ((poss.map & mask) == 0) {
                    throw new AssertionError("expected bit to be set");
                } else {
                    poss.map ^= mask;
                    poss.num--;
                }
            }
        }
        
    }
    
    public static class PossRemove extends PossChange {
        
        public PossRemove(Possibilities.Poss poss, int mask) {
            super(poss, mask);
            if ((poss.map & mask) != 0) {
                doit = true;
                poss.map ^= mask;
                poss.num--;
            }
        }
        
        public void undo() {
            if (doit) {
                // Mirror of PossAdd: the bit this removal cleared must still be clear.
                if ((poss.map & mask) != 0) {
                    throw new AssertionError("expected bit not to be set");
                } else {
                    poss.map |= mask;
                    poss.num++;
                }
            }
        }
        
    }
    
}
