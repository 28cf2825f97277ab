/*
 * Tests the firewall screen: its password dialog, the app list that puts ticked apps first, the
 * blacklist/whitelist choice and the master switch. Switching on runs a delayed handler that sends
 * iptables commands to the shell named by the root.shell property, which writes them to a log
 * file. Each test reads that log and checks the rules for each ticked uid and interface.
 * FireWallUtils.cachedRules and the log are reset before each test so that no rules are carried
 * over.
 */
package org.solvivan.av.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.FireWallUtils;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.PrivacyApps.app;
import static org.solvivan.av.view.PrivacyApps.install;
import static org.solvivan.av.view.PrivacyApps.row;
import static org.solvivan.av.view.PrivacyApps.text;
import static org.solvivan.av.view.PrivacyApps.waitFor;

/**
 * The firewall screen, switching it on and off, and the rules FireWallUtils builds for
 * whitelist/blacklist x Wi-Fi/3G, as the root shell stand-in (the setting root.shell) received them.
 */
@RunWith(RobolectricTestRunner.class)
public class FireWallViewTest {
	/**
	 * The log sits relative to the directory holding the root.shell program, so it moves with that
	 * property.
	 */
	private final File log = new File(new File(System.getProperty("root.shell")).getParentFile(), "../../target/rootshell.log");

	@Before
	public void setUp() {
		// Clears the static rule cache, or a rule script built in an earlier test could be reused.
		FireWallUtils.cachedRules = null;
		log.delete();
		// Three apps with uids 10001 to 10003 let each rule be traced back to one app.
		install(app("com.example.mail", "Mail", 10001), app("com.example.browser", "Browser", 10002), app("com.example.zed", "Zed", 10003));
	}

	private static SharedPreferences prefs() {
		// The screen keeps its password and block mode in these shared preferences.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FireWallPrefs", 0);
	}

	private static ListView list(FireWallView view) throws InterruptedException {
		ListView list = (ListView) view.findViewById(R.id.listview);
		// The adapter is set after the app list loads, so the test waits for it before reading
		// rows.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static View rowOf(ListView list, String label) {
		// Searches by label because the row order changes once apps are ticked; a missing label
		// fails with that label as the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.itemtext).equals(label)) {
				return row(list, i);
			}
		}
		throw new AssertionError(label);
	}

	private static void tick(ListView list, String label, int box) {
		rowOf(list, label).findViewById(box).performClick();
	}

	private static void chooseMode(FireWallView view, int mode) {
		view.findViewById(R.id.bnMode).performClick();
		// The mode dialog's item 0 is Whitelist, as the button text later shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(mode);
	}

	private static void enter(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.pass_input)).setText(password);
		dialog.findViewById(R.id.pass_ok).performClick();
	}

	/** Runs the delayed apply/purge handler and returns what the root shell received. */
	private String shell() throws Exception {
		// Advances the looper 200 ms so the delayed apply or purge runs; an absent log gives "",
		// meaning no command was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}

	@Test
	public void passwordGuardsTheListWhereTickedAppsComeFirst() throws Exception {
		prefs().edit().putString("Password", "secret").commit();
		FireWallView view = Robolectric.setupActivity(FireWallView.class);
		Dialog first = ShadowDialog.getLatestDialog();
		// A wrong password shows a fresh dialog, and the list stays without an adapter.
		enter(first, "guess");
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		assertNull(((ListView) view.findViewById(R.id.listview)).getAdapter());
		enter(again, "secret");
		ListView list = list(view);
		// With nothing ticked, Browser comes first of the three apps.
		assertEquals("Browser", text(row(list, 0), R.id.itemtext));
		tick(list, "Zed", R.id.itemcheck_wifi);
		// Changing the mode rebuilds the list, and Zed moves first because only it is ticked.
		chooseMode(view, 0);
		assertEquals("Whitelist", ((Button) view.findViewById(R.id.bnMode)).getText().toString());
		assertEquals("whitelist", prefs().getString("BlockMode", ""));
		View zed = row(list, 0);
		assertEquals("Zed", text(zed, R.id.itemtext));
		assertTrue(((CheckBox) zed.findViewById(R.id.itemcheck_wifi)).isChecked());
		assertFalse(((CheckBox) zed.findViewById(R.id.itemcheck_3g)).isChecked());
	}

	@Test
	public void blacklistRulesAreAppliedForTheTickedUidsAndPurgedWhenSwitchedOff() throws Exception {
		FireWallView view = Robolectric.setupActivity(FireWallView.class);
		ListView list = list(view);
		assertEquals("Firewall (disabled)", view.getTitle().toString());
		tick(list, "Mail", R.id.itemcheck_wifi);
		tick(list, "Browser", R.id.itemcheck_3g);
		CheckBox master = (CheckBox) view.findViewById(R.id.checkBoxFirewall);
		master.performClick();
		// Only the ticked app and interface pairs get a rule: Mail's uid on Wi-Fi and Browser's on
		// 3G.
		String script = shell();
		assertEquals("Firewall rules applied", ShadowToast.getTextOfLatestToast());
		assertTrue(master.isChecked());
		assertEquals("Firewall (enabled)", view.getTitle().toString());
		// In blacklist mode each ticked uid is rejected on its own interface, wlan+ for Wi-Fi and
		// rmnet+ for 3G, with no catch-all reject.
		assertTrue(script, script.contains("iptables -A avfirewall -o wlan+ -m owner --uid-owner 10001 -j REJECT\n"));
		assertTrue(script.contains("iptables -A avfirewall -o rmnet+ -m owner --uid-owner 10002 -j REJECT\n"));
		assertFalse(script.contains("-o rmnet+ -m owner --uid-owner 10001 "));
		assertFalse(script.contains("-o wlan+ -m owner --uid-owner 10002 "));
		assertFalse(script.contains("10003"));
		assertFalse(script.contains("-o wlan+ -j REJECT"));

		// Deleting the log first means the next script holds only what switching off sent.
		log.delete();
		master.performClick();
		script = shell();
		assertEquals("Firewall rules removed", ShadowToast.getTextOfLatestToast());
		assertFalse(FireWallUtils.isEnabled(view));
		// Switching off unhooks the avfirewall chain from OUTPUT and appends no rules.
		assertTrue(script.contains("iptables -D OUTPUT -j avfirewall"));
		assertFalse(script.contains("iptables -A"));
	}

	@Test
	public void whitelistLetsOnlyTickedUidsOutAndSavedTicksAreReappliedOnBack() throws Exception {
		FireWallView view = Robolectric.setupActivity(FireWallView.class);
		ListView list = list(view);
		chooseMode(view, 0);
		tick(list, "Mail", R.id.itemcheck_wifi);
		((CheckBox) view.findViewById(R.id.checkBoxFirewall)).performClick();
		String script = shell();
		// In whitelist mode ticked uids RETURN, and a catch-all REJECT follows on both interfaces,
		// so unticked apps are cut off.
		assertTrue(script.contains("iptables -A avfirewall -o wlan+ -m owner --uid-owner 10001 -j RETURN\n"));
		assertTrue(script.contains("iptables -A avfirewall -o wlan+ -j REJECT\n"));
		assertTrue(script.contains("iptables -A avfirewall -o rmnet+ -j REJECT\n"));
		assertFalse(script.contains("-o rmnet+ -m owner --uid-owner 10001 "));

		// Clears the cache and log so the back key must rebuild the rules from the saved ticks.
		FireWallUtils.cachedRules = null;
		log.delete();
		view = Robolectric.setupActivity(FireWallView.class);
		assertTrue(((CheckBox) rowOf(list(view), "Mail").findViewById(R.id.itemcheck_wifi)).isChecked());
		// Back reapplies the saved rules before the screen finishes.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shell().contains("--uid-owner 10001 -j RETURN"));
		assertTrue(view.isFinishing());
	}

	@Test
	public void appsInstalledSinceTheListWasReadShowOnceFlagged() throws Exception {
		// Counts the list before a new app is installed.
		int before = list(Robolectric.setupActivity(FireWallView.class)).getAdapter().getCount();
		install(app("com.example.new", "Newcomer", 10009));
		ScanDatabase db = new ScanDatabase(RuntimeEnvironment.getApplication());
		// The fw_new_app flag makes the next screen read the app list again and then clear the
		// flag.
		db.updateAppInfoFlag("fw_new_app", true);
		ListView list = list(Robolectric.setupActivity(FireWallView.class));
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("Newcomer", text(rowOf(list, "Newcomer"), R.id.itemtext));
		assertFalse(db.isAppInfoEnabled("fw_new_app"));
	}

	@Test
	public void withoutARootShellTheFirewallStaysOff() throws Exception {
		String shell = System.getProperty("root.shell");
		// "false" as the shell stands for no root; the old value is restored in finally so later
		// tests still have a shell.
		System.setProperty("root.shell", "false");
		try {
			FireWallView view = Robolectric.setupActivity(FireWallView.class);
			list(view);
			CheckBox master = (CheckBox) view.findViewById(R.id.checkBoxFirewall);
			master.performClick();
			shell();
			// The switch goes back to off, nothing is enabled, and no toast is shown.
			assertFalse(master.isChecked());
			assertFalse(FireWallUtils.isEnabled(view));
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("root.shell", shell);
		}
	}
}
