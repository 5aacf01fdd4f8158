/*
 * Base for license objects that decide whether a library may be registered. The no-argument
 * constructor creates a check that depends only on the enabled flag. The two-argument constructor
 * creates a check that the name passed to validate equals the stored one. validate returns true or
 * false, and throws IllegalArgumentException for a null name under the name check or for an
 * unrecognised check type.
 */
package com.evvevik.lib.core.license;

public abstract class LibraryLicense {
    private final int expectedCode;
    private final byte checkType;
    private final String libraryName;
    /**
     * Fixed at 2, so isEnabled returns true for every instance.
     */
    private final byte enabledFlag = (byte) 2;

    protected LibraryLicense() {
        this.checkType = (byte) 3;
        this.libraryName = null;
        this.expectedCode = -1;
    }

    protected LibraryLicense(String libraryName, int expectedCode) {
        this.checkType = (byte) 5;
        this.libraryName = libraryName;
        this.expectedCode = expectedCode;
    }

    private final boolean isEnabled() {
        if (this.enabledFlag == (byte) 2) {
            return true;
        }
        return false;
    }

    public final boolean validate(String libraryName, int code) throws IllegalArgumentException {
        boolean allowed = true;
        switch (this.checkType) {
            // code must match
            case (byte) 2:
            case (byte) 6:
                if (this.expectedCode == code && isEnabled()) {
                    break;
                }
                allowed = false;
                break;
            // enabled state only
            case (byte) 3:
                allowed = isEnabled();
                break;
            // always allowed
            case (byte) 4:
                break;
            // library name must match
            case (byte) 5:
                if (libraryName == null) {
                    throw new IllegalArgumentException();
                }
                // The stored name is the receiver of equals, so the name passed in only needs to
                // be non-null, which the check above enforces.
                if (this.libraryName.equals(libraryName) && isEnabled()) {
                    break;
                }
                allowed = false;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return allowed;
    }
}
