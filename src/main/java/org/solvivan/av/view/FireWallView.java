/*
 * Shows per-app firewall rules with wifi and mobile checkboxes, a master on/off switch and a
 * whitelist/blacklist mode button. onResume either loads the app list directly or first asks for
 * the stored password through PasswordDialog. loadApps shows cached rules from FireWallUtils or
 * starts FireWallApplyThread behind a progress dialog. Rule checkbox changes only edit
 * FireWallRule objects in memory. Rules are pushed through AppliedRulesHandler when the firewall
 * is switched on, or when leaving with Back while it is enabled.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import java.util.Arrays;

import org.solvivan.antivirus.FireWallRule;
import org.solvivan.antivirus.FireWallUtils;
import org.solvivan.antivirus.PasswordDialog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class FireWallView extends Activity implements OnClickListener, OnCheckedChangeListener {

	private CheckBox firewallCheckBox;
	private ListView listView;
	ProgressDialog progressDialog = null;
	Context context;
	Handler handler = new Handler();
	Runnable pendingTask = new FireWallRefreshRunnable(this);

	final void refreshStatus() {
		SharedPreferences prefs = getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE);
		// Any stored mode other than "whitelist", including "blacklist", shows the blacklist
		// label; with no stored value the whitelist label is shown.
		String mode = prefs.getString("BlockMode", "whitelist");
		Button btnMode = ((Button) findViewById(R.id.bnMode));
		if (mode.equals("whitelist")) {
			btnMode.setText(getString(R.string.white_list_short));
		} else {
			btnMode.setText(getString(R.string.black_list_short));
		}
		if (FireWallUtils.isEnabled(this)) {
			setTitle(R.string.title_enabled);
		} else {
			setTitle(R.string.title_disabled);
		}
	}

	final void promptPassword(String password) {
		new PasswordDialog(this, false, new FireWallMessageCallback(this, password)).show();
	}

	final void loadApps() {
		ScanDatabase settings = new ScanDatabase(context);
		// The "fw_new_app" flag is cleared as soon as it is read, so only one load sees it; it
		// forces a fresh read even when cached rules exist, and is passed on to the thread.
		boolean rulesChanged = settings.isAppInfoEnabled("fw_new_app");
		if (rulesChanged) {
			settings.updateAppInfoFlag("fw_new_app", false);
		}
		if (FireWallUtils.cachedRules != null && !rulesChanged) {
			showAppList();
		} else {
			progressDialog = ProgressDialog.show(this, getString(R.string.working), 
					getString(R.string.reading_apps), true);
			new FireWallApplyThread(this, rulesChanged).start();
		}
	}

	final void showAppList() {

		// The same sorted array is passed to the adapter in both of its array parameters.
		FireWallRule[] apps = FireWallUtils.getRules(this, false);

		Arrays.sort(apps, new RuleComparator(this));
		LayoutInflater layoutInflater = getLayoutInflater();
		FireWallRuleAdapter adapter = new FireWallRuleAdapter(this, this, apps, layoutInflater, apps);

		listView.setAdapter(adapter);
	}

	private void applyRules() {
		progressDialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.applying_rules), true);
		Handler handler	= new AppliedRulesHandler(this);
		// The 100 ms delay lets the progress dialog appear before AppliedRulesHandler receives the
		// message.
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		// Both the per-app checkboxes, which carry their FireWallRule as tag, and the master
		// checkbox arrive here; a rule change only updates the in-memory flags.
		FireWallRule rule = (FireWallRule) btn.getTag();
		if (rule != null) {
			switch (btn.getId()) {
			case R.id.itemcheck_wifi:
				rule.wifiChecked = checked;
				break;
			case R.id.itemcheck_3g:
				rule.mobileChecked = checked;
				break;
			}
		}
		if (btn.getId() == R.id.checkBoxFirewall) {
			// The master switch works from the stored enabled state, not the checked argument.
			// Switching on needs rules already applied; otherwise setChecked(isChecked) puts the
			// box back, which fires this listener once more and then stops because the value no
			// longer changes.
			boolean isChecked = FireWallUtils.isEnabled(this);
			if (isChecked || FireWallUtils.hasAppliedRules(this)) {
				firewallCheckBox.setChecked(!isChecked);
				FireWallUtils.setEnabled(this, !isChecked);
				if (!isChecked) {
					applyRules();
					setTitle(R.string.title_enabled);
				} else {
					// Switching off removes the rules behind a progress dialog; PurgedRulesHandler
					// receives the message after 100 ms.
					progressDialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.deleting_rules), true);
					Handler handler	= new PurgedRulesHandler(this);
					handler.sendEmptyMessageDelayed(0, 100);
					setTitle(R.string.title_disabled);
				}
			} else {
				firewallCheckBox.setChecked(isChecked);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnMode:
			new AlertDialog.Builder(this).setItems(new String[]{
					getString(R.string.white_list),
					getString(R.string.black_list) }, 
					new FireWallModeListener(this)).setTitle(getString(R.string.select_mode)).show();
			break;
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean prefsChanged = false;
		// A missing or empty mode is stored as "blacklist" on opening, while refreshStatus alone
		// would default to whitelist.
		if (prefs.getString("BlockMode", "").length() == 0) { // empty
			editor.putString("BlockMode", "blacklist");
			prefsChanged = true;
		}
		// The keys "AllowedUids" and "Interfaces" are dropped if present; commit runs only if the
		// mode was set or a key was removed.
		if (prefs.contains("AllowedUids")) {
			editor.remove("AllowedUids");
			prefsChanged = true;
		}
		if (prefs.contains("Interfaces")) {
			editor.remove("Interfaces");
			prefsChanged = true;
		}
		if (prefsChanged) {
			editor.commit();
		}

		setContentView(R.layout.firewall_view);
		findViewById(R.id.bnMode).setOnClickListener(this);
		firewallCheckBox = (CheckBox) findViewById(R.id.checkBoxFirewall);
		firewallCheckBox.setChecked(FireWallUtils.isEnabled(this));
		firewallCheckBox.setOnCheckedChangeListener(this);
		context = this;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pushes the current rules when the firewall is on, then finishes; the event still
		// goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (FireWallUtils.isEnabled(this)) {
				applyRules();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		listView.setAdapter(null);
	}

	protected void onResume() {
		super.onResume();
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
		}
		refreshStatus();
		SharedPreferences prefs = getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE);
		String password = prefs.getString("Password", "");
		// An empty stored password skips the prompt; otherwise PasswordDialog is shown with a
		// callback holding the expected password.
		if (password.length() == 0) {
			loadApps();
		} else {
			promptPassword(password);
		}
	}


}
