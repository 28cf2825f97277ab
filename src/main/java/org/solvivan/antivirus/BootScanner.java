/*
 * Runs when the device finishes booting. It finds every installed broadcast receiver for the
 * boot-completed action and passes each listed package to AvUtils.killBackgroundApp. The list
 * comes from a map loaded from ScanDatabase. The map is read once in the constructor, so later
 * changes to the stored list are seen only by a new instance.
 */
package org.solvivan.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.solvivan.av.util.AvUtils;

import java.util.HashMap;
import java.util.List;

public class BootScanner {
    private static final String logTag = BootScanner.class.getSimpleName();

    private Context context;
    private ScanDatabase settings;
    HashMap blockedPackages = null;

    public BootScanner(Context ctx) {
        context = ctx;
        settings = new ScanDatabase(context);
        blockedPackages = settings.loadIgnoredPaths();
    }

    public final void handleBootCompleted() {
        // A null or empty map cannot match anything, so the package manager query is skipped
        // entirely.
        if (blockedPackages != null && blockedPackages.size() != 0) {
            Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
            PackageManager pm = context.getPackageManager(); 
            List resolveInfoList = pm.queryBroadcastReceivers(intent, 0);
            for (int i=0; i<resolveInfoList.size(); i++) {
                String packPath = ((ResolveInfo)resolveInfoList.get(i)).activityInfo.applicationInfo.publicSourceDir;
                // skip system, Google and own packages
                if ((packPath.indexOf("/system/") == -1) && (packPath.indexOf("com.google.android") == -1) &&
	            (packPath.indexOf("org.solvivan.av") == -1))  {
                    String packageName = ((ResolveInfo)resolveInfoList.get(i)).activityInfo.packageName;
                    if ((blockedPackages.get(packageName) != null)) { 
                        AvUtils.killBackgroundApp(context, packageName);
                    }
                }  
            }       
        }
    }
}
