/*
 * Sets up process-wide state when the app starts. On the first start after an older install
 * (snapshot version above zero), it copies wishes out of the old SQLite helper, registers the
 * version-2 persistence schema and writes those wishes into it. It then builds the one job manager
 * that activities fetch through getInstance(). It also holds the current update Channel, which
 * BaseActivity replaces after each update check and resets once all snapshots are saved.
 */
package com.dordavik.catalog;

import android.app.Application;
import android.util.Log;

import com.codeslap.persistence.DatabaseSpec;
import com.codeslap.persistence.HasMany;
import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.PersistenceConfig;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.MySQLiteHelper;
import com.dordavik.catalog.database.PhotoModel;
import com.dordavik.catalog.database.WishModel;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.json.Channel;
import com.dordavik.catalog.settings.SettingsPrefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {


    /**
     * Set in the constructor, which Android runs once per process before any activity, so
     * getInstance() is non-null by the time activities use it.
     */
    private static App instance;
    private JobManager jobManager;
    private Channel channel = new Channel();

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read wishes from the old database so they can be stored with the new schema
        List<WishModel> wishList = new ArrayList<WishModel>();
        // The old helper opens with the stored db_version, which defaults to 1 if it was never
        // written; when the condition is false, wishList stays empty.
        if (SettingsPrefs.isFirstStart(this) && SettingsPrefs.getSnapshotVersion(this) > 0) {
            MySQLiteHelper helper = new MySQLiteHelper(this, SettingsPrefs.readInt(App.this, "db_version", 1));
            wishList = helper.getWishList();
        }
        // Collections own colors and colors own photos; the schema version is 2, the same number
        // written to db_version below.
        final DatabaseSpec primarySpec = PersistenceConfig.registerSpec(2);
        primarySpec.match(new HasMany(CollectionModel.class, ColorModel.class));
        primarySpec.match(new HasMany(ColorModel.class, PhotoModel.class));
        primarySpec.match(WishlistModel.class);
        // Same test as above, so WishModel joins the schema only on the migration run, and
        // BaseActivity reads those rows back after the last snapshot is saved.
        if (SettingsPrefs.isFirstStart(this) && SettingsPrefs.getSnapshotVersion(this) > 0) {
            SettingsPrefs.writeInt(this, "db_version", 2);
            primarySpec.match(WishModel.class);
            // The listener does nothing, so the copy's completion is not reported anywhere.
            Persistence.getAdapter(this).storeUniqueCollection(wishList, new SqlAdapter.ProgressListener() {
                @Override
                public void onProgressChange(int progress) {

                }
            });
        }

        initJobManager();
    }

    public synchronized Tracker createTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(R.xml.global_tracker);
    }

    private void initJobManager() {
        // A minimum and maximum of one consumer means queued jobs run one at a time, so the
        // download, unzip, save and change-order jobs do not overlap.
        Configuration configuration = new Configuration.Builder(this)
                .minConsumerCount(1)
                .maxConsumerCount(1)
                .loadFactor(1)
                .consumerKeepAlive(120)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    // Debug output is always on, so every job-queue debug message is formatted and
                    // logged under the JOBS tag.
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })

                .build();
        jobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager() {
        return this.jobManager;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void resetChannel() {
        channel.resetChannel();
    }
}
