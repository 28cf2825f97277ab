package org.b.a;

import org.json.simple.JSONObject;

/** JSON object of the bundled parser. */
public class c extends JSONObject {
}
