/*
 * Shows a payment-settings menu whose rows open card-specific screens, using a card list fetched
 * from the server each time the screen resumes. onResume calls loadData, which empties cardList
 * and posts an asynchronous request, and the success callback replaces cardList only when the
 * return code matches. onClick scans that shared list to choose a card and passes it in an Intent
 * extra. Taps made before the response arrives, or after a failed one, find no card and open
 * nothing for the three card-based rows. The stored page type decides whether the password and
 * sort rows are shown.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.NetworkUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PaySetListActivity extends BaseActivity implements View.OnClickListener{
	private final String mPageName = "PaySetListActivity";
	//进入方式
	private String pageType;
	private Context context;
	/**
	 * Filled only by the success callback in loadData, and emptied again on every resume.
	 */
	private List<CardInfo> cardList = new ArrayList<CardInfo>();
	/**
	 * Holds the last card chosen in onClick; each card-based case resets it to null before
	 * scanning the list.
	 */
	private CardInfo cardInfo = null;
	private ImageView btnBack;
	private RelativeLayout rl_cons_password_update,rl_recharge_msg_update,rl_pay_sort_set,rl_cosume_limit_set;
	/**
	 * Title text passed by the caller under the "operate" extra.
	 */
	private String operate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_set_list);
		context = PaySetListActivity.this;
		
		TextView header_title = (TextView) findViewById(R.id.header_white_title);
		header_title.setText(R.string.card_choice);
		
		operate = getIntent().getStringExtra("operate");
		pageType= SharedPreferencesUtil.getPageType("login", "pageType");
		// Replaces the card_choice title set just above with the caller's text.
		header_title.setText(operate);

		//消费密码修改
		rl_cons_password_update = (RelativeLayout) findViewById(R.id.rl_cons_password_update);
		rl_recharge_msg_update = (RelativeLayout) findViewById(R.id.rl_recharge_msg_update);	
		rl_pay_sort_set = (RelativeLayout) findViewById(R.id.rl_pay_sort_set);
		rl_cosume_limit_set = (RelativeLayout) findViewById(R.id.rl_cosume_limit_set);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new BackMenuClick());
		rl_cons_password_update.setOnClickListener(this);				
		rl_recharge_msg_update.setOnClickListener(this);				
		rl_pay_sort_set.setOnClickListener(this);				
		rl_cosume_limit_set.setOnClickListener(this);				
		// Page type "03" hides the password-update and payment-sort rows; any other value,
		// including a missing one, shows them.
		if("03".equals(pageType)){
			rl_cons_password_update.setVisibility(View.GONE);
			rl_pay_sort_set.setVisibility(View.GONE);
		}else{
			rl_cons_password_update.setVisibility(View.VISIBLE);
			rl_pay_sort_set.setVisibility(View.VISIBLE);
		}	
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cons_password_update:
			// Each row checks connectivity first; without a network it shows a toast and returns
			// without opening anything.
			if(!NetworkUtils.isConnectIsNomarl(this)){
				ToastUtil.showToast(this, getString(R.string.lable_net_error));
				return;
			}
			// The last card in list order with type "06" or "00" wins. cardInfo is reset first, so
			// no card is opened if none matches now.
			cardInfo = null;
			for(int i=0;i<cardList.size();i++){
				CardInfo cardInfoTemp = cardList.get(i);
				if("06".equals(cardInfoTemp.getACCTOLTYPE())){
					cardInfo = cardInfoTemp;
				}
				if ("00".equals(cardInfoTemp.getACCTOLTYPE())) {
					cardInfo = cardInfoTemp;
				} 
			}
			if(cardInfo!=null){
		 		Intent intent = new Intent(PaySetListActivity.this,CardChangePwdActivity.class);
		 		intent.putExtra("cardInfo", cardInfo);
		 		startActivity(intent);
			}
			break;
		case R.id.rl_recharge_msg_update:
			if(!NetworkUtils.isConnectIsNomarl(this)){
				ToastUtil.showToast(this, getString(R.string.lable_net_error));
				return;
			}
			// Here the last card with ACCTOLTYPE "00", or with an empty ACCTOLTYPE and ACCTTYPE
			// "0", wins; for example, the list [A(type 00), B(empty type, account type 0)] selects
			// B.
			cardInfo = null;
			for(int i=0;i<cardList.size();i++){
				CardInfo cardInfoTemp = cardList.get(i);
				if("00".equals(cardInfoTemp.getACCTOLTYPE())){
					cardInfo = cardInfoTemp;
				}
				if(TextUtils.isEmpty(cardInfoTemp.getACCTOLTYPE())){
					if("0".equals(cardInfoTemp.getACCTTYPE())){
						cardInfo = cardInfoTemp;
					}
				}
			}
			if(cardInfo!=null){
		 		Intent intent = new Intent(PaySetListActivity.this,CardOpenAgreeQCActivity.class);
		 		intent.putExtra("cardInfo", cardInfo);
		    	intent.putExtra("pay_set", "yes");
		 		startActivity(intent);
			}
			break;
		case R.id.rl_pay_sort_set:
			if(!NetworkUtils.isConnectIsNomarl(this)){
				ToastUtil.showToast(this, getString(R.string.net_error));
				return;
			}
			// The payment-sort screen needs no card, so it opens whenever the network check
			// passes, even before the card list has loaded.
			Intent intent = new Intent(PaySetListActivity.this,PaySetActivity.class);
			intent.putExtra("operate", getString(R.string.lable_pay_setting));
			startActivity(intent);
			break;
		case R.id.rl_cosume_limit_set:
			if(!NetworkUtils.isConnectIsNomarl(this)){
				ToastUtil.showToast(this, getString(R.string.lable_net_error));
				return;
			}
			// Same selection rule as the password row: the last card in the list with type "06" or
			// "00".
			cardInfo = null;
			for(int i=0;i<cardList.size();i++){
				CardInfo cardInfoTemp = cardList.get(i);
				if("06".equals(cardInfoTemp.getACCTOLTYPE())){
					cardInfo = cardInfoTemp;
				}
				if ("00".equals(cardInfoTemp.getACCTOLTYPE())) {
					cardInfo = cardInfoTemp;
				} 
			}
			if(cardInfo!=null){
		 		Intent intentOne = new Intent(PaySetListActivity.this,CardChgCosumeLimitActivity.class);
		 		intentOne.putExtra("cardInfo", cardInfo);
		 		startActivity(intentOne);
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * 返回键监听器
	 */
	class BackMenuClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			finish();
		}	
	}
			
	/**
	 * 请求接口获取卡列表
	 */
	private void loadData() {
		// Clearing first leaves the list empty until the new response arrives, so cards from an
		// earlier load are not used while the request is pending.
		cardList.clear();
		String accId = HBApplication.getAccId();
		CardListInfoReq request = new CardListInfoReq();
		Gson gson = new Gson();
		request.setACCID(accId);
		request.setORGID(HBApplication.getOrgId());
		request.setQUERYHCEPARAM(false);
		String jsonObject = gson.toJson(request);
		AsyncHttpHelper.getInstance().post(PaySetListActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"), jsonObject, new HttpCallBack<CardListInfoRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String resultStr, CardListInfoRsp response) {
				String code = response.getRETCODE();
				CardInfo cardInfo = new CardInfo();
				if (code.equals("AAAAAAA")) {
					// Replaces the list with the response's list only on return code "AAAAAAA";
					// any other code leaves the list empty after the clear in loadData.
					cardList = response.getRESLIST();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, String responseString, CardListInfoRsp response) {
				// Failure only delegates to the base callback, so the list stays empty and the
				// card-based rows open nothing.
				super.onFailure(statusCode, headers, t, responseString, response);
			}
		});
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// The list is refetched each time the activity comes to the foreground, including the
    	// first start after onCreate.
    	loadData();
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
            }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
