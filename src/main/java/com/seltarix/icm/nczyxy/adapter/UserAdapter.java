/*
 * Builds a user settings list from string maps, choosing a layout by position. Row 0 shows the
 * profile photo, rows 1 and 2 use the op layout with a description, content and icon, and later
 * rows show a description and content. Each call inflates a new view, and the fields icon, iconx
 * and content are overwritten on every call. The photo is loaded with Glide only when stored login
 * info is present.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private Context mContext;
	private ImageView icon;
	private ImageView iconx;
	private String content;

	public UserAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();	
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//key代表的内容,str内容,color颜色
	private Spanned setKeyColor(String key, String str, String color) {
		str = str.replace(key, "<font color=\"" + color + "\">" + key + "</font>");

		return Html.fromHtml(str);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		HashMap<String, String> map = data.get(position);
		if(position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user_photo, null);
			icon = (ImageView) convertView.findViewById(R.id.icon);
			iconx = (ImageView) convertView.findViewById(R.id.iconx);
			
			//判断data中该项数据是否为空
			if(data.get(position) != null) {
				UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
				if(userInfo != null){
					// The base comes from the hb.image.url system property or the default,
					// followed by /attachment/ and the stored photo path. replaceAll then turns
					// every https in the whole string, path included, into http.
					String takePhotoPath = System.getProperty("hb.image.url", "https://203.0.113.10:81") + "/attachment/"+SharedPreferencesUtil.takePhotoPath();	
		        	if (takePhotoPath.contains("https")) {
						takePhotoPath = takePhotoPath.replaceAll("https", "http"); 
					}
	        		Glide.with(mContext).load(takePhotoPath)
	        		.error(R.drawable.ico_default_pic)// 加载错误图片
					.placeholder(R.drawable.ico_default_pic)// 使用占位图片
					.fallback(R.drawable.ico_default_pic)// url为空的时候,显示此图片  
					.transform(new MyListViewAdapter.CircleTransform())
					.into(icon);
				}
					
				// iconx holds a drawable resource id as decimal text; Integer.valueOf throws if it
				// is null or not numeric.
				iconx.setBackgroundResource(Integer.valueOf(map.get("iconx")));//设置图标
			}else {
				icon.setVisibility(View.INVISIBLE);
				iconx.setVisibility(View.INVISIBLE);
			}
			
		}else if(position == 1 || position == 2) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user_op, null);			
			holder = new ViewHolder();
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
			
			iconx = (ImageView) convertView.findViewById(R.id.iconx);
			
			//判断data中该项数据是否为空
			if(data.get(position) != null) {
				holder.describe.setText(map.get("describe"));//内容描述
				content = map.get("content");
				holder.content.setText(content);//内容
				
				iconx.setBackgroundResource(Integer.valueOf(map.get("iconx")));//设置图标
				
			}
			
		}else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user, null);			
			holder = new ViewHolder();
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
			
			//判断data是否为空
			if(data != null) {
				holder.describe.setText(map.get("describe"));//内容描述
				content = map.get("content");
				// Content equal to the string_not_use text is shown in red through setKeyColor;
				// any other content is set as plain text.
				if(mContext.getResources().getString(R.string.string_not_use).equals(content)){
					holder.content.setText(setKeyColor(content,content,"#d61f1f"));//内容
				}else{
				holder.content.setText(content);//内容	
				}
				
			}
			
		}
		return convertView;
	}
	
	private static final class ViewHolder{
		/**描述**/
		public TextView describe;
		/**内容**/
		public TextView content;
	}
	

}
