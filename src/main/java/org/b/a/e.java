package org.b.a;

import org.json.simple.JSONValue;

/** Entry point of the bundled parser. */
public class e extends JSONValue {

	/** Parses JSON text; null when it is not valid JSON. */
	public static Object a(String input) {
		try {
			return new org.b.a.a.a().a(input);
		} catch (Exception exception) {
			return null;
		}
	}
}
