/*
 * Timer task that, on each tick, advances the canvas's simulated player for one fixed level and
 * requests a repaint.
 */
package de.quaberel.sudoku.view;

import java.util.TimerTask;

final class DemoTask extends TimerTask {
    final SudokuCanvas canvas;
    private final int demoLevel;

    DemoTask(SudokuCanvas canvas, int level) {
        this.canvas = canvas;
        this.demoLevel = level;
    }

    public void run() {
        canvas.updateDemo(demoLevel);
        canvas.repaint();
    }
}
