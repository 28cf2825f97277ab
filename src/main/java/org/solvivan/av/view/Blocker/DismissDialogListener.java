/*
 * Closes the dialog whose button was pressed; it serves as the OK button of the blocked SMS
 * dialog.
 */
package org.solvivan.av.view.Blocker;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	private final BlockerLogView owner;
	
	DismissDialogListener(BlockerLogView o){
		owner = o;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id){
		dialog.cancel();
	}
}
