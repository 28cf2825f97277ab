/*
 * Statistics screen that builds a single list row with four label and value pairs when it is
 * created. The last detection name, the detection count and the last scan time come from the
 * settings preferences, with the fields' starting values as defaults. The last update time comes
 * from ScanDatabase. Both times are formatted as dates.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;

public class StatisticView extends Activity {
	private List statItems;
	private ScanDatabase prefs;	
	private ListView statList;
	private SharedPreferences settings = null;
	//Statistics
	private long lastUpdate = 0;
	private long lastScan = 0;
	private String lastFound = "";
	private int detectionCount = 0;	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = new ScanDatabase(this);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Passing the current field values as defaults means missing keys leave them at 0 or an
		// empty string.
		lastScan = settings.getLong("last_scan", lastScan);
		lastFound = settings.getString("last_found", lastFound);
		detectionCount = settings.getInt("detection_count", detectionCount);
		lastUpdate = prefs.getAppInfoLong("last_update");
		
		statItems = new ArrayList();		
		AppListItem item = new AppListItem();
		item.title = getString(R.string.last_detection);	
		item.subtitle = getString(R.string.detected_total);
		item.detail = getString(R.string.last_scan);	
		item.text4 = getString(R.string.last_update);
		// An empty name, which is also the default when last_found is missing, is shown as the
		// "no" string.
		if("".equals(lastFound)){
			item.value1 = getString(R.string.no);
		}else{
			item.value1 = lastFound;	
		}		
		item.value2 = String.valueOf(detectionCount);
				
		// format receives the long values as milliseconds since the epoch and renders them with
		// this pattern.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		CharSequence result = s.format(lastScan);
		// A time of 10 or less, such as the default 0 when no scan was stored, shows as ---; any
		// larger value shows as a formatted date.
		if(lastScan > 10){
			item.value3 = result.toString();
		}else{
			item.value3 = "---";
		}
		
		
		// The update time follows the same rule: values of 10 or less show as ---.
		if(lastUpdate > 10){
			CharSequence result2 = s.format(lastUpdate);
			item.value4 = result2.toString();
		}else{
			item.value4 = "---";
		}
		
			
		item.type = 7;
		statItems.add(item);
		
		ItemAdapter aAdpt = new ItemAdapter(this, statItems);
		statList = (ListView) findViewById(R.id.listViewSettings);			
		statList.setAdapter(aAdpt);
	}//onCreate
}//StatisticView
