/*
 * Accepts a File only when it is a directory the app may read, so plain files and unreadable
 * folders drop out.
 */
package org.solvivan.av.view;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFileFilter implements FileFilter {

    private final DirectoryView view;

    DirectoryFileFilter(final DirectoryView view){
        this.view = view;
    }

    @Override
    public final boolean accept(final File file) {
        return file.isDirectory() && file.canRead();
    }
}
