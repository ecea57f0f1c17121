package de.quaberel.sudoku.logic;

/**
 * Sorts an Object array in place by quicksort. Afterwards compare of two neighbours is never
 * positive.
 */
public class QuickSorter {
    public interface Comparator {
        public int compare(Object first, Object second);
    }
    
    private Comparator comparator;
    
    public QuickSorter(Comparator comparator) {
        this.comparator = comparator;
    }
    
    public void sort(Object[] array) {
        // An empty array gives high = -1, so nothing is sorted.
        sort(array, 0, array.length - 1);
    }
    
    /**
     * Partitions around the middle element, then recurses into the smaller part and loops over the
     * larger one, so the stack stays logarithmic.
     */
    private void sort(Object[] array, int low, int high) {
        while (low < high) {
            // The unsigned shift gives the true midpoint even when low + high overflows int.
            Object pivot = array[(low + high) >>> 1];
            int i = low;
            int j = high;
            while (i <= j) {
                // Both scans stop on an element equal to the pivot, so neither can run past the
                // range without a bounds check.
                while (comparator.compare(array[i], pivot) < 0) {
                    i++;
                }
                while (comparator.compare(array[j], pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    Object tmp = array[i];
                    array[i++] = array[j];
                    array[j--] = tmp;
                }
            }
            // Recursing into the smaller side first caps the recursion depth at about log2(n).
            if (j - low < high - i) {
                sort(array, low, j);
                low = i;
            } else {
                sort(array, i, high);
                high = j;
            }
        }
    }
}
