package org.b.a;

import org.json.simple.JSONArray;

/** JSON array of the bundled parser. */
public class a_2 extends JSONArray {
}
