/*
 * Opens the app's SQLite database at a version chosen by the caller and reads every row of the
 * wish_models table into WishModel objects. onCreate and onUpgrade do nothing, so getWishList
 * depends on the table already being in the database file.
 */
package com.dordavik.catalog.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "com.codeslap.persistence.db";
    private static final String TABLE = "wish_models";

    /**
     * The version goes straight to SQLiteOpenHelper, which compares it with the stored version to
     * choose between the create and upgrade callbacks.
     */
    public MySQLiteHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }


    public List<WishModel> getWishList() {
        List<WishModel> wishes = new LinkedList<WishModel>();

        String query;
        // The column order here fixes the cursor indexes used below, from 1 for collection_id to 7
        // for color_order_num, so reordering the columns shifts them all.
        query = "SELECT  _id, collection_id, collection_name, collection_order_num, color_box, color_order_id, " +
                "color_order_name, color_order_num FROM " + TABLE;


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                WishModel wish = new WishModel();
                wish.setCollectionId(cursor.getString(1));
                wish.setCollectionName(cursor.getString(2));
                // Both order numbers are read as text and parsed. A value that is not integer text
                // throws NumberFormatException, which ends the loop before the cursor is closed.
                wish.setCollectionOrderNum(Integer.parseInt(cursor.getString(3)));
                wish.setColorBox(cursor.getString(4));
                wish.setColorOrderId(cursor.getString(5));
                wish.setColorOrderName(cursor.getString(6));
                wish.setColorOrderNum(Integer.parseInt(cursor.getString(7)));
                wishes.add(wish);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wishes;
    }

}
