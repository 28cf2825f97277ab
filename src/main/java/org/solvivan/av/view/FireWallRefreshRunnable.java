package org.solvivan.av.view;

/**
 * <code>Runnable</code> to refresh the <code>FireWallView</code> UI.
 */
final class FireWallRefreshRunnable implements Runnable{
	
	/**
	 * We keep a reference to the <code>FireWallView</code> object calling this runnable
	 */
	FireWallRefreshRunnable(FireWallView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Runs on whatever thread the runnable is posted to; FireWallApplyThread posts it through
		// the view's handler.
		view.showAppList();
	}

	private final FireWallView view;
}
