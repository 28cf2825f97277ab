package org.solvivan.av.view;

import android.os.PowerManager;

/**
 * Runs the scan while holding a wake lock.
 */
final class ScanWakeLockThread extends Thread {

    ScanWakeLockThread(ScanView scanview) {
        super();
        scanView = scanview;
    }

    public final void run() {
        PowerManager powermanager = (PowerManager) scanView.getSystemService("power");
        // Flag 6 is a power level value from PowerManager; the finally block always releases the
        // lock, even when the scan throws.
        android.os.PowerManager.WakeLock wakelock = powermanager.newWakeLock(6, "WGScan");
        wakelock.acquire();
        try {
            ScanView.runScan(scanView);
            // The progress text and state are cleared only after a scan completes without error.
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
