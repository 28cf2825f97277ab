/*
 * Handles the result of starting the billing helper. On failure it shows a notice, and closing
 * that notice ends the activity. On success it builds the activity's rows and attaches them to the
 * list view, and the buy button later reads those rows by position.
 */
package org.solvivan.av.billing;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.ListView;

import com.android.a.a.a.i;

import java.util.ArrayList;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;

final class BillingSetupListener implements com.android.a.a.a.g {
	BillingSetupListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	final InAppBillingActivity activity;

	@Override
	public void a(i result) {
    	// result.b() false means setup failed. The dialog's button and its dismiss hook both use
    	// DialogDismissListener, so pressing OK or dismissing the notice any other way finishes
    	// the activity.
    	if (!result.b()) {
    		Log.d("com.solvivan.av.pro", "In-app Billing setup failed: " + result);
    		AlertDialog dialog;
			AlertDialog.Builder bobo = new AlertDialog.Builder(activity);   		
			bobo.setTitle(this.activity.getString(R.string.attention));
			bobo.setMessage(this.activity.getString(R.string.billing_not_available));
			bobo.setIcon(R.drawable.icon);   		         		
			bobo.setPositiveButton("OK", new DialogDismissListener(activity));
			dialog = bobo.create();
			dialog.setOnDismissListener(new DialogDismissListener(activity));
			dialog.show();
    	} 
    	else {
    		Log.d("com.solvivan.av.pro", "In-app Billing is set up OK");
    		// Row order is a contract with InAppBillingActivity.onClick. Index 0 shows the expiry
    		// text and cannot be checked, indexes 1 to 3 map to the three renewal SKUs, and index
    		// 4 is the buy row. Inserting a row shifts those mappings.
    		activity.items = new ArrayList();
    		AppListItem itemAdd1 = new AppListItem();
    		itemAdd1.title = activity.expireText;
    		itemAdd1.checkable = false;
    		itemAdd1.type = 11;
    		activity.items.add(itemAdd1);

    		itemAdd1 = new AppListItem();
   			itemAdd1.title = activity.getString(R.string.year_license);
   			itemAdd1.checkable = true;
   			itemAdd1.type = 11;
   			activity.items.add(itemAdd1);

    		itemAdd1 = new AppListItem();
   			itemAdd1.title = String.format(activity.getString(R.string.years_license), 2);
   			itemAdd1.checkable = true;
   			itemAdd1.type = 11;
   			activity.items.add(itemAdd1);
    			
    		itemAdd1 = new AppListItem();
   			itemAdd1.title = String.format(activity.getString(R.string.years_license), 3);
   			itemAdd1.checkable = true;
   			itemAdd1.type = 11;
   			activity.items.add(itemAdd1);
 
    		itemAdd1 = new AppListItem();
       		itemAdd1.title = activity.getString(R.string.buy_now);
   			itemAdd1.type = 5;
   			activity.items.add(itemAdd1);

   			activity.adapter = new ItemAdapter(activity, activity.items);
   			activity.listView = (ListView)activity.findViewById(R.id.listView1);
   			activity.listView.setAdapter(activity.adapter);
    	}
	}
}
