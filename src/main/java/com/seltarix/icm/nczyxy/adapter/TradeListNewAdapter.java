/*
 * Binds transaction maps to list rows much like the header-based adapter, but puts the month label
 * inside the row itself. getView compares each row's month with the row before it and shows the
 * label only where the month changes, so same-month rows must be adjacent for each month to be
 * labelled once. The label is worded by the app language setting, and a negative amount may be
 * shown together with an original total. init must be called first to supply the data and the
 * context.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.util.MonthUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TradeListNewAdapter extends BaseAdapter implements TradeListHeadersAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Context mContext;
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
		TextView tvMonth = (TextView) convertView1.findViewById(R.id.month);//月份

		if(date == null) {
			
			icon.setVisibility(View.INVISIBLE);
		
		}else {
			// Month text as in the header adapter: a date starting "05" gives "5", one starting
			// "12" gives "12".
			String text = map.get("date");
			text =	 text.substring(0, 1).startsWith("0") ? text.substring(1, 2) : text.substring(0, 2);
			// "-1" never equals a month text, so the first row always shows its label.
			String bfText = "-1";
			if(position!=0) {
				bfText = list.get(position-1).get("date");
				bfText = bfText.substring(0, 1).startsWith("0") ? bfText.substring(1, 2) : bfText.substring(0, 2);
			}
			// show the month label only where the month changes
			if(!text.equals(bfText)) {
				String currDate = MonthUtil.getFormatMonth(text);
			    // A setting of 2 gives the number followed by 月, 1 gives MonthUtil's format, and
			    // any other value uses MonthUtil's format unless the locale's country is CN, which
			    // again gives the number followed by 月.
			    int li = LocalManageUtil.getSetLanguageLocaleInt(mContext);
				if (li == 1){
					currDate = MonthUtil.getFormatMonth(text);
				} else if (li == 2) {
					currDate = text +"月";
				} else {
					currDate = MonthUtil.getFormatMonth(text);
					String language = LocalManageUtil.getLocale().getCountry();
					if("CN".equals(language)) {
						currDate = text +"月";
					}
				}
				tvMonth.setText(currDate);
				tvMonth.setVisibility(View.VISIBLE);
			}else {
				tvMonth.setVisibility(View.GONE);
			}
			week.setText(map.get("week"));
			date.setText(map.get("date"));
			time.setText(map.get("time"));			
			icon.setBackgroundResource(Integer.valueOf(map.get("icon")));
			amount.setText(map.get("amount"));
			String tramountOri = map.get("tramountori");
			String tramount = map.get("tramount");
			//如果金额小于零就显示红色字体不是就显示绿色字体
			if(!StringUtil.isBlank(map.get("amount")) && map.get("amount").startsWith("-")){
				amount.setTextColor(Color.RED);
				// Both tramountori and tramount must be non-empty integer text and tramountori
				// positive. For example tramountori "500" with tramount "300" shows the amount
				// with the converted 500 through string_should_pay_list, while "500" with "500"
				// keeps the plain amount. Non-numeric text makes parseInt throw.
				if(!TextUtils.isEmpty(tramountOri) && !TextUtils.isEmpty(tramount) && Integer.parseInt(tramountOri) > 0 ){
					if(Integer.parseInt(tramount) < Integer.parseInt(tramountOri)){
						amount.setText(mContext.getString(R.string.string_should_pay_list, map.get("amount"),StringUtil.convertString(tramountOri)));
					}else{
						amount.setText(map.get("amount"));
					}
				}
			}else{
				amount.setTextColor(mContext.getResources().getColor(R.color.color_text_amount_green));
			}
			remark.setText(map.get("remark"));
		}
		return convertView1;
	}

	/**
	 * getHeaderView returns an empty TextView and getHeaderId returns 0 for every position, so all
	 * rows sit under one header and month grouping is done in getView.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = list.get(position);
		
		TextView header = new TextView(mContext);

		return header;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
}
