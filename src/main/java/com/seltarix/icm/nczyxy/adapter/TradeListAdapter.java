/*
 * Binds a list of string maps to transaction rows for a list view that groups rows under headers,
 * and builds those headers. init must run before the list asks for anything, since it sets the
 * data and the context that every other method reads. getView inflates a row and fills it from one
 * map. getHeaderView and getHeaderId both read the first two characters of that map's date, so
 * rows whose dates start with the same two characters share a header.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows come from maps keyed week, date, time, icon, amount and remark; headers group rows by
 * month.
 */
public class TradeListAdapter extends BaseAdapter implements TradeListHeadersAdapter {

	/**
	 * Set by init and indexed by list position; each map is one row.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context mContext;
	/**
	 * These row views are looked up again in each getView call, so the fields only hold the views
	 * of the latest row built.
	 */
	private TextView week;
	private TextView date;
	private TextView time;
	private ImageView icon;
	private TextView amount;
	private TextView remark;

	public void init(Context context, ArrayList<HashMap<String, String>> data) {
		list = data;
		mContext = context;
		this.mContext = context;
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = list.get(position);
		
		View convertView1 = LayoutInflater.from(mContext).inflate(R.layout.trade_list_item, null);
		week = (TextView) convertView1.findViewById(R.id.week);//周
		date = (TextView) convertView1.findViewById(R.id.date);//日期
		time = (TextView) convertView1.findViewById(R.id.time);//时间
		icon = (ImageView) convertView1.findViewById(R.id.icon);//图标
		amount = (TextView) convertView1.findViewById(R.id.amount);//金额
		remark = (TextView) convertView1.findViewById(R.id.remark);//说明

		if(date == null) {
			
			icon.setVisibility(View.INVISIBLE);
		
		}else {
			week.setText(map.get("week"));
			date.setText(map.get("date"));
			time.setText(map.get("time"));			
			// The icon value is a drawable resource id written as decimal text; a missing or
			// non-numeric value makes Integer.valueOf throw.
			icon.setBackgroundResource(Integer.valueOf(map.get("icon")));
			amount.setText(map.get("amount"));
			//如果金额小于零就显示红色字体不是就显示绿色字体
			amount.setTextColor(!StringUtil.isBlank(map.get("amount")) && map.get("amount").startsWith("-") ? Color.RED : mContext.getResources().getColor(R.color.color_text_amount_green));
			remark.setText(map.get("remark"));
	
		}
		return convertView1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// set header text to the month of the item's date
		HashMap<String, String> map = list.get(position);
		
		TextView header = new TextView(mContext);

		if(map != null) {
			String text = map.get("date");
			// Drops a leading zero from the month: a date starting "05" gives "5", one starting
			// "11" gives "11". The date must be non-null and at least two characters long, or
			// substring throws.
			text = text.substring(0, 1).startsWith("0") ? text.substring(1, 2) : text.substring(0, 2);
			
			String month = mContext.getResources().getString(R.string.string_month);
			header.setText(String.format(month, text));
		}
		
		header.setTextSize(18);
		header.setPadding(25, 0, 0, 0);
		Color color = new Color();
		header.setTextColor(color.BLACK);
		header.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.color_gridline));
		return header;
	}

	/**
	 * The id comes from the two-digit month at the start of the item's date, the same text the
	 * header shows.
	 */
	@Override
	public long getHeaderId(int position) {
		// items of the same month share one header id
		return list.get(position).get("date").substring(0, 2).hashCode();
	}
	
}
