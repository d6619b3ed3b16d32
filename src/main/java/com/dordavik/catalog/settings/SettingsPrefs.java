/*
 * Static helpers that read and write app settings in the default SharedPreferences of the given
 * Context: a snapshot version, whether a dialog should be shown, a first-start flag and a version
 * number for each collection. Each typed getter fixes its own default, and every write goes
 * through commit, which saves synchronously before returning.
 */
package com.dordavik.catalog.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPrefs {

    final public static String KEY_SNAPSHOT_VERSION = "snapshot_version";
    final public static String KEY_SHOW_DIALOG      = "show_dialog";
    final public static String KEY_FIRST_START      = "first_start";
    /**
     * Prefix for per-collection keys, which hold the collection's stored version. For example,
     * the id 2 gives the key "collection_2". A missing key reads as 0.
     */
    final public static String KEY_COLLECTION       = "collection_";

	/**
	 * Reads 0 when nothing is stored. The class has no dedicated setter, so storing it means
	 * calling writeInt with KEY_SNAPSHOT_VERSION.
	 */
	public static int getSnapshotVersion(Context context) {
		return readInt(context, KEY_SNAPSHOT_VERSION, 0);
	}

	public static boolean shouldShowDialog(Context context) {
		return readBoolean(context, KEY_SHOW_DIALOG, true);
	}

	public static void setShowDialog(Context context, boolean value) {
		writeBoolean(context, KEY_SHOW_DIALOG, value);
	}

    /**
     * Reads true until markFirstStartDone stores false, so a fresh install reports a first start.
     */
    public static boolean isFirstStart(Context context) {
        return readBoolean(context, KEY_FIRST_START, true);
    }

    public static void markFirstStartDone(Context context) {
        writeBoolean(context, KEY_FIRST_START, false);
    }

    public static int getCollectionVersion(Context context, String collectionId) {
        return readIntOrZero(context, KEY_COLLECTION + collectionId);
    }

    /**
     * The key is KEY_COLLECTION plus the id: id "5" with val 3 stores 3 under "collection_5", and
     * getCollectionVersion then returns 3.
     */
    public static void setCollectionVersion(Context context, String collectionId, int val) {
        writeInt(context, KEY_COLLECTION + collectionId, val);
    }

    // Utilities

    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int readInt(Context context, String key, int defVal){
        return getPreferences(context).getInt(key, defVal);
    }

    public static int readIntOrZero(Context context, String key){
        return readInt(context, key, 0);
    }

    public static void writeInt(Context context, String key, int val){
        // commit blocks until the write finishes, and its boolean success result is dropped.
        getPreferences(context).edit().putInt(key, val).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defVal){
        return getPreferences(context).getBoolean(key, defVal);
    }

    public static void writeBoolean(Context context, String key, boolean val){
        getPreferences(context).edit().putBoolean(key, val).commit();
    }

	
}
