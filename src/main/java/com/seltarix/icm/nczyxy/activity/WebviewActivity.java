/*
 * Shows the page named by the "url" intent extra in a BaseWebView with JavaScript on and zoom off,
 * with this activity as client listener and a WebViewMessageHandler as message handler. WebView
 * timers pause and resume with the activity. The back key goes to the page: with history, the
 * page's onKeyDown() script decides between closing and going back. A static progress dialog
 * points at this instance's own dialog, and onDestroy clears it only while it still does, then
 * detaches and destroys the WebView.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;

import webkit.BaseWebView;
import webkit.KeyBoardListener;

public class WebviewActivity extends BaseActivity implements BaseWebView.WebViewClientListener {
	WebView mWebview;
	WebViewMessageHandler	mWebViewMessageHandler;
	String securityCallBack;
	String mBackCallbackKey;
	String mBackPressedCallbackKey;
	/**
	 * Static, so show and hide act on the dialog of whichever instance assigned it last.
	 */
	public static ICMProgressDialog	m_pDialog ;
	static PasswordPayPopupWindow passWindow;
	static MallSelectPayTypeWindow passWindowPayType;
	private ICMProgressDialog mOwnDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		BaseWebView	mWebview;
		mWebview = (BaseWebView) findViewById(R.id.webview);
		this.mWebview = mWebview;
		// The handler is created inline and kept in the field, sharing the same web view and this
		// activity.
		mWebview.init(this).setWebViewClientListener(this).setMessageHandler(mWebViewMessageHandler = new WebViewMessageHandler(mWebview,this));
		this.mWebview = mWebview;
		m_pDialog = mOwnDialog = new ICMProgressDialog(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		KeyBoardListener.getInstance(this).init();
		KeyBoardListener.getInstance(this).init();
		String strUrl = this.getIntent().getStringExtra("url"); 
		WebSettings set = mWebview.getSettings();  
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(false);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.loadUrl(strUrl);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		this.mWebview.resumeTimers();
	}
	
	public void show(){
		m_pDialog.show();
	}

	public void hide(){
		m_pDialog.hide();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.mWebview.pauseTimers();
	}

	@Override
    protected void onDestroy() {
		if (mOwnDialog != null) {
			mOwnDialog.dismiss();
			// The shared reference is cleared only if no newer activity has replaced it.
			if (m_pDialog == mOwnDialog) {
				m_pDialog = null;
			}
			mOwnDialog = null;
		}
		if (mWebview != null) {
			// Detached from its parent before destroy so the view tree no longer holds it.
			if (mWebview.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebview.getParent()).removeView(mWebview);
			}
			mWebview.destroy();
		}
		super.onDestroy();
	}
	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		// Returning false lets the WebView load every URL itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the page script decides; without history, back closes the activity; both
		// cases consume the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(mWebview.canGoBack())) {
				testEvaluateJavascript();
				return true;
		}
		else if((keyCode == KeyEvent.KEYCODE_BACK)&&(!mWebview.canGoBack()))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	// 由页面的onKeyDown()决定关闭页面还是后退
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void testEvaluateJavascript() {
		mWebview.evaluateJavascript("onKeyDown()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				// The script result arrives JSON-encoded, so a numeric -1 comes as "-1" and closes
				// the activity; any other value, including "null", goes back one page.
				if( "-1".equals(value)){
					finish();
				}
				else{
					mWebview.goBack();
				}
            }
        });
	}
	
	/**
	 * Keeps the web view and activity it was built with.
	 */
	public class WebViewMessageHandler implements BaseWebView.MessageHandler{
		BaseWebView  mWebview;
		WebviewActivity  mActivity;
		public String securityCallBack = "";
		private static final String _KEY_REQUEST_OBJ = "requestObj";
		private static final String _KEY_RESPONSE = "response";
		private static final String _KEY_SUCCESS = "success";
		private static final String _KEY_URL = "url";
		
		WebViewMessageHandler(BaseWebView  mWebview, WebviewActivity mActivity){
			this.mWebview = mWebview;
			this.mActivity = mActivity;
		}
	}
}
