/*
 * Routes link clicks from a WebView and times page loads. A listener, if set, sees each clicked
 * URL first; otherwise mailto and tel links go to external apps through the activity, and a fixed
 * success URL sends a broadcast and closes the activity. Every other URL is loaded in the same
 * WebView. onPageStarted and onPageFinished share mLoadTime to log how long each load took.
 */
package webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class SystemWebViewClient extends WebViewClient {
	
	private Activity mActivity;
	private BaseWebView.WebViewClientListener mListener;
	/**
	 * Written in onPageStarted and read in onPageFinished, so it holds only the most recent start
	 * time.
	 */
	private long mLoadTime;

	SystemWebViewClient(Activity activity) {
		mActivity = activity;
	}

	void setWebViewClientListener(BaseWebView.WebViewClientListener listener) {
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.d("...shouldOverrideUrlLoading : " + url);
		if (mListener != null) {
			if (mListener.shouldOverrideUrlLoading(url)) {
				return true;
			}
		}
		if (url.toLowerCase().startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtil.d("...no activity to handle : " + url);
			}
			return true;
		}
		// Account opening finished: notify the app and close this page
		if (url.startsWith("http://www.payments.example/unionpay/fristAccoutSuccess")) {
			Intent intent = new Intent("com.seltarix.icm.nczyxy.action.ACTION_OPEN_SUCCESS");
			intent.addFlags(32);
			mActivity.sendBroadcast(intent);
			// The activity finishes only after the broadcast has been sent.
			mActivity.finish();
			return true;
		}
		if (url.toLowerCase().startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtil.d("...no activity to handle : " + url);
			}
			return true;
		}
		// Returning true after loadUrl keeps this WebView as the only handler, so no outside
		// browser is opened.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mLoadTime = System.currentTimeMillis();
		if (mListener != null) {
			mListener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		LogUtil.d("...onLoadResource : " + url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// For example, a start at 1000 ms and a finish at 1350 ms logs 350.
		long loadTime = System.currentTimeMillis() - mLoadTime;
		LogUtil.d(String.format(Locale.SIMPLIFIED_CHINESE, "URL is : %s, load time is : %d", url, loadTime));
		if (mListener != null) {
			mListener.onPageFinished(view, url);
		}
	}

	
}
