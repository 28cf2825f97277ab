package org.solvivan.av.billing;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	final InAppBillingActivity activity;

	DialogDismissListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		try{
			arg0.dismiss();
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
