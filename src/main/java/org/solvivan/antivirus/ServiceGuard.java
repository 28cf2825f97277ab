/*
 * Service that, when started with app_guard true or absent, has its BootScanner handle boot
 * completion twice, one second apart; a null intent does nothing.
 */
package org.solvivan.antivirus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ServiceGuard extends Service {
	private BootScanner guard;
	Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// initialization context
	@Override
	public void onCreate() {
		context = this;
		guard = new BootScanner(context);
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// ServiceView sends app_guard=false when only the other services are on
		if (intent != null && intent.getBooleanExtra("app_guard", true)) {
			guard.handleBootCompleted();
			try {
				// The pause holds the thread that delivered onStart.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			guard.handleBootCompleted();
		}

	}

	@Override
	public void onDestroy() {
	}
}
