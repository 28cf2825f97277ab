package com.android.a.a.a;

/** Stand-in for the billing helper's setup-finished listener. */
public interface g {
	void a(i result);
}
