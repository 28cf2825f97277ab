/*
 * Maps permission strings to single-bit flags. The constructor fills a list of 38 name/flag pairs
 * whose values run from 1 up to 2^37, each a distinct bit. Values from several permissionMask
 * calls can therefore be combined with bitwise OR into one long without collisions.
 */
package org.solvivan.av.util;

import java.util.ArrayList;
import java.util.List;

public final class PermissionTable {
	public PermissionTable() {
		// Entries are checked in this order, so when a permission string contains two listed
		// names, the bit of the earlier entry is returned.
		this.permissions = new ArrayList();
		this.permissions.add(new PermissionFlag("android.permission.SEND_SMS", 1));
		this.permissions.add(new PermissionFlag("android.permission.INSTALL_PACKAGES", 2));
		this.permissions.add(new PermissionFlag("android.permission.CALL_PHONE", 4));
		this.permissions.add(new PermissionFlag("android.permission.RECEIVE_SMS", 8));
		this.permissions.add(new PermissionFlag("android.permission.RECEIVE_BOOT_COMPLETED", 16));
		this.permissions.add(new PermissionFlag("permission.INSTALL_SHORTCUT", 32));
		this.permissions.add(new PermissionFlag("android.permission.ACCESS_COARSE_LOCATION", 64));
		this.permissions.add(new PermissionFlag("android.permission.ACCESS_FINE_LOCATION", 128));
		this.permissions.add(new PermissionFlag("android.permission.AUTHENTICATE_ACCOUNTS", 256));
		this.permissions.add(new PermissionFlag("android.permission.ACCESS_NETWORK_STATE", 512));
		this.permissions.add(new PermissionFlag("android.permission.BLUETOOTH", 1024));
		this.permissions.add(new PermissionFlag("android.permission.CALL_PRIVILEGED", 2048));
		this.permissions.add(new PermissionFlag("android.permission.CAMERA", 4096));
		this.permissions.add(new PermissionFlag("android.permission.CHANGE_NETWORK_STATE", 8192));
		this.permissions.add(new PermissionFlag("android.permission.CHANGE_CONFIGURATION", 16384));
		this.permissions.add(new PermissionFlag("android.permission.CHANGE_WIFI_STATE", 32768));
		this.permissions.add(new PermissionFlag("android.permission.GET_ACCOUNTS", 65536));
		this.permissions.add(new PermissionFlag("android.permission.GET_TASKS", 131072));
		this.permissions.add(new PermissionFlag("android.permission.INTERNET", 262144));
		this.permissions.add(new PermissionFlag("android.permission.KILL_BACKGROUND_PROCESSES", 524288));
		this.permissions.add(new PermissionFlag("android.permission.READ_CONTACTS", 1048576));
		this.permissions.add(new PermissionFlag("android.permission.RECORD_AUDIO", 2097152));
		this.permissions.add(new PermissionFlag("android.permission.RECEIVE_MMS", 4194304));
		this.permissions.add(new PermissionFlag("android.permission.READ_SMS", 8388608));
		this.permissions.add(new PermissionFlag("android.permission.READ_PHONE_STATE", 16777216));
		this.permissions.add(new PermissionFlag("android.permission.READ_EXTERNAL_STORAGE", 33554432));
		this.permissions.add(new PermissionFlag("android.permission.RESTART_PACKAGES", 67108864));
		this.permissions.add(new PermissionFlag("android.permission.WRITE_CONTACTS", 134217728));
		this.permissions.add(new PermissionFlag("android.permission.WRITE_EXTERNAL_STORAGE", 268435456));
		this.permissions.add(new PermissionFlag("android.permission.WRITE_SMS", 536870912));
		this.permissions.add(new PermissionFlag("android.permission.WRITE_SETTINGS", 1073741824));
		// From here on the values exceed the int range and need the L suffix. 2147483648 is 2^31,
		// one past Integer.MAX_VALUE, so without L the literal would not compile. The earlier
		// values fit in an int and widen to long.
		this.permissions.add(new PermissionFlag("android.permission.WAKE_LOCK", 2147483648L));
		this.permissions.add(new PermissionFlag("android.permission.MANAGE_ACCOUNTS", 4294967296L));
		this.permissions.add(new PermissionFlag("android.permission.PROCESS_OUTGOING_CALLS", 8589934592L));
		this.permissions.add(new PermissionFlag("android.permission.VIBRATE", 17179869184L));
		this.permissions.add(new PermissionFlag("permission.READ_HISTORY_BOOKMARKS", 34359738368L));
		this.permissions.add(new PermissionFlag("permission.C2D_MESSAGE", 68719476736L));
		this.permissions.add(new PermissionFlag("android.permission.READ_LOGS", 137438953472L));
	}
	
    /**
     * Matches by substring. It returns the flag of the first entry whose name occurs anywhere in
     * the argument, and 0 for null or no match. For example, "android.permission.CAMERA" yields
     * 4096 and "android.permission.NFC" yields 0. Some names lack the android. prefix, so
     * "x.permission.C2D_MESSAGE" still matches and gives 68719476736.
     */
    public final long permissionMask(String permission) {
    	int k;
        if (permission != null) {
        	for(k=0; k < this.permissions.size(); k++) {
        		if(permission.indexOf(((PermissionFlag)this.permissions.get(k)).permissionName) != -1) {
        			return ((PermissionFlag)this.permissions.get(k)).flagValue;
        		}
        	}
            return 0;
        } 
        return 0;
    }
    
    /**
     * The null initializer runs before the constructor body wherever the field is written in the
     * class. The list built in the constructor therefore replaces it.
     */
    public List permissions = null;
}
