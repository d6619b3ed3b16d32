/*
 * Entry screen that lists every collection and opens ColorsActivity for a picked collection, color
 * or wishlist entry. Collections are loaded into both a lookup map and the list adapter by
 * reloadCollections. On a first start, that load waits until the update check reports skipped
 * updates, and if there is no connection an info dialog comes first. Later starts load at once and
 * check updates in parallel. Each launch of ColorsActivity passes colors, name, orderNum and the
 * current update count as extras.
 */
package com.dordavik.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordavik.catalog.adapters.CollectionsAdapter;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.WishlistModel;
import com.dordavik.catalog.fragments.MenuFragment;
import com.dordavik.catalog.fragments.WishlistFragment;
import com.dordavik.catalog.jobs.CollectionLoader;
import com.dordavik.catalog.settings.AppUtils;
import com.dordavik.catalog.settings.SettingsPrefs;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, MenuFragment.Listener, WishlistFragment.Listener {

	private MenuFragment menuFragment;
	private CollectionsAdapter collectionsAdapter;
	/**
	 * Filled by reloadCollections and keyed by collection id. Entries from earlier loads stay
	 * unless a later load brings the same id.
	 */
	private SparseArray<CollectionModel> collectionsById = new SparseArray<CollectionModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview);

		// The view with android.R.id.empty shows while the adapter holds no collections, that is,
		// until the first load finishes.
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);

		collectionsAdapter = new CollectionsAdapter(this);
		listView.setAdapter(collectionsAdapter);
		menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);

        UpdateCheckListener updateListener = new UpdateCheckListener() {
            @Override
            public void onUpdatesCounted(int updatesCnt) {
                // The badge always follows the counted number. The dialog also needs
                // shouldShowDialog to allow it and at least one update, and its argument is true
                // except on a first start.
                menuFragment.setUpdatesCount(updatesCnt);
                if (SettingsPrefs.shouldShowDialog(MainActivity.this)
                        && updatesCnt > 0) {
                    showUpdateDialog(!SettingsPrefs.isFirstStart(MainActivity.this));
                }
            }

            @Override
            public void onUpdatesSkipped(int updatesCnt) {
                // On a first start this is the path that ends the first-start state and loads the
                // collections. On later starts it also reloads them, after the load already done
                // in onCreate.
                SettingsPrefs.markFirstStartDone(MainActivity.this);
                menuFragment.setUpdatesCount(updatesCnt);
                reloadCollections();
            }
        };

        // First start and connected: only the update check runs here, and collections load later
        // from onUpdatesSkipped. Not first start: collections load at once and the check runs
        // alongside.
        if (SettingsPrefs.isFirstStart(this)) {
            if (!AppUtils.isConnected(this)) {
                // The dialog's OK checks again with this listener
                listener = updateListener;
                showInfoDialog(getString(R.string.require_connection), null);
            } else {
                startUpdateCheck(updateListener);
            }
        } else {
            reloadCollections();
            startUpdateCheck(updateListener);
        }

        // Tracked once per creation, unlike ColorsActivity, which tracks on every resume.
        AppUtils.trackScreen(this, "Main");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, ColorsActivity.class);
		// The adapter's item id is the collection id as a long. It is cast to int to use it as the
		// SparseArray key.
		intent.putExtra("colors", collectionsById.get((int)collectionsAdapter.getItemId(position)).getColors());
		intent.putExtra("name", collectionsById.get((int)collectionsAdapter.getItemId(position)).getName());
		// A collection picked from the list always opens at order number 0.
		intent.putExtra("orderNum", 0);
		intent.putExtra("updatesCnt", App.getInstance().getChannel().getUpdatesCount());
		startActivity(intent);
	}

	private void reloadCollections() {
		// restartLoader drops any earlier loader with id 1 and builds a new one, so each call
		// reloads from scratch. forceLoad then starts the load.
		getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<ArrayList<CollectionModel>>() {

				@Override
				public Loader<ArrayList<CollectionModel>> onCreateLoader(int i, Bundle bundle) {
					return new CollectionLoader(MainActivity.this);
				}

				@Override
				public void onLoadFinished(Loader<ArrayList<CollectionModel>> arrayListLoader, ArrayList<CollectionModel> collections) {

					for (CollectionModel collection : collections) {
						collectionsById.put(collection.getCollectionId(), collection);
					}

					menuFragment.setCollections(collections);
					// The menu and the list get the same list instance.
					collectionsAdapter.setCollections(collections);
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
	public void onColorSelected(ColorModel color) {

		// collectionsById is never null, so the size check is what matters: picks are ignored
		// until at least one collection has loaded.
		if (collectionsById != null && collectionsById.size() > 0) {
			Intent intent = new Intent(this, ColorsActivity.class);
			intent.putExtra("colors", collectionsById.get(color.getCollectionId()).getColors());
			intent.putExtra("name", collectionsById.get(color.getCollectionId()).getName());
			intent.putExtra("orderNum", color.getOrderNum());
			intent.putExtra("updatesCnt", App.getInstance().getChannel().getUpdatesCount());
			startActivity(intent);
		}
	}

	@Override
	public void onUpdateSelected() {
		setSecondaryMenuVisible(false);
		// Uses the count already held by the channel instead of starting a new check.
		if (App.getInstance().getChannel().getUpdatesCount() > 0) {
			showUpdateDialog(false);
		}
	}

	@Override
	public void onWishlistItemSelected(WishlistModel wishlistModel) {

		// Zero or less means not found. An entry whose collection is not loaded (none loaded yet,
		// or no longer there) does nothing.
		if (wishlistModel.getCollectionId() > 0) {
			if (collectionsById != null && collectionsById.get(wishlistModel.getCollectionId()) != null) {
				Intent intent = new Intent(this, ColorsActivity.class);
				intent.putExtra("colors", collectionsById.get(wishlistModel.getCollectionId()).getColors());
				intent.putExtra("name", collectionsById.get(wishlistModel.getCollectionId()).getName());
				intent.putExtra("orderNum", wishlistModel.getColorOrderNum());
				intent.putExtra("updatesCnt", App.getInstance().getChannel().getUpdatesCount());
				startActivity(intent);
			}
		} else {
			showMessageDialog(getString(R.string.color_not_found));
		}
	}

	@Override
	public void onWishlistChanged() {
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badge on every return to this screen, for example after ColorsActivity
        // changed the count.
        if (menuFragment != null) {
            menuFragment.setUpdatesCount(App.getInstance().getChannel().getUpdatesCount());
        }
    }
}
