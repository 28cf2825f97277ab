/*
 * Main screen with a menu list, an animated banner and a status button that warns about
 * detections, an expiring license or a disabled guard. On the first start an agreement dialog is
 * shown and setup waits for its accept button. Later starts read the stored flags and start
 * ServiceGuard without re-arming the update alarm. refreshStatus runs on every resume and picks
 * one warning, recording in licenseState what the button opens. Flags come from ScanDatabase and
 * the first-start marker from the "settings" preferences.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.ServiceGuard;
import org.solvivan.antivirus.UpdateService;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AvUtils;

public class MainView extends Activity implements OnClickListener {

	/**
	 * These defaults hold until onCreate, reloadAfterReset or refreshStatus load the stored
	 * values.
	 */
	private boolean appGuardEnabled = true;
	private boolean firstStart = true;
	private boolean updatesEnabled = true;
	private boolean wlanOnly = true;
	Context context;
	private Button licenseButton;
	private ImageView bannerView;
	private List menuItems;
	SharedPreferences preferences = null;
	ScanDatabase settings;
	boolean serviceIconEnabled = true;
	/**
	 * 0 opens scan details, 1 the shop page, 2 the service settings; see onClick.
	 */
	private int licenseState = 0;

	final void scheduleServices(boolean scheduled) {

		// The notification is shown only together with starting ServiceGuard, and the alarm is
		// armed only when asked, which onCreate does not do on later starts.
		if (appGuardEnabled) {
			startService(new Intent(context, ServiceGuard.class));
			if (serviceIconEnabled) {
				AvUtils.showProtectedNotification(context);
			}
		}
		if (scheduled) {
			armUpdateAlarm(context, updatesEnabled, wlanOnly);
		}
	}

	// also re-armed after a boot by GuardReceiver
	public static void armUpdateAlarm(Context context, boolean updatesEnabled, boolean wlanOnly) {
		Intent intent = new Intent(context, UpdateService.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, so each call replaces
		// the extras, and setRepeating with a matching intent replaces the earlier alarm rather
		// than adding one.
		intent.putExtra("updates", updatesEnabled);
		intent.putExtra("wlan_only", wlanOnly);
		PendingIntent pintent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A trigger time of 10000 ms after the epoch is already in the past, so the first run is
		// due at once and later runs follow once a day.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, 10000,
				AlarmManager.INTERVAL_DAY, pintent);
	}

	// ends the first start once the agreement is accepted (ResetDatabaseListener)
	final void reloadAfterReset() {
		firstStart = false;
		appGuardEnabled = settings.isAppInfoEnabled("app_guard");
		serviceIconEnabled = settings.isAppInfoEnabled("service_icon");
		scheduleServices(true);
		refreshStatus();
	}

	private void showBanner(boolean bRunning) {
		// A banner.png in the app's private files directory replaces the default animation with
		// animation2 plus that image as a ten-second frame.
		String bannerPath = context.getFilesDir().getPath() + "/banner.png";
		File file = new File(bannerPath);
		AnimationDrawable frameAnimation;
		if (file.exists()) {
			bannerView = (ImageView) findViewById(R.id.image0);
			bannerView.setBackgroundResource(R.drawable.animation2);
			bannerView.setOnClickListener(this);
			frameAnimation = (AnimationDrawable) bannerView
					.getBackground();

			Drawable banner = Drawable.createFromPath(file.getAbsolutePath());
			// If the file cannot be decoded, the animation is neither started nor stopped.
			if (banner != null) {
				frameAnimation.addFrame(banner, 10000);
				if (bRunning) {
					frameAnimation.start();
				} else {
					frameAnimation.stop();
				}
			}
		} else {
			showDefaultAnimation(bRunning);
		}
	}

	private void showDefaultAnimation(boolean bRunning) {
		AnimationDrawable frameAnimation;
		// The view and background are set up only once; later calls reuse whatever background is
		// on bannerView, which refreshBanner resets by nulling it.
		if (bannerView == null) {
			bannerView = (ImageView) findViewById(R.id.image0);
			bannerView.setBackgroundResource(R.drawable.animation);
			bannerView.setOnClickListener(this);
		}
		frameAnimation = (AnimationDrawable) bannerView.getBackground();
		if (bRunning) {
			frameAnimation.start();
		} else {
			frameAnimation.stop();
		}
	}

	private void refreshBanner(boolean focused) {
		ErrorLog.init();
		// A pending change nulls bannerView so the next call sets up the background again, and
		// clears the flag so this happens once per change.
		if (settings.isAppInfoEnabled("banner_changed")) { // banner
															// changed
			bannerView = null;
			settings.updateAppInfoFlag("banner_changed", false);
			if (settings.isAppInfoEnabled("is_banner")) { // banner
															// activated
				showBanner(focused);
			} else {
				showDefaultAnimation(focused);
			}
		} else { // normal
			if (settings.isAppInfoEnabled("is_banner")) {
				showBanner(focused);
			} else {
				showDefaultAnimation(focused);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			if (licenseState == 0) {
				startActivity(new Intent(context,
						org.solvivan.av.view.ScanDetailsView.class));
			} else if (licenseState == 1) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.vendor.example/shop")));
			} else if (licenseState == 2) {
				startActivity(new Intent(context,
						org.solvivan.av.view.ServiceView.class));
			}
			break;
		case R.id.image0:
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.av.pro")));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_view);
		context = this;
		licenseButton = (Button) findViewById(R.id.button1);
		licenseButton.setOnClickListener(this);
		licenseButton.setText("");
		licenseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
		licenseButton.setHeight(0);
		licenseButton.setVisibility(View.INVISIBLE);
		settings = new ScanDatabase(this);
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		// The stored "first_start2" value wins; the field default only applies when it was never
		// written.
		firstStart = preferences.getBoolean("first_start2", firstStart);
		updatesEnabled = settings.isAppInfoEnabled("auto_update");
		wlanOnly = settings.isAppInfoEnabled("wlan_only");
		// If no agreement text can be read, firstStart stays true, nothing is scheduled and
		// refreshStatus shows no status.
		if (firstStart) {
			String eula = AvUtils.readEula(this);
			if (eula != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.agreemant_caption));
				builder.setMessage(eula);
				builder.setPositiveButton(R.string.accept,
						new ResetDatabaseListener(this));
				builder.setNegativeButton(R.string.reject, new ExitListener(this));
				builder.show();
			}
		} else {
			appGuardEnabled = settings.isAppInfoEnabled("app_guard");
			serviceIconEnabled = settings
					.isAppInfoEnabled("service_icon");
			// Later starts pass false, leaving the update alarm as it was previously armed.
			scheduleServices(false);
		}
		refreshBanner(true);
		menuItems = new ArrayList();

		// The click listener receives positions in this order: scan 0, update 1, privacy 2,
		// firewall 3, apps 4, settings 5, about 6, exit 7, so inserting an item shifts every one
		// after it.
		AppListItem ali = new AppListItem();
		ali.title = getString(R.string.scan_label);
		ali.iconRes = R.drawable.main_scan;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = getString(R.string.update_vdf);
		ali.iconRes = R.drawable.main_update;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = getString(R.string.privacy);
		ali.iconRes = R.drawable.service_privacy;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = "FireWall";
		ali.iconRes = R.drawable.main_firewall;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = getString(R.string.application_managment);
		ali.iconRes = R.drawable.main_apps;
		ali.checkable = false;
		menuItems.add(ali);

		ErrorLog.init();

		ali = new AppListItem();
		ali.title = getString(R.string.settings);
		ali.iconRes = R.drawable.main_settings;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = getString(R.string.about_label);
		ali.iconRes = R.drawable.main_about;
		ali.checkable = false;
		menuItems.add(ali);

		ali = new AppListItem();
		ali.title = getString(R.string.exit_label);
		ali.iconRes = R.drawable.main_exit;
		ali.checkable = false;
		menuItems.add(ali);

		ItemAdapter adapter = new ItemAdapter(this, menuItems);
		ListView listViewScan = (ListView) findViewById(R.id.listViewScan);
		listViewScan.setOnItemClickListener(new MainMenuClickListener(this));
		listViewScan.setAdapter(adapter);

	}

	protected void onResume() {
		super.onResume();
		refreshStatus();
	}

	final void refreshStatus() {
		// Nothing is shown before the agreement is accepted; the branches below are checked in
		// priority order and only the first match sets the button.
		if (firstStart == false) {
			appGuardEnabled = settings.isAppInfoEnabled("app_guard");
			serviceIconEnabled = settings
					.isAppInfoEnabled("service_icon");
			long exDate = settings.getAppInfoLong("expire_date");
			// warn from ten days before the license expires
			long daysBefore = 1000 * 60 * 60 * 24 * 10;
			long exMinusTen = System.currentTimeMillis() + daysBefore;
			List detected = settings.getDetections();
			if (detected.size() > 0) {
				if (serviceIconEnabled) {
					AvUtils.notifyWithVibration(context,
							getString(R.string.detected) + ""
									+ settings.getTopDetection(),
							MainView.class, false);
				}
				licenseButton.setText(getString(R.string.detection));
				licenseButton.setBackgroundResource(R.drawable.color_button_red);
				licenseButton.setHeight(75);
				licenseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				licenseButton.setVisibility(View.VISIBLE);
				licenseState = 0;
			} else if (exDate != 0 && exDate < exMinusTen) {
				long deltaDays = 1000 * 60 * 60 * 24;
				// Integer division truncates toward zero: expiry 3.5 days ahead gives 3 and a
				// yellow count, while half a day ahead gives 0 and the red state, as does any past
				// date.
				long leftOver = (exDate - System.currentTimeMillis()) / deltaDays;
				licenseState = 1;
				licenseButton.setHeight(75);
				licenseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				licenseButton.setVisibility(View.VISIBLE);
				if (leftOver > 0) {
					licenseButton
							.setBackgroundResource(R.drawable.color_button_yellow);
					licenseButton.setText(String.format(
							getString(R.string.license_state_yellow), leftOver));
					if (serviceIconEnabled) {
						AvUtils.notifyWithIntent(context, String.format(
								getString(R.string.license_state_yellow),
								leftOver), MainView.class);
					}
				} else {
					licenseButton
							.setBackgroundResource(R.drawable.color_button_red);
					licenseButton.setText(getString(R.string.license_state_red));
					if (serviceIconEnabled) {
						AvUtils.notifyWithVibration(context,
								getString(R.string.license_state_red),
								MainView.class, false);
					}
				}
			} else if (!appGuardEnabled) {
				if (serviceIconEnabled) {
					AvUtils.notifyWithIntent(context,
							getString(R.string.state_yellow), ServiceView.class);
				}
				licenseButton.setText(getString(R.string.state_yellow));
				licenseButton.setBackgroundResource(R.drawable.color_button_yellow);
				licenseButton.setHeight(75);
				licenseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				licenseButton.setVisibility(View.VISIBLE);
				licenseState = 2;
			} else {
				// The button is collapsed again; licenseState keeps its last value.
				licenseButton.setHeight(0);
				licenseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
				licenseButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The banner animation runs only while the window has focus and stops when focus is lost.
		refreshBanner(hasFocus);
	}

}
