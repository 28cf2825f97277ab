package org.solvivan.av.adapter;

/**
 * One scan detail row. getDetections fills name, detection, path, hash (the package name for apps)
 * and type (0 file, 1 app); action is the chosen action (0 delete or uninstall, 1 ignore,
 * 2 quarantine) and rowType 1 marks the apply row at the end.
 */
public final class DetailEntry {
	public String name;
	public String detection;
	public String path;
	public String hash;
	public int type;
	public int rowType;
	/**
	 * Starts at 0, so an untouched row is deleted or uninstalled.
	 */
	public int action;
}
