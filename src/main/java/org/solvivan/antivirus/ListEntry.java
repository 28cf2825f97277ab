/*
 * Plain holder tying a RegisterStatus view to a list position and a timestamp.
 */
package org.solvivan.antivirus;

import org.solvivan.av.view.RegisterStatus;

public final class ListEntry {
	public RegisterStatus view;
	public int position;
	public long timestamp;
}
