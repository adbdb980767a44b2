package com.fendavel.justeuncalendrier.evenementperso;

/**
 * Mutable holder with no checks; column and row default to 0, index to -1.
 */
public class GridPosition {
    public int column;

    public int row;

    /** -1 when not set. */
    public int index = -1;
}
