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
	private int downloadId;
	private int offset;

	public DownloadJob(final String url, final int id, final int prev_size) {
		super(new Params(1).requireNetwork());
		this.url = url;
		this.downloadId = id;
		this.offset = prev_size;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		int count;
		String name = url.substring(url.lastIndexOf('/') + 1);
		URL strUrl = new URL(url);
		URLConnection con = strUrl.openConnection();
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
				EventBus.getDefault().post(new ProgressEvent(offset + total));
			}
		} finally {
			fos.close();
			is.close();
		}
		EventBus.getDefault().post(new DownloadEvent(downloadId));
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
