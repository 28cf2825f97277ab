package org.solvivan.av.view;

/**
 * One row of the auto scan screen: type 1 the enable checkbox, 2 the weekday buttons, 3 the time.
 */
final class SettingItem {
	int type;
	String label;
	boolean checked;
	/**
	 * One flag per weekday button, all off until set.
	 */
	boolean monday;
	boolean tuesday;
	boolean wednesday;
	boolean thursday;
	boolean friday;
	boolean saturday;
	boolean sunday;
	long time;

	SettingItem(AutoScan scan) {
	}
}
