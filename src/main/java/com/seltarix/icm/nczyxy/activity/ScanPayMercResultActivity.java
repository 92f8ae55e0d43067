/*
 * Shows the outcome of a merchant QR payment from the extras set by the payment screen. The
 * "payStatus" extra picks the headline. The amounts, both in fen, are shown in yuan: the paid
 * amount alone, or beside the sale amount when one is present and differs. The merchant name fills
 * the info line, and the confirm and back buttons both close the screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;

public class ScanPayMercResultActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_confirm;// 确认按钮
	private TextView pay_money_text;// 支付金额
	private TextView pay_sale_money_text;
	private TextView pay_info_text;// 支付信息
	private TextView pay_result_text;//支付结果
	private ImageView iv_back;
	private Context mContext;
	private ImageView pay_result_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_result);
		mContext = this;
		((TextView) findViewById(R.id.header_white_title)).setText(getString(R.string.string_6));
		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		this.iv_back.setOnClickListener(this);
		this.btn_confirm.setOnClickListener(this);
		
		Intent it = getIntent();
		String money = it.getExtras().getString("money");
		String mercName = it.getExtras().getString("mercName");
		String payStatus = it.getExtras().getString("payStatus");
		String money2 = it.getExtras().getString("saleMoney");

		pay_result_text = (TextView)findViewById(R.id.pay_result_text);
		pay_info_text = (TextView) findViewById(R.id.pay_info_text);
		pay_money_text = (TextView) findViewById(R.id.pay_money_text);
		pay_sale_money_text = (TextView) findViewById(R.id.pay_sale_money_text);

		// Only the status "waitting" gets the pending headline; every other status, including a
		// missing one, gets the other text.
		if ("waitting".equals(payStatus)) {
			pay_result_text.setText(getString(R.string.string_7));
		} else {
			pay_result_text.setText(getString(R.string.string_8));
		}
		// Example: money "1000" with saleMoney "1200" shows two lines, while equal values or an
		// empty saleMoney show only the paid amount with the plain label.
		if(!TextUtils.isEmpty(money2)){
			if(!money2.equals(money)){
				pay_sale_money_text.setVisibility(View.VISIBLE);
				pay_money_text.setText(String.format(
						getString(R.string.string_1), StringUtil.fenToYuan(money)));
				pay_sale_money_text.setText(String.format(
						getString(R.string.string_2), StringUtil.fenToYuan(money2)));
			}else{
				pay_sale_money_text.setVisibility(View.GONE);
				pay_money_text.setText(String.format(
						getString(R.string.lable_coin), StringUtil.fenToYuan(money)));
			}
		}else{
			pay_sale_money_text.setVisibility(View.GONE);
			pay_money_text.setText(String.format(
					getString(R.string.lable_coin), StringUtil.fenToYuan(money)));

		}

		pay_info_text.setText(getString(R.string.string_10, mercName));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cases fall through to finish, so the two buttons act the same.
		case R.id.btn_confirm:
		case R.id.header_white_btn_back:
			this.finish();
			break;
		}
	}
}
