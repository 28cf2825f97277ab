package org.solvivan.antivirus;

import android.util.Log;

import org.solvivan.av.util.AvUtils;

final class UpdateCallback implements Runnable {

	final UpdateService service;
	
	UpdateCallback(UpdateService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		// The manager also calls back on progress; the notification stays until the update is done.
		if (service.updater.getTaskStatus() != UpdateManager.STATUS_DONE) {
			return;
		}
		AvUtils.cancelNotification(service.context, 12350);
		ErrorLog.begin();

		Log.d("UpdateService succsfull", service.updater.getStatusMessage());

	}
	
}
