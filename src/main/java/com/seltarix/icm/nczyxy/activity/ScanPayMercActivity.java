/*
 * Shows a merchant taken from a scanned QR code and lets the user pay it. onCreate reads the
 * merchant data, channel, order flag and serial number from the intent extras and shows either a
 * fixed amount or an editable one. Pressing pay runs PayConfirm, which settles payMoney in fen and
 * opens a password popup for balance payment. The popup's callback then opens a result or waiting
 * screen and closes this one. A second path loads the user's payment methods into a selection
 * window. Its item click builds the same payment with the chosen type, reading list and the
 * payMoney set earlier by PayConfirm.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.MercQRData;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.CashierInputFilter;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**********************************************
* 
* 功能描述: 扫码付商户支付界面<br>
* 
**********************************************/
public class ScanPayMercActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Deserialized from the "merchant" extra; supplies the name, merchant number, QR strings and
	 * whether the amount is fixed.
	 */
	private MercQRData mercQrData;// 商户信息
	private String qrSweptTranNo;// 二维码商户交易流水号
	/**
	 * When true, qrSweptTranNo is also copied into each payment built here.
	 */
	private boolean sweptOrder;// 是否扫码收款单
	/**
	 * Payment channel from the "chanel" extra; the value "zx" selects the parsed QR code instead
	 * of the raw QR data.
	 */
	String chanel;// 通道渠道

	private TextView merc_name_text;// 商户名称
	private TextView merc_money_text;//商户金额
	private EditText edit_money;//动态二维码金额
	private ImageView merc_photo_img;// 商户头像

	private Button btn_pay;// 支付按钮
	private ImageView iv_back;
	private Context mContext;
	private PasswordPayPopupWindow passWindow;// 密码支付对话框
	private MallSelectPayTypeWindow passWindowPayType;// 付款方式选择对话框

	/**
	 * Amount in fen set by PayConfirm; the payment-method item click reuses it.
	 */
	private String payMoney;// 支付金额
	/**
	 * Filled only from a successful payment-method response; its indexes match the rows of the
	 * selection window.
	 */
	private List<CardInfo> list;// 支付方式列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_merchant);
		mContext = this;
		((TextView) findViewById(R.id.header_white_title)).setText(getString(R.string.string_6));
		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		this.iv_back.setOnClickListener(this);
		this.btn_pay.setOnClickListener(this);
		// All screen data comes from these extras; "qrSweptTranNo" falls back to an empty string
		// when missing.
		Bundle bundle = getIntent().getExtras();
		sweptOrder = bundle.getBoolean("sweptOrder");
		qrSweptTranNo = bundle.getString("qrSweptTranNo", "");
		mercQrData = (MercQRData) bundle.getSerializable("merchant");
		chanel = bundle.getString("chanel");
		merc_photo_img = (ImageView) findViewById(R.id.merc_photo_img);
		merc_name_text = (TextView) findViewById(R.id.merc_name_text);
		merc_money_text = (TextView) findViewById(R.id.merc_money_text);
		edit_money = (EditText) findViewById(R.id.edit_money);
		// 限制输入金额格式
		InputFilter[] filters = { new CashierInputFilter() };
		// 设置头像
		Bitmap icon =  BitmapFactory.decodeResource(getResources(), R.drawable.ico_trade_expense); 
		// The bundled icon is cropped to a circle and then scaled by 2.8 before display.
		Bitmap bmpRound = ViewUtils.getCircleBitmap(icon);
		Bitmap bmp = ViewUtils.scaleImage(bmpRound, (float) 2.8);
		merc_photo_img.setImageBitmap(bmp);
		// Number keyboard with a decimal point, further limited by the cashier filter set next.
		edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit_money.setFilters(filters);
		// Fixed-amount codes show the amount converted from fen to yuan and lock the field;
		// otherwise the field stays editable and an extra prompt follows the merchant name. Both
		// branches keep the edit field visible and hide the separate amount text.
		if (mercQrData.isHasAmount()) {
			edit_money.setVisibility(View.VISIBLE);
			merc_money_text.setVisibility(View.GONE);
			// 提示商户名称及待支付金额
			String merc_name = getString(R.string.error_23) + "&nbsp;<font color='#1b82d1'>" + mercQrData.getMercName() + "</font>&nbsp;";
			merc_name_text.setText(Html.fromHtml(merc_name));
			edit_money.setText(StringUtil.fenToYuan(mercQrData.getAmount()));
			edit_money.setEnabled(false);
		} else {
			// 只提示商户名称
			edit_money.setVisibility(View.VISIBLE);
			merc_money_text.setVisibility(View.GONE);
			String merc_name = getString(R.string.error_23) + "&nbsp;<font color='#1b82d1'>" + mercQrData.getMercName() + "</font>&nbsp;" + getString(R.string.error_24);
			merc_name_text.setText(Html.fromHtml(merc_name));
		}
	}

	// 支付确认
	private void PayConfirm() {
		// 点击支付后, 取消输入法
		if (edit_money.getVisibility() == View.VISIBLE) {
			InputMethodManager im= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			View focus = getCurrentFocus();
			// The keyboard can only be hidden through a focused view's window token, so nothing is
			// done when no view has focus.
			if (focus != null) {
				im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		String money = edit_money.getText().toString().trim();
		// A fixed amount is already in fen and is used as is; a typed amount is in yuan and is
		// converted.
		if (mercQrData.isHasAmount()) {// 金额固定
			payMoney = mercQrData.getAmount();
		} else {// 金额不固定
			payMoney = StringUtil.yuanToFen(money);
		}
		// Only the exact string "0" is rejected here; any other value goes on to the popup.
		if (payMoney.trim().equals("0")) {// 金额为0时提示
			ToastUtil.showToast(getApplicationContext(), getString(R.string.string_31), Toast.LENGTH_SHORT);
			return;
		}
		{// 需要输入支付密码的支付
			CardInfo qrPayInfo = new CardInfo();
			// Card type "3" and payment type "1" are fixed on this path; the user does not choose
			// the pay type here.
			qrPayInfo.setCARDTYPE("3");
			qrPayInfo.setPayMoney(payMoney);
			qrPayInfo.setQrSweptOrder(sweptOrder);
			qrPayInfo.setPayChanel(chanel);
			qrPayInfo.setMerchantNo(mercQrData.getMercNo());
			// Channel "zx" sends the parsed QR code, every other channel the raw scanned data.
			qrPayInfo.setQrCode("zx".equals(chanel)?mercQrData.getQrcode():mercQrData.getRawData());
			if (sweptOrder) {
				qrPayInfo.setQrSweptTranNo(qrSweptTranNo);
			}
			qrPayInfo.setPayType("1");// 默认为余额支付
			// The popup receives the payment description and reports back through
			// pwdVerifyCallback; it is anchored at the bottom centre of the R.id.ll view.
			passWindow = new PasswordPayPopupWindow(this, qrPayInfo, pwdVerifyCallback);
			passWindow.showAtLocation((View) ScanPayMercActivity.this.findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	
	
	
	
	
	

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		case R.id.btn_pay:
			String money = edit_money.getText().toString().trim();
			// Blocks the payment only when both the QR amount and the typed amount are empty; a
			// fixed-amount code passes even with nothing typed.
			if (TextUtils.isEmpty(mercQrData.getAmount())
					&& TextUtils.isEmpty(money)) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.string_32),Toast.LENGTH_SHORT);
				return;
			}
			PayConfirm();
			break;
		}
	}
	
	/**
	 * 输入支付密码后回调
	 */
	private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallback = new PasswordPayPopupWindow.PwdVerifyCallback() {
		@Override
		public void onResult(String error) {}

		@Override
		public void onResult(boolean flag, CardInfo cardInfo, String resCode) {
				String money = cardInfo.getPayMoney();
				String money1 = cardInfo.getSaleMoney();
				Intent intent = null;
				// Pay type "2" goes to the waiting screen and any other type to the result screen;
				// both get the same extras, with "saleMoney" added only when non-empty.
				if("2".equals(cardInfo.getPayType())){
					// 银联支付的订单跳转到等待结果界面
					intent = new Intent(mContext,ScanPayMercResultWattingActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("payStatus", cardInfo.getPayStatus());
					intent.putExtra("mercName", mercQrData.getMercName());	
					intent.putExtra("payType", cardInfo.getPayType());
					if(!TextUtils.isEmpty(money1)){
						intent.putExtra("saleMoney", money1);
					}
				}else{
					intent = new Intent(mContext,ScanPayMercResultActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("payStatus", cardInfo.getPayStatus());
					intent.putExtra("mercName", mercQrData.getMercName());		
					intent.putExtra("payType", cardInfo.getPayType());
					if(!TextUtils.isEmpty(money1)){
						intent.putExtra("saleMoney", money1);
					}
				}
				startActivity(intent);
				// Finishing here means back from the result screen does not return to this
				// payment.
				ScanPayMercActivity.this.finish();
		}
	};

	// 选择付款方式
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int item, long position) {
			// Closes the method list before opening the password popup, so the two windows are not
			// shown together.
			if (passWindowPayType != null) {
				passWindowPayType.dismiss();
			}
			// The clicked row index selects the card; nothing happens if the list is empty or was
			// never loaded.
			if (list != null && list.size() > 0) {
				CardInfo qrPayInfo = new CardInfo();
				qrPayInfo.setCARDTYPE("3");
				qrPayInfo.setPayMoney(payMoney);
				qrPayInfo.setQrSweptOrder(sweptOrder);
				qrPayInfo.setPayChanel(chanel);
				qrPayInfo.setMerchantNo(mercQrData.getMercNo());
				qrPayInfo.setQrCode("zx".equals(chanel)?mercQrData.getQrcode():mercQrData.getRawData());
				if (sweptOrder) {
					qrPayInfo.setQrSweptTranNo(qrSweptTranNo);
				}
				// Unlike PayConfirm, the payment type comes from the selected card's account type.
				qrPayInfo.setPayType(getOrderPayType(list.get(item)));
				passWindow = new PasswordPayPopupWindow(ScanPayMercActivity.this, qrPayInfo, pwdVerifyCallback);				
				passWindow.showAtLocation((View) ScanPayMercActivity.this.findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
			}
		};
	};

	/**
	 * 加载支付方式
	 */
	private void loadPayAccountData() {
		// The previous list is emptied before the request and replaced only when the new response
		// succeeds.
		if (list != null && list.size() > 0)
			list.clear();
		String accId = HBApplication.getAccId();
		CardListInfoReq cardListInfoReq = new CardListInfoReq();
		Gson gson = new Gson();
		cardListInfoReq.setACCID(accId);
		String jsonData = gson.toJson(cardListInfoReq);
		AsyncHttpHelper.getInstance().post(
				ScanPayMercActivity.this,
				HBApplication.REQURL
						+ ConfigUtil.getPropertiesURL(this, "payordqr"),
				jsonData, new HttpCallBack<CardListInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content, CardListInfoRsp resp) {
						// Success is the code "AAAAAAA"; an empty method list then shows the
						// load-failure toast, and any other code shows a generic toast.
						if (resp.getRETCODE().equals("AAAAAAA")) {
							list = resp.getRESLIST();
							if (list != null && list.size() > 0) {
								passWindowPayType = new MallSelectPayTypeWindow(
										ScanPayMercActivity.this,
										resp.getRESLIST(), onItemClickListener);
								passWindowPayType.showAtLocation((View) 
										ScanPayMercActivity.this
												.findViewById(R.id.ll),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							} else {
								ToastUtil.showToast(
										ScanPayMercActivity.this,
										R.string.failure_get_pay_type,
										Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showToast(
									ScanPayMercActivity.this,
									getString(R.string.string_33),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content,
							CardListInfoRsp resp) {
						// Failure handling is left to the base callback, and no window opens.
						super.onFailure(statusCode, headers, error, content, resp);
					}

				});
	}
	
	/** 将账户类型 00/06/07 转换成支付类型 1/3/2  */
	private String getOrderPayType(CardInfo card){
		String payType = "";
		if("00".equals(card.getACCOUNTTYPE())){//余额
			payType = "1";
		}else if("06".equals(card.getACCOUNTTYPE())){
			payType = "3";
		}else if("07".equals(card.getACCOUNTTYPE())){
			payType = "2";
		}
		return payType;
	}
	
	//构建一个我们自己的InputFilter对象，这个对象是继承了android里面自带的InputFilter接口
    public class DecimalDigitsInputFilter implements InputFilter  {
        /**
         * Maximum number of digits allowed after the decimal separator.
         */
        private final int decimalDigits;
        /* 
         * digit_num表示需要保留的小数点位数
         */
        public DecimalDigitsInputFilter(int digit_num) {
            decimalDigits = digit_num;
        }
        
        @Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
        	
        	// Finds the first '.' or ',' in the existing text; both count as the decimal
        	// separator.
        	int dotPos = -1;
            int len = dest.length();
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            if (dotPos >= 0) {

                // protects against many dots
                if (source.equals(".") || source.equals(","))  {
                    return "";
                }
                // if the text is entered before the dot
                if (dend <= dotPos) {
                    return null;
                }
                // Counts characters from the separator onward. With decimalDigits 2 and "12.3", 4
                // minus 2 is 2, so one more digit is allowed; with "12.34", 5 minus 2 is 3, so the
                // next digit is dropped.
                if (len - dotPos > decimalDigits) {
                    return "";
                }
            }

            return null;
		}
    }
}
