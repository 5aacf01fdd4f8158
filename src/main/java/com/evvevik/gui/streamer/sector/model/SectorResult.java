package com.evvevik.gui.streamer.sector.model;

import java.util.ArrayList;

/**
 * The Class SectorResult.
 */
public final class SectorResult {

    /**
     * The name.
     */
    private String name = null;

    /**
     * The sectors.
     */
    private ArrayList<SectorItem> sectors = null;

    /**
     * Sets the name.
     *
     * @param name
     *         the new name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the sectors.
     *
     * @return the sectors
     */
    public final ArrayList<SectorItem> getSectors() {
        // Null until the R element closes during parsing.
        return sectors;
    }

    /**
     * Sets the sectors.
     *
     * @param sectors
     *         the new sectors
     */
    public final void setSectors(ArrayList<SectorItem> sectors) {
        // Stores the reference as given; the XML handler passes its own list.
        this.sectors = sectors;
    }

}
