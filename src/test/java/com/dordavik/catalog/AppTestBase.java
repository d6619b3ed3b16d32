/*
 * Base class for the Robolectric tests. startServer copies the folder named by the catalog.data
 * system property to a temp directory and serves that copy with a CatalogServer on port 443.
 * waitFor drives the main looper until an asynchronous condition holds, and the helpers read
 * views, dialogs and private adapter fields. firstSync chains startServer, start and the update
 * dialog's positive button to reach a main list of three collections. tearDown must run after
 * every test, because the persistence config, the event bus and the SqliteDb instance map are
 * static and would otherwise leak into the next test.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.codeslap.persistence.PersistenceConfig;
import com.dordavik.catalog.adapters.MenuAdapter;
import com.dordavik.catalog.fragments.MenuFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import catalogserver.CatalogServer;

/**
 * Runs the app as the manifest starts it, against the catalog server stand-in serving a copy of
 * the sample catalog.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
    /**
     * Takes org.apache.http whole from httpclient: android-all holds its own SSLSocketFactory,
     * which httpclient's https scheme cannot use.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    protected File catalog;
    protected CatalogServer server;

    protected void startServer() throws Exception {
        // catalog.data must be set; Paths.get(null) throws NullPointerException.
        Path sample = Paths.get(System.getProperty("catalog.data"));
        Path copy = Files.createTempDirectory("catalog");
        // Files.walk yields the sample root first and each parent before its children, so every
        // directory exists in the copy before its files are copied. The root maps to an empty
        // relative path, that is, onto the empty temp directory itself, which REPLACE_EXISTING
        // allows.
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, copy.resolve(sample.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Tests edit files under catalog, such as a collection's properties, without altering the
        // sample.
        catalog = copy.toFile();
        server = new CatalogServer(catalog, 443);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // server stays null in tests that never call startServer.
        if (server != null) {
            server.stop();
        }
        // Static state outlives the test: the spec, the bus and codeslap's open databases
        PersistenceConfig.clear();
        EventBus.getDefault().clear();
        // Clears a private static map by reflection. If the class or field name changes, this
        // throws in teardown and fails every test.
        Field instances = Class.forName("com.codeslap.persistence.SqliteDb").getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    protected static void idle() {
        // Runs only the tasks already queued on the main looper. Work on background threads needs
        // the polling in waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the jobs and loaders have brought the condition about. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 20 seconds overall. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so background jobs can move on. A condition that holds on the last round
        // still passes, because the deadline is asserted only after a failed check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A first start that downloads the whole sample catalog; returns once the list shows it. */
    protected MainActivity firstSync() throws Exception {
        startServer();
        MainActivity activity = start(MainActivity.class);
        // The update dialog appears only after the app has fetched the server's channel list off
        // the main thread.
        waitFor(() -> dialog(activity, "update_dialog") != null);
        ((AlertDialog) dialog(activity, "update_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // 3 is the number of collections in the sample catalog; the list shows one banner row for
        // each.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    /** Taps the collection at that row of the list; returns the intent it started. */
    protected static Intent openCollection(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getChildAt(position) needs the row to be laid out on screen. The item id is taken from
        // the adapter.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        // getNextStartedActivity consumes the intent, so a second call returns the next started
        // one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The right-hand menu's list, once the loader has brought that many entries. */
    protected static ListView wishlist(FragmentActivity activity, int entries) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter is null until the loader delivers, so it is checked before the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == entries);
        return list;
    }

    /** The pending count that the left menu draws on its Updates icon. */
    protected static int badge(FragmentActivity activity) throws Exception {
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        // updatesCount is private to MenuAdapter and only drawn, so it is read by reflection;
        // renaming that field breaks every badge check.
        Field count = MenuAdapter.class.getDeclaredField("updatesCount");
        count.setAccessible(true);
        return count.getInt(menu.getListView().getAdapter());
    }

    protected static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has that tag. getDialog can also be null before
        // onCreateDialog has run.
        return fragment == null ? null : fragment.getDialog();
    }

    /** The message of the alert that the dialog fragment with that tag shows. */
    protected static String message(FragmentActivity activity, String tag) {
        // Throws NullPointerException if no dialog with that tag exists.
        return ((TextView) dialog(activity, tag).findViewById(android.R.id.message)).getText().toString();
    }

    protected static <T extends android.app.Activity> T start(Class<T> activityClass) {
        // setup runs create, start, postCreate, resume and visible; idle then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }
}
