/*
 * Shows one transaction's details from a string map passed in the launching intent under "map",
 * filling every label in onCreate and hiding the card-number and location rows when their values
 * are absent. A leading minus sign on the amount picks red text, and any other amount gets green.
 * For negative amounts, the discounted and original order totals decide whether a second "should
 * pay" line appears, when both totals are present. The header back button is the only click
 * handled, and it closes the screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.HashMap;

public class TradeDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView header_white_btn_back;
	private TextView header_white_title;
	//圆圈图标
	private ImageView detail_iconx;
	//商户名
	private TextView detail_merchant_name;
	//交易金额,原始金额
	private TextView detail_balance,detail_ori_balance;
	//交易卡号
	private TextView detail_deal_card_no;
	//交易类型
	private TextView detail_deal_type;
	//交易日期
	private TextView detail_deal_date;
	//记录日期
	private TextView detail_deal_record_date; 
	//更多备注
	private TextView detail_deal_remark;
	//刷卡地点
	private TextView detail_site_name;
	
	//交易卡号layout
	private RelativeLayout detail_deal_card_no_layout;
	//刷卡地点layout
	private RelativeLayout detail_site_name_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		@SuppressWarnings("unchecked")
		HashMap<String, String> map=(HashMap<String, String>) getIntent().getSerializableExtra("map");
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText(getResources().getString(R.string.string_details_title));
		header_white_btn_back.setOnClickListener(this);
		
		detail_iconx = (ImageView) findViewById(R.id.detail_iconx);
		detail_merchant_name = (TextView) findViewById(R.id.detail_merchant_name);
		detail_balance = (TextView) findViewById(R.id.detail_balance);
		detail_deal_card_no = (TextView) findViewById(R.id.detail_deal_card_no);
		detail_deal_type = (TextView) findViewById(R.id.detail_deal_type);
		detail_deal_date = (TextView) findViewById(R.id.detail_deal_date);
		detail_deal_record_date = (TextView) findViewById(R.id.detail_deal_record_date); 
		detail_deal_remark = (TextView) findViewById(R.id.detail_deal_remark);
		detail_site_name = (TextView) findViewById(R.id.detail_site_name);
		detail_deal_card_no_layout = (RelativeLayout) findViewById(R.id.detail_deal_card_no_layout);
		detail_site_name_layout = (RelativeLayout) findViewById(R.id.detail_site_name_layout);
		detail_ori_balance = (TextView) findViewById(R.id.detail_ori_balance);
		//card_no空,直接消费不显示
		if(TextUtils.isEmpty(map.get("cardNo"))){
			detail_deal_card_no_layout.setVisibility(View.GONE);
		}
		//圈存要显示
		else if(!"11".equals(map.get("TRTYPE"))){
			detail_deal_card_no_layout.setVisibility(View.GONE);
		}
		//地点为空
		if(map.get("termName") == null || "".equals(map.get("termName"))){
			detail_site_name_layout.setVisibility(View.GONE);
		}
		//圆圈图标
		detail_iconx.setBackgroundResource(Integer.valueOf(map.get("icon")));
		//商户名
		try {
			// An empty or missing merchant name falls back to the logged-in user's account name.
			// Any exception from that lookup is only printed, and onCreate goes on filling the
			// other rows.
			if ("".equals(map.get("merchantN")) || map.get("merchantN")==null) {
				detail_merchant_name.setText(HBApplication.getUserInfo().getACCNAME());
			}else {
				detail_merchant_name.setText(map.get("merchantN"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//交易卡号
		detail_deal_card_no.setText(map.get("cardNo"));
		//交易类型
		detail_deal_type.setText(map.get("remark"));
		//交易金额
		detail_balance.setText(map.get("amount"));
		//订单交易原始金额（应付金额）
		String tramountOri = map.get("tramountori");
        //订单交易金额（办理优惠后的金额）
        String tramount = map.get("tramount");
		//根据金额正负设置颜色
		if(map.get("amount") != null) {
			// Example: amount "-8.00", tramountori "1000", tramount "800". Since 800 < 1000 and
			// 1000 > 0, the main line switches to the actual-pay string and a red second line
			// shows the should-pay string, built from the original total through
			// StringUtil.convertString. If either total is empty, only the red colour applies. If
			// tramount is not below tramountori, the second line is hidden.
			if(map.get("amount").startsWith("-")) {
				detail_balance.setTextColor(Color.RED);
                if (!TextUtils.isEmpty(tramountOri) && !TextUtils.isEmpty(tramount)) {
                    if (Integer.parseInt(tramount) < Integer.parseInt(tramountOri)) {
                        if (Integer.parseInt(tramountOri) > 0) {
                            detail_ori_balance.setVisibility(View.VISIBLE);
                            detail_ori_balance.setTextColor(Color.RED);
                            detail_balance.setText(getResources().getString(R.string.string_actual_pay, map.get("amount")));
                            detail_ori_balance.setText(getResources().getString(R.string.string_should_pay,StringUtil.convertString(tramountOri)));
                        }
                    } else {
                        detail_ori_balance.setVisibility(View.GONE);
                    }
                }
			} else {
				// A null amount skips this block and keeps the layout's default colour.
				detail_balance.setTextColor(getResources().getColor(R.color.color_text_amount_green));
			}
		}
		//更多备注
		detail_deal_remark.setText(map.get("remark"));
		//交易日期 
		detail_deal_date.setText(map.get("enterDate"));
		//记录日期 
		detail_deal_record_date.setText(map.get("enterDate"));
		//刷卡地点 
		detail_site_name.setText(map.get("termName"));

	}

	@Override
	public void onClick(View v) {
		// Only the header back button is registered with this listener, so every other id falls to
		// default.
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
