/*
 * Records each action chosen in a quarantine row's spinner on the QManagerEntry tagged on that
 * spinner. For the report choice it resets the spinner, restores the quarantined file into an
 * external report directory, and hashes it. It then hands a mail intent carrying the file and the
 * entry's details to a chooser.
 */
package org.solvivan.av.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.util.AvUtils;

public final class QuarantineSelectListener implements AdapterView.OnItemSelectedListener
{
	final QuarantineAdapter adapter;

	public QuarantineSelectListener (QuarantineAdapter adapter)
	{
		this.adapter = adapter;

	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {

		// A spinner without a QManagerEntry tag is ignored.
		if (parent == null) return;
		final QManagerEntry tag = (QManagerEntry)parent.getTag();
		if ( tag == null) return ;

		// The index comes from the position QuarantineAdapter stored on the entry, not from the
		// adapter view.
		adapter.selectedPosition = tag.position;

		((QManagerEntry)adapter.items.get(adapter.selectedPosition)).selection = pos;

	    ((TextView) view).setTextColor(Color.WHITE);

	    // the fourth spinner entry reports a false positive by e-mail
	    if (pos == 3) {

			 // Resetting to entry 0, on the spinner and on the entry, keeps the report choice from
			 // staying selected now or when the row is rebuilt.
			 parent.setSelection(0);
			 ((QManagerEntry)adapter.items.get(tag.position)).selection = 0;

			 String body = "",  md5 = "";
			 boolean apkOk = false;

			 String appname = adapter.activity.getString(R.string.app_name);
			 ScanDatabase database = new ScanDatabase(adapter.activity);
			 Intent i = new Intent(Intent.ACTION_SEND);
			 i.setType("text/html");

			 i.putExtra(Intent.EXTRA_EMAIL, new String[] {"report@vendor.example"});
			 i.putExtra(Intent.EXTRA_SUBJECT, "False Positive VDF:"
					 + database.getAppInfoText("vdf_version") + " App: " + appname);

			 body += "AppNmae: " + tag.appName + "\n";
			 if ( tag.hasPackage == 1)
				 body += "PackageName: " + tag.packageName + "\n";
			 body += "detection: " + tag.detection + "\n";

			 String dir = AvUtils.getExternalSubdir(adapter.activity, "report");

			 if (dir != null)
			 {
				 AvUtils.deleteFilesIn(new File(dir));
				 String ret = AvUtils.restoreQuarantineFile(adapter.activity, tag.path);
				 // The restore writes to the original path (or tmp), so the copy is moved into the report directory.
				 if (ret != null && AvUtils.copyFileTo(ret, dir + "/" + new File(ret).getName()) && new File(ret).delete())
					 ret = dir + "/" + new File(ret).getName();
				 // If the copy or the delete fails, ret keeps the restored path, so the attachment
				 // falls back to that file when it exists.
				 if (ret != null)
				 {
					 File report = new File(ret);
					 if (report.exists())
					 {
						 md5 = AvUtils.hashFile(ret);
						 body += "md5: " + md5;
						 apkOk = true;
						 i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ report.getAbsolutePath()));
					 }
				 }
			 }

			 // apkOk stays false when there is no report directory, the restore returns null or
			 // the file is missing, and the body then says so.
			 if (apkOk == false)
				 body += "\ncan't load apk!";

			 i.putExtra(Intent.EXTRA_TEXT, body);

			 adapter.activity.startActivity(Intent.createChooser(i, "Send Email"));

	    }
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	  // Do nothing.
	}

}
