/*
 * OK with exactly six characters calls verify, which picks the request type and endpoint by the
 * card's CARDTYPE and posts the request as JSON. The password travels as Base64 of its bytes,
 * while the callback gets the typed text. On success the popup closes before the callback runs. On
 * failure the field is cleared, a toast shows, and the callback is not called.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.entity.req.AccVPwdReq;
import com.seltarix.icm.nczyxy.entity.req.CardVerReq;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Asks for a card's 6-digit consume password and checks it on the server: an online card
 * (CARDTYPE "1") by its account (online_check_pwd_url), another card by its number (cardV_url).
 * A right password is handed back in plain digits; a wrong one shows the server's message.
 */
public class PasswordPopupWindow extends PopupWindow {

	/**
	 * Only the success path calls it, so ok is always true when it runs.
	 */
	public interface PwdVerifyCallback {
		void onResult(boolean ok, CardInfo card, String plainPwd);
	}

	private final Activity activity;
	private final CardInfo card;
	private final PwdVerifyCallback callback;
	private final EditText input;

	public PasswordPopupWindow(Activity activity, CardInfo card, PwdVerifyCallback callback) {
		// The content view is inflated with no parent; the last argument makes the popup focusable
		// so the field can take keyboard input.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_card_password, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.card = card;
		this.callback = callback;
		input = (EditText) getContentView().findViewById(R.id.card_password_input);
		getContentView().findViewById(R.id.card_password_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = input.getText().toString();
				// Only the length is checked here; the digits themselves are judged by the server
				// reply.
				if (pwd.length() != 6) {
					ToastUtil.showToast(PasswordPopupWindow.this.activity, R.string.card_password_input);
				} else {
					verify(pwd);
				}
			}
		});
	}

	private void verify(final String pwd) {
		// NO_WRAP keeps the Base64 on one line: "123456" becomes "MTIzNDU2".
		String b64 = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
		Object req;
		String key;
		// CARDTYPE "1" takes the account route; any other value, null included, takes the
		// card-number route.
		if ("1".equals(card.getCARDTYPE())) {
			AccVPwdReq r = new AccVPwdReq();
			r.setCONSUMEPWD(b64);
			r.setACCID(HBApplication.getAccId());
			req = r;
			key = "online_check_pwd_url";
		} else {
			CardVerReq r = new CardVerReq();
			r.setCARDNO(card.getCARDNO());
			r.setACCNAME(card.getCUSTOMERNAME());
			r.setCONSUMEPWD(b64);
			r.setALLOWINIT("1");
			req = r;
			key = "cardV_url";
		}
		AsyncHttpHelper.getInstance().post(activity, HBApplication.REQURL + ConfigUtil.getPropertiesURL(activity, key),
				new Gson().toJson(req), new HttpCallBack<CardVerRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String raw, CardVerRsp rsp) {
						// The popup is dismissed before the callback runs, so the callback sees it
						// already closed.
						if (rsp != null && "AAAAAAA".equals(rsp.getRETCODE())) {
							dismiss();
							callback.onResult(true, card, pwd);
						} else {
							input.setText("");
							// A code with a mapped message shows that text; no response, or a code
							// getMsg maps to null, falls back to the network error text.
							String msg = rsp == null ? null : ExceptionMsgUtil.getMsg(rsp.getRETCODE());
							ToastUtil.showToast(activity, msg != null ? msg : activity.getString(R.string.net_error));
						}
					}
				});
	}
}
