/*
 * Shows a six-box PIN pad in a popup, collects the pressed keys in mList, and checks them with the
 * server as soon as the sixth digit arrives. Each key click goes through itemsOnClick1 to
 * parseActionType, which edits mList and redraws the boxes with updateUi. The sixth add instead
 * calls onLineVerifyPassword, which Base64-encodes the joined digits and posts them with the
 * account ID via onLineVerifyCard. The HTTP callbacks pass the reply to checkVerifyResult. That
 * step either reports success through PwdVerifyCallback or shows a message and clears mList so
 * entry starts over. mList and password are shared by all of these steps.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.entity.req.AccVPwdReq;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * @说明：支付密码键盘
 */
@SuppressLint("InflateParams")
public class PasswordPopupWindow1 extends PopupWindow {

	private View mMenuView;
	private TextView box1, box2, box3, box4, box5, box6;

	private Context mContext;
	/**
	 * Entered key values in order; parseActionType keeps this at no more than six entries, one per
	 * display box.
	 */
	private ArrayList<String> mList = new ArrayList<>();

	private ImageView pay_keyboard_one;

	private ImageView pay_keyboard_two;

	private ImageView pay_keyboard_three;

	private ImageView pay_keyboard_four;

	private ImageView pay_keyboard_five;

	private ImageView pay_keyboard_sex;

	private ImageView pay_keyboard_seven;

	private ImageView pay_keyboard_eight;

	private ImageView pay_keyboard_nine;

	private ImageView pay_keyboard_space;

	private ImageView pay_keyboard_zero;

	private ImageView pay_keyboard_del;
	/**
	 * Holds the joined digits and then their Base64 form during verification; updateUi resets it
	 * to empty whenever the list is emptied.
	 */
	private String password = "";
	/**
	 * Receives the verification outcome; in this class it is only invoked, with true, when the
	 * server returns the success code.
	 */
	private PwdVerifyCallback mCallback;

	public PasswordPopupWindow1(final Activity context, PwdVerifyCallback callback) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_paypassword, null);
		mContext = context;
		mCallback = callback;
		/** ///////////键盘控件初始化//////////////////////// */
		pay_keyboard_one = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_one);
		pay_keyboard_two = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_two);
		pay_keyboard_three = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_three);
		pay_keyboard_four = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_four);
		pay_keyboard_five = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_five);
		pay_keyboard_sex = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_sex);
		pay_keyboard_seven = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_seven);
		pay_keyboard_eight = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_eight);
		pay_keyboard_nine = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_nine);
		pay_keyboard_space = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_space);
		pay_keyboard_zero = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_zero);
		pay_keyboard_del = (ImageView) mMenuView.findViewById(R.id.pay_keyboard_del);

		pay_keyboard_one.setOnClickListener(itemsOnClick1);
		pay_keyboard_two.setOnClickListener(itemsOnClick1);
		pay_keyboard_three.setOnClickListener(itemsOnClick1);
		pay_keyboard_four.setOnClickListener(itemsOnClick1);
		pay_keyboard_five.setOnClickListener(itemsOnClick1);
		pay_keyboard_sex.setOnClickListener(itemsOnClick1);
		pay_keyboard_seven.setOnClickListener(itemsOnClick1);
		pay_keyboard_eight.setOnClickListener(itemsOnClick1);
		pay_keyboard_nine.setOnClickListener(itemsOnClick1);
		pay_keyboard_space.setOnClickListener(itemsOnClick1);
		pay_keyboard_zero.setOnClickListener(itemsOnClick1);
		pay_keyboard_del.setOnClickListener(itemsOnClick1);

		box1 = (TextView) mMenuView.findViewById(R.id.pay_box1);
		box2 = (TextView) mMenuView.findViewById(R.id.pay_box2);
		box3 = (TextView) mMenuView.findViewById(R.id.pay_box3);
		box4 = (TextView) mMenuView.findViewById(R.id.pay_box4);
		box5 = (TextView) mMenuView.findViewById(R.id.pay_box5);
		box6 = (TextView) mMenuView.findViewById(R.id.pay_box6);

		// 设置弹出窗体的View
		setContentView(mMenuView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Touches above the top of the pay_input view count as outside the keypad, and the
				// popup is dismissed on finger-up there. Returning true consumes every touch that
				// reaches the root view.
				int height = mMenuView.findViewById(R.id.pay_input).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 按键监听
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pay_keyboard_one:
					parseActionType(KeyboardEnum.one);
					break;
				case R.id.pay_keyboard_two:
					parseActionType(KeyboardEnum.two);
					break;
				case R.id.pay_keyboard_three:
					parseActionType(KeyboardEnum.three);
					break;
				case R.id.pay_keyboard_four:
					parseActionType(KeyboardEnum.four);
					break;
				case R.id.pay_keyboard_five:
					parseActionType(KeyboardEnum.five);
					break;
				case R.id.pay_keyboard_sex:
					parseActionType(KeyboardEnum.sex);
					break;
				case R.id.pay_keyboard_seven:
					parseActionType(KeyboardEnum.seven);
					break;
				case R.id.pay_keyboard_eight:
					parseActionType(KeyboardEnum.eight);
					break;
				case R.id.pay_keyboard_nine:
					parseActionType(KeyboardEnum.nine);
					break;
				// The spare key has no action, so pressing it neither edits the entry nor redraws.
				case R.id.pay_keyboard_space:
					break;
				case R.id.pay_keyboard_zero:
					parseActionType(KeyboardEnum.zero);
					break;
				case R.id.pay_keyboard_del:
					parseActionType(KeyboardEnum.del);
					break;
			}
		}
	};

	/**
	 * 处理按键动作
	 *
	 * @param ke
	 */
	private void parseActionType(KeyboardEnum ke) {
		// With five digits already entered, the sixth add fills the last box and starts
		// verification at once. Later adds are ignored while six are held, so the list must be
		// cleared by a failed check or shortened with delete before typing again. Example:
		// [1,2,3,4,5] plus 6 gives [1,2,3,4,5,6], all six boxes are filled and the request is
		// sent.
		if (ke.getType() == KeyboardEnum.ActionEnum.add) {
			if (mList.size() >= 6) {
				return;
			} else if (mList.size() == 5) {
				mList.add(ke.getValue());

				updateUi(mList);

				//联网验证，密码立即输入
				onLineVerifyPassword(mList);
				return;
			} else {
				mList.add(ke.getValue());
			}
		} else if (ke.getType() == KeyboardEnum.ActionEnum.delete) {
			// Delete on an empty list is a no-op; otherwise the last entry is removed, which also
			// works after six digits have been sent.
			if (mList.size() <= 0) {
				return;
			} else {
				mList.remove(mList.size() - 1);
			}
		} else if (ke.getType() == KeyboardEnum.ActionEnum.longClick) {
			// A long-click action wipes the whole entry before the redraw below.
			mList.clear();
		} else {
			// Any other action type returns without redrawing.
			return;
		}

		updateUi(mList);
	}

	/**
	 * 联网验证密码
	 */
	private void onLineVerifyPassword(ArrayList<String> mList) {
		// The string is rebuilt from empty so nothing from an earlier attempt is prefixed; e.g.
		// [1,2,3,4,5,6] joins to "123456" before encoding.
		password = "";
		for (String str : mList) {
			password += str;
		}
		// NO_WRAP keeps the Base64 output on one line with no trailing newline; getBytes uses the
		// platform default charset.
		password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
		String account = HBApplication.getAccId();

		AccVPwdReq req = new AccVPwdReq();
		req.setCONSUMEPWD(password);
		req.setACCID(account);
		onLineVerifyCard(req, password);
	}

	/**
	 * 联网验证CONSUMEPWD
	 *
	 * @param infoReq
	 */
	public void onLineVerifyCard(AccVPwdReq infoReq, final String password) {
		// Serialises the request to JSON and posts it to the server base URL plus the path read
		// from config key online_check_pwd_url; the reply reaches the callback as a CardVerRsp.
		final Gson gson = new Gson();
		String msg = gson.toJson(infoReq);
		AsyncHttpHelper
				.getInstance()
				.post(mContext,
						HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "online_check_pwd_url"),
						msg, new HttpCallBack<CardVerRsp>() {
							public void onSuccess(int statusCode, Header[] headers, String responseString, CardVerRsp cardVerRsp) {
								checkVerifyResult(cardVerRsp, password);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CardVerRsp cardVerRsp) {
								super.onFailure(statusCode, headers, throwable, responseString, cardVerRsp);
								// On a transport failure the entry is cleared and the boxes
								// emptied so the user can type again; mCallback is not invoked.
								mList.clear();
								updateUi(mList);
							}
						});
	}

	/**
	 * 校验密码验证结果
	 *
	 * @param cardVerRsp
	 */
	private void checkVerifyResult(CardVerRsp cardVerRsp, String password) {
		String retcode = cardVerRsp.getRETCODE();

		// An empty result code shows the null-result message. The code "AAAAAAA" is treated as
		// success: the Base64 password goes to mCallback and the entry is left unchanged, with no
		// redraw. Any other code is looked up with SharedPreferencesUtil.getErrorCode and shown,
		// falling back to a generic error string when no text is found.
		if (TextUtils.isEmpty(retcode)) {
			ToastUtil.showToast(mContext, R.string.null_card_pwd, Toast.LENGTH_SHORT);
			mList.clear();
		} else if (retcode.equals("AAAAAAA")) {
			mCallback.onResult(true, password);
			return;
		} else if (!TextUtils.isEmpty(retcode)) {
			String errMsg = SharedPreferencesUtil.getErrorCode(retcode);
			if (!TextUtils.isEmpty(errMsg)) {
				ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(mContext, R.string.error_card_pwd, Toast.LENGTH_SHORT);
			}
			mList.clear();
		} else {
			ToastUtil.showToast(mContext, R.string.error_card_pwd, Toast.LENGTH_SHORT);
			mList.clear();
		}
		// Every failure path above cleared mList, so this redraw empties all six boxes and resets
		// password.
		updateUi(mList);
	}

	/**
	 * 更新键盘界面
	 *
	 * @param list
	 */
	public void updateUi(ArrayList<String> list) {
		// Fills the first list.size() boxes from the list in order and blanks the rest; a size
		// above six matches no branch and leaves the boxes unchanged. Example: size 3 shows
		// entries in boxes 1 to 3 and empties boxes 4 to 6.
		if (list.size() == 0) {
			box1.setText("");
			box2.setText("");
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
			password = "";
		} else if (list.size() == 1) {
			box1.setText(list.get(0));
			box2.setText("");
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (list.size() == 2) {
			box1.setText(list.get(0));
			box2.setText(list.get(1));
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (list.size() == 3) {
			box1.setText(list.get(0));
			box2.setText(list.get(1));
			box3.setText(list.get(2));
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (list.size() == 4) {
			box1.setText(list.get(0));
			box2.setText(list.get(1));
			box3.setText(list.get(2));
			box4.setText(list.get(3));
			box5.setText("");
			box6.setText("");
		} else if (list.size() == 5) {
			box1.setText(list.get(0));
			box2.setText(list.get(1));
			box3.setText(list.get(2));
			box4.setText(list.get(3));
			box5.setText(list.get(4));
			box6.setText("");
		} else if (list.size() == 6) {
			box1.setText(list.get(0));
			box2.setText(list.get(1));
			box3.setText(list.get(2));
			box4.setText(list.get(3));
			box5.setText(list.get(4));
			box6.setText(list.get(5));
		}
	}

	/**
	 * 密码校验结果回调接口
	 */
	public interface PwdVerifyCallback {
		/**
		 * 密码验证结果回调
		 * @param isVerified
		 * @param pwd
		 */
		void onResult(boolean isVerified, String pwd);
	}
}
