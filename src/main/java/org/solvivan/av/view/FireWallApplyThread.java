package org.solvivan.av.view;

import org.solvivan.antivirus.FireWallUtils;

/**
 * <code>Thread</code> subclass used to apply the <code>Firewall</code> rules.
 * <p>
 * In the <code>run</code> method we call the applying method, hide the applying dialog
 * and post the refresh task to the UI handler.
 */
final class FireWallApplyThread extends Thread {

	/**
	 * We keep a reference to the FireWallView object calling this thread
	 */
	FireWallApplyThread(FireWallView view, boolean reload) {
		this.view = view;
		this.reload = reload;
	}

	@Override
	public final void run() {
		// Apply the rules
		FireWallUtils.applyRules(view,reload);
		
		// Dismiss the applying dialog and refresh the ListView
		if (view.progressDialog != null){
			// Dismissing on this worker thread relies on the dialog tolerating a call from outside
			// the UI thread; the refresh itself is posted to the handler below.
			view.progressDialog.dismiss();
			try{
				// Dismiss a second time, ignoring any failure
				view.progressDialog.dismiss();
				view.progressDialog = null;
			}catch (Exception ex){}
		}
		// The refresh runs on the handler's thread, so list and adapter updates happen there
		// rather than on this worker thread.
		view.handler.post(view.pendingTask);
	}
	
	/**
	 * The view that owns the progress dialog, handler and refresh task used in run.
	 */
	private final FireWallView view;
	
	/**
	 * Passed unchanged to FireWallUtils.applyRules.
	 */
	private final boolean reload;
}
