/*
 * Keeps one SQLite database of scan results, stored apps, the auto-scan schedule, single-row app
 * settings, events and call/SMS blocking rules. Each database method opens the writable database
 * from the helper, runs one query or write and closes it again before returning. All of them do
 * this inside a block synchronized on the string literal "dblocked"; literals are interned, so
 * every such call in the process runs one at a time, even across several instances. The detected
 * table holds several lists told apart by table_type: 0 current detections, 1 entries whose qpath
 * names a file, 2 the whitelist and 3 ignored paths. Two lazily loaded caches sit in front of
 * table_type 2 and 1 and are refreshed only by the methods that load them.
 */
package org.solvivan.antivirus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.solvivan.av.adapter.BlockEvent;
import org.solvivan.av.adapter.BlockRule;
import org.solvivan.av.adapter.DetailEntry;
import org.solvivan.av.adapter.QManagerEntry;
import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.Filter.SmsFilterEntry;
import org.solvivan.av.view.ScanSchedule;

/**
 * Database interaction
 */
public class ScanDatabase {
	private static final String TAG = ScanDatabase.class.getSimpleName();
	
	/**
	 * Every method gets a fresh writable database from this helper and closes it in its finally
	 * block, so no connection is kept between calls.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Cache of the path column of table_type 2 rows, filled on first use by isWhitelisted and
	 * replaced by reloadWhitelist; writes to the table do not update it.
	 */
	private HashSet whitelist = null;
	/**
	 * Cache mapping path to qpath for table_type 1 rows; only addDetection fills or refreshes it.
	 */
	private HashMap quarantine = null;
	
	public ScanDatabase(final Context appContext) {
		this.dbHelper = new DatabaseHelper(appContext);
	}

	/**
	 * Returns true when at least one apps row has this exact package name and version code; a
	 * query failure is logged and reads as false.
	 */
	private boolean hasApp(final String packageName, final int versionCode) {
		synchronized("dblocked") {
			SQLiteDatabase db = null;
        	Cursor c = null;
    		
    		try {
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select id from apps where packageName=? and versionCode=?", new String[] { packageName, String.valueOf(versionCode) });
        		
        		if(null != c && c.moveToFirst()){
        			return true;
        		}
        		else {
        			return false;
        		}
    		}
    		catch(Exception e) {
            	Log.e(TAG, e.getMessage());
            	return false;
    		}
    		finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
		}
	}
	
	/**
	 * Builds a set from the path column of every table_type 2 row; on a failure the rows read so
	 * far are returned.
	 */
	private HashSet loadWhitelist() {
		synchronized("dblocked") {
			SQLiteDatabase db = null;
        	Cursor c = null;
        	HashSet set = null;
    		
    		try {
    			set = new HashSet();
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select path from detected where table_type = 2", new String[] {});
        		if(null != c && c.moveToFirst()) {
        			do{
        				set.add(c.getString(0));
        			}
        			while(c.moveToNext());
        		}
    		}
    		catch(Exception e) {
            	Log.e(TAG, e.getMessage());
    		}
    		finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
    		
    		return set;
		}
	}
	
	/**
	 * Maps each table_type 1 path to its qpath; if two rows share a path, the later row read
	 * overwrites the earlier one.
	 */
	private HashMap loadQuarantine() {
		synchronized("dblocked") {
			SQLiteDatabase db = null;
        	Cursor c = null;
        	HashMap map = new HashMap();
    		
    		try {
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select path, qpath from detected where table_type = 1", new String[] {});
        		if(null != c && c.moveToFirst()) {
        			do{
        				map.put(c.getString(0), c.getString(1));
        			}
        			while(c.moveToNext());
        		}
    		}
    		catch(Exception e) {
            	Log.e(TAG, e.getMessage());
    		}
    		finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
    		
    		return map;
		}
	}
	
	/**
	 * Get auto scan settings.
	 */
	public final ScanSchedule getAutoScans() {
        synchronized("dblocked") {
        	// Opening the database happens outside the try, so a failure to open reaches the
        	// caller rather than being logged.
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	Cursor c = null;
        	final ScanSchedule scanSchedule = new ScanSchedule();
    		
    		try {
    			
        		c = db.rawQuery("select so, mo, tu, we, th, fr, sa, enable, time from autoscans where id = 1", new String[] {});
        		if(null != c && c.moveToFirst()) {
        			// Columns so to sa come first in the select, so day index 0 is Sunday and 6 is
        			// Saturday, the same numbering isScanDay uses.
        			for(int dayCount = 0; dayCount< 7; dayCount++) {
        				scanSchedule.days[dayCount] = c.getInt(dayCount);
        			}
        			
        			// Only a stored 1 counts as enabled; 0, 2 or any other value reads back as
        			// disabled.
        			scanSchedule.enabled = (1 != c.getInt(7)) ? (false) : (true);
        			
        			scanSchedule.time = c.getLong(8);
        		}
    		} catch(Exception e) {
            	Log.e(TAG, e.getMessage());
    		} finally {
                if(c != null)
                    c.close();
                if(db != null)
                	db.close();
            }
        	
        	return scanSchedule;
		}
	}
	
	/**
	 * Enable or disable selected scanning schedule.
	 */
	public final void setAutoScanEnabled(final int enabled) {
        // Stores the given int unchanged; since getAutoScans enables only on exactly 1, writing 2
        // here reads back as disabled.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
        		// Every autoscans write targets row id 1, the only row getAutoScans reads; if that
        		// row is missing the update changes nothing.
        		String[] whereCondtion = { "1" };
                
                final ContentValues cv = new ContentValues();
                cv.put("enable", enabled);
                
                db.update("autoscans", cv, "id = ?", whereCondtion); 
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	        } finally {
	 			if(null != db)
	 				db.close();
	        } 
		}
	}
	
	/**
	 * Set auto scan time.
	 */
	public final void setAutoScanTime(final long time) {
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
        		String[] whereCondtion = { "1" };
                
                final ContentValues cv = new ContentValues();
                cv.put("time", time);
                
                db.update("autoscans", cv, "id = ?", whereCondtion);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
		}
	}
	
	/**
	 * Update the defined column.
	 */
	public final void setAutoScanColumn(final String column, final int setValue) {
        // The column name comes from the caller; there is no catch here, so a failed update
        // reaches the caller after the database is closed.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	try {
        		final String[] whereCondtion = { "1" };
                final ContentValues cv = new ContentValues();
                
                cv.put(column, setValue);
                db.update("autoscans", cv, "id = ?", whereCondtion);
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
		}
	}
	
	/**
	 * Update call and SMS statistics for the provided number.
	 */
	public final void updateNumberStats(final String number, final int callIn, final int callOut, final int sms) {
        // Only updates an existing row with exactly this number; if addNumber has not stored it
        // first, nothing changes and no row is created. Errors reach the caller.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	try{
                final String[] whereCondtion = { number };
                final ContentValues cv = new ContentValues();
                
                // getNumbers and getNumbersBy treat only a stored 1 as true, so callers should
                // pass 0 or 1.
                cv.put("call_in", callIn);
                cv.put("call_out", callOut);
                cv.put("sms", sms);
                db.update("numbers", cv, "number = ?", whereCondtion);
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
		}
	}
	
	/**
	 * Update the provided column.
	 */
	public final void updateAppInfoLong(final String column, final long setValue) {
        // Writes a long into the given column of appinfo row 1; getAppInfoLong reads it back.
        // Errors are not caught here.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	try {
                final String[] whereCondtion  = { "1" };
                final ContentValues cv = new ContentValues();
                
                cv.put(column, setValue);
                db.update("appinfo", cv, "id = ?", whereCondtion);
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
	    }
	}		
	
	/**
	 * Update the provided column.
	 */
	public final void updateAppInfoFlag(final String column, final boolean flag) {
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
        		String[] whereCondtion  = { "1" };
                
                final ContentValues cv = new ContentValues();
                
                // Booleans are stored as 1 or 0 so isAppInfoEnabled, which tests for non-zero,
                // reads them back unchanged.
                if(flag) {
					cv.put(column, 1);
				} else {
					cv.put(column, 0);
				}
                
                db.update("appinfo", cv, "id = ?", whereCondtion);
 
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
	    }
	}	

	/**
	 * Move the detection with the provided path to the whitelist (table_type 2).
	 */
	public final boolean whitelistDetection(final String path) {
		// Re-tags every detected row with this path as table_type 2; isWhitelisted keeps using its
		// old cache until reloadWhitelist is called.
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			 try {
				 String[] whereCondtion  = { path };
                 
                final ContentValues cv = new ContentValues();
                
                cv.put("table_type", 2);
                // True only when exactly one row changed: no match gives false, and two matching
                // rows are both updated yet still give false.
                return (1 == db.update("detected", cv, "path = ?", whereCondtion));
	         } catch(Exception e) {
	        	Log.e(TAG, e.getMessage());
	        	return false;
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
		}
	}	
	
	/**
	 * Add the app with its md5 checksum to the apps table unless this version is already stored.
	 */
	public final boolean addApp(final String packageName, final int versionCode, final String sourceDir) {
		try {
			if(null == packageName || "" == packageName) {
				return false;
			}
			
			// A stored row with the same package name and version code makes this return false
			// without inserting; a new version code gets its own row.
			if(hasApp(packageName, versionCode)) {
				return false;
			}
			
			synchronized("dblocked") {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				final SQLiteStatement stmt = db.compileStatement("insert into apps (packageName, versionCode, sourceDir, md5) values (?,?,?,?)");
				db.beginTransaction();
		 		
		 		try {
		 			// Hashing runs inside the try, so a failure to read the file is reported, the
		 			// transaction is left unmarked and the method returns false.
		 			final String md5 = AvUtils.hashFile(sourceDir);
		 			
		 			stmt.bindString(1, packageName);
		 			stmt.bindLong(2, versionCode);
		 			stmt.bindString(3, sourceDir);
		 			stmt.bindString(4, md5);
		 			stmt.executeInsert();
					// Marks the transaction before returning; endTransaction in the finally block
					// commits only when this mark was set, otherwise it rolls back.
					db.setTransactionSuccessful(); 
					return true;
		 		} catch(java.lang.Throwable e) {
		 			ErrorLog.report();
		 			return false;
		 		} finally {
		 			stmt.close();
		 			if(null != db) {
		 				db.endTransaction();
		 				db.close();
		 			}
		        }
			}
		} 
		finally {}
	}
	
	/**
	 * Delete the specified path.
	 */
	public final boolean deleteByPath(final String table, final String path) {
        // Deletes matching rows of the given table regardless of table_type and returns true when
        // at least one row went, e.g. two matches still give true.
        synchronized("dblocked") {
        	String[] whereCondtion = { path };
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
   			 	return (0 >= db.delete(table, "path = ?", whereCondtion)) ? (false) : (true);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	         	return false;
	        } finally {
	 			 if(null != db) {
	 				db.close();
	 			 }
	        }
 	    }	
    }

	/**
	 * Add history event.
	 */
	public final boolean addEvent(final String number, final String text, final int type){
		try {
			if(null == number) {
				return false;
			} else if (number.length()< 3 ) {
				return false;
			}
			
			synchronized("dblocked") {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				final SQLiteStatement stmt = db.compileStatement("insert into events (number, text, type, time) values (?,?,?,?)");
				db.beginTransaction();
	 			try {
		 			stmt.bindString(1, number);
		 			stmt.bindString(2, text);
		 			stmt.bindLong(3, type);
		 			// Time is stored as milliseconds since the epoch; deleteOldEvents compares
		 			// against this value.
		 			stmt.bindLong(4, System.currentTimeMillis());
		 			stmt.executeInsert();
					db.setTransactionSuccessful(); 
					return true;
		 		} catch(java.lang.Throwable e) {
		 			ErrorLog.report();
		 			return false;
		 		} finally {
		 			stmt.close();
		 			if(null != db) {
		 				db.endTransaction();
		 				db.close();
		 			}
		        }
			}
		} finally {}
	}
	
	/**
	 * Add detected file or application to the local database. 
	 */
	public final boolean addDetection(final String name, final String hash, final String detection, final String path, final int type) {
		synchronized("dblocked") {
			String ePath = null;
			// The cache is loaded on the first call only; afterwards the existing map answers the
			// lookup.
			if(null == this.quarantine) {
				this.quarantine = loadQuarantine();
				if(null != this.quarantine) {
					ePath = (String) this.quarantine.get(path);
				}
			} else {
				ePath =  (String) this.quarantine.get(path);
			}
			
			if(null != ePath) {					
				// This path was quarantined before, remove the old entry and its quarantined file.
				this.deleteByPath("detected", path);
				
				final File f = new File(ePath);
				if(f.exists()) {
					f.delete();
				}
				
				// Reloaded so the cache no longer maps this path to the file just deleted.
				this.quarantine = loadQuarantine();
			}
				
				
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
	 			// With "or ignore", a row that breaks a table constraint is skipped silently and
	 			// the method still returns true; table_type is not bound here.
	 			final SQLiteStatement stmt = db.compileStatement("insert or ignore into detected (name, hash, detection, path, type, time)  values (?,?,?,?,?,?)");
	 			db.beginTransaction();
	 			final String timeText = String.valueOf(System.currentTimeMillis());
	 			stmt.bindString(1, name);
	 			stmt.bindString(2, hash);
	 			stmt.bindString(3, detection);
	 			stmt.bindString(4, path);
	 			// Type is bound as text; getDetections and getWhitelistEntries turn it back into
	 			// an int with Integer.parseInt.
	 			stmt.bindString(5, String.valueOf(type));
	 			stmt.bindString(6, timeText);
	 			stmt.executeInsert();
	 			stmt.close();
				db.setTransactionSuccessful();
				return true;
	 		} catch(java.lang.Throwable e) {
	 			ErrorLog.report();
				return false;
	 		} finally {
	 			 if(null != db) {
	 				db.endTransaction();
	 				db.close();
	 			 }
	        }
		}
	}
	
	/**
	 * List all current detections with table_type 0.
	 */
	public final List getDetections() {
		// Lists table_type 0 rows; a type value that Integer.parseInt cannot read stops the loop,
		// and the entries already read are returned.
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				final String[] selectParams = new String[] { };
				c = db.rawQuery("select name, detection, type, path, hash from detected "+ " where table_type = 0", selectParams);
				if(null != c && c.moveToFirst()) {
					do{
						DetailEntry entry = new DetailEntry();
						
						entry.name = c.getString(0);
						entry.detection = c.getString(1);
						entry.type = Integer.parseInt(c.getString(2));
						entry.path = c.getString(3);
						entry.hash = c.getString(4);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if(c != null)
					c.close();
				if(db != null)
					db.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Update the provided column.
	 */
	public final void updateAppInfoText(final String column, final String setValue) {
        // Writes text into the given column of appinfo row 1, logging any failure; getAppInfoText
        // reads it back.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
                final String[] whereCondtion  = { "1" };
                
                final ContentValues cv = new ContentValues();
                cv.put(column, setValue);
                db.update("appinfo", cv, "id = ?", whereCondtion);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	        } finally {
	 			if(null != db)
	 				db.close();
	        }
	    }
	}		
	
	/**
	 * Query appinfo table and return status of the provided column.
	 */
	public final boolean isAppInfoEnabled(final String column) {
		// Any non-zero value gives true; a missing row or a failed query gives false.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getWritableDatabase();
				final String[] selectParams = new String[] { };
				c = db.rawQuery("select " + column + " from appinfo where id = 1", selectParams);
				if(c != null) {
					if(c.moveToFirst()) {
	    				return (0 != c.getInt(0));
	    			}
				}
			}
			catch(Exception e) {
				ErrorLog.report();
			} 
    		finally {
    			if (c != null) {
    				c.close();
    			}
    			if(db != null) {
    				db.close();
    			}
    		}
			
			return (false);
		}
	}		
	
	/**
	 * Return the detection of the first entry with table_type 0.
	 */
	public final String getTopDetection() {
		// There is no ORDER BY, so "first" is whatever row SQLite returns first; an empty list or
		// an error gives "".
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select detection from detected where table_type = 0", new String[] {});
				if(c != null && c.moveToFirst()) {
    				return (c.getString(0));
				}
				else {
					return "";
				}
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
				return "";
			} finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Query appinfo and return the numeric value of the provided colum.
	 */
	public final long getAppInfoLong(final String column) {
		// The value is read as text and parsed, e.g. "1700" gives 1700; a NULL or non-numeric
		// value fails the parse, is reported and gives 0.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getWritableDatabase();
				final String[] selectParams = new String[] {  };
				c = db.rawQuery("select " + column + " from appinfo where id = 1", selectParams);
				if(c != null) {
					if(c.moveToFirst())
						return Long.valueOf(c.getString(0));
				}
			} catch(Exception e) {
				ErrorLog.report();
			} finally {
				if (c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			}
			// Reached when no row exists or after an error, so a return of 0 does not tell these
			// cases apart from a stored 0.
			return (0);
		}
	}		
	
	/**
	 * Add number to the filter.
	 */
	public final boolean addNumber(final String name, final String number) {
		// Applies the same three-character minimum as addEvent; an already stored number is
		// skipped by "or ignore" yet still returns true. The call and SMS flags are set later
		// through updateNumberStats.
		try {
			if(null == number) {
				return false;
			} else if (number.length()<3) {
				return false;
			}
			
			synchronized("dblocked") {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				final SQLiteStatement stmt = db.compileStatement("insert or ignore into numbers (name, number) values (?,?)");
				db.beginTransaction();
		 		try {
		 			stmt.bindString(1, name);
		 			stmt.bindString(2, number);
		 			stmt.executeInsert();
					db.setTransactionSuccessful(); 
					return true;
		 		} catch(java.lang.Throwable e) {
		 			ErrorLog.report();
		 			return false;
		 		} finally {
		 			 stmt.close();
		 			 if(null != db) {
		 				db.endTransaction();
		 				db.close();
		 			 }
		        }
			}
			
		} finally {}
	}
	
	/**
	 * Query appinfo table and return text of the provided column.
	 */
	public final String getAppInfoText(final String column) {
		// Returns the column value of appinfo row 1, or "" when the row is missing or the query
		// fails.
		synchronized("dblocked") {
        	
			if(column == null || column == "") {
        		return ("");
        	}

			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getWritableDatabase();
				c = db.rawQuery("select " + column + " from appinfo where id = 1", new String[] {  });
				if(c != null && c.moveToFirst()) {
					return c.getString(0);
				}
				else {
					return "";
				}
			} catch(Exception e) {
				ErrorLog.report();
				return "";
			} finally {
				if (c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * List all apps that are currently present on the safe list.
	 */
	public final List getWhitelistEntries() {
		 // Same row shape as getDetections but for table_type 2 rows and built into QManagerEntry
		 // objects.
		 final List list = new ArrayList();
		 synchronized("dblocked") {
			 final SQLiteDatabase db = dbHelper.getWritableDatabase();
			 Cursor c = null;
			
			 try {
				c = dbHelper.getWritableDatabase().rawQuery("select name, detection, type, path, hash from detected where table_type = 2", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						QManagerEntry entry = new QManagerEntry();
						
						entry.name = c.getString(0);
						entry.detection = c.getString(1);
						entry.type = Integer.parseInt(c.getString(2));
						entry.path = c.getString(3);
						entry.hash = c.getString(4);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			 }
		 }
			
		 return list;
	}
	
	/**
	 * Insert new path into the detection database with table type 3 (ignored paths).
	 */
	public final boolean addDetectedPath(final String name, final String path) {
        // Stores the path as table_type 3; loadIgnoredPaths returns it only while its type column
        // is 0, which this insert does not set.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
			final SQLiteStatement stmt = db.compileStatement("insert or ignore into detected (name, path, table_type, time)  values (?,?,?,?)");
        	db.beginTransaction();
        	 try {
 	 			final String timeText = String.valueOf(System.currentTimeMillis());
	 			stmt.bindString(1, name);
 	 			stmt.bindString(2, path);
 	 			stmt.bindString(3, String.valueOf(3));
 	 			stmt.bindString(4, timeText);
	 			stmt.executeInsert();
				db.setTransactionSuccessful(); 
				return true;
	         } catch(java.lang.Throwable e) {
	         	ErrorLog.report();
				return false;
	        } finally {
				stmt.close();
				if(null != db) {
					db.endTransaction();
	 				db.close();
	 			}
	        }
	    }
	}

	/**
	 * Replaces the whitelist cache with a fresh read; call it after whitelistDetection or
	 * deleteByPath so isWhitelisted sees the change.
	 */
	public final void reloadWhitelist() {
		 whitelist = this.loadWhitelist();
	}
	
	/**
	 * Check the cached whitelist for the provided entry.
	 */
	public final boolean isWhitelisted(final String packageName) {
		// First call loads the cache; later calls reuse it without touching the database.
		if(null == whitelist) {
			whitelist = this.loadWhitelist();
			if(null == whitelist) {
				return false;
			}
		} 
		
		// The argument is compared against stored path values, so it must match a path column
		// entry exactly.
		return this.whitelist.contains(packageName);
	}
	
	/**
	 * Get all entries from the events table.
	 */
	public final List getEvents() {
		// Returns every event without ordering, each with its number, text, type and millisecond
		// time.
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				c = db.rawQuery("select number, text, type, time from events ", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						final BlockEvent entry = new BlockEvent();
						
						entry.number = c.getString(0);
						entry.text = c.getString(1);
						entry.type = c.getInt(2);
						entry.time = c.getLong(3);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			 }
		}
		
		return list;
	}
	
	/**
	 * Delete entries associated with the provided number.
	 */
	public final boolean removeNumber(final String number) {
        // Deletes every row with exactly this number; true when at least one row went.
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
         		final String[] whereCondtion = { number };
         		
         		return (0 >= db.delete("numbers", "number = ? ", whereCondtion)) ? (false) : (true);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	         	return false;
	        } finally {
	 			if(null != db) {
	 				db.close();
	 			}
	        }
    	}
    }
	
	/**
	 * Set filter to only filter sms messages.
	 */
	public final void setFilterSmsOnly(final String text) {
		 // Sets sms to 1 and mms to 0 on the filter with exactly this text; no match changes
		 // nothing.
		 synchronized("dblocked") {
			 final SQLiteDatabase db = dbHelper.getWritableDatabase();
			 try {
            	final String[] whereCondtion  = { text };
            	final ContentValues cv = new ContentValues();
            	
            	cv.put("sms", 1);
            	cv.put( "mms", 0);
            	db.update("filter", cv, "text = ?", whereCondtion);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	         } finally {
	 			if(null != db) {
	 				db.close();
	 			}
	         }
		}
	}
	
	/**
	 * Clear all entries from the events table.
	 */
	public final boolean clearEvents() {
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
        		// An empty where clause deletes every row; an already empty table gives false.
        		return (0 >= db.delete("events", "", new String[] {})) ? (false) : (true);
	         } catch(Exception e) {
	        	Log.e(TAG, e.getMessage());
	        	return false;
	        } finally {
	 			if(null != db) {
	 				db.close();
	 			}
	        }
		}
	}

	/**
	 * Delete all events that are older than 30 days.
	 */
	public final boolean deleteOldEvents() {
        synchronized("dblocked") {
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
         		// The cutoff is now minus 2592000000 ms, i.e. 30 × 24 × 3600 × 1000; with now =
         		// 3000000000 the cutoff is 408000000 and older events are removed.
         		final String[] whereCondtion = { String.valueOf(System.currentTimeMillis() - 2592000000L) };
         		return (0 >= db.delete("events", "time < ? ", whereCondtion )) ? (false) : (true);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	         	return false;
	        } finally {
	 			if(null != db) {
	 				db.close();
	 			}
	        }
	    }			
	}	

	/**
	 * Delete the selected filter.
	 */
	public final boolean removeFilter(final String text) {
        // Deletes the filter with exactly this text; true when at least one row went.
        synchronized("dblocked") {
        	final String[] whereCondtion = { text };
        	final SQLiteDatabase db = dbHelper.getWritableDatabase();
        	 try {
         		return (0 >= db.delete("filter", "text = ? ", whereCondtion)) ? (false) : (true);
	         } catch(Exception e) {
	         	Log.e(TAG, e.getMessage());
	         	return false;
	        } finally {
	 			if(null != db) {
	 				db.close();
	 			}
	        }
    	}
    }
	
	/**
	 * Get all existing filter entries from the filter table.
	 */
	public final List getFilters() {
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				c = db.rawQuery("select text, sms, mms from filter ", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						SmsFilterEntry entry = new SmsFilterEntry();
						
						entry.name = c.getString(0);
						
						// Only a stored 1 counts as blocked; any other value reads as not blocked.
						if(c.getInt(1)==1)
							entry.smsBlocked = true;
						else
							entry.smsBlocked = false;

						if(c.getInt(2)==1)
							entry.mmsBlocked = true;
						else
							entry.mmsBlocked = false;
							
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				
				if(db != null) {
					db.close();
				}
			 }
		}
		
		return list;
	}	

	/**
	 * Add a new filter.
	 */
	public final boolean addFilter(final String text){
		// Null or empty text is rejected; a duplicate is skipped by "or ignore" yet still returns
		// true. The sms and mms flags are not set here.
		try {
			if(null == text || "".equals(text)) {
				return false;
			} 
			
			synchronized("dblocked") {
				final SQLiteDatabase db = dbHelper.getWritableDatabase();
				final SQLiteStatement stmt = db.compileStatement("insert or ignore into filter (text) values (?)");
				db.beginTransaction();
	 			try {
		 			stmt.bindString(1, text);
		 			stmt.executeInsert();
					db.setTransactionSuccessful(); 
					return true;
		 		} catch(java.lang.Throwable e) {
		 			ErrorLog.report();
		 			return false;
		 		} finally {
		 			stmt.close();
		 			if(null != db) {
		 				db.endTransaction();
		 				db.close();
		 			}
		        }
			}
			
		} finally {}
	}
	
	/**
	 * Get all numbers from the filter.
	 */
	public final List getNumbers() {
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				// Returns every stored number; each of the three flags is true only for a stored
				// 1.
				c = db.rawQuery("select name, number, call_in, call_out, sms from numbers ", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						BlockRule entry = new BlockRule();
						entry.name = c.getString(0);
						entry.number = c.getString(1);
						
						entry.callIn = (1 == c.getInt(2)) ? (true) : (false);
						entry.callOut = (1 == c.getInt(3)) ? (true) : (false);
						entry.sms = (1 == c.getInt(4)) ? (true) : (false);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			 }
		}
		
		return list;
	}
	 
	/**
	 * Get all text filters by type SMS or CALL that are currently set (checked) for filtering.
	 */
	public final List getFilterTextsBy(final String column) {
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				// The column name is placed directly into the SQL, so it must be a filter column
				// such as sms or mms; only the name field of each entry is filled.
				c = db.rawQuery("select text from filter where " + column + "=1", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						SmsFilterEntry entry = new SmsFilterEntry();
						
						entry.name = c.getString(0);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			 }
		}
		
		 return list;
	}
	
	/**
	 * Get HashMap of all current ignored paths.
	 */
	public final HashMap loadIgnoredPaths() {
		// Returns table_type 3 paths whose type is 0; every value is the same "path" string, so
		// only the keys carry information.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
        	Cursor c = null;
        	final String type = "path";
        	HashMap map = new HashMap();
    		
    		try {
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select path from detected " + " where type=0 and table_type = 3", new String[] {});
        		if(null != c && c.moveToFirst()) {
        			do{
        				// disableIgnoredPath sets type to 1, which drops that path from this map
        				// on the next call.
        				map.put(c.getString(0), type);
        			}
        			while(c.moveToNext());
        		}
    		}
    		catch(Exception e) {
            	Log.e(TAG, e.getMessage());
    		}
    		finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
    		
    		return map;
		}
	}
	
	/**
	 * Lists all current entries based on column selection.
	 */
	public final List getNumbersBy(final String column) {
		final List list = new ArrayList();
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			try {
				// Like getNumbers but keeps only rows where the given column, such as call_in,
				// call_out or sms, equals 1; the name is placed directly into the SQL.
				c = db.rawQuery("select name, number, call_in, call_out, sms from numbers where " + column + "=1", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						BlockRule entry = new BlockRule();
						entry.name = c.getString(0);
						entry.number = c.getString(1);
						
						entry.callIn = (1 == c.getInt(2)) ? (true) : (false);
						entry.callOut = (1 == c.getInt(3)) ? (true) : (false);
						entry.sms = (1 == c.getInt(4)) ? (true) : (false);
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			 } catch(Exception e) {
				 Log.e(TAG, e.getMessage());
			 } finally {
				if(c != null) {
					c.close();
				}
				
				if(db != null) {
					db.close();
				}
			 }
		}
		
		 return list;
	}
	
	/**
	 * Determine whether today should include a scheduled scan.
	 */
	public final boolean isScanDay() {	
		final Time now = new Time();
		now.setToNow();

		final ScanSchedule scanSchedule = getAutoScans();
		
		// Time.weekDay runs from 0 for Sunday to 6, the same order as days; e.g. on a Wednesday
		// weekDay is 3 and days[3] comes from column we.
		if(1 == scanSchedule.days[now.weekDay]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine whether the provided number is currently present in the block list.
	 */
	public final boolean hasNumber(final String number) {
		// True when a row stores exactly this number; an error is reported and gives false.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			Cursor c = null;
    		
    		try {
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select number from numbers where number = ?", new String[] { number });
        		
        		if(null != c && c.moveToFirst()){
        			return true;
        		}
        		else {
        			return false;
        		}
    		}
    		catch(Throwable e){ 
    			ErrorLog.report();
    			return false; 
    		}
    		finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
		}
	}
	
	/**
	 * Set the status of all stored applications to 1.
	 */
	public final void resetAppStatus() {
		// An empty where clause updates every apps row, so after this getPendingApps, which
		// selects status 0, returns none of the existing rows.
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				final String[] whereCondtion = new String[] {   };
				final ContentValues cv = new ContentValues();
				
				cv.put("status", 1);
				db.update("apps", cv, "", whereCondtion);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if(db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Set type 1 on the ignored entry (table_type 3) with the provided path.
	 */
	public final void disableIgnoredPath(final String path) {
		// Marks only the table_type 3 row with this path, which removes it from the result of
		// loadIgnoredPaths.
		synchronized("dblocked") {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				final String[] whereCondtion = { path, String.valueOf(3) };
				final ContentValues cv = new ContentValues();
				
				cv.put("type", 1);
				db.update("detected", cv, "path = ? and table_type = ?", whereCondtion);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if(db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Determine whether an application already exists in the database by using the md5 hash checksum.
	 * 
	 * @param md5 Supplied md5 hash used to determine uniqueness.
	 */
	public final String getPackageNameByMd5(final String md5) {
		// Returns the package name of the first apps row with this md5, or null both when none
		// matches and when the query fails.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			String packageName = null;
			Cursor c = null;
    		
    		try {
    			db = dbHelper.getWritableDatabase();
        		c = db.rawQuery("select packageName from apps where md5=?", new String[] { md5 });
        		
        		if(null != c && c.moveToFirst()){
        			packageName = c.getString(0);
        		}
    		} catch(Exception e) {
            	Log.e(TAG, e.getMessage());
            	return null;
    		} finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                	db.close();
                }
   		 	}
    		
    		return packageName;
		}
	}
	
	/**
	 * Query the apps table for applications that haven't been scanned yet.
	 */
	public final List getPendingApps() {
		// Each entry is a JSONArray of four strings in the order packageName, versionCode as text,
		// sourceDir and md5, for rows with status 0.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			Cursor c = null;
			
			final List list = new LinkedList();
			
			try {
				db = dbHelper.getWritableDatabase();
				c = db.rawQuery("select packageName, versionCode, sourceDir, md5 from apps where status = 0", new String[] {});
				
				if(c != null && c.moveToFirst()) {
					do{
						JSONArray entry = new JSONArray();
						
						entry.add(c.getString(0));
						entry.add(c.getString(1));
						entry.add(c.getString(2));
						entry.add(c.getString(3));
						
						list.add(entry);
					}
					while(c.moveToNext());
				}
			} catch(Exception e) {
				ErrorLog.report();
			} finally {
				if(c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			}
			
			return list;
		}
	}
	
	/**
	 * Query the local applications table and return the number of apps stored.
	 */
	public final int countApps() {
		// Returns the number of rows in apps, or 0 when the query fails.
		synchronized("dblocked") {
			SQLiteDatabase db = null;
			Cursor c = null;

			try {
				db = dbHelper.getWritableDatabase();
				final String[] selectParams = new String[] {  };
				c = db.rawQuery("select count(*) from apps", selectParams);
				if(c != null && c.moveToFirst()) {
    					return c.getInt(0);
				}
				else {
					return 0;
				}
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
				return 0;
			} finally {
				if (c != null) {
					c.close();
				}
				if(db != null) {
					db.close();
				}
			}
		}
	}

}
