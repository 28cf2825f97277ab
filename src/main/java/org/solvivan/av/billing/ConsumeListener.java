/*
 * Empty h implementation bound to the billing activity, which keeps it as queryListener.
 */
package org.solvivan.av.billing;

import com.android.a.a.a.h;

final class ConsumeListener implements h {
	ConsumeListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	final InAppBillingActivity activity;
}
