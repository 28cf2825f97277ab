/*
 * Receives the outcome of a purchase started by InAppBillingActivity. A failed result shows an
 * error dialog, and a missing or unknown SKU is only logged. A known SKU is mapped to license
 * index 1, 2 or 3 and passed with its order id to a RegisterThread, while a progress dialog shows.
 */
package org.solvivan.av.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;

import com.android.a.a.a.i;
import com.android.a.a.a.j;

import org.solvivan.antivirus.R;

final class PurchaseListener implements com.android.a.a.a.f {
	PurchaseListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	final InAppBillingActivity activity;
	
	@Override
	public void a(i result, j info) {
		// result.c() true means the purchase failed; result.a() is appended to both the log line
		// and the dialog message.
		if (result.c()) {
    		Log.d("com.solvivan.av.pro", "In-app Billing fail: " + result.a());
    		AlertDialog dialog;
    		AlertDialog.Builder bobo = new AlertDialog.Builder(activity);   		
    		bobo.setTitle(activity.getString(R.string.attention));
    		bobo.setMessage("In-app Billing fail: " + result.a());
    		bobo.setIcon(R.drawable.icon); 		
    		bobo.setPositiveButton("OK", new DialogDismissListener(activity));
    		dialog = bobo.create();
    		dialog.show();
        } 
		else if ((info == null || info.b() == null) || 
				 (info.b().equals("com.solvivan.av.pro.renew.license1") == false && 
				  info.b().equals("com.solvivan.av.pro.renew.license2") == false &&
				  info.b().equals("com.solvivan.av.pro.renew.license3") == false)) {
        	Log.d("com.solvivan.av.pro", "In-app Billing purchase or Sku = null");
        } 
        else {
        	String orderId = info.a();
        	activity.sku = info.b();
        	int productId = 0;
        	
        	// The check above leaves only the three known SKUs here, so productId is always set to
        	// 1, 2 or 3. These match rows 1 to 3 in onClick.
        	if(activity.sku.compareTo("com.solvivan.av.pro.renew.license1") == 0) {
        		productId = 1;
        	}
        	else if(activity.sku.compareTo("com.solvivan.av.pro.renew.license2") == 0) {
        		productId = 2;
        	}
        	else if(activity.sku.compareTo("com.solvivan.av.pro.renew.license3") == 0) {
        		productId = 3;
        	}
        	else {
        		Log.d("com.solvivan.av.pro", "In-app Billing unknown Sku: ");
        	}
        	
        	Log.d("com.solvivan.av.pro", "In-app Billing orderId: " + orderId);
        	
        	// The progress dialog is indeterminate and stays up until RegisterThread dismisses it
        	// once registration returns.
        	ProgressDialog pBar = ProgressDialog.show(activity, activity.getString(R.string.working), activity.getString(R.string.please_wait), true);
        	RegisterThread t = new RegisterThread(activity, orderId, productId, pBar);
        	t.start();
        }
	}
}
