/*
 * Holds an int array and prints its values as decimals joined with no separator, e.g. {1, 4} gives
 * "14".
 */
package de.quaberel.sudoku.logic;

public class FieldInfo {
    int[] possibilities;
    
    public int[] getPossibilities() {
        return possibilities;
    }
    
     
    public void setPossibilities(int[] possibilities) {
        this.possibilities = possibilities;
    }
    
     
    public String toString() {
        String res = "";
        for (int i = 0; i < possibilities.length; i++) {
            res += possibilities[i];
        }
        return res;
    }
    
    
    
}
