/*
 * Drives the left menu after a sync: its rows, the Updates badge, where each row leads, and the
 * search box, which swaps the menu list's adapter from MenuAdapter to SearchAdapter while it holds
 * text. The helpers find the MenuFragment's ListView by fragment id. They ask the adapter for
 * fresh row views instead of visible children, so rows can be read and tapped even when they are
 * not laid out.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.catalog.adapters.MenuAdapter;
import com.dordavik.catalog.adapters.SearchAdapter;
import com.dordavik.catalog.fragments.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MenuTest extends AppTestBase {

    private static ListView rows(FragmentActivity activity) {
        return ((MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)).getListView();
    }

    private static void tapRow(FragmentActivity activity, int position) {
        ListView rows = rows(activity);
        // A fresh row view is passed, with the position used as both position and id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        idle();
    }

    /** Types the text one character at a time, as the keyboard does; an empty text clears the box. */
    private static void type(FragmentActivity activity, String text) {
        EditText search = (EditText) activity.findViewById(R.id.searchView);
        // Appending nothing changes nothing, so an empty text needs setText to clear the box.
        if (text.isEmpty()) {
            search.setText("");
        }
        for (char c : text.toCharArray()) {
            // Each append fires the text watchers once, as a single keystroke does.
            search.append(String.valueOf(c));
        }
    }

    private static String[] results(FragmentActivity activity) {
        ListView list = rows(activity);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.colorName)).getText().toString();
        }
        return names;
    }

    private static boolean menuShown(FragmentActivity activity) {
        // isShown is true only when the view and all its ancestors are visible, which tells
        // whether the menu is open.
        return activity.findViewById(R.id.searchView).isShown();
    }

    @Test
    public void menuRowsLeadToTheirSections() throws Exception {
        firstSync();
        // Changing version=1 to version=2 in the served copy leaves one collection out of date for
        // the next start.
        Path properties = new File(catalog, "summer/collection.properties").toPath();
        Files.write(properties, new String(Files.readAllBytes(properties), StandardCharsets.UTF_8)
                .replace("version=1", "version=2").getBytes(StandardCharsets.UTF_8));
        // A second MainActivity over the same stored data sees one pending update. The negative
        // button declines it, so the badge keeps 1.
        MainActivity main = start(MainActivity.class);
        waitFor(() -> dialog(main, "update_dialog") != null);
        ((AlertDialog) dialog(main, "update_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ListView rows = rows(main);
        String[] titles = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            // The menu adapter's items are string resource ids, which are resolved here into
            // titles.
            titles[i] = main.getString((Integer) rows.getAdapter().getItem(i));
        }
        assertArrayEquals(new String[] {"Коллекции", "Обновления", "Избранное", "Танцы"}, titles);
        assertEquals(1, badge(main));
        // A search followed by a clear brings MenuAdapter back with the same badge, so the count
        // survives the adapter swap.
        type(main, "x");
        type(main, "");
        assertTrue(rows.getAdapter() instanceof MenuAdapter);
        assertEquals(1, badge(main));

        // The Updates row reopens the update dialog.
        tapRow(main, 1);
        assertNotNull(dialog(main, "update_dialog"));
        ((AlertDialog) dialog(main, "update_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // The left button opens the menu, and the Collections row closes it again.
        main.findViewById(R.id.left).performClick();
        idle();
        assertTrue(menuShown(main));
        tapRow(main, 0);
        assertFalse(menuShown(main));

        tapRow(main, 2);
        assertTrue(main.findViewById(R.id.listview).isShown());

        // The last row starts a VIEW intent for a web address instead of opening a screen.
        tapRow(main, 3);
        Intent dance = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dance.getAction());
        assertEquals(Uri.parse("http://dances.example"), dance.getData());

        // ColorsActivity carries the same menu and badge. Its Updates row brings the dialog only
        // asynchronously, hence the wait, and its Collections row finishes the activity.
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class, openCollection(main, 1)).setup().get();
        idle();
        assertEquals(1, badge(colors));
        tapRow(colors, 1);
        waitFor(() -> dialog(colors, "update_dialog") != null);
        tapRow(colors, 0);
        assertTrue(colors.isFinishing());
    }

    @Test
    public void searchListsMatchingColorsAndOpensThem() throws Exception {
        MainActivity main = firstSync();
        main.findViewById(R.id.left).performClick();
        idle();
        EditText search = (EditText) main.findViewById(R.id.searchView);
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown here so that the later check can see the left button hide it.
        keyboard.showSoftInput(search, 0);

        type(main, "Роза");
        assertTrue(rows(main).getAdapter() instanceof SearchAdapter);
        assertArrayEquals(new String[] {"Роза"}, results(main));
        View row = rows(main).getAdapter().getView(0, null, rows(main));
        assertEquals("Весна", ((TextView) row.findViewById(R.id.collectionName)).getText().toString());
        assertEquals("№ 101", ((TextView) row.findViewById(R.id.colorId)).getText().toString());
        type(main, "");
        // A two-word query; the expected results are these four colors in this order.
        type(main, "лето 30");
        assertArrayEquals(new String[] {"Песок", "Море", "Клён", "Охра"}, results(main));
        type(main, "");
        type(main, "нет такого");
        assertEquals(0, rows(main).getAdapter().getCount());
        // Clearing the box brings MenuAdapter back.
        type(main, "");
        assertTrue(rows(main).getAdapter() instanceof MenuAdapter);

        // Lowercase "небо" still finds Небо. Tapping it opens Весна at orderNum 2, that color's
        // index in the collection.
        type(main, "небо");
        tapRow(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Весна", intent.getStringExtra("name"));
        assertEquals(2, intent.getIntExtra("orderNum", -1));

        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Opening or closing the menu with the left button hides the soft keyboard.
        main.findViewById(R.id.left).performClick();
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class, intent).setup().get();
        idle();
        // The search is retyped on every round, since this activity's menu data may arrive after
        // the first try. The wait ends when one result shows.
        waitFor(() -> {
            type(colors, "");
            type(colors, "море");
            return rows(colors).getAdapter().getCount() == 1;
        });
        tapRow(colors, 0);
        // After the tap, this same activity's subtitle shows Море.
        assertEquals("Море", ((TextView) colors.findViewById(R.id.subtitle)).getText().toString());
    }
}
