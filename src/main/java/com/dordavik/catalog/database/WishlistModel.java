/*
 * A Parcelable record of one colour and its collection, like WishModel but with an int collection
 * id and no collection order number. writeToParcel and the private Parcel constructor agree on
 * this order: id, colour order number, colour order id, colour order name, collection id,
 * collection name. A field added to one must be added at the same place in the other.
 */
package com.dordavik.catalog.database;

import android.os.Parcel;
import android.os.Parcelable;

public class WishlistModel implements Parcelable{
    /**
     * Has no setter. It is set only when rebuilding from a Parcel and stays 0 on objects made with
     * the public constructor.
     */
    private long id;
    private int colorOrderNum;
    private String colorOrderId;
    private String colorOrderName;
    private String colorBox;
    private int collectionId;
    private String collectionName;

    public WishlistModel(){}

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
        // Written as an int, so the reader must use readInt at this point or every value after it
        // is misread.
        parcel.writeInt(collectionId);
        parcel.writeString(collectionName);
    }

    public static final Creator<WishlistModel> CREATOR = new Creator<WishlistModel>() {
        @Override
        public WishlistModel createFromParcel(Parcel parcel) {
            return new WishlistModel(parcel);
        }

        @Override
        public WishlistModel[] newArray(int i) {
            return new WishlistModel[i];
        }
    };

    private WishlistModel(Parcel parcel){
        this.id = parcel.readLong();
        this.setColorOrderNum(parcel.readInt());
        this.setColorOrderId(parcel.readString());
        this.setColorOrderName(parcel.readString());
        this.setCollectionId(parcel.readInt());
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
        // This is the only getter in the class that maps null to an empty string.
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

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
