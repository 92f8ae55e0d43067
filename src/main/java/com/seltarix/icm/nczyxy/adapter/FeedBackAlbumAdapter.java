/*
 * Shows image folders as grid cells, each with a cover image, a folder name and an image count,
 * and opens the chosen folder in FeedBackAlbumPActivity. Its data is the static
 * FeedBackAllPActivity.contentList, so that list must be filled before the grid binds and must
 * stay unchanged while it shows. Covers load asynchronously through BitmapCache, and the callback
 * sets a bitmap only when its path still matches the ImageView's tag, so a recycled cell does not
 * show another folder's cover. A tap passes the folder's images through the static dataList,
 * finishes this activity and starts the album screen with the folder name and position.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.FeedBackAlbumPActivity;
import com.seltarix.icm.nczyxy.activity.FeedBackAllPActivity;
import com.seltarix.icm.nczyxy.util.feedback.BitmapCache;
import com.seltarix.icm.nczyxy.util.feedback.ImageItem;

import java.util.ArrayList;

public class FeedBackAlbumAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();
	private Context mContext;
	private Intent mIntent;
	private DisplayMetrics dm;
	
	/**
	 * Compares params[0] with the view's current tag, so the bitmap is set only if the cell still
	 * wants that path; a mismatch or a null bitmap is only logged.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(final ImageView imageView, final Bitmap bitmap, final Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String)params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

	/**
	 * Shared field reassigned on every getView call. Each listener receives holder.choose_back at
	 * bind time, so each cell keeps its own view.
	 */
	ViewHolder holder = null;
	BitmapCache cache;

	public FeedBackAlbumAdapter(Context mContext) {
		this.mContext = mContext;
        cache = new BitmapCache();
        init(mContext);
	}
	

	public void init(Context mContext) {
		this.mContext = mContext;
		// The context must be an Activity: init casts it to get the launching intent and the
		// display metrics used by dipToPx.
		mIntent = ((Activity) this.mContext).getIntent();
		dm = new DisplayMetrics();
		((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getCount() {
		return FeedBackAllPActivity.contentList.size();
	}

	/**
	 * Returns the position itself rather than a folder object.
	 */
	public Object getItem(final int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		String path = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_back_album_grid_view, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.file_image);
			holder.choose_back = (ImageView) convertView.findViewById(R.id.choose_back);
			holder.folderName = (TextView) convertView.findViewById(R.id.name);
			holder.fileNum = (TextView) convertView.findViewById(R.id.filenum);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null imageList selects the placeholder path. An empty list throws at get(0).
		holder.folderName.setText(FeedBackAllPActivity.contentList.get(position).bucketName);
		holder.fileNum.setText(FeedBackAllPActivity.contentList.get(position).count + "");
		if (FeedBackAllPActivity.contentList.get(position).imageList != null) {
			path = FeedBackAllPActivity.contentList.get(position).imageList.get(0).imagePath;
		} else {
			path = "android_hybrid_camera_default";
		}
		
		/*
		 * 判断路径为默认路径,显示默认的bitmap
		 * 否则异步加载图片
		 * 
		 * */
		if (path.contains("android_hybrid_camera_default")) {
			// Clearing the tag makes any pending callback for this recycled view see a mismatch
			// and drop its bitmap.
			holder.imageView.setTag(null);
			holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		} else {
			ImageItem item = FeedBackAllPActivity.contentList.get(position).imageList.get(0);
			// The tag is set before displayBmp so the callback can compare it when the bitmap
			// arrives.
			holder.imageView.setTag(item.imagePath);
			cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
		}
        
		holder.imageView.setOnClickListener(new ImageViewClickListener(position, mIntent, holder.choose_back));

		return convertView;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.0 gives 10*2.0+0.5 = 20.5, which truncates
	 * to 20.
	 */
	public int dipToPx(final int dpValue) {
		return (int) (dpValue * dm.density + 0.5f);
	}

	private class ImageViewClickListener implements View.OnClickListener {
		private int position;
		private ImageView choose_back;

		public ImageViewClickListener(final int pos, final Intent intent, final ImageView iv) {
			this.position = pos;
			choose_back = iv;
		}

		@Override
		public void onClick(View v) {
			// Hands the image list over by reference through a static field, not through the
			// intent extras; a folder with a null imageList passes null.
			FeedBackAlbumPActivity.dataList = (ArrayList<ImageItem>) FeedBackAllPActivity.contentList.get(position).imageList;
			((Activity) mContext).finish();
			Intent intent = new Intent();
			intent.putExtra("folderName", FeedBackAllPActivity.contentList.get(position).bucketName);
			// Sent as a String extra, not an int, so the receiving screen reads it as text.
			intent.putExtra("albumPosition", String.valueOf(position));
			intent.setClass(mContext, FeedBackAlbumPActivity.class);
			mContext.startActivity(intent);
			// Runs after finish and startActivity, marking the tapped cell while the screen
			// closes.
			choose_back.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView choose_back;
		public TextView folderName;
		public TextView fileNum;
	}
}
