/*
 * Parses a paged XML response of sector records into a list of Subscription objects, one per
 * SECTOR element. The constructor parses at once, and the base class drives the callbacks:
 * readAttributes starts a record when a SECTOR opens, readText collects the text of known tags,
 * and onEndTag converts that text into fields of the current record or into the page metadata.
 * onResult then notifies the sector ranking listeners.
 */
package com.evvevik.quote.xml;

import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.Subscription;
import com.evvevik.net.request.XmlResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Xml handler for paged sector records
 */
public final class QuoteXmlHandler6 extends XmlResponseHandler {

    private Subscription    currentStock;
    private ArrayList<Subscription> stocks;
    private int page;
    private int pageSize;
    private int totalRecord;
    private String lastUpdate = null;


    public QuoteXmlHandler6(InputSource inputSource) {
        super(inputSource);
        // The list must exist before parse() runs, because the SECTOR end-tag callbacks during
        // parsing add to it.
        stocks = new ArrayList<Subscription>();
        parse();
    }

    @Override
    protected final void onFinished() {

    }

    @Override
    public final void onResult() {
        ResponseListenerRegistry.getInstance().checkSectorRankingListeners();
    }

    @Override
    public final void applyStatus(Byte status) {

    }

    @Override
    protected final void readAttributes(Attributes attr) throws SAXException {
        switch (currentTag) {
            case SECTOR:
                // Each SECTOR opening replaces currentStock, so field tags that come before any
                // SECTOR would find it null.
                currentStock = new Subscription();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void readText(char[] ch, int start, int length) throws UnsupportedEncodingException {

        // Text outside the listed tags is discarded by the default branch.
        String content = new String(ch, start, length);

        switch (currentTag) {
            case DESP:
                content = new String( content.getBytes(), "UTF-8");
                text.append(content);
                break;
            case PCT_CHANGE:
            case LAST_UPDATE:
            case PAGE:
            case PAGE_SIZE:
            case TOTAL_RECORD:
            case SECTOR_CODE:
            case UP:
            case DOWN:
            case EVEN:
                text.append(content);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onEndTag() throws SAXException {
        switch (currentTag) {
            case DESP:
                currentStock.setLabel(text.toString());
                break;
            case PCT_CHANGE:
               // Float.valueOf throws NumberFormatException on non-numeric text, so "-1.25" gives
               // -1.25f but an empty element fails the parse.
               currentStock.setRatio(Float.valueOf(text.toString()).floatValue());
                break;
            case LAST_UPDATE:
                lastUpdate = text.toString();
                break;
            case PAGE:
                page = Integer.parseInt(text.toString());
                break;
            case PAGE_SIZE:
                pageSize = Integer.parseInt(text.toString());
                break;
            case TOTAL_RECORD:
                totalRecord = Integer.parseInt(text.toString());
                break;
            case SECTOR_CODE:
                currentStock.setType(Integer.valueOf(text.toString()).intValue());
                break;
            case SECTOR:
                // A record joins the list only when its SECTOR element closes, after its child
                // tags have filled it.
                stocks.add(currentStock);
                break;
            case UP:
                // The up, down and even counts go into count, start and end respectively.
                currentStock.setCount(Integer.valueOf(text.toString()));
                break;
            case DOWN:
                currentStock.setStart(Integer.valueOf(text.toString()));
                break;
            case EVEN:
                currentStock.setEnd(Integer.valueOf(text.toString()));
                break;
            default:
                break;
        }
    }
}
