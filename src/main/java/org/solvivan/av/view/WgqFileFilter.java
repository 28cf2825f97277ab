/*
 * Accepts readable regular files whose name contains "wgq" anywhere, case-sensitively, so "a.wgq"
 * passes and directories do not.
 */
package org.solvivan.av.view;

import java.io.File;
import java.io.FileFilter;

final class WgqFileFilter implements FileFilter {

    WgqFileFilter(QManagerView qmanagerview) {
        qManagerView = qmanagerview;
    }

    public final boolean accept(File file) {
        return file.canRead() && file.isFile() && file.getName().indexOf("wgq") != -1;
    }

    final QManagerView qManagerView;
}
