/*
 * Runs the scan on a background thread while holding a screen-dim wake lock tagged "WGScan", then
 * clears the scan text and stops scanning.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.os.PowerManager;

final class ScanWakeLockThread extends Thread {

    ScanWakeLockThread(ScanView scanview) {
        super();
        scanView = scanview;
    }

    public final void run() {
        PowerManager powermanager = (PowerManager) scanView.getSystemService(Context.POWER_SERVICE);
        // The finally block always releases the lock, even when the scan throws.
        android.os.PowerManager.WakeLock wakelock = powermanager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WGScan");
        wakelock.acquire();
        try {
            ScanView.runScan(scanView);
            // These two steps run only when runScan returns normally; after an exception the text
            // and scanning state are left as they were.
            scanView.scanInfo.text = "";
            ScanView.stopScanning();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            wakelock.release();
        }
    }

    final ScanView scanView;
}
