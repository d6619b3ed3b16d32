/*
 * Pages through a list of photos, creating one PhotoFragment per page from that photo's image.
 * FragmentStatePagerAdapter may destroy off-screen pages and recreate them through getItem.
 */
package com.dordavik.catalog.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordavik.catalog.database.PhotoModel;
import com.dordavik.catalog.fragments.PhotoFragment;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference; the page count follows its size.
     */
    private ArrayList<PhotoModel> photos;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<PhotoModel> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(photos.get(position).getImage());
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
