/*
 * Receives JSON strings from page script through postMessage, exposed to pages as
 * "__nativeBridge". It reads "action", "inObj" and "callbackKey" and dispatches by reflection. The
 * target is a public method of the message handler whose JavascriptProtocol action matches, and it
 * is called with (inObj, callbackKey). Anything not dispatched is logged as unsupported.
 */
package webkit;

import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来处理Javascript桥接方法 
 *
 */
class JavascriptBridge {
	private BaseWebView.MessageHandler mMessageHandler;
	private static final String KEY_ACTION = "action";
	private static final String KEY_INOBJ = "inObj";
	private static final String KEY_CALLBACK = "callbackKey";

	void setMessageHandler(BaseWebView.MessageHandler messageHandler) {
		mMessageHandler = messageHandler;
	}

	@JavascriptInterface
	public void postMessage(String json) throws JSONException {
		// Read once into a local, so the whole dispatch uses one handler even if setMessageHandler
		// runs meanwhile.
		BaseWebView.MessageHandler messageHandler = mMessageHandler;

		LogUtil.d("JavascriptBridge.postMessage() json = " + json);
		LogUtil.d("JavascriptBridge Thread is : " + Thread.currentThread().getName());

		// Malformed JSON throws JSONException back to the script call. Missing keys give "" for
		// the strings and null for inObj.
		JSONObject jsonObject = new JSONObject(json);
		String action = jsonObject.optString(KEY_ACTION);
		JSONObject inObject = jsonObject.optJSONObject(KEY_INOBJ);
		String callbackKey = jsonObject.optString(KEY_CALLBACK);

		if (messageHandler != null) {
			Method[] methods = messageHandler.getClass().getMethods();
			for (Method method : methods) {
				JavascriptProtocol protocol = method.getAnnotation(JavascriptProtocol.class);
				if (protocol == null)
					continue;
				if (protocol.action().equals(action)) {
					try {
						// If invoke throws, the loop goes on to other methods with the same
						// action, and otherwise falls through to the log.
						method.invoke(messageHandler, inObject, callbackKey);
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}

		switch (action) {

			default:
				LogUtil.d("====== UnSupport js protocol action: " + action);
				break;
		}

	}

}
