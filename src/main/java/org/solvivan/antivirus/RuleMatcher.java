/*
 * Matches an APK file against rules read from a JSON rules file. load decodes the file with
 * CryptoUtil, parses it and turns each row of the root array's element 1 into a RuleFilter.
 * findRule reads the APK's package name, label, version code, permission bit mask and component
 * name lists, plus values AvUtils derives from the first signature and from the file. It returns
 * the name of the first rule whose set conditions all fit. These values live in fields overwritten
 * by each parse, so the getters reflect the APK parsed most recently, and findRule returns null
 * until a load has succeeded.
 */
package org.solvivan.antivirus;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.solvivan.av.util.AvUtils;
import org.solvivan.av.util.PermissionTable;
import org.solvivan.av.util.RuleFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleMatcher {
	private Context context;
	private static final String logTag = RuleMatcher.class.getSimpleName();
	private String label;
	private String packageName;
	/**
	 * Holds the RuleFilter entries built by load and stays null until a load reaches the rules
	 * array.
	 */
	private List rules = null;

	private boolean loaded = false;
	private int versionCode;
	/**
	 * This is the union of the PermissionTable masks of every requested permission that the table
	 * recognizes.
	 */
	private long permissionFlags = 0;
	/**
	 * Component names are each followed by a comma, for example "a.Main,a.Settings,", so one regex
	 * search can cover the whole list.
	 */
	private String activityNames = "";
	private String receiverNames = "";
	private String serviceNames = "";
	private String signatureHash = "";
	/**
	 * This field is not cleared at the start of parseApk, so after a failed parse it still holds
	 * the last successful APK's value.
	 */
	private String sourcePathHash = "";
	private PermissionTable permissionMap = new PermissionTable();

	public RuleMatcher() {
		loaded = false;
	}

	/**
	 * Resets the extracted fields, then fills them from PackageManager's archive info for the
	 * file. It returns true only when the archive parses and has a package name. Any exception is
	 * logged and yields false, which can leave fields reset or only partly filled.
	 */
	private boolean parseApk(String apkPath) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}
		try {
			permissionFlags = 0;
			label = "";
			versionCode = -1;
			activityNames = "";
			receiverNames = "";
			serviceNames = "";
			signatureHash = "";

			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
					apkPath, PackageManager.GET_ACTIVITIES
							| PackageManager.GET_SERVICES
							| PackageManager.GET_RECEIVERS
							| PackageManager.GET_PERMISSIONS
							| PackageManager.GET_SIGNATURES
							| PackageManager.GET_META_DATA);
			if (packageInfo != null && packageInfo.packageName != null) {
				// Archive info carries no install path; setting both dirs lets loadLabel read the
				// label from this APK's resources.
				packageInfo.applicationInfo.sourceDir = apkPath;
				packageInfo.applicationInfo.publicSourceDir = apkPath;
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				packageName = packageInfo.packageName;

				if (applicationInfo != null) {
					CharSequence name = applicationInfo
							.loadLabel(packageManager);
					if (name != null) {
						label = name.toString();
					}
				}
				versionCode = packageInfo.versionCode;
				if (packageInfo.requestedPermissions != null) {
					for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
						// An unrecognized permission gives mask 0 and adds nothing; for example,
						// masks 0x1 and 0x4 give flags 0x5.
						long permissionMask = permissionMap
								.permissionMask(packageInfo.requestedPermissions[i]);
						if (permissionMask != 0) {
							permissionFlags = (permissionFlags | permissionMask);
						}
					}
				}
				if (packageInfo.activities != null) {
					for (ActivityInfo component : packageInfo.activities) {
						activityNames = activityNames + component.name + ",";
					}
				}
				if (packageInfo.receivers != null) {
					for (ActivityInfo component : packageInfo.receivers) {
						receiverNames = receiverNames + component.name + ",";
					}
				}
				if (packageInfo.services != null) {
					for (ServiceInfo component : packageInfo.services) {
						serviceNames = serviceNames + component.name + ",";
					}
				}
				if (packageInfo.signatures != null
						&& packageInfo.signatures.length > 0) {
					// Only the first signature is used even when the archive has several.
					signatureHash = AvUtils
							.certificateInfo(packageInfo.signatures[0]
									.toByteArray());
				}
				sourcePathHash = AvUtils.countApkEntries(apkPath);
				return true;
			}
		} catch (Exception e) {
			ErrorLog.logError();
		}
		return false;
	}

	/**
	 * Returns 0 on success. It returns -14 for a missing, unparseable or empty file, a null rules
	 * element or any exception, including a non-numeric version or permission column. loaded
	 * becomes true only when 0 is returned.
	 */
	public final int load(String path, Context context) {
		this.context = context;
		try {
			String rulesFileName = path + "";
			File file = new File(rulesFileName);
			if (!file.exists()) {
				ErrorLog.logError();
				return -14;
			}
			String text = CryptoUtil
					.decodeToString(AvUtils.readFileBytes(file));
			Object object = JSONValue.parse(text);
			if (object == null) {
				return -14;
			}
			JSONArray rootArray = (JSONArray) object;
			if (rootArray.size() == 0) {
				return -14;
			}
			ErrorLog.logError();
			// Only element 1 of the root array is read as the rule rows; element 0 is ignored.
			object = rootArray.get(1);
			if (object == null) {
				return -14;
			}
			rules = new ArrayList();
			JSONArray rulesArray = (JSONArray) rootArray.get(1);
			for (int rowIndex = 0; rowIndex < rulesArray.size(); rowIndex++) {
				// A null row stops reading, so any rows after it are never added.
				if (rulesArray.get(rowIndex) == null) {
					break;
				}
				JSONArray ruleRoot = (JSONArray) rulesArray.get(rowIndex);
				RuleFilter rule = new RuleFilter();
				boolean ignoreRule = false;
				// Columns: 0 name, 1 label, 2 package, 3 version code,
				// 4 activities, 5 receivers, 6 services, 7 permission mask,
				// 8 signature, 9 source hash; any further non-empty column
				// drops the rule
				for (int valueIndex = 0; valueIndex < ruleRoot.size(); valueIndex++) {
					object = ruleRoot.get(valueIndex);
					if (object != null) {
						if (valueIndex == 0) {
							rule.name = object.toString();
						} else if (valueIndex == 1) {
							rule.labelPattern = object.toString();
						} else if (valueIndex == 2) {
							rule.packagePattern = object.toString();
						} else if (valueIndex == 3) {
							rule.versionCode = Integer.parseInt(object.toString());
						} else if (valueIndex == 4) {
							rule.activityPattern = object.toString();
						} else if (valueIndex == 5) {
							rule.receiverPattern = object.toString();
						} else if (valueIndex == 6) {
							rule.servicePattern = object.toString();
						} else if (valueIndex == 7) {
							rule.requiredPermissions = Integer.parseInt(object.toString());
						} else if (valueIndex == 8) {
							rule.signaturePattern = object.toString();
						} else if (valueIndex == 9) {
							rule.sourceHashPattern = object.toString();
						} else if (valueIndex > 9
								&& !object.toString().equals("")) {
							ignoreRule = true;
						}
					}
				}
				if (!ignoreRule) {
					rules.add(rule);
				}
			}

		} catch (Exception e) {
			ErrorLog.logError();
			return -14;
		}
		loaded = true;
		return 0;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getApkPackageName(String apkPath) {
		if (parseApk(apkPath)) {
			return packageName;
		} else {
			return "";
		}
	}

	// Returns the name of the first rule whose conditions all match the APK
	public final String findRule(String path) {
		// Returns null when no load has succeeded, the APK fails to parse, no rule list exists or
		// no rule fits. Each check that fails moves on to the next rule, so rule order decides
		// which name wins.
		if (loaded && parseApk(path)) {
			if (rules == null) {
				return null;
			}
			for (RuleFilter rule : (List<RuleFilter>) rules) {
				// Every permission bit the rule asks for must be present; for example, required
				// 0x5 passes against flags 0x7 but fails against 0x6. A value of zero or below
				// sets no requirement.
				if (rule.requiredPermissions > 0 && (rule.requiredPermissions & this.permissionFlags) != rule.requiredPermissions) {
					continue;
				}
				// A rule versionCode of -1 accepts any version.
				if (rule.versionCode != -1 && rule.versionCode != this.versionCode) {
					continue;
				}
				// Text conditions are case-insensitive regex searches with find, so unanchored
				// "bank" matches "com.example.Bank.app"; each pattern is compiled anew on every
				// call.
				if (rule.packagePattern != "") {
					Pattern pattern = Pattern.compile(rule.packagePattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.packageName);
					if (!mather.find()) {
						continue;
					}
				}
				if (rule.labelPattern != "") {
					Pattern pattern = Pattern.compile(rule.labelPattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.label);
					if (!mather.find()) {
						continue;
					}
				}
				if (rule.activityPattern != "") {
					Pattern pattern = Pattern.compile(rule.activityPattern,
							Pattern.CASE_INSENSITIVE);
					// Because the names are comma-joined, a pattern can match a component anywhere
					// in the list or span two of them.
					Matcher mather = pattern.matcher(this.activityNames);
					if (!mather.find()) {
						continue;
					}
				}
				if (rule.receiverPattern != "") {
					Pattern pattern = Pattern.compile(rule.receiverPattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.receiverNames);
					if (!mather.find()) {
						continue;
					}
				}
				if (rule.servicePattern != "") {
					Pattern pattern = Pattern.compile(rule.servicePattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.serviceNames);
					if (!mather.find()) {
						continue;
					}
				}
				// Unlike the earlier text conditions, the signature and source-hash conditions
				// also count as unset when null.
				if (rule.signaturePattern != null && rule.signaturePattern != "") {
					Pattern pattern = Pattern.compile(rule.signaturePattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.signatureHash);
					if (!mather.find()) {
						continue;
					}
				}
				if (rule.sourceHashPattern != null && rule.sourceHashPattern != "") {
					Pattern pattern = Pattern.compile(rule.sourceHashPattern,
							Pattern.CASE_INSENSITIVE);
					Matcher mather = pattern.matcher(this.sourcePathHash);
					if (!mather.find()) {
						continue;
					}
				}
				return rule.name;
			}
		}
		return null;
	}

	public final String getSignatureHash() {
		return signatureHash;
	}

	public final boolean isLoaded() {
		return loaded;
	}
}
