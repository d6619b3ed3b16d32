/*
 * Loads every stored CollectionModel, sorted by order_id, off the main thread and delivers the
 * list through the support Loader. Each start of loading cancels any running CollectionLoadTask
 * and launches a new one. Its doInBackground queries the database, and its onPostExecute runs on
 * the main thread and passes the result to deliverCollections, which calls deliverResult.
 */
package com.dordavik.catalog.jobs;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.Loader;

import com.codeslap.persistence.Constraint;
import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.database.CollectionModel;

import java.util.ArrayList;

public class CollectionLoader extends Loader<ArrayList<CollectionModel>> {
	private Context context;
	private CollectionLoadTask loadTask;

	public CollectionLoader(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		if (loadTask != null) {
			// A cancelled AsyncTask never reaches onPostExecute, so a stale query cannot deliver
			// after a newer one has started.
			loadTask.cancel(true);
		}
		
		loadTask = new CollectionLoadTask();
		loadTask.execute();
	}

	void deliverCollections(final ArrayList<CollectionModel> collections) {
		deliverResult(collections);
	}

	private class CollectionLoadTask extends AsyncTask<Void, Void, ArrayList<CollectionModel>> {
		@Override
		protected ArrayList<CollectionModel> doInBackground(Void... params) {
			return loadCollections(params);
		}

		@Override
		protected void onPostExecute(final ArrayList<CollectionModel> data) {
			postCollections(data);
		}

		protected ArrayList<CollectionModel> loadCollections(Void... params) {
			final SqlAdapter adapter = Persistence.getAdapter(context);
			Constraint constraint = new Constraint().orderBy("order_id");
			// An empty CollectionModel serves as a match-all example, and the result is cast to
			// ArrayList to fit the Loader's type.
			return (ArrayList<CollectionModel>) adapter.findAll(new CollectionModel(), constraint);
		}

		protected void postCollections(final ArrayList<CollectionModel> data) {
			super.onPostExecute(data);
			deliverCollections(data);
		}
	}
}
