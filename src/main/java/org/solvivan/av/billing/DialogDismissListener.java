package org.solvivan.av.billing;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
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
}
