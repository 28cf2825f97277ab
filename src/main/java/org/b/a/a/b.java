package org.b.a.a;

import org.json.simple.parser.ParseException;

/** Thrown on JSON text that the parser can't read. */
public class b extends ParseException {

	public b(int position, int errorType, Object unexpectedObject) {
		super(position, errorType, unexpectedObject);
	}
}
