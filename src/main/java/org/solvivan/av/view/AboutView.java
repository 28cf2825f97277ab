/*
 * Shows the app's about screen. onCreate sets the title to the app label plus the installed
 * version name, then points four text views at one click handler. onClick branches on the tapped
 * view's id to open the homepage, a store page for rating, a feedback mail chooser, or the license
 * agreement dialog. The title is kept in a field so the feedback subject can reuse it.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.av.util.AvUtils;

public class AboutView extends Activity implements View.OnClickListener{

	/**
	 * Filled by onCreate with the label and version; the feedback subject in onClick appends it
	 * after "Feedback for ".
	 */
	private String appTitle="";
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bnHomepage:
					startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.vendor.example")));
				break;
			case R.id.bnRating:
				ErrorLog.init();
				ErrorLog.flush();
				// Starting the store view throws when no installed activity handles that URI
				// scheme; the catch shows an alert with an OK button instead of letting the click
				// crash the activity.
				try {
					Uri uri = Uri.parse("market://details?id=" + "org.solvivan.av");
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(uri);
					startActivity(it);
				}
				catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.attention));
					builder.setMessage("Sorry this service is not available on this device!");
					builder.setNegativeButton("OK" , new AboutDismissListener(this));
					builder.show();
				}
				break;
			case R.id.bnFeedback:
				// The chooser lets the user pick a mail app; the recipient and subject travel as
				// standard extras.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "info@vendor.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Feedback for "+ appTitle );
				startActivity(Intent.createChooser(emailIntent, "Send Email"));
				break;
			case R.id.wg_eula:
				String agreemantTxt = AvUtils.readEula(this);
				// readEula can give null, and then no dialog is shown at all.
				if (agreemantTxt != null) {		
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.agreemant_caption));
					alert.setMessage(agreemantTxt);
					alert.setNegativeButton("OK", new AboutDismissListener(this));
					alert.show();
				}
				break;
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView aboutTitle = (TextView) findViewById(R.id.TextViewAppName);
		ErrorLog.init();
		appTitle = getString(R.string.app_name);
		PackageManager pm = getPackageManager();

		// If the package lookup fails, the title stays the bare label without a version suffix.
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			appTitle = appTitle + " " + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		aboutTitle.setText(appTitle);
		TextView homepage = (TextView) findViewById(R.id.bnHomepage);
		homepage.setOnClickListener(this);
		TextView eula = (TextView) findViewById(R.id.wg_eula);
		eula.setOnClickListener(this);
		eula.setLinksClickable(true);
		TextView feedback = (TextView) findViewById(R.id.bnFeedback);
		feedback.setOnClickListener(this);
		feedback.setLinksClickable(true);
		TextView ratingBox = (TextView) findViewById(R.id.bnRating);
		ratingBox.setOnClickListener(this);
		ratingBox.setLinksClickable(true);
		getSharedPreferences("settings", MODE_PRIVATE).getBoolean("registered",
					false);
	}
}
