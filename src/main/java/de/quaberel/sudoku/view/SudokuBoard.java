/*
 * Shows a main menu with three entries and, on a selection, builds a SudokuCanvas that gets this
 * MIDlet, then starts it on the shared display. Continue rebuilds the canvas from the single
 * record of the record store, and New Game and Demo build it with the level field.
 * writeCurrentProposal and readCurrentProposal use one fixed layout: three 81-int arrays
 * (proposal, entries, solution), then seconds, wrong guesses and correct guesses. Any failure
 * while restoring becomes an error alert that leads back to the menu.
 */
package de.quaberel.sudoku.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet. Its main menu continues the saved game, starts a new one or runs the demo.
 */
public class SudokuBoard extends MIDlet implements CommandListener {
    /**
     * The save, the restore and the tests that clear saved state all use this one store name.
     */
    static final String STORE_NAME = "sudoku";

    Display display;
    List mainMenu;
    SudokuCanvas canvas;
    Command exitCommand;
    // number of givens of a new puzzle
    int level = 30;

    /**
     * The menu is built only on the first call, so later calls to startApp reuse the same list and
     * Exit command, and the listener is registered once. The display is fetched again on every
     * call.
     */
    protected void startApp() {
        display = Display.getDisplay(this);
        if (mainMenu == null) {
            mainMenu = new List("Sudoku", List.IMPLICIT, new String[] {"Continue", "New Game", "Demo"}, null);
            exitCommand = new Command("Exit", Command.EXIT, 0);
            mainMenu.addCommand(exitCommand);
            mainMenu.setCommandListener(this);
        }
        display.setCurrent(mainMenu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * An IMPLICIT list reports a selection as List.SELECT_COMMAND. The selected index follows the
     * order of the strings in startApp, so 0 is Continue, 1 is New Game and 2 is Demo.
     */
    public void commandAction(Command c, Displayable displayable) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else if (c == List.SELECT_COMMAND) {
            switch (mainMenu.getSelectedIndex()) {
                case 0:
                    readCurrentProposal();
                    break;
                case 1:
                    canvas = new SudokuCanvas(level, this);
                    canvas.start(display);
                    break;
                case 2:
                    // Demo uses the other constructor, with its arguments in the other order, and
                    // then startByDemo with the same level.
                    canvas = new SudokuCanvas(this, level);
                    canvas.startByDemo(display, level);
                    break;
            }
        }
    }

    /**
     * Saves the game of canvas as the one record of the store, replacing an earlier save.
     */
    void writeCurrentProposal() throws IOException, RecordStoreException {
        // The record holds 3 × 81 + 3 = 246 ints, and DataOutputStream writes each one as 4 bytes,
        // so it is 984 bytes long. readCurrentProposal has to read the values in exactly this
        // order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeArray(out, canvas.getCurrentProposal());
        writeArray(out, canvas.currentEntries);
        writeArray(out, canvas.getCurrentSolution());
        out.writeInt(canvas.getSeconds());
        out.writeInt(canvas.getWrongGuesses());
        out.writeInt(canvas.getCorrectGuesses());
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            // Record IDs in a new store start at 1, so the first save becomes record 1 and every
            // later save overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            // The store is closed even when addRecord or setRecord throws, so each open is matched
            // by a close.
            store.closeRecordStore();
        }
    }

    /**
     * Brings back the saved game and starts it.
     */
    void readCurrentProposal() {
        try {
            // With create set to false, this throws if nothing was ever saved. The catch below
            // then turns that into an alert.
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            DataInputStream in;
            try {
                in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                // getRecord returns a copy of the bytes, so the store can be closed before the
                // stream is parsed.
                store.closeRecordStore();
            }
            // Java evaluates arguments left to right, so the three reads take proposal, entries
            // and solution in the order they were written.
            canvas = new SudokuCanvas(readArray(in), readArray(in), readArray(in), this);
            canvas.setSeconds(in.readInt());
            canvas.setWrongGuesses(in.readInt());
            canvas.setCorrectGuesses(in.readInt());
            canvas.start(display);
        } catch (Exception e) {
            showException(e);
        }
    }

    /**
     * Writes exactly 81 values, so a shorter array throws an ArrayIndexOutOfBoundsException.
     */
    private static void writeArray(DataOutputStream out, int[] array) throws IOException {
        for (int i = 0; i < 81; i++) {
            out.writeInt(array[i]);
        }
    }

    private static int[] readArray(DataInputStream in) throws IOException {
        int[] array = new int[81];
        for (int i = 0; i < 81; i++) {
            array[i] = in.readInt();
        }
        return array;
    }

    void showException(Exception e) {
        // Alert.FOREVER keeps the alert up until the user dismisses it. The display then goes on
        // to mainMenu.
        Alert alert = new Alert("Error", e.toString(), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, mainMenu);
    }
}
