/*
 * A WebView that becomes usable once init is called with an Activity. init installs its own view
 * and chrome clients, applies settings, registers a JavascriptBridge as "__nativeBridge", and
 * watches layout changes to report the soft keyboard to page script. Results go back to the page
 * through doJsCallback. It builds a "javascript:" URL calling window.__hbAPI.invokeJsCallback and
 * posts it to a Handler, which performs the loadUrl. The listener setters only forward to objects
 * created in init, so they must be called after it.
 */
package webkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class BaseWebView extends WebView {
	/**
	 * Makes init idempotent: a second call returns early without new clients or a second layout
	 * listener.
	 */
	private boolean mInitialized = false;
	/**
	 * Static, so each constructor overwrites the application context shared by every instance.
	 */
	static Context context;
	private SystemWebViewClient mSystemWebViewClient;
	private SystemWebChromeClient mSystemWebChromeClient;
	private JavascriptBridge mJavascriptBridge;
	/**
	 * Created in init, so calling doJsCallback before init throws NullPointerException here.
	 */
	private WebviewHandler mHandler;
	/**
	 * Callback key for keyboard events. While it is unset, doJsCallback logs and returns without
	 * running script.
	 */
	private String mKeyboardEventKey;

	/**
	 * Holds the view weakly so queued messages do not keep it alive. A message whose view was
	 * already collected is dropped.
	 */
	private static class WebviewHandler extends Handler {
		//WebView引用的弱引用
		WeakReference<WebView> mRef; 
		WebviewHandler(WebView webView) {
			mRef = new WeakReference<>(webView);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mRef.get() != null) {
				mRef.get().loadUrl((String) msg.obj);
			}
		}
	}

	public BaseWebView(Context context) {
		super(context);
		this.context = context.getApplicationContext();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context.getApplicationContext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d("keyCode : " + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	public BaseWebView init(final Activity activity) {
		if (mInitialized)
			return this;
		mHandler = new WebviewHandler(this);

		mSystemWebViewClient = new SystemWebViewClient(activity);
		this.setWebViewClient(mSystemWebViewClient);

		mSystemWebChromeClient = new SystemWebChromeClient(activity);
		this.setWebChromeClient(mSystemWebChromeClient);

		initWebViewSettings();
		mInitialized = true;

		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A jump of more than a third of the screen height counts as the keyboard. On a 1920 px
		// screen the threshold is 640, so a bottom moving from 1800 to 1000 (800) reports "show".
		final int keyHeight = metrics.heightPixels / 3;
		addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// If either bottom is 0, as on a first layout, nothing is reported.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
					LogUtil.d("keyboard is show.");
					doJsCallback(mKeyboardEventKey, "{\"show\":1}");
				} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
					LogUtil.d("keyboard is hidden.");
					doJsCallback(mKeyboardEventKey, "{\"show\":0}");
				}
			}
		});

		return this;
	}

	public void setKeyboardEventKey(String keyboardEventKey) {
		mKeyboardEventKey = keyboardEventKey;
	}

	public BaseWebView setOnProgressChangedListener(OnProgressChangedListener listener) {
		if (mSystemWebChromeClient == null) {
			LogUtil.d("WebChromeClient is not initial, please call init.");
			return this;
		}
		mSystemWebChromeClient.setOnProgressChangedListener(listener);
		return this;
	}

	public BaseWebView setWebViewClientListener(WebViewClientListener listener) {
		if (mSystemWebViewClient == null) {
			LogUtil.d("WebViewClient is not initial, please call init.");
			return this;
		}
		mSystemWebViewClient.setWebViewClientListener(listener);
		return this;
	}

	public BaseWebView setMessageHandler(MessageHandler handler) {
		if (mJavascriptBridge == null) {
			LogUtil.d("javascript bridge is not initial, please call init.");
			return this;
		}
		mJavascriptBridge.setMessageHandler(handler);
		return this;
	}

	/**
	 * A null payload becomes a JS null, and both strings are escaped into single quotes. Key "k1"
	 * with {"show":1} gives javascript:window.__hbAPI.invokeJsCallback('k1','{"show":1}');
	 */
	public void doJsCallback(String callbackKey, String outObjectString) {
		if (TextUtils.isEmpty(callbackKey)) {
			LogUtil.d("callbackKey is null");
			return;
		}
		String js = "javascript:window.__hbAPI.invokeJsCallback('" + escapeJs(callbackKey) + "'," ;
		if (outObjectString != null) {
			js += "'" + escapeJs(outObjectString) + "'";
		} else {
			js += "null";
		}
		js += ");";
		LogUtil.d(getClass().getSimpleName() + ".doJsCallback() js = " + js);
		// Posting through the handler runs loadUrl on the handler's looper thread, so this can be
		// called from the bridge's background thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = js;
		msg.sendToTarget();
	}

	// 转义后放入单引号的 js 字符串
	private static String escapeJs(String value) {
		// Backslashes are escaped first. Otherwise the backslashes added for quotes and newlines
		// would be doubled again, for example it's must become it\'s, not it\\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressLint("JavascriptInterface")
	private void initWebViewSettings() {
		Context appContext = getContext().getApplicationContext();

		// 禁止初始自动放大
		setInitialScale(0);

		setVerticalScrollBarEnabled(false);

		WebSettings webViewSettings = getSettings();
		// 打开js支持
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		// 允许访问文件
		webViewSettings.setAllowFileAccess(true);
		// 支持多窗口
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webViewSettings.setSaveFormData(false);
		webViewSettings.setSavePassword(false);

		// This setter exists only from Jelly Bean on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Script in a "file:" page may not read other origins or local files; the pages reach
			// the server through the native bridge's httpPost.
			webViewSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 媒体播放不受手势限制
			webViewSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		// 数据库目录
		String dir = appContext.getDir("database", Context.MODE_PRIVATE).getPath();

		// 开启 database storage API 功能
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDatabasePath(dir);

		// Remote debugging is turned on only for debuggable builds running KitKat or later.
		if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			enableRemoteDebugging();
		}

		// 地理定位数据库目录
		webViewSettings.setGeolocationDatabasePath(dir);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setGeolocationEnabled(true); /*启用地理定位*/
		webViewSettings.setAppCacheMaxSize(5 * 1024 * 1024); // 5 MB
		webViewSettings.setAppCachePath(dir);
		// 开启 Application Caches 功能
		webViewSettings.setAppCacheEnabled(true);

		// The bridge exists only after this runs, which is why setMessageHandler before init only
		// logs.
		mJavascriptBridge = new JavascriptBridge();
		addJavascriptInterface(mJavascriptBridge, "__nativeBridge");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableRemoteDebugging() {
		try {
			WebView.setWebContentsDebuggingEnabled(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static interface OnProgressChangedListener {
		void onProgressChanged(WebView view, int progress);
	}

	public static interface WebViewClientListener {
		boolean shouldOverrideUrlLoading(String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}

	/**
	 * Has no methods. JavascriptBridge instead looks for public methods annotated with
	 * JavascriptProtocol and calls them with (JSONObject, String).
	 */
	public static interface MessageHandler {

	}
}
