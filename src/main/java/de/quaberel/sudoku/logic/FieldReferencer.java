/*
 * Maps a group number and a position within it to an index into a flat 81-cell array, for one of
 * three grouping kinds picked in the constructor. Indices are numbered so that under BLOCKS group
 * b is just 9*b to 9*b+8, while the ROWS and COLS tables each take three runs from three different
 * groups of nine. The two-argument accessors read refs directly; the one-argument ones read the
 * group chosen by the last setCurrentIndex call, which must come first.
 */
package de.quaberel.sudoku.logic;

public class FieldReferencer {
    public static final int SUDOKUSIZE = 9;
    public final static int ROWS = 1;
    public final static int COLS = 2;
    public final static int BLOCKS = 3;
    protected int[][] refs;
    private int[] currentrefs;
    private int type;
    
    {
        // Gives refs an all-zero 9x9 table, which an unknown type passed to the constructor keeps
        // as is.
        refs = new int[SUDOKUSIZE][SUDOKUSIZE];
    }
    
    private void createBLOCKIndices() {
        int count = 0;
        for (int i = 0; i < SUDOKUSIZE; i++) {
            for (int j = 0; j < SUDOKUSIZE; j++) {
                // Group i gets indices 9*i to 9*i+8, e.g. refs[2][4] is 22.
                refs[i][j] = count++;
            }
        }
    }
    
    private void createROWIndices() {
        // Each row takes three consecutive indices from each of three runs of nine, e.g. row 1 is
        // 3,4,5 then 12,13,14 then 21,22,23.
        int[][] newRefs = { {
        0, 1, 2, 9, 10, 11, 18, 19, 20
        }, {
        3, 4, 5, 12, 13, 14, 21, 22, 23
        }, {
        6, 7, 8, 15, 16, 17, 24, 25, 26
        }, {
        27, 28, 29, 36, 37, 38, 45, 46, 47
        }, {
        30, 31, 32, 39, 40, 41, 48, 49, 50
        }, {
        33, 34, 35, 42, 43, 44, 51, 52, 53
        }, {
        54, 55, 56, 63, 64, 65, 72, 73, 74
        }, {
        57, 58, 59, 66, 67, 68, 75, 76, 77
        }, {
        60, 61, 62, 69, 70, 71, 78, 79, 80
        } };
        refs = newRefs;
    }
    
    private void createCOLIndices() {
        // Each column steps by three within a run of nine, e.g. column 0 is 0,3,6 then 27,30,33
        // then 54,57,60.
        int[][] newRefs = { {
        0, 3, 6, 27, 30, 33, 54, 57, 60
        }, {
        1, 4, 7, 28, 31, 34, 55, 58, 61
        }, {
        2, 5, 8, 29, 32, 35, 56, 59, 62
        }, {
        9, 12, 15, 36, 39, 42, 63, 66, 69
        }, {
        10, 13, 16, 37, 40, 43, 64, 67, 70
        }, {
        11, 14, 17, 38, 41, 44, 65, 68, 71
        }, {
        18, 21, 24, 45, 48, 51, 72, 75, 78
        }, {
        19, 22, 25, 46, 49, 52, 73, 76, 79
        }, {
        20, 23, 26, 47, 50, 53, 74, 77, 80
        } };
        refs = newRefs;
    }
    
    public FieldReferencer(int type) {
        this.type = type;
        switch (type) {
            case ROWS:
                createROWIndices();
                break;
            case COLS:
                createCOLIndices();
                break;
            case BLOCKS:
                createBLOCKIndices();
                break;
        }
    }
    
    /**
     * Throws NullPointerException until setCurrentIndex has been called, since currentrefs starts
     * null.
     */
    public final int getIndex(int num) {
        return currentrefs[num];
    }
    
    public final int getIndex(int num1, int num2) {
        return refs[num1][num2];
    }
    
    public final int getValue(int[] sudoku, int num) {
        return sudoku[currentrefs[num]];
    }
    
    public final int getValue(int[] sudoku, int num1, int num2) {
        return sudoku[refs[num1][num2]];
    }
    
    /**
     * Keeps a reference to the row of refs rather than a copy.
     */
    public final void setCurrentIndex(int ix) {
        currentrefs = refs[ix];
    }
    
    public final int[][] getRefs() {
        return refs;
    }
    
    
}
