/*
 * Reads archive and file contents from disk. checkApkArchive opens a path as a zip and reports
 * through its return code whether it has a classes.dex entry, and readFileBytes loads a whole file
 * into memory; neither keeps any state.
 */
package org.solvivan.av.archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.solvivan.antivirus.ErrorLog;

public final class ArchiveUtils {
	// Returns 4 when the archive holds a classes.dex entry, 0 when it does not, -10 when it cannot be opened
	public static int checkApkArchive(String apkPath) {
		int result = 0;
   		try {              
    		ZipFile zipFile = new ZipFile(apkPath);
    		ZipEntry entry = zipFile.getEntry("classes.dex");
    		if (entry != null) {
    			if (entry.getName().compareTo("classes.dex") == 0) {
    				result = 4;
    			}
    		}

    		zipFile.close();
    	} catch (IOException ioe) {
    		System.out.println("IsArchiveApk " + ioe.getMessage());
    		result = -10;
    	}
		
		return result;
	}
	
	/**
	 * Copies the file in 8192-byte chunks into a growing buffer. Any exception goes to
	 * ErrorLog.report, and the bytes gathered so far, possibly none, are still returned, so
	 * callers never get null.
	 */
	public static byte[] readFileBytes(File file) {
		byte data[] = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = new FileInputStream(file);
	        while(true) {
	        	int rd = fis.read(data);
	           	if(rd > 0) {
	        		bos.write(data, 0, rd);
	            }
	            else {
	            	break;
	            }
	        }
	        fis.close();
		} catch (Exception e) {
			ErrorLog.report();
		}
		return bos.toByteArray();
	}
}
