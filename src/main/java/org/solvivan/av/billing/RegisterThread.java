/*
 * Registers the device off the UI thread. It stores the result in the activity, closes the
 * progress dialog, then posts ExpireRefreshTask so the result is shown on the handler's thread.
 */
package org.solvivan.av.billing;

import android.app.ProgressDialog;

import org.solvivan.av.view.Register;

final class RegisterThread extends Thread {
	final int licenseIndex;
	final InAppBillingActivity activity;
	
	RegisterThread(InAppBillingActivity activity, String orderId, int licenseIndex, ProgressDialog pBar) {
		this.activity = activity;
		this.orderId = orderId;
		this.licenseIndex = licenseIndex;
		this.dialog = pBar;
	}
	
	final String orderId;
	final ProgressDialog dialog;
	
	public final void run() {
		activity.registerResult = Register.registerDevice(this.activity.context, this.orderId, 1, licenseIndex);
		try{
			dialog.dismiss();
		}
		catch(Exception e){
			;
		}
		// The post comes after registerResult is assigned, so the task reads this run's result.
		activity.handler.post(activity.refreshTask);
	}
};
