/*
 * Immutable: the value is fixed in the constructor and is only read back through getProgress.
 */
package com.dordavik.catalog.events;

/**
 * Carries a progress value as given: bytes while downloading, a file index while unzipping and a
 * percent while saving.
 */
public class ProgressEvent {

    private int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
