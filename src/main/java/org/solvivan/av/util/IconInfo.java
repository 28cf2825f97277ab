/*
 * Plain mutable holder for a drawable with its title, subtitle and detail text.
 */
package org.solvivan.av.util;

import android.graphics.drawable.Drawable;

public final class IconInfo {
	public Drawable icon;
	public String title;
	public String subtitle;
	public String detail;
}
