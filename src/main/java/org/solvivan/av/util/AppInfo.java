package org.solvivan.av.util;

import android.graphics.drawable.Drawable;

public final class AppInfo {	
	public String name;
	public String packageName;
	public String versionName;
	public Drawable icon;
	public String path;
	public int size;
	public float rating;
}
