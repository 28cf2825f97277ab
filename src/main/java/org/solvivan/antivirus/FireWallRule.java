package org.solvivan.antivirus;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * The firewall selection of one app uid: its labels (apps sharing a uid share the rule), its icon
 * and whether its Wi-Fi and mobile traffic are ticked.
 */
public final class FireWallRule {
	public int uid;
	public String[] names;
	public Drawable icon;
	public boolean wifiChecked;
	public boolean mobileChecked;

	/**
	 * Labels of every app on the uid, e.g. "Mail, Sync".
	 */
	public String toString() {
		return TextUtils.join(", ", names);
	}
}
