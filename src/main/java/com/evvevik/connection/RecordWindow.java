package com.evvevik.connection;

import com.evvevik.compare.DescendingIntegerComparator;
import com.evvevik.g.model.Tick;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Keeps ticks keyed by id in the order given by DescendingIntegerComparator. takeFirst and between
 * both clear, fill and return the same result map, so a map returned by an earlier call changes on
 * the next call.
 */
public final class RecordWindow {

    // attributes
    private TreeMap<Integer, Tick> records = null;
    /**
     * This is -1 until markComplete sets it to 4.
     */
    private int state = -1;
    private int pageSize = -1;
    private TreeMap<Integer, Tick> result = null;
    private DescendingIntegerComparator comparator = null;
    private int count = 0;

    // singleton
    private static RecordWindow instance;

    /**
     * Creates an <code>RecordWindow</code> object.
     */
    public RecordWindow() {
        super();

        comparator = new DescendingIntegerComparator();
        records = new TreeMap<Integer, Tick>(comparator);
        result = new TreeMap<Integer, Tick>(comparator);
    }

    /**
     * Gets the <code>RecordWindow</code> instance.
     *
     * @return RecordWindow instance
     */
    public static RecordWindow getInstance() {
        if (instance == null) {
            instance = new RecordWindow();
        }

        return instance;
    }

    /**
     * Clears this <code>RecordWindow</code>.
     */
    public final void clear() {
        records.clear();
    }

    /**
     * Adds the record.
     *
     * @param record  record
     */
    public synchronized final void add(Tick record) {
        // A tick whose id is already present replaces the earlier one.
        records.put(record.getId(), record);
    }

    /**
     * Gets the state.
     *
     * @return int
     */
    public final int getState() {
        return state;
    }

    /**
     * Takes first number of records to the limit.
     *
     * @param limit  limit
     *
     * @return TreeMap
     */
    public synchronized final TreeMap<Integer, Tick> takeFirst(int limit) {
        count = 0;

        Iterator<Integer> index = records.keySet().iterator();
        result.clear();
        // A limit of zero or less returns an empty map. With fewer records than the limit, all of
        // them are returned.
        while (index.hasNext() && (count < limit)) {
            Integer rownum = index.next();
            result.put(rownum, records.get(rownum));
            count++;
        }


        return result;
    }

    /**
     * Returns the records whose ids lie within the begin and end ids.
     *
     * @param beginId  begin id
     * @param endId  end id
     *
     * @return TreeMap
     */
    public synchronized final TreeMap<Integer, Tick> between(int beginId, int endId) {
        Iterator<Integer> index = records.keySet().iterator();

        result.clear();
        // Both bounds are inclusive. The break relies on the comparator yielding ids from highest
        // to lowest, so once an id falls below beginId, no later id can be in range. If beginId
        // exceeds endId, the result is empty.
        while (index.hasNext()) {
            Integer rownum = index.next();
            if ((rownum >= beginId) && (rownum <= endId)) {
                result.put(rownum, records.get(rownum));
            } else if (rownum < beginId) { // optimization
                break;
            }
        }

        return result;
    }

    /**
     * Marks as completed.
     */
    public final void markComplete() {
        state = 4;
    }

    /**
     * Sets the page size.
     *
     * @param pageSize  page size
     */
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Gets the page size.
     *
     * @return int
     */
    public final int getPageSize() {
        return pageSize;
    }
}
