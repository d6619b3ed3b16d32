/*
 * Reads every WishlistModel row on a background AsyncTask and delivers the list through the
 * support Loader. Both onStartLoading and onForceLoad cancel any running WishlistLoadTask and
 * start a fresh one, so forceLoad re-queries the database. The task's onPostExecute runs on the
 * main thread and hands the list to deliverWishlist, which calls deliverResult.
 */
package com.dordavik.catalog.jobs;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.Loader;

import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.database.WishlistModel;

import java.util.ArrayList;

public class WishlistLoader extends Loader<ArrayList<WishlistModel>> {
	private final Context context;
	private WishlistLoadTask loadTask;

	public WishlistLoader(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		
		// Cancelling the running task keeps an older query from delivering its result after a
		// newer one has started.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		loadTask = new WishlistLoadTask();
		loadTask.execute();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		loadTask = new WishlistLoadTask();
		loadTask.execute();
	}

	void deliverWishlist(final ArrayList<WishlistModel> wishlist) {
		deliverResult(wishlist);
	}

	private class WishlistLoadTask extends AsyncTask<Void, Void, ArrayList<WishlistModel>> {
		@Override
		protected ArrayList<WishlistModel> doInBackground(Void... params) {
			return loadWishlist(params);
		}

		@Override
		protected void onPostExecute(final ArrayList<WishlistModel> data) {
			postWishlist(data);
		}

		protected ArrayList<WishlistModel> loadWishlist(Void... params) {
			final SqlAdapter adapter = Persistence.getAdapter(context);
			// Unlike CollectionLoader, no ordering is requested, so rows arrive in whatever order
			// the adapter returns them.
			return (ArrayList<WishlistModel>) adapter.findAll(WishlistModel.class);
		}

		protected void postWishlist(final ArrayList<WishlistModel> data) {
			super.onPostExecute(data);
			deliverWishlist(data);
		}
	}
}
