package com.android.a.a.a;

/** Stand-in for the billing helper's query listener; the app's listener declares no methods. */
public interface h {
}
