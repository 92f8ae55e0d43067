/*
 * Loads a bundled pipe page in a BaseWebView and hands it a request passed in by the launching
 * Intent. init stores the rawJsonResponse extra before loading the page, and the page's
 * openAccountOne action later returns its reqUrl and reqMsg through the callback bridge. The
 * handler also serves toast, close and loading actions, and the back key closes the activity.
 */
package mall;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.MallSelectPayTypeWindow;
import com.seltarix.icm.nczyxy.activity.PasswordPayPopupWindow;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import webkit.BaseWebView;
import webkit.JavascriptProtocol;
import webkit.KeyBoardListener;

public class OAOWebViewActivity extends WebViewBaseActivity implements BaseWebView.WebViewClientListener {
	static final String QRCODE_URL = "QRCODE_URL";
	static final String QRCODE_MERCHANT = "QRCODE_MERCHANT";
	static final String QRCODE_VALUE = "QRCODE_VALUE";
	/**
	 * Static and shared across instances; onDestroy clears it only while it still refers to this
	 * instance's own dialog.
	 */
	public static ICMProgressDialog m_pDialog;
	private ICMProgressDialog mOwnDialog;
	String mBackCallbackKey;
	String mBackPressedCallbackKey;
	WebViewMessageHandler mWebViewMessageHandler;
	BaseWebView mWebview;
	private static final String URL_PREFIX = "file:///android_asset/h5/views/pipe.html";
	private static final String URL_BASE = "file:///android_asset/";
	String securityCallBack;
	static PasswordPayPopupWindow passWindow;
	static MallSelectPayTypeWindow passWindowPayType;
	/**
	 * Set in init before the page loads and read by openAccountOne; it must be a JSON object with
	 * a reqUrl string and a reqMsg string that itself holds JSON object text.
	 */
	String rawJsonResponse;

	@Override
	protected void onResume() {
		super.onResume();
		mWebview.resumeTimers();
	}

	public void show() {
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
		// Leaves the shared dialog alone if a newer instance has replaced it.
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
		webview.init(this).setWebViewClientListener(this)
				.setMessageHandler(mWebViewMessageHandler = new WebViewMessageHandler(webview, this));
		mWebview = webview;

		m_pDialog = mOwnDialog = new ICMProgressDialog(OAOWebViewActivity.this);

		// Resize for the soft keyboard so inputs stay visible, and start with it hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);
		//////// 软键盘监听///////////////////////////////
		KeyBoardListener.getInstance(this).init();
	}

	@Override
	protected void init(Intent intent) {
		rawJsonResponse = intent.getStringExtra("rawJsonResponse");
		mWebview.loadUrl(URL_PREFIX);
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {

	}

	@java.lang.Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches close the activity, so back never steps through WebView history on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebview.canGoBack()) {
				finish();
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
		ToastUtil.showToast(OAOWebViewActivity.this, msg, Toast.LENGTH_SHORT);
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
		OAOWebViewActivity mActivity;
		private static final String _KEY_URL = "url";
		private static final String _KEY_REQUEST_OBJ = "requestObj";
		private static final String _KEY_RESPONSE = "response";
		private static final String _KEY_SUCCESS = "success";
		public String securityCallBack = "";

		WebViewMessageHandler(BaseWebView webview, OAOWebViewActivity activity) {
			this.mWebview = webview;
			this.mActivity = activity;
		}

		@JavascriptProtocol(action = "openAccountOne")
		public void openAccountOne(JSONObject message, String callbackKey) {
			try{
				JSONObject jsonObject=new JSONObject(rawJsonResponse);
				JSONObject messageRep=new JSONObject();
				messageRep.put("reqUrl",jsonObject.getString("reqUrl"));
				messageRep.put("reqMsg",new JSONObject(jsonObject.getString("reqMsg")));
				doCallback(callbackKey, true,messageRep.toString());
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptProtocol(action = "showToast")
		public void showToast(JSONObject message, String callbackKey) {
			// Toast and close actions send nothing back to the page.
			String msg = message.optString("message");
			showToastLocal(msg);
		}

		@JavascriptProtocol(action = "existActivity")
		public void existActivity(JSONObject message, String callbackKey) {
			finish();
		}

		@JavascriptProtocol(action = "showLoading")
		public void showLoading(JSONObject message, String callbackKey) {
			mActivity.showLoading();
		}

		/**
		 * Null or empty text becomes an empty response object; text that is not a JSON object is
		 * only logged, and no callback is sent.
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

	}
}
