/*
 * Event holding an error's resource id, stored and returned without any check.
 */
package com.dordavik.catalog.events;

public class ErrorEvent {

    int resId;

    public ErrorEvent(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
