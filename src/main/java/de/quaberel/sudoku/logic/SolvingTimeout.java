/*
 * A checked exception with no members beyond those inherited from Exception.
 */
package de.quaberel.sudoku.logic;

public class SolvingTimeout extends Exception {
}
