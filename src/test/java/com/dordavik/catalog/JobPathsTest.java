/*
 * Calls UnzipJob and SaveJob directly through onRun on the test thread, so their effects can be
 * checked right away without waitFor. Each test writes its own input into AppUtils' storage
 * folder, including a name that climbs to the parent with "..". It then checks that the job keeps
 * to the storage folder and removes its input afterwards.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.codeslap.persistence.Persistence;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.jobs.SaveJob;
import com.dordavik.catalog.jobs.UnzipJob;
import com.dordavik.catalog.settings.AppUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Archives and content files name paths; the jobs keep to the storage folder. */
public class JobPathsTest extends AppTestBase {

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheStorageFolder() throws Throwable {
        File storage = AppUtils.getStorageDir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "a.zip")))) {
            // One entry escapes the folder with "..", and the other lands in images.
            for (String name : new String[] {"../outside.txt", "images/inside.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
                zip.closeEntry();
            }
        }
        new UnzipJob("a.zip").onRun();
        assertTrue(new File(AppUtils.getImagesDir(), "inside.txt").isFile());
        // Nothing may appear beside the storage folder, and the archive is deleted once it is
        // unpacked.
        assertFalse(new File(storage.getParentFile(), "outside.txt").exists());
        assertFalse(new File(storage, "a.zip").exists());
    }

    @Test
    public void saveSkipsContentFilesOutsideTheStorageFolder() throws Throwable {
        File storage = AppUtils.getStorageDir();
        // A colors file holding one color with no photos, written both outside and inside the
        // storage folder.
        String colors = "[{\"order_id\":\"1\",\"box\":\"b.png\",\"order_name\":\"B\",\"photos\":[]}]";
        write(new File(storage.getParentFile(), "outside.json"), colors);
        write(new File(storage, "inside.json"), colors);
        // content.json lists two collections. Collection 8 names its colors file through the
        // parent folder; collection 9 names the one inside.
        write(new File(storage, "content.json"), "["
                + "{\"id\":8,\"order_id\":1,\"content\":\"../outside.json\",\"banner\":\"o.png\",\"name\":\"O\"},"
                + "{\"id\":9,\"order_id\":2,\"content\":\"inside.json\",\"banner\":\"i.png\",\"name\":\"I\"}]");
        new SaveJob().onRun();
        // Only collection 9 is stored: the collection whose content escapes the folder is dropped
        // as a whole, and content.json is removed after saving.
        assertEquals(1, Persistence.getAdapter(App.getInstance()).findAll(CollectionModel.class).size());
        assertEquals(9, Persistence.getAdapter(App.getInstance()).findAll(CollectionModel.class).get(0).getCollectionId());
        assertFalse(new File(storage, "content.json").exists());
    }
}
