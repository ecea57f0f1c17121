/*
 * Unchecked error type thrown when an internal consistency check fails.
 */
package de.quaberel.sudoku.logic;

public class AssertionError extends Error {
    public AssertionError(String s) {
        super(s);
    }
}
