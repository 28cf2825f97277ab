package com.android.a.a.a;

/** Stand-in for the billing helper's purchase: order id and SKU. */
public class j {
	private final String orderId;
	private final String sku;

	j(String orderId, String sku) {
		this.orderId = orderId;
		this.sku = sku;
	}

	public String a() {
		return orderId;
	}

	public String b() {
		return sku;
	}
}
