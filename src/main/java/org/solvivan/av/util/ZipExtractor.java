/*
 * Unpacks a zip or apk into a target directory and returns the paths written. It returns null when
 * the input is rejected or any step throws. Entries stream one at a time through a 1024-byte
 * instance buffer, and any entry that would resolve outside the target is skipped. Because the
 * buffer and flags are reused by each call, one instance should run one extraction at a time.
 */
package org.solvivan.av.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
	private boolean isApk = false;
	private byte[] buffer = null;
	private int bytesRead = -1;
	
	/**
	 * For entry "a/b/c.txt" under "/x" this creates "/x/a" and then "/x/a/b". The last part is the
	 * file name and is skipped.
	 */
	private static void ensureParentDirs(String filePath, String location) {
		String[] parts = filePath.split("/");
		String path = location;
		for(int k=0; k < parts.length-1; k++) {
			path = path + "/" + parts[k];
			File dir = new File(path);
			if(!dir.isDirectory()) {
				dir.mkdirs();
			}
		}		
	}
	
	/**
	 * Both paths are canonicalized and the base gets a trailing separator, so a base of "/x/out"
	 * does not accept "/x/out2/f". An entry of "../f" resolves above the base and fails, and so
	 * does an entry that resolves to the base itself.
	 */
	private static boolean isWithinLocation(String entryName, String location) throws IOException {
		String base = new File(location + "/").getCanonicalPath();
		String target = new File(location + "/" + entryName).getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.startsWith(base);
	}
	
	public ZipExtractor() {
		buffer = new byte[1024];
		bytesRead = -1;
	}
	
	/**
	 * Unzip a zip file. Will overwrite existing files.
	 * 
	 * @param zipfile  Full path of the zip file you'd like to unzip.
	 * @param location Full path of the directory you'd like to unzip to (will be created if it doesn't exist).
	 */
	public final List extractZip(String zipfile, String location) 
    {
		List fileList = new ArrayList();
		isApk = false;
		ZipInputStream  zin;
		FileInputStream fin;
		
		try
        {
			// check file ext
			if(zipfile != null && zipfile.length() > 4) {
				if(zipfile.indexOf(".apk") != -1) {
					isApk = true;
				}
				// if not apk, check 2 MB limit and skip .dat.zip files
				if(isApk == true || (new File(zipfile).length() <= 2097152 && zipfile.indexOf(".dat.zip") == -1)) {  
					fin = new FileInputStream(zipfile);
		            zin = new ZipInputStream(fin);
		            ZipEntry ze = null;
		            while ((ze = zin.getNextEntry()) != null) {
		                if(isApk == true && ze.getName().indexOf("drawable") != -1) {
		                	continue;
		                }
		                if(!ZipExtractor.isWithinLocation(ze.getName(), location)) {
		                	continue;
		                }
		    
		                if(ze.isDirectory()) {
		                    File dir = new File(location+"/"+ze.getName());
		                    if(!dir.isDirectory()) {
		                    	dir.mkdirs();
		                    }
		                }
		                else {
		                	ZipExtractor.ensureParentDirs(ze.getName(), location);  
		                	
		                    FileOutputStream fout = new FileOutputStream(location+"/"+ze.getName());
		                    fileList.add(location+"/"+ze.getName());       
		    
		                    while ((bytesRead = zin.read(buffer)) != -1) {
		                        fout.write(buffer, 0, bytesRead);
		                    }
		                    fout.close(); 
		                }
		                zin.closeEntry();
		    
		            }
		            zin.close();		
		            return fileList;	
				}
			}
            
         } catch (Exception e) {
        	 ;
         }
		 
		return null;
    }
}
