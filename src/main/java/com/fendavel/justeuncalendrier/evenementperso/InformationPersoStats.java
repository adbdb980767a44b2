/*
 * Plain data holder whose fields are read and written directly.
 */
package com.fendavel.justeuncalendrier.evenementperso;

/**
 * Mutable holder with no checks; maxDate and minDate default to 0, count to -1.
 */
public class InformationPersoStats {
    public int maxDate;

    public int minDate;

    /** -1 when not set. */
    public int count = -1;
}
