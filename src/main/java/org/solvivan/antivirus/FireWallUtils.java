package org.solvivan.antivirus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Per-app firewall: iptables rules matched by app uid on the Wi-Fi and mobile interfaces, run as a
 * script through the root shell (the setting root.shell, "su" on a device). State is kept in the
 * "FireWallPrefs" preferences: Enabled, BlockMode (whitelist/blacklist) and the ticked uids.
 */
public final class FireWallUtils {
	public static FireWallRule[] cachedRules = null;

	private static final String CHAIN = "avfirewall";
	private static final String[] WIFI_IFACES = { "wlan+", "eth+", "tiwlan+" };
	private static final String[] MOBILE_IFACES = { "rmnet+", "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "ccmni+" };

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("FireWallPrefs", 0);
	}

	/**
	 * The installed apps, one rule per uid, with the ticks saved by the last apply; cached until a
	 * reload is asked for.
	 */
	public static FireWallRule[] getRules(Context context, boolean reload) {
		// A reload rebuilds the list and drops the ticks not yet saved by rulesApplied.
		if (cachedRules != null && !reload) {
			return cachedRules;
		}
		// Saved as "10050|10061|". An empty setting splits to one empty string, which matches no
		// uid.
		List wifi = Arrays.asList(prefs(context).getString("WifiUids", "").split("\\|"));
		List mobile = Arrays.asList(prefs(context).getString("MobileUids", "").split("\\|"));
		PackageManager pm = context.getPackageManager();
		HashMap byUid = new HashMap();
		List rules = new ArrayList();
		for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
			FireWallRule rule = (FireWallRule) byUid.get(ai.uid);
			String name = ai.loadLabel(pm).toString();
			// A later app on the same uid only adds its label; icon and ticks come from the first.
			if (rule != null) {
				String[] names = Arrays.copyOf(rule.names, rule.names.length + 1);
				names[rule.names.length] = name;
				rule.names = names;
				continue;
			}
			rule = new FireWallRule();
			rule.uid = ai.uid;
			rule.names = new String[] { name };
			rule.icon = ai.loadIcon(pm);
			rule.wifiChecked = wifi.contains(String.valueOf(ai.uid));
			rule.mobileChecked = mobile.contains(String.valueOf(ai.uid));
			byUid.put(ai.uid, rule);
			rules.add(rule);
		}
		cachedRules = (FireWallRule[]) rules.toArray(new FireWallRule[rules.size()]);
		return cachedRules;
	}

	/** Loads the rules in the background so that the screen can show them. */
	public static void applyRules(Context context, boolean reload) {
		getRules(context, reload);
	}

	public static boolean isEnabled(Context context) {
		return prefs(context).getBoolean("Enabled", false);
	}

	public static void setEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("Enabled", enabled).commit();
	}

	/** The firewall can be switched on only where the root shell answers. */
	public static boolean hasAppliedRules(Context context) {
		// The script only tests that the root shell starts and exits with 0.
		return runAsRoot("exit 0\n");
	}

	/** Ticks are kept in the rules whether the firewall is on or off. */
	public static boolean canEditRules(Context context) {
		return true;
	}

	/** There is no setting to silence the firewall's toasts. */
	public static boolean isNotificationEnabled(Context context) {
		return true;
	}

	/** Saves the ticks and replaces the firewall chain with rules for them; true on success. */
	public static boolean rulesApplied(Context context) {
		FireWallRule[] rules = getRules(context, false);
		boolean whitelist = prefs(context).getString("BlockMode", "whitelist").equals("whitelist");
		String wifiUids = "", mobileUids = "";
		// Purging first lets the rules be applied again without duplicate chains.
		StringBuilder script = new StringBuilder(purgeScript());
		script.append("iptables -N " + CHAIN + "\niptables -A OUTPUT -j " + CHAIN + "\n");
		// Whitelist lets ticked uids through and rejects the rest. Blacklist rejects only ticked
		// uids.
		String target = whitelist ? "RETURN" : "REJECT";
		for (FireWallRule rule : rules) {
			// E.g. "iptables -A avfirewall -o wlan+ -m owner --uid-owner 10050 -j RETURN".
			String match = "-m owner --uid-owner " + rule.uid + " ";
			if (rule.wifiChecked) {
				wifiUids += rule.uid + "|";
				appendRules(script, WIFI_IFACES, match, target);
			}
			if (rule.mobileChecked) {
				mobileUids += rule.uid + "|";
				appendRules(script, MOBILE_IFACES, match, target);
			}
		}
		// These catch-all rejects must follow the per-uid RETURN rules, since iptables stops at
		// the first match.
		if (whitelist) {
			appendRules(script, WIFI_IFACES, "", "REJECT");
			appendRules(script, MOBILE_IFACES, "", "REJECT");
		}
		// Ticks are saved before the script runs, so they stay even if root fails.
		prefs(context).edit().putString("WifiUids", wifiUids).putString("MobileUids", mobileUids).commit();
		return runAsRoot(script.toString());
	}

	/** Removes the firewall chain; true on success. */
	public static boolean rulesPurged(Context context) {
		return runAsRoot(purgeScript());
	}

	private static String purgeScript() {
		// Unhook, flush, then delete: a chain cannot be deleted while referenced or non-empty.
		// Errors are hidden for a missing chain.
		return "iptables -D OUTPUT -j " + CHAIN + " 2>/dev/null\niptables -F " + CHAIN + " 2>/dev/null\niptables -X " + CHAIN + " 2>/dev/null\n";
	}

	private static void appendRules(StringBuilder script, String[] ifaces, String match, String target) {
		for (String iface : ifaces) {
			script.append("iptables -A " + CHAIN + " -o " + iface + " " + match + "-j " + target + "\n");
		}
	}

	/** Runs the script through the root shell and tells whether it exited with 0. */
	private static boolean runAsRoot(String script) {
		try {
			// The setting is split on single spaces into the command and its arguments.
			Process process = new ProcessBuilder(System.getProperty("root.shell", "su").split(" ")).redirectErrorStream(true).start();
			OutputStream out = process.getOutputStream();
			out.write(script.getBytes());
			out.close();
			InputStream in = process.getInputStream();
			// The output is drained so the shell cannot block on a full pipe before waitFor.
			while (in.read() != -1) {
			}
			return process.waitFor() == 0;
		} catch (Exception e) {
			// Any failure, including a missing shell, counts as not applied.
			ErrorLog.logError();
			return false;
		}
	}
}
