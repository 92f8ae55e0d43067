/*
 * Shows card details passed in by the launching screen: the holder's name, certificate number and
 * type, the balance and the card state. A tap on the trade-log row opens the log screen. onCreate
 * reads the extras cardBalance, cardState, cardHolderInfo and tmpLogData and fills the views once.
 * onClick forwards the log list to CardReadTradeLogActivity, or shows a toast when the list is
 * null or empty. onCreate calls methods on the holder info, its cert type and the state without
 * checks, so the launcher must supply them.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.util.ToolKits;

import java.util.ArrayList;
import java.util.LinkedList;

/*
 * 说明: 卡信息主页
 */
public class CardReadResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageView header_white_btn_back; // "返回"键

	private Context mContext;

	private TextView header_white_title;
	private RelativeLayout trade_log_view; //交易记录

	private TextView tv_cardName;
	private TextView tv_certNo;
	private TextView tv_certType;
	private TextView tv_balance1;
	private TextView tv_type1;

	private String  cardBalance;
	private String  cardState;
	private String  certType;

	private CardHolderInfo cardHolderInfo;
	/**
	 * onCreate overwrites this with the tmpLogData extra, which may be null; onClick checks for
	 * that before using it.
	 */
	private ArrayList<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_data);

		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title); // 设置标题

		trade_log_view = (RelativeLayout) findViewById(R.id.trade_log_view);
		tv_cardName = (TextView) findViewById(R.id.tv_cardName);
		tv_balance1 = (TextView) findViewById(R.id.tv_balance1);
		tv_type1=(TextView) findViewById(R.id.tv_type1);
		tv_certNo=(TextView) findViewById(R.id.tv_cert_no);
		tv_certType=(TextView) findViewById(R.id.tv_cert_type);
		
		header_white_title.setText(getString(R.string.lable_card_read_detial));
		
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CardReadResultActivity.this.finish();
			}
		});
		
		trade_log_view.setOnClickListener(this);

		Intent receivedIntent = this.getIntent();

		mContext = this;

		cardBalance=receivedIntent.getStringExtra("cardBalance");
		cardState=receivedIntent.getStringExtra("cardState");
		cardHolderInfo=(CardHolderInfo) receivedIntent.getSerializableExtra("cardHolderInfo");
		// Unchecked cast: the extra must be an ArrayList of TradeLog under the key tmpLogData.
		cardTradeLog = (ArrayList<TradeLog>)receivedIntent.getSerializableExtra("tmpLogData");

		tv_cardName.setText(cardHolderInfo.getName());
		tv_certNo.setText(cardHolderInfo.getCertNo());

		certType=cardHolderInfo.getCertType();
		// Codes 01 to 05 each map to their own label resource; any other code, including an empty
		// string, shows the undefined label.
		if(certType.equals("01")){
			tv_certType.setText(getString(R.string.id_str1));
		}else if(certType.equals("02")){
			tv_certType.setText(getString(R.string.id_str3));
		}else if(certType.equals("03")){
			tv_certType.setText(getString(R.string.id_str9));
		}else if(certType.equals("04")){
			tv_certType.setText(getString(R.string.id_str10));
		}else if(certType.equals("05")){
			tv_certType.setText(getString(R.string.id_str8));
		}else{
			tv_certType.setText(getString(R.string.lable_undefi));
		}
		// The balance string is shown as received, as the argument of the lable_coin format.
		tv_balance1.setText(getString(R.string.lable_coin, cardBalance));
		// Only state 00 shows lable_cust; every other value shows lable_xk.
		if(cardState.equals("00")){
			tv_type1.setText(getString(R.string.lable_cust));
		}else {
			tv_type1.setText(getString(R.string.lable_xk));
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_log_view:
			// A missing or empty log shows a toast and no navigation takes place.
			if ((cardTradeLog == null) || (cardTradeLog.size() == 0)) {
				ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(getApplicationContext(), R.string.null_get_trade), 0);
			} else {
				// The whole log list is handed to the next screen through its getIntent helper.
				startActivity(CardReadTradeLogActivity.getIntent(CardReadResultActivity.this,cardTradeLog));
			}
			break;
		default:
			break;
		}
	}
}
