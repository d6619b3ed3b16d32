package com.dordavik.catalog.events;

/**
 * Carries the index of the downloaded snapshot as given, with no range check.
 */
public class DownloadEvent {
    private int index;

    public DownloadEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
