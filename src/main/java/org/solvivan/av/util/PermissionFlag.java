/*
 * Pairs a permission name with the bit value that PermissionTable returns for it.
 */
package org.solvivan.av.util;

public final class PermissionFlag {
	public PermissionFlag(String permissionName, long flagValue) {
        this.permissionName = permissionName;
        this.flagValue = flagValue;
	}
	
    public String permissionName;
    public long flagValue;
}
