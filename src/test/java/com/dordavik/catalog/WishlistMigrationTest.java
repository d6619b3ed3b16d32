/*
 * Builds the wish_models table as the previous version stored wishes and marks the database and
 * the snapshot preference as version 1. It then restarts App over that data and runs the first
 * sync. Both wishes must then appear on MainActivity's wishlist. The Весна wish opens its colour,
 * and the Зима wish, whose collection the catalog lacks, brings up the not-found message.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.codeslap.persistence.PersistenceConfig;
import com.dordavik.catalog.settings.SettingsPrefs;

import org.junit.Test;

public class WishlistMigrationTest extends AppTestBase {

    /**
     * Every row carries collection_id "0" and the same box image; only the collection name, order
     * id, colour name and order number differ.
     */
    private static void oldWish(SQLiteDatabase db, String collection, String orderId, String name, int orderNum) {
        ContentValues wish = new ContentValues();
        wish.put("collection_id", "0");
        wish.put("collection_name", collection);
        wish.put("collection_order_num", 1);
        wish.put("color_box", "spring_103@2x.png");
        wish.put("color_order_id", orderId);
        wish.put("color_order_name", name);
        wish.put("color_order_num", orderNum);
        db.insert("wish_models", null, wish);
    }

    @Test
    public void wishesFromThePreviousVersionBecomeWishlistEntriesAfterTheFirstSync() throws Exception {
        Context context = App.getInstance();
        SQLiteDatabase db = context.openOrCreateDatabase("com.codeslap.persistence.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE wish_models (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection_id TEXT, "
                + "collection_name TEXT, collection_order_num INTEGER, color_box TEXT, color_order_id TEXT, "
                + "color_order_name TEXT, color_order_num INTEGER)");
        oldWish(db, "Весна", "103", "Небо", 2);
        oldWish(db, "Зима", "901", "Снег", 0);
        db.setVersion(1);
        db.close();
        SettingsPrefs.writeInt(context, SettingsPrefs.KEY_SNAPSHOT_VERSION, 1);
        // The process starts anew over the previous version's data
        PersistenceConfig.clear();
        App.getInstance().onCreate();

        MainActivity main = firstSync();
        ListView wishlist = wishlist(main, 2);

        // Row 0 is the Весна wish, stored first; its order number 2 comes through as the orderNum
        // extra.
        wishlist.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Весна", intent.getStringExtra("name"));
        assertEquals(2, intent.getIntExtra("orderNum", -1));

        // Row 1 is the Зима wish. No colour is found for it, so a message dialog shows instead of
        // a new screen.
        wishlist.performItemClick(null, 1, 1);
        idle();
        assertEquals(main.getString(R.string.color_not_found), message(main, "message_dialog"));
    }
}
