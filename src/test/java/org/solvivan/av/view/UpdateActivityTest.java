/*
 * Robolectric tests for UpdateActivity against a local server that StandInServer starts from a
 * temporary folder; its URL goes into ErrorLog.baseUrl. runUpdate clicks the update button, which
 * stays hidden while a run is busy, waits until it shows again and returns the third row's
 * subtitle as the run's result text. The tests cover a signature install, each failure text, the
 * no-network message and a posted result skipped while two rows are listed.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.UpdateManager;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	private StandInServer server;

	@After
	public void stopServer() {
		// A test may leave server null, as the no-server case does, so only a running server is
		// stopped.
		if (server != null) {
			server.stop();
		}
	}

	/** A folder for the update stand-in holding one file. */
	public static File updateFolder(String name, byte[] content) throws Exception {
		File dir = Files.createTempDirectory("updates").toFile();
		// A null name gives an empty folder, which the no-version and no-server cases use.
		if (name != null) {
			Files.write(new File(dir, name).toPath(), content);
		}
		return dir;
	}

	/** A signature archive with one file, sig.dat. */
	public static byte[] signatureZip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the zip so its central directory is written before the bytes
		// are taken.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("sig.dat"));
			zip.write("signatures".getBytes());
		}
		return bytes.toByteArray();
	}

	/** Idles the main looper, clock included, until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A wall-clock deadline, because background work runs in real time while each round
		// advances the looper's clock by 200 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private UpdateActivity open(File updates) throws Exception {
		server = StandInServer.start(updates);
		// Points the base URL at the server before the activity is set up, so its first requests
		// reach this server.
		ErrorLog.baseUrl = server.url();
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		// The list view appears only after setup returns, so the test waits for it before reading
		// rows.
		waitFor(() -> activity.listView != null);
		return activity;
	}

	private static AppListItem row(UpdateActivity activity, int index) {
		return (AppListItem) activity.listView.getAdapter().getItem(index);
	}

	private String runUpdate(UpdateActivity activity) throws Exception {
		activity.updateButton.performClick();
		// The button hides as soon as a run starts, and it showing again marks the end of the run.
		assertEquals(View.INVISIBLE, activity.updateButton.getVisibility());
		waitFor(() -> activity.updateButton.getVisibility() == View.VISIBLE);
		return row(activity, 2).subtitle;
	}

	@Test
	public void startButtonInstallsTheOfferedSignatures() throws Exception {
		UpdateActivity activity = open(updateFolder("vdf-1.0.0.2.zip", signatureZip()));
		assertEquals("1.0.0.1", row(activity, 2).subtitle);

		// The engine update stays behind its device check.
		activity.findViewById(R.id.imageButton0).performClick();
		// Clicking the engine button leaves the updater not busy.
		assertNotEquals(UpdateManager.STATUS_BUSY, activity.updater.getTaskStatus());

		assertEquals(activity.getString(R.string.success), runUpdate(activity));
		ScanDatabase db = new ScanDatabase(activity);
		assertEquals("1.0.0.2", db.getAppInfoText("vdf_version"));
		assertTrue(db.getAppInfoLong("last_update") > 0);
		// The archive's sig.dat is unpacked into the app's files folder with its content intact.
		assertEquals("signatures", new String(Files.readAllBytes(new File(activity.getFilesDir(), "sig.dat").toPath())));
	}

	@Test
	public void sameVersionRefusalDamageAndNoServerEndTheRunWithTheirText() throws Exception {
		UpdateActivity activity = open(updateFolder("vdf-1.0.0.1.zip", signatureZip()));
		// When the same version is offered, the row shows that version followed by the not-changed
		// text.
		assertEquals("1.0.0.1 " + activity.getString(R.string.not_changed), runUpdate(activity));

		String failed = activity.getString(R.string.update_failed) + ": ";
		File empty = updateFolder(null, null);
		// Each case pairs a folder to serve with the expected failure text: a file that is not a
		// zip, no archive at all, and no server.
		Object[][] cases = {
				{ updateFolder("vdf-1.0.0.2.zip", "not a zip".getBytes()), R.string.damaged_vdf },
				{ empty, R.string.not_valid_version },
				{ empty, R.string.no_connection } };
		for (Object[] c : cases) {
			server.stop();
			server = StandInServer.start((File) c[0]);
			ErrorLog.baseUrl = server.url();
			// For the last case the new server is stopped at once, so the run finds nothing
			// listening.
			if (c == cases[2]) {
				server.stop();
				server = null;
			}
			assertEquals(failed + activity.getString((Integer) c[1]), runUpdate(activity));
		}
		// None of the failed runs changed the stored version or set last_update.
		assertEquals("1.0.0.1", new ScanDatabase(activity).getAppInfoText("vdf_version"));
		assertEquals(0, new ScanDatabase(activity).getAppInfoLong("last_update"));
	}

	@Test
	public void withoutNetworkTheScreenSaysSoAndStartsNothing() throws Exception {
		UpdateActivity activity = open(updateFolder("vdf-1.0.0.2.zip", signatureZip()));
		// Clearing the active network makes the screen report no internet on row 1 and start no
		// run.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.updateButton.performClick();
		assertEquals(activity.getString(R.string.no_internet_conection), row(activity, 1).title);
		assertEquals(View.VISIBLE, activity.updateButton.getVisibility());
		assertNotEquals(UpdateManager.STATUS_BUSY, activity.updater.getTaskStatus());
	}

	@Test
	public void aResultPostedWhileTwoRowsAreListedIsSkipped() throws Exception {
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		waitFor(() -> activity.listView != null);
		// Replaces the adapter with two empty rows, then runs the result task directly on the test
		// thread.
		activity.listView.setAdapter(new ItemAdapter(activity, new ArrayList(Arrays.asList(new AppListItem(), new AppListItem()))));
		new UpdateResultRunnable(activity).run();
		assertEquals(2, activity.listView.getAdapter().getCount());
	}
}
