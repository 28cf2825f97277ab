package org.b.a.a;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.b.a.a_2;

/** Simple Json Parser */
public final class a {

	private c b = new c();
	private d c = null;
	private int d = 0;
	private LinkedList a;

	private static int a(LinkedList stack) {
		return (stack.size() == 0) ? -1 : ((Integer) stack.getFirst())
				.intValue();
	}

	/**
	 * Parses input data with specified reader and returns parsed output.
	 * 
	 * @param reader
	 *            input source
	 * @return parsed data
	 * @throws IOException
	 *             if the error occured while reading data
	 * @throws b
	 *             if the json formatting error is occured
	 */
	public final Object a(Reader reader) throws IOException, b {
		b.a(reader);
		c = null;
		d = 0;
		a = null;

		LinkedList stateStack = new LinkedList();
		LinkedList valueStack = new LinkedList();

		try {
			do {
				// receive next token
				c = b.b();
				if (c == null) {
					c = new d(-1, null);
				}

				// do action according to current state
				switch (d) {
				case -1: // error state
					throw new b(b.a(), 1, c);

				case 4: // expecting object's member value
					switch (c.a) {
					case 0: // value
						stateStack.removeFirst();
						String name = (String) valueStack.removeFirst();
						((Map) valueStack.getFirst()).put(name, c.b);
						d = a(stateStack);
						break;
					case 1: // begin object
						stateStack.removeFirst();
						String key = (String) valueStack.removeFirst();
						Map targetObj = (Map) valueStack.getFirst();
						org.b.a.c valueObj = new org.b.a.c();
						targetObj.put(key, valueObj);
						d = 2;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(valueObj);
						break;
					case 3: // begin array
						stateStack.removeFirst();
						String key2 = (String) valueStack.removeFirst();
						Map targetObj2 = (Map) valueStack.getFirst();
						a_2 valueArray2 = new a_2();
						targetObj2.put(key2, valueArray2);
						d = 3;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(valueArray2);
						break;
					case 6: // pair separator
						break;
					default:
						d = -1;
					}
					break;

				case 1: // done state
					if (c.a == -1) {
						return valueStack.removeFirst();
					}

					throw new b(b.a(), 1, c);

				case 0: // default state
					switch (c.a) {
					case 1: // start object value
						d = 2;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(new org.b.a.c());
						break;
					case 3: // start array value
						d = 3;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(new a_2());
						break;
					case 0: // single value
						d = 1;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(c.b);
						break;
					default:
						d = -1;
					}
					break;
				case 2: // expecting object's member
					switch (c.a) {
					case 0: // store object member's name
						if (c.b instanceof String) {
							d = 4;
							stateStack.addFirst(new Integer(d));
							valueStack.addFirst((String) c.b);
						} else {
							d = -1;
						}
						break;
					case 2: // end of empty object
						if (valueStack.size() > 1) {
							stateStack.removeFirst();
							valueStack.removeFirst();
							d = a(stateStack);
						} else {
							d = 1;
						}

						break;
					case 5: // item separator
						break;
					default:
						d = -1;
					}
					break;
				case 3: // expecting array element
					switch (c.a) {
					case 0: { // add element to target array
						List target = (List) valueStack.getFirst();
						target.add(c.b);
					}
						break;
					case 3: { // add array element and process
								// with it
						List target = (List) valueStack.getFirst();
						a_2 valueArray3 = new a_2();
						target.add(valueArray3);
						d = 3;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(valueArray3);
					}
						break;
					case 1: { // add object value and process
								// with it
						List target = (List) valueStack.getFirst();
						org.b.a.c valueObj = new org.b.a.c();
						target.add(valueObj);
						d = 2;
						stateStack.addFirst(new Integer(d));
						valueStack.addFirst(valueObj);
					}
						break;
					case 4: // end array
						if (valueStack.size() > 1) {
							stateStack.removeFirst();
							valueStack.removeFirst();
							d = a(stateStack);
						} else {
							d = 1;
						}
						break;
					case 5: // item separator
						break;
					default:
						d = -1;
					}
					break;
				}

				if (d == -1) {
					throw new b(b.a(), 1, c);
				}

			} while (c.a != -1);

		} catch (IOException ie) {
			throw ie;
		}

		throw new b(b.a(), 1, c);
	}

	/**
	 * Parses the given JSON string and returns the parsed value.
	 * 
	 * @param input
	 *            the JSON string to parse
	 */
	public final Object a(String input) throws b {
		StringReader reader = new StringReader(input);
		try {
			return a(reader);
		} catch (IOException exception) {
			// Should not happen
			throw new b(-1, 2, exception);
		}
	}
}
