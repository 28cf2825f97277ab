/*
 * Handler task that builds the PorcessView list from scratch while items is still null, and
 * otherwise updates the list that already exists.
 */
package org.solvivan.av.view;

final class ProcessRefreshRunnable implements Runnable {
	final PorcessView processView;
	ProcessRefreshRunnable(final PorcessView processView) {
		this.processView = processView;
	}

	public final void run() {
		if (processView.items == null) {
			processView.handler.removeCallbacks(processView.refreshTask);
			// Only process modes, meaning any sortMode other than 2 or 3, reschedule refreshTask
			// every two seconds; the app size modes are drawn once and not reposted.
			if ((processView.sortMode != 2) && (processView.sortMode != 3)){
				this.processView.showProcesses();
				processView.handler.postDelayed(processView.refreshTask, 2000L);
			} else {
				this.processView.showAppSizes();
			}
		} else {
			this.processView.updateProcessList();
		}
	}
}//ProcessRefreshRunnable
