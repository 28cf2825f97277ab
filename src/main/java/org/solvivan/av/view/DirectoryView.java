/*
 * Lets the user browse directories, starting at external storage, and hand the chosen one back to
 * the calling activity. listDirectory lists the entries that pass DirectoryFileFilter and sorts
 * them with FileNameComparator. It then rebinds the list and the path label. currentPath is the
 * shared state: the back button climbs from it and the select button returns it. onCreate must run
 * before any listing because it sets pathText and fileFilter, and onResume finds the list view and
 * lists the storage root again each time.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class DirectoryView extends Activity implements OnClickListener {

	ScanDatabase database;
	private Context context;
	private ListView listView;
	File[] files = null;
	private TextView pathText = null;
	FileFilter fileFilter = null;
	private String currentPath = null;
	Comparator comparator = new FileNameComparator(this);

	final void listDirectory(String path) {
		File file = new File(path);
		// listFiles gives null when the path is not a readable directory; then nothing below runs,
		// so the previous listing and currentPath stay in place.
		files = file.listFiles(fileFilter);
		if (files != null) {
			Arrays.sort(files, comparator);
			currentPath = file.getAbsolutePath();
			pathText.setText("path: " + file.getAbsolutePath());
			LayoutInflater layoutInflater = getLayoutInflater();
			DirectoryAdapter directoryAdapter = new DirectoryAdapter(this,
					this, files, layoutInflater);
			listView.setOnItemClickListener(new DirectoryItemClickListener(this));
			listView.setAdapter(directoryAdapter);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dir_bar_back:
			String currentPath = this.currentPath;
			// Drops the last path segment: "/storage/emulated" becomes "/storage", while
			// "/storage" has its only slash at index 0 and falls through to the root.
			if (currentPath != null && currentPath.lastIndexOf('/') > 0) {
				listDirectory(currentPath.substring(0,
						currentPath.lastIndexOf('/')));
			} else {
				listDirectory("/");
			}
			break;
		case R.id.dir_bar_select:
			Intent intent = new Intent();
			// Returns the directory currently shown, not a tapped entry, under the extra
			// "selectedPath".
			intent.putExtra("selectedPath", this.currentPath);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory);
		findViewById(R.id.dir_bar_back).setOnClickListener(this);
		findViewById(R.id.dir_bar_select).setOnClickListener(this);
		pathText = (TextView) findViewById(R.id.item_selected_path);
		context = this;
		database = new ScanDatabase(context);
		fileFilter = new DirectoryFileFilter(this);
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
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		listDirectory(sdCard);
	}
}
