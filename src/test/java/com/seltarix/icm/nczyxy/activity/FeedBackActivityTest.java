/*
 * Drives the feedback flow end to end: two JPEG files are placed in the album's static list, both
 * are picked in the album grid, and the feedback screen then sends typed text with them. The
 * picked pictures pass between the two screens only through the static Bimp.tempSelectBitmap list,
 * so the album has to run first. After sending, the test follows the started intent to the result
 * screen and fetches one stored attachment from the image server to check that it is a JPEG.
 */
package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.login;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.AnFQNumEditText;
import com.seltarix.icm.nczyxy.util.feedback.Bimp;
import com.seltarix.icm.nczyxy.util.feedback.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** Feedback text with pictures chosen in the album is sent; the outcome screen follows. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void textAndChosenPicturesAreSent() throws Exception {
        login("13800000001", "abc12345");
        // Bimp's selection and limit and the album's data list are static, so they are reset here
        // to keep pictures from an earlier test out of the count.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        FeedBackAlbumPActivity.dataList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file is a real encoded 40x30 JPEG rather than an empty file.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageItem item = new ImageItem();
            item.imagePath = f.getPath();
            FeedBackAlbumPActivity.dataList.add(item);
        }
        FeedBackAlbumPActivity album = Robolectric.buildActivity(FeedBackAlbumPActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        // Clicks positions 0 and 1 with no item view, and each click adds that picture to the
        // selection.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        assertEquals(2, Bimp.tempSelectBitmap.size());

        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((AnFQNumEditText) a.findViewById(R.id.write_idea)).getText().append("The canteen terminal is slow");
        a.findViewById(R.id.header_white_right_txt).performClick();
        waitFor(a::isFinishing);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(OperationResultActivity.class.getName(), result.getComponent().getClassName());
        // Sending clears the shared selection.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
        OperationResultActivity shown = Robolectric.buildActivity(OperationResultActivity.class, result).setup().get();
        assertEquals(a.getString(R.string.feed_back_submit_success), ((TextView) shown.findViewById(R.id.tv_op_note)).getText().toString());

        HttpURLConnection c = (HttpURLConnection) new URL(HBApplication.URL_IMAGE + "/attachment/feedback/1_2.jpg").openConnection();
        try (InputStream in = c.getInputStream()) {
            byte[] jpeg = in.readAllBytes();
            // A JPEG starts with the bytes 0xFF 0xD8, the start-of-image marker.
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
    }
}
