/*
 * Sends page load progress to an optional listener, and answers script dialogs without showing any
 * UI. alert is confirmed, while confirm and prompt are cancelled, so the page sees false and null.
 * It also grants a fixed database quota and writes console messages to the log. The listener is
 * set by BaseWebView after init creates this client.
 */
package webkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.Locale;

class SystemWebChromeClient extends WebChromeClient {
  
    /**
     * 100 * 1024 * 1024 = 104857600 bytes. The product fits in an int before widening to long.
     */
    private long MAX_QUOTA = 100 * 1024 * 1024;
    private Activity mActivity;
	private BaseWebView.OnProgressChangedListener mListener;

    SystemWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    	// The listener stays null until BaseWebView.setOnProgressChangedListener runs, so early
    	// progress is only passed to super.
    	if (mListener != null) {
    		mListener.onProgressChanged(view, newProgress);
    	}
        super.onProgressChanged(view, newProgress);
    }
    
    @Override  
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {  
    	result.confirm();
    	return true;
    }
    
    @Override  
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {  
    	result.cancel();
    	return true;
    }  
    
    @Override  
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {     
    	result.cancel();
    	return true;
    }  
    
    @Override  
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
    	// Grants the same fixed quota whatever size was asked for.
    	quotaUpdater.updateQuota(MAX_QUOTA);
    }  
    
    @TargetApi(8)
    @Override  
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {  
    	// Logged as "source: Line n : message". Messages with null text are skipped.
    	if (consoleMessage.message() != null) {
    		LogUtil.d(String.format(Locale.SIMPLIFIED_CHINESE, "%s: Line %d : %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
    	}
		return super.onConsoleMessage(consoleMessage);  
    }  

	void setOnProgressChangedListener(BaseWebView.OnProgressChangedListener listener) {
		mListener = listener;
	}

}
