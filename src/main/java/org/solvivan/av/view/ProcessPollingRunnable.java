/*
 * Repeating task that starts a process refresh on PorcessView each run, then reposts itself on
 * that view's handler after two seconds.
 */
package org.solvivan.av.view;

final class ProcessPollingRunnable implements Runnable {
	final PorcessView processView;
	ProcessPollingRunnable(final PorcessView processView) {
		this.processView = processView;
	}

	public final void run() {
		this.processView.startUpdateThread();
		this.processView.handler.postDelayed(this, 2000L);
	}
}//ProcessPollingRunnable
