/*
 * Builds a SectorResult from a SAX event stream in which an R element holds a TotalSector text and
 * S elements, each with C and D children. Boolean flags set in startElement choose which text
 * buffer characters appends to. endElement trims that buffer into the current SectorItem or the
 * result and then clears it. Each S item joins the list when S closes, and the list is attached to
 * the result only when R closes. Element names are matched on localName, ignoring case. For
 * <R><TotalSector> All </TotalSector><S><C> 01 </C><D>Banks</D></S></R> the result is named All
 * and holds one item with code 01 and name Banks.
 */
package com.evvevik.gui.streamer.sector.parser.sax;

import com.evvevik.gui.streamer.sector.model.SectorItem;
import com.evvevik.gui.streamer.sector.model.SectorResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class SectorXmlHandler.
 */
public final class SectorXmlHandler extends DefaultHandler {

    /**
     * The in result.
     */
    private boolean inResult = false;

    /**
     * The in total sector.
     */
    private boolean inTotalSector = false;

    /**
     * The in sector.
     */
    private boolean inSector = false;

    /**
     * The in code.
     */
    private boolean inCode = false;

    /**
     * The in description.
     */
    private boolean inDescription = false;

    /**
     * The total sector buffer.
     */
    private String totalSectorText = "";

    /**
     * The code buffer.
     */
    private String codeText = "";

    /**
     * The description buffer.
     */
    private String descriptionText = "";

    /**
     * The result.
     */
    private SectorResult result = null;

    /**
     * The sector list.
     */
    private ArrayList<SectorItem> sectorList = null;

    /**
     * The current sector.
     */
    private SectorItem currentSector = null;

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public final void startDocument() throws SAXException {
        // Each document gets a new result and an empty list, so getResult reflects only the latest
        // parse.
        result = new SectorResult();
        sectorList = new ArrayList<SectorItem>();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public final void endDocument() throws SAXException {

    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public final void startElement(String uri, String localName, String name,
                                   Attributes attributes)
            throws SAXException {
        // Only flags change here. C and D do not check that an S is open: their text is still
        // collected, but endElement drops it when there is no current sector.
        if ("C".equalsIgnoreCase(localName)) {
            inCode = true;
        } else if ("D".equalsIgnoreCase(localName)) {
            inDescription = true;
        } else if ("S".equalsIgnoreCase(localName)) {
            currentSector = new SectorItem();
            inSector = true;
        } else if ("TotalSector".equalsIgnoreCase(localName)) {
            inTotalSector = true;
        } else if ("R".equalsIgnoreCase(localName)) {
            inResult = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public final void endElement(String uri, String localName, String name)
            throws SAXException {
        if ("C".equalsIgnoreCase(localName)) {
            if (currentSector != null) {
                // The assignment trims the buffer in place, and both branches store that trimmed
                // text, so whitespace-only content gives an empty code.
                if (!"".equalsIgnoreCase(codeText = codeText.trim())) {
                    currentSector.setCode(codeText);
                } else {
                    currentSector.setCode("");
                }
            }
            // Clearing is required, or the next C would append onto this one's text.
            codeText = "";
            inCode = false;
        } else if ("D".equalsIgnoreCase(localName)) {
            if (currentSector != null) {
                if (!"".equalsIgnoreCase(descriptionText = descriptionText.trim())) {
                    currentSector.setName(descriptionText);
                } else {
                    currentSector.setName("");
                }
            }
            descriptionText = "";
            inDescription = false;
        } else if ("S".equalsIgnoreCase(localName)) {
            // An S without C or D children is still added, with a null code and name.
            if (sectorList != null && currentSector != null) {
                sectorList.add(currentSector);
            }
            // With no current sector, C or D text met outside an S is discarded.
            currentSector = null;
            inSector = false;
        } else if ("TotalSector".equalsIgnoreCase(localName)) {
            if (result != null) {
                if (!"".equalsIgnoreCase(totalSectorText = totalSectorText.trim())) {
                    result.setName(totalSectorText);
                } else {
                    result.setName("");
                }
            }
            totalSectorText = "";
            inTotalSector = false;
        } else if ("R".equalsIgnoreCase(localName)) {
            // If no R element closes, the result's sectors stay null even when S items were
            // parsed.
            if (result != null && sectorList != null) {
                result.setSectors(sectorList);
            }
            inResult = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public final void characters(char ch[], int start, int length) {
        // Text can arrive in several chunks; they are appended as they come and trimmed when the
        // element ends.
        String tempString = new String(ch, start, length);
        // The checks run code, then description, then total, so only one buffer receives each
        // chunk; text directly inside S or R is ignored.
        if (inCode) {
            codeText += tempString;
        } else if (inDescription) {
            descriptionText += tempString;
        } else if (inTotalSector) {
            totalSectorText += tempString;
        } else if (inSector) {

        }
    }

    /**
     * Gets the result.
     *
     * @return the result
     */
    public final SectorResult getResult() {
        // Null until startDocument has run.
        return result;
    }
}
