package org.solvivan.av.util;

import android.graphics.drawable.Drawable;

public final class ItemInfo {
	public int count;
	public String label;
	public String description;
	public Drawable image;
	public int width;
	public int height;
}
