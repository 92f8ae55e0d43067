/*
 * Binds account maps to rows of layout_account_list_item, filling name_text and code_text from
 * keys "name" and "code". It loads a circular avatar with Glide from an attachment URL built from
 * key "icon". Rows are inflated only when the ListView passes no recycled view, and the text and
 * image views are looked up again on each bind.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * ListView的适配器
 * 
 *
 */
public class AccountListAdapter extends BaseAdapter {
	
	/**
	 * 当前窗口
	 */
	private Context context;
	/**
	 * 主体数据集合
	 */
    private List<Map<String, String>> mData;
    /**
     * 当前窗口填充器
     */
    private LayoutInflater mInflater;

	public AccountListAdapter(Context context, List<Map<String, String>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
        this.mData = data;
    }
	
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a new row; a recycled convertView keeps its layout and is
        // refilled below.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.layout_account_list_item, null);
        	RelativeLayout layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
        	convertView.setTag(layout_item);
        } 
        else convertView.getTag();
        
        // Views are found by id on every call, so reaching them does not depend on the row's tag.
        TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
        TextView code_text = (TextView) convertView.findViewById(R.id.code_text);
        ImageView image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
        
        Map<String, String> map =  mData.get(position);
        
        String name = map.get("name");
        name_text.setText(name);
        
        String code= map.get("code");
        code_text.setText(code);
        
        // For example, an icon value "a.png" gives URL_IMAGE + "/attachment/a.png"; a missing key
        // puts the text "null" at the end instead of failing.
        String url = HBApplication.URL_IMAGE + "/attachment/" + map.get("icon");
        // An https host is asked over http. replaceAll changes every occurrence, including any
        // inside the icon name.
        if(url.contains("https")){
            url = url.replaceAll("https", "http");
        }
		// The default user picture is shown while loading and on error.
		// MyListViewAdapter.CircleTransform is applied to the loaded image before it is set into
		// image_icon.
		Glide.with(context).load(url)
				.error(R.drawable.ico_default_usr_pic).placeholder(R.drawable.ico_default_usr_pic)
				.fallback(R.drawable.ico_default_usr_pic)
				.transform(new MyListViewAdapter.CircleTransform())
				.into(image_icon);
        
        return convertView;
    }

	/** 设置头像Icon */
	@SuppressWarnings("unused")
	private void setIcon(String imageHex, ImageView image) {
		// Decodes the hex string to bytes, builds a bitmap, makes it circular with
		// ViewUtils.getCircleBitmap and sets it as the view's background. Any exception is printed
		// and swallowed, so a failed step before setBackground leaves the image as it was.
		try {
			byte[] decode = HexBinary.decode(imageHex);
			Bitmap bm = BitmapFactory.decodeByteArray(decode, 0, decode.length);
			Bitmap bitmap = ViewUtils.getCircleBitmap(bm);// 设置圆形
			BitmapDrawable bgD = new BitmapDrawable(null, bitmap);
			image.setBackground(bgD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
