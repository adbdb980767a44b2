/*
 * Checked exception wrapping an ErrorEnum; its message is the constant's name, or null when no
 * error was given.
 */
package com.fendavel.justeuncalendrier.error;

import com.fendavel.common.ErrorEnum;

/**
 * Exception carrying the ErrorEnum that describes the failure.
 */
public class CalendrierException extends Exception {

    private final ErrorEnum error;

    public CalendrierException(ErrorEnum error) {
        super(error != null ? error.name() : null);
        this.error = error;
    }

    public ErrorEnum getError() {
        return error;
    }
}
