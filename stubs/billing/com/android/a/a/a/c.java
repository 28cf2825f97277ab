package com.android.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Play in-app billing helper (no store here). Setup succeeds and every purchase
 * answers unpaid; only a test's own call to answerPaid makes the next purchase answer paid.
 */
public class c {
	private static String paidOrderId = null;
	private static boolean setupFails = false;

	/** Test hook: the next purchase answers paid with this order id. */
	public static void answerPaid(String orderId) {
		paidOrderId = orderId;
	}

	/** Test hook: setup answers that billing is not available. */
	public static void failSetup(boolean fails) {
		setupFails = fails;
	}

	public c(Context context, String base64PublicKey) {
	}

	public void a(g listener) {
		listener.a(setupFails ? new i(false, "Billing service unavailable on device") : new i(true, "Setup successful"));
	}

	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Answers before returning; the real helper answers only after its purchase activity returns.
	 */
	public void a(Activity activity, String sku, f listener, String extra) {
		String orderId = paidOrderId;
		paidOrderId = null;
		if (orderId == null) {
			listener.a(new i(false, "Purchase not paid"), null);
		} else {
			listener.a(new i(true, "Success"), new j(orderId, sku));
		}
	}

	public void a() {
	}
}
