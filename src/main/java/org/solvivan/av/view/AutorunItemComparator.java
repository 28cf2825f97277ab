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
    public final int compare(final Object paramObject1, final Object paramObject2) {
        final AppListItem item1 = (AppListItem)paramObject1;
        final AppListItem item2 = (AppListItem)paramObject2;
        return item1.title.compareTo(item2.title);
    }
}
