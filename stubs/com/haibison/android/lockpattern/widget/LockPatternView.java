// Stand-in for the lock pattern library's pattern view: only its Cell (a cell of the 3x3 grid),
// which the app's PatternUtils turns into a pattern string.
package com.haibison.android.lockpattern.widget;

public class LockPatternView {
    public static class Cell {
        private final int row, column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
