/*
 * Sorts Integer values from largest to smallest by inverting Integer.compareTo; arguments that are
 * not Integer throw ClassCastException at the casts.
 */
package com.evvevik.compare;

import java.io.Serializable;
import java.util.Comparator;

public final class DescendingIntegerComparator implements Serializable, Comparator
{
    @Override
    public final int compare(final Object object1, final Object object2)
    {
        final Integer integer = (Integer)object1;
        final Integer integer2 = (Integer)object2;
        // For example, compare(5, 3) returns -1, so 5 sorts before 3.
        return (integer).compareTo(integer2) > 0 ? -1 : (integer).compareTo(integer2) < 0 ? 1 : 0;
    }
}
