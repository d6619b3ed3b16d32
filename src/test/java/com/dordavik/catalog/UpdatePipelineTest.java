/*
 * Drives the app's check, download and save of collections against the local catalog server, which
 * serves the `catalog` folder, and checks what MainActivity shows at each step. Before or between
 * starts of MainActivity, each test edits that folder: it rewrites a key in a
 * collection.properties, deletes one, or breaks a colours file. The server reads the folder on
 * every request, so each change shows at the next check. Many tests begin with firstSync(). They
 * then take a new Channel object in App as the sign that a later start's check has been answered.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.codeslap.persistence.Persistence;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.json.Channel;
import com.dordavik.catalog.settings.SettingsPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import catalogserver.CatalogServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UpdatePipelineTest extends AppTestBase {

    /**
     * Rewrites one key of a collection's collection.properties in place. The multiline pattern
     * matches the whole line that starts with the key, so with key version and value 2 the line
     * version=1 becomes version=2. A key absent from the file leaves the file unchanged.
     */
    private void setProperty(String collection, String key, String value) throws Exception {
        Path file = new File(catalog, collection + "/collection.properties").toPath();
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replaceAll("(?m)^" + key + "=.*$", key + "=" + value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the offered collection names straight from the dialog's list adapter, in the order the
     * dialog shows them.
     */
    private static String[] names(AlertDialog update) {
        ListView list = (ListView) update.findViewById(android.R.id.list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) list.getAdapter().getItem(i);
        }
        return names;
    }

    /** The ids of the listed collections, once the loader has brought all three. */
    private static long[] listedIds(MainActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Three matches the three collections of the test catalog. The ids are read from the
        // adapter, so they give the list's order.
        waitFor(() -> list.getAdapter().getCount() == 3);
        long[] ids = new long[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getAdapter().getItemId(i);
        }
        return ids;
    }

    @Test
    public void firstStartDownloadsUnzipsAndSavesEveryCollection() throws Exception {
        startServer();
        // Sums every size field of the channels answer, which are the archive byte lengths the
        // server reports. The dialog must show that total in whole kilobytes by integer division:
        // archives totalling 6000 bytes show 6000 / 1024 = 5.
        long total = 0;
        try (InputStream in = new URL("https://app.catalog-api.example/api/v2/channels/").openStream()) {
            Matcher size = Pattern.compile("\"size\":(\\d+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (size.find()) {
                total += Long.parseLong(size.group(1));
            }
        }
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> dialog(activity, "update_dialog") != null);
        // Three pending updates before anything is saved; after the save the badge must drop to
        // zero.
        assertEquals(3, badge(activity));
        AlertDialog update = (AlertDialog) dialog(activity, "update_dialog");
        assertArrayEquals(new String[] {"Лето", "Весна", "Осень"}, names(update));
        assertEquals(activity.getString(R.string.updates_size, total / 1024 + " " + activity.getString(R.string.kb)),
                ((TextView) update.findViewById(R.id.size)).getText().toString());
        // The skip box stays hidden on the first start and appears for updates offered after a
        // sync, as the next test shows.
        assertEquals(View.GONE, update.findViewById(R.id.skip).getVisibility());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run on the main thread, so the saving dialog is already up before
        // the wait for it to close.
        idle();
        assertTrue(activity.savingDialog.isShowing());
        waitFor(() -> !activity.savingDialog.isShowing());

        // Ids in list order: collection 2 (Лето) before 1 (Весна) before 3. When a later test
        // moves Весна's order_id to 5, this becomes 2, 3, 1, so the list follows order_id.
        assertArrayEquals(new long[] {2, 1, 3}, listedIds(activity));
        for (String id : new String[] {"1", "2", "3"}) {
            // Each collection stores the version its properties give, which is 1 in the test
            // catalog.
            assertEquals(1, SettingsPrefs.getCollectionVersion(activity, id));
        }
        assertFalse(SettingsPrefs.isFirstStart(activity));
        assertEquals(0, badge(activity));
    }

    @Test
    public void laterStartsOfferOnlyRaisedVersionsUnlessToldNotTo() throws Exception {
        firstSync();
        Channel synced = App.getInstance().getChannel();
        MainActivity unchanged = start(MainActivity.class);
        assertArrayEquals(new long[] {2, 1, 3}, listedIds(unchanged));
        // A replaced Channel means this start's check has been answered; only after that does a
        // missing dialog prove that nothing was offered.
        waitFor(() -> App.getInstance().getChannel() != synced);
        assertNull(dialog(unchanged, "update_dialog"));
        assertEquals(0, badge(unchanged));

        // Only Лето, collection 2, now has a higher version than the stored one, so the dialog
        // lists it alone.
        setProperty("summer", "version", "2");
        MainActivity raised = start(MainActivity.class);
        waitFor(() -> dialog(raised, "update_dialog") != null);
        AlertDialog update = (AlertDialog) dialog(raised, "update_dialog");
        assertArrayEquals(new String[] {"Лето"}, names(update));
        CheckBox skip = (CheckBox) update.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Ticking skip and then declining keeps version 1 stored for collection 2 and leaves the
        // list as it was. It also leaves one pending update on the badge.
        skip.performClick();
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, SettingsPrefs.getCollectionVersion(raised, "2"));
        assertArrayEquals(new long[] {2, 1, 3}, listedIds(raised));
        assertEquals(1, badge(raised));

        Channel skipped = App.getInstance().getChannel();
        // The third start sees the same raised version. After the skip it shows no dialog, while
        // the badge still counts the update.
        MainActivity silent = start(MainActivity.class);
        waitFor(() -> App.getInstance().getChannel() != skipped);
        assertNull(dialog(silent, "update_dialog"));
        assertEquals(1, badge(silent));
    }

    @Test
    public void updateDialogIsRebuiltWhenTheScreenIsRecreated() throws Exception {
        firstSync();
        setProperty("summer", "version", "2");
        // A controller rather than start(), so the same activity can be recreated below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialog(main.get(), "update_dialog") != null);
        // The recreated screen's own check then fails silently
        server.stop();
        server = null;
        // The dialog is read right after recreate, with no wait and no server answering. It must
        // therefore be rebuilt from what the old screen saved, not from a new check, and still
        // list only Лето with the skip box shown.
        main.recreate();
        AlertDialog update = (AlertDialog) dialog(main.get(), "update_dialog");
        assertArrayEquals(new String[] {"Лето"}, names(update));
        assertEquals(View.VISIBLE, update.findViewById(R.id.skip).getVisibility());
    }

    @Test
    public void changedOrderOnTheServerReordersTheStoredCollections() throws Exception {
        firstSync();
        setProperty("spring", "order_id", "5");
        // Only a check runs and no update is accepted, yet the stored order of collection 1
        // (Весна) must still change.
        start(MainActivity.class);
        CollectionModel spring = new CollectionModel();
        spring.setCollectionId(1);
        // Polls the database through the persistence adapter, finding the row by collection id,
        // until the check has saved order_id 5.
        waitFor(() -> Persistence.getAdapter(App.getInstance()).findFirst(spring).getOrder_id() == 5);

        // A fresh screen reads the stored order: Весна, now at order_id 5, moves from second to
        // last, giving 2, 3, 1.
        assertArrayEquals(new long[] {2, 3, 1}, listedIds(start(MainActivity.class)));
    }

    @Test
    public void serverDownAsksForConnectionAndOkChecksAgain() throws Exception {
        // No server is started here, so the first check fails and the update_dialog tag holds the
        // connection request.
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> dialog(activity, "update_dialog") != null);
        assertEquals(activity.getString(R.string.require_connection), message(activity, "update_dialog"));

        startServer();
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK checks again. The wait holds until a dialog with the size field replaces the request
        // under the same tag.
        waitFor(() -> dialog(activity, "update_dialog") instanceof AlertDialog
                && ((AlertDialog) dialog(activity, "update_dialog")).findViewById(R.id.size) != null);
        assertArrayEquals(new String[] {"Лето", "Весна", "Осень"}, names((AlertDialog) dialog(activity, "update_dialog")));
    }

    @Test
    public void missingArchiveShowsDownloadErrorWithRetryAndCancel() throws Exception {
        startServer();
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> dialog(activity, "update_dialog") != null);
        // Deleting the properties after the offer drops the folder from what the server serves.
        // The archive request for Лето then fails while the dialog still offers it.
        new File(catalog, "summer/collection.properties").delete();
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog(activity, "error_dialog") != null);
        assertEquals(activity.getString(R.string.download_error), message(activity, "error_dialog"));
        assertFalse(activity.savingDialog.isShowing());

        ((AlertDialog) dialog(activity, "error_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Retry runs a new check, which offers only the two collections left.
        waitFor(() -> dialog(activity, "update_dialog") != null && dialog(activity, "error_dialog") == null);
        AlertDialog update = (AlertDialog) dialog(activity, "update_dialog");
        assertArrayEquals(new String[] {"Весна", "Осень"}, names(update));

        new File(catalog, "spring/collection.properties").delete();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog(activity, "error_dialog") != null);
        // Each of the two download attempts took the wake lock, so it has been held twice.
        assertEquals(2, shadowOf(activity.wakeLock).getTimesHeld());
        ((AlertDialog) dialog(activity, "error_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel on the error closes the screen, so the wait ends once the activity is finishing.
        waitFor(activity::isFinishing);
    }

    @Test
    public void brokenColorsFileShowsSaveErrorAndKeepsTheOldVersion() throws Exception {
        startServer();
        // Leaves Лето's colours file as unparseable JSON. Its archive still downloads, so the
        // failure comes at save time.
        Files.write(new File(catalog, "summer/summer.json").toPath(), "[{".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> dialog(activity, "update_dialog") != null);
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog(activity, "error_dialog") != null);
        assertEquals(activity.getString(R.string.save_error), message(activity, "error_dialog"));
        // Collection 2 (Лето) keeps stored version 0, as before any save.
        assertEquals(0, SettingsPrefs.getCollectionVersion(activity, "2"));
    }

    @Test
    public void checkAnsweredWhileTheColourScreenIsInFrontCountsOnTheList() throws Exception {
        firstSync();
        setProperty("summer", "version", "2");
        // Port 443 now holds every answer back until the colour screen is in front
        server.stop();
        // The catalog answers now come from port 8443; the server on port 443 built below fetches
        // each one from there.
        server = new CatalogServer(catalog, 8443);
        server.start();
        CountDownLatch answer = new CountDownLatch(1);
        HttpsServer slow = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        slow.setHttpsConfigurator(new HttpsConfigurator(CatalogServer.tls()));
        slow.createContext("/", exchange -> {
            byte[] body;
            // Connects to 8443 first, then waits on the latch before reading the body and
            // answering. The app's check stays unanswered until the test releases it.
            try (InputStream in = new URL("https://app.catalog-api.example:8443" + exchange.getRequestURI()).openStream()) {
                answer.await();
                body = in.readAllBytes();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            Channel synced = App.getInstance().getChannel();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for the three rows before a row is opened.
            listedIds(main.get());
            Intent intent = openCollection(main.get(), 0);
            // Main is paused, the colour screen shown and main stopped before the answer is
            // released, so the answer lands while main is in the background.
            main.pause();
            ActivityController<ColorsActivity> colors = Robolectric.buildActivity(ColorsActivity.class, intent).setup();
            main.stop();
            answer.countDown();
            // The replaced Channel shows that the held answer has been handled.
            waitFor(() -> App.getInstance().getChannel() != synced);

            colors.pause();
            main.restart().resume();
            // Back in front, main counts the raised Лето version on its badge.
            assertEquals(1, badge(main.get()));
        } finally {
            // Counted down again in case the test failed before the release, so the handler thread
            // is not left waiting; stopping frees port 443.
            answer.countDown();
            slow.stop(0);
        }
    }
}
