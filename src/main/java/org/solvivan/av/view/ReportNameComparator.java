/*
 * Orders AppInfo entries by name with String.compareTo, which is case-sensitive, so "Zoo" sorts
 * before "apple"; a null name makes compare throw.
 */
package org.solvivan.av.view;

import java.util.Comparator;

import org.solvivan.av.util.AppInfo;

public final class ReportNameComparator implements Comparator {

    public ReportNameComparator(ReportSuspiciousView reportsuspiciousview) {
        reportView = reportsuspiciousview;
    }

    public final int compare(Object obj, Object obj1) {
        AppInfo appinfo = (AppInfo) obj;
        AppInfo appinfo1 = (AppInfo) obj1;
        return appinfo.name.compareTo(appinfo1.name);
    }

    final ReportSuspiciousView reportView;
}
