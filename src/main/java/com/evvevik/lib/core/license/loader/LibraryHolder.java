/*
 * Holds at most one validated license. register keeps the first license that validates and ignores
 * later calls once a license is held. A failed validation throws ImportException and leaves the
 * holder empty. getConfig returns the held license, or throws LibraryNotLoadedException until a
 * registration succeeds.
 */
package com.evvevik.lib.core.license.loader;

import com.evvevik.lib.core.license.LibraryLicense;
import com.evvevik.lib.core.license.exception.ImportException;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;

public abstract class LibraryHolder {
    protected LibraryLicense library = null;

    public final synchronized void register(LibraryLicense license, String libraryName, int sessionCode) throws ImportException {
        if (this.library == null) {
            if (license.validate(libraryName, sessionCode)) {
                this.library = license;
            } else {
                throw new ImportException();
            }
        }
    }

    public final LibraryLicense getConfig() throws LibraryNotLoadedException {
        if (this.library != null) {
            return this.library;
        }
        throw new LibraryNotLoadedException();
    }
}
