package com.evvevik.lib.core.license.exception;

/**
 * Thrown by LibraryHolder.getConfig before any license has been loaded.
 */
public final class LibraryNotLoadedException extends Exception {
    public LibraryNotLoadedException() {
        super("The related library is not loaded.");
    }
}
