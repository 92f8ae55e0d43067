package com.seltarix.icm.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.seltarix.icm.hcelib.hce.YJTHCEImpl;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.PushMessage;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * The app's push: an MQTT client of HBApplication.URL_MQTT that subscribes for the logged-in
 * account ("qrc/paying/" + its account code, where payers announce a payment) and for the cloud
 * card's library id (hceSubscribe). Bound by MainActivity, stopped by LoginActivity.
 */
public class DeviceService extends Service {
    private static final String TAG = "DeviceService";
    private static MqttClient client;
    /** The account topic the client subscribed to. */
    private static String topic;
    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "push-connect").start();
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    static synchronized MqttClient connect() {
        if (client != null && client.isConnected()) return subscribeAccount();
        disconnect();
        try {
            client = new MqttClient(HBApplication.URL_MQTT, "icm_" + UUID.randomUUID().toString().substring(0, 18), new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // A clean session comes back with no subscriptions; subscribed again off paho's callback thread.
                    if (reconnect) new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resubscribe();
                        }
                    }, "push-resubscribe").start();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.e(TAG, "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    String payload = new String(message.getPayload());
                    LogUtil.i(TAG, "push " + topic + ": " + payload);
                    if (topic.equals(HBApplication.getLibID())) YJTHCEImpl.getInstance().hcePush(payload);
                    // A server push names its type; a payer's announcement (no rnsMsg) is a transfer being paid (5).
                    PushMessage push = StringUtil.isJsonStr(payload) && JsonParser.parseString(payload).isJsonObject() ? new Gson().fromJson(payload, PushMessage.class) : null;
                    if (topic.startsWith("qrc/paying/") && push != null) QRPaymentManager.getInstance().procPushMsg(
                            HBApplication.getInstance(), HBApplication.getInstance(), payload, push.getRnsMsg() == null ? 5 : push.getPayType());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            client.connect(options);
            resubscribe();
        } catch (MqttException e) {
            LogUtil.e(TAG, "connect " + HBApplication.URL_MQTT + ": " + e);
        }
        return client;
    }

    /** Subscribes a new or reconnected session for the logged-in account and the cloud card. */
    static synchronized void resubscribe() {
        topic = null;
        if (client != null && client.isConnected()) subscribeAccount();
        hceSubscribe();
    }

    /** Subscribes for the logged-in account, in place of the topic of an account logged in before. */
    private static synchronized MqttClient subscribeAccount() {
        String now = accountTopic();
        try {
            if (topic != null && !topic.equals(now)) client.unsubscribe(topic);
            if (!TextUtils.isEmpty(now)) client.subscribe(now, 1);
            topic = now;
        } catch (MqttException e) {
            LogUtil.e(TAG, "subscribe " + now + ": " + e);
        }
        return client;
    }

    /** The topic of the logged-in account, or null when nobody is logged in. */
    static String accountTopic() {
        UserInfo user = HBApplication.getUserInfo();
        return user == null || TextUtils.isEmpty(user.getACCCODE()) ? null : "qrc/paying/" + user.getACCCODE();
    }

    static synchronized void disconnect() {
        if (client == null) return;
        try {
            client.disconnect();
        } catch (MqttException e) {
            LogUtil.e(TAG, "disconnect: " + e);
        }
        try {
            client.close();
        } catch (MqttException e) {
            LogUtil.e(TAG, "close: " + e);
        }
        client = null;
    }

    static synchronized void unsubscribe(String topic) {
        try {
            if (client != null && client.isConnected()) client.unsubscribe(topic);
        } catch (MqttException e) {
            LogUtil.e(TAG, "unsubscribe " + topic + ": " + e);
        }
    }

    /** Subscribes for the cloud card's pushes on the library id, once connected. */
    public static synchronized void hceSubscribe() {
        String libId = HBApplication.getLibID();
        if (client == null || !client.isConnected() || TextUtils.isEmpty(libId)) return;
        try {
            client.subscribe(libId, 1);
        } catch (MqttException e) {
            LogUtil.e(TAG, "subscribe " + libId + ": " + e);
        }
    }

    /** Publishes msg on topic. */
    public static synchronized void pushMsg(String topic, String msg) {
        try {
            connect().publish(topic, msg.getBytes(), 1, false);
        } catch (MqttException | RuntimeException e) {
            LogUtil.e(TAG, "publish " + topic + ": " + e);
        }
    }
}
