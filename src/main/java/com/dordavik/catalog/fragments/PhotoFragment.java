/*
 * Shows one photo file, named relative to the photos directory, as a plain ImageView. The name
 * travels in the arguments so that a recreated fragment finds it again.
 */
package com.dordavik.catalog.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dordavik.catalog.settings.AppUtils;

import java.io.File;

public class PhotoFragment extends Fragment {

	private String photoPath;
	
	public static PhotoFragment newInstance(String photoPath) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("photo_path", photoPath);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before onCreateView needs it.
		photoPath = getArguments().getString("photo_path");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		// With no path the fragment returns an empty ImageView instead of failing.
		if (photoPath != null) {
		    image.setImageURI(Uri.fromFile(new File(AppUtils.getPhotosDir(), photoPath)));
		    // Fixed width of 400 px with full height.
		    image.setLayoutParams(new Gallery.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	    return image;
	}

}
