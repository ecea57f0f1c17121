/*
 * Shows an interactive 9x9 Sudoku on a Java ME game canvas, drawn as two 11x11 tiled layers (cell
 * backgrounds and numbers) plus an animated cursor sprite, with counters in row 9 and an optional
 * list of possible digits in column 10. One constructor runs a demo that fills and clears random
 * cells until a background thread has created a real puzzle, then swaps in a new playing canvas.
 * The others either create a puzzle at first paint or resume from given arrays. A java.util.Timer
 * drives updateDemo or update, while key presses enter digits checked against the solution or move
 * the cursor. The three 81-element arrays share the box-by-box index order of mapToLinear.
 */
package de.quaberel.sudoku.view;

import de.quaberel.sudoku.Constants;
import de.quaberel.sudoku.logic.Possibilities;
import de.quaberel.sudoku.logic.Solver2;
import de.quaberel.sudoku.logic.SudokuCreator;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class SudokuCanvas extends GameCanvas implements Constants, CommandListener {

    /**
     * Holds the tile, number and cursor images at the IMG_TILES, IMG_NUMBERS and IMG_CURSOR slots,
     * loaded by Pixels10 or Pixels16.
     */
    public Image[] imageArray;
    /**
     * Pixel offset of the grid's top-left corner on screen, centring 11 tiles and clamped at 0;
     * every cursor-to-cell conversion subtracts it.
     */
    public int viewX = 0;
    public int viewY = 0;

    SudokuBoard app;
    public TiledLayer backgroundLayer;
    public TiledLayer numbersLayer;
    public Sprite cursor;
    public LayerManager layerMgr;

    /**
     * Edge length in pixels of one tile: 16 on screens taller than 160 pixels, else TILE_WIDTH.
     */
    int tileSize;
    int wrongGuesses;
    int correctGuesses;
    /**
     * Tick counter, not wall time: update adds one per timer tick and shows it divided by 100,
     * while updateDemo shows it divided by 10 and uses it to time the switch to a real game.
     */
    int seconds;
    int width;
    int height;
    Command backCommand;
    Command annotateCommand;
    Command specialStepCommand;
    /**
     * When set, column 10 lists the digits still possible for the cell under the cursor; the
     * annotate command toggles it.
     */
    boolean doAnnotate;
    /**
     * When set, arrow moves jump to the nearest empty cell via nearestFree instead of stepping one
     * cell.
     */
    boolean doEmptySteps = true;

    int level;

    /**
     * Cursor animation frames; update advances one frame every fifth tick.
     */
    private int[] frameSequence = {0, 1, 0};
    /**
     * Given digits of the puzzle, 0 for open cells; null until a puzzle exists, which paint uses
     * as the cue to create one.
     */
    public int[] currentProposal;
    /**
     * Full solution, used to judge each typed digit.
     */
    public int[] currentSolution;
    /**
     * Every digit on the board, givens included (initGrid copies them in), 0 for empty; typed
     * digits are stored here only when they match the solution.
     */
    public int[] currentEntries;
    /**
     * mapToLinear[x][y] gives the index into the 81-element arrays. Index order is box by box (see
     * initGrid), not row by row.
     */
    public int[][] mapToLinear;

    int lastkey = 0;
    TimerTask timerTask;
    private Timer timer;
    Solver2 solver;
    Random random;
    /**
     * Game action of the key currently held, or -1 when none; keyReleased resets it so timer
     * repeats stop.
     */
    int currentGameAction = -1;
    /**
     * Time in milliseconds when the held key was pressed; repeats start 500 ms later.
     */
    long startGameAction;
    /**
     * Written by the creator thread and read by the demo timer thread, hence volatile; non-null
     * once a new puzzle is ready.
     */
    volatile SudokuCreator.CreateNewResult newSudoku;
    /**
     * Stays non-null after the first start, so at most one creator thread runs per demo canvas.
     */
    Thread creatorThread = null;


    /**
     * Demo constructor: key events are suppressed, no commands are added, and the grid starts with
     * no givens before 0 to 19 random demo steps prefill it. Four or more steps raise seconds past
     * 2, so the creator thread may already be running before the timer starts.
     */
    public SudokuCanvas(SudokuBoard app, int level) {
        super(true);
        this.level = level;

        try {
            initScreen(app);
            currentProposal = new int[81];
            currentSolution = new int[81];
            currentEntries = new int[81];
            initGrid();
            random = new Random();
            int num = random.nextInt(20);
            for (int i = 0; i < num; i++) {
                updateDemo(level);
            }
            // The demo's time starts with the timer, not with these steps.
            seconds = 0;
        } catch (IOException e) {
            System.err.println("Failed loading images !!! " + e);
        }


    }

    /**
     * This constructor never calls initGrid, so layerMgr and mapToLinear stay null. The first
     * paint() then calls initNew to create a puzzle and build them.
     */
    public SudokuCanvas(int level, SudokuBoard app) {
        super(false);
        try {
            initScreen(app);
            initCommands();
            this.level = level;
        } catch (IOException e) {
            System.err.println("Failed loading images !!! " + e);
        }
    }

    /**
     * Starts a game from given arrays: sudoku holds the givens, sudokuProposal the entries shown
     * so far and solution the answer; initGrid then copies the givens into the entries array.
     */
    public SudokuCanvas(int[] sudoku, int[] sudokuProposal, int[] solution, SudokuBoard sudokuBoard) {
        super(false);
        try {
            initScreen(sudokuBoard);
            initCommands();
            currentProposal = sudoku;
            currentEntries = sudokuProposal;
            currentSolution = solution;
            initGrid();
        } catch (IOException e) {
            sudokuBoard.showException(e);
        }
    }

    /**
     * Loads the images for TILE_WIDTH-sized tiles and builds both layers and the cursor sprite
     * from them; initScreen calls this on screens up to 160 pixels high.
     */
    void Pixels10() throws IOException {
        imageArray[IMG_TILES] = Image.createImage("/res/background.png");
        imageArray[IMG_NUMBERS] = Image.createImage("/res/numbers2.png");
        imageArray[IMG_CURSOR] = Image.createImage("/res/cursor.png");
        // An 11x11 grid leaves column 9 and row 9 as gaps and uses column/row 10 for annotations
        // and counters.
        backgroundLayer = new TiledLayer(11, 11, imageArray[IMG_TILES], TILE_WIDTH, TILE_HEIGHT);
        numbersLayer = new TiledLayer(11, 11, imageArray[IMG_NUMBERS], TILE_WIDTH, TILE_HEIGHT);
        cursor = new Sprite(imageArray[IMG_CURSOR], TILE_WIDTH, TILE_HEIGHT);
        tileSize = TILE_WIDTH;
    }

    /**
     * Same setup with fixed 16-pixel tiles and larger image files, chosen by initScreen when the
     * screen is taller than 160 pixels.
     */
    void Pixels16() throws IOException {
        imageArray[IMG_TILES] = Image.createImage("/res/background16.png");
        imageArray[IMG_NUMBERS] = Image.createImage("/res/numbers2_16.png");
        imageArray[IMG_CURSOR] = Image.createImage("/res/cursor16.png");
        backgroundLayer = new TiledLayer(11, 11, imageArray[IMG_TILES], 16, 16);
        numbersLayer = new TiledLayer(11, 11, imageArray[IMG_NUMBERS], 16, 16);
        cursor = new Sprite(imageArray[IMG_CURSOR], 16, 16);
        tileSize = 16;
    }

    /**
     * Must run before initGrid, since it creates the layers and sets tileSize and the view offsets
     * that initGrid positions everything by.
     */
    private void initScreen(SudokuBoard app) throws IOException {
        this.app = app;
        setFullScreenMode(true);


        imageArray = new Image[3];

        height = getHeight();
        width = getWidth();
        if (height > 160) {
            Pixels16();
        } else {
            Pixels10();
        }
        // Centres the 11-tile grid, e.g. width 240 with 16-pixel tiles gives (240 - 176) / 2 = 32;
        // narrower screens clamp to 0 and the grid runs past the right edge.
        viewX = (width - 11 * tileSize) / 2;
        if (viewX < 0) {
            viewX = 0;
        }
        viewY = (height - 11 * tileSize) / 2;
        if (viewY < 0) {
            viewY = 0;
        }

        System.out.println("width: " + width + " height: " + height);
        System.out.println("ViewX: " + viewX + " viewY: " + viewY);
        setFullScreenMode(true);
    }

    /**
     * Adds the Back, annotate and step-mode commands and makes this canvas their listener; the
     * demo constructor skips this, so the demo has no commands.
     */
    private void initCommands() {
        backCommand = new Command("Back", Command.EXIT, 0);
        this.addCommand(backCommand);
        annotateCommand = new Command("(De)Annotate", Command.ITEM, 0);
        this.addCommand(annotateCommand);
        specialStepCommand = new Command("Toggle Stepmode", Command.ITEM, 0);
        this.addCommand(specialStepCommand);
        this.setCommandListener(this);
    }

    /**
     * Called by the window manager whenever the size of the canvas changes.
     */
    protected void sizeChanged(int w, int h) {
        // Only logs; width, height, viewX and viewY keep the values computed in initScreen.
        super.sizeChanged(w, h);
        System.out.println("Size changed: " + w + "," + h);
    }

    // writes the value val into the cell with coordinates x and y in both, background- and number layer
    void writeValue(int x, int y, int val) {
        int odd = x / 3 + y / 3;
        int imgnum = odd % 2 == 0 ? 2 : 4;
        backgroundLayer.setCell(x, y, imgnum);
        if (val >= 0) {
            numbersLayer.setCell(x, y, val + 1);
        } else {
            numbersLayer.setCell(x, y, 11);
        }

    }

    /**
     * Builds mapToLinear and paints the grid, so currentProposal and currentEntries must already
     * hold 81 values. Loops run box column i, box row j, then x and y inside the box, so cell
     * (4,1) gets index 27 + 3 + 1 = 31. Boxes alternate background tiles 2 and 4 by the parity of
     * i*3+j, and given cells use the tile one lower.
     */
    private void initGrid() {
        int count = -1;
        int odd = 0;
        mapToLinear = new int[9][];
        for (int i = 0; i < 3; ++i) {
            int ioffs = i * 3;
            for (int j = 0; j < 3; ++j) {
                int joffs = j * 3;
                for (int k = 0; k < 3; ++k) {
                    int xoffs = ioffs + k;
                    if (mapToLinear[xoffs] == null) {
                        mapToLinear[xoffs] = new int[9];
                    }
                    for (int l = 0; l < 3; ++l) {
                        count++;
                        int imgnum = odd % 2 == 0 ? 2 : 4;
                        int numnum = 11;
                        // A given is copied into currentEntries so keyPressed treats the cell as
                        // filled and ignores digits there.
                        if (currentProposal[count] > 0) {
                            --imgnum;
                            currentEntries[count] = currentProposal[count];
                            numnum = currentProposal[count] + 1;
                        } else {
                            if (currentEntries[count] > 0) {
                                numnum = currentEntries[count] + 1;
                            }
                        }
                        int yoffs = joffs + l;
                        mapToLinear[xoffs][yoffs] = count;
                        backgroundLayer.setCell(xoffs, yoffs, imgnum);
                        numbersLayer.setCell(xoffs, yoffs, numnum);
                    }
                }
                ++odd;
            }
        }

        // Layers sit at the view offset; LayerManager draws index 0 on top, so the cursor is
        // appended first and the background last.
        cursor.setPosition(viewX, viewY);
        cursor.setFrameSequence(frameSequence);
        backgroundLayer.setPosition(viewX, viewY);
        numbersLayer.setPosition(viewX, viewY);
        layerMgr = new LayerManager();
        layerMgr.append(cursor);
        layerMgr.append(numbersLayer);
        layerMgr.append(backgroundLayer);
        layerMgr.setViewWindow(viewX, viewY, 11 * tileSize + viewX, 11 * tileSize + viewY);
        // Refreshes the annotation column for index 0, the top-left cell, where the cursor starts.
        if (doAnnotate) {
            annotate(0);
        }
    }

    /**
     * Creates a puzzle for the current level on the calling thread and resets all entries; paint
     * calls this when no puzzle exists yet.
     */
    void initNew() {
        SudokuCreator creator = new SudokuCreator();
        SudokuCreator.CreateNewResult newSudoku = creator.createNew(level);
        currentEntries = new int[81];
        currentProposal = newSudoku.sudoku;
        currentSolution = newSudoku.solution;
        initGrid();

    }

    /**
     * The paint method
     */
    public void paint(Graphics g) {
        // Lazy creation for the constructor that takes only a level; it also builds layerMgr,
        // which the painting below needs.
        if (currentProposal == null) {
            initNew();
        }

        //draw background
        g.setColor(255, 255, 0);
        g.drawRect(0, 0, getWidth(), getHeight());

        // draw backgroundstuff
        layerMgr.paint(g, viewX, viewY);

        //draw text
        g.setColor(0, 0, 0);
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(f);
        g.drawString("SUDOKU", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);

    }

    /**
     * Runs once per game timer tick; synchronized with keyPressed so the two never change the
     * layers at the same time.
     */
    public synchronized void update() {
        try {
            // Row 9 holds the counters: wrong guesses in columns 0-2, correct ones in 4-6, and the
            // tick count divided by 100 in 8-10.
            showNumber(this.seconds++ / 100, 8, 9, 4, 3);
            showNumber(this.correctGuesses, 4, 9, 2, 3);
            showNumber(this.wrongGuesses, 0, 9, 5, 3);
            if (seconds % 5 == 0) {
                cursor.nextFrame();
            }
            // The 0xffff code tells handleGameAction this is a repeat, not a new key.
            handleGameAction(0xffff);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances pos to the next search offset for nearestFree: pos[0] is the distance along the
     * move and pos[1] the sideways offset. Sideways offsets run 0, -1, +1, -2, +2 up to the
     * distance, then the distance grows by one away from zero, keeping its sign. From (1,0) this
     * gives (1,-1), (1,1), (2,0), (2,-1), (2,1), (2,-2), (2,2), (3,0).
     */
    void iterate(int[] pos) {
        int base = pos[0];
        int abase = base < 0 ? -base : base;
        int variable = pos[1];
        if (variable < abase) {
            if (variable >= 0) {
                variable++;
                variable = -variable;
            } else if (variable < 0) {
                variable = -variable;
            }
        } else {
            if (base < 0) {
                --base;
            } else {
                ++base;
            }
            variable = 0;
        }
        pos[0] = base;
        pos[1] = variable;
    }

    /**
     * Returns the cell offset (dx, dy) from (x, y) to the first empty cell in iterate's widening
     * cone along the move; handleGameAction passes exactly one nonzero direction. E.g. from (4,4)
     * moving right with (5,4) filled and (5,3) empty it returns (1,-1). If nothing is found it
     * returns the plain one-cell step.
     */
    int[] nearestFree(int x, int y, int xdir, int ydir) {
        int[] res = new int[2];
        int[] pos = new int[2];
        // Vertical move: pos holds (dy, dx), so the result is swapped into (dx, dy).
        if (xdir == 0) {
            pos[0] = ydir;
            pos[1] = 0;
            while (true) {
                int newx = x + pos[1];
                int newy = y + pos[0];
                if (newx >= 0 && newx < 9 && newy >= 0 && newy < 9) {
                    if (currentEntries[mapToLinear[newx][newy]] == 0) {
                        res[0] = pos[1];
                        res[1] = pos[0];
                        return res;
                    }
                } else {
                    // Candidates one cell outside the grid are skipped; the first one further out
                    // ends the search, whether it lies ahead or to the side.
                    if (newx > 10 || newy > 10 || newx < -1 || newy < -1) {
                        break;
                    }
                }
                iterate(pos);
            }
        } else if (ydir == 0) {
            // Horizontal move: pos already holds (dx, dy) and is returned as is.
            pos[0] = xdir;
            pos[1] = 0;
            while (true) {
                int newx = x + pos[0];
                int newy = y + pos[1];
                if (newx >= 0 && newx < 9 && newy >= 0 && newy < 9) {
                    if (currentEntries[mapToLinear[newx][newy]] == 0) {
                        return pos;
                    }
                } else {
                    if (newx > 10 || newy > 10 || newx < -1 || newy < -1) {
                        break;

                    }
                }
                iterate(pos);
            }
        }
        res[0] = xdir;
        res[1] = ydir;
        return res;
    }

    /**
     * Handles a new key's game action, or, with keyCode 0xffff from update, repeats the held
     * action. The bounds checks below keep the cursor in columns and rows 0-8.
     */
    void handleGameAction(int keyCode) {
        int moveX = 0;
        int moveY = 0;

        if (keyCode != 0xffff) {
            currentGameAction = getGameAction(keyCode);
            startGameAction = System.currentTimeMillis();
        } else {
            // Repeats only while a key is held and at least 500 ms after its press; from then on
            // every tick moves again.
            if (currentGameAction < 0 || System.currentTimeMillis() - startGameAction < 500) {
                return;
            }
        }
        // handle the gameaction
        switch (currentGameAction) {
            case Canvas.DOWN:
                // Compares pixel positions: moving down is allowed while the cursor row is below
                // 8.
                if (cursor.getY() < 8 * tileSize + viewY) {
                    moveY = 1;
                }
                break;
            case Canvas.LEFT:
                if (cursor.getX() >= tileSize + viewX) {
                    moveX = -1;
                }
                break;
            case Canvas.RIGHT:
                if (cursor.getX() < 8 * tileSize + viewX) {
                    moveX = 1;
                }
                break;
            case Canvas.UP:
                if (cursor.getY() >= tileSize + viewY) {
                    moveY = -1;
                }
                break;
            // Action value 256 switches the display to the app's main menu.
            case 256:
                app.display.setCurrent(app.mainMenu);
                break;
            default:
        }

        if (moveX != 0 || moveY != 0) {
            // get relative grid x and y;
            if (doEmptySteps) {
                int x = (cursor.getX() - viewX) / tileSize;
                int y = (cursor.getY() - viewY) / tileSize;
                int[] toMove = nearestFree(x, y, moveX, moveY);
                cursor.move(toMove[0] * tileSize, toMove[1] * tileSize);
            } else {
                cursor.move(moveX * tileSize, moveY * tileSize);
            }
        }
    }

    /**
     * The key events handler
     */
    protected synchronized void keyPressed(int keyCode) {
        // handle the numbers
        int number = -1;
        // Digit keys pick a value to enter; any other key is handled as a game action and may move
        // the cursor first.
        switch (keyCode) {
            case KEY_NUM1:
                number = 1;

                break;
            case KEY_NUM2:
                number = 2;
                break;
            case KEY_NUM3:
                number = 3;
                break;
            case KEY_NUM4:
                number = 4;
                break;
            case KEY_NUM5:
                number = 5;
                break;
            case KEY_NUM6:
                number = 6;
                break;
            case KEY_NUM7:
                number = 7;
                break;
            case KEY_NUM8:
                number = 8;
                break;
            case KEY_NUM9:
                number = 9;
                break;
            default:
                handleGameAction(keyCode);
        }
        // Reads the cell after any move, so the annotation below follows the cursor's new cell.
        int x = (cursor.getX() - viewX) / tileSize;
        int y = (cursor.getY() - viewY) / tileSize;
        int linear = mapToLinear[x][y];
        // Digits go only into empty cells; givens and earlier correct entries ignore them.
        if (number != -1 && currentEntries[linear] == 0) {

            // Only a digit matching the solution is stored and drawn; a wrong one just raises the
            // counter and leaves the cell empty.
            if (currentSolution[linear] == number) {
                currentEntries[linear] = number;
                numbersLayer.setCell(x, y, number + 1);
                correctGuesses++;
                showNumber(this.correctGuesses, 4, 9, 2, 3);
            } else {
                wrongGuesses++;
                showNumber(this.wrongGuesses, 0, 9, 5, 3);
            }

        }
        if (doAnnotate) {
            try {
                annotate(linear);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // trigger repaint
        repaint();
    }

    /**
     * The key events handler
     */
    protected void keyReleased(int keyCode) {
        // Ends held-key repeats in handleGameAction.
        currentGameAction = -1;
    }

    // write the available possibilities into column 10 of the background- and number layer

    private void annotate(int linear) {
        // Fills column 10, rows 0-8, top down with the digits that Solver2's possibility map
        // allows for this cell and blanks the remaining rows; a filled cell leaves the whole
        // column blank. Bit i stands for digit i+1, drawn as number tile i+2 under the
        // value-plus-one scheme, so map 0b10010 shows 2 and 5 in rows 0 and 1.
        int count = 0;
        if (currentEntries[linear] == 0) {
            System.out.println("annotate: " + linear);
            Solver2 solver = new Solver2();
            Possibilities poss = solver.createBinPossibilities(currentEntries);
            int possMap = poss.getPossMap(linear);
            System.out.println("annotate poss: " + Integer.toBinaryString(possMap));
            int mask = 1;
            for (int i = 0; i < 9; i++) {
                if ((mask & possMap) != 0) {
                    System.out.println("annotate mask: " + mask);
                    possMap = possMap ^ mask;
                    backgroundLayer.setCell(10, count, 2);
                    numbersLayer.setCell(10, count, i + 2);
                    count++;
                }
                mask = mask << 1;
            }
        }
        for (; count < 9; count++) {
            backgroundLayer.setCell(10, count, 2);
            numbersLayer.setCell(10, count, 11);
        }
    }

    /**
     * The number tile is digit + 1, so digits 0-9 use tiles 1-10; color is the background tile.
     */
    private void showDigit(int digit, int x, int y, int color) {
        backgroundLayer.setCell(x, y, color);
        numbersLayer.setCell(x, y, (digit + 1) % 11);
    }

    /**
     * Writes the last three digits of num left to right from column x, or four when numDigits is
     * 4, e.g. 57 shows 0, 5, 7 and 1234 with three digits shows 2, 3, 4.
     */
    private void showNumber(int num, int x, int y, int color, int numDigits) {
        int offset = 0;
        if (numDigits == 4) {
            showDigit(num / 1000, x, y, color);
            ++offset;
        }
        showDigit((num % 1000) / 100, x + offset, y, color);
        showDigit((num % 100) / 10, x + 1 + offset, y, color);
        showDigit((num % 10), x + 2 + offset, y, color);

    }

    // the demo update method, simulates a player
    void updateDemo(final int level) {
        // Runs once per demo timer tick on the timer thread, and the demo constructor also calls
        // it directly.
        this.level = level;
        int x;
        int y;

        // start getting new sudoku after being active for two of the timerTask timeouts
        if (creatorThread == null && seconds > 2) {
            // Starts at most one low-priority creator thread; level is captured through the final
            // parameter.
            newSudoku = null;
            creatorThread = new Thread(new Runnable() {
                public void run() {
                    SudokuCreator creator = new SudokuCreator();
                    newSudoku = creator.createNew(level);
                }
            });
            creatorThread.setPriority(Thread.MIN_PRIORITY);
            creatorThread.start();
        }
        // Once the puzzle is ready and more than 10 ticks have passed, this demo's timer stops and
        // a new playing canvas with empty entries becomes the app's canvas and the shown screen,
        // with its own game timer.
        if (newSudoku != null && seconds > 10) {
            stop();
            app.canvas = new SudokuCanvas(newSudoku.sudoku, new int[newSudoku.sudoku.length], newSudoku.solution, app);
            app.display.setCurrent(app.canvas);
            app.canvas.start(app.display);
            AlertType.INFO.playSound(app.display);
            return;
        }
        // The demo shows the tick count divided by 10, unlike update's 100.
        showNumber(this.seconds++ / 10, 8, 9, 4, 3);
        showNumber(this.correctGuesses, 4, 9, 2, 3);
        showNumber(this.wrongGuesses, 0, 9, 5, 3);
        // Picks a random cell and a random start digit index 0-8.
        x = random.nextInt(9);
        y = random.nextInt(9);
        int val = random.nextInt(9);
        int linear = mapToLinear[x][y];
        if (currentEntries[linear] == 0) {
            boolean[] used = new boolean[9];
            // Marks the digits already present at the indexes Solver2 returns for this cell.
            int[] indexes = Solver2.getIndexesToCheck(linear);
            for (int i = 0; i < indexes.length; ++i) {
                int currentVal = currentEntries[indexes[i]];
                if (currentVal != 0) {
                    used[currentVal - 1] = true;
                }
            }
            // Scans upward from val, wrapping mod 9; val starts at 8 or less, so the range up to
            // 17 covers all nine digits, and reaching 18 means none is free and the cell stays
            // empty. E.g. val 7 with digits 8 and 9 used goes 7, 8, 9 and writes digit 1.
            while (used[val % 9] && val < 18) {
                ++val;
            }
            if (val < 18) {
                val = val % 9;
                currentEntries[linear] = val + 1;
                writeValue(x, y, val + 1);
            }
        } else {
            // Filled cells, givens included, are emptied, so the demo keeps changing.
            currentEntries[linear] = 0;
            writeValue(x, y, -1);
        }

    }

    /**
     * Starts the demo timer on the first call only, running DemoTask at once and then every
     * DEMO_ANIM_PERIOD, and shows this canvas.
     */
    void startByDemo(Display display, int level) {
        if (timer == null) {
            timer = new Timer();
            timerTask = new DemoTask(this, level);
            timer.schedule(timerTask, 0, DEMO_ANIM_PERIOD);
        }

        display.setCurrent(this);
        repaint();
    }

    /**
     * Like startByDemo but schedules UpdateTask every ANIM_PERIOD; after stop, a later call
     * schedules a fresh timer.
     */
    void start(Display display) {
        if (timer == null) {
            timer = new Timer();
            timerTask = new UpdateTask(this);
            timer.schedule(timerTask, 0, ANIM_PERIOD);

        }

        display.setCurrent(this);
        repaint();
    }

    /**
     * Needs a prior start or startByDemo, since it cancels timerTask and timer without null
     * checks; clearing timer lets start schedule again.
     */
    void stop() {
        timerTask.cancel();
        timer.cancel();
        timer = null;
    }

    /**
     * Back stops the timer, calls app.writeCurrentProposal and returns to the main menu, reporting
     * any exception through the app. The toggles take effect at the next key press, and turning
     * annotation off leaves the column's current contents on screen.
     */
    public void commandAction(Command c, Displayable displayable) {

        if (c == backCommand) {
            stop();
            try {
                app.writeCurrentProposal();
                app.display.setCurrent(app.mainMenu);
            } catch (Exception ex) {
                app.showException(ex);
            }
        } else if (c == annotateCommand) {
            doAnnotate = !doAnnotate;
        } else if (c == specialStepCommand) {
            doEmptySteps = !doEmptySteps;
        }

    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getWrongGuesses() {
        return wrongGuesses;
    }

    public void setWrongGuesses(int wrongGuesses) {
        this.wrongGuesses = wrongGuesses;
    }

    public int getCorrectGuesses() {
        return correctGuesses;
    }

    public void setCorrectGuesses(int correctGuesses) {
        this.correctGuesses = correctGuesses;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getCurrentProposal() {
        return currentProposal;
    }

    /**
     * Stores the array only; the layers and mapToLinear change only when initGrid runs.
     */
    public void setCurrentProposal(int[] currentProposal) {
        this.currentProposal = currentProposal;
    }

    public int[] getCurrentSolution() {
        return currentSolution;
    }

    public void setCurrentSolution(int[] currentSolution) {
        this.currentSolution = currentSolution;
    }
}
