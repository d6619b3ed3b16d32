/*
 * Imports unpacked catalog content into the database. content.json in the storage directory lists
 * collections, and each collection names its own JSON file of colors and photos. For every
 * collection, the old collection, color and photo rows are deleted by id, and new models are built
 * from its file, with every image path pointed at its @2x variant. All new collections are stored
 * in one storeCollection call that reports percent progress, after which content.json is removed
 * and a SaveEvent posted. A failure at any step posts a save-error event and is not retried.
 */
package com.dordavik.catalog.jobs;

import com.codeslap.persistence.Persistence;
import com.codeslap.persistence.SqlAdapter;
import com.dordavik.catalog.App;
import com.dordavik.catalog.R;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.dordavik.catalog.database.PhotoModel;
import com.dordavik.catalog.events.ErrorEvent;
import com.dordavik.catalog.events.ProgressEvent;
import com.dordavik.catalog.events.SaveEvent;
import com.dordavik.catalog.json.Collection;
import com.dordavik.catalog.json.Color;
import com.dordavik.catalog.settings.AppUtils;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class SaveJob extends Job {

	public SaveJob() {
		super(new Params(1));
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		StringBuilder result = new StringBuilder();
		String line;
		ArrayList<CollectionModel> collections = new ArrayList<CollectionModel>();
		final SqlAdapter adapter = Persistence.getAdapter(App.getInstance().getApplicationContext());
		File content = new File(AppUtils.getStorageDir(), "content.json");
		BufferedReader reader = new BufferedReader(new FileReader(content));
		
		// Lines are joined without separators, which the JSON parse accepts because line breaks
		// are only whitespace between tokens.
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		reader.close();
		
		ArrayList<Collection> baseCollections = new Gson().fromJson(result.toString(), Collection.TYPE);
		// The trailing separator makes the prefix test below match only paths inside the
		// directory, not a sibling whose name merely begins the same way.
		String baseDir = AppUtils.getStorageDir().getCanonicalPath() + File.separator;
		
		for (Collection c : baseCollections) {
			File collectionFile = new File(AppUtils.getStorageDir(), c.getContent());
			
			// Skip content files that would resolve outside the storage directory
			if (!collectionFile.getCanonicalPath().startsWith(baseDir)) {
				continue;
			}
			
			reader = new BufferedReader(new FileReader(collectionFile));
			result = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			
			CollectionModel oldCollection = new CollectionModel();
			oldCollection.setCollectionId(c.getId());
			// Old rows are deleted before the new file is parsed, so a collection whose file lists
			// no colors ends up with no rows at all.
			adapter.delete(oldCollection);
			ColorModel oldColors = new ColorModel();
			oldColors.setCollectionId(c.getId());
			adapter.delete(oldColors);
			PhotoModel oldPhotos = new PhotoModel();
			oldPhotos.setCollection_id(c.getId());
			adapter.delete(oldPhotos);
			
			ArrayList<Color> cs = new Gson().fromJson(result.toString(), Color.TYPE);
			
			// A collection is added for storing only when its file lists at least one color.
			if (cs.size() > 0) {
				ArrayList<ColorModel> colors = new ArrayList<ColorModel>();
				
				for (int i = 0, size = cs.size(); i < size; i++) {
					Color color = cs.get(i);
					ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
					
					for (Color.Photo p : color.getPhotos()) {
						PhotoModel ph = new PhotoModel();
						ph.setOrder_id(p.getOrder_id());
						ph.setCollection_id(c.getId());
						ph.setImage(doubleResolution(p.getImage()));
						photos.add(ph);
					}
					
					ColorModel colorModel = new ColorModel();
					colorModel.setOrder_id(color.getOrder_id());
					colorModel.setOrder_name(color.getOrder_name());
					colorModel.setBox(doubleResolution(color.getBox()));
					colorModel.setPhoto(photos);
					colorModel.setCollectionName(c.getName());
					colorModel.setCollectionId(c.getId());
					// orderNum records the color's position in the file, 0 for the first,
					// separately from the order_id it came with.
					colorModel.setOrderNum(i);
					colors.add(colorModel);
				}
				
				CollectionModel collection = new CollectionModel();
				collection.setCollectionId(c.getId());
				collection.setOrder_id(c.getOrder_id());
				collection.setBanner(doubleResolution(c.getBanner()));
				collection.setName(c.getName());
				collection.setColors(colors);
				collections.add(collection);
			}
			
		}
		
		// Everything is written in one call after the loop, so if any file fails to read or parse,
		// no new rows are stored.
		adapter.storeCollection(collections, new SqlAdapter.ProgressListener() {
			@Override
			public void onProgressChange(int percent) {
				EventBus.getDefault().post(new ProgressEvent(percent));
			}
		});
		
		// content.json is removed only after storing succeeds, so a failed run leaves it in place.
		content.delete();
		EventBus.getDefault().post(new SaveEvent());
	}

	/**
	 * Points to the double-resolution (@2x) image file, suffixed before the last dot.
	 */
	private static String doubleResolution(String image) {
		return image.replaceFirst("\\.(?=[^.]*$)", "@2x.");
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
