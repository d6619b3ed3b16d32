/*
 * Base screen for the catalog that drives the update pipeline through background jobs and bus
 * events. startUpdateCheck queues a check, and onCheckEvent keeps the snapshots whose version
 * changed and reports their count to the listener. Once the update dialog is accepted, archives
 * download one by one, then each snapshot is unzipped and saved in turn, carried-over wishes
 * become wishlist entries, and a silent change-order job ends the run. Events arrive on the
 * default EventBus registered in onResume; ones that come while paused are held in pending flags
 * and replayed on resume.
 */
package com.dordavik.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.WishModel;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.dialog.CatalogProgressDialog;
import com.dordavik.catalog.dialogs.ErrorDialog;
import com.dordavik.catalog.dialogs.InfoDialog;
import com.dordavik.catalog.dialogs.MessageDialog;
import com.dordavik.catalog.dialogs.UpdateDialog;
import com.dordavik.catalog.events.ChangeOrderEvent;
import com.dordavik.catalog.events.CheckEvent;
import com.dordavik.catalog.events.DownloadEvent;
import com.dordavik.catalog.events.ErrorEvent;
import com.dordavik.catalog.events.FilesCntEvent;
import com.dordavik.catalog.events.ProgressEvent;
import com.dordavik.catalog.events.SaveEvent;
import com.dordavik.catalog.events.UnzipEvent;
import com.dordavik.catalog.fragments.WishlistFragment;
import com.dordavik.catalog.jobs.ChangeOrderJob;
import com.dordavik.catalog.jobs.CheckUpdateJob;
import com.dordavik.catalog.jobs.DownloadJob;
import com.dordavik.catalog.jobs.SaveJob;
import com.dordavik.catalog.jobs.UnzipJob;
import com.dordavik.catalog.json.Channel;
import com.dordavik.catalog.settings.SettingsPrefs;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class BaseActivity extends SlidingFragmentActivity implements View.OnClickListener {
    /**
     * True between onResume and onPause; event handlers use it to decide whether to act now or
     * defer.
     */
    protected boolean resumed = false;

    /**
     * Set by startUpdateCheck and reused by the retry paths in the error and info dialogs.
     */
    protected UpdateCheckListener listener;
    private Channel channel = new Channel();
    private SlidingMenu slidingMenu;
    private JobManager jobManager;
    protected CatalogProgressDialog savingDialog;
    /**
     * Raw JSON from the last check, kept so both change-order jobs get the same payload.
     */
    private String channelJson;
    private boolean updatePending = false;
    private boolean errorPending = false;
    /**
     * Resource id of the most recent error; handleError switches on it.
     */
    private int errorResId;
    /**
     * A partial wake lock keeps the CPU running with the screen off; it is acquired when a
     * download starts and released on error, when a change order completes, and in onDestroy.
     */
    protected PowerManager.WakeLock wakeLock;
    private WishlistFragment wishlistFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);
        setBehindContentView(R.layout.frame_left);
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setSecondaryMenu(R.layout.frame_right);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setSelectorEnabled(false);
        slidingMenu.setShadowWidth(0);
        slidingMenu.setFadeEnabled(false);
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        TextView actionBarTextView = (TextView) actionBarView.findViewById(R.id.text);
        actionBarTextView.setText(Html.fromHtml(getString(R.string.actionbar_text)));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/futura_light.ttf");
        actionBarTextView.setTypeface(typeface);
        actionBarView.findViewById(R.id.left).setOnClickListener(this);
        actionBarView.findViewById(R.id.right).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setLogo(R.drawable.zero_dimen_icon);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(actionBarView);
        // This fragment is reloaded after migrated wishes are stored in onSaveEvent.
        wishlistFragment = (WishlistFragment) getSupportFragmentManager().findFragmentById(R.id.wishlist_fragment);
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        savingDialog = new CatalogProgressDialog(this);
        savingDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
        savingDialog.setCancelable(false);

        // App.onCreate builds the job manager before any activity is created, so it is ready here.
        jobManager = App.getInstance().getJobManager();
    }

    public void setSecondaryMenuVisible(boolean visible) {
        if (visible) {
            slidingMenu.showSecondaryMenu();
        } else {
            slidingMenu.showContent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // The left button toggles the left menu open or shut, while the right button only
                // opens the secondary menu.
                slidingMenu.toggle();
                break;
            case R.id.right:
                slidingMenu.showSecondaryMenu();
                break;
        }
    }

    /**
     * prevProgress carries the dialog's progress forward, so the bar keeps counting across
     * archives instead of restarting at zero.
     */
    protected void startDownload(String archive, int index, int prevProgress) {
        jobManager.addJobInBackground(new DownloadJob(archive, index, prevProgress));
    }

    protected void startUnzip() {
        // Always unzips the head snapshot; onSaveEvent removes each saved snapshot, so the next
        // call takes the following one. The maximum comes from FilesCntEvent, so the bar shows
        // files done out of the total.
        if (channel.getSnapshots().size() > 0) {
            savingDialog.setProgress(0);
            savingDialog.setTitle(R.string.saving);
            savingDialog.setProgressFormat("%1d/%2d");
            savingDialog.show();
            jobManager.addJobInBackground(new UnzipJob(channel.getSnapshots().get(0).getFileName()));
        }
    }

    protected void startSave() {
        // The save phase measures progress against a maximum of 100.
        savingDialog.setProgress(0);
        savingDialog.setMax(100);
        savingDialog.setTitle(R.string.saving);
        savingDialog.show();
        jobManager.addJobInBackground(new SaveJob());
    }

    protected void startUpdateCheck(UpdateCheckListener listener) {
        this.listener = listener;
        jobManager.addJobInBackground(new CheckUpdateJob());
    }

    protected void startChangeOrder(boolean silent) {
        // A silent run comes after the save phase while the dialog is still showing; the dialog
        // turns indeterminate until onChangeOrderEvent dismisses it. The non-silent call leaves
        // the dialog alone.
        if (silent) {
            savingDialog.setIndeterminate(true);
        }
        jobManager.addJobInBackground(new ChangeOrderJob(channelJson, silent));
    }

    private void handleError() {
        // A failed check shows a connection prompt only on first start and is otherwise ignored.
        // Any other error stops the run: the progress dialog closes, the error is shown with a
        // retry that repeats the update check, and the wake lock is let go.
        switch (errorResId) {
            case R.string.check_error:
                if (SettingsPrefs.isFirstStart(this)) {
                    showInfoDialog(getString(R.string.require_connection), null);
                }
                break;
            default:
                savingDialog.dismiss();
                showErrorDialog(getString(errorResId));
                releaseWakeLock();
                break;
        }
    }

    protected void showErrorDialog(String text) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", text);
        dialog.setArguments(args);
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void onRetry() {
                startUpdateCheck(listener);
            }
        });
        dialog.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, "error_dialog");
    }

    protected void showInfoDialog(String text, String title) {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("message", text);
        if (title != null) {
            args.putString("title", title);
        }
        dialog.setArguments(args);
        dialog.setListener(new InfoDialog.Listener() {
            @Override
            public void onConfirm() {
                // Confirming retries the check; cancelling on first start closes the activity.
                startUpdateCheck(listener);
            }

            @Override
            public void onCancel() {
                if (SettingsPrefs.isFirstStart(BaseActivity.this)) {
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, "update_dialog");
    }

    protected void showUpdateDialog(boolean initialSync) {
        UpdateDialog dialog = UpdateDialog.newInstance(channel, initialSync);
        dialog.setListener(new UpdateDialog.Listener() {
            @Override
            public void onDownload() {
                // The lock is taken without a timeout, so it stays held until releaseWakeLock
                // runs.
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
                savingDialog.setIndeterminate(false);
                // The maximum is the combined size of the kept snapshots, summed in onCheckEvent,
                // so download progress is measured in that unit.
                savingDialog.setMax(channel.getSize());
                savingDialog.setTitle(R.string.downloading);
                savingDialog.show();
                startDownload(channel.getSnapshots().get(0).getArchive(), 0, 0);
            }

            @Override
            public void onCancel() {
                // Declining on first start closes the activity; otherwise the listener is told how
                // many updates were skipped.
                if (SettingsPrefs.isFirstStart(BaseActivity.this)) {
                    finish();
                } else {
                    listener.onUpdatesSkipped(channel.getUpdatesCount());
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, "update_dialog");
    }

    protected void showMessageDialog(String text) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", text);
        messageDialog.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        messageDialog.show(ft, "message_dialog");
    }

    protected void releaseWakeLock() {
        if (wakeLock != null) {
            // Checking isHeld first avoids the runtime exception a reference-counted wake lock
            // throws when it is released more often than acquired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so the wake lock is still released.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        releaseWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the default bus before registering leaves this resumed activity as the receiver
        // of job events.
        EventBus.getDefault().clear();
        EventBus.getDefault().register(this);
        resumed = true;
        // Replays a check result or error that arrived while paused, then clears the flag so it is
        // delivered only once.
        if (updatePending && listener != null && channel != null) {
            listener.onUpdatesCounted(channel.getUpdatesCount());
            updatePending = false;
        }
        if (errorPending) {
            handleError();
            errorPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Subcriber
    protected void onCheckEvent(final CheckEvent event) {
        // The JSON is an array of channels and only the first is used; App is given this same
        // instance, so App.resetChannel later acts on this object.
        channel = new Gson().<ArrayList<Channel>>fromJson(event.getJson(), Channel.TYPE).get(0);
        channelJson = event.getJson();
        App.getInstance().setChannel(channel);
        // A non-silent change-order job is queued with the fresh JSON before the snapshots are
        // filtered.
        startChangeOrder(false);
        // Keep only snapshots whose stored version differs from the server one
        Iterator<Channel.Snapshot> iterator = channel.getSnapshots().iterator();
        while (iterator.hasNext()) {
            Channel.Snapshot snapshot = iterator.next();
            int version = SettingsPrefs.getCollectionVersion(this, String.valueOf(snapshot.getId()));
            // Example: a stored version of 3 and a server version of 4 keep the snapshot and add
            // its size to the download total; 4 and 4 remove it.
            if (version != snapshot.getVersion()) {
                channel.addSize(snapshot.getSize());
            } else {
                iterator.remove();
            }
        }
        channel.processData();
        if (channel.getUpdatesCount() > 0) {
            channel.sortSnapshots();
        }
        // A result that arrives while paused is kept and delivered from onResume. An activity that
        // started no check has no listener; the result then stays only on App.
        if(resumed){
            if (listener != null) {
                listener.onUpdatesCounted(channel.getUpdatesCount());
            }
        } else {
            updatePending = true;
        }
    }

    @Subcriber
    protected void onDownloadEvent(DownloadEvent event) {
        // Downloads chain, with each finished archive starting the next. With 3 updates, indexes 0
        // and 1 start downloads 1 and 2; index 2 gives next 3, which is not below the count, so
        // unzipping begins.
        int next = event.getIndex() + 1;
        if (channel.getUpdatesCount() > next) {
            startDownload(channel.getSnapshots().get(next).getArchive(), next, savingDialog.getProgress());
        } else {
            // Unit formatting is turned off before the unzip phase, which shows a plain count of
            // files.
            savingDialog.setUnitFormatEnabled(false);
            startUnzip();
        }
    }

    @Subcriber
    protected void onFilesCntEvent(FilesCntEvent event) {
        // Sets the unzip maximum to the file count the unzip job reports.
        savingDialog.setMax(event.getFilesCnt());
    }

    @Subcriber
    protected void onUnzipEvent(UnzipEvent event) {
        // Each finished unzip queues a save; onSaveEvent then treats the head snapshot as saved.
        startSave();
    }

    @Subcriber
    protected void onSaveEvent(SaveEvent event) {
        // Records the saved head snapshot's server version, so the next check skips it unless that
        // version changes.
        Channel.Snapshot snapshot = channel.getSnapshots().get(0);
        SettingsPrefs.setCollectionVersion(this, String.valueOf(snapshot.getId()), snapshot.getVersion());
        channel.getSnapshots().remove(0);
        if (channel.getSnapshots().size() > 0) {
            startUnzip();
        } else {
            // All snapshots saved: turn the carried-over wishes into wishlist entries
            if (SettingsPrefs.isFirstStart(BaseActivity.this) && SettingsPrefs.getSnapshotVersion(this) > 0) {
                SqlAdapter adapter = Persistence.getAdapter(this);
                List<WishModel> wishes = adapter.findAll(WishModel.class);
                if (wishes != null) {
                    List<WishlistModel> models = new ArrayList<WishlistModel>();
                    Iterator<WishModel> iterator = wishes.iterator();
                    while (iterator.hasNext()) {
                        WishModel wishModel = iterator.next();
                        WishlistModel wishlistModel = new WishlistModel();
                        CollectionModel collectionModel = new CollectionModel();
                        collectionModel.setName(wishModel.getCollectionName());
                        // The model with only its name set serves as the lookup example; a null
                        // result is handled below.
                        collectionModel = adapter.findFirst(collectionModel);
                        wishlistModel.setColorOrderNum(wishModel.getColorOrderNum());
                        wishlistModel.setColorOrderId(wishModel.getColorOrderId());
                        wishlistModel.setColorOrderName(wishModel.getColorOrderName());
                        wishlistModel.setColorBox(wishModel.getColorBox());
                        wishlistModel.setCollectionName(wishModel.getCollectionName());
                        if (collectionModel != null) {
                            wishlistModel.setCollectionId(collectionModel.getCollectionId());
                        } else {
                            wishlistModel.setCollectionId(0);
                        }
                        models.add(wishlistModel);
                        iterator.remove();
                    }
                    adapter.storeUniqueCollection(models, new SqlAdapter.ProgressListener() {
                        @Override
                        public void onProgressChange(int progress) {
                            // The wishlist reloads only once storing reports 100 percent.
                            if (progress == 100) {
                                wishlistFragment.reload();
                            }
                        }
                    });
                }
            }
            // The silent change order that follows ends the run through onChangeOrderEvent.
            App.getInstance().resetChannel();
            startChangeOrder(true);

        }
    }

    @Subcriber
    protected void onChangeOrderEvent(ChangeOrderEvent changeOrderEvent) {
        // Every ChangeOrderEvent, including the one from the check's non-silent job, releases the
        // lock, reports zero skipped updates and closes the dialog.
        releaseWakeLock();
        listener.onUpdatesSkipped(0);
        savingDialog.dismiss();
    }

    @Subcriber
    protected void onProgressEvent(ProgressEvent event) {
        // Download, unzip and save all send progress events, each measured against the maximum its
        // phase set.
        savingDialog.setProgress(event.getProgress());
    }

    @Subcriber
    protected void onErrorEvent(ErrorEvent event) {
        // Errors that arrive while paused are stored and handled in onResume; only the last id is
        // kept.
        errorResId = event.getResId();
        if(resumed){
            handleError();
        } else {
            errorPending = true;
        }
    }

    /**
     * Passed to startUpdateCheck. onUpdatesCounted gets the number of snapshots to update after a
     * check. onUpdatesSkipped gets the count when the user declines the update, and 0 when a
     * change-order job completes.
     */
    protected interface UpdateCheckListener {
        void onUpdatesCounted(int updatesCount);
        void onUpdatesSkipped(int updatesCount);
    }

}
