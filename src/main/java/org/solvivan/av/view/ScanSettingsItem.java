/*
 * One settings row: checked state, label text, icon resource and setting id.
 */
package org.solvivan.av.view;

final class ScanSettingsItem {

    boolean checked;
    String text;
    int iconRes;
    int settingId;

    private ScanSettingsItem() {
    }

    ScanSettingsItem(byte byte0) {
        this();
    }
}
