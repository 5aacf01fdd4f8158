/*
 * Checked exception carrying an error code that its no-argument constructor sets to -2.
 */
package com.evvevik.ayers.error;

public final class AyersException extends Exception {
    private int errorCode = 0;

    public AyersException() {
        super();
        errorCode = -2;
    }

}
