/*
 * Writes quarantine files straight into the app's external quarantine folder, then opens
 * QManagerView and acts on rows through their spinners and the apply button in the list's last
 * child. From these tests, spinner entry 1 deletes, 2 restores and 3 sends a false-positive
 * report. apply() waits for QManagerScanThread threads to finish before files are checked. mount()
 * marks storage mounted and turns on real spinner selection before each test, and unset() clears
 * that property afterwards.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.av.util.AvUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quarantine manager lists quarantined files and deletes, restores or reports them. */
@RunWith(RobolectricTestRunner.class)
public class QManagerViewTest {
	/**
	 * The application context; getExternalSubdir resolves the quarantine and report folders from
	 * it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// spinners report their selection after layout, with the selected view, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void unset() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A quarantine file in the format parseQuarantineHeader reads: flags 0 keep the original path, 1 a package name. */
	private File quarantined(String name, String detection, int flags, String origin, String content) throws Exception {
		byte[] d = detection.getBytes(), o = origin.getBytes(), c = content.getBytes();
		// Header length covers 3 magic bytes, the 4-byte length, a flags byte, the detection
		// length byte and bytes, then the origin length and bytes. For flags 1 with "Test.App" and
		// "com.example.bad": 3+4+1+1+8+1+15 = 33, and adding "PK" gives a buffer of 35 bytes.
		int size = 3 + 4 + 1 + 1 + d.length + (flags == 0 ? 4 : 1) + o.length;
		// The int after the magic bytes is the header length, not the file length, so content
		// starts right after it.
		ByteBuffer b = ByteBuffer.allocate(size + c.length).put(new byte[] {0x77, 0x67, 0x71}).putInt(size);
		b.put((byte) flags).put((byte) d.length).put(d);
		// With flags 0 the origin length is an int, so the first test's path of over 130
		// characters is stored whole.
		if (flags == 0) b.putInt(o.length); else b.put((byte) o.length);
		b.put(o);
		// Content is stored with every byte XORed by 0xB3. A restore must XOR again to get "clean"
		// back.
		for (byte x : c) b.put((byte) (x ^ 0xB3));
		File f = new File(AvUtils.getExternalSubdir(app, "quarantine"), name);
		FileOutputStream os = new FileOutputStream(f);
		os.write(b.array());
		os.close();
		return f;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs queued main-looper work so the rows are laid out before their children are read.
	 */
	private ListView open(QManagerView view) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) view.findViewById(R.id.listViewQM);
	}

	/**
	 * Uses getChildAt, so row indexes are visible child positions, not adapter positions.
	 */
	private static void choose(ListView list, int row, int selection) {
		((Spinner) list.getChildAt(row).findViewById(R.id.qm_spinn)).setSelection(selection);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void apply(ListView list) throws Exception {
		// The apply button lives in the last child, a footer row. That is why two files give three
		// children.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imageButtonApply).performClick();
		ScanDetailsViewTest.waitForThreads(QManagerScanThread.class);
	}

	@Test
	public void quarantinedFilesAreListedThenRestoredOrDeleted() throws Exception {
		// an original path longer than 127 characters
		File origin = new File(new File(Environment.getExternalStorageDirectory(), "d".repeat(130)), "x.txt");
		// Creates the long directory so a restore can write x.txt into it.
		origin.getParentFile().mkdirs();
		File restored = quarantined("r.wgq", "Test.Restore", 0, origin.getPath(), "clean");
		File deleted = quarantined("d.wgq", "Test.Delete", 0, "/nowhere/y", "bad");
		QManagerView view = Robolectric.setupActivity(QManagerView.class);
		ListView list = open(view);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Row order is not assumed. Each row's detection label decides between restore (2) and
			// delete (1), and its second label must name the matching file.
			boolean restore = text(list.getChildAt(i), R.id.qm_label1).equals("Test.Restore");
			assertEquals(restore ? "r.wgq" : "d.wgq", text(list.getChildAt(i), R.id.qm_label2));
			choose(list, i, restore ? 2 : 1);
		}
		apply(list);

		assertEquals("clean", new String(Files.readAllBytes(origin.toPath())));
		assertFalse(restored.exists());
		assertFalse(deleted.exists());
		// Once applied, both entries leave the adapter.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aQuarantinedAppIsRestoredThroughTheInstaller() throws Exception {
		// Flags 1 stores a package name as the origin. A restore writes the content out as an APK
		// and starts the installer for a result.
		File q = quarantined("p.wgq", "Test.App", 1, "com.example.bad", "PK");
		QManagerView view = Robolectric.setupActivity(QManagerView.class);
		ListView list = open(view);
		assertEquals("com.example.bad", text(list.getChildAt(0), R.id.qm_label2));
		choose(list, 0, 2);
		apply(list);

		ShadowActivity.IntentForResult install = shadowOf(view).getNextStartedActivityForResult();
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		File apk = new File(install.intent.getData().getPath());
		assertEquals("PK", new String(Files.readAllBytes(apk.toPath())));
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.bad";
		pi.applicationInfo = new ApplicationInfo();
		// The package is registered before the result arrives. After RESULT_OK, both the temporary
		// APK and the quarantine file are gone.
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(view).receiveResult(install.intent, Activity.RESULT_OK, null);
		assertFalse(apk.exists());
		assertFalse(q.exists());
	}

	@Test
	public void aFalsePositiveReportAttachesARestoredCopyFromTheReportFolderOnly() throws Exception {
		File origin = new File(Environment.getExternalStorageDirectory(), "fp.txt");
		File q = quarantined("f.wgq", "Test.FP", 0, origin.getPath(), "fine");
		QManagerView view = Robolectric.setupActivity(QManagerView.class);
		ListView list = open(view);
		// Entry 3 acts as soon as it is chosen, with no apply click.
		choose(list, 0, 3);

		// The started activity carries the mail intent in EXTRA_INTENT.
		Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(AvUtils.getExternalSubdir(app, "report"), "fp.txt").getPath(), stream.getPath());
		assertEquals("fine", new String(Files.readAllBytes(new File(stream.getPath()).toPath())));
		// The restored copy goes only to the report folder. The original path stays empty, the
		// spinner resets to 0, and the quarantine file is kept.
		assertFalse(origin.exists());
		assertEquals(0, ((Spinner) list.getChildAt(0).findViewById(R.id.qm_spinn)).getSelectedItemPosition());
		assertTrue(q.exists());
	}
}
