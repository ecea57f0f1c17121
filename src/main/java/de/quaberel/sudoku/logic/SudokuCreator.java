/*
 * Generates sudoku boards, held as int arrays of 81 cells with 0 for empty and values 1 to 9. It
 * seeds a board with a few random clues chosen from cell possibilities and asks Solver2 for that
 * board's solutions. It then narrows or thins the clues until the solver reports exactly one
 * solution, and pads or trims to the requested clue count. createNew is the main path:
 * createNewByPoss builds the seed and leaves its solutions in the solver, selectByMinSolutions
 * fixes cells to shrink the solution set, and reduceProposal or CreateNewResult.fillToNum adjust
 * the count. One shared Random drives every choice, and a static timeout, measured once by solving
 * twenty sample boards, sets the starting solver timeout that grows whenever a solve times out.
 */
package de.quaberel.sudoku.logic;

import java.util.Random;
import java.util.Vector;

/**
 * Class to find a Sudoku-Problem with a small number of proposals.
 * 
 */
public class SudokuCreator {
    /**
     * For each value index e (value e+1), the cells where that value may still be placed;
     * createNewByIndexesToCheck shrinks and rebuilds these lists and never resets them, so the
     * state carries over between calls on one instance.
     */
    Vector[] freeForEntry;
    /**
     * allowedForEntry[e][cell] is true while value e+1 may go into that cell; the lists in
     * freeForEntry are rebuilt from this table.
     */
    boolean[][] allowedForEntry;
    /**
     * The single source of randomness for every choice in this class; a fixed seed makes the
     * sequence of generated boards repeatable.
     */
    Random random;
    public SudokuCreator() {
        // -1 is not positive, so this builds an unseeded Random.
        this(-1);
    }
    
    public SudokuCreator(int seed) {
        // Runs the static calibration before any generation; the call returns at once when a
        // nonzero timeout is already stored.
        calibrateTimeout();
        freeForEntry = new Vector[9];
        allowedForEntry = new boolean[9][];
        int[] allFree = new int[81];
        // initialize the possibility arrays
        for (int i = 0; i < 9; i++) {
            Vector tmpvec = new Vector();
            freeForEntry[i] = tmpvec;
            allowedForEntry[i] = new boolean[81];
            for (int j = 0; j < 81; j++) {
                allowedForEntry[i][j] = true;
                tmpvec.addElement(new Integer(j));
            }
        }
        // Only a positive seed is used; 0 and negative seeds give an unseeded Random.
        if (seed > 0) 
            random = new Random(seed);
        else
            random = new Random();
    }

    /**
     * Places entrynum values into sudoku, which the caller supplies with 0 for empty cells; the
     * solution argument is not read. Each placement picks a random value that still has allowed
     * cells, then a random allowed cell for that value.
     */
    public void createNewByIndexesToCheck(int entrynum, int[] solution, int sudoku[]) {
        for (int i = 0; i < entrynum; ) {
            Vector allowed = null;
            int entry = 0;
            // Draws value indexes at random until one with a nonempty list turns up.
            while (allowed == null || allowed.size() == 0) {
                entry = random.nextInt(9);
                allowed = freeForEntry[entry];
            }
            int index = 0;
            // Retries random picks from the list until one is still allowed; each placement
            // rebuilds its value's list and takes its cell out of every list.
            while (true) {
                int vecindex = random.nextInt(allowed.size());
                index = ((Integer)allowed.elementAt(vecindex)).intValue();
                if (allowedForEntry[entry][index])
                    break;
            }
            // Only an empty cell takes the value; otherwise i is not advanced and the outer loop
            // draws again.
            if (sudoku[index] == 0) {
                if (sudoku[index] != 0)
                    System.out.println("logic");
                sudoku[index] = entry + 1;
                // The cell is now used, so no value may go there and the cell leaves every list.
                for (int j = 0; j < 9; j++) {
                    allowedForEntry[j][index] = false;
                    freeForEntry[j].removeElement(new Integer(index));
                }
                // The cells listed in Solver2.indexesToCheck for this cell can no longer take the
                // same value, as they are cleared for it here.
                int[] toberemoved = Solver2.indexesToCheck[index];
                for (int j = 0; j < toberemoved.length; j++)
                    allowedForEntry[entry][toberemoved[j]] = false;
                // Rebuilds the value's list from the boolean table, because the cells cleared just
                // above may still sit in the old list.
                allowed = new Vector();
                for (int j = 0; j < 81; j++)
                    if (allowedForEntry[entry][j])
                        allowed.addElement(new Integer(j));
                freeForEntry[entry] = allowed;
                i++;
            }
        }
    }
    
    /**
     * Returns a board with numOfProposals clues. For 40 or more it returns createLessThan40's
     * result and leaves solution untouched. Below 40 it starts from a unique 40-clue board and
     * removes random clues while the solver still finds exactly one solution, repeating with fresh
     * boards for up to 20 rounds. The fewest-clue board found is returned, and its solution is
     * copied into solution.
     */
    public int[] createNewByPossibilities(int numOfProposals, int[] solution) {
        Solver2 solver = new Solver2();
        int[] bestres = null;
        int[] bestsolution = null;
        // Starts above any reachable count, so the first accepted removal becomes the best.
        int bestnum = 100;
        solver.maxSolutions = 100;
        int rounds = 0;
        int tmpProp;
        do {
            // Clamps the starting count to at least 40, e.g. a request for 30 starts from a
            // 40-clue board, while a request for 45 is returned as built.
            tmpProp = numOfProposals >= 40 ? numOfProposals : 40;
            int res[] = createLessThan40(tmpProp);
            if (tmpProp == numOfProposals)
                return res;
            // try to reduce the proposals further
            
            Vector indices = new Vector();
            // Collects the indexes of the clues; each is tried for removal at most once per round.
            for (int i = 0; i < res.length; i++) 
                if (res[i] != 0)
                    indices.addElement(new Integer(i));        

            while (tmpProp > numOfProposals && indices.size() > 0) {
                int nextindex = random.nextInt(indices.size());
                int index = ((Integer)indices.elementAt(nextindex)).intValue();
                int prevVal = res[index];
                res[index] = 0;
                // Asks for up to 100 solutions with a 1000 timeout; a removal is kept only if
                // exactly one comes back without a timeout.
                solver.solve(res, 100, 1000, false);
                indices.removeElementAt(nextindex);
                if (solver.solutions.size() == 1 && !solver.isTimeoutReached()) {
                    // Each kept removal lowers tmpProp by one; bestres refers to the same array
                    // res, which later removals in this round keep changing.
                    if (--tmpProp < bestnum) {
                        bestres = res;
                        bestnum = tmpProp;
                        bestsolution = (int[])solver.solutions.elementAt(0);
                    }
                } else {
                    // Puts the clue back, because without it the board had no single solution or
                    // the solver gave up.
                    res[index] = prevVal;
                }
            }
            // Counts finished rounds; the loop stops once the target is reached or after 20
            // rounds.
            rounds++;                
        } while (tmpProp > numOfProposals && rounds < 20);
        // Copies the solution of the best board into the caller's array.
        for (int i = 0; i < solution.length; i++)
            solution[i] = bestsolution[i];
        return bestres;
    }

    /**
     * Seeds a 10-clue board that may have up to 20 solutions, then lets selectSolution draw
     * numOfProposals cells from one of those solutions. The loop body returns on its first pass.
     */
    public int[] createLessThan40(int numOfProposals) {
        Solver2 solver = new Solver2();
        while (true) {
            if (random == null)
                random = new Random();
            // The solutions this call leaves in solver are what selectSolution picks from, so the
            // two calls must run in this order on the same solver.
            createNewByPoss(solver, 10, 20, calibratedTimeout);
            // selectSolution returns only a selection with exactly one solution.
            return selectSolution(numOfProposals, solver);
        }
    }

    /**
     * Returns a copy of proposal thinned toward numOfProposals clues, keeping each removal only
     * while the board still has exactly one solution. Every clue is tried once, in random order,
     * so the result may keep more clues than asked when no further clue can go. proposal itself is
     * not changed.
     */
    public int[] reduceProposal(int numOfProposals, int[] proposal) {
        int tmpProp = 0;
        int[] res = new int[proposal.length];
        Solver2 newSolver = new Solver2();
        Vector indices = new Vector();
        for (int i = 0; i < proposal.length; i++) 
            if (proposal[i] != 0) {
                indices.addElement(new Integer(i));        
                res[i] = proposal[i];
                tmpProp++;
            }
        int currentTimeout = calibratedTimeout;
        while (tmpProp > numOfProposals && indices.size() > 0) {
            int nextindex = random.nextInt(indices.size());
            int index = ((Integer)indices.elementAt(nextindex)).intValue();
            int prevVal = res[index];
            res[index] = 0;
            // Two solutions are enough to tell a single-solution board from an ambiguous one.
            newSolver.solve(res, 2, currentTimeout, false);
            indices.removeElementAt(nextindex);
            if (newSolver.solutions.size() == 1 && !newSolver.isTimeoutReached()) {
                --tmpProp;
            } else {
                res[index] = prevVal;
                // A timeout counts as a failed removal and raises the timeout by half, e.g. 1000
                // to 1500, for the next try.
                if (newSolver.isTimeoutReached())
                    currentTimeout += currentTimeout / 2;
            }
        }
        return res;
    }

    /**
     * Picks one of solver's solutions at random and copies numOfProposals distinct random cells
     * from it into an empty board. It repeats with fresh picks until that board has exactly one
     * solution. solver must hold at least one solution, since Random.nextInt throws for a bound of
     * 0, and numOfProposals must be at most 81.
     */
    public int[] selectSolution(int numOfProposals, Solver2 solver) {
        Solver2 newSolver = new Solver2();
        while (true) {
            int ssize = solver.solutions.size();
            int choose = random.nextInt(ssize);
            int solution[] = new int[81];
            // Works on a copy, so zeroing picked cells does not alter the solver's list.
            System.arraycopy(solver.solutions.elementAt(choose), 0, solution, 0, 81);
            int[] res = new int[81];
            for (int i = 0; i < numOfProposals; i++) {
                int starti = random.nextInt(81);
                // Chooses the rank of the cell to take among the cells not yet taken; e.g. with i
                // = 0, starti = 79 and searchi = 3, the scan visits cells 79, 80 and 0 and takes
                // cell 0.
                int searchi = random.nextInt(81 - i) + 1;
                // Scans at most two passes of the 81 cells from a random start, taking the
                // searchi-th nonzero cell; searchi is at most the 81 - i cells still nonzero, so
                // every round takes one.
                for (int j = starti; j < starti + 162; j++) {
                    int index = Math.abs(j % 81);
                    if (solution[index] == 0)
                        continue;
                    if (--searchi == 0) {
                        res[index] = solution[index];
                        // Zeroes the picked cell in the copy, so each cell is taken at most once
                        // per selection.
                        solution[index] = 0;
                    }

                }
            }
            // Only uniqueness is checked, and the loop does not end until a drawn selection is
            // unique.
            newSolver.solve(res, 2, 1000, false);
            if (newSolver.solutions.size() == 1)
                return res;
        }
    }

    /**
     * Retries seeding 20 clues until the solver, asked for at most 21 solutions with a 10000
     * timeout, reports between 1 and 20 of them without timing out. The solutions stay in the
     * local solver, and only the board is returned.
     */
    public int[] createMinNewByPoss() {
        Solver2 solver = new Solver2();
        while (true) {
            int[] res = createNewByPoss(solver, 20, 21, 10000);
            int solsize = solver.getSolutions().size();
            if (solsize < 1 || solsize > 20 || solver.isTimeoutReached())
                continue;
            return res;
        }
    } 
    
    /**
     * createNew a sudoku with given numOfProposals and maxSolutions with timeout.
     */
    public int[] createNewByPoss(Solver2 solver, int numOfProposals, int maxSolutions, int timeout) {
        // Works in two phases. First it places numOfProposals random values, each in a cell chosen
        // among those returned by getMaxNumIndexes, using one of that cell's remaining values.
        // Then it solves and, while no solution is found, clears placed values in the order they
        // were placed. On return solver.solutions holds the solutions found for the returned
        // board, which callers read.
        int numbersToDo = numOfProposals;
        int [] candidates = new int[9];
        int sudoku[] = new int[81];

        int chosenindexes[] = new int[81];
        for (int i = 0; i < numbersToDo; i++) {
            // Possibilities are rebuilt from the current board at each step, so every placement
            // sees the values already set.
            solver.possibilities = solver.createBinPossibilities(sudoku);
            final int MAXNUMS = 10;
            int[] tochoosefrom = solver.possibilities.getMaxNumIndexes(MAXNUMS);
            int chosenindex = tochoosefrom[random.nextInt(tochoosefrom.length)];
            // Bit j of the map stands for value j + 1.
            int poss = solver.possibilities.possMaps[chosenindex].map;
            if (poss != 0) {
                int mask = 1;
                int count = 0;
                // Collects the set bits as candidate values, e.g. map 0b100101 gives candidates 1,
                // 3 and 6 with count 3; clearing each found bit lets the loop stop early.
                for (int j = 0; j < 9 && poss != 0;j++) {
                    if ((mask & poss) != 0) {
                        candidates[count++] = j + 1;
                        poss = poss ^ mask;
                    }
                    mask = mask << 1;
                }
                int pn = random.nextInt(count);
                sudoku[chosenindex] = candidates[pn];
                chosenindexes[i] = chosenindex;
                // Removes the placed value's bit from the possibilities of the cell's peers.
                solver.fixPoss(chosenindex, 1 << (candidates[pn] - 1));
            }
        }
        
        // remove chosen entries in order until the sudoku becomes solvable
        int i = 0;
        while (true) {
            // Asks for up to maxSolutions solutions of the current board.
            solver.solve(sudoku, maxSolutions, timeout, true);
            if (solver.solutions.size() == 0) {
                // A timeout raises the limit by half before the next attempt, e.g. 2000 to 3000.
                if (solver.isTimeoutReached())
                    timeout += timeout / 2;
                // Clears the earliest placed value first; i walks chosenindexes in placement
                // order.
                sudoku[chosenindexes[i++]] = 0;
            } else
                break;
        }
        return sudoku;
    }
    
    /**
     * Result of selectByMinSolutions: the solutions still consistent with the new proposal, and
     * that proposal.
     */
    public class ByMinSolSelectResult {
        public Vector sols;
        public int[] newProposal;
        
        public ByMinSolSelectResult(Vector sols, int[] newProposal) {
            this.sols = sols;
            this.newProposal = newProposal;
        }
        /**
         * True when exactly one solution remains, which makes the proposal unique among the given
         * solutions.
         */
        public boolean hasSingleSol() {
            if (sols.size() == 1)
                return true;
            else
                return false;
        }
    }
    
    /**
     * selection of a new sudoku by creating an unique solution 
     * from the solutions and the proposals
     * this is done by fixing entries
     * ensuring that the set of solutions gets smaller and 
     * smaller until it has 1 element.
     * @param sols the vector of solutions
     * @param proposal the proposal (is not uniquely usable)
     * @return a ByMinSolSelectResult
     */
    public ByMinSolSelectResult selectByMinSolutions(Vector sols, int[] proposal){
        // Copies the clues; maxrounds is incremented for every cell, so it ends equal to
        // proposal.length.
        int newProposal[] = new int[proposal.length];
        int maxrounds = 0;
        for (int i = 0; i < proposal.length; i++) {
            if (proposal[i] != 0) 
                newProposal[i] = proposal[i];
            maxrounds++;
        }
        // Each round fixes at most one empty cell, and the loop stops once one solution remains.
        for (int round = 0; round < maxrounds && sols.size() > 1; round++) {
            // Starts at a random cell and walks forward, wrapping around, to the first empty one;
            // this needs at least one zero in newProposal.
            int i = random.nextInt(newProposal.length);
            while (newProposal[i] != 0) {
                i++;
                i %= newProposal.length;
            }
            boolean differs = false;
            // Checks whether the remaining solutions disagree on this cell; if they all agree,
            // fixing it would not shrink the set, and the round is spent without change.
            int first = ((int[])sols.elementAt(0))[i];
            for (int j = 0; j < sols.size(); j++) {
                if (((int[])sols.elementAt(j))[i] != first) {
                    differs = true;
                    break;
                } 
            }
            if (differs) {
                // Counts how many solutions put each value 1 to 9 in the cell.
                int used[] = new int[9];
                for (int j = 0; j < sols.size(); j++) {
                    int val = ((int[])sols.elementAt(j))[i];
                    used[val-1]++;
                }
                // Picks the value used by the fewest solutions, breaking ties by a coin flip.
                // Since the solutions differ here, every count is below sols.size(), so a value is
                // always chosen. With 5 solutions and counts of 2 for value 3, 2 for value 7 and 1
                // for value 9, value 3 is taken first, value 7 replaces it about half the time,
                // and value 9 then wins.
                int minVal = -1;
                int minused = sols.size();
                for (int j = 0; j < used.length; j++) 
                    if (used[j] > 0 && used[j] <= minused && (used[j] != minused || random.nextInt(10) >= 5)) {
                        minused = used[j];
                        minVal = j + 1;
                    }
                // Fixes that value and keeps only the solutions that agree with it, so the set
                // shrinks by at least one.
                newProposal[i] = minVal;
                Vector newSols = new Vector();
                for (int j = 0; j < sols.size(); j++) {
                    int current[] = (int[])sols.elementAt(j);
                    if (current[i] == minVal)
                        newSols.addElement(current);
                }
                sols = newSols;
                if (sols.size() == 1)
                    break;
            }
        }
        return new ByMinSolSelectResult(sols, newProposal);
    } 

    /**
     * A board, its full solution and its clue count num.
     */
    public class CreateNewResult {
        public int[] sudoku, solution;
        public int num;
        /**
         * Takes num as given, without counting clues.
         */
        CreateNewResult(int[] sudoku, int[] solution, int num) {
            this.sudoku = sudoku;
            this.solution = solution;
            this.num = num;
            
        }
        CreateNewResult(int[] sudoku, int[] solution) {
            this.sudoku = sudoku;
            this.solution = solution;
            // Counts the nonzero cells of sudoku as num.
            for (int i = 0; i < sudoku.length; i++) 
                if (sudoku[i] != 0)
                    num++;
            
        }
        /**
         * Adds clues from solution at random empty cells until num reaches newnum, changing sudoku
         * in place. newnum must not exceed num plus the number of empty cells, or the search for
         * an empty cell never ends. It uses the enclosing creator's random.
         */
        CreateNewResult fillToNum(int newnum) {
            while (num < newnum) {
                int pos = 0;
                do {
                    pos = random.nextInt(sudoku.length); 
                } while (sudoku[pos] != 0);
                sudoku[pos] = solution[pos];
                num++;
            }
            return this;
        }
    }
    
    /**
     * Creates a unique board with about num clues. Above 39 clues, it reduces a random full
     * solution of a 10-clue seed. Otherwise it narrows a seed's solution set with
     * selectByMinSolutions and re-solves until one solution is left, then reduces or fills to num.
     * If solving keeps timing out with no solutions through three outer rounds, it falls back to
     * reducing a stored full solution.
     */
    public CreateNewResult createNew(int num) {
        Solver2 solver = new Solver2();
        final int MAXSOLUTIONS = 100;
        final int SEEDSIZE = 10;
        // Starts from the calibrated timeout and grows it whenever the solver times out.
        int timeout = calibratedTimeout;
        int round = 0;
        int outerround = 0;
        while (true) {
            outerround++;
            int[] sudoku;
            int ssize;
            do {
                // Grows the timeout by half after a timed-out seed solve, e.g. 400 to 600.
                if (solver.isTimeoutReached())
                    timeout += timeout >> 1;
                sudoku = createNewByPoss(solver, SEEDSIZE, MAXSOLUTIONS, timeout);
                ssize = solver.getSolutions().size();
                if (num > 39 && ssize > 0) {
                    // for many proposals take a random full solution
                    // and reduce it to the wanted number of proposals
                    int[] startForLater = (int[])solver.getSolutions().elementAt(random.nextInt(ssize));
                    // reduceProposal may leave more than num clues when no further clue can be
                    // removed.
                    sudoku = reduceProposal(num, startForLater);
                    return new CreateNewResult(sudoku, startForLater);
                }
                // The loop condition below repeats while there are no solutions, or while there
                // are at least 99 and fewer than three seeds were tried, or while the solve timed
                // out, since && binds tighter than ||. On later outer rounds round still holds the
                // count from the inner loop, which exceeded 3, so the 99-solution limit no longer
                // causes a retry.
                round++;
            } while(ssize == 0 || ssize > MAXSOLUTIONS - 1 && round < 3 || solver.isTimeoutReached());
            // Keeps one full solution of the seed as the fallback board.
            int[] startForLater = (int[])solver.getSolutions().elementAt(random.nextInt(ssize));
            round = 0;
            while(true) {
                round++;
                if (solver.solutions.size() > 0) {
                    // Narrows the proposal against the current solution list.
                    ByMinSolSelectResult selectedRes = selectByMinSolutions(solver.getSolutions(), sudoku);
                    // A list that has reached the 100 solutions requested by the solve calls is
                    // not taken as complete, so uniqueness is accepted only below that size.
                    if (selectedRes.hasSingleSol() 
                            && solver.getSolutions().size() < 100  
                            && !solver.isTimeoutReached()) {
                        CreateNewResult res = new CreateNewResult(selectedRes.newProposal, (int[]) selectedRes.sols.elementAt(0));
                        // Trims to num with reduceProposal when the selection gave more clues;
                        // otherwise pads with clues from the solution.
                        if (res.num > num) {
                            return new CreateNewResult(reduceProposal(num, res.sudoku), res.solution);
                        } else
                            return res.fillToNum(num);
                    }
                    // Continues with the larger proposal; the solve below refreshes the solutions
                    // for it.
                    sudoku = selectedRes.newProposal;
                } else if (solver.isTimeoutReached()) {
                    // After more than three timed-out rounds without solutions, the third outer
                    // round falls back to reducing the stored solution, while earlier ones restart
                    // with a new seed.
                    if (round > 3) {
                        if (outerround >= 3) {
                            sudoku = reduceProposal(num, startForLater);
                            return new CreateNewResult(sudoku, startForLater);
                        } else
                            break;
                    }
                    // Doubles the timeout, e.g. 400 to 800, before solving again.
                    timeout <<= 1;
                }
                // Re-solves the current proposal for up to 100 solutions, which feed the next
                // round.
                solver.solve(sudoku, 100, timeout, true);
            }
        }
    }
    
    /**
     * sample sudokus used to calibrate the solver timeout
     */
    static int[][] calibExamples;
    /**
     * Milliseconds measured by calibrateTimeout, shared by all instances and 0 until measured.
     */
    static int calibratedTimeout = 0;
    static {
        // Twenty sample boards of 81 cells, 0 meaning empty, built once when the class loads and
        // so ready before any constructor runs calibrateTimeout.
        int [][] examples = new int[20][];
        int[] example1 = new int[81];
        example1[2] = 7;
        example1[4] = 5;
        example1[5] = 2;
        example1[8] = 8;
        example1[10] = 3;
        example1[11] = 8;
        example1[18] = 5;
        example1[19] = 9;
        example1[23] = 1;
        example1[29] = 3;
        example1[30] = 5;
        example1[38] = 4;
        example1[40] = 1;
        example1[41] = 6;
        example1[46] = 8;
        example1[52] = 3;
        example1[54] = 6;
        example1[60] = 4;
        example1[67] = 2;
        example1[70] = 5;
        example1[75] = 7;
        example1[78] = 3;
        examples[0] = example1;

        int[] example2 = new int[81];
        example2[1] = 3;
        example2[5] = 7;
        example2[7] = 8;
        example2[15] = 5;
        example2[19] = 2;
        example2[20] = 9;
        example2[23] = 8;
        example2[25] = 4;
        example2[31] = 5;
        example2[33] = 7;
        example2[36] = 4;
        example2[37] = 6;
        example2[38] = 9;
        example2[43] = 3;
        example2[51] = 6;
        example2[54] = 3;
        example2[57] = 9;
        example2[60] = 8;
        example2[64] = 8;
        example2[65] = 6;
        example2[75] = 7;
        example2[80] = 2;
        examples[1] = example2;
        
        int[] example3 = new int[81];
        example3[6] = 8;
        example3[7] = 7;
        example3[11] = 6;
        example3[12] = 8;
        example3[23] = 3;
        example3[25] = 5;
        example3[27] = 2;
        example3[28] = 8;
        example3[29] = 4;
        example3[33] = 5;
        example3[38] = 7;
        example3[39] = 2;
        example3[46] = 6;
        example3[49] = 3;
        example3[57] = 4;
        example3[58] = 6;
        example3[60] = 3;
        example3[62] = 2;
        example3[63] = 7;
        example3[67] = 3;
        example3[69] = 9;
        example3[74] = 4;
        example3[75] = 1;
        examples[2] = example3;

        int[] example4 = new int[81];
        example4[4] = 3;
        example4[7] = 9;
        example4[11] = 5;
        example4[14] = 1;
        example4[23] = 4;
        example4[25] = 3;
        example4[27] = 2;
        example4[30] = 4;
        example4[40] = 1;
        example4[42] = 9;
        example4[44] = 3;
        example4[45] = 8;
        example4[46] = 6;
        example4[50] = 3;
        example4[56] = 2;
        example4[66] = 7;
        example4[67] = 8;
        example4[72] = 5;
        example4[73] = 8;
        example4[74] = 1;
        example4[75] = 2;
        example4[76] = 9;
        examples[3] = example4;

        int[] example5 = new int[81];
        example5[0] = 2;
        example5[4] = 6;
        example5[5] = 1;
        example5[19] = 9;
        example5[25] = 4;
        example5[26] = 3;
        example5[27] = 7;
        example5[32] = 4;
        example5[33] = 9;
        example5[35] = 6;
        example5[40] = 9;
        example5[41] = 2;
        example5[44] = 8;
        example5[47] = 4;
        example5[50] = 1;
        example5[54] = 8;
        example5[61] = 9;
        example5[63] = 7;
        example5[67] = 1;
        example5[71] = 3;
        example5[72] = 6;
        example5[75] = 5;
        example5[79] = 7;
        examples[4] = example5;

        int[] example6 = new int[81];
        example6[1] = 6;
        example6[5] = 7;
        example6[17] = 6;
        example6[22] = 5;
        example6[25] = 3;
        example6[26] = 4;
        example6[30] = 4;
        example6[32] = 5;
        example6[34] = 7;
        example6[35] = 6;
        example6[37] = 8;
        example6[38] = 9;
        example6[39] = 7;
        example6[42] = 2;
        example6[50] = 1;
        example6[54] = 9;
        example6[61] = 2;
        example6[62] = 4;
        example6[67] = 2;
        example6[69] = 5;
        example6[70] = 1;
        example6[80] = 8;
        examples[5] = example6;

        int[] example7 = new int[81];
        example7[2] = 3;
        example7[7] = 9;
        example7[9] = 4;
        example7[16] = 7;
        example7[24] = 1;
        example7[26] = 5;
        example7[31] = 3;
        example7[34] = 6;
        example7[35] = 9;
        example7[36] = 8;
        example7[39] = 2;
        example7[41] = 1;
        example7[45] = 6;
        example7[46] = 7;
        example7[49] = 4;
        example7[55] = 8;
        example7[60] = 4;
        example7[62] = 7;
        example7[64] = 1;
        example7[66] = 5;
        example7[68] = 2;
        example7[75] = 8;
        example7[79] = 9;
        examples[6] = example7;

        int[] example8 = new int[81];
        example8[4] = 5;
        example8[5] = 4;
        example8[7] = 8;
        example8[11] = 4;
        example8[14] = 8;
        example8[18] = 5;
        example8[19] = 6;
        example8[24] = 1;
        example8[29] = 2;
        example8[32] = 6;
        example8[36] = 4;
        example8[37] = 9;
        example8[41] = 3;
        example8[42] = 6;
        example8[48] = 9;
        example8[55] = 1;
        example8[59] = 5;
        example8[62] = 9;
        example8[67] = 3;
        example8[69] = 8;
        example8[71] = 1;
        example8[75] = 7;
        example8[77] = 2;
        example8[80] = 3;
        examples[7] = example8;
        
        int[] example9 = new int[81];
        example9[3] = 5;
        example9[4] = 1;
        example9[7] = 7;
        example9[8] = 9;
        example9[10] = 6;
        example9[13] = 2;
        example9[20] = 9;
        example9[23] = 7;
        example9[32] = 7;
        example9[36] = 2;
        example9[38] = 1;
        example9[42] = 4;
        example9[47] = 6;
        example9[48] = 9;
        example9[52] = 5;
        example9[53] = 3;
        example9[57] = 2;
        example9[59] = 4;
        example9[60] = 8;
        example9[64] = 8;
        example9[66] = 7;
        example9[73] = 4;
        example9[78] = 5;
        examples[8] = example9;

        int[] example10 = new int[81];
        example10[1] = 2;
        example10[8] = 9;
        example10[9] = 4;
        example10[15] = 1;
        example10[18] = 6;
        example10[19] = 8;
        example10[21] = 7;
        example10[23] = 5;
        example10[25] = 3;
        example10[36] = 5;
        example10[39] = 8;
        example10[41] = 4;
        example10[44] = 6;
        example10[45] = 8;
        example10[46] = 9;
        example10[50] = 2;
        example10[53] = 3;
        example10[54] = 6;
        example10[58] = 8;
        example10[59] = 5;
        example10[61] = 4;
        example10[69] = 9;
        example10[70] = 3;
        examples[9] = example10;

        int[] example11 = new int[81];
        example11[3] = 2;
        example11[4] = 7;
        example11[9] = 2;
        example11[16] = 4;
        example11[17] = 5;
        example11[18] = 5;
        example11[24] = 1;
        example11[28] = 8;
        example11[36] = 4;
        example11[41] = 1;
        example11[42] = 3;
        example11[44] = 2;
        example11[48] = 3;
        example11[50] = 6;
        example11[53] = 1;
        example11[54] = 8;
        example11[57] = 9;
        example11[59] = 3;
        example11[61] = 4;
        example11[64] = 1;
        example11[70] = 5;
        example11[72] = 9;
        example11[76] = 7;
        example11[78] = 8;
        examples[10] = example11;

        int[] example12 = new int[81];
        example12[3] = 1;
        example12[4] = 5;
        example12[9] = 7;
        example12[10] = 5;
        example12[12] = 8;
        example12[16] = 3;
        example12[17] = 4;
        example12[20] = 9;
        example12[26] = 6;
        example12[27] = 9;
        example12[32] = 2;
        example12[34] = 7;
        example12[44] = 3;
        example12[48] = 5;
        example12[49] = 9;
        example12[57] = 4;
        example12[60] = 2;
        example12[62] = 3;
        example12[69] = 9;
        example12[71] = 1;
        example12[73] = 2;
        example12[75] = 7;
        example12[78] = 8;
        examples[11] = example12;

        int[] example13 = new int[81];
        example13[3] = 8;
        example13[5] = 6;
        example13[7] = 7;
        example13[9] = 4;
        example13[16] = 3;
        example13[18] = 8;
        example13[20] = 9;
        example13[21] = 2;
        example13[25] = 4;
        example13[27] = 2;
        example13[32] = 8;
        example13[33] = 9;
        example13[37] = 5;
        example13[43] = 1;
        example13[46] = 6;
        example13[47] = 8;
        example13[48] = 7;
        example13[60] = 3;
        example13[65] = 2;
        example13[69] = 5;
        example13[75] = 6;
        example13[77] = 7;
        example13[79] = 9;
        examples[12] = example13;
        
        int[] example14 = new int[81];
        example14[1] = 2;
        example14[5] = 6;
        example14[12] = 1;
        example14[16] = 3;
        example14[17] = 4;
        example14[23] = 7;
        example14[26] = 1;
        example14[30] = 5;
        example14[38] = 6;
        example14[42] = 4;
        example14[44] = 8;
        example14[47] = 4;
        example14[49] = 9;
        example14[57] = 9;
        example14[59] = 1;
        example14[61] = 7;
        example14[62] = 2;
        example14[63] = 9;
        example14[70] = 1;
        example14[73] = 3;
        example14[75] = 2;
        example14[80] = 6;
        examples[13] = example14;

        int[] example15 = new int[81];
        example15[1] = 2;
        example15[2] = 5;
        example15[11] = 7;
        example15[12] = 1;
        example15[13] = 4;
        example15[17] = 2;
        example15[19] = 8;
        example15[20] = 9;
        example15[23] = 5;
        example15[26] = 6;
        example15[29] = 3;
        example15[35] = 8;
        example15[39] = 9;
        example15[40] = 1;
        example15[43] = 2;
        example15[50] = 8;
        example15[52] = 3;
        example15[57] = 9;
        example15[60] = 5;
        example15[61] = 7;
        example15[63] = 4;
        example15[64] = 3;
        example15[69] = 8;
        example15[78] = 1;
        examples[14] = example15;

        int[] example16 = new int[81];
        example16[4] = 5;
        example16[6] = 6;
        example16[8] = 9;
        example16[12] = 6;
        example16[16] = 3;
        example16[21] = 2;
        example16[23] = 1;
        example16[27] = 5;
        example16[31] = 2;
        example16[34] = 7;
        example16[38] = 8;
        example16[42] = 1;
        example16[47] = 4;
        example16[49] = 8;
        example16[55] = 4;
        example16[56] = 6;
        example16[60] = 2;
        example16[64] = 1;
        example16[65] = 3;
        example16[66] = 7;
        example16[69] = 5;
        example16[70] = 6;
        example16[75] = 1;
        example16[80] = 8;
        examples[15] = example16;

        int[] example17 = new int[81];
        example17[4] = 5;
        example17[5] = 7;
        example17[6] = 2;
        example17[14] = 6;
        example17[19] = 4;
        example17[22] = 9;
        example17[24] = 3;
        example17[26] = 1;
        example17[27] = 3;
        example17[35] = 8;
        example17[39] = 9;
        example17[42] = 3;
        example17[43] = 2;
        example17[46] = 5;
        example17[54] = 1;
        example17[56] = 2;
        example17[58] = 7;
        example17[66] = 8;
        example17[67] = 4;
        example17[72] = 9;
        example17[74] = 8;
        example17[75] = 5;
        examples[16] = example17;

        int[] example18 = new int[81];
        example18[0] = 1;
        example18[1] = 2;
        example18[9] = 4;
        example18[10] = 6;
        example18[12] = 1;
        example18[22] = 3;
        example18[25] = 4;
        example18[26] = 7;
        example18[33] = 8;
        example18[37] = 7;
        example18[44] = 5;
        example18[45] = 3;
        example18[49] = 5;
        example18[53] = 2;
        example18[55] = 1;
        example18[58] = 4;
        example18[59] = 7;
        example18[60] = 9;
        example18[63] = 6;
        example18[67] = 5;
        example18[70] = 3;
        example18[73] = 9;
        example18[80] = 8;
        examples[17] = example18;

        int[] example19 = new int[81];
        example19[3] = 5;
        example19[4] = 7;
        example19[7] = 3;
        example19[8] = 8;
        example19[11] = 9;
        example19[19] = 7;
        example19[21] = 2;
        example19[23] = 3;
        example19[24] = 9;
        example19[26] = 4;
        example19[27] = 2;
        example19[32] = 6;
        example19[38] = 5;
        example19[40] = 8;
        example19[44] = 1;
        example19[51] = 4;
        example19[52] = 3;
        example19[59] = 5;
        example19[63] = 9;
        example19[64] = 3;
        example19[69] = 2;
        example19[71] = 6;
        example19[80] = 9;
        examples[18] = example19;

        int[] example20 = new int[81];
        example20[0] = 4;
        example20[3] = 6;
        example20[10] = 6;
        example20[11] = 7;
        example20[12] = 9;
        example20[19] = 8;
        example20[22] = 4;
        example20[24] = 2;
        example20[26] = 7;
        example20[31] = 5;
        example20[38] = 6;
        example20[40] = 1;
        example20[42] = 8;
        example20[48] = 3;
        example20[55] = 1;
        example20[57] = 2;
        example20[59] = 7;
        example20[60] = 8;
        example20[63] = 5;
        example20[74] = 2;
        example20[75] = 9;
        example20[76] = 3;
        examples[19] = example20;
        
        // The field is assigned only after all twenty boards are filled.
        calibExamples = examples;
    }
    

    /**
     * when called attempts to estimate how much timeout should be used to have resonable chance to success on timeout resolution 
     */
    public static void calibrateTimeout() {
        // Measures only once per class load; a measurement of 0 ms leaves the guard open, so the
        // next call measures again.
        if (calibratedTimeout != 0)
            return;
        Solver2 solver = new Solver2();
        int n;
        long startTime = System.currentTimeMillis();
        // This outer loop runs exactly once.
        for (n = 0; n < 1; n++) {
            for (int i = 0; i < calibExamples.length; i++) {
                // Asks for one solution of each sample with a 10000 timeout.
                solver.solve(calibExamples[i], 1, 10000, true);
            }
        }
        // The wall-clock milliseconds for all twenty solves, narrowed to int, become the starting
        // timeout used by the generators.
        calibratedTimeout = (int)(System.currentTimeMillis() - startTime);
        System.out.println("calibresult: " + calibratedTimeout);
    }
}
