/*
 * Installs two apps backed by temporary APK files and follows one report from ReportSuspiciousView
 * to the mail intent it starts. Picking an app opens a mode dialog, and its entry at index 2 leads
 * to a chooser carrying the mail. The mail holds the app's details in its body and attaches a copy
 * of the APK from the external cache's report folder. The help menu then shows the report_help
 * text.
 */
package org.solvivan.av.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.UpdateActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ReportSuspiciousViewTest {

	/**
	 * The APK holds known bytes so the attached copy can be compared. Both sourceDir and
	 * publicSourceDir point to it.
	 */
	private static void install(String packageName, String label) throws Exception {
		File apk = Files.createTempFile(label, ".apk").toFile();
		Files.write(apk.toPath(), ("apk of " + label).getBytes());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void pickedAppIsMailedWithItsDetailsAndACopyOfItsPackage() throws Exception {
		// External storage is marked mounted before the activity starts, since the copy is written
		// under the external cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		install("com.example.zeta", "Zeta");
		install("com.example.alpha", "Alpha");
		ReportSuspiciousView view = Robolectric.setupActivity(ReportSuspiciousView.class);
		waitFor(() -> view.listView.getAdapter() != null);
		ListView list = view.listView;
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((AppListItem) list.getAdapter().getItem(i)).title);
		}
		int zeta = names.indexOf("Zeta");
		// Only relative order is checked: Alpha before Zeta. Other installed packages may sit
		// among them, and the list is printed on failure.
		assertTrue(names.toString(), names.indexOf("Alpha") >= 0 && names.indexOf("Alpha") < zeta);

		// Clicks the row at Zeta's found position rather than a fixed index.
		list.performItemClick(list.getAdapter().getView(zeta, null, list), zeta, zeta);
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getString(R.string.select_mode), shadowOf(modes).getTitle().toString());
		shadowOf(modes).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Report malware1.0.0.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("AppName: Zeta\nPackageName: com.example.zeta\nversionName: 2.1\n"));
		// After the plain lines, the body also holds an array entry that starts with package,
		// label and version.
		assertTrue(body, body.contains("[[\"com.example.zeta\",\"Zeta\",\"2.1\","));
		File copy = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is a copy in the report folder, not the installed file.
		assertEquals(view.getExternalCacheDir() + "/report", copy.getParent());
		assertEquals("apk of Zeta", new String(Files.readAllBytes(copy.toPath())));

		shadowOf(view).clickMenuItem(R.id.menu_help);
		assertEquals(view.getString(R.string.report_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
