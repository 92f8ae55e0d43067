/*
 * Shows the chosen picture at the index given in the "position" extra and removes it from the
 * shared selection on delete. The extra must be a decimal string, since it is parsed with
 * Integer.parseInt. After removal, Bimp.max is reset to the new selection size before the screen
 * closes.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.feedback.Bimp;

/** One chosen feedback picture (extra "position") shown large; "delete" takes it out of the choice. */
public class FeedBackPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_preview);
        final int position = Integer.parseInt(getIntent().getStringExtra("position"));
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An index past the end of the selection closes the screen at once instead of failing in
        // get.
        if (position >= Bimp.tempSelectBitmap.size()) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.preview_image)).setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
        TextView delete = (TextView) findViewById(R.id.header_white_right_txt);
        delete.setText(R.string.feed_back_delete_picture);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by int index, so position must still point at the picture shown when
                // delete is tapped.
                Bimp.tempSelectBitmap.remove(position);
                // Keeps Bimp.max equal to the number of pictures still chosen.
                Bimp.max = Bimp.tempSelectBitmap.size();
                finish();
            }
        });
    }
}
