/*
 * Mutable pair of integers holding a row and a column.
 */
package com;

final class Cell {

    int row;
    int column;

    public Cell(final int r, final int c) {
        this.row = r;
        this.column = c;
    }
}
