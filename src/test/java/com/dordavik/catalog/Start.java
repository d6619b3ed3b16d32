/*
 * A JUnit method used as a launcher rather than a check. It starts the server and MainActivity,
 * then waits for the update dialog. It prints the action bar's buttons and title, the left menu's
 * texts and badge, and the dialog's count, list, size and buttons. It then accepts the update and
 * prints the collection names once saving is over. It asserts nothing beyond the timeout in
 * waitFor.
 */
package com.dordavik.catalog;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.fragments.MenuFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: starts App and MainActivity from the manifest under Robolectric, with the catalog
 * server stand-in serving stubs/catalog, and prints what the first screen holds.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A textId of 0 takes the item's own string value, which is how the dialog's list is
            // read. Otherwise the row view is built and that TextView is read.
            texts.add(textId == 0 ? String.valueOf(item)
                    : ((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void firstScreen() throws Exception {
        startServer();
        MainActivity activity = start(MainActivity.class);
        waitFor(() -> dialog(activity, "update_dialog") != null);
        TextView bar = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.text);
        System.out.println("Action bar: [" + ((Button) activity.findViewById(R.id.left)).getText() + "] " + bar.getText()
                + " [" + ((Button) activity.findViewById(R.id.right)).getText() + "]");
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        System.out.println("Left menu: " + texts(menu.getListView(), R.id.text) + ", updates pending: " + badge(activity));

        AlertDialog update = (AlertDialog) dialog(activity, "update_dialog");
        System.out.println("Dialog: " + ((TextView) update.findViewById(R.id.count)).getText() + " "
                + texts((ListView) update.findViewById(android.R.id.list), 0) + ", "
                + ((TextView) update.findViewById(R.id.size)).getText() + " ["
                + update.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
                + update.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Waits both for list items and for the saving dialog to close, so the names are printed
        // after the save step.
        waitFor(() -> list.getAdapter().getCount() > 0 && !activity.savingDialog.isShowing());
        System.out.println("After the download, the list shows the banners of: " + collectionNames(list));
    }

    private static List<String> collectionNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list's items are CollectionModel; any other item type fails the cast.
            names.add(((CollectionModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
