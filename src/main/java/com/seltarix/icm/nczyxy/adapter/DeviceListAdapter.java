/*
 * Shows saved devices from a LinkedList of DeviceInfo as name-and-address rows, each with a
 * set-default text and a delete icon. A tap only restyles the tapped view and passes the row
 * position to DeviceManagerCallback. Any change to the list, and the refresh after it, is left to
 * the caller, which can swap the backing list through setData.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    
    private LinkedList<DeviceInfo> data;
    
    private DeviceManagerCallback callback;
    
    HashMap<String, Boolean> states = new HashMap<>();
    
    public interface DeviceManagerCallback{
    	//设为默认回调方法
    	void onSetDefault(int position);
    	//删除该设备
    	void onDelete(int position);	
    }

    public DeviceListAdapter(Context mContext, LinkedList<DeviceInfo> data, DeviceManagerCallback callback) {
        super();
        this.mContext = mContext;
        this.data = data;
        this.callback = callback;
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

    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DeviceInfo deviceInfo = data.get(position);
        
        // Inflates a new row on every call and ignores convertView, so a pressed color or drawable
        // set by a listener is lost whenever the row is rebound.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, null);  
        
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(deviceInfo.getNAME() + " (" + deviceInfo.getADDRESS() + ")");
        
        final TextView tv_set_default_dev = (TextView) convertView.findViewById(R.id.tv_set_default_dev);
        tv_set_default_dev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blue text is applied before the callback runs, so it stays until the row is
				// rebound.
				tv_set_default_dev.setTextColor(mContext.getResources().getColor(R.color.color_text_blue));
				callback.onSetDefault(position);
			}
		});
        
        final ImageView iv_del_dev = (ImageView) convertView.findViewById(R.id.iv_del_dev);
        iv_del_dev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_del_dev.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_del_dev_pressed));
				// position is the index at bind time. If the caller removes an item and refreshes,
				// the later rows are rebound with their new indices.
				callback.onDelete(position);
			}
		});
        return convertView;
    }
    
	public LinkedList<DeviceInfo> getData() {
		return data;
	}

	/**
	 * Swaps only the list reference; call notifyDataSetChanged afterwards so getCount and getView
	 * read the new list.
	 */
	public void setData(LinkedList<DeviceInfo> data) {
		this.data = data;
	}
}
