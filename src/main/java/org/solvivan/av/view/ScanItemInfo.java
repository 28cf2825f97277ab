/*
 * Text, icon and count for one scan display entry; text starts empty, count starts at zero, and
 * icon starts null.
 */
package org.solvivan.av.view;

import android.graphics.drawable.Drawable;

public final class ScanItemInfo
{

    public ScanItemInfo(ScanView scanview)
    {
        scanView = scanview;
        text = "";
        count = 0;
    }

    public String text;
    public Drawable icon;
    public int count;
    final ScanView scanView;
}
