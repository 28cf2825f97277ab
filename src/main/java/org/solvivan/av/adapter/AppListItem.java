package org.solvivan.av.adapter;

import android.graphics.drawable.Drawable;

/**
 * One list row for ItemAdapter: type picks the row layout, the other fields fill its views.
 */
public final class AppListItem {
	public static final int TYPE_TEXT_CONTENT = 2;
	public static final int TYPE_PROGRESSBAR_GREEN = 4;

	/**
	 * TYPE_TEXT_CONTENT or TYPE_PROGRESSBAR_GREEN, among others.
	 */
	public int type;
	public String title;
	public String subtitle;
	public String detail;
	public String text4;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
	public Drawable icon;
	public int iconRes;
	public int progress;
	public int visibility;
	public boolean checked;
	/**
	 * Rows are checkable unless this is cleared.
	 */
	public boolean checkable = true;
	public int enabled;
	public int state;
	public String packageName;
}
