/*
 * Sorts Files by name with String.compareTo, which is case sensitive, so "Zeta" sorts before
 * "alpha" and "b10" before "b9".
 */
package org.solvivan.av.view;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator<Object> {

    private final DirectoryView view;

    FileNameComparator(final DirectoryView view) {
        this.view = view;
    }

    @Override
    public final int compare(final Object object1, final Object object2) {
        final File file1 = (File)object1;
        final File file2 = (File)object2;
        return String.valueOf(file1.getName()).compareTo(file2.getName());
    }
}
