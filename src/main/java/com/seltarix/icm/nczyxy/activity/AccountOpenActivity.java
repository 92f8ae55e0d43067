/*
 * Collects the account holder's name, ID type and number, card number and reserved phone, plus
 * CVN2 and expiry for credit cards, then packs them into an OpenAccountInfo and starts
 * GetSmsActivity. Every text watcher, the card-type radio group and both picker confirm buttons
 * call getText. getText enables the next button only when the required fields are filled. Two
 * overlays hold WheelViews: onChanged keeps currentIdType, currentTime and currentTimeMonth in
 * step with the wheels, and the confirm buttons copy those values into the read-only fields.
 * Pressing next runs the checks again, showing a toast at the first failure, then checks the phone
 * pattern and network before goToNext.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.OpenAccountInfo;
import com.seltarix.icm.nczyxy.control.wheel.widget.OnWheelChangedListener;
import com.seltarix.icm.nczyxy.control.wheel.widget.WheelView;
import com.seltarix.icm.nczyxy.control.wheel.widget.adapters.ArrayWheelAdapter;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 开通第三方支付账户
 */
public class AccountOpenActivity extends BaseActivity implements OnWheelChangedListener,View.OnClickListener {
	private EditText edtName;
	/**
	 * Not typed into. It is filled only by the ID type picker's confirm button, and text that
	 * still contains the prompt string counts as nothing chosen.
	 */
	private TextView edtIdType;
	private EditText edtIdNo;
	private EditText edtAccountCVN2;
	/**
	 * Filled only by the expiry picker's confirm button as year-month text such as yyyy-07; text
	 * that still contains the prompt string counts as unset.
	 */
	private TextView edtLimitTime;
	private EditText edtAccountNO;
	private EditText edtAccountPhone;

	/**
	 * Holds the credit-only fields; it is shown when the credit radio button is checked and hidden
	 * for debit.
	 */
	private LinearLayout mLinearLayout;

	private RelativeLayout rl_IdType;
	private RelativeLayout rl_LimitTime;
	private WheelView wh_IdType_time;
	private WheelView wh_LimitTime_time;
	private WheelView wh_LimitTime_month;
	private TextView tv_IdType_cancle;
	private TextView tv_placeIdType_sure;
	private TextView tv_LimitTime_cancle;
	private TextView tv_LimitTime_sure;


	private Button btn_account_open_next;
    /**
     * Year label last selected on the year wheel, still carrying its 年 suffix; it is reset to the
     * first year each time the expiry picker opens.
     */
    private String currentTime;
    private String currentIdType;
	private String currentTimeMonth;
	private TextView mTextViewNotice;
	private TextView mTextViewNoticeCall;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static AccountOpenActivity instance = null;
	/**
	 * Rebuilt by getYear every time the expiry picker opens, so it always starts at the current
	 * year.
	 */
	private String[] yearData;

	/**
	 * Every branch compares against "2", so any other value is handled as debit.
	 */
	private String cardType = "1"; //卡类别 1:借记卡; 2:信用卡



	/**
	 * The order here is the wheel's index order; updateTimeIdType reads the selected label by
	 * wheel position.
	 */
	private String[] idTypeData;
	private String[] monthData1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once the activity has its resources (a field initialiser runs before that).
		idTypeData = new String[] {
				getResources().getString(R.string.id_str1),
				getResources().getString(R.string.id_str2),
				getResources().getString(R.string.id_str3),
				getResources().getString(R.string.id_str4),
				getResources().getString(R.string.id_str5),
				getResources().getString(R.string.id_str6),
				getResources().getString(R.string.id_str7),
				getResources().getString(R.string.id_str8)
				};
		monthData1 = new String[] {
				getResources().getString(R.string.month_1),
				getResources().getString(R.string.month_2),
				getResources().getString(R.string.month_3),
				getResources().getString(R.string.month_4),
				getResources().getString(R.string.month_5),
				getResources().getString(R.string.month_6),
				getResources().getString(R.string.month_7),
				getResources().getString(R.string.month_8),
				getResources().getString(R.string.month_9),
				getResources().getString(R.string.month_10),
				getResources().getString(R.string.month_11),
				getResources().getString(R.string.month_12)
				};
		setContentView(R.layout.activity_account_open);
		// The static field points at this screen until it is destroyed.
		instance = this;
		initView();
		initClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points at this object, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}




	/**
	 * 页面控件初始化
	 */
	public void initView() {
		edtName = (EditText) findViewById(R.id.edt_name);
		edtIdType = (TextView) findViewById(R.id.edt_id_type);
		edtIdNo = (EditText) findViewById(R.id.edt_id_no);
		edtAccountCVN2 = (EditText) findViewById(R.id.edt_account_cvn2);
		edtLimitTime = (TextView) findViewById(R.id.edt_account_limit_time);
		edtAccountNO = (EditText) findViewById(R.id.edt_account_no);
		edtAccountPhone = (EditText) findViewById(R.id.edt_account_phone);
		//信用卡布局
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_credit_card);


		TextView headerTitle= (TextView) findViewById(R.id.header_white_title);

		//弹窗
		rl_IdType = (RelativeLayout) findViewById(R.id.rl_IdType);
		rl_LimitTime = (RelativeLayout) findViewById(R.id.rl_LimitTime);
		 
		wh_IdType_time = (WheelView) findViewById(R.id.wh_IdType_time);
		wh_LimitTime_time = (WheelView) findViewById(R.id.wh_LimitTime_time);
		wh_LimitTime_month = (WheelView) findViewById(R.id.wh_LimitTime_month);
		tv_LimitTime_cancle= (TextView) findViewById(R.id.tv_LimitTime_cancle);
		tv_LimitTime_sure = (TextView) findViewById(R.id.tv_LimitTime_sure);
		tv_IdType_cancle= (TextView) findViewById(R.id.tv_IdType_cancle);
		tv_placeIdType_sure = (TextView) findViewById(R.id.tv_placeIdType_sure);

		
		btn_account_open_next = (Button) findViewById(R.id.btn_account_open_next);
		headerTitle.setText(getResources().getString(R.string.lable_III));
		mTextViewNotice=(TextView)findViewById(R.id.tv_account_notice);
		mTextViewNoticeCall=(TextView)findViewById(R.id.tv_account_bottom);

		// The button starts disabled, and only getText turns it on once the required fields hold
		// values.
		btn_account_open_next.setEnabled(false);
		btn_account_open_next.setBackgroundResource(R.drawable.press_button);

		showContent(mTextViewNotice,getResources().getString(R.string.lable_notice));
		showContent(mTextViewNoticeCall,getResources().getString(R.string.lable_noticeall));

		RadioGroup group = (RadioGroup)findViewById(R.id.radiogroup_credit);
		//绑定一个匿名监听器
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radio_debit:
						mLinearLayout.setVisibility(View.GONE);
						cardType = "1";
						break;
					case R.id.radio_credit:
						cardType = "2";
						mLinearLayout.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
				// Recomputed on every switch because credit adds CVN2 and expiry as required
				// fields, which can disable a button that was enabled for debit.
				getText();
			}
		});

		btn_account_open_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击下一步按钮
				//判断姓名
				if (TextUtils.isEmpty(edtName.getText().toString())){
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_name_account));
					return;
				}
                // An ID type field still showing the prompt text is treated as empty.
                if (TextUtils.isEmpty(edtIdType.getText().toString()) || edtIdType.getText().toString().contains(getResources().getString(R.string.lable_idtype))) {
					ToastUtil.showToast(AccountOpenActivity.this, getResources().getString(R.string.lable_idtypeoption));
					return;
				}
				if (TextUtils.isEmpty(edtIdNo.getText().toString())) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_idno));
					return;
				}
				// CVN2 and expiry are required only when cardType is "2".
				if ("2".equals(cardType)) {
					if (TextUtils.isEmpty(edtAccountCVN2.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this, getResources().getString(R.string.lable_idcvn));
						return;
					}
					if (TextUtils.isEmpty(edtLimitTime.getText().toString()) || edtLimitTime.getText().toString().contains(getResources().getString(R.string.lable_valida))) {
						ToastUtil.showToast(AccountOpenActivity.this, getResources().getString(R.string.lable_valida_option));
						return;
					}
				}
				if (TextUtils.isEmpty(edtAccountNO.getText().toString())) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_valida_no));
					return;
				}
				if (TextUtils.isEmpty(edtAccountPhone.getText().toString())) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone));
					return;
				}
				// Accepts exactly 11 digits: a two-digit prefix from the listed 13/14/15/17/18
				// ranges followed by 8 digits. Any other length or prefix fails.
				String reg1 = "^((13[0-9])|(14[5,7,9])|(15[0-35-9])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
				Pattern pattern1 = Pattern.compile(reg1);
				Matcher matcher1 = pattern1.matcher(edtAccountPhone.getText().toString());
				if (!matcher1.matches()) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone_error));
					return;
				}
				// Network is checked last, so an offline user still sees field errors first.
				if (!isConnectIsNomarl()){
					ToastUtil.showToast(AccountOpenActivity.this, getResources().getString(R.string.net_error));
					return;
				}
				goToNext();
			}
		});
		
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置edt输入限制
		edtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Picks the length cap from the content: an all-Latin-letter name such as "Smith"
				// gets 30, and any other character, such as Chinese or a digit, gives 15. Empty
				// text also matches the pattern, so it gets 30.
				String account = edtName.getText().toString();
				String reg1 = "^[a-zA-Z]*";
				Pattern pattern1 = Pattern.compile(reg1);
				Matcher matcher1 = pattern1.matcher(account);
				if (matcher1.matches()) {
					edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
				}else {
					edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
				}
				getText();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// These remaining watchers only refresh the next button's state.
		edtIdNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtAccountNO.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtAccountPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtAccountCVN2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				getText();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	/**
	 * 确认按钮背景变化
	 */
	private void getText(){
		// Reads every field on each call and sets the button's enabled flag and background
		// together, so the two never disagree.
		String name=edtName.getText().toString();
		String idtype=edtIdType.getText().toString();
		String idno=edtIdNo.getText().toString();
		String payAccount=edtAccountNO.getText().toString();
		String phone=edtAccountPhone.getText().toString();
			// Here the prompt is matched with a literal substring rather than the resource string
			// used by the click validation.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idtype) && !idtype.contains("证件类型") && !TextUtils.isEmpty(idno)
					&& !TextUtils.isEmpty(payAccount) && !TextUtils.isEmpty(phone)) {
				// For credit, both CVN2 and a chosen expiry must also be present. Otherwise the
				// button falls back to disabled.
				if ("2".equals(cardType)) {
					String cvn2 = edtAccountCVN2.getText().toString();
					String ExpireDate = edtLimitTime.getText().toString();
					if (!TextUtils.isEmpty(cvn2) && !TextUtils.isEmpty(ExpireDate) && !ExpireDate.contains("有效期")) {
						btn_account_open_next.setEnabled(true);
						btn_account_open_next.setBackgroundResource(R.drawable.button);
					}else {
						btn_account_open_next.setEnabled(false);
						btn_account_open_next.setBackgroundResource(R.drawable.press_button);
					}
				}else {
					btn_account_open_next.setEnabled(true);
					btn_account_open_next.setBackgroundResource(R.drawable.button);
				}
			}else {
				btn_account_open_next.setEnabled(false);
				btn_account_open_next.setBackgroundResource(R.drawable.press_button);
			}
	}


	/**
	 * 下一步
	 */
	private void goToNext() {
		// Called only after the click validation passes, so every field read here is non-empty.
		Intent intent = new Intent(this, GetSmsActivity.class);
		OpenAccountInfo info = new OpenAccountInfo();
		info.setCustName(edtName.getText().toString());
		String idType = edtIdType.getText().toString();
		//01：身份证；02：军官证；03：护照；04：回乡证；05：台胞证；06：警官证；07：士兵证；09：其它；
		String strIdType = "01";
		// Keywords are tested in order and the first hit wins. A label matching none of them keeps
		// the "01" default.
		if (idType.contains("身份")){
			strIdType = "01";
		} else if (idType.contains("军官")){
			strIdType = "02";
		} else if (idType.contains("护照")){
			strIdType = "03";
		} else if (idType.contains("回乡")){
			strIdType = "04";
		} else if (idType.contains("台胞")){
			strIdType = "05";
		} else if (idType.contains("警官")){
			strIdType = "06";
		} else if (idType.contains("士兵")){
			strIdType = "07";
		} else if (idType.contains("其它")){
			strIdType = "09";
		}
		info.setIdType(strIdType);
		info.setIdNo(edtIdNo.getText().toString());
		info.setCardType(cardType);
		if ("2".equals(cardType)) {
			info.setCvn2(edtAccountCVN2.getText().toString());
			// 有效期
			String limitTime = edtLimitTime.getText().toString().replaceAll("-", "");
			if (limitTime.length() > 2) {
				info.setExpired(limitTime.substring(2 , limitTime.length())); // 取读年和月
			}
		}
		info.setPayAccount(edtAccountNO.getText().toString());
		info.setMobileNo(edtAccountPhone.getText().toString());
		// The bean travels under the "openAccountInfo" key, so the receiving screen must read the
		// same key.
		intent.putExtra("openAccountInfo", info);
		startActivity(intent);
	}

	/**
	 * This activity handles every click here. The overlay roots are included so that tapping the
	 * backdrop closes a picker, as the cancel buttons do.
	 */
	private void initClickListener() {
		edtLimitTime.setOnClickListener(this);
		tv_LimitTime_cancle.setOnClickListener(this);
		tv_LimitTime_sure.setOnClickListener(this);
		edtIdType.setOnClickListener(this);
		tv_IdType_cancle.setOnClickListener(this);
		tv_placeIdType_sure.setOnClickListener(this);
		rl_LimitTime.setOnClickListener(this);
		rl_IdType.setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// One listener serves all three wheels, so the source wheel decides which current value is
		// refreshed.
		if (wheel == wh_LimitTime_time) {
			updateTime();
		}else if(wheel == wh_IdType_time){
			updateTimeIdType();
		}else if(wheel == wh_LimitTime_month){
			updateTimeMonth();
		}
	}

	public void getYear(){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// For current year Y, the array holds 2118 − Y labels, from Y up to 2117, each with the 年
		// suffix.
		yearData = new String[2118 - year];
		// The loop fills labels only when the year is non-zero and below 2118.
		if (year != 0 && year < 2118) {
			for (int i = year ; i < 2118 ; i++) {
				yearData[i-year] = i + "年";
			}
		}
	}

	@Override
	public void onClick(View v){
		// Hides the keyboard before any picker opens, so it does not cover the overlay.
		hintKbTwo();
		switch (v.getId()) {
			case R.id.edt_id_type:
				rl_IdType.setVisibility(View.VISIBLE);

				// Opening resets the wheel to its first item and sets currentIdType to match,
				// because onChanged fires only when the wheel moves.
				wh_IdType_time.addChangingListener(this);
				wh_IdType_time.setViewAdapter(new ArrayWheelAdapter<String>(this, idTypeData));
				// 设置可见条目数量
				wh_IdType_time.setVisibleItems(7);
				wh_IdType_time.setCurrentItem(0);
				currentIdType = idTypeData[0];
				break;
			case R.id.tv_IdType_cancle:
			case R.id.rl_IdType:
				rl_IdType.setVisibility(View.GONE);
				break;
			case R.id.tv_placeIdType_sure:
				rl_IdType.setVisibility(View.GONE);
				// Confirm copies the remembered selection and switches to the dark text colour.
				// getText then re-checks the button, since ID type is a required field.
				edtIdType.setText(currentIdType);
				edtIdType.setTextColor(Color.parseColor("#282828"));
				getText();
				break;
			case R.id.edt_account_limit_time:
				// The year list is rebuilt before the adapter is set, so the wheel always starts
				// at the current year.
				getYear();
				rl_LimitTime.setVisibility(View.VISIBLE);

				wh_LimitTime_time.addChangingListener(this);
				wh_LimitTime_time.setViewAdapter(new ArrayWheelAdapter<String>(this, yearData));
				wh_LimitTime_time.setVisibleItems(7);
				wh_LimitTime_time.setCurrentItem(0);
				currentTime = yearData[0];


				wh_LimitTime_month.addChangingListener(this);
				wh_LimitTime_month.setViewAdapter(new ArrayWheelAdapter<String>(this, monthData1));
				wh_LimitTime_month.setVisibleItems(7);
				wh_LimitTime_month.setCurrentItem(0);
				currentTimeMonth = monthData1[0];
				break;
			case R.id.tv_LimitTime_cancle:
			case R.id.rl_LimitTime:
				rl_LimitTime.setVisibility(View.GONE);
				break;
			case R.id.tv_LimitTime_sure:
				try {
					rl_LimitTime.setVisibility(View.GONE);
					// Strips the suffixes and pads single-digit months: 7月 becomes 7 and then 07,
					// giving year-07. Any exception is printed and the field keeps its old text.
					String year = currentTime.replace("年", "");
					String month = currentTimeMonth.replace("月", "");
					if (month.length() < 2) {
						month = String.format("%02d", Integer.valueOf(month));
					}
					edtLimitTime.setText(year + "-" + month);
					edtLimitTime.setTextColor(Color.parseColor("#282828"));
					getText();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	private void updateTime() {
		// 当waidge在选择的状态下时，得到现在选中的值
		int start = wh_LimitTime_time.getCurrentItem();
		// The wheel index maps straight into yearData, built by getYear when the picker opened.
		currentTime = yearData[start];

	}
	private void updateTimeIdType() {
		// 当waidge在选择的状态下时，得到现在选中的值
		int start = wh_IdType_time.getCurrentItem();
		currentIdType= idTypeData[start];
	}
	private void updateTimeMonth() {
		// 当waidge在选择的状态下时，得到现在选中的值
		try {
			int start = wh_LimitTime_month.getCurrentItem();
			// The index maps into the twelve month labels; an exception is printed and the
			// previous month is kept.
			currentTimeMonth= monthData1[start];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 隐藏系统键盘
	 */
	public void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only when some view has focus and a window token, since hiding needs that token.
		if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			boolean isOpen = imm.isActive();
			if (isOpen && imm != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
	}
	private void showContent(TextView content, String strText) {
		// Renders the resource text as HTML so its links become spans, then moves focus-free taps
		// through LinkMovementMethod.
		content.setText(Html.fromHtml(strText));
		content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = content.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) content.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span, including any styling from the HTML. Only the link
			// ranges are then re-added, as MyURLSpan over the same start and end offsets.
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			content.setText(style);
		}

	}
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Links are drawn without underline in a fixed blue, whatever the TextView's link
			// colour.
			ds.setUnderlineText(false); //下划线
			ds.setColor(Color.parseColor("#1E82D2"));
		}
		@Override
		public void onClick(View widget) {
			// A URL containing "notice" only shows a toast. Otherwise a URL containing "phone"
			// opens the dialer with everything after "phone=", so a URL with both words takes the
			// notice branch.
			if(!TextUtils.isEmpty(mUrl)&&mUrl.contains("notice")){
				//查看银行协议
				ToastUtil.showToast(AccountOpenActivity.this,"查看银行协议");
			}else if(!TextUtils.isEmpty(mUrl)&&mUrl.contains("phone")){
				String phone = mUrl.substring(mUrl.indexOf("phone=")+6,mUrl.length());
				//拨打号码跳转
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
				AccountOpenActivity.this.startActivity(intent);
			}
		}
	}
	/**
	 * 切换网络，判断连接是否正常
	 */
	private boolean isConnectIsNomarl() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Reports true only when there is an active network and it is available. A null active
		// network counts as offline.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
}
