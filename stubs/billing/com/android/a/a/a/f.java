package com.android.a.a.a;

/** Stand-in for the billing helper's purchase-finished listener. */
public interface f {
	void a(i result, j purchase);
}
