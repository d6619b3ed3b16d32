/*
 * A single colour of a collection, packaged as a Parcelable: its order id and name, box, a list of
 * PhotoModel entries, and the owning collection's name and id. writeToParcel and the private
 * Parcel constructor share one fixed field order, and the photo list sits in the middle of it, so
 * both sides must change together. The order id and order name getters turn null into an empty
 * string, while the other getters return what was stored.
 */
package com.dordavik.catalog.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ColorModel implements Parcelable{

    private String order_id;
    private String order_name;

    private String box;
    private long id;

    /**
     * Holds PhotoModel items. It is written with writeList and read back as an ArrayList using
     * PhotoModel's class loader.
     */
    private List<PhotoModel> photo;
    private String collectionName;
    private int collectionId;
    /**
     * An int position, separate from the string order_id, and the second value in the parcel after
     * id.
     */
    private int orderNum;

    public ColorModel(){}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getId());
        parcel.writeInt(orderNum);
        parcel.writeString(order_id);
        parcel.writeString(order_name);
        parcel.writeString(box);
        parcel.writeList(photo);
        parcel.writeString(getCollectionName());
        parcel.writeInt(getCollectionId());
    }

    private ColorModel(Parcel parcel){
        this.setId(parcel.readLong());
        this.setOrderNum(parcel.readInt());
        this.setOrder_id(parcel.readString());
        this.setOrder_name(parcel.readString());
        this.setBox(parcel.readString());
        this.photo = parcel.readArrayList(PhotoModel.class.getClassLoader());
        this.setCollectionName(parcel.readString());
        this.setCollectionId(parcel.readInt());
    }

    public static final Creator<ColorModel> CREATOR = new Creator<ColorModel>() {
        @Override
        public ColorModel createFromParcel(Parcel parcel) {
            return new ColorModel(parcel);
        }

        @Override
        public ColorModel[] newArray(int i) {
            return new ColorModel[i];
        }
    };


    /**
     * Returning an empty string for null lets callers compare or concatenate without checking for
     * null first.
     */
    public String getOrder_id() {return order_id == null? "" : order_id;}

    public String getOrder_name() {return order_name == null? "" : order_name;}

    public String getBox() {return box;}

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public long getId() {return id;}

    public void setId(long id) {
        this.id = id;
    }


    public ArrayList<PhotoModel> getPhoto() {return (ArrayList<PhotoModel>)photo;}

    public void setPhoto(List<PhotoModel> photo) {
        this.photo = photo;
    }


    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String name) {
        this.collectionName = name;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int id) {
        this.collectionId = id;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
