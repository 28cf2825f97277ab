/*
 * Owns the app's SQLite schema. onCreate builds seven tables and seeds one settings row in appinfo
 * and one schedule row in autoscans. onUpgrade discards every table and calls onCreate again.
 * SQLiteOpenHelper decides which of them runs by comparing the version passed to its constructor
 * with the one stored in the database file.
 */
package org.solvivan.antivirus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String logTag = DatabaseHelper.class.getSimpleName();
    /**
     * Opened through the context, in the app's own databases folder
     * (/data/data/org.solvivan.av/databases/vdf.sql on a device).
     */
    private static final String databasePath = "vdf.sql";

    public DatabaseHelper(Context ctx) {
        // Raising 25 sends existing databases through onUpgrade, which deletes all stored
        // detections, settings, numbers, events, schedules, filters and apps.
        super(ctx, databasePath, null, 25);
        ErrorLog.debug();
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        // path is unique and NOT NULL, so a second detection row with the same path fails on
        // insert instead of adding a duplicate.
        sdb.execSQL("Create table detected (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    "name TEXT NOT NULL," +
            "hash TEXT default NULL," +
            "detection TEXT default NULL," +
            "path TEXT unique NOT NULL," +
            "qpath TEXT default NULL," +
            "type INTEGER default 0," +
            "table_type INTEGER default 0," +
	    "time INTEGER default 0)");

        // Holds the settings as integer columns in a row seeded below; nothing in this schema
        // limits the table to one row.
        sdb.execSQL("Create table appinfo (" +	
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
 	    "expire_date INTEGER default 0," +	
            "win_autorun INTEGER default 0," +
            "app_guard INTEGER default 0," +
            "file_guard INTEGER default 0," +
            "service_icon INTEGER default 0," +
            "last_scan INTEGER default 0," +
            "scan_archives INTEGER default 0," +
            "fw_new_app INTEGER default 0," +
            "pv_new_app INTEGER default 0," +
            "last_update INTEGER default 0," +
            "vdf_version TEXT default NULL," +
            "del_after_30days INTEGER default 0," +
	    "adware INTEGER default 0," +  
	    " spr INTEGER default 0," +
            "onboot INTEGER default 0," +
            "isboot INTEGER default 0," + 
            "clear_filter INTEGER default 0," +
            "wlan_only INTEGER default 0," +
 	    "auto_update INTEGER default 0," +
            "fail_count INTEGER default 0," +
            "is_banner INTEGER default 0," +
            "banner_changed INTEGER default 0)"); 

        sdb.execSQL("Create table numbers (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT default NULL," +
            "number TEXT default NULL," + 
            "call_in INTEGER default 0," + 
            "call_out INTEGER default 0," +
            "sms INTEGER default 0)");

        sdb.execSQL("Create table events (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "number TEXT default NULL," +
            "text TEXT default NULL," + 
            "type INTEGER default 0," + 
            "time INTEGER default 0)");

        sdb.execSQL("Create table autoscans (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "mo INTEGER default 0," +
            "tu INTEGER default 0," + 
            "we INTEGER default 0," + 
            "th INTEGER default 0," +
            "fr INTEGER default 0," +
            "sa INTEGER default 0," +
            "so INTEGER default 0," +
	    "enable INTEGER default 0," +		
            "time INTEGER default 0)");

        sdb.execSQL("Create table filter (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "text TEXT default NULL," + 
            "sms INTEGER default 0," +
            "mms INTEGER default 0)");

        // No column here is unique except id, so the same packageName can be stored in more than
        // one row.
        sdb.execSQL("Create table apps (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
	    "packageName TEXT default NULL," +
            "versionCode INTEGER default 0," +
            "status INTEGER default 0," +
            "sourceDir TEXT default NULL," +
            "md5 TEXT default NULL)");

        // The column order here differs from the table definition (last_update comes before
        // scan_archives), and the bind indices below follow this list, not the table. id is the
        // only key and is left to autoincrement, so "or ignore" has no conflict to skip and each
        // onCreate inserts one row.
        final String sqlAppInfo = "insert or ignore into appinfo (expire_date, win_autorun, app_guard, file_guard, service_icon, last_scan, " +			
            " last_update, scan_archives, fw_new_app, pv_new_app, vdf_version, del_after_30days, adware, spr, onboot, isboot, clear_filter, wlan_only, auto_update, fail_count, is_banner, banner_changed) " +
            " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteStatement saveAppInfo = sdb.compileStatement(sqlAppInfo);
        // If any bind or the insert throws, the catch skips setTransactionSuccessful, so
        // endTransaction does not commit the insert.
        sdb.beginTransaction();
        try {
            // Of these binds, APP_GUARD, SERVICE_ICON, ADWARE, SPR and AUTO_UPDATE start at 1. All
            // others start at 0, apart from the VDF_VERSION string at index 11.
            saveAppInfo.bindLong(1, 0); // EXPIRE_DATE
            saveAppInfo.bindLong(2, 0);	// WIN_AUTORUN
            saveAppInfo.bindLong(3, 1);	// APP_GUARD
            saveAppInfo.bindLong(4, 0);	// FILE_GUARD
            saveAppInfo.bindLong(5, 1); // SERVICE_ICON
            saveAppInfo.bindLong(6, 0); // LAST_SCAN
            saveAppInfo.bindLong(7, 0); // LAST_UPDATE
            saveAppInfo.bindLong(8, 0);	// SCAN_ARCHIVES
            saveAppInfo.bindLong(9, 0);	// FW_NEW_APP
            saveAppInfo.bindLong(10, 0); // PV_NEW_APP
            saveAppInfo.bindString(11, "1.0.0.1"); // VDF_VERSION
            saveAppInfo.bindLong(12, 0);	// DEL_AFTER_30DAYS
	    saveAppInfo.bindLong(13, 1);	// ADWARE
	    saveAppInfo.bindLong(14, 1);	// SPR
            saveAppInfo.bindLong(15, 0);	// ONBOOT
            saveAppInfo.bindLong(16, 0);	// ISBOOT	
            saveAppInfo.bindLong(17, 0);	// CLEAR_FILTER
            saveAppInfo.bindLong(18, 0);	// WLAN_ONLY
            saveAppInfo.bindLong(19, 1);	// AUTO_UPDATE
            saveAppInfo.bindLong(20, 0);	// FAIL_COUNT
            saveAppInfo.bindLong(21, 0);	// IS_BANNER
           saveAppInfo.bindLong(22, 0);	// BANNER_CHANGED
            saveAppInfo.executeInsert();
            sdb.setTransactionSuccessful();
        } catch (Throwable t) {
            ErrorLog.debug();
        } finally {
            sdb.endTransaction();
        }
        // As above, the list order differs from the table. time is bound at index 8 and enable at
        // 9, although enable comes first in the table. Every day column and enable start at 0.
        SQLiteStatement saveAutoScan = sdb.compileStatement("insert or ignore into autoscans (mo, tu, we, th, fr, sa, so, time, enable) " +
            "values (?,?,?,?,?,?,?,?,?)");
        sdb.beginTransaction();
        try {
            saveAutoScan.bindLong(1, 0); // MO
            saveAutoScan.bindLong(2, 0);	// TU
            saveAutoScan.bindLong(3, 0);	// WE
            saveAutoScan.bindLong(4, 0); // TH
            saveAutoScan.bindLong(5, 0); // FR
            saveAutoScan.bindLong(6, 0); // SA
            saveAutoScan.bindLong(7, 0);	// SO
            saveAutoScan.bindLong(8, 0);	// TIME
            saveAutoScan.bindLong(9, 0);	// ENABLE
            saveAutoScan.executeInsert();
            sdb.setTransactionSuccessful();
        } catch (Throwable t) {
            ErrorLog.debug();
        } finally {
            sdb.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so an upgrade keeps no
        // data. onCreate then rebuilds the schema and reseeds the default rows.
        sdb.execSQL("DROP TABLE IF EXISTS detected");
        sdb.execSQL("DROP TABLE IF EXISTS appinfo");
        sdb.execSQL("DROP TABLE IF EXISTS numbers");
        sdb.execSQL("DROP TABLE IF EXISTS events");
        sdb.execSQL("DROP TABLE IF EXISTS autoscans");
        sdb.execSQL("DROP TABLE IF EXISTS filter");
        sdb.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(sdb);
    }
}
