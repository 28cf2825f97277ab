/*
 * Plain mutable holder for one app's name, package, source path, icon, version and size.
 */
package org.solvivan.av.util;

import android.graphics.drawable.Drawable;

public final class AppInfo {	
	public String name;
	public String packageName;
	public String sourceDir;
	public Drawable icon;
	public String versionName;
	public int versionCode;
	public float apkSize;
}
