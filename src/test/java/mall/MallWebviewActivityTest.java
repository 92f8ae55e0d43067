/*
 * Tests MallWebviewActivity and WebviewActivity under Robolectric. The mall test logs in, sets the
 * org id and grants the phone-state permission before building the activity. It then posts JSON
 * messages to the "__nativeBridge" JavaScript interface and reads each answer from the javascript:
 * URL the web view loads last. The pay flow is driven by hand: pick a card, then press a keypad
 * key six times. The advert tests check the loaded URL, that the bridge is present, that back
 * finishes the activity, and that tel: links and confirm() dialogs are handled.
 */
package mall;

import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.login;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.webkit.JsResult;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import webkit.BaseWebView;

/** The advert page and the mall page with the JavaScript bridge's answers. */
@RunWith(RobolectricTestRunner.class)
public class MallWebviewActivityTest {

    /** What the page's bridge posts; the answer is the javascript: URL the web view loads last. */
    private static String ask(BaseWebView web, String action, String inObj, String key) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("__nativeBridge");
        // postMessage is looked up by reflection because the bridge's class is not known at
        // compile time; setAccessible allows the call even if that class is not public.
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // inObj is spliced in raw, so callers must pass valid JSON text such as "{}".
        post.invoke(bridge, "{\"action\":\"" + action + "\",\"inObj\":" + inObj + ",\"callbackKey\":\"" + key + "\"}");
        // String.valueOf turns a not-yet-loaded (null) URL into "null", so polling never throws;
        // the match on the key keeps an earlier callback from being taken as this one's answer.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("invokeJsCallback('" + key + "'"));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void mallPageIsAnsweredThroughTheBridge() throws Exception {
        // Later assertions expect ACCID 10000001 and customerCode 20190001 for this login.
        login("13800000001", "abc12345");
        // The getOrgId answer below must echo this value as ORGID.
        HBApplication.setOrgId("1001");
        // Granted before the activity is built, so setup already runs with the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MallWebviewActivity a = Robolectric.buildActivity(MallWebviewActivity.class).setup().get();
        BaseWebView web = a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/h5/views/index.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs()); // the page's script stays in its own origin
        assertTrue(ask(web, "getOrgId", "{}", "k1").contains("\"response\":{\"ORGID\":\"1001\"}"));
        assertTrue(ask(web, "getAccId", "{}", "k2").contains("\"ACCID\":\"10000001\""));
        assertTrue(ask(web, "createOrder", "{}", "k3").contains("\"customerCode\":\"20190001\""));
        // requestObj is a JSON string nested inside the JSON message, so its quotes are escaped
        // twice, once for Java and once for the outer JSON; page size 2 of page 1 should return
        // notices 12 and 11.
        String notices = ask(web, "httpPost", "{\"url\":\"notelist_query_url\",\"requestObj\":"
                + "\"{\\\"ACCID\\\":\\\"10000001\\\",\\\"PAGESIZE\\\":\\\"2\\\",\\\"CURRENTPAGENO\\\":\\\"1\\\"}\"}", "k4");
        assertTrue(notices, notices.contains("\"INFOID\":\"12\"") && notices.contains("\"INFOID\":\"11\""));

        // pay: the account's cards to choose from, then the six-digit password answers the page
        Object bridge = shadowOf(web).getJavascriptInterface("__nativeBridge");
        // The bridge is called directly instead of through ask, because the k5 answer only arrives
        // after the password has been typed.
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "{\"action\":\"showKeyBoard\",\"inObj\":{},\"callbackKey\":\"k5\"}");
        // The pay-type window is a static field, so the test waits until it exists and is showing.
        waitFor(() -> MallWebviewActivity.passWindowPayType != null && MallWebviewActivity.passWindowPayType.isShowing());
        // Chooses the first card (position 0); the listener is called with null views.
        a.mWebViewMessageHandler.onItemClickListener.onItemClick(null, null, 0, 0);
        // Six presses of key one complete the six-digit password, and the passWord value asserted
        // below is what this input produces.
        for (int i = 0; i < 6; i++) {
            MallWebviewActivity.passWindow.getContentView().findViewById(R.id.pay_keyboard_one).performClick();
        }
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("'k5'"));
        String paid = shadowOf(web).getLastLoadedUrl();
        assertTrue(paid, paid.contains("\"passWord\":\"MTExMTEx\"") && paid.contains("\"payType\":\"1\"")
                && paid.contains("\"customerCode\":\"20190001\""));
    }

    @Test
    public void advertPageIsShownAndBackClosesIt() throws Exception {
        String url = HBApplication.URL + "/adv/1";
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url)).setup().get();
        BaseWebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("__nativeBridge") != null);
        // Right after the page has loaded, back finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** A page's tel: link with no dialer, and its confirm() dialog, each get an answer instead of a crash or a hang. */
    @Test
    public void pageLinksAndDialogsAreAnswered() throws Exception {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, new android.content.Intent(
                RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", HBApplication.URL + "/adv/1")).setup().get();
        BaseWebView web = a.findViewById(R.id.webview);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, which
        // creates the no-dialer case for tel: links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // True means the client handles the tel: link itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:95588"));
        JsResult confirm = org.robolectric.shadow.api.Shadow.newInstanceOf(JsResult.class);
        assertTrue(web.getWebChromeClient().onJsConfirm(web, "", "?", confirm));
        // A cancelled JsResult makes the page's confirm() return false, so the script continues.
        assertTrue(shadowOf(confirm).wasCancelled());
    }
}
