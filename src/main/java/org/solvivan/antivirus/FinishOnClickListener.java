/*
 * Dialog button listener that finishes the activity held in Engine.appContext, whichever button
 * was pressed.
 */
package org.solvivan.antivirus;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) { ((Activity)Engine.appContext).finish(); }
}
