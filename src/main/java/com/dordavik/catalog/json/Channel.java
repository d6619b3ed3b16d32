/*
 * Holds one channel read from JSON: a list of collection snapshots plus a running byte total that
 * is shown as a whole number of MB or KB. Gson uses TYPE to parse a JSON array into Channel
 * objects, and addSize adds bytes afterwards. processData should run after the size is final,
 * because it fixes the display unit that getSizeString uses. The snapshot list must be set, either
 * by parsing or by resetChannel, before getTitles, processData or sortSnapshots run.
 */
package com.dordavik.catalog.json;

import android.content.Context;

import com.dordavik.catalog.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Channel {
	/**
	 * Gson needs this generic type token to parse a JSON array into List<Channel>; a plain List
	 * class would lose the element type.
	 */
	public static final Type TYPE = new TypeToken<List<Channel>>(){}.getType();

    private final long kbValue = 1024L;
    private final long mbValue = 1024L * 1024L;

    /**
     * denominator and sizeUnit start as the MB pair and are switched together in processData, so
     * the number and its label always agree.
     */
    private long denominator = mbValue;

    private final int MB  = R.string.mb;
    private int sizeUnit = MB;
    private final int KB  = R.string.kb;
    /**
     * Running byte total built up by addSize; resetChannel leaves it unchanged.
     */
    private long size = 0;
    private int updatesCount = 0;

    private ArrayList<Snapshot> collection_snapshots;

    public Channel() {

    }

    /**
     * Only the snapshot list and updatesCount are cleared; size, unit and denominator keep their
     * values.
     */
    public void resetChannel() {
        collection_snapshots = new ArrayList<Snapshot>();
        updatesCount = 0;
    }

    public String getSizeString(Context context) {
        // Integer division truncates, so 1,572,864 bytes with the MB unit shows "1 MB". Until
        // processData runs the unit is always MB, so totals below 1 MB show "0".
        return ((int) (size / denominator)) + " " + context.getString(sizeUnit);
    }

    public String[] getTitles() {
        String[] titles = new String[collection_snapshots.size()];
        // This local shadows the size field and holds the snapshot count.
        int size = collection_snapshots.size();
        for (int i = 0;i < size; i++) {
            titles[i] = collection_snapshots.get(i).getName();
        }
        return titles;
    }

    public void addSize(long newSize) {
        size += newSize;
    }

    public ArrayList<Snapshot> getSnapshots() {
        return collection_snapshots;
    }

    public int getSize() {
        // The long total is narrowed to int, so only its low 32 bits are kept.
        return ((int) size);
    }

    public int getUpdatesCount() {
        return updatesCount;
    }

    /**
     * With 524,288 bytes, which is below 1,048,576, the unit becomes KB and getSizeString shows
     * "512 KB". Nothing switches the unit back to MB.
     */
    public void processData() {
        updatesCount = collection_snapshots.size();
        if (size < mbValue) {
            sizeUnit = KB;
            denominator = kbValue;
        }
    }

    public void sortSnapshots() {
        Collections.sort(collection_snapshots);
    }

    public class Snapshot implements Comparable<Snapshot> {
        private int version;
        private long size;
        private String archive;
        private Collection collection;

        @Override
        public int compareTo(Snapshot other) {
            // Sorts by ascending collection order_id; for 3 and 7 this returns -4, so 3 comes
            // first.
            return (this.getOrder() - other.getOrder());
        }

        public class Collection {
            private int id;
            private int order_id;
            private String name;

            public Collection() {
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getOrder_id() {
                return order_id;
            }
        }

        public int getId() {
            return collection.getId();
        }
        public String getName() {
            return collection.getName();
        }
        public int getOrder() { return collection.getOrder_id(); }
        public int getVersion() {
            return version;
        }
        public long getSize() {
            return size;
        }
        public String getArchive() {
            return archive;
        }
        /**
         * For "a/b/c.zip" this gives "c.zip"; with no slash, lastIndexOf returns -1 and the whole
         * string is kept.
         */
        public String getFileName() { return archive.substring(archive.lastIndexOf('/') + 1); }
    }
}
