/*
 * Shows one collection's colors in a ColorsFragment, with a side menu and a wishlist panel,
 * starting from the bundle in the launching intent. On creation it wires the back arrow, finds the
 * layout's fragments and starts loading all collections into collectionsById. Later picks from the
 * menu or the wishlist look up a collection there and build a new ColorsFragment from its colors,
 * its name and the chosen order number. Wishlist changes are passed on to the current
 * ColorsFragment so its wish icon stays in step.
 */
package com.dordavik.catalog;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.fragments.ColorsFragment;
import com.dordavik.catalog.fragments.MenuFragment;
import com.dordavik.catalog.fragments.WishlistFragment;
import com.dordavik.catalog.jobs.CollectionLoader;
import com.dordavik.catalog.settings.AppUtils;

import java.util.ArrayList;

public class ColorsActivity extends BaseActivity implements ColorsFragment.Listener, MenuFragment.Listener, WishlistFragment.Listener {

	private MenuFragment menuFragment;
	private WishlistFragment wishlistFragment;
	private ColorsFragment colorsFragment;

	/**
	 * Keyed by collection id and filled only by loadCollections. Selection handlers read it to
	 * find a collection's colors and name, so it is empty until the first load finishes.
	 */
	private SparseArray<CollectionModel> collectionsById = new SparseArray<CollectionModel>();

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // back button
        TextView backArrow = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.text);
        // The custom action bar title view gets a left arrow drawable and acts as the back button.
        backArrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back_arrow, 0, 0, 0);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// The extras must be present. updatesCnt seeds the menu badge, and the same bundle
		// (colors, name, orderNum) becomes the first ColorsFragment's arguments. A recreated
		// activity keeps the ColorsFragment that was showing.
		Bundle extras = getIntent().getExtras();

		wishlistFragment = (WishlistFragment) getSupportFragmentManager().findFragmentById(R.id.wishlist_fragment);
		menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        menuFragment.setUpdatesCount(extras.getInt("updatesCnt", 0));
		if (savedInstanceState == null) {
			showColorsFragment(extras);
		} else {
			// Keeps a reference to the restored fragment so onWishlistChanged can still reach it
			// after recreation.
			colorsFragment = (ColorsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}

		loadCollections();
	}

	private void loadCollections() {
		// Loader id 1 is reused across recreation by initLoader, and forceLoad starts a fresh load
		// on every onCreate.
		getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<ArrayList<CollectionModel>>() {

			@Override
			public Loader<ArrayList<CollectionModel>> onCreateLoader(int i, Bundle bundle) {
				return new CollectionLoader(ColorsActivity.this);
			}

			@Override
			public void onLoadFinished(Loader<ArrayList<CollectionModel>> arrayListLoader, ArrayList<CollectionModel> collections) {
				// Entries are added or overwritten per id and never removed. If two collections
				// share an id, the later one wins.
				for (CollectionModel collection : collections) {
					collectionsById.put(collection.getCollectionId(), collection);
				}

				menuFragment.setCollections(collections);
			}

			@Override
			public void onLoaderReset(Loader<ArrayList<CollectionModel>> arrayListLoader) {
			}
		}).forceLoad();
	}

	@Override
	public void onSectionSelected(boolean wishlist) {
		setSecondaryMenuVisible(wishlist);
	}

	@Override
	public void onWishIconClick() {
		// The wishlist fragment is looked up from the layout and may be absent, hence the null
		// check.
		if (wishlistFragment != null) {
			wishlistFragment.reload();
		}
	}

	@Override
	public void onColorSelected(ColorModel color) {

		Bundle bundle = new Bundle();
		// The collection is looked up in collectionsById, so this depends on loadCollections
		// having delivered that id.
		bundle.putParcelableArrayList("colors", collectionsById.get(color.getCollectionId()).getColors());
		bundle.putString("name", collectionsById.get(color.getCollectionId()).getName());
		bundle.putInt("orderNum", color.getOrderNum());

		// The new fragment replaces the current one with the chosen order number as its start
		// position. The secondary menu is then hidden.
		showColorsFragment(bundle);
		setSecondaryMenuVisible(false);
	}

	@Override
	public void onUpdateSelected() {

		setSecondaryMenuVisible(false);

		startUpdateCheck(new UpdateCheckListener() {
			@Override
			public void onUpdatesCounted(int updatesCnt) {
				// The badge takes the callback's count, but the dialog decision reads the
				// channel's own count.
				menuFragment.setUpdatesCount(updatesCnt);
				if (App.getInstance().getChannel().getUpdatesCount() > 0) {
					showUpdateDialog(false);
				}
			}

			@Override
			public void onUpdatesSkipped(int updatesCnt) {
				menuFragment.setUpdatesCount(updatesCnt);
			}
		});

	}

	@Override
	public void onWishlistItemSelected(WishlistModel wishlistModel) {

		// A collection id of zero or less, or one that is not among the loaded collections, is
		// treated as not found, and a message is shown instead.
		if (wishlistModel.getCollectionId() > 0 && collectionsById.get(wishlistModel.getCollectionId()) != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("colors", collectionsById.get(wishlistModel.getCollectionId()).getColors());
			bundle.putString("name", collectionsById.get(wishlistModel.getCollectionId()).getName());
			bundle.putInt("orderNum", wishlistModel.getColorOrderNum());

			showColorsFragment(bundle);
			setSecondaryMenuVisible(false);
		} else {
			showMessageDialog(getString(R.string.color_not_found));
		}
	}

	@Override
	public void onWishlistChanged() {
		// Null until showColorsFragment runs or a restored fragment is found.
		if (colorsFragment != null) {
			colorsFragment.refreshWishlistIcon();
		}
	}

	private void showColorsFragment(Bundle args) {
		// Also replaces the colorsFragment field, so later wishlist changes reach the fragment now
		// on screen.
		colorsFragment = new ColorsFragment();
		colorsFragment.setArguments(args);
		// The replace is not added to the back stack, so Back leaves the activity instead of
		// stepping through earlier fragments.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, colorsFragment).commit();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Tracked on every resume, not just on creation.
        AppUtils.trackScreen(this, "Colors");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
