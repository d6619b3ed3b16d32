/*
 * Stateless helpers that reach the app's files folder and analytics tracker through
 * App.getInstance(). getImagesDir and getPhotosDir both build on getStorageDir, so calling either
 * one also creates the storage folder when it is missing.
 */
package com.dordavik.catalog.settings;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dordavik.catalog.App;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * Static helpers for the connection state, screen tracking, the catalog's folders and labels.
 */
public class AppUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case yields false
        // rather than a NullPointerException.
        return info != null && info.isConnected();
    }

    public static void trackScreen(Activity activity, String screenName) {
        // Each call asks App for a tracker and sends one screen view under the given name.
        Tracker tracker = App.getInstance().createTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Archives are downloaded and unpacked here, next to the content.json they hold. Made when
     * missing.
     */
    public static File getStorageDir() {
        File dir = new File(App.getInstance().getFilesDir(), "catalog");
        // mkdirs returns false when the folder already exists. The result is ignored, so a failure
        // to create the folder only shows up later, when files are written into it.
        dir.mkdirs();
        return dir;
    }

    /**
     * Banners and color boxes, unpacked from the archives' images folder.
     */
    public static File getImagesDir() {
        // Only the parent folder is created, not images itself.
        return new File(getStorageDir(), "images");
    }

    /**
     * Photos share the images folder, so a box name resolves the same through either.
     */
    public static File getPhotosDir() {
        return getImagesDir();
    }

    public static String formatOrderId(String orderId) {
        // For example, "101" gives "№ 101", which is the text the color screen's number field
        // shows.
        return "№ " + orderId;
    }
}
