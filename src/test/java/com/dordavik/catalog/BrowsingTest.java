/*
 * Exercises browsing after a full sync: the banners in the main list, the extras that a banner tap
 * passes to ColorsActivity, and the color screen's gallery, photo pager, arrows and texts,
 * including after recreation. A separate test builds ColorsActivity directly with an empty color
 * list, to check that the wishlist icon then stores nothing.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.codeslap.persistence.Persistence;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.WishlistModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

public class BrowsingTest extends AppTestBase {

    private static String text(ColorsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int[] marks(LinearLayout gallery) {
        // Gives the visibility of each gallery item's selection image, in gallery order; the
        // single VISIBLE entry is the selected color.
        int[] marks = new int[gallery.getChildCount()];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = gallery.getChildAt(i).findViewById(R.id.selectionImage).getVisibility();
        }
        return marks;
    }

    @Test
    public void collectionWithoutColorsHasNoColorForTheWishlist() {
        // Carries an empty colors list and a name, but no orderNum extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorsActivity.class)
                .putParcelableArrayListExtra("colors", new ArrayList<ColorModel>()).putExtra("name", "Зима");
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class, intent).setup().get();
        colors.findViewById(R.id.wishlist_icon).performClick();
        // With no color shown there is nothing to store, so no WishlistModel row is written.
        assertEquals(0, Persistence.getAdapter(colors).findAll(WishlistModel.class).size());
    }

    /** Taps an arrow and lets the pager's scroll run to its end, as drawing frames would. */
    private static void tap(View arrow, ViewPager pager) {
        arrow.performClick();
        // Idling for a second lets the frames posted by the scroll animation run. computeScroll
        // then applies the scroller's final position, so getCurrentItem reflects the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    @Test
    public void tappingABannerOpensThatCollectionsColors() throws Exception {
        MainActivity activity = firstSync();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A non-null drawable on row 1 means the banner file unpacked into the images folder was
        // loaded.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.banner)).getDrawable());

        Intent intent = openCollection(activity, 1);
        assertEquals(ColorsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Весна", intent.getStringExtra("name"));
        // A banner tap opens the collection at its first color, index 0.
        assertEquals(0, intent.getIntExtra("orderNum", -1));
        ArrayList<ColorModel> colors = intent.getParcelableArrayListExtra("colors");
        // In the sample catalog, Весна holds 3 colors; the first is Роза, with 2 photos.
        assertEquals(3, colors.size());
        assertEquals("Роза", colors.get(0).getOrder_name());
        assertEquals(2, colors.get(0).getPhoto().size());
    }

    @Test
    public void colorScreenSwitchesColorsAndPagesThroughPhotos() throws Exception {
        // Robolectric does not launch the started intent itself, so the intent from openCollection
        // is used to build the activity by hand.
        ActivityController<ColorsActivity> controller = Robolectric.buildActivity(ColorsActivity.class, openCollection(firstSync(), 1)).setup();
        ColorsActivity colors = controller.get();
        idle();
        assertEquals("Весна", text(colors, R.id.title));
        LinearLayout gallery = (LinearLayout) colors.findViewById(R.id.gallery_ll);
        assertNotNull(((ImageView) gallery.getChildAt(0).findViewById(R.id.colorImage)).getDrawable());
        // On start the first color is selected.
        assertArrayEquals(new int[] {View.VISIBLE, View.INVISIBLE, View.INVISIBLE}, marks(gallery));
        ViewPager pager = (ViewPager) colors.findViewById(R.id.pager);
        View left = colors.findViewById(R.id.gallery_left);
        View right = colors.findViewById(R.id.gallery_right);
        // The pager holds one page per photo of the selected color, which is 2 for Роза.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable());
        assertEquals("Роза", text(colors, R.id.subtitle));
        assertEquals("Роза", text(colors, R.id.panel_title));
        assertEquals("№ 101", text(colors, R.id.number));
        // On the first page only the right arrow shows; on the last page only the left one shows;
        // with a single page neither shows.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        tap(right, pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        tap(left, pager);
        assertEquals(0, pager.getCurrentItem());

        // The third item, Небо, has one photo, so the pager drops to 1 page and both arrows hide.
        gallery.getChildAt(2).performClick();
        idle();
        assertArrayEquals(new int[] {View.INVISIBLE, View.INVISIBLE, View.VISIBLE}, marks(gallery));
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Небо", text(colors, R.id.subtitle));
        assertEquals("№ 103", text(colors, R.id.number));
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // recreate destroys the activity and rebuilds it from saved state. The subtitle still
        // reads Небо, so the selection survives.
        controller.recreate();
        colors = controller.get();
        assertEquals("Небо", text(colors, R.id.subtitle));
        // The action bar's custom title works as a back control and finishes the activity.
        colors.getSupportActionBar().getCustomView().findViewById(R.id.text).performClick();
        assertTrue(colors.isFinishing());
    }
}
