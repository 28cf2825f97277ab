/*
 * Orders AppListItem rows by comparing their title strings with String.compareTo, so upper case
 * letters sort before lower case: "Zoo" comes before "apple".
 */
package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.adapter.AppListItem;

/**
 * Sorts rows by title, case sensitive; a null label throws.
 */
public final class AutorunItemComparator implements Comparator<Object> {

    private final AutorunBlockerView view;

    public AutorunItemComparator(final AutorunBlockerView view) {
        this.view = view;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final AppListItem item1 = (AppListItem)o1;
        final AppListItem item2 = (AppListItem)o2;
        return item1.title.compareTo(item2.title);
    }
}
