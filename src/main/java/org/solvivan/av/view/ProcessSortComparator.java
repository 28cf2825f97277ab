package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.ItemInfo;

/**
 * Orders ItemInfo entries by memory, largest first; equal values compare as 0, so a stable sort
 * keeps their input order.
 */
public final class ProcessSortComparator implements Comparator
{
    public ProcessSortComparator(final PorcessView processview)
    {
        processView = processview;
    }

    // Sorts in descending order
    public final int compare(Object obj, Object obj1)
    {
        ItemInfo iteminfo = (ItemInfo)obj;
        ItemInfo iteminfo1 = (ItemInfo)obj1;
        // Explicit comparisons instead of subtraction, so extreme int values cannot overflow into
        // the wrong sign.
        return iteminfo.memory < iteminfo1.memory ? 1 : iteminfo.memory > iteminfo1.memory ? -1 : 0;
    }

    final PorcessView processView;
}
