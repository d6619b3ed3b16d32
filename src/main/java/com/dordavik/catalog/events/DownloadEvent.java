package com.dordavik.catalog.events;

/**
 * Carries a single int stored as given, with no range check.
 */
public class DownloadEvent {
    private int iterator;

    public DownloadEvent(int iterator) {
        this.iterator = iterator;
    }

    public int getIterator() {
        return iterator;
    }
}
