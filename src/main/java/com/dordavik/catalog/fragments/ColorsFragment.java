/*
 * Shows one collection's colors as a horizontal strip of swatches, with a photo pager for the
 * chosen color, its name and formatted order id, and a wishlist toggle. The color list, the
 * collection name and the starting index come from the arguments. onCreateView builds the strip
 * and fills the panel for that index. A swatch tap refills the same views and writes that color's
 * order number back into the arguments. Page scrolls keep currentPage and arrow visibility in step
 * with photoCount, and wishlist taps add or remove a row through the SqlAdapter, then tell the
 * host activity, which must implement Listener.
 */
package com.dordavik.catalog.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.R;
import com.dordavik.catalog.adapters.PhotoPagerAdapter;
import com.dordavik.catalog.settings.AppUtils;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.WishlistModel;

import java.io.File;
import java.util.ArrayList;

public class ColorsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView subtitle, panelTitle, number;
    private ImageView wishlistIcon;
    private HorizontalScrollView galleryScroll;
    private LinearLayout gallery;
    private ViewPager pager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Host activity, set in onAttach; the cast there fails at once if the host lacks the
     * interface.
     */
    private Listener listener;
    private SqlAdapter adapter;

    /**
     * Taken from the "colors" argument; its order is the order of the swatch strip, so a list
     * index is also a gallery child index.
     */
    private ArrayList<ColorModel> colorModels;
    /**
     * Stays null when the list is empty, which is why the wishlist tap checks it first.
     */
    private ColorModel currentColor;

    /**
     * Photo count of currentColor, used to hide the arrows at each end of the pager.
     */
    private int photoCount = 0;
    /**
     * Last position reported by onPageScrolled; the arrows step from it.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = Persistence.getAdapter(getActivity());
        View view = inflater.inflate(R.layout.fragment_colors, null);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futura_light.ttf");

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getArguments().getString("name"));
        title.setTypeface(font);

        subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setTypeface(font);

        panelTitle = (TextView) view.findViewById(R.id.panel_title);
        panelTitle.setTypeface(font);

        number = (TextView) view.findViewById(R.id.number);
        number.setTypeface(font);

        wishlistIcon = (ImageView) view.findViewById(R.id.wishlist_icon);
        wishlistIcon.setOnClickListener(this);

        gallery = (LinearLayout) view.findViewById(R.id.gallery_ll);
        galleryScroll = (HorizontalScrollView) view.findViewById(R.id.gallery_scroll);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);

        leftArrow = (ImageView) view.findViewById(R.id.gallery_left);
        leftArrow.setOnClickListener(this);

        rightArrow = (ImageView) view.findViewById(R.id.gallery_right);
        rightArrow.setOnClickListener(this);

        colorModels = getArguments().getParcelableArrayList("colors");

        if (colorModels.size() > 0) {
            // selected indexes both colorModels and the gallery children, so the stored "orderNum"
            // must lie between 0 and size minus one, or get throws.
            int selected = getArguments().getInt("orderNum", 0);

            buildGallery(selected);
            currentColor = colorModels.get(selected);
            photoCount = currentColor.getPhoto().size();
            // A new PhotoPagerAdapter per color replaces the old pages; the child fragment manager
            // keeps those pages owned by this fragment.
            pager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(), currentColor.getPhoto()));
            subtitle.setText(currentColor.getOrder_name());
            panelTitle.setText(currentColor.getOrder_name());
            number.setText(AppUtils.formatOrderId(currentColor.getOrder_id()));
            setWishlistIcon(isInWishlist());
        }

        return view;
    }

    /**
     * Adds one swatch per color, each with its own click handler bound to that color and its
     * selection mark, then marks and scrolls to the starting index.
     */
    private void buildGallery(final int selected) {
        // Each swatch is taken to be this wide, so index 3 with a width of 80 px scrolls by 240
        // px.
        final int width = (int) getResources().getDimension(R.dimen.colors_gallery_image_size);
        final int padding = (int) getResources().getDimension(R.dimen.colors_gallery_image_padding);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (final ColorModel colorModel : colorModels) {
            final View image = inflater.inflate(R.layout.colors_gallery_image, null);
            ImageView color = (ImageView) image.findViewById(R.id.colorImage);
            color.setScaleType(ImageView.ScaleType.FIT_XY);
            final ImageView selection = (ImageView) image.findViewById(R.id.selectionImage);
            // The swatch image is the color's box file inside the photos directory.
            color.setImageURI(Uri.fromFile(new File(AppUtils.getPhotosDir(), colorModel.getBox())));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentColor = colorModel;
                    // A recreated fragment starts from its arguments, so they follow the choice
                    getArguments().putInt("orderNum", colorModel.getOrderNum());
                    photoCount = currentColor.getPhoto().size();
                    pager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(), currentColor.getPhoto()));
                    subtitle.setText(currentColor.getOrder_name());
                    panelTitle.setText(currentColor.getOrder_name());
                    number.setText(AppUtils.formatOrderId(currentColor.getOrder_id()));
                    setWishlistIcon(isInWishlist());

                    // Clears every mark, then shows only the tapped one, so exactly one swatch
                    // stays marked.
                    int count = gallery.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ImageView selection = (ImageView) gallery.getChildAt(i).findViewById(R.id.selectionImage);
                        setSelectionVisibility(selection, View.INVISIBLE);
                    }
                    setSelectionVisibility(selection, View.VISIBLE);
                }
            });
            gallery.addView(image);
        }

        // Throws if selected is outside the list, since getChildAt returns null for a bad index.
        setSelectionVisibility((ImageView) gallery.getChildAt(selected).findViewById(R.id.selectionImage), View.VISIBLE);

        if (selected > 0) {
            // Posted so the scroll runs after the strip has been laid out; at index 0 no scroll is
            // needed.
            galleryScroll.post(new Runnable() {
                @Override
                public void run() {
                    galleryScroll.scrollTo(selected * width, 0);
                }
            });
        }
    }

    private void setSelectionVisibility(ImageView selection, int visibility) {
        selection.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_left:
                // ViewPager clamps the requested item to its page range, so pressing left on page
                // 0 stays on page 0.
                pager.setCurrentItem(currentPage - 1);
                break;
            case R.id.gallery_right:
                pager.setCurrentItem(currentPage + 1);
                break;
            case R.id.wishlist_icon:
                // A collection without colors has no color to add or remove.
                if (currentColor == null) {
                    break;
                }
                // Reads the stored state once, then flips the icon before the write so it shows
                // the new state.
                boolean inWishlist = isInWishlist();
                setWishlistIcon(!inWishlist);
                // Deletion matches on collection id, order id as text and order name; a new row
                // also gets the collection name, box and order number.
                WishlistModel wishlistModel = new WishlistModel();
                wishlistModel.setCollectionId(currentColor.getCollectionId());
                wishlistModel.setColorOrderId(String.valueOf(currentColor.getOrder_id()));
                wishlistModel.setColorOrderName(currentColor.getOrder_name());
                if (inWishlist) {
                    adapter.delete(wishlistModel);
                } else {
                    wishlistModel.setCollectionName(currentColor.getCollectionName());
                    wishlistModel.setColorBox(currentColor.getBox());
                    wishlistModel.setColorOrderName(currentColor.getOrder_name());
                    wishlistModel.setColorOrderNum(currentColor.getOrderNum());
                    adapter.store(wishlistModel);
                }
                // Called after every add or remove.
                listener.onWishIconClick();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the page at the left edge. With 3 photos, 0 hides the left
        // arrow, 2 hides the right one, and 1 shows both; with 0 or 1 photo both stay hidden.
        currentPage = position;
        if (photoCount <= 1) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (position == photoCount - 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    private void setWishlistIcon(boolean inWishlist) {
        // The icon shows the action a tap would take: remove when the color is present, add
        // otherwise.
        int icon = inWishlist ? R.drawable.ic_wishlist_remove : R.drawable.ic_wishlist_add;
        wishlistIcon.setImageResource(icon);
        wishlistIcon.invalidate();
    }

    /**
     * Query by example: finding a row with the same collection name, order id and order name means
     * the color is in the wishlist.
     */
    private boolean isInWishlist() {
        WishlistModel wishlistModel = new WishlistModel();
        wishlistModel.setCollectionName(currentColor.getCollectionName());
        wishlistModel.setColorOrderId(currentColor.getOrder_id());
        wishlistModel.setColorOrderName(currentColor.getOrder_name());
        return adapter.findFirst(wishlistModel) != null;
    }

    /**
     * Lets the host redraw the icon after the wishlist changes elsewhere; it needs a shown color,
     * as isInWishlist reads currentColor.
     */
    public void refreshWishlistIcon() {
        setWishlistIcon(isInWishlist());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ColorsFragment.Listener");
        }
    }

    public interface Listener {
        void onWishIconClick();
    }

}
