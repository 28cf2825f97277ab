/*
 * Appends lines to a log file on external storage and rotates it to one backup once it passes 1
 * MiB. The constructor resolves the paths and does the rotation. The paths are static, so the most
 * recently built Logger decides where every instance writes. An instance whose log directory could
 * not be resolved stays disabled and ignores writes and flushes.
 */
package org.solvivan.antivirus;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.solvivan.av.util.AvUtils;

public class Logger {

	private static String logPath;
	private static String debugLogPath;
	private static final String TAG = Logger.class.getSimpleName();
	private boolean enabled = false;

	public static String getDebugLogPath() {
		return debugLogPath;
	}

	public Logger(Context context) {
		// log file
		final String logDir = AvUtils.getExternalSubdir(context, "log");
		if (logDir != null) {
			Logger.logPath = logDir + "/scannerlog.txt";
			final String oldLogPath = logDir + "/scannerlog.old";
			debugLogPath = logDir + "/scannerdubug.log";
			final File logFile = new File(logPath);
			// 1024 * 1024 = 1,048,576 bytes; a larger log replaces the previous .old backup, and
			// the live log is recreated empty on the next write.
			if (logFile.exists() && logFile.length() > 1024 * 1024) {
				// delete old backup
				final File oldLog = new File(oldLogPath);
				oldLog.delete();
				AvUtils.copyFileTo(logPath, oldLogPath);
				logFile.delete();
			}
			enabled = true;
		}
	}

	public final void write(String message) {
		if (enabled) {
			boolean shouldExit = false;
			final String logFile = Logger.logPath;

			// Lines are dropped silently while external storage is not mounted.
			if (!AvUtils.isExternalStorageMounted())
				shouldExit = true;

			if (!shouldExit) {
				File f = new File(logFile);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e1) {
						Log.e(TAG, e1.getMessage());
					}
				}
				try {
					final BufferedWriter writer = new BufferedWriter(
							new FileWriter(f, true)); // append
					try {
						writer.append(message);
						writer.newLine();
					} finally {
						writer.close();
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	public final void logException(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		sw.toString();
		this.flush();
	}
	
	public final void flush() {
		if (enabled) {
			ErrorLog.flush();
		}
	}

}
