/*
 * Hosts the mall pages bundled in the app's assets inside a BaseWebView and answers the page's
 * bridge actions through the inner WebViewMessageHandler. The page calls an action by name. The
 * handler reads the message JSON, gathers data from HBApplication, the stored login UserInfo or a
 * server reply, and sends the page's callback key a JSON object with a success flag and a
 * response. Payment runs in order: showKeyBoard stores the key, loadData fills the shared list
 * field, then the pay-type popup opens, then the password popup, whose result goes back on that
 * stored key. A back press first asks the page through evaluateJavascript before stepping back in
 * WebView history.
 */
package mall;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.MallSelectPayTypeWindow;
import com.seltarix.icm.nczyxy.activity.PasswordPayPopupWindow;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import webkit.BaseWebView;
import webkit.JavascriptProtocol;
import webkit.KeyBoardListener;

public class MallWebviewActivity extends WebViewBaseActivity implements BaseWebView.WebViewClientListener {
	static final String QRCODE_URL = "QRCODE_URL";
	static final String QRCODE_MERCHANT = "QRCODE_MERCHANT";
	static final String QRCODE_VALUE = "QRCODE_VALUE";
	/**
	 * Static, so every instance of this class shares it, and the instance that ran initViews last
	 * owns it; mOwnDialog remembers which dialog this instance created.
	 */
	public static ICMProgressDialog m_pDialog;
	private ICMProgressDialog mOwnDialog;
	String mBackCallbackKey;
	String mBackPressedCallbackKey;
	WebViewMessageHandler mWebViewMessageHandler;
	BaseWebView mWebview;
	private static final String URL_PREFIX = "file:///android_asset/h5/views/index.html";
	private static final String URL_MYORDER = "file:///android_asset/h5/views/myorder.html";
	private static final String URL_BASE = "file:///android_asset/";

	String securityCallBack;
	/**
	 * Account list from the latest loadData reply; onItemClick indexes it by the popup row
	 * position, so it must hold the same entries the pay-type window was built from.
	 */
	private List<CardInfo> list;
	/**
	 * Both popups are static and outlive a single instance; onItemClick dismisses the pay-type
	 * window before it creates the password window.
	 */
	static PasswordPayPopupWindow passWindow;
	static MallSelectPayTypeWindow passWindowPayType;
	/**
	 * When true, showKeyBoard only records the callback key and does not start loadData.
	 */
	private boolean isSecutityAuth=false;

	@Override
	protected void onResume() {
		super.onResume();
		// WebView timers are process-wide, so this resume and the pause in onPause affect every
		// WebView in the app, not only this page.
		mWebview.resumeTimers();
	}

	public void show() {
		// show and hide act on the static dialog, which may belong to a newer instance, and need
		// initViews to have run first.
		m_pDialog.show();
	}

	public void hide() {
		m_pDialog.hide();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebview.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		// The shared static is cleared only if it still points at this instance's dialog, so
		// destroying an older page leaves a newer page's dialog in place.
		if (mOwnDialog != null) {
			mOwnDialog.dismiss();
			if (m_pDialog == mOwnDialog) {
				m_pDialog = null;
			}
			mOwnDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void initViews() {
		BaseWebView webview = (BaseWebView) findViewById(R.id.webview);
		// The handler is registered on the webview so bridge actions reach its annotated methods;
		// it gets the webview directly because mWebview is assigned only after this call.
		webview.init(this).setWebViewClientListener(this)
				.setMessageHandler(mWebViewMessageHandler = new WebViewMessageHandler(webview, this));
		mWebview = webview;

		m_pDialog = mOwnDialog = new ICMProgressDialog(MallWebviewActivity.this);

		// ADJUST_RESIZE shrinks the layout when the soft keyboard opens so page inputs stay
		// visible; STATE_HIDDEN keeps the keyboard closed on entry.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);
		//////// 软键盘监听///////////////////////////////
		KeyBoardListener.getInstance(this).init();
	}

	@Override
	protected void init(Intent intent) {
		String pageTag = intent.getStringExtra("pageTag");
		if (TextUtils.isEmpty(pageTag)) {
		}
		// Each launch loads the bundled mall index page.
		mWebview.loadUrl(URL_PREFIX);//商城地址
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {

	}

	@java.lang.Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: with WebView history the page is asked first, without it the
		// activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebview.canGoBack()) {
				testEvaluateJavascript();
				return true;
			}else
			{
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(19)
	private void testEvaluateJavascript() {
		// evaluateJavascript needs API 19 and hands back the JavaScript result JSON-encoded: a
		// return of -1 arrives as "-1" and closes the activity, while anything else, including
		// "null" when the function returns nothing, steps the WebView back one page.
		mWebview.evaluateJavascript("onKeyDown()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				if ("-1".equals(s)) {
					finish();
					return;
				}
				mWebview.goBack();
			}
		});
	}

	public void showToastLocal(String msg) {
		ToastUtil.showToast(MallWebviewActivity.this, msg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onPageFinished(WebView webview, String url) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		return false;
	}

	public class WebViewMessageHandler implements BaseWebView.MessageHandler {
		BaseWebView mWebview;
		MallWebviewActivity mActivity;
		private static final String _KEY_URL = "url";
		private static final String _KEY_REQUEST_OBJ = "requestObj";
		private static final String _KEY_RESPONSE = "response";
		private static final String _KEY_SUCCESS = "success";
		public String securityCallBack = "";

		WebViewMessageHandler(BaseWebView webview, MallWebviewActivity activity) {
			this.mWebview = webview;
			this.mActivity = activity;
		}

		@JavascriptProtocol(action = "httpPost")
		public void httpPost(JSONObject message, String callbackKey) {
			String url = message.optString("url");
			String requestObj = message.optString("requestObj");
			String utoken = HBApplication.getToken();
			String mobileno = HBApplication.getMOBILENO();
			Gson gson = new Gson();
			Map map = gson.fromJson(requestObj, Map.class);
			map.put("token", utoken);
			map.put("mobile", mobileno);
			httpPost(url, gson.toJson(map), callbackKey);
		}

		public void httpPost(String url, String requestObj, final String callbackKey) {
			// The page passes a path relative to HBApplication.REQURL. A success reply reaches
			// the page's callback with its data. A failure goes to the base handler, and the page
			// is called back with success 0.
			AsyncHttpHelper.getInstance().post(MallWebviewActivity.this, HBApplication.REQURL + url, requestObj, new HttpCallBack<String>() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String u, String data) {
							doCallback(callbackKey, true, data);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String u, String data) {
							super.onFailure(statusCode, headers, throwable, u, data);
							// Passing a null response makes the page receive just {"success":0}.
							doCallback(callbackKey, false, (JSONObject) null);
						}
					}
			);
		}

		@JavascriptProtocol(action = "getOrgId")
		public void getOrgId(JSONObject message, String callbackKey) {
			// Gson leaves out null map values, so a null org id reaches the page as
			// {"success":1,"response":{}}.
			String orgId = HBApplication.getOrgId();
			Gson gson = new Gson();
			Map map = new HashMap();
			map.put("ORGID", orgId);
			doCallback(callbackKey, true, gson.toJson(map));
		}
		@JavascriptProtocol(action = "showKeyBoard")
		public void showKeyBoard(JSONObject message, String callbackKey) {
			// The key is stored first because the reply is sent later, from the password popup in
			// onItemClick, not from this method.
			securityCallBack = callbackKey;
			if(isSecutityAuth) return;
			loadData();
		}

		@JavascriptProtocol(action = "getAccId")
		public void getAccId(JSONObject message, String callbackKey) {
			String accId = HBApplication.getAccId();
			Gson gson = new Gson();
			Map map = new HashMap();
			map.put("ACCID", accId);
			doCallback(callbackKey, true, gson.toJson(map));
		}

		@JavascriptProtocol(action = "createOrder")
		public void createOrder(JSONObject message, String callbackKey) {

			// With no stored login the page gets no callback at all. termNo comes from
			// TelephonyManager.getDeviceId, which requires the phone-state permission.
			UserInfo userinfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
			TelephonyManager tm = (TelephonyManager) MallWebviewActivity.this.getSystemService(TELEPHONY_SERVICE);
			if (userinfo != null) {
				String accId = userinfo.getACCID();
				String nickName = userinfo.getNICKNAME();
				String customerCode = userinfo.getACCCODE();
				String customerName = userinfo.getACCNAME();
				String  deviceId=tm.getDeviceId();
				Gson gson = new Gson();
				Map map = new HashMap();
				map.put("customerId", accId);
				map.put("customerCode", customerCode);
				map.put("nickName", nickName);
				map.put("customerName", customerName);
				map.put("termNo", deviceId);
				doCallback(callbackKey, true, gson.toJson(map));
			}
		}
		@JavascriptProtocol(action = "getcustomerCode")
		public void getcustomerCode(JSONObject message, String callbackKey) {

			// As in createOrder, no callback is sent when no UserInfo is stored.
			UserInfo userinfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");

			if (userinfo != null) {
				String customerCode = userinfo.getACCCODE();
				Gson gson = new Gson();
				Map map = new HashMap();
				map.put("customerCode", customerCode);
				doCallback(callbackKey, true, gson.toJson(map));
			}
		}
		@JavascriptProtocol(action = "showToast")
		public void showToast(JSONObject message, String callbackKey) {
			String msg = message.optString("message");
			// Toast and close actions never answer the page's callback key.
			showToastLocal(msg);
		}

		@JavascriptProtocol(action = "existActivity")
		public void existActivity(JSONObject message, String callbackKey) {
			finish();
		}
		@JavascriptProtocol(action = "openPage")
		public void openPage(JSONObject message, String callbackKey) {
			MallWebviewActivity activity = mActivity;
			String pageTag = message.optString("pageTag");
			String pageTitle = message.optString("pageTitle");
			JSONObject paramsObj = message.optJSONObject("paramsObj");
			boolean finishSelf = message.optBoolean("finishSelf");

			// Opens a new instance of this activity carrying pageTag, pageTitle ("" if absent) and
			// paramsJson ("{}" if absent). finishSelf true replaces this page; otherwise request
			// code 1 keeps this page underneath.
			Intent intent = new Intent(activity.getApplicationContext(), MallWebviewActivity.class);
			intent.putExtra("pageTag", pageTag);
			intent.putExtra("pageTitle", TextUtils.isEmpty(pageTitle) ? "" : pageTitle);
			intent.putExtra("paramsJson", paramsObj == null ? "{}" : paramsObj.toString());
			if (finishSelf) {
				activity.startActivity(intent);
				activity.finish();
			} else {
				activity.startActivityForResult(intent, 1);
			}
		}

		@JavascriptProtocol(action = "showLoading")
		public void showLoading(JSONObject message, String callbackKey) {
			// Both loading actions delegate to the base activity's loading indicator.
			mActivity.showLoading();
		}

		@JavascriptProtocol(action = "hidLoading")
		public void hidLoading(JSONObject message, String callbackKey) {
			mActivity.hidLoading();
		}

		@JavascriptProtocol(action = "showConfirmDialog")
		public void showConfirmDialog(JSONObject message, String callbackKey) {
			MallWebviewActivity activity = mActivity;
			String title = message.optString("titssle");
			String confirm = message.optString("confirm");
			String cancel = message.optString("cancel");
		}

		/**
		 * Sends {"success":1 or 0,"response":…}, leaving response out when null; a JSONException
		 * is only logged and then the page gets no callback.
		 */
		private void doCallback(String callbackKey, boolean success, JSONObject response) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(_KEY_SUCCESS, success ? 1 : 0);
				if (response != null) {
					jsonObj.put(_KEY_RESPONSE, response);
				}
				mWebview.doJsCallback(callbackKey, jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses the response text: null or empty becomes {}, and text that is not a JSON object,
		 * such as "[1]", throws JSONException, which is logged with no callback sent.
		 */
		private void doCallback(String callbackKey, boolean success, String response) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(_KEY_SUCCESS, success ? 1 : 0);
				jsonObj.put(_KEY_RESPONSE, TextUtils.isEmpty(response) ? new JSONObject("{}") : new JSONObject(response));
				mWebview.doJsCallback(callbackKey, jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		private void doCallback2(String callbackKey, boolean success, String response) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(_KEY_SUCCESS, success ? 1 : 0);
				jsonObj.put(_KEY_RESPONSE, TextUtils.isEmpty(response) ? new JSONObject("{}") : new JSONObject(response));
				mWebview.doJsCallback(callbackKey, response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Puts the value under a caller-chosen top-level key rather than under response, e.g.
		 * {"success":1,"url":"…"}.
		 */
		private void doCallback(String callbackKey, boolean success, String key, String value) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(_KEY_SUCCESS, success ? 1 : 0);
				jsonObj.put(key, value);
				mWebview.doJsCallback(callbackKey, jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 底部弹出PopupWindow
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position selects the account in list, whose ACCOUNTTYPE sets up the password
				// popup.
				if (passWindowPayType != null) {
					passWindowPayType.dismiss();
				}
				if (list != null && list.size() > 0) {
					passWindow = new PasswordPayPopupWindow(MallWebviewActivity.this, list.get(position).getACCOUNTTYPE(), new PasswordPayPopupWindow.PwdVerifyCallback() {
						@Override
						public void onResult(boolean flg, CardInfo info, String msg) {
						}
						@Override
						public void onResult(String msg) {
							// The entered password is Base64-encoded with NO_WRAP so no line
							// breaks appear, e.g. "123456" becomes "MTIzNDU2". It is sent with
							// customerCode and the mapped payType to the key saved by
							// showKeyBoard.
							passWindow.dismiss();
							String acccode = ((UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo")).getACCCODE();
							Gson gson = new Gson();
							Map map = new HashMap();
							map.put("customerCode", acccode);
							map.put("passWord", Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP));
							map.put("payType", getOrderPayType(list.get(position)));
							String json = gson.toJson(map);
							doCallback(securityCallBack, true, json);
						}
					});
					passWindow.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		};

		/**
		 * Posts the current ACCID to the path stored under the config key "payordqr", joined onto
		 * REQURL. Only the reply code AAAAAAA is acted on: an empty RESLIST shows a toast and
		 * closes the activity, and a non-empty one opens the pay-type window. Any other code or a
		 * failed request shows no popup and sends the page no callback.
		 */
		private void loadData() {
			// 请求服务
			if (list != null && list.size() > 0)
				list.clear();
			String accId = HBApplication.getAccId();
			CardListInfoReq req = new CardListInfoReq();
			Gson gson = new Gson();
			req.setACCID(accId);
			String json = gson.toJson(req);
			String reqUrl = ConfigUtil.getPropertiesURL(mActivity, "payordqr");
			AsyncHttpHelper.getInstance().post(mActivity, HBApplication.REQURL + reqUrl, json, new HttpCallBack<CardListInfoRsp>() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String response, CardListInfoRsp resp) {
							if (resp.getRETCODE().equals("AAAAAAA")) {
								list = resp.getRESLIST();
								if (list == null || list.size() <= 0) {
									ToastUtil.showToast(MallWebviewActivity.this, R.string.failure_get_pay_type, Toast.LENGTH_SHORT);
									finish();
									return;
								}

								passWindowPayType = new MallSelectPayTypeWindow(MallWebviewActivity.this, resp.getRESLIST(), onItemClickListener);
								passWindowPayType.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorString, CardListInfoRsp resp) {
							super.onFailure(statusCode, headers, throwable, errorString, resp);
						}
					}
			);
		}
	}
	/**
	 * Maps ACCOUNTTYPE "00" to "1", "06" to "3" and "07" to "2"; any other value, null included,
	 * gives "".
	 */
	private String getOrderPayType(CardInfo content) {
		String payType = "";
		if ("00".equals(content.getACCOUNTTYPE())) {
			payType = "1";
		} else if ("06".equals(content.getACCOUNTTYPE())) {
			payType = "3";
		} else if ("07".equals(content.getACCOUNTTYPE())) {
			payType = "2";
		}
		return payType;
	}

}
