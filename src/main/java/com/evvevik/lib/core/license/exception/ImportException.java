/*
 * Checked exception thrown when a license fails validation during registration.
 */
package com.evvevik.lib.core.license.exception;

public final class ImportException extends Exception {
    public ImportException() {
        super("The Library import is not correct !!");
    }
}
