/*
 * Accepts any file or directory the process can read; the stored scan view is not consulted.
 */
package org.solvivan.av.view;

import java.io.File;
import java.io.FileFilter;

final class ReadableFileFilter
    implements FileFilter {

    ReadableFileFilter(ScanView scanview)
    {
        scanView = scanview;
    }

    public final boolean accept(File file)
    {
        return file.canRead();
    }

    final ScanView scanView;
}
