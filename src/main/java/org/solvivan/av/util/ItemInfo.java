/*
 * Plain mutable holder that pairs a pid and package with a label, image, cpu and memory values.
 */
package org.solvivan.av.util;

import android.graphics.drawable.Drawable;

public final class ItemInfo {
	public int cpu;
	public String label;
	public String packageName;
	public Drawable image;
	public int pid;
	public int memory;
}
