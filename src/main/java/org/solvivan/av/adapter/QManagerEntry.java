package org.solvivan.av.adapter;

/**
 * One row of the quarantine list or of the ignore list; viewType 1 marks the apply row at the end.
 * selection is the quarantine action (0 keep, 1 delete, 2 restore), status the ignore-list one
 * (1 remove), hasPackage 1 a quarantined app whose package name is packageName.
 */
public final class QManagerEntry {
	public String name;
	public String detection;
	public String path;
	public String hash;
	public int type;
	public int viewType;
	public int position;
	/**
	 * Starts at 0, so an untouched row is kept.
	 */
	public int selection;
	public int status;
	public int hasPackage;
	public String packageName;
	public String appName;
	public String summary;
}
