/*
 * A parcelable record of one photo: an id, an order number, a collection number and an image name.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, must read and write
 * the same fields in the same order and with the same types. Of these fields, only image can be
 * read back here.
 */
package com.dordavik.catalog.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable photo of a color. Fields are written and read in this order: id, order_id,
 * collection_id, image.
 */
public class PhotoModel implements Parcelable {
    /**
     * Has no setter, so it is only ever set when read back from a parcel; an instance made with
     * the public constructor writes 0.
     */
    private long id;
    private int order_id;
    private int collection_id;
    private String image;

    public PhotoModel(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(order_id);
        parcel.writeInt(collection_id);
        // writeString accepts null, so an image that was never set crosses the parcel as null and
        // reads back as null.
        parcel.writeString(image);
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel parcel) {
            return new PhotoModel(parcel);
        }

        @Override
        public PhotoModel[] newArray(int i) {
            return new PhotoModel[i];
        }
    };

    private PhotoModel(Parcel parcel){
        // These reads must match writeToParcel one for one. Both middle fields are int, so
        // swapping their order would go unnoticed and silently exchange order_id and
        // collection_id.
        this.id = parcel.readLong();
        this.setOrder_id(parcel.readInt());
        this.setCollection_id(parcel.readInt());
        this.setImage(parcel.readString());
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setCollection_id(int collection_id) {
        this.collection_id = collection_id;
    }

    public String getImage() {return image;}

    public void setImage(String image) {
        this.image = image;
    }
}
