/*
 * Shared dialog callback for the billing screen. A button press dismisses the dialog, and a
 * dismissal finishes the activity only where this object is also registered as the dismiss
 * listener.
 */
package org.solvivan.av.billing;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	final InAppBillingActivity activity;

	DialogDismissListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try{
			dialog.dismiss();
		}
		catch(Exception e){
			;
		}
	}

	/** Closes the billing screen once its "not available" message is dismissed. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
