/*
 * One service row: checked state, label, icon resource and service id.
 */
package org.solvivan.av.view;

final class ServiceItem {

    boolean checked;
    String text;
    int iconRes;
    int serviceId;

    private ServiceItem() {
    }

    ServiceItem(byte byte0) {
        this();
    }
}
