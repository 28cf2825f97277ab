/*
 * Plain holder that pairs a label with a timestamp.
 */
package org.solvivan.antivirus;

public final class ScanRecord {
	public String label;
	public long timestamp;

}
