/*
 * Builds the rows of a profile list: position 0 gets a header with a circular avatar and labelled
 * user fields, and every other position gets an icon row. Rows come from a LinkedList of HashMaps
 * and are inflated anew on each call. For rows after the first, a stored "login"/"UserInfo" object
 * enables a "new" badge on row 1, which dissmissBud can later hide. CircleTransform is the Glide
 * transformation that crops the avatar into a circle.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.BadgeView;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;

public class MyListViewAdapter extends BaseAdapter {

    private LinkedList data = null;// 存放数据的LIST集合

    private Context mContext = null;// 当前页面对应的环境上下文，方便找到视图

    private ImageView icon = null;// 视图容器，每项条目中的图片

    /**
     * These view fields are shared across getView calls and are overwritten each time, so they
     * only refer to the row built most recently.
     */
    private ImageView iconx = null;
    private TextView iconName = null;

    private TextView userName = null;
    private TextView nickName = null;
    private TextView phone = null;
    private TextView orgName = null;


    /**
     * Holds only the badge created last; it stays null until row 1 is built while the badge flag
     * is set.
     */
    BadgeView bgView;//通知小红点

    public MyListViewAdapter(Context context, LinkedList data) {

        this.mContext = context;
        this.data = data;
    }

    //关闭通知小红点
    public void dissmissBud() {
        // The null check lets this be called before any badge exists.
        if (bgView != null) {
            bgView.hide();
        }
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int item) {
        return data.get(item);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        // Row 0 uses a different layout and map keys from every other row.
        if (position == 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.me_list_item, null);
            icon = (ImageView) v.findViewById(R.id.icon);

            userName = (TextView) v.findViewById(R.id.userName);
            nickName = (TextView) v.findViewById(R.id.nickName);
            phone = (TextView) v.findViewById(R.id.phone);
            orgName = (TextView) v.findViewById(R.id.orgName);

            if (data.get(position) != null) {
                HashMap map = (HashMap) data.get(position);

                // The image host comes from the "hb.image.url" system property, with a built-in
                // default, and is followed by "/attachment/" and the photo path stored in
                // preferences.
                String URL = System.getProperty("hb.image.url", "https://203.0.113.66:81") + "/attachment/" + SharedPreferencesUtil.takePhotoPath();
                String CompletURL = URL;

                // The default picture shows while loading, on error and when the URL is null; the
                // loaded image is cropped to a circle before display.
                Glide.with(mContext)
                        .load(CompletURL)
                        .error(R.drawable.ico_default_pic)
                        .placeholder(R.drawable.ico_default_pic)
                        .fallback(R.drawable.ico_default_pic)
                        .transform(new CircleTransform())
                        .into(icon);

                // Each field is a localized label resource followed by the map value.
                userName.setText(mContext.getResources().getString(R.string.string_name) + (String) map.get("userName"));
                nickName.setText((String) map.get("nickName"));
                phone.setText(mContext.getResources().getString(R.string.string_phone) + (String) map.get("phone"));
                orgName.setText(mContext.getResources().getString(R.string.string_jigou) + (String) map.get("orgName"));

            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            // Returning here means row 0 never reaches the badge logic below.
            return v;

        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.me_list_item2, null);
            icon = (ImageView) v.findViewById(R.id.icon);
            iconx = (ImageView) v.findViewById(R.id.iconx);
            if (data.get(position) != null) {
                HashMap map = (HashMap) data.get(position);

                iconName = (TextView) v.findViewById(R.id.iconName);
                // Rows after the first expect Integer resource ids under "icon" and "iconx" and a
                // String under "iconName".
                icon.setBackgroundResource((Integer) map.get("icon"));
                iconx.setBackgroundResource((Integer) map.get("iconx"));
                iconName.setText((String) map.get("iconName"));
            } else {
                icon.setVisibility(View.INVISIBLE);
                iconx.setVisibility(View.INVISIBLE);
            }

        }
        //新版本标识
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // Without a stored UserInfo, label_new keeps the visibility its layout gives it.
        if (userInfo != null) {
            final TextView label_new = (TextView) v.findViewById(R.id.label_new);
            // Only row 1 can show the badge, and only while SharedPreferencesUtil.isBadgeView() is
            // true; every other row removes label_new from the layout with GONE.
            if (position == 1) {
                if (SharedPreferencesUtil.isBadgeView()) {
                    label_new.setVisibility(View.VISIBLE);
                    // A new BadgeView is made each time row 1 is rebuilt, replacing the one
                    // dissmissBud would hide.
                    bgView = new BadgeView(mContext, label_new);
                    bgView.setText("new");
                    bgView.setTextSize(8);
                    bgView.setTextColor(Color.parseColor("#FFFFFF"));
                    bgView.setBadgePosition(2);
                    bgView.setAlpha(1);
                    bgView.setBadgeMargin(0, 0);
                }
            } else {
                label_new.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Glide transformation that center-crops a bitmap to a square and then paints it as a circle.
     */
    public static class CircleTransform extends BitmapTransformation {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // The square side is the shorter edge and the offsets center it, so a 300x200 source
            // gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // TODO this could be acquired from the pool too
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // A pooled bitmap of the right size is reused when available, and a new ARGB_8888
            // bitmap is made otherwise, so the circle's corners can stay transparent.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the squared bitmap; with CLAMP and a bitmap matching the canvas
            // size, drawing the circle copies only the pixels inside it.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // For size 200 the circle is centered at (100, 100) with radius 100, touching all four
            // edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }
    }
}
