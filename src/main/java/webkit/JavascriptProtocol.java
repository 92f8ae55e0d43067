package webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a BaseWebView.MessageHandler as the answer to one page action; JavascriptBridge
 * calls it with (JSONObject inObj, String callbackKey).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptProtocol {
	String action();
}
