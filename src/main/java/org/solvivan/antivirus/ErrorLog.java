package org.solvivan.antivirus;

/**
 * Static trace hooks that the screens call at points of interest, and the server root.
 */
public final class ErrorLog {

	/** Root of the registration and update server, without a trailing slash; the setting server.url. */
	public static String baseUrl = System.getProperty("server.url");

	private static ErrorLog instance = null;

	public static ErrorLog getInstance() {
		if (instance == null) {
			instance = new ErrorLog();
		}
		return instance;
	}

	public static void init() {
	}

	public static void begin() {
	}

	public static void debug() {
	}

	public static void log() {
	}

	public static void logEvent() {
	}

	public static void logError() {
	}

	public static void logRating() {
	}

	public static void report() {
	}

	public static void flush() {
	}

	public static void clear() {
	}
}
