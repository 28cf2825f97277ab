package org.solvivan.av.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apps for Robolectric's package manager and list helpers shared by the privacy, task and firewall tests. */
final class PrivacyApps {

	/** A non-system app with the default (adaptive, not bitmap) icon. */
	static PackageInfo app(String pkg, String label, int uid, String... permissions) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.uid = uid;
		// Both source paths name a file that need not exist; tests needing a real size replace
		// publicSourceDir.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
		pi.requestedPermissions = permissions;
		return pi;
	}

	static void install(PackageInfo... apps) {
		for (PackageInfo pi : apps) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		}
	}

	/** The row view the list's adapter shows at the position. */
	static View row(ListView list, int position) {
		// A null convert view builds a fresh row, so rows off screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (background loaders post their results to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, before the final assertion fails.
		for (int i = 0; i < 1000 && !holds(condition); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again outside holds, so an exception from the condition now surfaces instead of
		// being swallowed.
		assertTrue(condition.getAsBoolean());
	}

	/** A loader may be refilling the list that the condition reads. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			// An exception while the list is changing counts as "not yet".
			return false;
		}
	}
}
