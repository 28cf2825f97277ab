/*
 * Lists the apps that AvUtils.getAdwareApps reports, as rows with label and icon that cannot be
 * ticked. loadApps rebuilds the row list and sets a fresh adapter each time. onCreate and onResume
 * both call it, so the list follows the current install state whenever the screen comes back.
 * onPause drops the adapter and the ListView reference, and onResume finds the view again and
 * reattaches the item listener before reloading.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.antivirus.R;
import org.solvivan.av.util.AvUtils;

public class AdViewerView extends Activity {

	/**
	 * Raw list of PackageInfo that each load replaces; the loop casts it.
	 */
	private List packages = null;
	private ListView listView;
	Context context;
	List<AppListItem> apps;
	
	private void loadApps() {
		apps = new ArrayList<AppListItem>();
		PackageManager pm = getPackageManager();
		// The lookup runs with false first and with true only when that returns an empty list.
		packages = AvUtils.getAdwareApps(context, false);
		// Fall back to the second lookup mode when nothing was found
		if (packages.size() == 0) {
			packages = AvUtils.getAdwareApps(context, true);
		}
	
		// The label comes from this activity's PackageManager and the icon from context's, which
		// is the same activity because onCreate sets context to this.
		for (PackageInfo packageInfo : (List<PackageInfo>) packages) {
			AppListItem item = new AppListItem();
			item.packageName = packageInfo.packageName;
			item.title = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
			item.checkable = false;
			item.icon = packageInfo.applicationInfo.loadIcon(this.context.getPackageManager());
			apps.add(item);
		}
		ItemAdapter itemAdapter = new ItemAdapter(this, apps);
		listView.setAdapter(itemAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setTitle(R.string.ad_viewer);
		setContentView(R.layout.ad_view);
		listView = (ListView) findViewById(R.id.listView);
	
	listView.setOnItemClickListener(new AdViewerItemClickListener(this));
		loadApps();
	}

	@Override
	protected void onPause() {
		super.onPause();
		listView.setAdapter(null);
		listView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null only after onPause. On the first resume after onCreate it is still set, so only the
		// reload runs, which loads the list a second time on start.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdViewerItemClickListener(this));
		}
		loadApps();
	}

}
