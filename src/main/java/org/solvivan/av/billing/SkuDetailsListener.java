/*
 * Empty e implementation holding the billing activity, which keeps it as consumeListener.
 */
package org.solvivan.av.billing;

final class SkuDetailsListener implements com.android.a.a.a.e {
	SkuDetailsListener(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	final InAppBillingActivity activity;
};
