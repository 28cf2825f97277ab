/*
 * Background half of an AppScanner run. It initializes the shared engine and scans the target
 * unless the history whitelists its package. It stores any detection and posts finishTask on each
 * path that returns normally.
 */
package org.solvivan.antivirus;

final class ScanThread extends Thread {

	final AppScanner scanner;
	
	ScanThread(AppScanner scanner) {
		super();
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		scanner.detection = null;
		try {

			AppScanner.engine = Engine.getInstance(scanner.context);

			if (AppScanner.engine.init(false) == 0) {
				if (!scanner.history.isWhitelisted(scanner.packageName)) {
					ErrorLog.flush();
					int result = AppScanner.engine.scan(scanner.sourceDir, scanner.packageName);
					if (result >= 0) {
						scanner.detection = AppScanner.engine.resolveDetection(result);
						if (scanner.detection != null) {
							scanner.history.addDetection(scanner.appName, scanner.packageName,
									scanner.detection, scanner.sourceDir, 1);
						}
					} else if (result < -1) {
						ErrorLog.flush();
					}
				}
				scanner.handler.post(scanner.finishTask);

			} else {
				ErrorLog.flush();
				scanner.handler.post(scanner.finishTask);
				return;
			}
		} finally {
			if (AppScanner.engine != null) {
				// Balances the init call, and also runs after a failed init; it blocks this thread
				// for about ten seconds.
				AppScanner.engine.releaseDelayed();
			}
		}
	}

}
