/*
 * Drives the task-manager activity under Robolectric and checks its four list orders through the
 * mode button. run() loads the ActivityManager shadow with running processes, and MemoryShadow
 * reports each process's private dirty memory as its pid, so the chosen pids double as the
 * expected kB figures. Each test installs apps through PrivacyApps and calls run() before
 * setupActivity, so the first load sees them. open() then waits for the expected row count,
 * chooseMode() switches the order, and the rows' labels and progress bars are read back.
 */
package org.solvivan.av.view;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Debug;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.solvivan.antivirus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.PrivacyApps.app;
import static org.solvivan.av.view.PrivacyApps.install;
import static org.solvivan.av.view.PrivacyApps.row;
import static org.solvivan.av.view.PrivacyApps.text;
import static org.solvivan.av.view.PrivacyApps.waitFor;

/** The task manager's four sort modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PorcessViewTest.MemoryShadow.class)
public class PorcessViewTest {
	/**
	 * Holds the sized files that apk() creates; JUnit removes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The device's memory figures, which Robolectric lacks: a process's private dirty kB equal its pid. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		/**
		 * Reads only the first pid and returns a one-entry array. For example, pid 300 yields
		 * dalvikPrivateDirty 300, which the list shows as "300 kB".
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPrivateDirty = pids[0];
			return new Debug.MemoryInfo[] { info };
		}
	}

	/**
	 * Arguments alternate name and pid, so an odd count throws at the last name when it reads
	 * processes[i + 1]. No arguments gives an empty process list.
	 */
	private static void run(String... processes) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < processes.length; i += 2) {
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
			p.processName = processes[i];
			p.pid = Integer.parseInt(processes[i + 1]);
			list.add(p);
		}
		// The activity takes its running processes from this application-wide ActivityManager
		// shadow.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	/**
	 * Returns only once the adapter exists and holds exactly count rows. waitFor fails the test
	 * after about 1000 looper passes.
	 */
	private static ListView open(PorcessView view, int count) throws InterruptedException {
		ListView list = (ListView) view.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Clicks the item at index mode in the latest dialog. The tests use 1 for CPU, 2 for size and
	 * 3 for Name, and the screen opens in Memory order.
	 */
	private static void chooseMode(PorcessView view, int mode) {
		view.findViewById(R.id.bnMode).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(mode);
	}

	/**
	 * The bar is the row's figure as a percentage of the largest one, truncated.
	 */
	private static int bar(View row) {
		return ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress();
	}

	@Test
	public void runningAppsAreListedByMemoryWithBarsAndOpenTheirSettings() throws Exception {
		install(app("com.example.small", "Small", 10001), app("com.example.big", "Big", 10002));
		// "com.example.big:remote" still maps to the Big app. "system" matches no installed
		// package, so only two rows appear.
		run("com.example.small", "100", "com.example.big:remote", "300", "system", "5");
		PorcessView view = Robolectric.setupActivity(PorcessView.class);
		ListView list = open(view, 2);
		assertEquals("Memory", ((Button) view.findViewById(R.id.bnMode)).getText().toString());
		View big = row(list, 0), small = row(list, 1);
		assertEquals("Big", text(big, R.id.label1));
		assertEquals("300 kB", text(big, R.id.label2));
		// 300 kB is the largest figure, so its bar is 100. 100 kB gives 100 * 100 / 300 = 33.3,
		// shown as 33.
		assertEquals(100, bar(big));
		assertEquals("100 kB", text(small, R.id.label2));
		assertEquals(33, bar(small));
		// Clicking the second row starts an intent whose data is the package: URI of that row's
		// app.
		list.performItemClick(small, 1, 1);
		Intent settings = shadowOf(view).getNextStartedActivity();
		assertEquals(Uri.fromParts("package", "com.example.small", null), settings.getData());
	}

	@Test
	public void cpuModeShowsTheFiguresOfTopBusiestFirst() throws Exception {
		install(app("com.example.idle", "Idle", 10001), app("com.example.busy", "Busy", 10002));
		// this test's own JVM is the busy process; the top stand-in reports this machine's processes
		run("com.example.idle", "1", "com.example.busy", String.valueOf(ProcessHandle.current().pid()));
		PorcessView view = Robolectric.setupActivity(PorcessView.class);
		ListView list = open(view, 2);
		chooseMode(view, 1);
		assertEquals("CPU", ((Button) view.findViewById(R.id.bnMode)).getText().toString());
		// CPU figures arrive after the mode switch, so this waits until the top row's label ends
		// in "%".
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && text(row(list, 0), R.id.label2).endsWith("%"));
		View busy = row(list, 0);
		assertEquals("Busy", text(busy, R.id.label1));
		int cpu = Integer.parseInt(text(busy, R.id.label2).replace(" %", ""));
		assertTrue(cpu > 0);
		// The busiest row's bar equals its raw percentage rather than 100, so CPU bars are not
		// scaled to the largest value.
		assertEquals(cpu, bar(busy));
		assertTrue(text(row(list, 1), R.id.label2).matches("\\d+ %"));
	}

	/**
	 * Creates a file of kb * 1024 bytes; the long literal keeps the product in long arithmetic.
	 */
	private String apk(int kb) throws Exception {
		File f = tmp.newFile();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(kb * 1024L);
		raf.close();
		return f.getPath();
	}

	@Test
	public void sizeAndNameModesListInstalledApps() throws Exception {
		PackageInfo alpha = app("com.example.alpha", "Alpha", 10001), beta = app("com.example.beta", "Beta", 10002);
		alpha.applicationInfo.publicSourceDir = apk(200);
		beta.applicationInfo.publicSourceDir = apk(800);
		install(alpha, beta);
		// With no processes the memory list is empty, hence open(view, 0).
		run();
		PorcessView view = Robolectric.setupActivity(PorcessView.class);
		ListView list = open(view, 0);
		chooseMode(view, 2);
		// Waits for at least two rows, so other installed packages in the list do not fail the
		// test.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("Beta", text(first, R.id.label1));
		assertEquals("800 kB", text(first, R.id.label2));
		// Beta's 800 kB file is the largest, so its bar is 100; Alpha's 200 kB gives 200 * 100 /
		// 800 = 25.
		assertEquals(100, bar(first));
		assertEquals("Alpha", text(second, R.id.label1));
		assertEquals(25, bar(second));
		chooseMode(view, 3);
		assertEquals("Name", ((Button) view.findViewById(R.id.bnMode)).getText().toString());
		// Name order puts Alpha first. The wait runs until the refilled list shows it at the top.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 && text(row(list, 0), R.id.label1).equals("Alpha"));
		assertEquals("Beta", text(row(list, 1), R.id.label1));
	}
}
