/*
 * Orders call log entries by number as plain strings, so "10" sorts before "9".
 */
package org.solvivan.av.view.Blocker;

import java.util.Comparator;

public final class CallLogNumberComparator implements Comparator {
	public CallLogNumberComparator(CallLogView view) {
		owner = view;
	}

	public final int compare(Object o1, Object o2) {
		CallLogEntry e1 = (CallLogEntry)o1;
		CallLogEntry e2 = (CallLogEntry)o2;
		// number must be non-null; CallLogView replaces a null number before comparing.
		return e1.number.compareTo(e2.number);
	}
	
	private final CallLogView owner;
}
