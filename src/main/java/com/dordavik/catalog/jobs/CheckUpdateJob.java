/*
 * Queries the remote channels endpoint and hands the reply to subscribers as a CheckEvent. It
 * posts a check-error event instead when anything in the request throws.
 */
package com.dordavik.catalog.jobs;

import com.dordavik.catalog.R;
import com.dordavik.catalog.events.CheckEvent;
import com.dordavik.catalog.events.ErrorEvent;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simple.eventbus.EventBus;

public class CheckUpdateJob extends Job {
	private final String url = "https://app.catalog-api.example/api/v2/channels/?app_version=200&target=2&format=json";

	public CheckUpdateJob() {
		// requireNetwork keeps the job queue from running this job until a connection is
		// available.
		super(new Params(1).requireNetwork());
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();
		httpGet.setURI(new URI(url));
		HttpResponse response = httpClient.execute(httpGet);
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		// Only the first line of the response body goes into the event, and nothing after it is
		// read.
		EventBus.getDefault().post(new CheckEvent(reader.readLine()));
		reader.close();
		httpClient.getConnectionManager().shutdown();
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false tells the queue not to retry, so each failure yields exactly one error
		// event.
		EventBus.getDefault().post(new ErrorEvent(R.string.check_error));
		return false;
	}
}
