/*
 * Shows help entries, each a map with an icon resource, a title and an answer, in a list that
 * recycles row views. Each inflated row keeps its UseHelpItemViewHolder in the view tag, so the
 * three child views are looked up once per row and afterwards only refilled.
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

import java.util.List;
import java.util.Map;

public class UseHelpListViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;

    List<Map<String, Object>> list;

    public UseHelpListViewAdapter(Context context, List<Map<String, Object>> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	UseHelpItemViewHolder usehelpviewholder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.use_help_list_item, null);
            usehelpviewholder = new UseHelpItemViewHolder(convertView);
            convertView.setTag(usehelpviewholder);
        } else {
        	usehelpviewholder = (UseHelpItemViewHolder) convertView.getTag();
        }

        // A null map leaves a recycled row showing whatever it was last filled with.
        if(list.get(position) != null) {
        	Map<String, Object> map = list.get(position);
        	// iconx must hold an Integer drawable id and the other two keys Strings, or the casts
        	// throw ClassCastException; a null iconx fails on unboxing.
        	usehelpviewholder.iconx.setBackgroundResource((Integer) map.get("iconx"));
        	usehelpviewholder.iconName.setText((String) map.get("iconName"));
        	usehelpviewholder.answer.setText((String) map.get("answer"));
        }
        
        
        return convertView;
    }


	/**
	 * Holds the child views of one row, found once when that row is inflated.
	 */
	public class UseHelpItemViewHolder {
    	public View itemView;
    	public ImageView iconx;
    	public TextView iconName;
    	public TextView answer;
    	
    	public UseHelpItemViewHolder(View convertView) {
    		itemView = convertView;
    		iconx = (ImageView) convertView.findViewById(R.id.iconx);
    		iconName = (TextView) convertView.findViewById(R.id.iconName);
    		answer = (TextView) convertView.findViewById(R.id.answer);
    	}
    }

}
