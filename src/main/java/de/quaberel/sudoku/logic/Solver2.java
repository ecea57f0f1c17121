/*
 * Solves and generates 9×9 sudokus held as 81-int arrays in block order, where 0 marks an empty
 * cell and cell i lies in block i / 9. solve builds a candidate bitmask per cell, then tryIndex
 * searches depth first: it picks the empty cell with the fewest candidates and tries each value in
 * turn. For each value, fixPoss removes it from the cell's peers, places forced singles and prunes
 * naked pairs. Every recorded grid entry and candidate edit goes onto the previousChanges stack
 * and is undone by rollbackTo when the branch ends. createLessThan40 and createNew build puzzles
 * by filling random cells, solving, and keeping or dropping clues while the clue set still yields
 * one solution.
 */
package de.quaberel.sudoku.logic;

import java.util.Random;
import java.util.Vector;

public class Solver2 {
    
    /**
     * Current recursion depth of tryIndex, raised on entry and lowered in its finally block.
     */
    int level;

    /**
     * This class uses the row and column referencers this way: setCurrentIndex picks a row by y or
     * a column by x, and getIndex(j) then gives a linear index. They are static and keep a current
     * index, so every Solver2 instance shares them.
     */
    private static FieldReferencer rowRefs;

    private static FieldReferencer colRefs;

    /**
     * Maps a linear index to {x, y}. The nine cells of each block are stored row by row, and
     * blocks follow left to right, then top to bottom, so index 9 is (3, 0) and index 40 is the
     * centre (4, 4). Static initializers run in source order, so this table must stay above the
     * static block that calls initIndexesToCheck.
     */
    private static final int[][] oneDim2TwoDim = {
            { 0, 0 }, { 1, 0 }, { 2, 0 }, { 0, 1 }, { 1, 1 }, // 4
            { 2, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 0 }, // 9
            { 4, 0 }, { 5, 0 }, { 3, 1 }, { 4, 1 }, { 5, 1 }, // 14
            { 3, 2 }, { 4, 2 }, { 5, 2 }, { 6, 0 }, { 7, 0 }, // 19
            { 8, 0 }, { 6, 1 }, { 7, 1 }, { 8, 1 }, { 6, 2 }, // 24
            { 7, 2 }, { 8, 2 }, { 0, 3 }, { 1, 3 }, { 2, 3 }, // 29
            { 0, 4 }, { 1, 4 }, { 2, 4 }, { 0, 5 }, { 1, 5 }, // 34
            { 2, 5 }, { 3, 3 }, { 4, 3 }, { 5, 3 }, { 3, 4 }, // 39
            { 4, 4 }, { 5, 4 }, { 3, 5 }, { 4, 5 }, { 5, 5 }, // 44
            { 6, 3 }, { 7, 3 }, { 8, 3 }, { 6, 4 }, { 7, 4 }, // 49
            { 8, 4 }, { 6, 5 }, { 7, 5 }, { 8, 5 }, { 0, 6 }, // 54
            { 1, 6 }, { 2, 6 }, { 0, 7 }, { 1, 7 }, { 2, 7 }, // 59
            { 0, 8 }, { 1, 8 }, { 2, 8 }, { 3, 6 }, { 4, 6 }, // 64
            { 5, 6 }, { 3, 7 }, { 4, 7 }, { 5, 7 }, { 3, 8 }, // 69
            { 4, 8 }, { 5, 8 }, { 6, 6 }, { 7, 6 }, { 8, 6 }, // 74
            { 6, 7 }, { 7, 7 }, { 8, 7 }, { 6, 8 }, { 7, 8 }, // 79
            { 8, 8 }
    };

    /**
     * Block of a linear index, which in this layout equals index / 9; entry 81 holds -1 and lies
     * outside the grid.
     */
    private final int[] index2Block = new int[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, // 0 - 8
            1, 1, 1, 1, 1, 1, 1, 1, 1, // 9 - 17
            2, 2, 2, 2, 2, 2, 2, 2, 2, // 18 - 26
            3, 3, 3, 3, 3, 3, 3, 3, 3, // 27 - 35
            4, 4, 4, 4, 4, 4, 4, 4, 4, // 36 - 44
            5, 5, 5, 5, 5, 5, 5, 5, 5, // 45 - 53
            6, 6, 6, 6, 6, 6, 6, 6, 6, // 54 - 62
            7, 7, 7, 7, 7, 7, 7, 7, 7, // 63 - 71
            8, 8, 8, 8, 8, 8, 8, 8, 8, // 72 - 80
            -1 // 81
    };

    /**
     * For each of the 81 cells, the linear indexes of the other cells in its row, column and
     * block, without the cell itself; test, fixPoss and fixPairPoss walk these lists.
     */
    static int[][] indexesToCheck;

    /**
     * Undo stack of the changes made during search; changelevel counts the used slots.
     */
    Changes.Change[] previousChanges;

    int changelevel;

    private int sudokuArray[];

    /**
     * Candidate bitmask per cell, where bit v - 1 stands for value v; solve rebuilds it, and
     * during search it is edited only through recorded changes.
     */
    Possibilities possibilities;

    /**
     * Time limit in milliseconds; tryIndex checks the clock only while starttime is positive, and
     * solve leaves starttime at 0 for a timeout of 0 or less.
     */
    long timeout;

    long starttime;

    /**
     * Number of solutions after which addToSolutions tells the search to stop; solve overwrites it
     * on every call.
     */
    int maxSolutions = 1;

    // in this vector solutions are stored
    Vector solutions;

    /**
     * Set when a SolvingTimeout ended the last solve, so callers can tell an incomplete search
     * from a finished one.
     */
    boolean timeoutReached;

    static {
        // Both referencers must exist before initIndexesToCheck runs, since it reads rows and
        // columns through them.
        rowRefs = new FieldReferencer(FieldReferencer.ROWS);
        colRefs = new FieldReferencer(FieldReferencer.COLS);
        initIndexesToCheck();
    }

    /**
     * Created on first use in createLessThan40; createNew also draws from it, after
     * createLessThan40 has set it.
     */
    Random r;

    public Solver2() {
        // Room for 800 changes at first; addOperation grows the stack when it is full.
        previousChanges = new Changes.Change[8 * 100];
    }

    /*
     * predefine an array indexesToCheck. For all 81 indeces of field one int[] is stored in
     * the indexesToCheck, holding the other indeces of the same row, column and block.
     */
    static void initIndexesToCheck() {
        indexesToCheck = new int[9 * 9][];
        // Scratch list with room for all 27 row, column and block cells; only the first resi
        // entries count for the current cell.
        int[] res = new int[27];
        boolean[] indexesFound = new boolean[9 * 9];
        for (int i = 0; i < 81; ++i) {
            // Marking the cell itself first keeps it out of its own list, and the flags drop
            // duplicates, so a cell in both the row and the block is added once.
            indexesFound[i] = true;
            int resi = 0;
            int dims[] = oneDim2TwoDim[i];
            int x = dims[0];
            int y = dims[1];
            rowRefs.setCurrentIndex(y);
            for (int j = 0; j < 9; ++j) {
                int tmp = rowRefs.getIndex(j);
                if (!indexesFound[tmp]) {
                    res[resi] = tmp;
                    indexesFound[res[resi++]] = true;
                }
            }
            colRefs.setCurrentIndex(x);
            for (int j = 0; j < 9; ++j) {
                int tmp = colRefs.getIndex(j);
                if (!indexesFound[tmp]) {
                    res[resi] = tmp;
                    indexesFound[res[resi++]] = true;
                }
            }
            // In block order a block starts at a multiple of 9, e.g. i = 40 gives base 36, so
            // cells 36 to 44 form its block.
            int base = i - i % 9;
            for (int j = 0; j < 9; ++j) {
                int tmp = base + j;
                if (!indexesFound[tmp]) {
                    res[resi] = tmp;
                    indexesFound[res[resi++]] = true;
                }
            }
            int[] tmparr = new int[resi];
            // Copying to an exact-size array also clears the flags set for this cell, so together
            // with the reset of i below, indexesFound is all false before the next cell.
            for (int j = 0; j < resi; ++j) {
                int tmpi = res[j];
                tmparr[j] = tmpi;
                indexesFound[tmpi] = false;
            }
            indexesToCheck[i] = tmparr;
            indexesFound[i] = false;
        }

    }

    /**
     * Reorders every peer list so that cells filled in sudokuArray come before empty ones: test
     * stops at the first match, and an empty cell never holds 1 to 9, so conflicts are found
     * sooner. The lists are static, so the new order holds for every instance until the next sort.
     */
    void sortIndexesToCheck() {
        int[] indexes = indexesToCheck[0];
        // These scratch buffers, sized by the first list, are reused for all 81 lists, so no list
        // may be longer than indexesToCheck[0].
        int[] newIndexes = new int[indexes.length];
        int[] zeroIndexes = new int[indexes.length];
        for (int i = 0; i < indexesToCheck.length; ++i) {
            sortIndexesToCheck(indexesToCheck[i], newIndexes, zeroIndexes);
        }
    }

    /**
     * Stable partition: filled cells keep their order at the front, empty cells keep theirs at the
     * back; e.g. cells 5, 7, 2 where only 7 is empty become 5, 2, 7.
     */
    void sortIndexesToCheck(int[] indexes, int[] newIndexes, int[] zeroIndexes) {
        int ni = 0;
        int zi = 0;
        for (int i = 0; i < indexes.length; ++i) {
            int currentIndex = indexes[i];
            if (sudokuArray[currentIndex] != 0) {
                newIndexes[ni++] = currentIndex;
            } else {
                zeroIndexes[zi++] = currentIndex;
            }
        }
        for (int i = 0; i < ni; ++i) {
            indexes[i] = newIndexes[i];
        }
        for (int i = 0; i < zi; ++i) {
            indexes[ni + i] = zeroIndexes[i];
        }
    }

    /**
     * Returns true if the row belonging to x and y does not contain value
     * 
     * @param x
     * @param y
     * @param value
     */
    private boolean testRow(int x, int y, int value) {
        rowRefs.setCurrentIndex(y);
        for (int i = 0; i < 9; ++i) {
            if (rowRefs.getValue(sudokuArray, i) == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the col belonging to x and y does not contain value
     * 
     * @param x
     * @param y
     * @param value
     */
    private boolean testCol(int x, int y, int value) {

        colRefs.setCurrentIndex(x);
        for (int i = 0; i < 9; ++i) {
            if (colRefs.getValue(sudokuArray, i) == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the block belonging to index does not contain value
     * 
     * @param index
     * @param value
     */
    private boolean testBlock(int index, int value) {
        // Blocks occupy nine consecutive indexes, so block b is scanned from 9b to 9b + 8.
        int block = index2Block[index];
        int blockstart = block * 9;
        int blockend = blockstart + 9;
        for (int bi = blockstart; bi < blockend; bi++)
            if (sudokuArray[bi] == value) {
                return false;
            }
        return true;
    }

    /**
     * Stores a copy because sudokuArray keeps being changed by the search. Returns false once
     * maxSolutions copies exist, which makes tryIndex unwind; e.g. with maxSolutions 2 the first
     * solution returns true and the second false.
     */
    boolean addToSolutions(int[] sudokuArray) {
        int[] solution = new int[sudokuArray.length];
        for (int i = 0; i < sudokuArray.length; ++i) {
            solution[i] = sudokuArray[i];
        }
        solutions.addElement(solution);
        if (solutions.size() < maxSolutions) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Solving is done here.
     * 
     * @param sudokuArray
     *            the field to solve
     * @param maxSolutions
     *            number of solutions after which collecting stops
     */
    public boolean solve(int[] sudokuArray, int maxSolutions) {
        // No time limit and no reordering of the peer lists.
        return solve(sudokuArray, maxSolutions, 0, false);
    }

    public boolean solve(int[] sudokuArray, int maxSolutions, boolean sortIndexesToCheck) {
        return solve(sudokuArray, maxSolutions, 0, sortIndexesToCheck);
    }

    /**
     * Returns false when the search stopped because maxSolutions solutions were collected, and
     * true when it ran to its end with fewer, including none; after a timeout it returns whether
     * any solution was collected. The grid passed in is searched in place through sudokuArray.
     */
    public boolean solve(int[] sudokuArray, int maxSolutions, int timeout, boolean sortIndexesToCheck) {
        this.maxSolutions = maxSolutions;
        this.sudokuArray = sudokuArray;
        if (sortIndexesToCheck) {
            sortIndexesToCheck();
        }
        this.timeoutReached = false;
        // Resetting changelevel drops any changes left on the stack by an earlier call.
        this.changelevel = 0;
        solutions = new Vector();
        possibilities = createBinPossibilities(sudokuArray);
        this.timeout = timeout;
        if (timeout > 0) {
            this.starttime = System.currentTimeMillis();
        } else {
            this.starttime = 0;
        }
        try {
            boolean res = tryIndex();
            // Every branch rolls back its own changes, so a nonzero level here means a change
            // stayed recorded.
            if (this.changelevel != 0) {
                System.out.println("expected changelevel to be 0");
            }
            return res;
        } catch (SolvingTimeout ex) {
            timeoutReached = true;
            if (solutions.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True if none of the cells listed in current holds value; with a peer list this checks that
     * value may go into that cell.
     */
    boolean test(int[] current, int value) {
        int len = current.length;
        for (int i = 0; i < len; ++i) {
            if (sudokuArray[current[i]] == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * This picks the empty cell with the fewest candidates and returns at once for a cell with
     * exactly one, or with none, where tryIndex then has nothing to try. It returns -1 when no
     * cell is empty, and tryIndex treats that as a completed field.
     */
    private int chooseIndex() {
        // Larger than any candidate count, so the first cell with two or more candidates always
        // becomes the minimum.
        int minlen = 0XFFFF;
        int minindex = -1;
        Possibilities.Poss[] posss = possibilities.possMaps;
        for (int i = 0; i < posss.length; ++i) {
            Possibilities.Poss poss = posss[i];
            if (poss.num != 0) {
                if (poss.num < 2) {
                    return i;
                }
                if (poss.num < minlen) {
                    minlen = poss.num;
                    minindex = i;
                }
            } else if (sudokuArray[i] == 0) {
                return i;
            }
        }
        return minindex;
    }

    /**
     * Depth-first step that tries each candidate of the chosen cell in ascending order and
     * recurses. It returns false only when addToSolutions reported enough solutions, which stops
     * every caller up the chain, and true when this branch is exhausted. A dead cell has a zero
     * map, so the loop tries nothing and true is returned, which backtracks.
     */
    private boolean tryIndex() throws SolvingTimeout {
        // Checked at every call, so the limit is noticed within one step of the search.
        if (starttime > 0) {
            if (System.currentTimeMillis() - starttime > timeout) {
                System.out.println("timeout solving");
                throw new SolvingTimeout();
            }
        }
        ++level;
        try {
            int index = chooseIndex();
            if (index < 0) {
                return addToSolutions(sudokuArray);
            } else {
                if (sudokuArray[index] != 0)
                    throw new AssertionError("should be empty");
                if (index > 80)
                    throw new AssertionError("index should fit in grid");
                // A local copy: clearing tried bits here leaves the stored candidates alone.
                int poss = possibilities.possMaps[index].map;
                int[] current = indexesToCheck[index];
                int mask = 1;
                boolean first = true;
                // mask equals 1 << (pi - 1); e.g. a map of 0b10100 is tried at pi 3 and pi 5, and
                // clearing each tried bit ends the loop after the last candidate.
                for (int pi = 1; pi <= 9 && poss != 0; ++pi) {
                    if (!first) {
                        mask <<= 1;
                    } else {
                        first = false;
                    }
                    if ((poss & mask) != 0) {
                        poss ^= mask;
                        if (test(current, pi)) {
                            // Everything recorded from here on, including the cascade in fixPoss,
                            // is undone in the finally block, whether this candidate fails,
                            // succeeds or ends the search.
                            int possFixChangeLevel = changelevel;
                            try {
                                int tofix = fixPoss(index, mask);
                                // A negative result means some peer would be left without
                                // candidates, so pi is dropped.
                                if (tofix < 0) {
                                    continue;
                                }
                                addOperation(new Changes.Entry(sudokuArray, index, pi));
                                // fixPoss may have placed forced values into peers; if one of them
                                // is pi, this branch contradicts itself.
                                if (!test(current, pi)) {
                                    continue;
                                }
                                boolean res = tryIndex();
                                // True means the subtree is exhausted while still collecting, so
                                // the next candidate is tried; false ends the search.
                                if (res) {
                                    continue;
                                } else {
                                    return false;
                                }
                            } finally {
                                rollbackTo(possFixChangeLevel);
                            }
                        }
                    }
                }
            }
        } finally {
            --level;
        }
        return true;
    }

    /**
     * Undoes changes newest first down to lastChangeLevel; the order matters because later changes
     * were recorded on top of earlier ones, such as a PossClear recorded after a PossRemove on the
     * same cell when a forced single is placed.
     */
    void rollbackTo(int lastChangeLevel) {
        while (changelevel > lastChangeLevel) {
            previousChanges[--changelevel].undo();
        }
    }

    void addOperation(Changes.Change change) {
        if (changelevel == previousChanges.length) {
            this.resizeChanges();
        }
        previousChanges[changelevel++] = change;
    }

    private void resizeChanges() {
        // Only reached when the stack is full, so changelevel equals its length of at least 800
        // and the new array is twice as long.
        Changes.Change[] newArray = new Changes.Change[changelevel << 1];
        for (int i = 0; i < changelevel; ++i) {
            newArray[i] = this.previousChanges[i];
        }
        this.previousChanges = newArray;
        System.out.println("resized to: " + newArray.length);
    }

    /**
     * removes mask from the poss of all related cells and fixes cells left with one or two poss
     */
    int fixPoss(int index, int mask) {
        int[] indexes = indexesToCheck[index];
        // The chosen cell's candidates are cleared through a recorded change, so the caller's
        // rollback restores them with the rest.
        this.addOperation(new Changes.PossClear(possibilities.possMaps[index]));
        for (int i = 0; i < indexes.length; ++i) {
            int tmp = indexes[i];
            Possibilities.Poss poss = possibilities.possMaps[tmp];
            if ((poss.map & mask) != 0) {
                // mask was the peer's last candidate; the changes recorded so far stay on the
                // stack for the caller to roll back.
                if ((poss.map ^ mask) == 0) {
                    return -1;
                }
                this.addOperation(new Changes.PossRemove(poss, mask));
                // The count after the removal decides the follow-up: one left means the value is
                // forced, two may form a pair with another peer.
                int num = possibilities.getNumber(tmp);
                if (num == 1) {
                    // fixSinglePoss calls back into fixPoss, so placements can cascade through
                    // many cells before this loop goes on.
                    int res = fixSinglePoss(tmp);
                    if (res < 0) {
                        return res;
                    }
                } else if (num == 2) {
                    int res = fixPairPoss(tmp);
                    if (res < 0) {
                        return res;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * this must only be applied if value is in poss.map
     * 
     * works removing the bits of mask from the poss at index
     * 
     * @param index
     * @param value
     * @param mask
     * @return -1 if nothing would remain, else 0
     */
    int removeMultiPoss(int index, int value, int mask) {
        int singlemask = 1;
        // The cell's bits that the pair also holds; if they are all of its bits, nothing would
        // remain. E.g. value 0b1011 with mask 0b0011 removes bits 0 and 1 and leaves 0b1000, while
        // value 0b0011 gives -1.
        int testval = value & mask;
        if (testval == value) {
            return -1;
        }
        for (int i = 0; i < 9 && testval != 0; ++i) {
            if ((testval & singlemask) != 0) {
                // Each bit is removed as its own recorded change, so rollback restores them one by
                // one.
                this.addOperation(new Changes.PossRemove(possibilities.possMaps[index], singlemask));
                testval = testval ^ singlemask;
            }
            singlemask = singlemask << 1;
        }
        return 0;
    }

    /**
     * tries to check by pair poss for all cells where pair poss are present.
     * 
     * @param firstPairIndex
     * @return
     */
    private int fixPairPoss(int firstPairIndex) {
        // Naked pair: a peer with exactly the same two-value map means those two values belong to
        // these two cells, so they are removed from the other cells of every unit the two share.
        int possMap = possibilities.possMaps[firstPairIndex].map;
        int[] tocheckIndexes = indexesToCheck[firstPairIndex];
        int[] dim1 = null;
        int block1 = index2Block[firstPairIndex];
        for (int j = 0; j < tocheckIndexes.length; ++j) {
            int tryindex = tocheckIndexes[j];
            if (tryindex == firstPairIndex) {
                throw new AssertionError("self should not occur in indexesToCheck");
            }
            if (possibilities.possMaps[tryindex].map == possMap) {
                int secondPairIndex = tryindex;
                int block2 = index2Block[secondPairIndex];
                // A shared block is pruned first; if the pair also shares a row or column, that
                // line is pruned as well.
                if (block1 == block2) {
                    // Start of the block in block order, e.g. 40 gives 36.
                    int blockbase = firstPairIndex - (firstPairIndex % 9);
                    for (int i = 0; i < 9; ++i) {
                        int linear = blockbase + i;
                        if (linear != firstPairIndex) {
                            if (linear != secondPairIndex) {
                                if (checkByPair(possMap, linear) < 0)
                                    return -1;
                            }
                        }
                    }
                }
                if (dim1 == null) {
                    // Looked up once, on the first matching peer.
                    dim1 = oneDim2TwoDim[firstPairIndex];
                }
                int dim2[] = oneDim2TwoDim[secondPairIndex];
                // Equal x means the same column, equal y the same row.
                if (dim1[0] == dim2[0]) {
                    colRefs.setCurrentIndex(dim1[0]);
                    for (int k = 0; k < 9; ++k) {
                        int linear = colRefs.getIndex(k);
                        if (linear != firstPairIndex) {
                            if (linear != secondPairIndex) {
                                if (checkByPair(possMap, linear) < 0)
                                    return -1;
                            }
                        }
                    }
                } else if (dim1[1] == dim2[1]) {
                    rowRefs.setCurrentIndex(dim1[1]);
                    for (int k = 0; k < 9; ++k) {
                        int linear = rowRefs.getIndex(k);
                        if (linear != firstPairIndex) {
                            if (linear != secondPairIndex) {
                                if (checkByPair(possMap, linear) < 0)
                                    return -1;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Removes the pair's values from one other cell and returns -1 if that would empty it; a cell
     * reduced here is not checked for new singles or pairs.
     */
    private int checkByPair(int possMap, int linear) {
        int value = possibilities.possMaps[linear].map;
        if ((value & possMap) != 0) {
            int res = removeMultiPoss(linear, value, possMap);
            if (res < 0) {
                return -1;
            }
            if (possibilities.possMaps[linear].map == 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Places the only candidate left in cell tmp and propagates it. For a single bit at position
     * b, possMap >> j first becomes zero at j = b + 1, so j is the value; e.g. 0b100 gives j = 3.
     */
    private int fixSinglePoss(int tmp) {
        int possMap = possibilities.possMaps[tmp].map;
        int[] indexes = indexesToCheck[tmp];
        for (int j = 1; j <= 9; ++j) {
            if ((possMap >> j) != 0) {
                continue;
            } else {
                // A peer already holding the value makes the forced value impossible.
                if (!test(indexes, j))
                    return -1;
                this.addOperation(new Changes.Entry(sudokuArray, tmp, j));
                // possMap is the single bit of the placed value, so exactly that value is removed
                // from tmp's peers.
                int res = fixPoss(tmp, possMap);
                if (res < 0) {
                    return res;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * creates a binary map for each element describing the possible elements to place.
     */
    public Possibilities createBinPossibilities(int[] sudokuArray) {
        // test reads this field, so it must be set before the maps are built.
        this.sudokuArray = sudokuArray;
        Possibilities res = new Possibilities();
        for (int i = 0; i < sudokuArray.length; ++i) {
            // Filled cells get no bits; an empty cell with no allowed value also ends with an
            // empty map, which chooseIndex treats as a dead end.
            if (sudokuArray[i] == 0) {
                int mask = 1;
                boolean first = true;
                int[] indexes = indexesToCheck[i];
                for (int entry = 1; entry <= 9; entry++) {
                    if (!first) {
                        mask = mask << 1;
                    } else {
                        first = false;
                    }
                    if (test(indexes, entry)) {
                        res.addToMap(i, mask);
                    }
                }
            }
        }
        return res;
    }

    /**
     * fills fi for each empty field having possible entries with these entries
     * 
     * @param sudokuArray
     * @param fi
     */
    public void createPossibilities(int[] sudokuArray, FieldInfo[] fi) {
        // Uses the row, column and block scans rather than the peer lists.
        this.sudokuArray = sudokuArray;
        for (int i = 0; i < sudokuArray.length; ++i) {
            FieldInfo finfo = new FieldInfo();
            finfo.setPossibilities(null);
            if (sudokuArray[i] == 0) {
                int dims[] = oneDim2TwoDim[i];
                int x = dims[0];
                int y = dims[1];

                boolean[] res = new boolean[9];
                int count = 0;
                for (int entry = 1; entry <= 9; ++entry) {
                    res[entry - 1] = false;
                    if (testCol(x, y, entry) && testRow(x, y, entry) && testBlock(i, entry)) {
                        res[entry - 1] = true;
                        ++count;
                    }
                }
                // Only empty cells with at least one candidate get a new entry; other slots of fi
                // keep what they held. E.g. candidates 2 and 7 give the array [2, 7].
                if (count > 0) {
                    int[] p = new int[count];
                    finfo.setPossibilities(p);
                    int pi = 0;
                    for (int entry = 0; entry < 9; ++entry) {
                        if (res[entry]) {
                            p[pi++] = entry + 1;
                        }
                    }
                    fi[i] = finfo;
                }
            }
        }
    }

    /**
     * Creates a new field with numOfProposals fields already filled, or the fewest reached above that
     * 
     * @param numOfProposals
     * @return
     */
    public int[] createNew(int numOfProposals) {
        int[] bestres = null;
        int[] bestsolution = null;
        int bestnum = 100;
        try {
            this.maxSolutions = 32;
            int rounds = 0;
            int tmpProp;
            do {
                // createLessThan40 is always asked for at least 40 clues, and a request of 40 or
                // more is returned directly.
                tmpProp = (numOfProposals < 40) ? 40 : numOfProposals;
                int[] res = this.createLessThan40(tmpProp);
                if (tmpProp == numOfProposals) {
                    return res;
                }
                Vector indices = new Vector();
                for (int i = 0; i < res.length; ++i) {
                    if (res[i] != 0) {
                        indices.addElement(new Integer(i));
                    }
                }
                while (tmpProp > numOfProposals && indices.size() > 0) {
                    int nextindex = r.nextInt(indices.size());
                    int index = ((Integer) (indices.elementAt(nextindex))).intValue();
                    int prevVal = res[index];
                    res[index] = 0;
                    // Two solutions are enough to show the puzzle is no longer unique; the 1000 ms
                    // limit keeps each check short.
                    this.solve(res, 2, 1000, false);
                    // Each clue is tried once per round, kept or not, so a round ends after at
                    // most as many tries as it had clues.
                    indices.removeElementAt(nextindex);
                    if (solutions.size() == 1 && !timeoutReached) {
                        // bestres is the same array as res, so later accepted removals in this
                        // round also show in it.
                        if (--tmpProp < bestnum) {
                            bestres = res;
                            bestnum = tmpProp;
                            bestsolution = (int[]) solutions.elementAt(0);
                        }
                    } else {
                        // If the puzzle is no longer unique, or the test timed out, the clue is
                        // put back.
                        res[index] = prevVal;
                    }
                }
                ++rounds;
            } while (tmpProp > numOfProposals && rounds < 20);
        } finally {
            this.maxSolutions = 1;
        }
        // Afterwards getSudokuArray returns the solution of the best puzzle; if no removal ever
        // kept the puzzle unique, both bestres and this field are null.
        this.sudokuArray = bestsolution;
        return bestres;

    }

    /**
     * Places 11 random values, solves that partial grid, copies numOfProposals random cells of a
     * solution into a new grid, and returns it once a check finds at most one solution.
     * numOfProposals may not exceed 81, since each clue takes a distinct cell.
     */
    public int[] createLessThan40(int numOfProposals) {
        while (true) {
            if (this.r == null) {
                this.r = new Random();
            }
            int numbersToDo = -1;
            int[] candidates = new int[9];
            int[] solution = null;
            while (true) {
                // -1 starts a fresh empty grid with a budget of 10, which with the post-decrement
                // check below gives 11 placements.
                if (numbersToDo < 0) {
                    numbersToDo = 10;
                    solution = new int[81];
                }
                // The count runs over the cells that have candidates and wraps to another pass
                // when num exceeds their number; e.g. num 50 with 30 such cells counts down to 20
                // in the first pass and places a value in the 21st such cell of the next. If no
                // cell has candidates, n stays at num and the loop ends.
                int num = this.r.nextInt(81);
                int n = num;
                // place a random candidate into the num-th cell having possibilities
                do {
                    Possibilities possibilities = this.createBinPossibilities(solution);
                    int i = 0;
                    for (; i < 81; ++i) {
                        int poss = possibilities.possMaps[i].map;
                        if (poss != 0 && --n < 0) {
                            int mask = 1;
                            int count = 0;
                            for (int j = 0; j < 9 && poss != 0; ++j) {
                                if ((mask & poss) != 0) {
                                    candidates[count++] = j + 1;
                                    poss = poss ^ mask;
                                }
                                mask <<= 1;
                            }
                            int pn = this.r.nextInt(count);
                            solution[i] = candidates[pn];
                            break;
                        }
                    }
                } while (n >= 0 && n != num);
                if (numbersToDo-- == 0) {
                    // Placed values were allowed when placed, but the grid may still have no
                    // solution, so it is solved first; one solution is enough as a source of clue
                    // values.
                    this.solve(solution, 1, 1000, true);
                    if (solutions.size() > 0) {
                        do {
                            int ssize = solutions.size();
                            int choose = this.r.nextInt(ssize);
                            solution = (int[]) solutions.elementAt(choose);
                            int[] res = new int[81];
                            // Per clue, searchi selects one of the 81 - i cells of solution still
                            // nonzero, counted cyclically from starti; 162 positions cover the
                            // grid twice, and the pre-decrement hits 0 once, so exactly one cell
                            // is taken and then zeroed.
                            for (int i = 0; i < numOfProposals; ++i) {
                                int starti = this.r.nextInt(81);
                                int searchi = this.r.nextInt(81 - i) + 1;
                                for (int j = starti; j < starti + 162; ++j) {
                                    int index = Math.abs(j % 81);
                                    if (solution[index] != 0 && --searchi == 0) {
                                        res[index] = solution[index];
                                        solution[index] = 0;
                                    }
                                }
                            }
                            // A second solution shows that the chosen clues are ambiguous; in that
                            // case the loop draws new clues from one of the two solutions just
                            // found.
                            this.solve(res, 2, 1000, true);
                            if (solutions.size() <= 1) {
                                return res;
                            }
                        } while (solutions.size() > 1 && solutions.size() < 15);
                    }
                    // Reached when the random start produced no solution within the time limit;
                    // the outer loop then starts again from an empty grid.
                    break;
                }
            }
        }
    }

    public int[] getSudokuArray() {
        // The grid of the last solve or createBinPossibilities call, or after createNew the
        // solution of the returned puzzle.
        return sudokuArray;
    }

    public Vector getSolutions() {
        // Copies collected by the last solve, each an int[81].
        return solutions;
    }

    public boolean isTimeoutReached() {
        return this.timeoutReached;
    }

    boolean checkSolution() {
        return checkSolution(sudokuArray);
    }

    /**
     * check a given field
     * 
     * @param sol
     * @return true if field has no collisions
     */
    public boolean checkSolution(int[] sol) {
        // Every collision is printed and is found twice, once from each of its two cells; empty
        // cells are not checked.
        boolean res = true;
        for (int i = 0; i < sol.length; ++i) {
            int[] indices = indexesToCheck[i];
            int val = sol[i];
            if (val != 0) {
                for (int j = 0; j < indices.length; ++j) {
                    if (sol[indices[j]] == val) {
                        int[] fromdim = oneDim2TwoDim[i];
                        int[] bydim = oneDim2TwoDim[indices[j]];
                        System.out.println("collision in: " + fromdim[0] + "," + fromdim[1] + " with " + bydim[0] + "," + bydim[1]);
                        res = false;
                    }
                }

            }
        }
        return res;
    }

    public static int[][] getIndexesToCheck() {
        // Returns the shared static lists themselves, so a caller's changes affect every solver.
        return indexesToCheck;
    }

    public static int[] getIndexesToCheck(int i) {
        return indexesToCheck[i];
    }

}
