/*
 * Finds solutions of a 9x9 sudoku by backtracking and generates puzzles with a unique solution.
 * Grids are int[81] arrays stored block by block (cells 0-8 are the top-left block, read row by
 * row), with 0 for an empty cell. The constructor builds tables that map this order to rows and
 * columns. solve computes a 9-bit candidate mask per empty cell, then tryIndex fills empty cells
 * in increasing index order, pruning later peers' masks and restoring them on backtrack. createNew
 * and createLessThan40 call solve repeatedly and leave results in the fields read by
 * getSudokuArray and getSolutions.
 */
package de.quaberel.sudoku.logic;

import java.util.Random;
import java.util.Vector;

public class Solver {
    /**
     * Current recursion depth of tryIndex, raised on entry and lowered in its finally block.
     */
    int level;


    private FieldReferencer rowRefs;

    private FieldReferencer colRefs;

    private FieldReferencer blockRefs;

    /**
     * Maps a block-major cell index to its {x, y} column and row; e.g. index 9 is the first cell
     * of block 1, so {3, 0}.
     */
    private final int[][] oneDim2TwoDim = {
            {0, 0}, {1, 0}, {2, 0}, {0, 1}, {1, 1}, {2, 1}, {0, 2}, {1, 2}, {2, 2},
            {3, 0}, {4, 0}, {5, 0}, {3, 1}, {4, 1}, {5, 1}, {3, 2}, {4, 2}, {5, 2},
            {6, 0}, {7, 0}, {8, 0}, {6, 1}, {7, 1}, {8, 1}, {6, 2}, {7, 2}, {8, 2},
            {0, 3}, {1, 3}, {2, 3}, {0, 4}, {1, 4}, {2, 4}, {0, 5}, {1, 5}, {2, 5},
            {3, 3}, {4, 3}, {5, 3}, {3, 4}, {4, 4}, {5, 4}, {3, 5}, {4, 5}, {5, 5},
            {6, 3}, {7, 3}, {8, 3}, {6, 4}, {7, 4}, {8, 4}, {6, 5}, {7, 5}, {8, 5},
            {0, 6}, {1, 6}, {2, 6}, {0, 7}, {1, 7}, {2, 7}, {0, 8}, {1, 8}, {2, 8},
            {3, 6}, {4, 6}, {5, 6}, {3, 7}, {4, 7}, {5, 7}, {3, 8}, {4, 8}, {5, 8},
            {6, 6}, {7, 6}, {8, 6}, {6, 7}, {7, 7}, {8, 7}, {6, 8}, {7, 8}, {8, 8},
    };

    /**
     * Block number of each cell index; the trailing -1 at index 81 stops the same-block scan in
     * createFixPosIndexes when it runs past cell 80.
     */
    private final int[] index2Block = {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2, 2, 2, 2,
            3, 3, 3, 3, 3, 3, 3, 3, 3,
            4, 4, 4, 4, 4, 4, 4, 4, 4,
            5, 5, 5, 5, 5, 5, 5, 5, 5,
            6, 6, 6, 6, 6, 6, 6, 6, 6,
            7, 7, 7, 7, 7, 7, 7, 7, 7,
            8, 8, 8, 8, 8, 8, 8, 8, 8,
            -1,
    };


    /**
     * Per-cell scratch buffers for fixPoss, allocated on first use in tryIndex; reuse works
     * because recursion always moves to a strictly higher index, so only one active frame uses a
     * given cell's buffer.
     */
    int[][] tmpToBackFix;

    /**
     * For each cell, its peers (same row, column or block) with a higher index, which are the
     * cells tryIndex fills later; null for cell 80, which has none.
     */
    int[][] fixPossIndexes;

    /**
     * For each cell, its 21 peers including itself: 9 row cells, 8 more column cells and 4 more
     * block cells.
     */
    int[][] indexesToCheck;

    private int[] sudokuArray;

    boolean stopAtMoreThanOne;

    /**
     * Copies of the complete grids found by the most recent solve, at most 32.
     */
    Vector solutions;

    /**
     * Candidate mask per cell during solve: bit k set means value k + 1 is still allowed; given
     * cells hold 0.
     */
    int[] possibilities;


    Random r;


    /**
     * For cell i this gathers later cells of its block, then column cells below it, then row cells
     * to its right; in block-major order each has a higher index than i, and together they are all
     * such peers. indexesFound suppresses duplicates and is cleared again before the next cell.
     */
    void createFixPosIndexes() {

        int res[] = new int[27];
        fixPossIndexes = new int[81][];
        boolean[] indexesFound = new boolean[81];

        for (int i = 0; i < 81; i++) {

            int dims[] = oneDim2TwoDim[i];
            int x = dims[0];
            int y = dims[1];

            int resi = 0;

            int tmp = i + 1;

            int block = index2Block[i];

            // Visits cells i + 1 up to the block's last cell; index2Block[81] is -1, so this also
            // ends for i = 80.
            while (index2Block[tmp] == block) {
                res[resi++] = tmp;
                indexesFound[tmp++] = true;
            }

            // geht ueber cols

            tmp = y + 1;
            // Positions y + 1 to 8 of column x, looked up through colRefs.
            colRefs.setCurrentIndex(x);
            while (tmp < 9) {
                int tmpi = colRefs.getIndex(tmp++);
                if (!indexesFound[tmpi]) {
                    res[resi++] = tmpi;
                    indexesFound[tmpi] = true;
                }
            }

            // geht ueber rows
            tmp = x + 1;
            rowRefs.setCurrentIndex(y);
            while (tmp < 9) {
                int tmpi = rowRefs.getIndex(tmp++);
                if (!indexesFound[tmpi]) {
                    res[resi++] = tmpi;
                    indexesFound[tmpi] = true;
                }
            }


            // Only cell 80 has no later peers; its entry stays null, which fixPoss treats as
            // nothing to prune.
            if (resi == 0) {
                continue;
            }

            int[] tmparr = new int[resi];
            fixPossIndexes[i] = tmparr;

            // Clearing the marks here leaves indexesFound all false for the next cell.
            for (int j = 0; j < resi; j++) {
                int tmpi = res[j];
                indexesFound[tmpi] = false;
                tmparr[j] = tmpi;
            }
        }
    }

    /**
     * Builds indexesToCheck from the cell's row, then column cells not yet listed, then block
     * cells not yet listed. The block is the contiguous range from i - i % 9, e.g. cell 13 uses 9
     * to 17; the cell itself is included, which test tolerates because it is empty when checked.
     */
    void initIndexesToCheck() {


        indexesToCheck = new int[81][];

        int res[] = new int[27];
        boolean[] indexesFound = new boolean[81];

        for (int i = 0; i < 81; i++) {
            int resi = 0;
            int dims[] = oneDim2TwoDim[i];
            int x = dims[0];
            int y = dims[1];

            rowRefs.setCurrentIndex(y);
            for (int j = 0; j < 9; j++) {
                res[resi] = rowRefs.getIndex(j);
                indexesFound[res[resi++]] = true;
            }

            colRefs.setCurrentIndex(x);
            for (int j = 0; j < 9; j++) {
                int tmp = colRefs.getIndex(j);
                if (!indexesFound[tmp]) {
                    res[resi] = tmp;
                    indexesFound[res[resi++]] = true;
                }
            }

            int base = (i - i % 9);
            for (int j = 0; j < 9; j++) {
                int tmp = base + j;
                if (!indexesFound[tmp]) {
                    res[resi] = tmp;
                    indexesFound[res[resi++]] = true;
                }


            }
            int tmparr[] = new int[resi];
            for (int j = 0; j < resi; j++) {
                int tmpi = res[j];
                tmparr[j] = tmpi;
                indexesFound[tmpi] = false;
            }
            indexesToCheck[i] = tmparr;
        }

    }

    /**
     * The FieldReferencers must exist before the two table builders run, since both read rows and
     * columns through them.
     */
    public Solver() {

        stopAtMoreThanOne = false;

        rowRefs = new FieldReferencer(FieldReferencer.ROWS);
        colRefs = new FieldReferencer(FieldReferencer.COLS);
        blockRefs = new FieldReferencer(FieldReferencer.BLOCKS);
        fixPossIndexes = null;

        tmpToBackFix = new int[81][];



        initIndexesToCheck();
        createFixPosIndexes();


    }

    private boolean testRow(int x, int y, int value) {
        rowRefs.setCurrentIndex(y);
        for (int i = 0; i < 9; i++) {
            if (rowRefs.getValue(sudokuArray, i) == value) {
                return false;
            }
        }
        return true;
    }

    private boolean testCol(int x, int y, int value) {
        colRefs.setCurrentIndex(x);
        for (int i = 0; i < 9; i++) {
            if (colRefs.getValue(sudokuArray, i) == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * A block's nine cells are contiguous, so block b covers indexes b * 9 to b * 9 + 8.
     */
    private boolean testBlock(int index, int value) {
        int block = index2Block[index];
        int blockstart = block * 9;
        int blockend = blockstart + 9;

        for (int bi = blockstart; bi < blockend; bi++) {
            if (sudokuArray[bi] == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a copy because tryIndex clears cells again while backtracking. Returns false to stop
     * the search: after the second solution when stopAtMoreThanOne is set, or once 32 solutions
     * are stored.
     */
    boolean addToSolutions(int[] sudokuArray) {
        int[] solution = new int[sudokuArray.length];
        for (int i = 0; i < sudokuArray.length; i++) {
            solution[i] = sudokuArray[i];
        }
        solutions.addElement(solution);
        if (stopAtMoreThanOne && solutions.size() > 1) {
            return false;
        }
        if (solutions.size() < 32) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when addToSolutions stopped the search early, true when it ran to the end.
     * possibilities is reallocated on every call because createBinPossibilities only ORs bits in.
     */
    public boolean solve(int[] sudokuArray, boolean stopAtMoreThanOne) {
        this.stopAtMoreThanOne = stopAtMoreThanOne;
        this.sudokuArray = sudokuArray;
        this.solutions = new Vector();
        possibilities = new int[81];

        createBinPossibilities(sudokuArray, possibilities);
        return tryIndex(0);
    }

    boolean test(int[] current, int value) {
        int len = current.length;
        for (int i = 0; i < len; i++) {
            if (sudokuArray[current[i]] == value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries each candidate of the first empty cell at or after index and recurses. Returns false
     * as soon as a deeper call or addToSolutions asks to stop, otherwise true once all candidates
     * are tried.
     */
    private boolean tryIndex(int index) {
        level++;

        try {

            while (index < 81 && sudokuArray[index] != 0) {
                index++;
            }
            if (index == 81) {
                return addToSolutions(sudokuArray);
            }
            if (sudokuArray[index] != 0) {
                throw new AssertionError("should be empty");
            }
            if (index > 80) {
                throw new AssertionError("index should fit in grid");
            }

            // A local copy: tried bits are removed from poss, while possibilities[index] stays as
            // it is.
            int poss = possibilities[index];
            int[] current = this.indexesToCheck[index];
            int[] tobackfix = tmpToBackFix[index];
            if (tobackfix == null) {
                tobackfix = new int[27];
                tmpToBackFix[index] = tobackfix;
            }

            // mask equals 1 << (pi - 1); first keeps it at 1 for pi = 1.
            int mask = 1;
            boolean first = true;
            for (int pi = 1; pi <= 9; pi++) {
                if (!first) {
                    mask <<= 1;
                } else {
                    first = false;
                }
                if (poss == 0) {
                    break;
                }
                if ((poss & mask) != 0) {
                    poss ^= mask;
                    if (test(current, pi)) {
                        // Removes mask from later peers; -1 means a peer would be left without
                        // candidates, so this value is skipped without recursing. Example: if a
                        // later peer's only candidate is 5, placing 5 here yields -1.
                        int tofix = fixPoss(tobackfix, index, mask);
                        if (tofix >= 0) {
                            sudokuArray[index] = pi;
                            boolean res = tryIndex(index + 1);
                            // Gives the bit back to the peers fixPoss recorded; cell 0 is never a
                            // later peer, so a 0 entry ends the list.
                            for (int i = 0; i < tofix; i++) {
                                if (tobackfix[i] == 0) {
                                    break;
                                }
                                possibilities[tobackfix[i]] |= mask;
                            }
                            sudokuArray[index] = 0;
                            // Passes a stop request up through every frame.
                            if (!res) {
                                return false;
                            }
                        }
                    }
                }
            }
        } finally {
            level--;
        }
        return true;
    }

    /**
     * Clears mask from each later peer of index that has it, records those peers in res and
     * returns their count, or 0 without later peers. If a peer would drop to zero candidates, the
     * bits already cleared from the first resi - 1 peers are restored and -1 is returned; that
     * last peer was not yet written.
     */
    int fixPoss(int[] res, int index, int mask) {
        int resi = 0;
        int[] indexes = fixPossIndexes[index];

        if (indexes == null) {
            return 0;
        }

        for (int i = 0; i < indexes.length; i++) {
            int tmp = indexes[i];
            int tmpp = possibilities[tmp];
            if ((tmpp & mask) != 0) {
                res[resi++] = tmp;
                tmpp ^= mask;
                if (tmpp == 0) {
                    for (int reseti = 0; reseti < (resi - 1); reseti++) {
                        possibilities[res[reseti]] |= mask;
                    }
                    return -1;
                } else {
                    possibilities[tmp] = tmpp;
                }
            }
        }
        return resi;
    }


    /**
     * Sets bit entry - 1 of res[i] for each value no peer of empty cell i holds; filled cells are
     * skipped and res must start zeroed. Example: if only 2 and 7 are free, res[i] gains 2 | 64 =
     * 66.
     */
    public void createBinPossibilities(int[] sudokuArray, int[] res) {
        this.sudokuArray = sudokuArray;
        for (int i = 0; i < sudokuArray.length; i++) {
            if (sudokuArray[i] != 0) {
                continue;
            }

            int[] current = indexesToCheck[i];
            int mask = 1;
            boolean first = true;
            for (int entry = 1; entry <= 9; entry++) {
                if (!first) {
                    mask <<= 1;
                } else {
                    first = false;
                }

                if (test(current, entry)) {
                    res[i] |= mask;
                }
            }
        }

    }


    /**
     * Lists, in ascending order, the values each empty cell allows, checking row, column and block
     * directly. fi[i] is written only for empty cells with at least one candidate; other entries
     * keep their contents.
     */
    public void createPossibilities(int[] sudokuArray, FieldInfo[] fi) {
        this.sudokuArray = sudokuArray;
        for (int i = 0; i < sudokuArray.length; i++) {
            FieldInfo finfo = new FieldInfo();
            finfo.setPossibilities(null);
            if (sudokuArray[i] == 0) {
                int dims[] = oneDim2TwoDim[i];
                int x = dims[0];
                int y = dims[1];
                boolean[] res = new boolean[9];
                int count = 0;
                for (int entry = 1; entry <= 9; entry++) {
                    res[entry - 1] = false;
                    if (testCol(x, y, entry)) {
                        if (testRow(x, y, entry)) {
                            if (testBlock(i, entry)) {
                                res[entry - 1] = true;
                                count++;
                            }
                        }
                    }
                }

                if (count > 0) {
                    int[] p = new int[count];
                    finfo.setPossibilities(p);
                    int pi = 0;
                    for (int entry = 0; entry < 9; entry++) {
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
     * Below 40 givens it first asks createLessThan40 for 40, then tries removing givens in index
     * order, keeping a removal only if exactly one solution remains; e.g. 30 must drop 10. If a
     * scan ends above the target, a fresh 40-given puzzle is built.
     */
    public int[] createNew(int numOfProposals) {
        int[] res = null;
        try {
            stopAtMoreThanOne = true;
            int tmpProp;

            do {
                tmpProp = numOfProposals >= 40 ? numOfProposals : 40;
                res = createLessThan40(tmpProp);
                if (tmpProp == numOfProposals) {
                    return res;
                }
                int i;
                for (i = 0; i < res.length && tmpProp > numOfProposals; i++) {
                    if (res[i] != 0) {
                        int save = res[i];
                        res[i] = 0;
                        int tmp[] = new int[res.length];
                        for (int j = 0; j < res.length; j++) {
                            tmp[j] = res[j];
                        }
                        // With stopAtMoreThanOne set, this solve ends at the second solution,
                        // which is enough to tell unique from not.
                        solve(tmp, true);
                        if (solutions.size() == 1) {
                            -- tmpProp;
                        } else {
                            res[i] = save;
                        }
                    }
                }
            } while (tmpProp > numOfProposals);
        } finally {
            // Runs on the early return too, leaving the first solution of the latest solve for
            // getSudokuArray.
            sudokuArray = (int[]) solutions.elementAt(0);
            stopAtMoreThanOne = false;
        }

        return res;
    }

    /**
     * numOfProposals must not exceed 81, or nextInt gets a bound below 1. An empty grid is seeded
     * with random candidate values, solved for up to 32 completions, and numOfProposals random
     * cells of one completion become the puzzle. A seed without solution, or a puzzle with 15 or
     * more solutions, restarts.
     */
    public int[] createLessThan40(int numOfProposals) {
        restart: while (true) {
            int numbersToDo = 10;
            int i;
            int solution[] = new int[81];
            if (r == null) {
                r = new Random();
            }

            int[] candidates = new int[9];

            do {
                // createBinPossibilities ORs into its array, so each placement needs a fresh one.
                int[] possibilities = new int[81];
                createBinPossibilities(solution, possibilities);
                // Counting only the k cells with candidates, the scan stops at the (num mod k)-th;
                // e.g. num = 5, k = 3 does one full lap (n = 2) and picks the third.
                int num = r.nextInt(81);
                int n = num;
                // scan the cells with possibilities cyclically until the num-th one is reached;
                // n stays equal to num when no cell has any possibility
                do {
                    for (i = 0; i < 81; i++) {
                        int poss = possibilities[i];
                        if (poss == 0) {
                            continue;
                        }
                        n--;
                        if (n < 0) {
                            int mask = 1;
                            int count = 0;
                            int j = 0;
                            do {
                                if ((mask & poss) != 0) {
                                    candidates[count++] = j + 1;
                                    poss ^= mask;
                                }
                                mask <<= 1;
                                ++j;
                            } while (poss != 0 && j < 9);
                            int pn = r.nextInt(count);
                            solution[i] = candidates[pn];
                            break;
                        }
                    }
                } while (n >= 0 && n != num);
                if (n != num) {
                    // numbersToDo counts 10 down to 0, so eleven cells are filled before the seed
                    // is solved.
                    if (numbersToDo-- != 0) {
                        continue;
                    }
                    solve(solution, false);
                    // A seed without solution is dropped: further placements would never solve it
                    // again.
                    if (solutions.size() <= 0) {
                        continue restart;
                    }
                }
                int choose;
                int[] res;
                int ssize;
                // solve replaces solutions, so each retry draws from the completions of the
                // previous puzzle; 2 to 14 solutions retry here.
                do {
                    ssize = solutions.size();
                    choose = r.nextInt(ssize);
                    solution = (int[]) solutions.elementAt(choose);
                    res = new int[81];
                    for (int i1 = 0; i1 < numOfProposals; i1++) {
                        int starti = r.nextInt(81);
                        int searchi = r.nextInt(81 - i1) + 1;
                        int j;
                        // Walks up to two full laps from a random start, counting down nonzero
                        // cells until searchi reaches zero, and moves that cell into the puzzle.
                        // searchi is at most the 81 - i1 cells still nonzero, so every round picks
                        // one.
                        for (j = starti; j < starti + 2 * 81; j++) {
                            int index = Math.abs(j % 81);
                            if (solution[index] != 0) {
                                if (--searchi == 0) {
                                    res[index] = solution[index];
                                    solution[index] = 0;
                                    break;
                                }
                            }
                        }
                    }
                    // res is part of a complete valid grid, so it has at least one solution;
                    // exactly one ends the loop.
                    solve(res, false);
                } while (solutions.size() > 1 && solutions.size() < 15);
                if (solutions.size() > 1) {
                    continue restart;
                }
                return res;
            } while (true);
        }
    }


    /**
     * Returns the grid last assigned by solve, createBinPossibilities, createPossibilities or
     * createNew.
     */
    public int[] getSudokuArray() {
        return sudokuArray;
    }


    /**
     * The Vector filled by the most recent solve; null before any call to it.
     */
    public Vector getSolutions() {
        return solutions;
    }

}
