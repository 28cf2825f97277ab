/*
 * Accepts only non-null, readable regular files whose name contains "wgq" anywhere; directories
 * are rejected.
 */
package org.solvivan.av.util;

import java.io.File;
import java.io.FileFilter;

final class WgqFileFilter implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		if(pathname != null && pathname.canRead() == true && pathname.isFile() == true && pathname.getName().indexOf("wgq") != -1) {
			return true;
		}
	    return false;
	}	
}
