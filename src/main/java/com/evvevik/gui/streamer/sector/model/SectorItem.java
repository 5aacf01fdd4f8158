package com.evvevik.gui.streamer.sector.model;

/**
 * The Class Sector.
 */
public final class SectorItem {

    /**
     * The code.
     */
    private String code = null;

    /**
     * The name.
     */
    private String name = null;

    /**
     * Gets the code.
     *
     * @return the code
     */
    public final String getCode() {
        return code;
    }

    /**
     * Sets the code.
     *
     * @param code
     *         the new code
     */
    public final void setCode(String code) {
        // Plain holder filled by the XML handler; when a tag has no text the handler stores an
        // empty string rather than leaving null.
        this.code = code;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name
     *         the new name
     */
    public final void setName(String name) {
        this.name = name;
    }

}
