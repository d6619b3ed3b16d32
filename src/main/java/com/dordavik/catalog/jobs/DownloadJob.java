/*
 * Downloads one file into the app storage directory, named after the last path segment of the url.
 * Progress is reported as bytes written plus a caller-supplied offset, so several downloads can
 * share one running total. On success it posts a DownloadEvent carrying index, and any failure
 * posts a download-error event and is not retried.
 */
package com.dordavik.catalog.jobs;

import com.dordavik.catalog.R;
import com.dordavik.catalog.events.DownloadEvent;
import com.dordavik.catalog.events.ErrorEvent;
import com.dordavik.catalog.events.ProgressEvent;
import com.dordavik.catalog.settings.AppUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.simple.eventbus.EventBus;

public class DownloadJob extends Job {
	private String url;
	private int index;
	private int offset;

	public DownloadJob(final String url, final int index, final int offset) {
		super(new Params(1).requireNetwork());
		this.url = url;
		this.index = index;
		this.offset = offset;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		int count;
		// For a url ending in /files/pack.zip, the file name becomes pack.zip.
		String name = url.substring(url.lastIndexOf('/') + 1);
		URL archiveUrl = new URL(url);
		URLConnection con = archiveUrl.openConnection();
		con.connect();
		File file = new File(AppUtils.getStorageDir(), name);
		InputStream is = con.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte data[] = new byte[1024];
		int total = 0;
		
		try {
			while ((count = is.read(data)) > 0) {
				fos.write(data, 0, count);
				total += count;
				// One event is posted per read: with offset 5000, the first 1024-byte read posts
				// 6024.
				EventBus.getDefault().post(new ProgressEvent(offset + total));
			}
		} finally {
			// Both streams are closed even when a read or write throws, before the error reaches
			// shouldReRunOnThrowable.
			fos.close();
			is.close();
		}
		EventBus.getDefault().post(new DownloadEvent(index));
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		EventBus.getDefault().post(new ErrorEvent(R.string.download_error));
		return false;
	}

}
