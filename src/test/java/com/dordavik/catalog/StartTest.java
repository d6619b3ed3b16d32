/*
 * Checks a first start without a network. The update dialog shows the require_connection message,
 * and cancelling finishes the activity. Pressing OK once the network is back runs the check again
 * and opens the full update dialog. startOffline keeps the shadow and the original network info so
 * that a test can restore connectivity.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

public class StartTest extends AppTestBase {
    private ShadowConnectivityManager connectivity;
    private NetworkInfo network;

    /** App and MainActivity created from the manifest on a first start with no network. */
    private MainActivity startOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity = shadowOf(manager);
        // Saved before it is cleared, so okChecksAgainOnceConnected can set it back.
        network = manager.getActiveNetworkInfo();
        // A null active network makes AppUtils.isConnected return false.
        connectivity.setActiveNetworkInfo(null);
        MainActivity activity = start(MainActivity.class);
        assertEquals(context.getString(R.string.require_connection), message(activity, "update_dialog"));
        return activity;
    }

    @Test
    public void firstStartWithoutNetworkAsksForConnectionAndCancelCloses() throws Exception {
        MainActivity activity = startOffline();
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void okChecksAgainOnceConnected() throws Exception {
        MainActivity activity = startOffline();
        connectivity.setActiveNetworkInfo(network);
        // The server starts only after the offline start, just before OK is pressed.
        startServer();
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the update dialog that lists downloads has a size field; the connection message has
        // none, so this tells the two apart.
        waitFor(() -> dialog(activity, "update_dialog") != null
                && dialog(activity, "update_dialog").findViewById(R.id.size) != null);
        // 3: on a first start all three sample collections are pending.
        assertEquals(3, badge(activity));
    }
}
