/*
 * Robolectric tests that seed ScanDatabase with detections, open ScanDetailsView, choose an action
 * for each row with its spinner and press the apply button in the last row. ScanDetailsThread does
 * the work, so each test clicks apply and then calls waitForThreads. That call idles the main
 * looper until the thread ends and its posted results have run. The asserts then check the files
 * on the emulated external storage, the database's detections and whitelist, the quarantine folder
 * and whether the screen is finishing.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.util.AvUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Acting on detections (delete, ignore, quarantine, uninstall) from the scan details screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanDetailsViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ScanDatabase store = new ScanDatabase(app);

	@Before
	public void mount() {
		// Marks external storage mounted before each test, because detectedFile writes its files
		// there and the quarantine checks read from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until no thread of the given class runs, then once more for what it posted. */
	static void waitForThreads(Class<?> type) throws Exception {
		// Polls at most 1000 times, 10 ms apart, so a thread that never ends stops the wait after
		// about 10 s instead of hanging the test. The loop also stops as soon as no live thread is
		// an instance of the class.
		for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream().anyMatch(type::isInstance); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File detectedFile(String name, String detection) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream os = new FileOutputStream(f);
		// Each file's content is its own name, so every file is non-empty and differs from the
		// others.
		os.write(name.getBytes());
		os.close();
		// The same path is passed as the first and the fourth argument with 0 last. The app test
		// below passes a package name second and 1 last instead.
		store.addDetection(f.getPath(), "hash", detection, f.getPath(), 0);
		return f;
	}

	private ListView open(ScanDetailsView view) {
		// Idles so the adapter has laid out its rows before they are read by index.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) view.findViewById(R.id.listViewDetails);
	}

	@Test
	public void chosenActionsAreCarriedOutAndTheScreenClosesWhenNoDetectionIsLeft() throws Exception {
		File deleted = detectedFile("a.bin", "Test.Delete");
		File ignored = detectedFile("b.bin", "Test.Ignore");
		File quarantined = detectedFile("c.bin", "Test.Quarantine");
		ScanDetailsView view = Robolectric.setupActivity(ScanDetailsView.class);
		ListView list = open(view);
		// Three detection rows plus a fourth child that holds the apply button clicked below.
		assertEquals(4, list.getChildCount());
		assertEquals("Test.Delete", ((TextView) list.getChildAt(0).findViewById(R.id.qm_label1)).getText().toString());
		assertEquals(deleted.getPath(), ((TextView) list.getChildAt(0).findViewById(R.id.qm_label2)).getText().toString());
		((Spinner) list.getChildAt(1).findViewById(R.id.qm_spinn)).setSelection(1);
		((Spinner) list.getChildAt(2).findViewById(R.id.qm_spinn)).setSelection(2);
		// Spinner changes take effect through posted callbacks, so the looper is idled before
		// applying. Row 0 keeps its default choice, and the asserts show that it deletes,
		// selection 1 ignores and selection 2 quarantines.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(3).findViewById(R.id.imageButtonApply).performClick();
		waitForThreads(ScanDetailsThread.class);

		assertTrue(view.isFinishing());
		assertEquals(0, store.getDetections().size());
		assertFalse(deleted.exists());
		assertTrue(ignored.exists());
		// A fresh ScanDatabase reads the whitelist back from storage instead of from the instance
		// the test used.
		assertTrue(new ScanDatabase(app).isWhitelisted(ignored.getPath()));
		assertFalse(quarantined.exists());
		// The quarantined file leaves exactly one copy in the quarantine subdirectory once the
		// original is gone.
		assertEquals(1, new File(AvUtils.getExternalSubdir(app, "quarantine")).list().length);
	}

	@Test
	public void aFileWithAnAccentedNameIsQuarantinedWhole() throws Exception {
		File quarantined = detectedFile("Größe_für_Säle_Ü.bin", "Test.Quarantine");
		ListView list = open(Robolectric.setupActivity(ScanDetailsView.class));
		((Spinner) list.getChildAt(0).findViewById(R.id.qm_spinn)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(R.id.imageButtonApply).performClick();
		waitForThreads(ScanDetailsThread.class);

		assertFalse(quarantined.exists());
		File[] copies = new File(AvUtils.getExternalSubdir(app, "quarantine")).listFiles();
		// The copy must hold more bytes than the original's full path. That path is longer than
		// the file's content, which is only its name.
		assertTrue(copies[0].length() > quarantined.getPath().getBytes().length);
	}

	@Test
	public void anAppIsUninstalledThroughTheSystemAndItsRowGoesOnceItIsGone() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.bad";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// Installing the package through the shadow package manager gives the uninstall flow a
		// package that exists.
		shadowOf(app.getPackageManager()).installPackage(pi);
		store.addDetection("Bad app", pi.packageName, "Test.App", "/data/app/bad.apk", 1);
		ScanDetailsView view = Robolectric.setupActivity(ScanDetailsView.class);
		// Row 0 is the app detection and row 1 holds the apply button. With the default choice,
		// the asserts show that an app is sent to the system's delete screen.
		open(view).getChildAt(1).findViewById(R.id.imageButtonApply).performClick();
		waitForThreads(ScanDetailsThread.class);

		ShadowActivity.IntentForResult uninstall = shadowOf(view).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:com.example.bad", uninstall.intent.getDataString());
		// Until the system reports back, the detection stays and the screen stays open.
		assertEquals(1, store.getDetections().size());
		assertFalse(view.isFinishing());

		// The package is removed before the result is delivered, so the check that follows the
		// result finds it gone and drops the row.
		shadowOf(app.getPackageManager()).deletePackage(pi.packageName);
		shadowOf(view).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		waitForThreads(ScanDetailsThread.class);
		assertEquals(0, store.getDetections().size());
		assertTrue(view.isFinishing());
	}
}
