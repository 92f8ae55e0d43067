/*
 * Gets every picture map from AlbumNewHelper and groups the pictures into ImageBuckets keyed by
 * the name of their parent folder, then publishes the buckets through the static contentList
 * before handing the grid to FeedBackAlbumAdapter. A LinkedHashMap keeps albums in the order their
 * first picture appears. Folders with the same name in different places fall into one bucket, and
 * a path with no parent folder goes under the empty name.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.FeedBackAlbumAdapter;
import com.seltarix.icm.nczyxy.util.AlbumNewHelper;
import com.seltarix.icm.nczyxy.util.feedback.ImageBucket;
import com.seltarix.icm.nczyxy.util.feedback.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The feedback picture picker's album list: the device's pictures grouped by folder; a tap opens one. */
public class FeedBackAllPActivity extends BaseActivity {

    /**
     * Replaced as a whole on each onCreate rather than cleared in place.
     */
    public static List<ImageBucket> contentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_album);
        ((TextView) findViewById(R.id.header_white_title)).setText(R.string.feed_back_albums);
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AlbumNewHelper helper = AlbumNewHelper.getHelper();
        helper.init(this);
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        for (Map<String, String> picture : helper.buildImagesBucketList()) {
            // Each picture map is read by its "path" key; /sdcard/DCIM/Camera/a.jpg lands in the
            // bucket "Camera".
            File folder = new File(picture.get("path")).getParentFile();
            String name = folder == null ? "" : folder.getName();
            ImageBucket bucket = buckets.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<>();
                buckets.put(name, bucket);
            }
            ImageItem item = new ImageItem();
            item.imagePath = picture.get("path");
            bucket.imageList.add(item);
            // count rises with each add, so it stays equal to imageList's size.
            bucket.count++;
        }
        contentList = new ArrayList<>(buckets.values());
        ((GridView) findViewById(R.id.album_grid)).setAdapter(new FeedBackAlbumAdapter(this));
    }
}
