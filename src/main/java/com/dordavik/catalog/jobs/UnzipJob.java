/*
 * Extracts the named zip archive from the storage directory into that same directory, then deletes
 * the archive. Subscribers first get a FilesCntEvent with the entry count, then a ProgressEvent
 * with the entry's index after each file is written, and finally an UnzipEvent. Any failure posts
 * an unzip-error event instead and is not retried. Entries whose paths resolve outside the
 * directory are skipped.
 */
package com.dordavik.catalog.jobs;

import com.dordavik.catalog.R;
import com.dordavik.catalog.events.ErrorEvent;
import com.dordavik.catalog.events.FilesCntEvent;
import com.dordavik.catalog.events.ProgressEvent;
import com.dordavik.catalog.events.UnzipEvent;
import com.dordavik.catalog.settings.AppUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.simple.eventbus.EventBus;

public class UnzipJob extends Job {
	private final int bufferSize = 4096;
	private String zipName;
	
	public UnzipJob(String zipName) {
		super(new Params(1));
		this.zipName = zipName;
	}

	@Override
	public void onAdded() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		EventBus.getDefault().post(new ErrorEvent(R.string.unzip_error));
		return false;
	}

	@Override
	public void onRun() throws Throwable {
		String location = AppUtils.getStorageDir().getPath();
		ZipFile zipFile = new ZipFile(location + System.getProperty("file.separator") + zipName);
		// This canonical path with a trailing separator is the prefix every accepted entry must
		// start with, which rejects ../ segments and look-alike sibling directories.
		String baseDir = new File(location).getCanonicalPath() + File.separator;
		
		@SuppressWarnings("unchecked")
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		EventBus.getDefault().post(new FilesCntEvent(fileHeaders.size()));
		
		for (int i = 0, size = fileHeaders.size(); i < size; i++) {
			FileHeader fileHeader = fileHeaders.get(i);
			
			if (fileHeader != null) {
				String outFilePath = location + System.getProperty("file.separator") + fileHeader.getFileName();
				File outFile = new File(outFilePath);
				
				// Skip entries that would resolve outside the target directory
				if (!outFile.getCanonicalPath().startsWith(baseDir)) {
					continue;
				}
				
				if (fileHeader.isDirectory()) {
					// Directory entries only create folders and post no progress, so the posted
					// indexes can skip values.
					outFile.mkdirs();
					continue;
				}
				
				File parentDir = outFile.getParentFile();
				
				// Parent folders are created here because a file entry can appear without its own
				// directory entry.
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				
				ZipInputStream is = zipFile.getInputStream(fileHeader);
				OutputStream os = new FileOutputStream(outFile);
				byte[] readBuff = new byte[bufferSize];
				int readLen = -1;
				
				try {
					while (-1 != (readLen = is.read(readBuff))) {
						os.write(readBuff, 0, readLen);
					}
					
					// zip4j copies the attributes stored for the entry onto the written file.
					UnzipUtil.applyFileAttributes(fileHeader, outFile);
				} finally {
					closeStreams(is, os);
				}
				// The index counts all entries, including skipped and directory ones, so with 10
				// entries the last value posted is 9 when the final entry is a file.
				EventBus.getDefault().post(new ProgressEvent(i));
			}
		}
		
		EventBus.getDefault().post(new UnzipEvent());
		// The archive is deleted only after UnzipEvent has been posted.
		zipFile.getFile().delete();
	}

	private void closeStreams(ZipInputStream is, OutputStream os) throws IOException {
		if (os != null) {
			os.close();
		}
		
		if (is != null) {
			is.close();
		}
	}

	@Override
	protected void onCancel() {

	}

}
