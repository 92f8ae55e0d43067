/*
 * Robolectric tests of the push service against a live MQTT broker at HBApplication.URL_MQTT. Each
 * test logs an account in, creates DeviceService and publishes to a per-account topic from a
 * separate Paho client. It then polls for the effect: a log line under the tag DeviceService, or a
 * started ScanPayMercResultActivity. The second test also starts the local app server on port
 * 18080 so pay codes can be issued and charged. DeviceService is driven through static calls, so
 * each test ends by disconnecting it.
 */
package com.seltarix.icm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.activity.QRPaymentActivity;
import com.seltarix.icm.nczyxy.activity.ScanPayMercResultActivity;
import com.seltarix.icm.nczyxy.activity.ScreenTestSupport;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;
import com.seltarix.icm.stub.AppServerQrPay;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    /** The push service connects to the broker and gets what is published for the logged-in account. */
    @Test
    public void subscribesForTheLoggedInAccount() throws Exception {
        // The account code A100 decides the topic qrc/paying/A100 that is published to below.
        UserInfo user = new UserInfo();
        user.setACCCODE("A100");
        HBApplication.setUserInfo(user);
        Robolectric.buildService(DeviceService.class).create();
        MqttClient payer = new MqttClient(HBApplication.URL_MQTT, "payer", new MemoryPersistence());
        payer.connect();
        boolean got = false;
        // Up to 50 rounds of 100 ms, about 5 s. The message is published again each round once the
        // service is connected and has a topic, because a non-retained message sent before the
        // subscription exists is never delivered.
        for (int i = 0; i < 50 && !got; i++) {
            if (DeviceService.accountTopic() != null && DeviceService.connect().isConnected()) {
                payer.publish("qrc/paying/A100", "{\"amount\":\"1.00\"}".getBytes(), 1, false);
            }
            Thread.sleep(100);
            // A push counts as received only when the service logs the exact line: "push", the
            // topic, a colon and the payload.
            got = ShadowLog.getLogsForTag("DeviceService").stream()
                    .anyMatch(l -> l.msg.equals("push qrc/paying/A100: {\"amount\":\"1.00\"}"));
        }
        payer.disconnect();
        // The service's client is static, so it is disconnected to keep it from leaking into later
        // tests.
        DeviceService.disconnect();
        assertTrue(got);
    }

    /** Logs the account in as LoginActivity stores it, and starts the push service as MainActivity binds it. */
    private static void logIn(String accId, String accCode) {
        UserInfo user = new UserInfo();
        user.setACCID(accId);
        user.setACCCODE(accCode);
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
        HBApplication.setUserInfo(user);
        // Calling this a second time re-creates the service for the new account while the earlier
        // client is still connected.
        Robolectric.buildService(DeviceService.class).create();
    }

    /** Charges the account's pay codes (1 fen each, one every 2 s) until the payment screen shows a result. */
    private static void paymentResultShows(String accCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the app server for the account's pay codes; the answer's codeList holds one object
        // per code, each with a qrcode string.
        JsonArray codes = ScreenTestSupport.post("userPayCode_apply_url", "{\"acodeId\":\"" + accCode + "\"}").getAsJsonArray("codeList");
        boolean shown = false;
        // Codes are charged at i = 0, 20, 40, 60 and 80, using codes.get(0) to codes.get(4), so
        // the list needs at least five entries. Each round waits about 100 ms, so the loop gives
        // up after roughly 10 s.
        for (int i = 0; i < 100 && !shown; i++) {
            if (i % 20 == 0) AppServerQrPay.charge(codes.get(i / 20).getAsJsonObject().get("qrcode").getAsString(), 1, "M0001");
            // Runs main-looper tasks posted from the MQTT thread, while the real sleep gives the
            // network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Drains every queued start intent, so earlier screens do not hide the result screen;
            // stops at the first match.
            for (Intent n; !shown && (n = shadowOf(app).getNextStartedActivity()) != null; ) {
                shown = ScanPayMercResultActivity.class.getName().equals(n.getComponent().getClassName());
            }
        }
        assertTrue(shown);
    }

    /**
     * Counts the service's "connection lost" log lines, so a payload that broke the link would
     * raise the count.
     */
    private static long lostConnections() {
        return ShadowLog.getLogsForTag("DeviceService").stream().filter(l -> l.msg.startsWith("connection lost")).count();
    }

    /** A payment result pushed shows after an account switch, after the broker drops the link, and after a bare-string payload. */
    @Test
    public void paymentPushesShowAfterAccountSwitchReconnectAndBareString() throws Exception {
        AppServer.start(18080);
        // Reports QRPaymentActivity as the top activity of the only running task, so the service
        // sees the payment screen in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), QRPaymentActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        logIn("10000001", "20190001");
        // Kept only to reuse its client id when forcing the broker to drop the connection.
        MqttClient app = DeviceService.connect();
        logIn("10000002", "20190002"); // another account while the push client stays connected
        paymentResultShows("20190002");

        // The service must reconnect and subscribe again for the next paymentResultShows call to
        // pass.
        MqttClient other = new MqttClient(HBApplication.URL_MQTT, app.getClientId(), new MemoryPersistence());
        other.connect(); // the broker drops the app's connection (same client id)
        other.disconnect();
        other.close();
        paymentResultShows("20190002");

        // Count taken before the non-JSON payload, to compare with the count after it.
        long lost = lostConnections();
        MqttClient payer = new MqttClient(HBApplication.URL_MQTT, "payer16", new MemoryPersistence());
        payer.connect();
        // "hello" is not a JSON object. The service must still show the next payment and keep the
        // same connection, which the unchanged count then proves.
        payer.publish("qrc/paying/20190002", "hello".getBytes(), 1, false);
        payer.disconnect();
        paymentResultShows("20190002");
        assertEquals(lost, lostConnections());
        DeviceService.disconnect();
    }
}
