/*
 * One stored filter; name identifies it in ScanDatabase calls, and selected marks it for removal.
 */
package org.solvivan.av.view.Filter;

public final class SmsFilterEntry  {
	public String name;
	public boolean mmsBlocked;
	public boolean smsBlocked;
	public boolean selected;

}
