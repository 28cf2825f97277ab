/*
 * Lists four toggles (app guard, file guard, on-boot scan, service icon) loaded from ScanDatabase
 * flags. When a user presses a checkbox, all four flags are written back, then ServiceGuard is
 * started with the two guard flags as extras if any toggle is on, or stopped if none is. It also
 * shows or cancels the protected notification and shows a yellow-state notification when the icon
 * is on but the app guard is off.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.ServiceGuard;
import org.solvivan.av.util.AvUtils;

public class ServiceView extends Activity implements CompoundButton.OnCheckedChangeListener {
	private Context context;
	private boolean appGuard = true;
	private boolean fileGuard = true;
	private boolean onBoot = true;
	private boolean serviceIcon = true;
	private ListView listView;
	private List guards;
	private ScanDatabase settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		this.context = this;
		this.settings = new ScanDatabase(context);
		this.appGuard = settings.isAppInfoEnabled("app_guard");
		this.fileGuard = settings.isAppInfoEnabled("file_guard");
		this.serviceIcon = settings.isAppInfoEnabled("service_icon");
		this.onBoot = settings.isAppInfoEnabled("onboot");
		this.listView = (ListView) findViewById(R.id.listViewServices);
		this.guards = new ArrayList();
		// serviceId equals the item's position in guards; onCheckedChanged reads the four toggles
		// by index 0–3.
		ServiceItem item = new ServiceItem((byte) 0);
		item.serviceId = 0;
		item.text = getString(R.string.app_guard);
		item.iconRes = R.drawable.file_icon_apk;
		item.checked = appGuard;
		this.guards.add(item);
		item = new ServiceItem((byte) 0);
		item.serviceId = 1;
		item.text = getString(R.string.file_guard);
		item.iconRes = R.drawable.file_icon_sd;
		item.checked = fileGuard;
		this.guards.add(item);
		item = new ServiceItem((byte) 0);
		item.serviceId = 2;
		item.text = getString(R.string.onboot_scan);
		item.iconRes = R.drawable.service_shild_guard;
		item.checked = onBoot;
		this.guards.add(item);
		item = new ServiceItem((byte) 0);
		item.serviceId = 3;
		item.text = getString(R.string.show_servies_icon);
		item.iconRes = R.drawable.service_services;
		item.checked = serviceIcon;
		this.guards.add(item);

		ServiceAdapter adapter = new ServiceAdapter(this, this,
				this.guards, getLayoutInflater(), this.guards);
		this.listView.setAdapter(adapter);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox's tag holds its ServiceItem; checkboxes without a tag are ignored.
		ServiceItem item = (ServiceItem) buttonView.getTag();
		if (item != null)
			switch (buttonView.getId()) {
			case R.id.settings_checkBox:
				// The model follows the checkbox even for state changes that did not come from a
				// press.
				item.checked = isChecked;
				// Check is checkbox pressed by users or its state changed
				// internally
				if (buttonView.isPressed()) {
					int itemId = item.serviceId;
					boolean checked0 = false;
					boolean checked1 = false;
					boolean checked2 = false;
					boolean checked3 = false;
					// Set by any of the four toggles, so the service starts even when only on-boot
					// or the icon is checked, with both guard extras false.
					boolean somethingIsActive = false;
					if (((ServiceItem) this.guards.get(0)).checked) {
						checked0 = true;
						somethingIsActive = true;
					}
					if (((ServiceItem) this.guards.get(1)).checked) {
						checked1 = true;
						somethingIsActive = true;
					}

					if (((ServiceItem) this.guards.get(2)).checked) {
						checked2 = true;
						somethingIsActive = true;
					}

					if (((ServiceItem) this.guards.get(3)).checked) {
						checked3 = true;
						somethingIsActive = true;
					}

					try {
						if (checked3 == true)
							settings.updateAppInfoFlag("service_icon", true);
						else
							settings.updateAppInfoFlag("service_icon", false);
						// Update database
						settings.updateAppInfoFlag("app_guard", checked0);
						settings.updateAppInfoFlag("file_guard", checked1);
						settings.updateAppInfoFlag("onboot", checked2);
						if (somethingIsActive) {
							Intent i = new Intent(this.context,
									ServiceGuard.class);
							i.putExtra("app_guard", checked0);
							i.putExtra("file_guard", checked1);
							startService(i);
							if (checked3 == true)
								AvUtils.showProtectedNotification(this.context);
							else
								AvUtils.cancelProtectedNotification(this.context);

						} else {
							// Both outcomes show the same toast; the notification is canceled only
							// when stopService reports that a running service was stopped.
							if (stopService(new Intent(this.context,
									ServiceGuard.class))) {
								Toast.makeText(this.context,
										getString(R.string.service_stoped),
										Toast.LENGTH_SHORT).show();
								AvUtils.cancelProtectedNotification(this.context);
							} else
								Toast.makeText(this.context,
										getString(R.string.service_stoped),
										Toast.LENGTH_SHORT).show();
						}

						// Icon on with the app guard off posts the yellow-state notification; the
						// guard_off toast appears only when this press turned off a row other than
						// the icon row.
						if (checked3 == true && checked0 == false) {
							if (isChecked == false && itemId != 3)
								Toast.makeText(this.context,
										getString(R.string.guard_off),
										Toast.LENGTH_LONG).show();
							AvUtils.notifyWithIntent(this.context,
									getString(R.string.state_yellow),
									MainView.class);
						}
					} catch (SecurityException e) {
					}
				}
				break;
			}
	}
	private static final String TAG = ServiceView.class.getSimpleName();
}
