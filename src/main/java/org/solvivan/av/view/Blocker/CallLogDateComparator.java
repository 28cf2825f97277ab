/*
 * Orders call log entries by date, newest first.
 */
package org.solvivan.av.view.Blocker;

import java.util.Comparator;

public final class CallLogDateComparator implements Comparator {
	public CallLogDateComparator(CallLogView view) {
		owner = view;
	}

	public final int compare(Object o1, Object o2) {
		CallLogEntry e1 = (CallLogEntry)o1;
		CallLogEntry e2 = (CallLogEntry)o2;
		// Returns 1 when e1 is older, so a date of 100 sorts after a date of 200; equal dates give
		// 0.
		if(e1.date < e2.date) return 1;
		else if(e1.date > e2.date) return -1;
		else return 0;
	}
	
	private final CallLogView owner;
}
