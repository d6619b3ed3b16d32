/*
 * Lists the saved wishlist rows in a swipe-to-dismiss list and reloads them through a loader each
 * time the fragment resumes. A swipe removes the row from the adapter only; the database delete
 * and the host's change callback wait until the undo popup is discarded, and undo puts the row
 * back at its old index. Row taps pass the matching loaded model to the host, which must implement
 * Listener.
 */
package com.dordavik.catalog.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.R;
import com.dordavik.catalog.adapters.WishlistAdapter;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.jobs.WishlistLoader;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.List;

public class WishlistFragment extends Fragment implements AdapterView.OnItemClickListener {

	private EnhancedListView listView;
	private WishlistAdapter adapter;
	private ArrayList<WishlistModel> wishlist;
	private Listener listener;
	private SqlAdapter sqlAdapter;
	/**
	 * Kept from initLoader so reload can force a fresh query; null until onActivityCreated.
	 */
	private Loader<ArrayList<WishlistModel>> loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
		listView = (EnhancedListView) view.findViewById(R.id.listview);
		listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, final int i) {
				final WishlistModel currentItem = (WishlistModel) adapter.getItem(i);
				adapter.removeItem(i);
				return new EnhancedListView.Undoable() {
					@Override
					public void undo() {
						adapter.insertItem(currentItem, i);
					}

					@Override
					public void discard() {
						// In this fragment a row leaves the database only here, so an undone swipe
						// never touches storage.
						sqlAdapter.delete(currentItem);
						listener.onWishlistChanged();
					}
				};
			}
		});
		listView.enableSwipeToDismiss();
		// The undo popup hides after 3000 ms.
		listView.setUndoHideDelay(3000);
		listView.setRequireTouchBeforeDismiss(false);
		listView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sqlAdapter = Persistence.getAdapter(getActivity());
        // Id 2 names this loader within the fragment's LoaderManager; initLoader reuses an
        // existing loader with that id instead of creating a new one.
        loader = getLoaderManager().initLoader(2, null, new LoaderManager.LoaderCallbacks<ArrayList<WishlistModel>>() {

            @Override
            public Loader<ArrayList<WishlistModel>> onCreateLoader(int id, Bundle args) {
                return new WishlistLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<ArrayList<WishlistModel>> loader, ArrayList<WishlistModel> data) {
                onWishlistLoaded(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<ArrayList<WishlistModel>> loader) {
            }

            public void onWishlistLoaded(Loader<ArrayList<WishlistModel>> loader, ArrayList<WishlistModel> results) {
            	wishlist = results;
            	// The first result creates and attaches the adapter; later results replace its
            	// items in place.
            	if (adapter == null) {
            		adapter = new WishlistAdapter(getActivity(), wishlist);
            		listView.setAdapter(adapter);
            	} else {
            		adapter.setItems(wishlist);
            	}
            }
        });
    }

	private void startLoading() {
		// forceLoad runs the query even when the loader already holds data.
		loader.forceLoad();
	}
	/**
	 * Public so the host can refresh after a change made outside this list; calling it before
	 * onActivityCreated throws, as loader is still null.
	 */
	public void reload() {
		startLoading();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
		// Taps before the first load finishes are ignored.
		if (wishlist != null) {
			listener.onWishlistItemSelected(wishlist.get(position));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement WishlistFragment.Listener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so edits made on other screens appear on return.
		startLoading();
	}

	public interface Listener {
		void onWishlistItemSelected(WishlistModel item);
		void onWishlistChanged();
	}

}
