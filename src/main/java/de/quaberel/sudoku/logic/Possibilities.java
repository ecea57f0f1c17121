/*
 * Keeps, for each of 81 cells, a bitmask plus a counter, which addToMap and removeFromMap change
 * only when the bit's state actually differs. getMaxNumIndexes ranks the cells by that counter to
 * pick out those with the highest counts.
 */
package de.quaberel.sudoku.logic;

public class Possibilities {
    public static class Poss {
        /**
         * num rises and falls once per changed mask, so it equals the bit count only when each
         * mask passed in has a single bit.
         */
        int map;
        int num;
        int index;
    }
    /**
     * Sorts a copy of the cells by num, highest first, takes the first number entries, then
     * extends past them while the next entry's map equals that of entry number-1; e.g. number=2
     * with entries 2 and 3 sharing entry 1's map but entry 4 differing yields 4 cell indexes.
     * number must be 1 to 81.
     */
    int[] getMaxNumIndexes(int number) {
        Poss[] tosort = new Poss[possMaps.length];
        for (int i = 0; i < possMaps.length; i++) {
            tosort[i] = possMaps[i];
        }
        // sort descending by number of possibilities
        new QuickSorter(new QuickSorter.Comparator() {
            
             
            public int compare(Object first, Object second) {
                Poss pa = (Poss)first;
                Poss pb = (Poss)second;
                if (pa.num < pb.num) {
                    return 1;
                } else if (pa.num > pb.num) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }).sort(tosort);
        int lastMap = tosort[number - 1].map;
        int i = number;
        for (; i < 81; i++) {
            if (tosort[i].map != lastMap) {
                break;
            }
        }
        number = i;
        int[] res = new int[number];
        for (i = 0; i < number; i++) {
            res[i] = tosort[i].index;
        }
        return res;
    }
    
    public Poss[] possMaps = new Poss[81];
    
    
    {
        // Each Poss stores its own position so the index survives sorting.
        for (int i = 0; i < 81; i++) {
            Poss p = new Poss();
            possMaps[i] = p;
            p.index = i;
        }
    }
    
    public Possibilities() {
    }
    
    public final void addToMap(int index, int m) {
        Poss poss = possMaps[index];
        if ((poss.map & m) == 0) {
            poss.map |= m;
            poss.num++;
        }
    }
    
    public final void removeFromMap(int index, int m) {
        Poss poss = possMaps[index];
        if ((poss.map & m) != 0) {
            poss.map ^= m;
            poss.num--;
        }
    }
    
    public final int getPossMap(int ix) {
        return possMaps[ix].map;
    }
    
     
    public final int getNumber(int ix) {
        return possMaps[ix].num;
    }
    
    
}
