/*
 * Runs on the activity's handler thread after RegisterThread has stored registerResult. It turns
 * that result into the expiry row text, a saved expire_date preference and a dialog that shows the
 * outcome.
 */
package org.solvivan.av.billing;

import android.app.AlertDialog;
import android.text.format.DateFormat;

import org.solvivan.antivirus.R;
import org.solvivan.av.view.RegisterStatus;
import org.solvivan.av.adapter.AppListItem;

final class ExpireRefreshTask implements Runnable {
	ExpireRefreshTask(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	final InAppBillingActivity activity;
	
	public final void run() {
		String message = "";
		AppListItem item = null;
    	// Without an adapter there is no row 0 to update, so nothing changes and no dialog
    	// appears.
    	if(this.activity.adapter != null) {
    		item = (AppListItem)this.activity.adapter.getItem(0);
    		if(this.activity.registerResult.view != RegisterStatus.SUCCSESSFUL) {
    	        item.title = this.activity.getString(R.string.register_fail);
    	        message = item.title;
    		}
    		else {
    			// Success requires both a SUCCSESSFUL view and position 1; any other position
    			// falls to the failure text. On success the timestamp is formatted as
    			// day.month.year and saved under expire_date, so onCreate shows it next time, and
    			// the same text is written into row 0.
    			if(this.activity.registerResult.position == 1) {
    		        CharSequence cs = DateFormat.format("dd.MM.yyyy ", this.activity.registerResult.timestamp);
    	    		message = this.activity.getString(R.string.register_successful) + cs.toString();
    	    		this.activity.prefs.updateAppInfoLong("expire_date", this.activity.registerResult.timestamp);
    	    		this.activity.expireText = this.activity.getString(R.string.expire_date) + " " + cs.toString();
    	    		item.title = this.activity.expireText;
    			}
    			else {
    		        item.title = this.activity.getString(R.string.register_fail);
    		        message = item.title;
    			}
    		}
    		this.activity.adapter.notifyDataSetChanged();
    	    AlertDialog dialog;
    		AlertDialog.Builder bobo = new AlertDialog.Builder(this.activity);   		
    		bobo.setTitle(this.activity.getString(R.string.attention));
    		bobo.setMessage(message);
    		bobo.setIcon(R.drawable.icon); 		
    		bobo.setPositiveButton("OK", new DialogDismissListener(this.activity));
    		dialog = bobo.create();
    		dialog.show();
    	}
    }         
};
