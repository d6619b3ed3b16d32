/*
 * A catalog collection (ids, display order, banner, name and its list of ColorModel entries) that
 * Android can pass between components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, so a new field has to go in at the
 * same position in both.
 */
package com.dordavik.catalog.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CollectionModel implements Parcelable {
    private long id;

    private int collection_id;

    /**
     * Sent with writeList, so each ColorModel in it is written as its own Parcelable.
     */
    private List<ColorModel> colors;

    private int order_id;

    private String banner;

    private String name;

    public CollectionModel(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(collection_id);
        parcel.writeInt(order_id);
        parcel.writeString(banner);
        parcel.writeString(name);
        parcel.writeList(colors);
    }

    /**
     * Parcel uses this to rebuild instances, and Android finds it only because it is public,
     * static and named CREATOR.
     */
    public static final Creator<CollectionModel> CREATOR = new Creator<CollectionModel>() {
        @Override
        public CollectionModel createFromParcel(Parcel parcel) {
            return new CollectionModel(parcel);
        }

        @Override
        public CollectionModel[] newArray(int i) {
            return new CollectionModel[i];
        }
    };

    private CollectionModel(Parcel parcel){
        this.id = parcel.readLong();
        this.setCollectionId(parcel.readInt());
        this.setOrder_id(parcel.readInt());
        this.setBanner(parcel.readString());
        this.setName(parcel.readString());
        // The list is the last value in the parcel. The ColorModel class loader lets readArrayList
        // find that class's CREATOR for each element.
        this.colors = parcel.readArrayList(ColorModel.class.getClassLoader());
    }

    public int getOrder_id() {return order_id;}

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getBanner() {return banner;}

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getName() {return name;}

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ColorModel> getColors() {return (ArrayList<ColorModel>) colors;}

    public void setColors(List<ColorModel> colors) {
        this.colors = colors;
    }

    public int getCollectionId() {return collection_id;}

    public void setCollectionId(int collectionId) {
        this.collection_id = collectionId;
    }
}
