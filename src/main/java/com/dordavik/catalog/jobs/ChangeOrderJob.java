/*
 * Applies a new display order to stored collections: the JSON of channels passed in is parsed,
 * each snapshot of the first channel is matched to a CollectionModel row by collection id, and
 * that row's order_id is overwritten with the snapshot's order. A ChangeOrderEvent is posted only
 * when notify is set. Any thrown error ends in shouldReRunOnThrowable, which posts a save-error
 * event and does not retry.
 */
package com.dordavik.catalog.jobs;

import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.App;
import com.dordavik.catalog.R;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.events.ChangeOrderEvent;
import com.dordavik.catalog.events.ErrorEvent;
import com.dordavik.catalog.json.Channel;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class ChangeOrderJob extends Job {
	
	private String json;
	private boolean notify;

	public ChangeOrderJob(final String json, final boolean notify) {
		super(new Params(1));
		this.json = json;
		this.notify = notify;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		SqlAdapter adapter = Persistence.getAdapter(App.getInstance().getApplicationContext());
		ArrayList<Channel> channels = new Gson().fromJson(json, Channel.TYPE);
		
		// Only the first channel is read, and an empty channel list throws here and goes to
		// shouldReRunOnThrowable.
		for (Channel.Snapshot s : channels.get(0).getSnapshots()) {
			CollectionModel where = new CollectionModel();
			where.setCollectionId(s.getId());
			CollectionModel model = adapter.findFirst(where);
			
			// Snapshots with no matching stored row are skipped rather than inserted.
			if (model != null) {
				model.setOrder_id(s.getOrder());
				adapter.update(model, where);
			}
		}
		
		if (notify) EventBus.getDefault().post(new ChangeOrderEvent());
		
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		EventBus.getDefault().post(new ErrorEvent(R.string.save_error));
		return false;
	}
}
