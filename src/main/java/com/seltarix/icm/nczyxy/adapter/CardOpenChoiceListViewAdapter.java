/*
 * Shows a single-choice list of cards, each row with a media icon, a type label and a radio image,
 * and reports the chosen card's map to a callback. checkPosition, starting at 0, is the shared
 * selection state. getView draws the chosen radio drawable only on the row at that position. A tap
 * on a row's frame stores the new position, refreshes the list and reports the choice. getView
 * also reports the current choice each time it binds a row, so the callback fires on first display
 * without any tap.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CardOpenChoiceListViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;

	private List<Map<String, String>> list;
	
	/**
	 * Index of the selected row, which must stay below list.size(); if a refreshed list is
	 * shorter, list.get(checkPosition) in getView throws.
	 */
	private int checkPosition = 0;
	
	private CardOpenChoiceCallBack callback;

	public class CardChoiceItemViewHolder {
		public View itemView;
		public ImageView cardIconx;
		public ImageView cardRadioBtn;
		public TextView  cardType;
		public FrameLayout flCardChoice;
		
		public CardChoiceItemViewHolder(View itemView) {
			this.itemView = itemView;
			this.cardIconx = (ImageView) itemView.findViewById(R.id.card_iconx);
			this.cardRadioBtn = (ImageView) itemView.findViewById(R.id.card_radio_btn);
			this.cardType = (TextView) itemView.findViewById(R.id.card_type);
			this.flCardChoice = (FrameLayout) itemView.findViewById(R.id.fl_card_choice);
		}
	}
	
	public interface CardOpenChoiceCallBack{
		public void onResult(Map<String,String> selectedItem);
	}

	public CardOpenChoiceListViewAdapter(Context context, List<Map<String, String>> list,
			CardOpenChoiceCallBack callBack) {
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.callback = callBack;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 第一次初始化的时候装载数据
		CardChoiceItemViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.card_open_choice_list_item, null);
			holder = new CardChoiceItemViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (CardChoiceItemViewHolder) convertView.getTag();
		}

		if (list.get(position) != null) {
			Map<String,String> ms = list.get(position);
			// Runs for every bound row, so one refresh that binds N rows calls onResult N times
			// with the same selected map.
			this.callback.onResult(list.get(checkPosition));
			
			holder.cardRadioBtn.setBackgroundResource(
					checkPosition == position?R.drawable.radio_btn_chosen:R.drawable.radio_btn_unchosen);
			
			// Picks the icon from "cardMedia". A missing key gives null and type.equals throws,
			// while any unmatched value falls back to ico_one_card, the same icon as the first
			// case.
			String type = ms.get("cardMedia");
			if(type.equals("主账户")){
				holder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
			}else if(type.equals("云卡")){
				holder.cardIconx.setBackgroundResource(R.drawable.ico_water);
			}else if(type.equals("手环")){
				holder.cardIconx.setBackgroundResource(R.drawable.ico_hand_cirle);
			}else if(type.equals("大卡")){
				holder.cardIconx.setBackgroundResource(R.drawable.ico_bus);
			}else{
				holder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
			}
			
			String cardType = ms.get("cardType");
			
			holder.cardType.setText(cardType);
			
			// A new listener is attached on each bind and captures this row's position, so a
			// recycled view reports the row it now shows.
			holder.flCardChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPosition = position;
					notifyDataSetChanged();//去修改按钮的选中状态，如果相当于每次点击调用一下ListView的刷新方法，会调用到getView（）
                    // Passes the map at the new position, the same row the redraw marks as chosen.
                    callback.onResult(list.get(checkPosition));
				}
			});
			
		}

		return convertView;
	}
}
