package org.solvivan.av.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.solvivan.antivirus.FireWallUtils;
import org.solvivan.antivirus.R;

/**
 * Handler that updates the UI at the end of the execution of the apply method:
 * it hides the progress dialog and notifies the user of the applied rules.
 */
final class AppliedRulesHandler extends Handler {

	/**
	 * We keep a reference to the FireWallView object calling this handler
	 */
	AppliedRulesHandler(FireWallView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg){
		// Dismiss the dialog, ignoring any failure
		try{
			view.progressDialog.dismiss();
			view.progressDialog = null;
		}catch (Exception ex){}
		
		// Notify the user if enabled
		if (FireWallUtils.isNotificationEnabled(view.context) &&
			FireWallUtils.rulesApplied(view.context)){
			Toast.makeText(view.context,
					view.getString(R.string.applied_rules_success),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private final FireWallView view;
}
