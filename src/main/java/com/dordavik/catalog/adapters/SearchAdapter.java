/*
 * Backs a color search list: it gathers the colors of all given collections and shows those
 * matching a typed query. filter splits the query into words and keeps each color whose lowercased
 * collection name, order name or order id contains any of them, replacing the visible list.
 * allColors keeps the full set, so each filter starts from everything.
 */
package com.dordavik.catalog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordavik.catalog.R;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.settings.AppUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchAdapter extends BaseAdapter {
    private ArrayList<ColorModel> allColors;
    private ArrayList<ColorModel> visibleColors = new ArrayList<ColorModel>();
    private LayoutInflater inflater;

    public SearchAdapter(Context context, ArrayList<CollectionModel> collections) {

        inflater = LayoutInflater.from(context);

        for (CollectionModel collection : collections) {
            visibleColors.addAll(collection.getColors());
        }

        // Both fields point to the same list until the first filter call. After that, filter swaps
        // visibleColors for a new list and leaves allColors intact.
        allColors = visibleColors;
    }

    public void filter(String query) {

        ArrayList<ColorModel> filteredColors = new ArrayList<ColorModel>();

        // Splits on a space and any whitespace around it. "blue  12" gives the words "blue" and
        // "12".
        String[] filters = query.split("\\s* \\s*");

        for (ColorModel color : allColors) {
            // A color stays if any filter word occurs anywhere in one of its three lowercased
            // fields. The words are used as given, without lowercasing.
            if (StringUtils.indexOfAny(color.getCollectionName().toLowerCase(), filters) != -1
                    || StringUtils.indexOfAny(color.getOrder_name().toLowerCase(), filters) != -1
                    || StringUtils.indexOfAny(color.getOrder_id().toLowerCase(), filters) != -1) {
                filteredColors.add(color);
            }
        }

        visibleColors = filteredColors;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleColors.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleColors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the current filtered list, so they change whenever a filter runs.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        SearchViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.search_listview_item, null);

            holder = new SearchViewHolder();
            holder.collectionName = (TextView) view.findViewById(R.id.collectionName);
            holder.colorId = (TextView) view.findViewById(R.id.colorId);
            holder.colorName = (TextView) view.findViewById(R.id.colorName);
            view.setTag(holder);
        } else {
            holder =  (SearchViewHolder) view.getTag();
        }

        ColorModel color = visibleColors.get(position);

        holder.collectionName.setText(color.getCollectionName());
        holder.colorName.setText(color.getOrder_name());
        // The order id is shown through AppUtils.formatOrderId, while filtering matches against
        // the raw id.
        holder.colorId.setText(AppUtils.formatOrderId(color.getOrder_id()));

        return view;
    }

    static class SearchViewHolder {
        TextView collectionName;
        TextView colorId;
        TextView colorName;
    }
}
