package org.b.a.a;

/** One token of JSON text: a is the kind (-1 end, 0 value, 1 { 2 } 3 [ 4 ] 5 , 6 :), b the value. */
final class d {
	final int a;
	final Object b;

	d(int type, Object value) {
		a = type;
		b = value;
	}
}
