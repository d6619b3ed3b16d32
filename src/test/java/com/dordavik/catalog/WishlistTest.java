/*
 * Checks the wishlist from ColorsActivity: the icon that adds or removes the colour in view, the
 * right-hand menu that lists stored entries, taps on entries there and on MainActivity, and swipe
 * deletion with undo. Every test syncs first and opens row 1 of the main list. That row is Весна,
 * since the synced order is 2, 1, 3 and Весна is collection 1. The icon state is compared by the
 * drawable resource it was created from.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.codeslap.persistence.Persistence;
import com.dordavik.catalog.database.WishlistModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class WishlistTest extends AppTestBase {

    private ColorsActivity openSpring(MainActivity main) {
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class, openCollection(main, 1)).setup().get();
        idle();
        return colors;
    }

    private static int icon(ColorsActivity colors) {
        return shadowOf(((ImageView) colors.findViewById(R.id.wishlist_icon)).getDrawable()).getCreatedFromResId();
    }

    private static List<WishlistModel> stored() {
        return Persistence.getAdapter(App.getInstance()).findAll(WishlistModel.class);
    }

    @Test
    public void wishlistIconAddsAndRemovesTheShownColor() throws Exception {
        ColorsActivity colors = openSpring(firstSync());
        assertEquals(R.drawable.ic_wishlist_add, icon(colors));
        colors.findViewById(R.id.wishlist_icon).performClick();
        assertEquals(R.drawable.ic_wishlist_remove, icon(colors));
        // The first colour shown is order id 101, and adding stores exactly one entry for it.
        assertEquals(1, stored().size());
        assertEquals("101", stored().get(0).getColorOrderId());

        LinearLayout gallery = (LinearLayout) colors.findViewById(R.id.gallery_ll);
        // The icon follows the colour in view: another gallery item shows add, and going back to
        // the first shows remove again.
        gallery.getChildAt(1).performClick();
        assertEquals(R.drawable.ic_wishlist_add, icon(colors));
        gallery.getChildAt(0).performClick();
        assertEquals(R.drawable.ic_wishlist_remove, icon(colors));

        colors.findViewById(R.id.wishlist_icon).performClick();
        assertEquals(R.drawable.ic_wishlist_add, icon(colors));
        assertEquals(0, stored().size());
    }

    @Test
    public void rightMenuListsTheStoredEntries() throws Exception {
        ColorsActivity colors = openSpring(firstSync());
        colors.findViewById(R.id.wishlist_icon).performClick();
        ListView list = wishlist(colors, 1);

        // The right button of the action bar's custom view opens the secondary menu that holds the
        // list.
        colors.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
        idle();
        assertTrue(list.isShown());
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        assertEquals("Весна", ((TextView) row.findViewById(R.id.collectionName)).getText().toString());
        assertEquals("№ 101 Роза", ((TextView) row.findViewById(R.id.colorName)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.colorImage)).getDrawable());

    }

    @Test
    public void tappingAnEntryOpensItsColor() throws Exception {
        MainActivity main = firstSync();
        WishlistModel lost = new WishlistModel();
        // An entry for collection 9, Зима, which the catalog lacks, stored before the spring
        // screen opens, so it is row 0 of the list.
        lost.setCollectionId(9);
        lost.setCollectionName("Зима");
        lost.setColorOrderId("901");
        Persistence.getAdapter(App.getInstance()).store(lost);
        ColorsActivity colors = openSpring(main);
        ((LinearLayout) colors.findViewById(R.id.gallery_ll)).getChildAt(2).performClick();
        // Gallery item 2 is Небо. Adding it and then showing item 0 makes Небо row 1.
        colors.findViewById(R.id.wishlist_icon).performClick();
        ((LinearLayout) colors.findViewById(R.id.gallery_ll)).getChildAt(0).performClick();
        ListView list = wishlist(colors, 2);

        // Inside ColorsActivity, a tap on an entry of the open collection switches the shown
        // colour in place, while the lost entry gives the not-found message.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Небо", ((TextView) colors.findViewById(R.id.subtitle)).getText().toString());
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(colors.getString(R.string.color_not_found), message(colors, "message_dialog"));

        MainActivity later = start(MainActivity.class);
        ListView laterList = wishlist(later, 2);
        // Waits until the main list holds its three collections before any entry is tapped.
        waitFor(() -> ((ListView) later.findViewById(android.R.id.list)).getCount() == 3);
        laterList.performItemClick(null, 0, 0);
        // The lost entry starts no screen. The Небо entry opens ColorsActivity for Весна at order
        // number 2, the gallery position it was added from.
        assertNull(shadowOf(later).getNextStartedActivity());
        laterList.performItemClick(null, 1, 1);
        Intent intent = shadowOf(later).getNextStartedActivity();
        assertEquals("Весна", intent.getStringExtra("name"));
        assertEquals(2, intent.getIntExtra("orderNum", -1));
    }

    @Test
    public void swipedEntryCanBeUndoneAndIsDeletedOnceTheUndoHasGone() throws Exception {
        ColorsActivity colors = openSpring(firstSync());
        colors.findViewById(R.id.wishlist_icon).performClick();
        ListView list = wishlist(colors, 1);
        colors.setSecondaryMenuVisible(true);
        idle();

        ((de.timroes.android.listview.EnhancedListView) list).delete(0);
        // One second lets the swipe finish: the row leaves the adapter, but the stored entry stays
        // while the undo popup shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getAdapter().getCount());
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        undo.getContentView().findViewById(de.timroes.android.listview.R.id.undo).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, stored().size());

        ((de.timroes.android.listview.EnhancedListView) list).delete(0);
        // Five seconds let the undo popup go away; only then is the entry deleted from storage,
        // and the icon turns back to add.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, stored().size());
        assertEquals(R.drawable.ic_wishlist_add, icon(colors));
    }
}
