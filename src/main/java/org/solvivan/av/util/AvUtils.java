/*
 * Static helpers for an Android malware scanner. They list installed packages and running
 * processes, build per-package JSON rows for server lookups, and write and restore quarantine
 * files. They also post notifications, send HTTP POSTs and handle common file operations.
 * quarantineFile, parseQuarantineHeader and restoreQuarantineFile share one header layout, and the
 * file body is XORed with the same constant both ways. adwareCache is the only shared state:
 * getAdwareApps fills it and returns it on later calls unless a refresh is forced.
 * notifyWithIntent, notifyWithVibration and showProtectedNotification all post under id 12346, so
 * each replaces the last one shown.
 */
package org.solvivan.av.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.RuleInfo;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.view.MainView;
import org.solvivan.av.view.ScanItemInfo;
import org.solvivan.av.view.ScanView;

public class AvUtils {
	private static final String TAG = AvUtils.class.getSimpleName();

	/**
	 * Result of the last getAdwareApps scan, a list of PackageInfo. It stays null until the first
	 * scan and is replaced whenever a scan runs.
	 */
	public static List adwareCache = null;
	public static Integer[] permissionCounts = null;
	/**
	 * Only BitmapDrawables whose height is above 72 px (48 + 24) are shrunk, and they always
	 * become 48x48 with no filtering. For example, a 96 px icon becomes 48x48, while a 72 px icon
	 * or any non-bitmap drawable is returned unchanged.
	 */
	private static Drawable scaleIcon(Drawable icon) {
		if (!(icon instanceof BitmapDrawable)) {
			return icon;
		}
		Bitmap bitmapOrg = ((BitmapDrawable)icon).getBitmap();		
		final int maxSize = 48;

		// if its too big, scale it
		if (bitmapOrg.getHeight() > maxSize + maxSize/2) {
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmapOrg, maxSize, maxSize, false);
			return new BitmapDrawable(newBitmap);
        } else {
        	return icon;
        }
	}	

	/**
	 * The id is worked out once and stored in the "settings" preferences under "deviceId", so
	 * later calls return the stored value. The order tried is the telephony device id, then the
	 * SIM serial cut to 15 characters, then 15 random decimal digits.
	 */
	public static String getDeviceId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("settings", 0);
		String deviceId = prefs.getString("deviceId", null);
		if(deviceId == null) {
	        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null) {
	        	deviceId = tm.getDeviceId();
	        	// An all-zero device id counts as absent, so the SIM serial is tried next.
	        	if(deviceId == null || deviceId.compareTo("000000000000000") == 0) {
	        		deviceId = tm.getSimSerialNumber();
	        		if(deviceId != null) {
	        			if(deviceId.length() > 15) {
	        				deviceId = deviceId.substring(0, 15);
	        			}
	        		}
	        	}
	        }
	        // A random id is used when telephony gave nothing usable, for example a device with no
	        // TelephonyManager or a zero id and no SIM serial.
	        if (deviceId == null || deviceId.compareTo("000000000000000") == 0) {
	    		Random random = new Random();
	    		deviceId = "";
	    		for(int i = 0; i < 15; ++i) {
	    			deviceId += random.nextInt(10);
	    		}
	        }
	        // The id is committed synchronously, so a second call never generates a different
	        // random id.
	        final SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("deviceId", deviceId);
	        editor.commit();
	        ErrorLog.logError();
		}
		return deviceId;
	}
	/**
	 * Copies fullPath into a new temp file under the external "quarantine" subdirectory. The copy
	 * starts with a header and is followed by the file body, with every byte XORed. It returns the
	 * quarantine file's path, or null when external storage is unavailable or any step throws.
	 */
	public static String quarantineFile(Context context, String fullPath, String detection, String packageName) {
		String quarPath = null;
		try {
			String quarExternalDir = getExternalSubdir(context, "quarantine");
			if(quarExternalDir != null) {
				File f = new File(fullPath);
				FileInputStream is = new FileInputStream(f);
				// File.createTempFile rejects prefixes shorter than three characters, so names of
				// three characters or fewer get "qfile" appended.
				String prefix = f.getName().length() > 3 ? f.getName() : f.getName() + "qfile"; 
				File qf = File.createTempFile(prefix, "", new File(quarExternalDir));
				quarPath = qf.getAbsolutePath();
				FileOutputStream os = new FileOutputStream(qf);
				byte[] buffer = new byte[2048];
				int headerSize;
				// Header size is 3 magic bytes + 4 size bytes + 1 flag byte + 1 length byte + the
				// detection name, plus either the package name with its lengths or a 4-byte path
				// length and the path. For detection length 9 and package "com.a.b" (7), this is
				// 3+4+1+9+1+7+1 = 26.
				if(packageName != null && packageName != "") {
					headerSize = 3 + 4 + 1 + detection.length() + 1 + packageName.length() + 1;
				} else {
					headerSize =  3 + 4 + 1 + detection.length() + 1 + 4 + fullPath.getBytes().length;
				}
				ByteBuffer byteBuffer = ByteBuffer.allocate(headerSize);
				byteBuffer.put("".getBytes());
				// The size is stored big-endian, so parseQuarantineHeader can read it back with
				// ByteBuffer.getInt.
				byteBuffer.put(intToBytes(headerSize));		// header size
				if(packageName != null && packageName != "") {
					// Flag 1 means the header holds a package name (installed app); flag 0 means
					// it holds the original file path.
					byteBuffer.put((byte)1);					// flag
				} else {
					byteBuffer.put((byte)0);
				}
				// The detection length is stored in one byte, and parseQuarantineHeader reads it
				// back unsigned, so up to 255.
				byteBuffer.put((byte)detection.length());
				byteBuffer.put(detection.getBytes());
				if(packageName != null && packageName != "") {
					// put packageName for installed apk
					byteBuffer.put((byte)packageName.length());
					byteBuffer.put(packageName.getBytes());
				} else {
					// put fullPath of the file
					byteBuffer.put(intToBytes(fullPath.getBytes().length));
					byteBuffer.put(fullPath.getBytes());
				}
				buffer = byteBuffer.array();
				os.write(buffer, 0, buffer.length);
				buffer = new byte[2048];
				int bytesRead = 0;
				// Each byte is XORed with the same constant that restoreQuarantineFile applies,
				// which gives back the original bytes.
				while((bytesRead = is.read(buffer)) > 0) {
					// xor bytes in buffer
					for(int i = 0; i < bytesRead; ++i) {
						buffer[i] ^= 0xFFFFFFB3;
					}
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}
		} catch(Exception e) {
			ErrorLog.logError();
			quarPath = null;
		}
		return quarPath;
	}
	/**
	 * Reads the whole file as text, decoding each 8192-byte chunk with the platform default
	 * charset. On an error it returns whatever text was read before the failure.
	 */
	public static String readFileText(File f) {
		final byte[] buffer = new byte[8192];
		StringBuilder sb = new StringBuilder();
		try {
			FileInputStream fis = new FileInputStream(f);
			for(;;) {
				int bytesRead = fis.read(buffer);
				if(bytesRead >= 0) {
					sb.append(new String(buffer, 0, bytesRead));
				} else {
					break;
				}
			}
			fis.close();
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return sb.toString();
	}
	/**
	 * Opens the path as a JAR/ZIP and counts only non-directory entries. It returns 15
	 * comma-separated counts in a fixed order. It throws IOException if the file cannot be opened
	 * as a zip, and getPackagesInfo and getPackageDetails rely on their own catch blocks for that.
	 */
	public static String countApkEntries(String name) throws IOException {
		JarFile jf;
		jf = new JarFile(name);
        Enumeration<JarEntry> jarEntries = jf.entries();
        int entries = 0;
        int dexEntries = 0;
        int resEntries = 0;
        int libEntries = 0;
        int apkEntries = 0;
        int rawEntries = 0;
        int xmlEntries = 0;
        int menuEntries = 0;
        int assetsEntries = 0;
        int layoutEntries = 0;
        int drawableEntries = 0;
        int animEntries = 0;
        int colorEntries = 0;
        int rawEndEntries = 0;
        int assetsEndEntries = 0;
        while(jarEntries.hasMoreElements()) {
        	JarEntry je = jarEntries.nextElement();
        	if(!je.isDirectory()) {
        		entries++;
            	// The ".dex" and ".apk" checks exclude each other, but they are separate from the
            	// prefix checks below. So "classes.dex" adds to both the total and the dex count.
            	if(je.getName().endsWith(".dex")) {
            		dexEntries++;
            	} else if(je.getName().endsWith(".apk")) {
            		apkEntries++;
            	}
            	// Top-level prefix counts exclude each other. An entry such as
            	// "res/layout/main.xml" adds to the res count here and to the layout count in the
            	// next chain.
            	if(je.getName().startsWith("res")) {
            		resEntries++;
            	} else if(je.getName().startsWith("lib")) {
            		libEntries++;            		
            	} else if(je.getName().startsWith("assets")) {
            		assetsEntries++;
            		if(je.getName().endsWith("")) {
            			assetsEndEntries++;
            		}
            	}
            	// Subfolders of res are counted a second time, so res is always at least the sum
            	// of raw, xml, menu, layout, drawable, anim and color.
            	if(je.getName().startsWith("res/raw")) {
            		rawEntries++;
            		if(je.getName().endsWith("")) {
            			rawEndEntries++;
            		}
            	} else if(je.getName().startsWith("res/xml")) {
            		xmlEntries++;
            	} else if(je.getName().startsWith("res/menu")) {
            		menuEntries++;
            	} else if(je.getName().startsWith("res/layout")) {
            		layoutEntries++;
            	} else if(je.getName().startsWith("res/drawable")) {
            		drawableEntries++;
            	} else if(je.getName().startsWith("res/anim")) {
            		animEntries++;
            	} else if(je.getName().startsWith("res/color")) {
            		colorEntries++;
            	}
        	}
        }
        jf.close();
        // The order is: total, dex, res, lib, apk, raw, xml, menu, assets, layout, drawable, anim,
        // color, then the two end counters. Changing it changes the meaning of fields for whoever
        // parses the string.
        String entryString = String.valueOf(entries);
        entryString += "," + String.valueOf(dexEntries);
        entryString += "," + String.valueOf(resEntries);
        entryString += "," + String.valueOf(libEntries);
        entryString += "," + String.valueOf(apkEntries);
        entryString += "," + String.valueOf(rawEntries);
        entryString += "," + String.valueOf(xmlEntries);
        entryString += "," + String.valueOf(menuEntries);
        entryString += "," + String.valueOf(assetsEntries);
        entryString += "," + String.valueOf(layoutEntries);
        entryString += "," + String.valueOf(drawableEntries);
        entryString += "," + String.valueOf(animEntries);
        entryString += "," + String.valueOf(colorEntries);
        entryString += "," + String.valueOf(rawEndEntries);
        entryString += "," + String.valueOf(assetsEndEntries);
        return entryString;
	}

	/**
	 * Parses the signer bytes as an X.509 certificate. It returns "" when the factory or parsing
	 * fails.
	 */
	public static String certificateInfo(byte[] publicKey) {
        String info = "";
        ByteArrayInputStream bs = new ByteArrayInputStream(publicKey); 
        CertificateFactory cf;
        try {
        	cf = CertificateFactory.getInstance("");
        } catch(CertificateException e) {
			e.printStackTrace();
			Log.d("GetSignaturInfo", e.getMessage());
			return info;
        }
        X509Certificate cert;
        try {
			cert = (X509Certificate) cf.generateCertificate(bs);
        } catch(CertificateException e) {
			Log.d("GetSignaturInfo", e.getMessage());
			return info;
        }
        // The result looks like "subject:<DN>,issuer:<DN>,serial_nr:<decimal serial>".
        info = "subject:" + cert.getSubjectDN();
        info += ",issuer:" + cert.getIssuerDN();
        info += ",serial_nr:" + cert.getSerialNumber();
        return info;
	}
	/**
	 * Returns ItemInfo entries for running app processes. Mode 0 fills pid and private dirty
	 * memory, mode 1 fills CPU from a single top run, and other modes fill neither. Any exception
	 * outside the per-package lookup ends the loop, and the list built so far is returned.
	 */
	public static List getRunningProcesses(Context context, int mode) {
		List list = new ArrayList();
		HashMap processCpuMap = null;
		try {
			if(mode == 1) {
				processCpuMap = getProcessCpuMap();
			}
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List appProcesses = activityManager.getRunningAppProcesses();
			int appCount = appProcesses.size();
			PackageManager pm = context.getPackageManager();
			for(int i = 0; i < appCount; ++i) {
				ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)appProcesses.get(i);
				// Processes whose name contains "system" are left out.
				if(processInfo.processName != null && processInfo.processName.indexOf("system") == -1) {
					String packageName;
					// A process name such as "com.foo:remote" is cut at the colon, so the package
					// "com.foo" is used for its icon and label.
					if(processInfo.processName.indexOf(':') != -1) {
						packageName = processInfo.processName.substring(0, processInfo.processName.indexOf(':'));
					} else {
						packageName = processInfo.processName;
					}
					ItemInfo itemInfo = new ItemInfo();
					try {
						PackageInfo pi = pm.getPackageInfo(packageName, 0);
						if(pi.applicationInfo.icon != 0) {
							itemInfo.image = pm.getApplicationIcon(packageName);
						}
						if(itemInfo.image != null) {
							itemInfo.image = scaleIcon(itemInfo.image);
						}
						itemInfo.label = pi.applicationInfo.loadLabel(pm).toString();
						// Several "Maps" processes would share one label, so the pid is appended,
						// giving "Maps:1234".
						if(itemInfo.label.compareTo("Maps") == 0) {
							itemInfo.label = itemInfo.label + ":" + String.valueOf(processInfo.pid);
						}
					} catch (PackageManager.NameNotFoundException e) {
						ErrorLog.logError();
						// Processes whose package cannot be resolved are skipped rather than
						// listed without a label.
						continue;
					}
					// getProcessMemoryInfo takes a pid array, so a one-element array is passed and
					// the single result is taken.
					if(mode == 0) {				
						int[] pids = new int[1];
						pids[0] = processInfo.pid;
						itemInfo.pid = processInfo.pid;
						Debug.MemoryInfo memInfo = activityManager.getProcessMemoryInfo(pids)[0];
						itemInfo.memory = memInfo.getTotalPrivateDirty();
					} else {
						if(mode == 1) {
							if(processCpuMap != null) {
								// getProcessCpuMap is keyed by the pid as a string. A pid missing
								// from top's output gets cpu 0, and text that is not an integer
								// throws and ends the loop.
								String result = (String) processCpuMap.get(String.valueOf(processInfo.pid));
								if(result != null) {
									itemInfo.cpu = Integer.valueOf(result);
								} else {
									itemInfo.cpu = 0;
								}
							}
						}
					}
					itemInfo.packageName = packageName;
					list.add(itemInfo);
				}
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return list;
	}

	/**
	 * Adds one IconInfo per non-system package with a public source dir to the caller's list and
	 * returns that same list. title is the label, detail is the APK path and subtitle is the
	 * package name. scanItem.count grows by one per added app, and a failure on one package only
	 * skips that package.
	 */
	public static List collectUserApps(Context context, List list, ScanItemInfo scanItem) {		
		try {
			PackageManager pm = context.getPackageManager();
			java.util.List<PackageInfo> packages = pm.getInstalledPackages(0);
			if(packages != null) {
				for (int i = 0; i < packages.size(); ++i) {
					try {
						PackageInfo packageInfo = packages.get(i);
						if(packageInfo != null && packageInfo.packageName != null) {
							ApplicationInfo ai = packageInfo.applicationInfo;
							if(ai != null && ai.publicSourceDir != null) {
								// don't display system apps
								if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
									IconInfo iconInfo = new IconInfo();
									iconInfo.title = ai.loadLabel(pm).toString();
									String path = ai.publicSourceDir;
									iconInfo.detail = path;
									iconInfo.icon = ai.loadIcon(pm);
									if(iconInfo.icon != null) {
										iconInfo.icon = scaleIcon(iconInfo.icon);
									}
									iconInfo.subtitle = packageInfo.packageName;
									list.add(iconInfo);
									if(scanItem != null) {
										scanItem.count += 1;
									}
								}
							}
						}
					} catch(Exception e) {
						ErrorLog.logError();
					}
				}
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return list;
	}

 	/**
 	 * Takes an array of [hash, packageName] pairs and returns one JSON row per package found on
 	 * the device. A row holds: package, label, versionName, versionCode, APK size, APK hash,
 	 * permission flags, activities, receivers, services, the given hash, certificate info and
 	 * entry counts. Packages that are missing or throw are left out.
 	 */
 	public static List getPackagesInfo(Context context, JSONArray packages) {
		List result = new LinkedList();
		PackageManager pm = context.getPackageManager();
		PermissionTable permissionTable = new PermissionTable();
		for(int i = 0; i < packages.size(); ++i) {
			try {
				// Element 0 is the caller's package hash (appended near the end of the row) and
				// element 1 is the package name to look up.
				JSONArray appInfo = (JSONArray)packages.get(i);
				String packageHash = appInfo.get(0).toString();
				String packageName = appInfo.get(1).toString();
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES);
				if(pi != null) { 
					ApplicationInfo ai = pi.applicationInfo;
					if(ai != null && ai.publicSourceDir != null) {
						String activityString = "";
						String receiverString = "";
						String serviceString = "";
						JSONArray pia = new JSONArray();
						pia.add(pi.packageName);
						String appName = ai.loadLabel(pm).toString();
						pia.add(appName);
						pia.add(pi.versionName);
						pia.add(pi.versionCode);

						// Component class names are joined with a trailing comma, for example
						// "a.Main,a.Settings,", and are "" when there are none.
						if(pi.activities != null) {
							for(ActivityInfo a : pi.activities) {
								activityString += a.name + ","; 
							}
						}
						if(pi.receivers != null) {
							for(ActivityInfo r : pi.receivers) { // broadcast receivers
								receiverString += r.name + ",";
							}
						}										
						if(pi.services != null) { // services
							for(ServiceInfo s : pi.services) {
								serviceString += s.name + ",";
							}
						}			
						// Size and hash are null when the APK path no longer exists, which keeps
						// every row the same length.
						File f = new File(ai.publicSourceDir);
						if(f.exists()) {
							// add apk size
							pia.add(f.length());
							// add apk hash
							String fileHash = hashFile(ai.publicSourceDir);
							pia.add(fileHash);
						} else {
							// apk size
							pia.add(null);
							// hash
							pia.add(null);
						}

						// add permissions flags to returned info
						long permissionFlags = 0;
						// The masks from PermissionTable are combined with XOR, so distinct bits
						// accumulate, but a mask seen an even number of times cancels out.
						if(pi.requestedPermissions != null) {
							for(int j = 0; j < pi.requestedPermissions.length; ++j) {
								permissionFlags ^= permissionTable.permissionMask(pi.requestedPermissions[j]);
								ErrorLog.logError();
							}
						}
						pia.add(permissionFlags);
						
						pia.add(activityString);
						pia.add(receiverString);
						pia.add(serviceString);
						pia.add(packageHash);							
						// add signature authority info
						if(pi.signatures != null && pi.signatures.length > 0) {
							pia.add(AvUtils.certificateInfo(pi.signatures[0].toByteArray()));
						} else {
							pia.add(null);
						}	
						// add file(:directory) count info
						pia.add(AvUtils.countApkEntries(ai.publicSourceDir));
						
						result.add(pia);
					}
				}
			} catch (Exception e) {
				ErrorLog.logError();
			}
		}
		return result;
	}

	/**
	 * Builds AppInfo entries for installed packages. When getSysApps is false, apps with
	 * FLAG_SYSTEM are skipped. A failure on one package skips only that package.
	 */
	public static List getInstalledApps(Context context, boolean getSysApps) {
		List list = new ArrayList();			
		try {
			PackageManager pm = context.getPackageManager();
			java.util.List<PackageInfo> packages = pm.getInstalledPackages(0);
			if(packages != null) {
				for (int i = 0; i < packages.size(); ++i) {
					try {
						PackageInfo packageInfo = packages.get(i);
						if(packageInfo != null && packageInfo.packageName != null) {
							ApplicationInfo ai = packageInfo.applicationInfo;
							if(ai != null && ai.publicSourceDir != null) {
								if(getSysApps || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
									AppInfo appInfo = new AppInfo();
									appInfo.name = ai.loadLabel(pm).toString();
									String path = ai.publicSourceDir;
									File f = new File(path);
									appInfo.apkSize = f.length();
									appInfo.versionName = packageInfo.versionName;
									appInfo.versionCode = packageInfo.versionCode;
									appInfo.sourceDir = ai.publicSourceDir;
									appInfo.icon = ai.loadIcon(pm);
									if(appInfo.icon != null) {
										appInfo.icon = scaleIcon(appInfo.icon);
									}
									appInfo.packageName = packageInfo.packageName;
									list.add(appInfo);
								}
							}
						}
					} catch(Exception e) {
						ErrorLog.logError();
					}
				}
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return list;
	}

	/**
	 * The tap opens MainView in a new task. Reusing notificationId replaces the earlier
	 * notification with that id.
	 */
	public static void showScanNotification(Context context, int notificationId, String title, String message) {
		 NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 Notification n = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		 Intent notificationIntent = new Intent(context, MainView.class);
		 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		 n.setLatestEventInfo(context, title, message, contentIntent);
		 nm.notify(notificationId, n);
	}

	/**
	 * Starts the system uninstall screen with request code 1. The context must be an Activity:
	 * otherwise the cast throws, the error is logged and nothing happens.
	 */
	public static void uninstallApp(Context context, String packageName) {
		try {
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			((Activity)context).startActivityForResult(uninstallIntent, 1);
		} catch(Exception e) {
			ErrorLog.logError();
		}
	}
		
	/**
	 * Posts an ongoing notification that the user cannot clear, with the yellow icon, which opens
	 * classType when tapped. It shares id 12346 with the other persistent notifications, so it
	 * replaces them until cancelProtectedNotification removes it.
	 */
	public static void notifyWithIntent(Context context, String text, Class classType) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ErrorLog.logEvent();
		String notificationTitle = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.icon_yellow, notificationTitle, System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, classType);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, notificationTitle, text, contentIntent);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(12346, notification);
	}
	/**
	 * Same as notifyWithIntent but with the red icon, and optionally with sound and vibration.
	 */
	public static void notifyWithVibration(Context context, String text, Class classType, boolean vibrate) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ErrorLog.logEvent();
		String notificationTitle = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.icon_red, notificationTitle, System.currentTimeMillis());
		Intent notificationIntent = new Intent(context, classType);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, notificationTitle, text, contentIntent);
		if(vibrate) {
			// The vibration pattern waits 100 ms and then vibrates for 250 ms.
			notification.vibrate = new long[] { 100, 250};
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(12346, notification);
	}
	
	/**
	 * Shows the detection name and file path. The adware explanation is appended only when the
	 * detection name contains "AdWare".
	 */
	public static void showDetectionDialog(Context context, String virusstring, String path) {		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.details));
		String message = context.getString(R.string.detection) + ": " + virusstring + "\n";
		message = message + context.getString(R.string.file) + ": " + path;
		if(virusstring.indexOf("AdWare") != -1) {
			message = message + "\n\n" + context.getString(R.string.adware_info);
		}
		alert.setMessage(message);
		alert.setNegativeButton("", new NoOpClickListener());
		alert.show();
	}
	
	/**
	 * Builds a chooser for an email that holds the file name, optional package name, detection,
	 * source path and hash, with the file attached. Nothing happens when the external "report"
	 * directory is unavailable.
	 */
	public static void sendFalsePositiveReport(Context context, String fileName, String fileInfo, String detection, String fullPath) {
		String exportSdCardPath = "";
		String exportFileName = "";
	    String externalDir = getExternalSubdir(context, "report");
	    if(externalDir != null) {
	    	File f = new File(externalDir);
	    	// Earlier report copies are removed first, so the directory holds only the file being
	    	// sent.
	    	deleteFilesIn(f);
	    	if(f.exists()) {
	    		String directory = f.toString();
	    		File tapkFile = new File(fullPath);
	    		exportFileName = directory + "/" + tapkFile.getName();
	    		exportSdCardPath = fullPath;
	    	}
	 
			ScanDatabase db = new ScanDatabase(context);
	    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	emailIntent.setType("text/html");
	    	String dest[] = {""};
	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
	    			dest); 
	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	    	          "False Positive VDF:" + db.getAppInfoText("vdf_version"));
	    	String data = "";
	    	data += fileName + "\n";
	    	// The value "hash" means fileInfo is not a package name, so no PackageName line is
	    	// added.
	    	if(fileInfo.compareTo("hash") != 0) {
	    		data += "PackageName: " + fileInfo + "\n";
	    	}
	    	data += "detection: " + detection + "\n";
	    	data += "sourceDir: " + fullPath + "\n";
	    	// copy file to sdcard
	    	if(copyFileTo(exportSdCardPath, exportFileName) == true) {
	    		data += "" + AvUtils.hashFile(exportFileName);
	    		// attach file
	    		File attachment = new File(exportFileName);
	    		Uri uri = Uri.parse("file://"+attachment.getAbsolutePath());
	        	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	        
	    	} else {
	    		data += "\ncan't load apk!";
	    	}
	        // send data
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);

	    	context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
	    }
	}

	/**
	 * Records package name, versionCode and APK path in the scan database for every non-system
	 * package. A failure on one package skips only that package.
	 */
	public static void registerInstalledApps(Context context, ScanDatabase db) {
		PackageManager pm = context.getPackageManager();
		try {
			java.util.List<PackageInfo> packages = pm.getInstalledPackages(0);	
			if(packages != null) {
				for (int i = 0; i < packages.size(); ++i) {
					try {
						PackageInfo packageInfo = packages.get(i);
						if(packageInfo != null && packageInfo.packageName != null) {
							ApplicationInfo ai = packageInfo.applicationInfo;
							if(ai != null && ai.publicSourceDir != null) {
								// skip system apps
								if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
									db.addApp(packageInfo.packageName, packageInfo.versionCode, ai.publicSourceDir); 
								}
							}
						}
					} catch(Exception e) {
						ErrorLog.logError();
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.logError();
		}
	}

	public static boolean isExternalStorageMounted() {
	    String state = Environment.getExternalStorageState();
	    return state.equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Copies source to dest and returns true only when every read and write succeeded.
	 */
	public static boolean copyFile(File source, File dest) {
		boolean success = false;
		try {
			FileInputStream is = new FileInputStream(source);
			FileOutputStream os = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int bytesRead;
			while((bytesRead = is.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
			success = true;
		} catch(IOException e) {
			ErrorLog.logError();
		}
		return success;
	}
	/**
	 * Drains the stream into path and closes it. It reports success only when the resulting file
	 * is non-empty, so an empty download counts as failure.
	 */
	public static boolean writeStreamToFile(InputStream in, String path) {
		boolean success = false;
		try {
			File dest = new File(path);
			FileOutputStream os = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int bytesRead;
			while((bytesRead = in.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
			in.close();
			os.close();
			if(dest.length() != 0) {
				success = true;
			}
		} catch(IOException e) {
			ErrorLog.logError();
		}
		return success;
	}	
	/**
	 * Same as copyFile but takes paths. An empty source path fails to open and returns false.
	 */
	public static boolean copyFileTo(String source, String dest) {
		boolean success = false;
		try {
			FileInputStream is = new FileInputStream(new File(source));
			FileOutputStream os = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int bytesRead;
			while((bytesRead = is.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
			success = true;
		} catch(IOException e) {
			ErrorLog.logError();
		}
		return success;
	}

	/**
	 * Big-endian encoding, for example 26 gives {0,0,0,26} and 300 gives {0,0,1,44}.
	 */
	private static byte[] intToBytes(int dataSize) {
		byte[] retInt = new byte[4];
		retInt[0] = (byte) (dataSize >>> 24);
		retInt[1] = (byte) (dataSize >>> 16);
		retInt[2] = (byte) (dataSize >>> 8);
		retInt[3] = (byte)  dataSize;
		return retInt;
	}	
	
	/**
	 * Posts the raw bytes and buffers the whole response body in memory. It returns null on any
	 * failure, including network errors and a response with no entity.
	 */
	public static byte[] postData(String url, byte[] postData) {
		byte[] retData = null;
		ErrorLog.logError();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(url);
			HttpEntity httpEntity = new ByteArrayEntity(postData);
			postMethod.setEntity(httpEntity);
			HttpResponse response = httpClient.execute(postMethod);
			InputStream is = response.getEntity().getContent();
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while((bytesRead = is.read(buffer)) > 0) {
				bos.write(buffer, 0, bytesRead);
			}
			retData = bos.toByteArray();
			is.close();
		} catch (Exception e) {
			ErrorLog.logError();
		}
		return retData;
	}
	/**
	 * Loads the EULA text from the raw resource. If reading fails it returns the part read so far.
	 */
	public static String readEula(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.eula);
		byte[] buffer = new byte[8192];
		StringBuilder sb = new StringBuilder();
		try {
			for(;;) {
				int bytesRead = is.read(buffer);
				if(bytesRead >= 0) {
					sb.append(new String(buffer, 0, bytesRead));
				} else {
					break;
				}
			}
			is.close();
		} catch(IOException e) {
			ErrorLog.logError();
		}
		return sb.toString();
	}
	/**
	 * Opens the package installer for an existing APK with request code 1. The context must be an
	 * Activity, and a missing file does nothing.
	 */
	public static void openApkInstaller(Context context, String archivePath) {
		try {
			File apkFile = new File(archivePath);
			if(apkFile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				((Activity)context).startActivityForResult(intent, 1);
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}		
	}
	/**
	 * The scan result uses its own id 12348, so it does not replace the persistent 12346
	 * notification. The tap opens ScanView.
	 */
	public static void notifyScanResult(Context context, String title, String message) {
		 NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 Notification n = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		 Intent notificationIntent = new Intent(context, ScanView.class);
		 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		 n.setLatestEventInfo(context, title, message, contentIntent);
		 nm.notify(12348, n);
	}
	/**
	 * Returns the file's bytes. On an error it returns what was read before the failure, which is
	 * empty if the file cannot be opened.
	 */
	public static byte[] readFileBytes(File file) {
		final byte[] buffer = new byte[8192];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bytesRead;
		try {
			FileInputStream fis = new FileInputStream(file);
			for(;;) {
				bytesRead = fis.read(buffer);
				if(bytesRead > 0) {
					baos.write(buffer, 0, bytesRead);
				} else {
					break;
				}
			}
			fis.close();
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return baos.toByteArray();
	}
	/**
	 * Streams the file through the digest in 8192-byte chunks and returns lowercase hex. It
	 * returns "" on any failure.
	 */
	public static String hashFile(String fullPath) {
		String hashString = "";
		try (InputStream fis = new FileInputStream(fullPath)) {
			int numRead = 0;
			byte buffer[] = new byte[8192];
		    MessageDigest complete = MessageDigest.getInstance("");
			do {
				numRead = fis.read(buffer);
				if(numRead > 0) {
					complete.update(buffer, 0, numRead);
				}
			} while(numRead != -1);			
			fis.close();
		    byte hashBytes[] = complete.digest();
			StringBuffer sb = new StringBuffer();
			// Each byte is zero-padded to two hex digits, so 0x0A becomes "0a" instead of "a".
			for (int i = 0; i < hashBytes.length; ++i) {
				String part = Integer.toHexString(hashBytes[i] & 0xFF);
				if (part.length() == 1) {
					sb.append("0");
				}
				sb.append(part);
			}
			hashString = sb.toString();
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return hashString;
	}
	/**
	 * Runs top once and maps the pid column to the CPU column as strings. Only lines after the
	 * first line containing "PID" are parsed.
	 */
	private static HashMap getProcessCpuMap() {
		HashMap processMap = new HashMap();
		boolean getString = false;
		try {
			Process process = Runtime.getRuntime().exec("top -n 1");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String str = reader.readLine();
			while(str != null) {
				// if line contain "PID" process the following line with valuable info
				if(str.indexOf("PID") != -1) {
					getString = true;
					str = reader.readLine();
				}
				// Characters 0 to 4 are taken as the pid and 6 to 8 as CPU, both trimmed. Lines
				// shorter than 9 characters are ignored so the substrings cannot go out of range.
				if(getString && str != null && str.length() >= 9) {
					// process pidString
					String pds = str.substring(0, 5).trim();
					// pass cpu usage String
					String mus = str.substring(6, 9).trim();
					processMap.put(pds, mus);
				}
				str = reader.readLine();
			}
			process.waitFor();
		} catch (Exception e) {
			ErrorLog.logError();
		}
		return processMap;
	}
	/**
	 * Returns PackageInfo objects for apps whose activities, receivers or services match the
	 * ad-library names below. The result is stored in adwareCache, and later calls return the
	 * cached list unless forceRefresh is true.
	 */
	public static List getAdwareApps(Context context, boolean forceRefresh) {
		// store cache
		List appsList = null;
		// The name set is rebuilt and every installed app is rescanned only when there is no cache
		// yet or a refresh is forced.
		if(adwareCache == null || forceRefresh) {
			HashSet set = new HashSet();
			set.add("airpush");
			set.add("leadbolt");
			set.add("adknowledge");
			set.add("admia");
			set.add("admob");
			set.add("aduru");
			set.add("adfonic");
			set.add("adwhirl");
			set.add("appenda");
			set.add("burstly");
			set.add("buzzcity");
			set.add("casee");
			set.add("cauly");
			set.add("everbadge");
			set.add("greystripe");
			set.add("inmobi");
			set.add("jumptap");
			set.add("leadbolt");
			set.add("logiaad");
			set.add("");
			set.add("medialets");
			set.add("millennial");
			set.add("mobclix");
			set.add("mobfox");
			set.add("mocean");
			set.add("mopub");
			set.add("pontiflex");
			set.add("smaato");
			set.add("startapp");
			set.add("tapit");
			set.add("");
			set.add("");
			set.add("vserv");
			set.add("");
			set.add("zestadz");
			set.add("com.google.ads.adactivity");		
			final Set appsSet = new HashSet();
			final PackageManager pm = context.getPackageManager();
			final List<ApplicationInfo> applications = pm.getInstalledApplications(0);
			for(ApplicationInfo app : applications) {
				try {
					PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS |PackageManager.GET_SERVICES);
					ErrorLog.logError();
					if(info.activities != null) {
						for(ActivityInfo a : info.activities) {
							// The second dot-separated segment is matched in lowercase. For
							// example, "com.airpush.android.PushAds" gives "airpush". Names
							// without a dot are skipped.
							String [] activityNameParts = a.name.split("\\.");
							if(activityNameParts.length > 1) {
								ErrorLog.logError();
								if(set.contains(activityNameParts[1].toLowerCase())) {
									appsSet.add(info);
								} else if(set.contains(a.name.toLowerCase())) {
									appsSet.add(info);
								}
							}
						}
					} 
					if(info.receivers != null) {
						for(ActivityInfo r : info.receivers) {
							String [] activityNameParts = r.name.split("\\.");
							if(activityNameParts.length > 1) {
								ErrorLog.logError();
								if(set.contains(activityNameParts[1].toLowerCase())) {
									appsSet.add(info);
								}
							}
						}
					}
					if(info.services != null) {
						for(ServiceInfo s : info.services) {
							String [] activityNameParts = s.name.split("\\.");
							if(activityNameParts.length > 1) {
								ErrorLog.logError();
								if(set.contains(activityNameParts[1].toLowerCase())) {
									appsSet.add(info);
								}
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					ErrorLog.logError();
				}
			}
			// The set holds each package at most once even when several of its components match.
			appsList = new ArrayList(appsSet);
			adwareCache = appsList;
		} else {
			appsList = adwareCache;
		}
		return appsList;
	}
	/**
	 * Does nothing when no NotificationManager is available.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}
	/**
	 * Gzips postData into the request body and returns the whole response as bytes. Errors are
	 * thrown to the caller rather than caught here.
	 */
	public static byte[] postGzipData(String URL, byte[] postData) throws IOException {
		byte[] retData = null;
		URL url = new URL(URL);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-encoding", "gzip");
		conn.setRequestProperty("Content-type", "application/octet-stream");
	    GZIPOutputStream gzout = new GZIPOutputStream(conn.getOutputStream());
	    gzout.write(postData);
	    gzout.flush();
	    gzout.close();
	    BufferedInputStream bi = new BufferedInputStream(conn.getInputStream());
	    byte[] buffer = new byte[8192];
	    int bytesRead;
	    ByteArrayOutputStream bao = new ByteArrayOutputStream();
	    for(;;) {
	    	bytesRead = bi.read(buffer);
	    	if(bytesRead > 0) {
	    		bao.write(buffer, 0, bytesRead);
	    	} else {
	    		break;
	    	}
	    }
	    retData = bao.toByteArray();
	    bi.close();
	    return retData;
	}
	
	/**
	 * Returns the internal files dir, or the cache dir when useCacheDir is true.
	 */
	public static String getStoragePath(Context context, boolean useCacheDir) {
		String result = context.getFilesDir().getPath();
		if(useCacheDir) {
			result = context.getCacheDir().getAbsolutePath();
		}
		return result;
	}
	/**
	 * Same gzip request as postGzipData, but it returns only the last line of the text response,
	 * or "" when the response is empty.
	 */
	public static String postGzipForText(String URL, byte[] postData) throws IOException {
		String retData = "";
		URL url = new URL(URL);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-encoding", "gzip");
		conn.setRequestProperty("Content-type", "application/octet-stream");
	    GZIPOutputStream gzout = new GZIPOutputStream(conn.getOutputStream());
	    gzout.write(postData);
	    gzout.flush();
	    gzout.close();
		BufferedReader in = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
		String line;
		while ((line = in.readLine()) != null) {
			ErrorLog.logError();
			retData = line;
		}
		in.close();
	    return retData;
	}
	public static void killBackgroundApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);
	}
	
	/**
	 * Deletes only the direct children. Subdirectories that are not empty stay, because
	 * File.delete fails on them.
	 */
	public static void deleteFilesIn(File path) {
		if(path != null) {
			File[] files = path.listFiles();
	    	if(files != null) {
		    	for(int i = 0; i < files.length; ++i) {
		    		files[i].delete();
		    	}
	    	}
	    }
	}
	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wm != null) {
			return wm.isWifiEnabled();
		} else {
			return false;
		}
	}
	/**
	 * The limit is 50 MiB, which is 52,428,800 bytes. A missing file has length 0 and is not
	 * large.
	 */
	public static boolean isLargeFile(String fullPath) {
		File f = new File(fullPath);
		if(f.length() > 50*1024*1024) {
			return true;
		}
		return false;
	}
	/**
	 * True only when there is an active network that is connected or connecting and reports itself
	 * available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		if(connectivityManager != null) {
			final NetworkInfo net = connectivityManager.getActiveNetworkInfo();
			if(net != null && net.isConnectedOrConnecting()) {
				return net.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Scans all installed packages for an exact name match. A system package with that name gives
	 * false.
	 */
	public static boolean isPackageInstalledNonSystem(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		java.util.List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); ++i) {
			try {
				PackageInfo packageInfo = packages.get(i);
				if(packageInfo != null && packageInfo.packageName != null) {
					ApplicationInfo ai = packageInfo.applicationInfo;
					if(ai != null) {
						if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
							if(packageInfo.packageName.compareTo(packageName) == 0) {
								return true;
							}
						}
					}
				}
			} catch(Exception e) {
				ErrorLog.logError();
			}
		}
		return false;
	}
	/**
	 * Checks for the two-byte ZIP signature at the start of the file. Files shorter than two
	 * bytes, or files that cannot be read, give false.
	 */
	public static boolean isZipFile(String path) {
		boolean result = false;
		int bytesRead;
		byte[] zipData = new byte[2];
		try {
			FileInputStream fis = new FileInputStream(path);
			bytesRead = fis.read(zipData);
			fis.close();
			if(bytesRead == 2) {
				if(zipData[0] == 0x50 && zipData[1] == 0x4B) {
					result = true;
				}
			}
		} catch (Exception e) {
			ErrorLog.logError();
		}
		return result;
	}
	/**
	 * Counts the files in the quarantine directory that WgqFileFilter accepts. It returns 0 when
	 * storage is unavailable or listing fails.
	 */
	public static int countQuarantineFiles(Context context) {
		int numFiles = 0;
		try {
			String quarExternalDir = AvUtils.getExternalSubdir(context, "quarantine");
			if(quarExternalDir != null) {
				File f = new File(quarExternalDir);
				numFiles = f.listFiles(new WgqFileFilter()).length;
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return numFiles;
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Drawable icon = null;
		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return icon;
	}
	/**
	 * Digests the string's default-charset bytes and returns zero-padded lowercase hex, or "" if
	 * the algorithm is unavailable.
	 */
	public static String hashString(String s) {
		String hashString = "";
		try {
		    MessageDigest complete = MessageDigest.getInstance("");
		    complete.update(s.getBytes());
		    byte hashBytes[] = complete.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hashBytes.length; ++i) {
				String part = Integer.toHexString(hashBytes[i] & 0xFF);
				if (part.length() == 1) {
					sb.append("0");
				}
				sb.append(part);
			}
			hashString = sb.toString();
		} catch(NoSuchAlgorithmException e) {
			ErrorLog.logError();
		}
		return hashString;
	}
	/**
	 * Builds the same row as getPackagesInfo for one package, but without the caller's hash.
	 * Because items are added as they are computed, an exception part-way returns a shorter,
	 * partial array, and an unknown package returns an empty one.
	 */
	public static JSONArray getPackageDetails(Context context, String pkgName) {
		JSONArray result = new JSONArray();
		PackageManager pm = context.getPackageManager();
		PermissionTable permissionTable = new PermissionTable();
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES);
			if(pi != null) { 
				ApplicationInfo ai = pi.applicationInfo;
				if(ai != null && ai.publicSourceDir != null) {
					String activityString = "";
					String receiverString = "";
					String serviceString = "";
					result.add(pi.packageName);
					String appName = ai.loadLabel(pm).toString();
					result.add(appName);
					result.add(pi.versionName);
					result.add(pi.versionCode);

					if(pi.activities != null) {
						for(ActivityInfo a : pi.activities) {
							activityString += a.name + ","; 
						}
					}
					if(pi.receivers != null) {
						for(ActivityInfo r : pi.receivers) { // broadcast receivers
							receiverString += r.name + ",";
						}
					}
					if(pi.services != null) { // services
						for(ServiceInfo s : pi.services) {
							serviceString += s.name + ",";
						}
					}
					
					File f = new File(ai.publicSourceDir);
					if(f.exists()) {
						// add apk size
						result.add(f.length());
						// add apk hash
						String fileHash = hashFile(ai.publicSourceDir);
						result.add(fileHash);
					} else {
						// apk size
						result.add(null);
						// hash
						result.add(null);
					}

					// add permissions flags to returned info
					long permissionFlags = 0;
					if(pi.requestedPermissions != null) {
						for(int j = 0; j < pi.requestedPermissions.length; ++j) {
							permissionFlags ^= permissionTable.permissionMask(pi.requestedPermissions[j]);
							ErrorLog.logError();
						}
					}
					result.add(permissionFlags);
					
					result.add(activityString);
					result.add(receiverString);
					result.add(serviceString);
					// add signature authority info
					if(pi.signatures != null && pi.signatures.length > 0) {
						result.add(AvUtils.certificateInfo(pi.signatures[0].toByteArray()));
					} else {
						result.add(null);
					}	
					// add file(:directory) count info
					result.add(AvUtils.countApkEntries(ai.publicSourceDir));
				}
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return result;

	}
	/**
	 * Posts the ongoing "system is protected" notification under id 12346, which replaces any
	 * warning shown with that id.
	 */
	public static void showProtectedNotification(Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ErrorLog.logEvent();
		final String notificationTitle = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.icon, notificationTitle, System.currentTimeMillis());		
		final Intent mainIntent = new Intent(context, MainView.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
		String text = context.getString(R.string.system_is_protected);
		notification.setLatestEventInfo(context, notificationTitle, text, contentIntent);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(12346, notification);	
	}
	/**
	 * A path that does not exist counts as deleted. A null path or a directory returns false.
	 */
	public static boolean deleteFile(String fullPath) {
		boolean deleted = false;
		if(fullPath != null) {
			File f = new File(fullPath);
			if(!f.exists()) {
				// nothing to delete
				deleted = true;
			} else if(f.isFile()) {
				deleted = f.delete();
			}
		}
		return deleted;
	}
	/**
	 * Returns the path of a named folder under the app's external cache dir and creates it if
	 * needed. It returns null when storage is not mounted, the cache dir is unavailable or mkdirs
	 * fails.
	 */
	public static String getExternalSubdir(Context context, String subdirectory) {
		String subdirPath = null;
		if(AvUtils.isExternalStorageMounted()) {
			File f = context.getExternalCacheDir();
			if(f != null) {
				subdirPath = f.getAbsolutePath() + "/" + subdirectory;
				final File dir = new File(subdirPath);
				if(!dir.exists()) {
					if(dir.mkdirs() != true) {
						subdirPath = null;
					}	
				}
			}
		}
		// it can be that we have no external storage available
		return subdirPath;
	}
	/**
	 * Reads at most the first 2048 bytes and decodes the header written by quarantineFile into a
	 * RuleInfo. label is the detection, flags is the flag, text is the package name, level is the
	 * header size and pattern is the original path. It returns null for a missing file, wrong
	 * magic, fewer than 10 bytes or a header larger than the bytes read.
	 */
	public static RuleInfo parseQuarantineHeader(String filePath) {
		int headerSize = 0;
		RuleInfo ri = null;
		File f = new File(filePath);
		if(f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				final byte[] buffer = new byte[2048];
				int bytesRead = fis.read(buffer);
				String detection = null;
				byte flags = 0;
				String packageName = null;
				String fullPath = null;
				if(bytesRead > 0) {
					// An empty file (bytesRead 0 or less) skips this block, so a RuleInfo with
					// null strings and level 0 is still returned below.
					if(buffer[0] != 0x77 || buffer[1] != 0x67 || buffer[2] != 0x71 || bytesRead < 10) {
						fis.close();
						return null;
					} else {
						final ByteBuffer buf = ByteBuffer.allocate(4);
						buf.put(buffer[3]);
						buf.put(buffer[4]);
						buf.put(buffer[5]);
						buf.put(buffer[6]);
						buf.rewind();
						// Bytes 3 to 6 hold the big-endian header size. For example, {0,0,0,26}
						// gives 26, which restoreQuarantineFile skips before decoding.
						headerSize = buf.getInt();
						if(headerSize > bytesRead) {
							fis.close();
							return null;
						}
						flags = buffer[7];
						int verifyOffset = 8;
						// The detection length is read unsigned, so a stored byte of 0xC8 means
						// 200, not -56.
						int stringSize = buffer[verifyOffset++] & 0xFF;
						final ByteBuffer dbuf = ByteBuffer.allocate(stringSize);
						for(int i = 0; i < stringSize; ++i) {
							dbuf.put(buffer[verifyOffset++]);
						}
						detection = new String(dbuf.array());
						// Flag 0 is followed by a 4-byte path length and the path. Any other flag
						// is followed by a 1-byte package-name length and the name.
						if(flags == 0) {
							final ByteBuffer obuf = ByteBuffer.allocate(4);
							obuf.put(buffer[verifyOffset++]);
							obuf.put(buffer[verifyOffset++]);
							obuf.put(buffer[verifyOffset++]);
							obuf.put(buffer[verifyOffset++]);
							obuf.rewind();
							stringSize = obuf.getInt();
							final ByteBuffer ibuf = ByteBuffer.allocate(stringSize);
							for(int i = 0; i < stringSize; ++i) {
								ibuf.put(buffer[verifyOffset++]);
							}
							fullPath = new String(ibuf.array());
						} else {
							stringSize = buffer[verifyOffset++] & 0xFF;
							final ByteBuffer pbuf = ByteBuffer.allocate(stringSize);
							for(int i = 0; i < stringSize; ++i) {
								pbuf.put(buffer[verifyOffset++]);
							}
							packageName = new String(pbuf.array());
						}
					}
				}
				fis.close();
				// Fields of RuleInfo are reused to carry the header values.
				ri = new RuleInfo();
				ri.label = detection;
				ri.flags = flags;
				ri.text = packageName;
				ri.level = headerSize;
				ri.pattern = fullPath;
			} catch(Exception e) {
				ErrorLog.logError();
			}
		} else {
			ri = null;
		}
		return ri;
	}
	public static void cancelProtectedNotification(Context context) {
		cancelNotification(context, 12346);
	}
	/**
	 * Writes the decoded body back and returns the destination path, or null when the header
	 * cannot be parsed or any step throws. A file quarantined by path goes back to its original
	 * location, and an installed app goes to tmp/<package>.apk for reinstalling.
	 */
	public static String restoreQuarantineFile(Context context, String path) {
		String restoreFilePath = null;
		try {
			RuleInfo ri = parseQuarantineHeader(path);
			if(ri != null) {
				byte[] buffer = new byte[2048];
				String destPath = null;
				if(ri.flags == 0) {		// full path to stick with....
					destPath = ri.pattern;
				} else {
					String tmpExternalDir = AvUtils.getExternalSubdir(context, "tmp");
					destPath = tmpExternalDir + "/" + ri.text + ".apk";
				}
				if(destPath != null) {
					File sourceFile = new File(path);
					FileInputStream is = new FileInputStream(sourceFile);
					File destFile = new File(destPath);
					FileOutputStream os = new FileOutputStream(destFile);
					// The header is skipped with one read of exactly ri.level bytes. If that read
					// returns fewer bytes, the body is not written, the destination stays empty,
					// and its path is still returned.
					int bytesRead = is.read(buffer, 0, ri.level);
					if(bytesRead == ri.level) {
						// seek to position in inputStream
						while((bytesRead = is.read(buffer)) > 0) {
							// xor bytes in buffer
							for(int i = 0; i < bytesRead; ++i) {
								// XORing again with the quarantine constant gives back the
								// original bytes.
								buffer[i] ^= 0xFFFFFFB3;
							}
							os.write(buffer, 0, bytesRead);
						}
					}
					is.close();
					os.close();
					restoreFilePath = destPath;
				}
			}
		} catch(Exception e) {
			ErrorLog.logError();
		}
		return restoreFilePath;
	}
	/**
	 * Matches only the file name, ignoring case, so "AUTORUN.INF" in any folder counts.
	 */
	public static boolean isAutorunFile(String fullPath) {
		ErrorLog.logError();
		return (new File(fullPath).getName().toLowerCase().equals("autorun.inf"));
	}
	/**
	 * Returns 12 counts. Index 0 is the number of adware apps, and indexes 1 to 11 are the numbers
	 * of non-system apps requesting each permission group listed below. Packages without requested
	 * permissions, system packages, and packages that can no longer be resolved are left out.
	 */
	public static Integer[] countPermissionCategories(Context context) {
		PackageManager pm = context.getPackageManager();
		java.util.List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);		
		Integer[] counters = new Integer[12];
		for(int i = 0; i < counters.length; ++i) {
			counters[i] = 0;
		}
		// adware count comes from a fresh adware scan
		List adwareApps = getAdwareApps(context, true);
		// This forces a rescan, which also replaces adwareCache.
		counters[0] = adwareApps.size();
		for(PackageInfo pi : installedPackages) {
			// read permissions from pinfo - if available
			ErrorLog.logError();
			if(pi.requestedPermissions == null) {
				continue;
			}
			// skip system packages
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pi.packageName, 0);
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					continue;
				}
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			// identify permission patterns
			// 	1	READ_CONTACTS 
			// 	2	PHONE_STATE 
			// 	3	RECEIVE_SMS 
			// 	4	LOCATION 
			// 	5	GET_ACCOUNTS
			// 	6	CALL_ 
			// 	7	SEND_SMS 
			//	8	READ_HISTORY_BOOKMARKS
			// 	9	SETTINGS
			// 	10	CHANGE_NETWORK_STATE
			// 	11	permission.INSTALL_SHORTCUT
			int[] occuranceFlags = new int[12];
			
			// Each permission string matches at most one group, the first in the else-if order,
			// and occuranceFlags keeps each group to one count per package. For example,
			// ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION together add 1 to index 4.
			for(int i = 0; i < pi.requestedPermissions.length; ++i) {
				// count each pattern at most once per package
				if(occuranceFlags[1] == 0 && pi.requestedPermissions[i].indexOf("android.permission.READ_CONTACTS") != -1) {
					counters[1] += 1;
					occuranceFlags[1] += 1;
				} else if(occuranceFlags[2] == 0 && pi.requestedPermissions[i].indexOf("android.permission.READ_PHONE_STATE") != -1) {
					counters[2] += 1;
					occuranceFlags[2] += 1;
				} else if(occuranceFlags[3] == 0 && pi.requestedPermissions[i].indexOf("android.permission.RECEIVE_SMS") != -1) {
					counters[3] += 1;
					occuranceFlags[3] +=  1;
				} else if(occuranceFlags[4] == 0 && pi.requestedPermissions[i].indexOf("LOCATION") != -1) {
					counters[4] += 1;
					occuranceFlags[4] += 1;
				} else if(occuranceFlags[5] == 0 && pi.requestedPermissions[i].indexOf("android.permission.GET_ACCOUNTS") != -1) {
					counters[5] += 1;
					occuranceFlags[5] += 1;
				} else if(occuranceFlags[6] == 0 && pi.requestedPermissions[i].indexOf("CALL_") != -1) {
					counters[6] += 1;
					occuranceFlags[6] += 1;
				} else if(occuranceFlags[7] == 0 && pi.requestedPermissions[i].indexOf("SEND_SMS") != -1) {
					counters[7] += 1;
					occuranceFlags[7] += 1;
				} else if(occuranceFlags[8] == 0 && pi.requestedPermissions[i].indexOf("READ_HISTORY_BOOKMARKS") != -1) {
					counters[8] += 1;
					occuranceFlags[8] += 1;
				} else if(occuranceFlags[9] == 0 && pi.requestedPermissions[i].indexOf("SETTINGS") != -1) {
					counters[9] += 1;
					occuranceFlags[9] += 1;
				} else if(occuranceFlags[10] == 0 && pi.requestedPermissions[i].indexOf("android.permission.CHANGE_NETWORK_STATE") != -1) {
					counters[10] += 1;
					occuranceFlags[10] += 1;
				} else if(occuranceFlags[11] == 0 && pi.requestedPermissions[i].indexOf("permission.INSTALL_SHORTCUT") != -1) {
					counters[11] += 1;
					occuranceFlags[11] += 1;
				}
			}//matched patterns
		}
		return counters;
	}
	/**
	 * Returns the "Engine" value from the "DBPrefs" preferences, or "" when unset or when context
	 * is null.
	 */
	public static String getEngine(Context context) {
		String engine = "";
		if(context != null) {
			final SharedPreferences appPrefs = context.getSharedPreferences("DBPrefs", 0);
			engine = appPrefs.getString("Engine", "");
		}
		return engine;
	}
	/**
	 * Returns an unchecked AppListItem for each non-system app whose requested permissions contain
	 * rule as a substring. Each app is added at most once because of the break.
	 */
	public static List getAppsWithPermission(Context context, String rule) {
		List list = new ArrayList();
		PackageManager pm = context.getPackageManager();
		java.util.List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);		
		for(PackageInfo pi : packages) {
			// read permissions from pinfo - if available
			ErrorLog.logError();
			if(pi.requestedPermissions == null) {
				continue;
			}
			ApplicationInfo appInfo = null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(pi.packageName, 0);
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					continue;
				}
			} catch (PackageManager.NameNotFoundException e) {
				appInfo = null;
			}
			// A package whose ApplicationInfo lookup fails is still listed, using its package name
			// as the title.
			String label = appInfo != null ? pm.getApplicationLabel(appInfo).toString() : pi.packageName;
			for(int i = 0; i < pi.requestedPermissions.length; ++i) {
				// check if we have a match with some pattern
				if(pi.requestedPermissions[i].indexOf(rule) != -1) {
					AppListItem listItem = new AppListItem();
					listItem.title = label;
					listItem.packageName = pi.packageName;
					listItem.icon = pi.applicationInfo.loadIcon(context.getPackageManager());
					if(listItem.icon != null) {
						listItem.icon = scaleIcon(listItem.icon);
					}
					listItem.checked = false;
					list.add(listItem);
					break;
				}
			}
		}
		return list;		
	}
	/**
	 * Returns the name of the first account of type "com.google", or null when there is none.
	 */
	public static String getGoogleAccount(Context context) {
		String accountName = null;
		Account [] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if(accounts != null && accounts.length > 0) {
			accountName = accounts[0].name;
		}
		return accountName;
	}	

	// the app details screen is opened differently depending on the API level
	@SuppressLint("NewApi")
	public static void openAppSettings(Context context, String packageName) {
		final Intent intent = new Intent();	    
	    final int apiLevel = android.os.Build.VERSION.SDK_INT;
	    if (apiLevel >= 9) {
	        intent.setAction(
	            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        final Uri data = Uri.fromParts("package", packageName, null);
	        intent.setData(data);
	    } else {
	        // Below API 9 the InstalledAppDetails activity is started directly. API 8 reads the
	        // package from the "pkg" extra, and older levels from
	        // "com.android.settings.ApplicationPkgName".
	        final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	        intent.putExtra(appPkgName, packageName);
	    }
	    context.startActivity(intent);	    
	}
	/**
	 * Returns the ISO 639-2 three-letter code of the current locale, for example "eng".
	 */
	public static String getLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getISO3Language();
	}
	/**
	 * Stores the value that getEngine reads, committed synchronously. A null context does nothing.
	 */
	public static void setEngine(Context context, String engineName) {
		if(context != null) {
			final SharedPreferences appPrefs = context.getSharedPreferences("DBPrefs", 0);
			final SharedPreferences.Editor prefsEditor = appPrefs.edit();
			prefsEditor.putString("Engine", engineName);
			prefsEditor.commit();
		}
	}
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	
	/**
	 * Packs three database settings into a bitmask. Bit 1 comes from the first isAppInfoEnabled
	 * check, bit 2 from "adware" and bit 4 from "scan_archives". For example, adware and archives
	 * enabled without the first setting gives 6.
	 */
	public static int getScanFlags(Context context) {
		int scanFlags = 0;
		ScanDatabase db = new ScanDatabase(context);
		if(db.isAppInfoEnabled("")) {
			scanFlags |= 1;
		}

		if(db.isAppInfoEnabled("adware")) {
			scanFlags |= 2;
		}
		if(db.isAppInfoEnabled("scan_archives")) {
			scanFlags |= 4;
		}
		return scanFlags;		
	}

}
