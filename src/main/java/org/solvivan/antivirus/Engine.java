/*
 * Wraps a native scanning library in one shared instance, with a rule matcher and an exclusion
 * list handled in Java. The first init loads the rule data and the exclusion list and starts the
 * native engine; later calls only increment refCount. scan and resolveDetection turn a path into a
 * code and then a detection name. releaseDelayed waits ten seconds, decrements refCount and frees
 * the native engine at zero. tryAcquire, init and releaseDelayed synchronize on the literal
 * "locked", which the JVM interns, so all three share one monitor.
 */
package org.solvivan.antivirus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.solvivan.av.archive.ArchiveUtils;
import org.solvivan.av.util.AvUtils;

public class Engine {

	static Context appContext;
	private static final String TAG = Engine.class.getSimpleName();
	/**
	 * Counts active init users: a successful first init sets it to 1, each later init raises it,
	 * and releaseDelayed lowers it. Checks use <= 0, so a negative value also counts as
	 * uninitialized.
	 */
	public static int refCount = 0;
	public static boolean busy = false;
	private static HashMap cache = null;
	private static RuleMatcher ruleMatcher = null; // vdf
	/**
	 * Holds the rule-matcher name from the latest Java-side hit; it is static, so every caller
	 * shares it until the next hit.
	 */
	private static String lastDetection = null;
	private static Engine instance = null;
	private static boolean libraryLoaded = false;

	private ExclusionList whiteList;
	private SharedPreferences prefs = null;
	private String lastPath = "";
	private boolean autoRelease = true;
	private boolean scanArchives = false;
	
	// allow engine to only ones
	public static Engine getInstance(Context context) {
		if (instance == null) {
			instance = new Engine(context);
		}
		return instance;
	}

	private Engine(Context context) {
		appContext = context;
	}

	static {
		libraryLoaded = false;
		try {
			System.loadLibrary("engine");
			libraryLoaded = true;
		} catch (Throwable e) {
			libraryLoaded = false;
			// no Engine exists yet, so appContext is null here; init() reports -7 instead
			if (appContext != null) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						appContext);
				alert.setTitle(appContext.getString(R.string.attention));
				alert.setMessage("Couldn't load engine, this error could happen during download or app unpacking. Please download and reinstall app again. If the problem still exist, please contact us at info@scanner.example");
				alert.setPositiveButton(R.string.accept, new FinishOnClickListener());
				alert.show();
			}
		}
	}


	// **************** core interface with engine ************************
	public native int initEngine(String vdf_path, String scanner_id, int mode);
	/**
	 * Claims busy only when no init is running and the engine is not initialized; release clears
	 * the claim.
	 */
	public static boolean tryAcquire() {
		boolean success;
		synchronized ("locked") {
			success = !busy && refCount <= 0;
			if (success) {
				busy = true;
			}
		}
		
		return success;
	}
	

	/**
	 * Codes -14 to -16, which ExclusionList.load and init return, are not listed here, so they
	 * fall through to the default text.
	 */
	public static String getErrorMessage(int error_number) {
		String err_message = "";
		switch (error_number) {
		case 0:
			err_message = "successful";
			break;
		case -1:
			err_message = "No detection";
			break;
		case -2:
			err_message = "Not enough memory";
			break;
		case -3:
			err_message = "can not read VDF";
			break;
		case -4:
			err_message = "sig array is not init";
			break;
		case -5:
			err_message = "can not open VDF";
			break;
		case -6:
			err_message = "error reading VDF";
			break;
		case -7:
			err_message = "Engine not init";
			break;
		case -8:
			err_message = "can not open scan file";
			break;
		case -9:
			err_message = "not enogh memory for scan";
			break;
		case -10:
			err_message = "error reading scan file";
			break;
		case -11:
			err_message = "detection not found";
			break;
		case -12:
			err_message = "buffer is not init";
			break;
		case -13:
			err_message = "path not found";
			break;
		default:
			err_message = "Error code not found";
			break;
		}
		return err_message;
	}

	public native String getVDFVersion();

	
	public native long getVDFTimeStamp();

	
	public native String getVersion();

	
	public static  void release() {
		busy = false;
	}

	public native int scanFile(String path);

	
	public native int scanApp(String path);

	
	/**
	 * Returns -7 before a successful init and -1 for no detection or a skipped file. It returns
	 * Integer.MAX_VALUE for a rule-matcher hit that is not excluded. Exceptions are logged, and
	 * the result reached so far is returned.
	 */
	public final int scan(String pathToFile, String appPkg) {
		int result = -1;

		try {

			if (refCount <= 0) {
				return -7;
			}

			// skip directrly check if file is too large
			boolean checkWhiteList = true; 
			boolean isZipFile = AvUtils.isZipFile(pathToFile);
			boolean isBigFile = AvUtils.isLargeFile(pathToFile);
			if (isBigFile) {
				return -1;
			} else
			// if app is apkfile
			if (appPkg == null && isZipFile && 
					ArchiveUtils.checkApkArchive(pathToFile) == 4) {
				appPkg = "apkfile";
			}
			
			// if we have app package 
			if (appPkg != null) {
				result = scanApp(pathToFile);
				// A native miss gets a second check from the rule matcher. Example: findRule
				// returns a name and its signature hash is not excluded, so lastDetection is set
				// and MAX_VALUE is returned. If the hash is excluded, or there is no name,
				// checkWhiteList becomes false and -1 is returned.
				if (result == -1) {
					String detection = ruleMatcher.findRule(pathToFile);
					checkWhiteList = (detection == null || whiteList.contains(ruleMatcher.getSignatureHash())) ? false
							: true;
					if (checkWhiteList) {
						lastDetection = detection;
						return Integer.MAX_VALUE;
					}
				}
			} else if (!(isZipFile && !scanArchives)) {
				result = scanFile(pathToFile);
			} else {
				checkWhiteList = false;
				result = -1;
			}
			
			if (result >= 0) {
				
				if (checkWhiteList) {
					// For an apk detected by its contents, the real package name is read so the
					// exclusion list can match it.
					if (appPkg != null && appPkg.compareTo("apkfile") == 0) {
						appPkg = ruleMatcher.getApkPackageName(pathToFile);
					}
					// A native hit is dropped when either the package name or the full path is in
					// the exclusion list.
					if (appPkg != null && whiteList.contains(appPkg)) {
						result = -1; // not view as detection
					} else if (whiteList.contains(pathToFile)) {
						result = -1;
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Scan() " + e.getMessage());
		}

		return result;

	}

	public final String resolveDetection(int resultCode) {
		return resultCode == Integer.MAX_VALUE ? lastDetection : getDetectionById(resultCode);
	}
	
	/**
	 * Returns 0 on success or -3 when the rule data path is missing. It returns -7 when the native
	 * library did not load, -15 or -16 when the rule matcher or exclusion list failed, or any
	 * nonzero native init code. Failures leave refCount unchanged, so the next call retries.
	 */
	public final synchronized int init(boolean useExternalStorage) {
		int result = 0;

		ErrorLog.flush();
		try {
			synchronized ("locked") {
				if (refCount <= 0) {
					busy = true;
					// auto mode using default system flags
					final int scanFlags = AvUtils.getScanFlags(appContext);
					// zip archives are scanned when the archive flag (4) is set
					scanArchives = ((scanFlags & 4) > 0);
					String cache_path = AvUtils.getCachePath(appContext);
					String base_path = null;
					base_path = AvUtils.getStoragePath(appContext,
							useExternalStorage);

					// agent based vdf and library
					ruleMatcher = new RuleMatcher();
					ruleMatcher.load(base_path, appContext);
					// load whitelist
					whiteList = new ExclusionList();
					whiteList.load(base_path);

					if (ruleMatcher != null && ruleMatcher.isLoaded()) {
						if (whiteList != null && whiteList.isLoaded()) {

							String vdfpath = base_path + "";
							File vdf_file = new File(vdfpath);
							if (!vdf_file.exists()) {
								result = -3;
								ErrorLog.flush();
								busy = false;
								return -3;
							}

							if (!libraryLoaded) {
								return -7;
							}

							result = initEngine(vdfpath, cache_path,
									scanFlags);
							if (result != 0) {
								// add to log
								ErrorLog.flush();
								busy = false;
								return result;
							}

							ErrorLog.flush(); 
							refCount = 1;
						} else {
							busy = false;
							return -16; // whitelist not found
						}
					} else {
						busy = false;
						return -15; // vdf file not loaded
					}
				} else {
					refCount++;
				}
			}
		} finally {
			// Runs on every exit, including the early returns, so busy is always cleared when init
			// ends.
			busy = false;
		}

		return result;
	}

	public final void releaseDelayed() {
		ErrorLog.flush();
		
		// wait other task to be launched
		// free resources later
		try {
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			ErrorLog.flush();
		}

		synchronized ("locked") {
			// Example: two inits give refCount 2; the first release leaves 1, and the second frees
			// the native engine.
			if (--refCount <= 0)
				releaseEngine();
		}
	}

	// force  release
	public  final void forceRelease() {
		refCount = 0;
		releaseEngine();
	}

	
	public native String getDetectionById(int resultCode);
	
	public native void releaseEngine();
			
}
