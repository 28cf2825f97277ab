/*
 * Shows an alert for one detection, built from intent extras: app name, package name, detection
 * type and source path, with the app icon when one is found. The uninstall button goes to
 * DetectDialogListener with the package name, and cancel goes to DetectCloseListener. When a
 * result with request code 1 comes back, onActivityResult checks whether the package is gone and,
 * if so, removes its stored entry and may show the protected notification.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.util.AvUtils;

public class DetectView extends Activity {

	String sourceDir = "";
	String packageName = "";
	private ScanDatabase database;
	Context context;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			// The entry keyed by sourceDir is removed only when the package is no longer an
			// installed non-system app, so a package still present keeps it.
			if (!AvUtils.isPackageInstalledNonSystem(context, packageName)) {
				database.deleteByPath("detected",sourceDir);
				// The protected notification follows only when service_icon is enabled and no
				// detections remain after the deletion.
				if (database.isAppInfoEnabled("service_icon")) {
					if (database.getDetections().size() == 0)
						AvUtils.showProtectedNotification(context);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// Without extras, nothing is built and the activity shows no dialog.
		if (extras != null) {
			database = new ScanDatabase(this);
			context = this;
			
			String appName = extras.getString("appName");
			packageName = extras.getString("packageName");
			String type = extras.getString("detection");
			sourceDir = extras.getString("sourceDir");
			

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.alert_dialog,
					(ViewGroup) findViewById(R.id.layout_root));

			TextView text = (TextView) view.findViewById(R.id.text);
			ImageView app_icon = (ImageView) view.findViewById(R.id.app_icon);
			Drawable icon = AvUtils.getAppIcon(context, packageName);
			// getAppIcon can give null, and then the layout's own image stays.
			if (icon != null) {
				app_icon.setBackgroundDrawable(icon);
			}
			text.setText(context.getString(R.string.detected) + ": " + type
					+ " -> '" + appName + "'");

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so Back does not dismiss it and only the two buttons close it.
			builder.setCancelable(false);
			builder.setView(view);
			builder.setPositiveButton(context.getString(R.string.uninstall),
					new DetectDialogListener(this, packageName));
			builder.setNegativeButton(context.getString(R.string.cancel),
					new DetectCloseListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}
}
