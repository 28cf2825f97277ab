/*
 * Opens DetectView with the extras a scan result carries and works its alert. Uninstall starts the
 * system delete screen for the package. The stored detection is removed only when a RESULT_OK
 * comes back and the package is no longer installed; cancel closes the screen.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

@RunWith(RobolectricTestRunner.class)
public class DetectViewTest {
	/**
	 * The same context serves the package manager, the database and the notification manager, so
	 * the checks see what DetectView did.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The intent ScanResultTask sends for a find. */
	private DetectView open() {
		// The message built from these extras reads "<detected>: detection -> 'app name'".
		Intent i = new Intent(ctx, DetectView.class).putExtra("appName", "Bad App")
				.putExtra("detection", "Android.Test.Sample").putExtra("packageName", "com.example.bad")
				.putExtra("sourceDir", "/data/app/bad.apk");
		DetectView v = Robolectric.buildActivity(DetectView.class, i).setup().get();
		// Runs work posted to the main looper during setup so that the alert is showing before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void uninstallRemovesTheDetectionOnceThePackageIsGone() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.bad";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// The package must be installed in the shadow package manager, or the screen would find it
		// already gone.
		shadowOf(ctx.getPackageManager()).installPackage(pi);
		ScanDatabase db = new ScanDatabase(ctx);
		db.addDetection("Bad App", "com.example.bad", "Android.Test.Sample", "/data/app/bad.apk", 1);

		DetectView v = open();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(v.getString(R.string.detected) + ": Android.Test.Sample -> 'Bad App'",
				((TextView) d.findViewById(R.id.text)).getText().toString());
		// The positive button starts the uninstall; the looper is idled so the posted start takes
		// place.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult uninstall = shadowOf(v).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		// The delete intent's data is the package: scheme plus the package name from the extras.
		assertEquals("package:com.example.bad", uninstall.intent.getDataString());

		// cancelled in the system dialog: the app is still there, the detection stays
		shadowOf(v).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, db.getDetections().size());
		// The package is removed before the OK result, so the second result finds it gone and
		// drops the detection.
		shadowOf(ctx.getPackageManager()).removePackage("com.example.bad");
		shadowOf(v).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		assertEquals(0, db.getDetections().size());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the detection is removed, a notification with id 12346 is posted.
		assertNotNull(shadowOf(nm).getNotification(12346));
	}

	@Test
	public void cancelClosesTheAlert() {
		DetectView v = open();
		// The negative button finishes the screen once the looper runs its posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v.isFinishing());
	}
}
