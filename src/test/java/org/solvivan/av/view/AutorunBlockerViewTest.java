/*
 * Tests AutorunBlockerView's list of apps that have boot receivers, and how its ticks feed
 * BootScanner. @Before uses the PrivacyApps helpers to install two third-party apps, each with a
 * boot-completed receiver. Apps stored with addDetectedPath show as ticked. Leaving the screen
 * with Back saves the ticks, which the tests read back through loadIgnoredPaths. The first test
 * then runs BootScanner.handleBootCompleted and checks that it kills the app left ticked.
 */
package org.solvivan.av.view;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.BootScanner;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.PrivacyApps.app;
import static org.solvivan.av.view.PrivacyApps.install;
import static org.solvivan.av.view.PrivacyApps.row;
import static org.solvivan.av.view.PrivacyApps.text;

/** The autorun blocker and what BootScanner does with its ticks. */
@RunWith(RobolectricTestRunner.class)
public class AutorunBlockerViewTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final ScanDatabase store = new ScanDatabase(context);

	@Before
	public void installBootApps() {
		// on a device this app's own APK lies in a folder named after its package, which both lists skip
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.publicSourceDir = "/data/app/org.solvivan.av-1/base.apk";
		// Installed as Zeta and then Alpha, yet the list shows Alpha first.
		for (String[] a : new String[][] { { "com.example.zeta", "Zeta" }, { "com.example.alpha", "Alpha" } }) {
			PackageInfo pi = app(a[0], a[1], 10001);
			install(pi);
			ResolveInfo boot = new ResolveInfo();
			boot.activityInfo = new ActivityInfo();
			boot.activityInfo.name = a[0] + ".BootReceiver";
			boot.activityInfo.packageName = a[0];
			boot.activityInfo.applicationInfo = pi.applicationInfo;
			// Registers each app as a receiver of boot-completed, so both the view and BootScanner
			// find it.
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
		}
	}

	private static ListView list(AutorunBlockerView view) {
		return (ListView) view.findViewById(R.id.listViewSacnSettings);
	}

	private static CheckBox box(ListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.settings_checkBox);
	}

	private static void back(AutorunBlockerView view) {
		// The tests assert the saved ticks right after this key-down, so Back is what stores them.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void bootAppsAreListedByNameAndTheTickedOnesAreKilledAtBoot() {
		store.addDetectedPath("Zeta", "com.example.zeta");
		AutorunBlockerView view = Robolectric.setupActivity(AutorunBlockerView.class);
		ListView list = list(view);
		// Only the two installed apps are listed; this app's own package is left out.
		assertEquals(2, list.getAdapter().getCount());
		View alpha = row(list, 0);
		assertEquals("Alpha", text(alpha, R.id.settings_label));
		assertEquals("Zeta", text(row(list, 1), R.id.settings_label));
		assertFalse(box(list, 0).isChecked());
		// Zeta is ticked because it was stored with addDetectedPath, and Alpha is not.
		assertTrue(box(list, 1).isChecked());

		// Flips both boxes, Alpha on and Zeta off, so after Back only Alpha is stored.
		box(list, 0).performClick();
		box(list, 1).performClick();
		back(view);
		assertEquals(Collections.singleton("com.example.alpha"), store.loadIgnoredPaths().keySet());
		new BootScanner(context).handleBootCompleted();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The last package killed at boot is Alpha, the app now ticked.
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void anUnblockedAppCanBeBlockedAgain() {
		store.addDetectedPath("Zeta", "com.example.zeta");
		AutorunBlockerView view = Robolectric.setupActivity(AutorunBlockerView.class);
		// Unticking the only blocked app leaves the stored set empty; a fresh screen shows it
		// unticked, and ticking it stores it again.
		box(list(view), 1).performClick();
		back(view);
		assertTrue(store.loadIgnoredPaths().isEmpty());

		view = Robolectric.setupActivity(AutorunBlockerView.class);
		assertFalse(box(list(view), 1).isChecked());
		box(list(view), 1).performClick();
		back(view);
		assertEquals(Collections.singleton("com.example.zeta"), store.loadIgnoredPaths().keySet());
	}
}
