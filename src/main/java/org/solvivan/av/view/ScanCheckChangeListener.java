/*
 * Copies the check box state into scanView.ratingPending, which RatingCloseListener reads to
 * decide whether to store the rating flag.
 */
package org.solvivan.av.view;

import android.widget.CompoundButton;

final class ScanCheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    ScanCheckChangeListener(ScanView scanview) {
        scanView = scanview;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        scanView.ratingPending = flag;
    }

    final ScanView scanView;
}
