/*
 * Builds the four-entry side menu from three parallel arrays of titles, icons and view ids,
 * matched up by position. Each row takes its menu id as its view id, so click handling can tell
 * entries apart. The updates entry draws the current update count onto its icon, and
 * setUpdatesCount triggers a rebind so the badge redraws.
 */
package com.dordavik.catalog.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.catalog.R;

public class MenuAdapter extends BaseAdapter {

    private Context context;

    /**
     * titles, icons and ids must keep the same length and order, because getView indexes all three
     * with one position and getCount uses titles.length.
     */
    private final int[] titles;
    private final int[] icons;
    private final int[] ids;
    private final int imagePadding;
    private final int itemPadding;

    private int updatesCount = 0;

    public MenuAdapter(Context context) {
        this.context = context;
        titles = new int[] {R.string.collections, R.string.updates, R.string.wishlist, R.string.dance};
        icons = new int[] {R.drawable.ic_menu_collections, R.drawable.ic_menu_update, R.drawable.ic_menu_wishlist, R.drawable.ic_menu_dance};
        ids = new int[] {R.id.collections, R.id.update, R.id.wishlist, R.id.dance};
        imagePadding = (int) this.context.getResources().getDimension(R.dimen.menu_image_padding);
        itemPadding = (int) this.context.getResources().getDimension(R.dimen.menu_item_padding);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the title's string resource id, boxed as an Integer.
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_menu, null);
            holder = new MenuViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.image);
            holder.label = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        // Recycled row views are re-tagged with the id of the entry they now show.
        view.setId(ids[i]);

        holder.label.setText(titles[i]);

        if (ids[i] == R.id.update) {
            // The badge bitmap is built fresh on every bind of the updates row.
            holder.icon.setImageDrawable(createBadgeIcon(icons[i]));
        } else {
            holder.icon.setImageResource(icons[i]);
        }

        return view;
    }

    public void setUpdatesCount(int updatesCnt) {
        updatesCount = updatesCnt;
        notifyDataSetChanged();
    }

    public BitmapDrawable createBadgeIcon(int resourceId) {

        // The decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw into a
        // mutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Red when updates exist, white for zero or less.
        paint.setColor(updatesCount > 0 ? Color.RED : Color.WHITE);
        // Converts 44dp to pixels and rounds: at density 2.0, 88 + 0.5 = 88.5, which becomes 88
        // px.
        paint.setTextSize((int) (context.getResources().getDisplayMetrics().density * 44f + 0.5f));

        Canvas canvas = new Canvas(bitmap);
        int x = canvas.getWidth() / 2;
        // Centers the text vertically. Ascent is negative, so for height 100, ascent -40 and
        // descent 10: 50 - (10 - 40) / 2 = 65.
        int y = (int) ((canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);

        canvas.drawText(String.valueOf(updatesCount), x, y, paint);

        return new BitmapDrawable(bitmap);
    }

    static class MenuViewHolder {
        ImageView icon;
        TextView label;
    }
}
