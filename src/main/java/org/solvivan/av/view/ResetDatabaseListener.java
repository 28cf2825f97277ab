/*
 * Confirm handler for resetting the scan database. It deletes vdb.db and vdf.db from the app's
 * files directory, writes vdb.db again from the bundled raw resource and unpacks that archive into
 * the same directory. It then saves first_start2 as false, sets the app_guard, file_guard and
 * service_icon flags, and asks MainView to reload.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.util.AvUtils;
import org.solvivan.av.util.ZipExtractor;

final class ResetDatabaseListener implements DialogInterface.OnClickListener {
	final MainView mainView;

	ResetDatabaseListener(MainView mainView) {
		this.mainView = mainView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = this.mainView.preferences.edit();
		// This preference change is only saved by the commit that runs after extraction.
		editor.putBoolean("first_start2", false);
		String filesDir = this.mainView.context.getFilesDir().getPath();
		String engine = filesDir + "/vdb.db";
		//Delete Engine and reinstall
		File database = new File(filesDir + "/vdf.db");
		File engineFile = new File(engine);
		if(engineFile.exists()){
			engineFile.delete();
		}
		if(database.exists()){
			database.delete();
		}
		
		Resources res = this.mainView.context.getResources();
		// The raw resource is copied to the engine path first, because extractZip reads the
		// archive from that file.
		InputStream is = res.openRawResource(R.raw.vdb);		
		AvUtils.writeStreamToFile(is, engine);	
		ZipExtractor ze = new ZipExtractor();
		List files = ze.extractZip(engine, filesDir);
		// A null file list from extractZip is only logged; the flags are still reset and the
		// screen still reloads.
		if(files == null){
			Log.e("decompress", "unzip() engine fail");
		}
		
		editor.commit();	
		this.mainView.settings.updateAppInfoFlag("app_guard", true);
		this.mainView.settings.updateAppInfoFlag("file_guard", false);
		this.mainView.settings.updateAppInfoFlag("service_icon", true);
		this.mainView.reloadAfterReset();
	}
}//ResetDatabaseListener
