/*
 * Fills dialog rows from maps keyed "title", "subtitle" and "icon", where the icon is a hex string
 * decoded into an image and cropped to a circle. getView reuses a recycled row's layout_item
 * container through the view tag and sets the selector background. It then binds the two texts and
 * hands the icon string to setIcon.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class DialogListAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String,String>> mData;    
	private LayoutInflater mInflater;  
	
	public DialogListAdapter(Context context,List<Map<String,String>> data){  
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
	     LinearLayout layoutItem;  
		 if(convertView==null){  
		     convertView = mInflater.inflate(R.layout.layout_dialog_list_item, null);   
		     layoutItem = (LinearLayout)convertView.findViewById(R.id.layout_item); 
		     // Only the container is cached in the tag; the icon and the two text views are still
		     // found on each bind.
		     convertView.setTag(layoutItem);    
		 } else {    
			 layoutItem = (LinearLayout)convertView.getTag();    
		 }
		
		ImageView img = (ImageView)convertView.findViewById(R.id.icon);  
		TextView title = (TextView)convertView.findViewById(R.id.title_text);    
		TextView subTitle = (TextView)convertView.findViewById(R.id.subtitle_text);  
		// Set on each bind, so every row gets the selector drawable whether it is new or recycled.
		layoutItem.setBackground(this.context.getResources().getDrawable(R.drawable.ui_dialog_list_selector));  
		    
		// Rows are rebuilt entirely from this map, so nothing shown by a recycled row survives a
		// rebind.
		Map<String,String> map = mData.get(position); 
		
		title.setText(map.get("title"));  
		subTitle.setText(map.get("subtitle"));  
		setIcon(map.get("icon"),img);
		
		return convertView;  
	}
	
	/**
	 * A blank icon clears the icon background and returns early.
	 */
	private void setIcon(String icon,ImageView img){
		if(StringUtil.isBlank(icon)){ img.setBackground(null); return ; }
		// The hex text becomes raw image bytes for BitmapFactory. If the bytes are not a decodable
		// image, decodeByteArray returns null before the circle crop.
		byte[] icox = HexBinary.decode(icon);
		Bitmap iconBitmap = BitmapFactory.decodeByteArray(icox, 0, icox.length);
		BitmapDrawable b = new BitmapDrawable(null,ViewUtils.getCircleBitmap(iconBitmap));
	    // Replacing the background on every bind clears the icon a recycled row showed before.
	    img.setBackground(b);
	}
}
