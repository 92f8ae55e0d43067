/*
 * The grid reads the static dataList with no copy, and every tap edits the shared
 * Bimp.tempSelectBitmap, which other feedback screens also read. A picture counts as chosen by its
 * image path, not by object identity. After each tap the whole grid redraws, so the cells'
 * transparency shows the new selection. Both header buttons only finish, so the selection stays as
 * edited.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.feedback.Bimp;
import com.seltarix.icm.nczyxy.util.feedback.ImageItem;

import java.util.ArrayList;

/**
 * The pictures of one album (dataList, extra "folderName"): a tap chooses or un-chooses a picture for
 * the feedback (at most four in all, Bimp.tempSelectBitmap); "done" goes back.
 */
public class FeedBackAlbumPActivity extends BaseActivity {

    /**
     * Static and read by the adapter on every layout, so whoever opens this screen fills it
     * beforehand.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<>();
    /**
     * The limit applies to the whole shared selection, so pictures chosen in other albums count
     * toward it.
     */
    private static final int MAX_PICTURES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_album);
        ((TextView) findViewById(R.id.header_white_title)).setText(getIntent().getStringExtra("folderName"));
        TextView done = (TextView) findViewById(R.id.header_white_right_txt);
        done.setText(R.string.string_dialog_sure);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        done.setOnClickListener(close);
        findViewById(R.id.header_white_btn_back).setOnClickListener(close);
        GridView grid = (GridView) findViewById(R.id.album_grid);
        final PictureAdapter adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = dataList.get(position);
                // Un-choosing is checked first, so a chosen picture can always be removed even
                // when four are chosen; chosen runs twice, once to test and once for the index.
                if (chosen(item) >= 0) {
                    Bimp.tempSelectBitmap.remove(chosen(item));
                } else if (Bimp.tempSelectBitmap.size() >= MAX_PICTURES) {
                    ToastUtil.showToast(FeedBackAlbumPActivity.this, getString(R.string.feed_back_max_pictures, MAX_PICTURES));
                } else {
                    Bimp.tempSelectBitmap.add(item);
                }
                // Redraws every cell so each alpha matches the new selection.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Where the picture stands among the chosen ones, or -1. */
    private static int chosen(ImageItem item) {
        // Linear scan comparing paths, so a new ImageItem for the same file still matches a chosen
        // one.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (Bimp.tempSelectBitmap.get(i).imagePath.equals(item.imagePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Positions map straight to dataList indices.
     */
    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A cell is inflated only when none can be reused; a reused cell gets its bitmap
                // and alpha set again below, so nothing from its earlier picture stays.
                convertView = LayoutInflater.from(FeedBackAlbumPActivity.this).inflate(R.layout.feed_back_grid_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image_feed);
            ImageItem item = dataList.get(position);
            image.setImageBitmap(item.getBitmap());
            // a chosen picture is shown half-transparent
            image.setAlpha(chosen(item) >= 0 ? 0.5f : 1f);
            return convertView;
        }
    }
}
