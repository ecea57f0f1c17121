/*
 * Starts the MIDlet once per class in headless MicroEmulator and drives it by calling its command
 * handler and the canvas key methods directly on the test thread. Because the screen changes
 * asynchronously, tests poll the display in 50 ms steps with bounded retries. The MIDlet, its
 * canvas field and the record store are shared by all tests, so one test can leave a save behind
 * for another. That is why a test that needs an empty store deletes it first, and why each test
 * cancels the canvas timer afterwards.
 */
package de.quaberel.sudoku.view;

import static org.junit.Assert.*;
import static de.quaberel.sudoku.logic.GeneratorTest.givens;
import static de.quaberel.sudoku.logic.GeneratorTest.onlySolution;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a display and drives it through its menu and canvas.
 */
public class SudokuBoardTest {
    static SudokuBoard midlet;
    static Displayable shownAtStart;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Loading through the system class loader lets the test cast the current MIDlet to
        // SudokuBoard and read its package-private fields.
        Headless.main(new String[] {"--usesystemclassloader", SudokuBoard.class.getName()});
        midlet = (SudokuBoard) MIDletBridge.getCurrentMIDlet();
        // Waits at most 100 × 50 ms, which is 5 s, for the first screen to appear.
        for (int i = 0; i < 100 && midlet.display.getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        shownAtStart = midlet.display.getCurrent();
    }

    @After
    public void stopTimer() {
        // Stops the running game's timer, so it does not keep running into the next test.
        if (midlet.canvas != null && midlet.canvas.timerTask != null) {
            midlet.canvas.timerTask.cancel();
        }
    }

    static void select(int entry) {
        // Marks the entry as selected and then calls the handler with SELECT_COMMAND, as an
        // IMPLICIT list would on a key press.
        midlet.mainMenu.setSelectedIndex(entry, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.mainMenu);
    }

    static Displayable waitForCurrent(Displayable expected) throws InterruptedException {
        for (int i = 0; i < 100 && midlet.display.getCurrent() != expected; i++) {
            Thread.sleep(50);
        }
        return midlet.display.getCurrent();
    }

    // Index of column x, row y in the canvas's arrays, box by box as its mapToLinear.
    static int linear(int x, int y) {
        // Same box-by-box scheme as SolverTest.index, but with x and y swapped. linear(3,4) is
        // (1*3+1)*9 + 0 + 1 = 37, whereas index(3,4) is 39.
        return ((x / 3) * 3 + y / 3) * 9 + (x % 3) * 3 + y % 3;
    }

    static int solutionAt(int x, int y) {
        // A shifted pattern that fills every row, column and box with 1 to 9. For (3,4) it gives
        // (12 + 1 + 3) % 9 + 1 = 8, and (4,4) and (3,7) both hold 9.
        return (y * 3 + y / 3 + x) % 9 + 1;
    }

    /**
     * Starts a game, as Continue does, on a full grid with (3,4), (4,4), (3,7) and (8,8) empty.
     * (3,4) holds 8, and its row and column both lack 8 and 9.
     */
    SudokuCanvas startGame() {
        int[] solution = new int[81];
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                solution[linear(x, y)] = solutionAt(x, y);
            }
        }
        int[] sudoku = (int[]) solution.clone();
        sudoku[linear(3, 4)] = 0;
        sudoku[linear(4, 4)] = 0;
        sudoku[linear(3, 7)] = 0;
        sudoku[linear(8, 8)] = 0;
        // Built with the same constructor Continue uses, with no entries yet.
        midlet.canvas = new SudokuCanvas(sudoku, new int[81], solution, midlet);
        midlet.canvas.start(midlet.display);
        return midlet.canvas;
    }

    static void press(SudokuCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void moveTo(SudokuCanvas canvas, int x, int y) {
        // A cell's pixel position is the view origin plus its coordinates times the tile size.
        canvas.cursor.setPosition(canvas.viewX + x * canvas.tileSize, canvas.viewY + y * canvas.tileSize);
    }

    @Test
    public void startShowsMainMenu() {
        assertSame(midlet.mainMenu, shownAtStart);
        assertEquals("Continue", midlet.mainMenu.getString(0));
        assertEquals("New Game", midlet.mainMenu.getString(1));
        assertEquals("Demo", midlet.mainMenu.getString(2));
    }

    @Test
    public void newGameShowsUniquePuzzleWithLevelGivens() throws Exception {
        select(1);
        SudokuCanvas canvas = midlet.canvas;
        assertSame(canvas, waitForCurrent(canvas));
        // Waits up to 30 s, since the puzzle is generated after the canvas is shown.
        for (int i = 0; i < 600 && canvas.currentProposal == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(30, givens(canvas.getCurrentProposal()));
        assertArrayEquals(canvas.getCurrentSolution(), onlySolution(canvas.getCurrentProposal()));
    }

    @Test
    public void digitsAreEnteredAndCounted() {
        SudokuCanvas canvas = startGame();
        moveTo(canvas, 3, 4);
        // Digit key codes are consecutive from KEY_NUM0, so adding 8 gives KEY_NUM8.
        press(canvas, Canvas.KEY_NUM0 + solutionAt(3, 4));
        assertEquals(solutionAt(3, 4), canvas.currentEntries[linear(3, 4)]);
        assertEquals(1, canvas.getCorrectGuesses());

        moveTo(canvas, 8, 8);
        // (8,8) holds 8, so pressing 9 is wrong: the cell stays empty and the wrong count goes up.
        press(canvas, Canvas.KEY_NUM0 + solutionAt(8, 8) % 9 + 1);
        assertEquals(0, canvas.currentEntries[linear(8, 8)]);
        assertEquals(1, canvas.getWrongGuesses());

        moveTo(canvas, 0, 0);
        // (0,0) is a given holding 1. Pressing 2 there leaves its value and both counters
        // unchanged.
        press(canvas, Canvas.KEY_NUM0 + solutionAt(0, 0) % 9 + 1);
        assertEquals(solutionAt(0, 0), canvas.currentEntries[linear(0, 0)]);
        assertEquals(1, canvas.getWrongGuesses());
        assertEquals(1, canvas.getCorrectGuesses());
    }

    @Test
    public void arrowJumpsToNearestEmptyCellOrStepsOne() {
        SudokuCanvas canvas = startGame();
        moveTo(canvas, 0, 4);
        // From (0,4), Right skips the givens and lands on (3,4). After specialStepCommand, the
        // next Right moves to column 4.
        press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(canvas.viewX + 3 * canvas.tileSize, canvas.cursor.getX());
        assertEquals(canvas.viewY + 4 * canvas.tileSize, canvas.cursor.getY());

        canvas.commandAction(canvas.specialStepCommand, canvas);
        press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(canvas.viewX + 4 * canvas.tileSize, canvas.cursor.getX());
    }

    @Test
    public void annotateShowsCandidatesInColumnTen() {
        SudokuCanvas canvas = startGame();
        moveTo(canvas, 0, 4);
        canvas.commandAction(canvas.annotateCommand, canvas);
        press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        // With annotation on at (3,4), column 10 shows the candidates 8 and 9 as tiles 9 and 10,
        // one more than the digit. Row 2 of that column holds tile 11.
        assertEquals(8 + 1, canvas.numbersLayer.getCell(10, 0));
        assertEquals(9 + 1, canvas.numbersLayer.getCell(10, 1));
        assertEquals(11, canvas.numbersLayer.getCell(10, 2));
    }

    @Test
    public void backSavesAndContinueRestores() throws Exception {
        SudokuCanvas canvas = startGame();
        moveTo(canvas, 3, 4);
        press(canvas, Canvas.KEY_NUM0 + solutionAt(3, 4));
        moveTo(canvas, 8, 8);
        press(canvas, Canvas.KEY_NUM0 + solutionAt(8, 8) % 9 + 1);
        // Back has to save the game before the menu shows, so that Continue can rebuild a new
        // canvas with the same arrays and counters.
        canvas.commandAction(canvas.backCommand, canvas);
        assertSame(midlet.mainMenu, waitForCurrent(midlet.mainMenu));

        select(0);
        SudokuCanvas restored = midlet.canvas;
        assertNotSame(canvas, restored);
        assertSame(restored, waitForCurrent(restored));
        assertArrayEquals(canvas.getCurrentProposal(), restored.getCurrentProposal());
        assertArrayEquals(canvas.currentEntries, restored.currentEntries);
        assertArrayEquals(canvas.getCurrentSolution(), restored.getCurrentSolution());
        assertEquals(1, restored.getCorrectGuesses());
        assertEquals(1, restored.getWrongGuesses());
        assertTrue(restored.getSeconds() >= canvas.getSeconds());
    }

    @Test
    public void continueWithNothingSavedShowsError() throws Exception {
        try {
            // Deleting the store makes Continue open a missing store. That shows an error alert
            // and leaves canvas null.
            RecordStore.deleteRecordStore(SudokuBoard.STORE_NAME);
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
        midlet.canvas = null;
        select(0);
        for (int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof Alert); i++) {
            Thread.sleep(50);
        }
        Alert alert = (Alert) midlet.display.getCurrent();
        assertSame(AlertType.ERROR, alert.getType());
        assertNull(midlet.canvas);
    }

    @Test
    public void demoSwitchesToGeneratedGame() throws Exception {
        select(2);
        SudokuCanvas demo = midlet.canvas;
        // Waits up to 1200 × 50 ms, which is 60 s, for the demo to replace its canvas with a
        // generated game.
        for (int i = 0; i < 1200 && midlet.canvas == demo; i++) {
            Thread.sleep(50);
        }
        SudokuCanvas game = midlet.canvas;
        assertNotSame(demo, game);
        assertSame(game, waitForCurrent(game));
        assertEquals(30, givens(game.getCurrentProposal()));
        assertArrayEquals(game.getCurrentSolution(), onlySolution(game.getCurrentProposal()));
    }
}
