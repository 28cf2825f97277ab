/*
 * Runs an on-demand malware scan and shows its progress in a six-row list: rows 0–2 are checkable
 * targets (installed apps, external storage, a chosen path), row 3 holds the counters, row 4 the
 * current item and row 5 a progress bar. A button press resets the counters, sets state to START,
 * posts pollTask and starts a ScanWakeLockThread. The static runScan then initializes the engine
 * and walks apps first, then files, updating fields that refreshList reads to redraw the rows.
 * refreshList reposts pollTask every 100 ms while the static scanning flag is true; once it is
 * cleared, it saves the results and tears down. The volatile state field carries cancel requests
 * from the UI into the scan loops.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.Engine;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.IconInfo;
import org.solvivan.av.util.AvUtils;

public class ScanView extends Activity implements View.OnClickListener {
	private static final String TAG = ScanView.class.getSimpleName();
	private ImageView bannerView = null;
	/**
	 * Row models in the order built in onCreate; onClick and refreshList read them by index, so
	 * that order must not change.
	 */
	private List items;
	private ListView listView = null;
	/**
	 * Compared against lowercased directory names, so "Cache" and "cache2" also match.
	 */
	private final String cachePrefix = "cache";
	private String scanTimeFormat;
	private String elapsedText;
	Context context;
	private Handler handler = new Handler();
	String lastFound = "";
	/**
	 * Set on each start from whether external storage is mounted; together with winAutorun it
	 * gates the autorun check in scanFiles.
	 */
	private boolean autorunActive;
	private ScanDatabase store;
	static Engine engine;
	private Button scanButton;
	boolean scanStorage = false;
	boolean scanPath = false;
	boolean scanApps = false;
	boolean appPhase = false;
	/**
	 * Zero means there is no scan left to finish; refreshList uses this to return early, and
	 * resets it to zero after finishing.
	 */
	private long startTime = 0;
	String selectedPath = null;
	int scannedCount = 0;
	/**
	 * count is the total number of queued items (the progress denominator), text is the name being
	 * scanned, and icon is the app icon shown during the app phase.
	 */
	ScanItemInfo scanInfo = new ScanItemInfo(this);
	private int detections = 0;
	private boolean detectionNotified = false;
	List pendingFiles = null;
	boolean ratingPending = false;
	private String scannedObjectsFormat;
	/**
	 * Read from prefs and written back incremented on each onCreate; the rating dialog appears
	 * when the stored value is a multiple of 5.
	 */
	private int scanCount = 1;
	String vdfVersion = null, engineVersion = null;
	/**
	 * Cleared only through stopScanning; refreshList runs its finishing branch once this is false.
	 */
	static volatile boolean scanning = false;
	private boolean rated = false;
	SharedPreferences prefs = null;
	private boolean winAutorun = false;
	private boolean archives = false;

	private FileFilter fileFilter = null;
	/**
	 * Written by the UI thread (button, back key) and by runScan, and read by the scan loops
	 * before each item, hence volatile.
	 */
	volatile ScanState state = ScanState.READY;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1: {
			// A press during a scan only flags CANCELED; the loops stop at their next item, and
			// refreshList then shows the aborted text.
			if (state == ScanState.SCANNING || state == ScanState.START) {
				state = ScanState.CANCELED;
			} else if (!scanning) {
				scanning = true;
				state = ScanState.START;
				if (AvUtils.isExternalStorageMounted())
					autorunActive = true;
				else
					autorunActive = false;
				detections = 0;
				scannedCount = 0;
				lastFound = "";
				detectionNotified = false;
				// Rows 0, 1 and 2 are the apps, storage and path checkboxes.
				scanApps = ((AppListItem) items.get(0)).checked;
				scanStorage = ((AppListItem) items.get(1)).checked;
				scanPath = ((AppListItem) items.get(2)).checked;
				this.startTime = System.currentTimeMillis();
				// Removing before posting leaves at most one pending poll.
				this.handler.removeCallbacks(this.pollTask);
				this.handler.postDelayed(this.pollTask, 10);
				// If reloading the whitelist throws, the exception is dropped and the wake-lock
				// thread is not started.
				try {
					this.store.reloadWhitelist();
					(new ScanWakeLockThread(this)).start();
				} catch (Exception e) {
				}
			}
			break;

		}
		}
	}

	private Runnable pollTask = new ScanTaskRunnable(this);

	final void refreshList() {
		if (listView != null) {
			if (this.scanInfo == null) {
				this.scanInfo = new ScanItemInfo(this);
				this.scanInfo.text = "";
			}
			ArrayAdapter<AppListItem> adapter = (ArrayAdapter<AppListItem>) listView
					.getAdapter();
			if (adapter != null && adapter.getCount() >= 3) {

				// Elapsed whole seconds split into minutes and seconds, e.g. 125 s gives mins 2,
				// secs 5 for scanTimeFormat.
				int currentSeconds = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
				int secs = currentSeconds % 60;
				int mins = currentSeconds / 60;
				this.elapsedText = String.format(this.scanTimeFormat, mins,
						secs);
				scanApps = adapter.getItem(0).checked;
				scanStorage = adapter.getItem(1).checked;
				AppListItem item = adapter.getItem(2);
				if (this.selectedPath != null) {
					// Long paths keep only their last segment, e.g. "/storage/emulated/0/Download"
					// (28 chars) becomes "/.../Download", because the substring starts at the
					// final slash.
					if (this.selectedPath.length() > 21
							&& this.selectedPath.lastIndexOf('/') > 0) {
						item.title = "/..."
								+ this.selectedPath.substring(this.selectedPath
										.lastIndexOf('/'));
					} else
						item.title = this.selectedPath;
				}
				scanPath = item.checked;
				// With no scan started or still to be ended, only the path row changes
				if (!scanning && this.startTime == 0) {
					adapter.notifyDataSetChanged();
					return;
				}
				// Row 3 gets scanned/total, the last detection name, the detection count and the
				// elapsed time.
				item = adapter.getItem(3);
				item.value1 = String.format(this.scannedObjectsFormat,
						this.scannedCount, this.scanInfo.count);
				item.value2 = this.lastFound;
				item.value3 = String.valueOf(this.detections);
				item.value4 = this.elapsedText;
				item = adapter.getItem(4);
				// During the app phase, row 4 shows the app's title and icon; for files, the name
				// is cut to 50 chars plus "..." when longer than 51, so a 51-char name stays
				// whole.
				if (this.appPhase) {
					item.title = this.scanInfo.text;
					item.icon = this.scanInfo.icon;
					item.visibility = View.VISIBLE;
				} else {
					String text = this.scanInfo.text;
					if (text.length() > 51)
						item.title = text.substring(0, 50) + "...";
					else
						item.title = text;
					item.visibility = View.GONE;
				}

				// Once a canceled scan has ended, row 4 shows the aborted text instead of the last
				// item.
				if (!scanning && this.state == ScanState.CANCELED) {
					item.title = getString(R.string.aborted);
					item.visibility = View.GONE;
				}

				item = adapter.getItem(5);
				// Integer percentage, e.g. 30 of 120 gives 25; a zero total avoids division by
				// zero.
				if (this.scanInfo.count == 0)
					item.progress = 0;
				else
					item.progress = this.scannedCount * 100 / this.scanInfo.count;
				if (this.state == ScanState.CANCELED)
					scanButton.setText(getString(R.string.aborted));
				else
					scanButton.setText(getString(R.string.cancel));
				// Finishing branch: reached when scanning is false while startTime is still
				// nonzero.
				if (!scanning) {
					if (vdfVersion != null)
						this.store.updateAppInfoText("vdf_version",
								this.vdfVersion);
					if (engineVersion != null)
						AvUtils.setEngine(this.context, this.engineVersion);
					scanButton.setText(getString(R.string.scanning));
					SharedPreferences.Editor editor = this.prefs.edit();
					if (editor == null)
						return;
					editor.putLong("last_scan", System.currentTimeMillis());
					editor.putString("last_found", this.lastFound);
					// detectionNotified ensures the detection total is added to detection_count
					// and the notification and details screen open only once per scan.
					if (this.detections > 0 && !this.detectionNotified) {
						int dc = this.prefs.getInt("detection_count", 0);
						editor.putInt("detection_count", dc + this.detections);
						editor.commit();
						AvUtils.notifyWithVibration(this.context,
								getString(R.string.detected) + ""
										+ this.lastFound, MainView.class, false);
						this.detectionNotified = true;
						startActivity(new Intent(this.context,
								ScanDetailsView.class));
					} else
						editor.commit();
					// Stopping the poll and zeroing startTime make later refreshes take the early
					// return above.
					this.handler.removeCallbacks(this.pollTask);
					this.pendingFiles = null;
					this.startTime = 0;
					// Drops the static engine reference; runScan has already released it in its
					// finally block.
					engine = null;
					AvUtils.deleteFilesIn(this.context.getCacheDir());
					// runScan sets INIT_ERROR when engine init returns nonzero.
					if (this.state == ScanState.INIT_ERROR) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								this);
						alert.setTitle(getString(R.string.attention));
						alert.setMessage(getString(R.string.init_error));
						alert.setPositiveButton(R.string.accept,
								new ScanDismissListener(this));
						alert.show();
					}
				} else
					this.handler.postDelayed(this.pollTask, 100);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Depth-first collection with recursion capped at 100 levels; a null result from listFiles
	 * (unreadable directory) adds nothing. Directories that are unreadable, hidden or
	 * cache-prefixed are not descended into; the else branch queues their paths like files. Each
	 * queued path raises scanInfo.count so the progress total grows during collection.
	 */
	final void scanDirectory(File directory, ArrayList files, int folderDepth) {
		if (folderDepth >= 100 || directory == null)
			return;
		File entries[] = directory.listFiles(fileFilter);
		if (entries != null)
			for (File entry : entries)
				if (entry != null) {
					if (entry.isDirectory() && entry.canRead() && !entry.isHidden()
							&& !entry.getName().toLowerCase().startsWith(cachePrefix)) {
						scanDirectory(entry, files, folderDepth + 1);
					} else {
						this.scanInfo.count++;
						files.add(entry.getAbsolutePath());
					}
				}

	}

	/**
	 * Consumes the list from the head, removing each path once handled. scannedCount rises before
	 * the cancel check, so the item seen at cancel time is counted.
	 */
	private void scanFiles(List files) {
		if (this.scanInfo == null)
			return;
		while (files.size() > 0) {
			String filePath = (String) files.get(0);
			this.scanInfo.text = new File(filePath).getName();
			this.scannedCount++;
			if (this.state == ScanState.CANCELED)
				break;
			if (this.store.isWhitelisted(filePath)) {
				files.remove(0);
				continue;
			}
			// Autorun files are recorded under a fixed detection name without calling the engine.
			if (this.autorunActive && this.winAutorun
					&& AvUtils.isAutorunFile(filePath)) {
				this.store.addDetection(this.scanInfo.text, "hash",
						"SD.Root.Autorun", filePath, 0);
				this.detections++;
				files.remove(0);
				continue;
			}
			// A non-negative result is an index that resolveDetection turns into a name; a result
			// below -1 while storage is unmounted stops the scan and leaves the current path in
			// the list.
			int result = engine.scan(filePath, null);
			if (result >= 0) {
				this.lastFound = engine.resolveDetection(result);
				// Add detection to database
				this.store.addDetection(this.scanInfo.text, "hash",
						this.lastFound, filePath, 0);
				this.detections++;
			} else if (result < -1 && !AvUtils.isExternalStorageMounted())
				break;
			files.remove(0);
		}
	}

	/**
	 * Same loop as scanFiles but over IconInfo entries: detail is the whitelist key and first scan
	 * argument, subtitle is the second argument and is stored with the detection, and the last
	 * argument is 1 instead of 0. appPhase makes refreshList show the app row with its icon.
	 */
	private void scanItems(List items) {
		if (items == null)
			return;
		this.appPhase = true;
		while (items.size() > 0) {
			IconInfo item = (IconInfo) items.get(0);
			if (this.scanInfo == null)
				break;
			this.scanInfo.text = item.title;
			this.scanInfo.icon = item.icon;
			this.scannedCount++;
			if (this.state == ScanState.CANCELED)
				break;
			if (this.store.isWhitelisted(item.detail)) {
				items.remove(0);
				continue;
			}
			int result = engine.scan(item.detail, item.subtitle);
			if (result >= 0) {
				this.lastFound = engine.resolveDetection(result);
				// A result whose name cannot be resolved is skipped without counting a detection.
				if (this.lastFound == null) {
					items.remove(0);
					continue;
				}

				// Add detection to database
				this.store.addDetection(item.title, item.subtitle,
						this.lastFound, item.detail, 1);
				this.detections++;
			} else if (result < -1 && !AvUtils.isExternalStorageMounted())
				break;
			items.remove(0);
		}
	}

	/**
	 * Always returns false after clearing the static scanning flag.
	 */
	static boolean stopScanning() {
		scanning = false;
		return false;
	}

	// Initializes the engine, scans the selected targets and releases the engine afterwards
	static void runScan(ScanView view) {
		// Counters are reset again here so progress starts from zero for both phases.
		view.scanInfo.count = 0;
		view.scannedCount = 0;
		view.lastFound = "";
		try {
			// The engine is kept in the static field used by scanItems and scanFiles; on a nonzero
			// init result, finally still releases it.
			int result = (engine = Engine.getInstance(view.context)).init(false);
			if (result != 0) {
				Log.e("ScanFiles", "enginelib.Init() error: "
						+ Engine.getErrorMessage(result));
				view.state = ScanState.INIT_ERROR;
				return;
			}
			view.vdfVersion = engine.getVDFVersion();
			view.engineVersion = engine.getVersion();
			view.state = ScanState.SCANNING;
			if (view.scanApps) {
				view.pendingFiles = new ArrayList();
				AvUtils.collectUserApps(view.context, view.pendingFiles,
						view.scanInfo);
				view.scanItems(view.pendingFiles);
				view.appPhase = false;
				view.pendingFiles = null;
			}
			// Storage and path phases are skipped when the app phase was canceled.
			if (view.state != ScanState.CANCELED) {
				if (view.scanStorage) {
					ArrayList files = new ArrayList();
					view.scanDirectory(Environment.getExternalStorageDirectory(),
							files, 0);
					view.scanFiles(files);
				}
				if (view.scanPath && view.selectedPath != null) {
					ArrayList files = new ArrayList();
					view.scanDirectory(new File(view.selectedPath), files, 0);
					view.scanFiles(files);
				}
				// Only SCANNING becomes READY, so CANCELED survives for refreshList to show.
				if (view.state == ScanState.SCANNING)
					view.state = ScanState.READY;
			}
		} catch (Exception e) {
			// Any exception ends the scan as CANCELED, with the engine released in finally.
			e.printStackTrace();
			view.state = ScanState.CANCELED;
			return;
		} finally {
			if (engine != null)
				engine.release();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * bannerView is set up once and reused; onWindowFocusChanged nulls it so the next call reloads
	 * the default animation.
	 */
	private void showDefaultAnimation(boolean start) {
		AnimationDrawable anim = null;
		if (bannerView == null) {
			this.bannerView = (ImageView) findViewById(R.id.image0);
			this.bannerView.setBackgroundResource(R.drawable.animation);
			this.bannerView.setOnClickListener(this);
		}

		anim = (AnimationDrawable) this.bannerView.getBackground();
		if (start == true)
			anim.start();
		else
			anim.stop();
	}

	/**
	 * A banner.png in the app files directory is appended as a 10-second frame of animation2; if
	 * it cannot be decoded, the animation is neither started nor stopped. Without the file, the
	 * default animation is used.
	 */
	private void showBanner(boolean start) {
		File file = null;
		AnimationDrawable anim = null;
		String custom_banner_file = context.getFilesDir().getPath()
				+ "/banner.png";
		file = new File(custom_banner_file);
		if (file.exists()) {
			this.bannerView = (ImageView) findViewById(R.id.image0);
			this.bannerView.setBackgroundResource(R.drawable.animation2);
			this.bannerView.setOnClickListener(this);
			anim = (AnimationDrawable) this.bannerView.getBackground();
			Drawable frame = Drawable.createFromPath(file.getAbsolutePath());
			if (frame != null) {
				anim.addFrame(frame, 10000);
				if (start == true)
					anim.start();
				else
					anim.stop();
			}

		} else
			showDefaultAnimation(start);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press flags CANCELED before the default handling; an
		// IllegalStateException there is logged and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				this.state = ScanState.CANCELED;
				return super.onKeyDown(keyCode, event);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_view);
		scanButton = (Button) findViewById(R.id.button1);
		scanButton.setOnClickListener(this);
		scanButton.setText(getString(R.string.scanning));
		scanTimeFormat = getString(R.string.scan_time_in_sec);
		scannedObjectsFormat = getString(R.string.scanned_objects);
		context = this;
		store = new ScanDatabase(context);
		if (store != null) {
			prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
			archives = prefs.getBoolean("archives", archives);
			winAutorun = prefs.getBoolean("win_autorun", winAutorun);
			scanCount = prefs.getInt("scan_count", scanCount);
			rated = prefs.getBoolean("rating", false);
			// The check uses the stored value before incrementing, e.g. stored 5 shows the dialog
			// and then saves 6; the default of 1 means the first launch shows no dialog.
			if (rated == false && scanCount % 5 == 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				ErrorLog.init();
				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(getString(R.string.rating_msg));
				alert.setIcon(R.drawable.icon);
				CheckBox cb = new CheckBox(this);
				cb.setText(getString(R.string.remember));
				cb.setOnCheckedChangeListener(new ScanCheckChangeListener(this));
				alert.setView(cb);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.rating_ok,
						new RatingDialogListener(this));
				alert.setNegativeButton(R.string.not_now,
						new RatingCloseListener(this));
				alert.show();
			}
			// Increase scan count
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("scan_count", ++scanCount);
			editor.commit();

			fileFilter = new ReadableFileFilter(this);
			if (this.scanInfo == null)
				this.scanInfo = new ScanItemInfo(this);
			this.scanInfo.text = "";
			this.items = new ArrayList();
			// Row 0 (apps) starts checked; rows 1 and 2 start unchecked. Row 2's title is replaced
			// by the chosen path in refreshList.
			AppListItem item = new AppListItem();
			item.title = getString(R.string.scan_apps);
			item.checkable = true;
			item.iconRes = R.drawable.file_icon_apk;
			item.checked = true;
			item.visibility = View.VISIBLE;
			this.items.add(item);
			item = new AppListItem();
			item.title = getString(R.string.scan_sd_card);
			item.iconRes = R.drawable.file_icon_sd;
			item.icon = null;
			item.checkable = true;
			item.visibility = View.VISIBLE;
			this.items.add(item);
			item = new AppListItem();
			item.title = getString(R.string.scan_from_path);
			item.iconRes = R.drawable.file_folder;
			item.icon = null;
			item.checkable = true;
			item.type = 10;
			this.items.add(item);
			// Row 3 labels are fixed here; only the value fields change while scanning.
			item = new AppListItem();
			item.title = getString(R.string.scanned_total);
			item.subtitle = getString(R.string.last_found);
			item.detail = getString(R.string.found);
			item.text4 = getString(R.string.scan_time);
			item.value1 = "0";
			item.value3 = "0";
			item.value4 = "0:00";
			item.type = 7;
			this.items.add(item);
			item = new AppListItem();
			item.title = "";
			item.iconRes = 0;
			item.checkable = false;
			this.items.add(item);
			item = new AppListItem();
			item.progress = 0;
			item.iconRes = 0;
			item.type = 6;
			this.items.add(item);

			ItemAdapter adapter = new ItemAdapter(this, this.items);
			this.listView = (ListView) findViewById(R.id.listViewScan);
			this.listView.setAdapter(adapter);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ErrorLog.init();
		// Either branch shows the banner or the default animation depending on is_banner; a
		// changed banner first nulls bannerView and clears the flag so the view is set up again.
		if (this.store.isAppInfoEnabled("banner_changed")) {
			this.bannerView = null;
			this.store.updateAppInfoFlag("banner_changed", false);
			if (this.store.isAppInfoEnabled("is_banner"))
				showBanner(hasFocus);
			else
				showDefaultAnimation(hasFocus);
		} else {
			if (this.store.isAppInfoEnabled("is_banner"))
				showBanner(hasFocus);
			else
				showDefaultAnimation(hasFocus);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case (1):
			// Request code 1 returns the folder chosen for the path row; refreshList writes it
			// into row 2's title.
			if (resultCode == Activity.RESULT_OK) {
				this.selectedPath = data.getStringExtra("selectedPath");
				this.refreshList();
			}
			break;

		}
	}
}
