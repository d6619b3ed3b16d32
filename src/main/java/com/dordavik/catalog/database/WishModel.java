/*
 * A wish-list entry that flattens one colour and its collection into plain fields: the colour's
 * order number, order id, name and box, plus the collection's id, name and order number.
 * MySQLiteHelper.getWishList fills it from a database row, and it can pass between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor share one field
 * order, with collectionOrderNum placed between the colour name and the collection id, so the two
 * must be edited together.
 */
package com.dordavik.catalog.database;

import android.os.Parcel;
import android.os.Parcelable;

public class WishModel implements Parcelable{
    private long id;
    private int colorOrderNum;
    private String colorOrderId;
    private String colorOrderName;
    private String colorBox;
    /**
     * A String, matching the cursor.getString call in getWishList, whereas CollectionModel and
     * WishlistModel store the collection id as an int.
     */
    private String collectionId;
    private String collectionName;
    private int collectionOrderNum;

    public WishModel(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(colorOrderNum);
        parcel.writeString(colorOrderId);
        parcel.writeString(colorOrderName);
        parcel.writeInt(collectionOrderNum);
        parcel.writeString(collectionId);
        parcel.writeString(collectionName);
    }

    public static final Creator<WishModel> CREATOR = new Creator<WishModel>() {
        @Override
        public WishModel createFromParcel(Parcel parcel) {
            return new WishModel(parcel);
        }

        @Override
        public WishModel[] newArray(int i) {
            return new WishModel[i];
        }
    };

    private WishModel(Parcel parcel){
        // id has no setter, so the parcel is its only way in. A WishModel built by getWishList
        // keeps id at 0.
        this.id = parcel.readLong();
        this.setColorOrderNum(parcel.readInt());
        this.setColorOrderId(parcel.readString());
        this.setColorOrderName(parcel.readString());
        this.setCollectionOrderNum(parcel.readInt());
        this.setCollectionId(parcel.readString());
        this.setCollectionName(parcel.readString());
    }


    public int getColorOrderNum() {
        return colorOrderNum;
    }

    public void setColorOrderNum(int colorOrderNum) {
        this.colorOrderNum = colorOrderNum;
    }

    public String getColorOrderId() {
        return colorOrderId;
    }

    public void setColorOrderId(String colorOrderId) {
        this.colorOrderId = colorOrderId;
    }

    public String getColorOrderName() {
        // Null becomes an empty string here, while the other getters return null as stored.
        return colorOrderName == null ? "" : colorOrderName;
    }

    public void setColorOrderName(String colorOrderName) {
        this.colorOrderName = colorOrderName;
    }

    public String getColorBox() {
        return colorBox;
    }

    public void setColorBox(String colorBox) {
        this.colorBox = colorBox;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getCollectionOrderNum() {
        return collectionOrderNum;
    }

    public void setCollectionOrderNum(int collectionOrderNum) {
        this.collectionOrderNum = collectionOrderNum;
    }
}
