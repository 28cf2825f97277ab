/*
 * Screen for buying license renewals. onCreate builds the billing helper and gives it a
 * BillingSetupListener, which fills the option list. The buy button starts a purchase for the
 * checked row, PurchaseListener passes the order to RegisterThread, and ExpireRefreshTask shows
 * the result. All these helpers work through this activity's package-private fields.
 */
package org.solvivan.av.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.a.a.a.h;

import java.util.List;

import org.solvivan.antivirus.ListEntry;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;

public class InAppBillingActivity extends Activity implements View.OnClickListener {
	// In-app Billing Stuff
	com.android.a.a.a.c billingHelper;
    com.android.a.a.a.f purchaseListener;
    h queryListener;
    com.android.a.a.a.e consumeListener;
    String sku;
    Context context;
    String appName = "";
    ScanDatabase prefs;
    ListEntry registerResult = null;
    /**
     * Built with the activity, so it posts to the thread that created it. RegisterThread uses it
     * to bring ExpireRefreshTask back onto that thread.
     */
    Handler handler = new Handler();
    Runnable refreshTask;
    
    List items;
    ListView listView;
    String expireText;
    ArrayAdapter adapter;
	
	/**
	 * The field names do not match the classes: queryListener holds a ConsumeListener and
	 * consumeListener holds a SkuDetailsListener.
	 */
	public InAppBillingActivity() {
		purchaseListener = new PurchaseListener(this);
		queryListener = new ConsumeListener(this);
		consumeListener = new SkuDetailsListener(this);
		refreshTask = new ExpireRefreshTask(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The helper gets the first chance at every result. The platform handling runs only when
	    // its a(...) returns false.
	    if (!billingHelper.a(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.button1:
	        		// The first checked row at index 1, 2 or 3 starts the purchase of the matching
	        		// SKU, and the break ends the scan, so at most one purchase starts per press.
	        		// If nothing is checked, no purchase starts.
	        		for(int k = 0; k < items.size(); k++) {
	    	    		AppListItem item = (AppListItem) items.get(k);
	    	    		if(item.checked == true) {
	    	            	if(k == 1) {
	    	            		this.billingHelper.a(this, "com.solvivan.av.pro.renew.license1", this.purchaseListener, "");
	    	            		break;
	    	            	}
	    	            	else if(k == 2) {
	    	            		this.billingHelper.a(this, "com.solvivan.av.pro.renew.license2", this.purchaseListener, "");
	    	            		break;
	    	            	}
	    	            	else if(k == 3) {
	    	            		this.billingHelper.a(this, "com.solvivan.av.pro.renew.license3", this.purchaseListener, "");
	    	            		break;
	    	            	}
	    	    		}
	            	}
	            break;
	        default:
	            break;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.billing);
		
		this.appName = this.getString(R.string.app_name_pro);
		this.context = this;
		this.prefs = new ScanDatabase(this.context);
        
		long expireDate = this.prefs.getAppInfoLong("expire_date");
        // A value of 10 or less counts as no stored date and shows " ---". A larger value is
        // formatted as the expiry date.
        if(expireDate > 10) {
        	CharSequence cs = DateFormat.format("dd.MM.yyyy ", expireDate);
			this.expireText = this.getString(R.string.expire_date) + " " + cs.toString();
        }
        else {
        	this.expireText = this.getString(R.string.expire_date) + " ---";
        }
        String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new com.android.a.a.a.c(this, publicKey);
		billingHelper.a(new BillingSetupListener(this));
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (billingHelper != null) {
	        billingHelper.a();
	    }
	    billingHelper = null;
	}
}
