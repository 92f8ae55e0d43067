/*
 * Builds the action menu shown in a grid for one card or account, choosing the items once in the
 * constructor from the CardInfo fields. The constructor walks a decision tree on ACCTOLTYPE, then
 * on CARDSTATE and VALID, then on CARDTYPE and CARDMEDIA. For "云卡" media it also asks
 * ReadHceCardOperatorImpl whether a cloud card exists for the card number. Each menu item is
 * stored in data as a map with an "iconName" string and an "icon" drawable id. getView reads those
 * two keys back to fill a grid cell, and the list of items does not change after construction.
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

import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡管理菜单
 */
public class CardMenuGridAdapter extends BaseAdapter{
	
	/**
	 * Menu items in display order; getCount, getItem and getView all read this list, and only the
	 * constructor fills it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private LayoutInflater mLayoutInflater = null;
	
	/**
	 * Each branch below declares a names array and an icons array that pair up by index, so the
	 * icons array must be at least as long as the names array or the copy loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CardMenuGridAdapter(Context context,CardInfo cardInfo){
		this.mLayoutInflater = LayoutInflater.from(context);
		String cardType = cardInfo.getCARDTYPE();
		String cardState = cardInfo.getCARDSTATE();
		String cardMedia = cardInfo.getCARDMEDIA();
		String accttype = cardInfo.getACCTOLTYPE();
		boolean hceTerminateByUE = cardInfo.isHCETERMINATEBYUE();
		// ACCTOLTYPE is tested first, so "07", "06" and "00" decide the menu regardless of
		// CARDTYPE, CARDSTATE or media.
		if("07".equals(accttype)){
			String iconNames[] = { 
					context.getResources().getString(R.string.string_account_list),
					context.getResources().getString(R.string.string_account_update),
					context.getResources().getString(R.string.string_account_detail) };
			int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_modify,R.drawable.ico_card_detail };
			for (int i = 0; i < iconNames.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("iconName", iconNames[i]);
				item.put("icon", icons[i]);
				data.add(item);
			}
		}else if("06".equals(accttype)){
			String iconNames[] = { 
					context.getResources().getString(R.string.string_account_list),
					context.getResources().getString(R.string.string_account_update),
					context.getResources().getString(R.string.string_account_detail),
					context.getResources().getString(R.string.string_account_money) };
			int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_modify,R.drawable.ico_card_detail,R.drawable.ico_card_balance };
			for (int i = 0; i < iconNames.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("iconName", iconNames[i]);
				item.put("icon", icons[i]);
				data.add(item);
			}
		}else if("00".equals(accttype)){
			// Within "00", VALID "1" reduces the menu to list and detail; any other VALID value,
			// including null, gives four items with recharge and update.
			String cardStatus = cardInfo.getVALID();
			if("1".equals(cardStatus)){
				String iconNames[] = { 
						context.getResources().getString(R.string.string_account_list), 
						context.getResources().getString(R.string.string_account_detail) };
				int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_detail };
				for (int i = 0; i < iconNames.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("iconName", iconNames[i]);
					item.put("icon", icons[i]);
					data.add(item);
				}
			}else{
				String iconNames[] = { 
						context.getResources().getString(R.string.string_account_list), 
						context.getResources().getString(R.string.string_account_recharge), 
						context.getResources().getString(R.string.string_account_update),
						context.getResources().getString(R.string.string_account_detail) };
				int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_recharge, R.drawable.ico_card_modify, R.drawable.ico_card_detail };
				for (int i = 0; i < iconNames.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("iconName", iconNames[i]);
					item.put("icon", icons[i]);
					data.add(item);
				}
			}
		}else{
			// Either CARDSTATE "4" or VALID "1" sends the card to the reduced menus here, and
			// CARDTYPE is not consulted in this branch.
			if ("4".equals(cardState) || "1".equals(cardInfo.getVALID())) {
				if("大卡".equals(cardMedia)){
					String iconNames[] = { 
							context.getResources().getString(R.string.string_account_list), 
							context.getResources().getString(R.string.string_account_detail) };
					int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_detail };
					for (int i = 0; i < iconNames.length; i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("iconName", iconNames[i]);
						item.put("icon", icons[i]);
						data.add(item);
					}
				}else {
					String iconNames[] = { 
							context.getResources().getString(R.string.string_account_list), 
							context.getResources().getString(R.string.string_account_cancle), 
							context.getResources().getString(R.string.string_account_detail) };
					int icons[] = { R.drawable.ico_card_bill,R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
					// A "手环" card in state "4" drops the cancel item, leaving two entries; a "手环"
					// card that gets here only through VALID "1" keeps all three.
					if("手环".equals(cardMedia) && "4".equals(cardState)){
						iconNames = new String[]{ 
								context.getResources().getString(R.string.string_account_list),
								context.getResources().getString(R.string.string_account_detail) };
						icons = new int[]{R.drawable.ico_card_bill,R.drawable.ico_card_detail };
					}
					for (int i = 0; i < iconNames.length; i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("iconName", iconNames[i]);
						item.put("icon", icons[i]);
						data.add(item);
					}
					
					// 去掉注销项
					if("云卡".equals(cardMedia) && !hceTerminateByUE){
						data.remove(1);
					}
				}
			} else {
				// CARDTYPE "0", "1" and "2" each pick a menu by media; any other CARDTYPE adds
				// nothing, so getCount returns 0 and the grid is empty.
				if ("0".equals(cardType)) {
					if("大卡".equals(cardMedia)){
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_read),
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_recharge), 
								context.getResources().getString(R.string.string_account_bu), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_update),
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill, 
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload, 
								R.drawable.ico_card_loss, 
								R.drawable.ico_card_modify,
								R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}
					}else if ("云卡".equals(cardMedia)) {
						// The lookup runs on the calling thread inside the constructor, and its
						// result picks between the full eight-item menu and a four-item one.
						ReadHceCardOperatorImpl readHceOperator = new ReadHceCardOperatorImpl(context);
						boolean hasKey = readHceOperator.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
						if(hasKey){
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_read),
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_recharge), 
									context.getResources().getString(R.string.string_account_bu), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_update),
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_reading,
									R.drawable.ico_card_bill, 
									R.drawable.ico_card_recharge,
									R.drawable.ico_card_reload, 
									R.drawable.ico_card_loss, 
									R.drawable.ico_card_modify,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						} else {
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_loss, R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						}
						// 去掉注销项
						if(!hceTerminateByUE){
							data.remove(data.size() - 2);
						}
					} else {
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_read),
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_recharge), 
								context.getResources().getString(R.string.string_account_bu), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_update),
								context.getResources().getString(R.string.string_account_cancle), 
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill, 
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload, 
								R.drawable.ico_card_loss, 
								R.drawable.ico_card_modify,
								R.drawable.ico_card_cancel,
								R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}

					}
				} else if ("1".equals(cardType)) {
					if("大卡".equals(cardMedia)){
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_loss,R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}
					}else if("云卡".equals(cardMedia)){
						ReadHceCardOperatorImpl readHceOperator = new ReadHceCardOperatorImpl(context);
						boolean hasKey = readHceOperator.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
						// Both outcomes of the cloud-card lookup add the same four items here, so
						// hasKey does not change this menu.
						if(hasKey){
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_loss, R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						}else{
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_loss, R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						}
						// 去掉注销项
						if(!hceTerminateByUE){
							data.remove(data.size() - 2);
						}
					}else{
						// Media other than "大卡" and "云卡" under CARDTYPE "1" gets six items,
						// including recharge, update and cancel.
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_recharge), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_update),
								context.getResources().getString(R.string.string_account_cancle), 
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_recharge, R.drawable.ico_card_loss, R.drawable.ico_card_modify,R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}
					}
				} else if ("2".equals(cardType)) {
					if(context.getResources().getString(R.string.string_big_card).equals(cardMedia)){
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_read),
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_recharge), 
								context.getResources().getString(R.string.string_account_bu), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_update),
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill, 
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload, 
								R.drawable.ico_card_loss, 
								R.drawable.ico_card_modify,
								R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}
						
					}else if(context.getResources().getString(R.string.string_yun_card).equals(cardMedia)){
						ReadHceCardOperatorImpl readHceOperator = new ReadHceCardOperatorImpl(context);
						boolean hasKey = readHceOperator.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
						if(hasKey){
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_read),
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_recharge), 
									context.getResources().getString(R.string.string_account_bu), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_update),
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_reading,
									R.drawable.ico_card_bill, 
									R.drawable.ico_card_recharge,
									R.drawable.ico_card_reload, 
									R.drawable.ico_card_loss, 
									R.drawable.ico_card_modify,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						} else {
							String iconNames[] = { 
									context.getResources().getString(R.string.string_account_list), 
									context.getResources().getString(R.string.string_account_gua), 
									context.getResources().getString(R.string.string_account_cancle), 
									context.getResources().getString(R.string.string_account_detail) };
							int icons[] = { R.drawable.ico_card_bill, R.drawable.ico_card_loss, R.drawable.ico_card_cancel, R.drawable.ico_card_detail };
							for (int i = 0; i < iconNames.length; i++) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("iconName", iconNames[i]);
								item.put("icon", icons[i]);
								data.add(item);
							}
						}
						// 去掉注销项
						if(!hceTerminateByUE){
							data.remove(data.size() - 2);
						}
					}else{
						// Media that matches neither resource string gets the full eight-item
						// menu, with cancel kept regardless of hceTerminateByUE.
						String iconNames[] = { 
								context.getResources().getString(R.string.string_account_read),
								context.getResources().getString(R.string.string_account_list), 
								context.getResources().getString(R.string.string_account_recharge), 
								context.getResources().getString(R.string.string_account_bu), 
								context.getResources().getString(R.string.string_account_gua), 
								context.getResources().getString(R.string.string_account_update),
								context.getResources().getString(R.string.string_account_cancle), 
								context.getResources().getString(R.string.string_account_detail) };
						int icons[] = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill, 
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload, 
								R.drawable.ico_card_loss, 
								R.drawable.ico_card_modify,
								R.drawable.ico_card_cancel,
								R.drawable.ico_card_detail };
						for (int i = 0; i < iconNames.length; i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("iconName", iconNames[i]);
							item.put("icon", icons[i]);
							data.add(item);
						}
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		// The count is fixed once the constructor returns, because nothing else changes data.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CardMenuViewHolder mItemViewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters in the XML are not
			// applied; the grid supplies its own.
			convertView = mLayoutInflater.inflate(R.layout.card_menu_grid_item, null);
			mItemViewHolder = new CardMenuViewHolder(convertView);
			convertView.setTag(mItemViewHolder);
		} else {
			mItemViewHolder = (CardMenuViewHolder) convertView.getTag();
		}	
		// A null entry is shown as a cell with its icon made invisible.
		if (data.get(position) == null) {
			mItemViewHolder.icon.setVisibility(View.INVISIBLE);
			return convertView;
		}
		Map<String, Object> menuData = data.get(position);
		// The casts rely on every map storing an Integer under "icon" and a String under
		// "iconName"; a missing "icon" key would fail when it is unboxed.
		mItemViewHolder.icon.setBackgroundResource((Integer)menuData.get("icon"));
		mItemViewHolder.iconName.setText((String) menuData.get("iconName"));
	
		return convertView;
	}
	/**
	 * Holds the icon and label views of one grid cell and is kept in the cell's tag so recycled
	 * cells skip findViewById.
	 */
	public class CardMenuViewHolder{
		public View itemView;
		private ImageView icon;
		private TextView iconName;
		public CardMenuViewHolder(View itemView){
			this.itemView = itemView;
			icon = (ImageView) itemView.findViewById(R.id.icon);
			iconName = (TextView) itemView.findViewById(R.id.iconName);
		}
	}
}
