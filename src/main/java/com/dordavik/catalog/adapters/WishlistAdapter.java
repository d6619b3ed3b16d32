/*
 * Backs the wishlist list: each row shows the collection name, the formatted color order id with
 * the order name, and the color's box image from the images directory. Callers can replace the
 * whole list or remove and insert single entries by position. Each change notifies the list so it
 * rebinds.
 */
package com.dordavik.catalog.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.catalog.R;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.settings.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class WishlistAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WishlistModel> items;
    private LayoutInflater inflater;

    public WishlistAdapter(Context context, ArrayList<WishlistModel> items) {
        this.context = context;
        // Keeps the caller's list instance, so removeItem and insertItem change that same list.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void removeItem(int position) {
        // Position must be from 0 to size - 1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void insertItem(WishlistModel o, int position) {
        // Position may be from 0 to size. For example, inserting at size appends to the end.
        items.add(position, o);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when items are removed or inserted.
        return position;
    }

    public void setItems(ArrayList<WishlistModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        WishlistViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.wishlist_listview_item, null);
            holder = new WishlistViewHolder();
            holder.collectionName = (TextView) view.findViewById(R.id.collectionName);
            holder.colorName = (TextView) view.findViewById(R.id.colorName);
            holder.colorImage = (ImageView) view.findViewById(R.id.colorImage);
            view.setTag(holder);
        } else {
            holder = (WishlistViewHolder) view.getTag();
        }

        WishlistModel item = items.get(position);

        holder.collectionName.setText(item.getCollectionName());
        // Joins the formatted order id and the order name with one space.
        holder.colorName.setText(AppUtils.formatOrderId(item.getColorOrderId()) + " " + item.getColorOrderName());

        // The image file name comes from the item's color box and is resolved inside the images
        // directory on every bind.
        File image = new File(AppUtils.getImagesDir(), item.getColorBox());
        holder.colorImage.setImageURI(Uri.fromFile(image));

        return view;
    }

    static class WishlistViewHolder {
        TextView collectionName;
        TextView colorName;
        ImageView colorImage;
    }
}
