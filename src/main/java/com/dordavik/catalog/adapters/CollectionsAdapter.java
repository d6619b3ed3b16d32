/*
 * Backs the main collections list: each row shows one collection's banner image, loaded from the
 * app's images directory. MainActivity hands it the loaded list through setCollections and reads
 * getItemId to map a clicked row back to its collection id.
 */
package com.dordavik.catalog.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordavik.catalog.R;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.settings.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectionsAdapter extends BaseAdapter {
    /**
     * Starts empty, so the list reports zero rows until setCollections is called.
     */
    private List<CollectionModel> collections = new ArrayList<CollectionModel>();
    private final LayoutInflater inflater;
    private Context context;

    public CollectionsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCollections(List<CollectionModel> collections) {
        // Keeps the caller's list instance; it is not copied.
        this.collections = collections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int i) {
        return collections.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the collection id, not the position. MainActivity relies on this to look up the
        // clicked collection.
        return collections.get(i).getCollectionId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
            // inflated.
            view = inflater.inflate(R.layout.collections_listview_item, null);
            holder = new ViewHolder();
            holder.banner = (ImageView) view.findViewById(R.id.banner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CollectionModel collection = collections.get(position);

        // The banner file name is resolved inside AppUtils.getImagesDir() and set again on every
        // bind.
        File image = new File(AppUtils.getImagesDir(), collection.getBanner());
        holder.banner.setImageURI(Uri.fromFile(image));

        return view;
    }

    static class ViewHolder {
        ImageView banner;
    }
}
