/*
 * Checks how sizes and progress are written out. It covers Channel's summed archive size, snapshot
 * ordering and file names. For CatalogProgressDialog it checks the number and percent texts in
 * byte-unit mode and in plain-format mode, and that values set before show appear once it is
 * shown.
 */
package com.dordavik.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.dordavik.catalog.dialog.CatalogProgressDialog;
import com.dordavik.catalog.json.Channel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Sizes and progress as the update and progress dialogs show them. */
public class UnitsTest extends AppTestBase {

    private static String sizeOf(Activity activity, long... sizes) {
        Channel channel = new Channel();
        for (long size : sizes) {
            channel.addSize(size);
        }
        // getSizeString is read only after resetChannel and processData, the same sequence for
        // every size checked.
        channel.resetChannel();
        channel.processData();
        return channel.getSizeString(activity);
    }

    @Test
    public void totalSizeIsInMegabytesFromOneMegabyteOnAndInKilobytesBelow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // 1048576 + 524288 = 1572864 bytes, that is 1.5 MB, shows "1 МБ", so whole megabytes are
        // shown. 1048575 is one byte short of a megabyte: 1048575 / 1024 = 1023.999, shown as
        // "1023 КБ".
        assertEquals("1 МБ", sizeOf(activity, 1048576, 524288));
        assertEquals("1023 КБ", sizeOf(activity, 1048575));

        List<Channel> channels = new Gson().fromJson("[{\"collection_snapshots\":["
                + "{\"archive\":\"http://host/a/b.zip\",\"collection\":{\"order_id\":2}},"
                + "{\"archive\":\"c.zip\",\"collection\":{\"order_id\":1}}]}]", Channel.TYPE);
        channels.get(0).sortSnapshots();
        assertEquals("c.zip", channels.get(0).getSnapshots().get(0).getFileName());
        assertEquals("b.zip", channels.get(0).getSnapshots().get(1).getFileName());
    }

    @Test
    public void progressShowsBytesInKilobytesOrMegabytesThenPlainCounts() {
        CatalogProgressDialog dialog = new CatalogProgressDialog(Robolectric.setupActivity(Activity.class));
        dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        TextView number = (TextView) dialog.findViewById(R.id.progress_number);
        TextView percent = (TextView) dialog.findViewById(R.id.progress_percent);

        dialog.setMax(10240);
        dialog.setProgress(5120);
        idle();
        // 5120 of 10240 bytes gives 5 КБ of 10 КБ, which is 50%.
        assertEquals("5 КБ/10 КБ", number.getText().toString());
        assertEquals("50%", percent.getText().toString());
        dialog.setMax(3 * 1048576);
        dialog.setProgress(512000);
        idle();
        // With a 3 MB max the maximum shows in МБ after a space, while 512000 bytes stays in КБ:
        // 512000 / 1024 = 500.
        assertEquals("500 КБ/ 3 МБ", number.getText().toString());
        dialog.setProgress(2 * 1048576 + 1);
        idle();
        // 2097153 bytes is cut down to "2 МБ".
        assertEquals("2 МБ/ 3 МБ", number.getText().toString());

        // With units off, the format string gets the raw counts: 3 of 12 is 25%.
        dialog.setUnitFormatEnabled(false);
        dialog.setProgressFormat("%1d/%2d");
        dialog.setMax(12);
        dialog.setProgress(3);
        idle();
        assertEquals("3/12", number.getText().toString());
        assertEquals("25%", percent.getText().toString());
    }

    @Test
    public void progressAndMessageSetBeforeShowingAreShown() {
        CatalogProgressDialog dialog = new CatalogProgressDialog(Robolectric.setupActivity(Activity.class));
        dialog.setProgress(40);
        dialog.setMessage("Подождите");
        dialog.show();
        // Progress and message set before show are kept and applied once the dialog is shown.
        assertEquals(40, dialog.getProgress());
        assertEquals("Подождите", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
