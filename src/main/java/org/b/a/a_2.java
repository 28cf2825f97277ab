package org.b.a;

import org.json.simple.JSONArray;

/** JSON array of the bundled parser. */
public class a_2 extends JSONArray {

	/** Writes the array as JSON text. */
	public void a(java.io.Writer out) throws java.io.IOException {
		writeJSONString(out);
	}
}
