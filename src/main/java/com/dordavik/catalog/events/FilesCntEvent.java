/*
 * Event holding a count of files as an int, with no range check.
 */
package com.dordavik.catalog.events;

public class FilesCntEvent {

    private int filesCnt;

    public FilesCntEvent(int filesCnt) {
        this.filesCnt = filesCnt;
    }

    public int getFilesCnt() {
        return filesCnt;
    }
}
