/*
 * Shows the final state of a person-to-person payment from the extras set by
 * ScanPayPersonActivity: status, payee name and amount in fen, and both buttons simply close the
 * screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;

public class ScanPayPersonResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title_txt;
	private Button btn_confirm;
	private ImageView iv_back;
	
    private TextView pay_result_text,pay_info_text,pay_money_text;


	private Context mContext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_result);
		
		mContext = this;
		text_title_txt = (TextView) this.findViewById(R.id.header_white_title);
		text_title_txt.setText(getString(R.string.lable_account_trans));
		iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		

        Intent intent_local = this.getIntent();
        // The amount is in fen and is turned into yuan for the lable_coin text.
        String money = intent_local.getExtras().getString("money");
        String accName = intent_local.getExtras().getString("accName");
        String payStatus = intent_local.getExtras().getString("payStatus");
        
      pay_result_text = (TextView)findViewById(R.id.pay_result_text);
      pay_info_text   = (TextView)findViewById(R.id.pay_info_text);
      pay_money_text  = (TextView)findViewById(R.id.pay_money_text);
      
      
      // Only "waitting" shows the pending text; any other status, including a missing one, shows
      // string_25.
      if("waitting".equals(payStatus)){
          pay_result_text.setText(getString(R.string.string_7));
      }else{
          pay_result_text.setText(getString(R.string.string_25));
      }
      
      pay_info_text.setText(getString(R.string.string_26,accName));
      pay_money_text.setText(getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(money)));
      

	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();



	}
	
	@Override
	public void onClick(View v) {
		
		// Both buttons only finish; no other screen is started from here.
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			return;
			
		case R.id.header_white_btn_back:
			finish();
			return;
		}
		
	}

		
}
