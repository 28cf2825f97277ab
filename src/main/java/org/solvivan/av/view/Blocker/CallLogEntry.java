/*
 * Holds one call read from the system call log, as filled in by CallLogView.
 */
package org.solvivan.av.view.Blocker;

final class CallLogEntry{
	public String number;
	public String name;
	public int type;
	public long date;
}
