package com.android.a.a.a;

/** Stand-in for the billing helper's result: success flag and message. */
public class i {
	private final boolean success;
	private final String message;

	i(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public String a() {
		return message;
	}

	public boolean b() {
		return success;
	}

	public boolean c() {
		return !success;
	}

	@Override
	public String toString() {
		return "Billing result: " + message;
	}
}
