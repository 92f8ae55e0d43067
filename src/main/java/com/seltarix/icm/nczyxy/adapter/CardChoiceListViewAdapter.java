/*
 * Renders a list of the user's cards or accounts as rows that work like radio buttons, and reports
 * the chosen CardInfo to a caller-supplied CardChoiceCallBack. Each getView binds one row from the
 * shared list and the shared checkPosition field. The row's click listener updates checkPosition
 * and calls notifyDataSetChanged, so every row is re-bound with the new selection. The callback
 * fires during binding as well as on click, so the caller hears the current choice without the
 * user tapping anything.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.List;

public class CardChoiceListViewAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater = null;
    private List<CardInfo> list;
    private Context mContext;
    /**
     * Index into list of the row drawn as chosen; it starts at 0, so the first card is selected
     * until a row is clicked.
     */
    private int checkPosition = 0;//默认选择第一个
    /**
     * Receives the selected CardInfo; it is called on every row bind and on every click.
     */
    private CardChoiceCallBack callback;
	
	public CardChoiceListViewAdapter(Context context,List<CardInfo> list,CardChoiceCallBack callback){
		this.mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.callback = callback;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored in the view's tag, so a recycled convertView reuses its looked-up
		// child views instead of calling findViewById again.
		final CardChoiceItemViewHolder mItemViewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.card_choice_list_item, null);
			mItemViewHolder = new CardChoiceItemViewHolder(convertView);
			convertView.setTag(mItemViewHolder);
		} else {
			mItemViewHolder = (CardChoiceItemViewHolder) convertView.getTag();
		}
		// Reports the currently checked item each time any row is bound, which delivers the
		// default first item to the caller before any click.
		callback.onResult(list.get(checkPosition));
		// A null entry skips all binding and returns the view as it is.
		if (list.get(position) == null) {
			return convertView;
		}
		CardInfo cardInfo = list.get(position);
		// 选中与否
		if (checkPosition == position){
			mItemViewHolder.cardRadioBtn.setBackgroundResource(R.drawable.radio_btn_chosen);
		}else {
			mItemViewHolder.cardRadioBtn.setBackgroundResource(R.drawable.btn_user_choose_ul);
		}
		// 卡类型
		String cardType = cardInfo.getCARDMEDIA();
		if ("主账户".equals(cardType)) {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
		} else if ("云卡".equals(cardType)) {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_water);
		} else if ("手环".equals(cardType)) {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_hand_cirle);
		} else if ("大卡".equals((cardType))) {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_bus);
		} else {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
		}
		String cardnum = cardInfo.getCARDNO();// 卡号
		String cardname = cardInfo.getCARDNNAME();// 卡名
		
		String acctype = cardInfo.getACCTTYPE();
		if ("0".equals(acctype)) {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_bus);
		} else {
			mItemViewHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
		}

		// With no card name, a default label is picked from ACCTOLTYPE: "07" and "06" each have
		// their own string, and any other value, including null, uses the third string.
		if (TextUtils.isEmpty(cardname)) {
			String acctoltype = cardInfo.getACCTOLTYPE();
			// 账户默认名称
			if ("07".equals(acctoltype)) {
				cardname = mContext.getResources().getString(R.string.string_account_type1);
			} else if ("06".equals(acctoltype)) {
				cardname = mContext.getResources().getString(R.string.string_account_type2);
				mItemViewHolder.cardBalance.setVisibility(View.GONE);
			} else {
				cardname = mContext.getResources().getString(R.string.string_account_type3);
			}
		}
		// ACCTTYPE "1" rows show a formatted balance; every other value hides the balance and adds
		// a number suffix to the name instead.
		if("1".equals(acctype)){
			mItemViewHolder.cardBalance.setVisibility(View.VISIBLE);
			String cardBalance = "0";
			try {
				// If formatting throws, the text stays "0" rather than the formatted amount.
				cardBalance = String.format(mContext.getResources().getString(R.string.string_money1),StringUtil.convertString(cardInfo.getCARDBALANCE()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mItemViewHolder.cardBalance.setText(cardBalance);
		}else{
			mItemViewHolder.cardBalance.setVisibility(View.GONE);
			String showCardNo = "";
			if(!TextUtils.isEmpty(cardnum)){
				int length = cardnum.length();
				// 只显示卡号后四位
				if(cardnum.length() > 4){
					showCardNo = "（"+cardnum.substring(length-4, length)+"）";
				}else{
					showCardNo = "（"+cardnum+"）";
				}
			}
			cardname += showCardNo;
		}
		mItemViewHolder.cardName.setText(cardname);
		
		mItemViewHolder.flCardChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Storing the clicked position and then calling notifyDataSetChanged re-binds
				// every row, so the old choice loses its chosen drawable and the new one gains it.
				checkPosition = position;
				notifyDataSetChanged();
				callback.onResult(list.get(checkPosition));
			}
		});
		
		return convertView;
	}
	/**
	 * Caches the icon, radio image, name, balance and clickable container found in one inflated
	 * row.
	 */
	public class CardChoiceItemViewHolder{
		public View itemView;
		public ImageView cardIconx,cardRadioBtn;
		public TextView cardName,cardBalance;
		public LinearLayout flCardChoice;
		
		public CardChoiceItemViewHolder(View itemView){
			this.itemView = itemView;
			cardIconx = (ImageView) itemView.findViewById(R.id.card_iconx);
			cardRadioBtn = (ImageView) itemView.findViewById(R.id.card_radio_btn);
			cardName = (TextView) itemView.findViewById(R.id.card_name);
			cardBalance = (TextView) itemView.findViewById(R.id.card_balance);
			flCardChoice = (LinearLayout) itemView.findViewById(R.id.fl_card_choice);
		}
	}
	/**
	 * Implemented by the caller to learn which CardInfo is selected.
	 */
	public interface CardChoiceCallBack{
		void onResult(CardInfo cardInfo);
	}
}
