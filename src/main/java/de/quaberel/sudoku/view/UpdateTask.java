/*
 * Timer task that runs one game update on the canvas per tick, then requests a repaint.
 */
package de.quaberel.sudoku.view;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {
    final SudokuCanvas canvas;

    UpdateTask(SudokuCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.update();
        canvas.repaint();
    }
}
