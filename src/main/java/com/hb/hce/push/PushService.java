/*
 * Android service that keeps a TLS MQTT connection to the push server and subscribes to this
 * client's topics. onCreate checks that the SDK is initialized, reads the client id, runs
 * ConnectTask on a single-thread executor and posts a handler message delayed 60 seconds;
 * reconnectAndSchedule reconnects and posts the same delay again, which keeps the loop going. The
 * client is created lazily, reached by PublishThread through the callback, and dropped in
 * onDestroy; server trust comes only from a certificate stored in the database.
 */
package com.hb.hce.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.hb.hce.HceConfig;
import com.hb.hce.db.DBManager;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.db.SecretKeyDao;
import com.hb.hce.hceclient.card.HCEClientImpl;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务
 */
public class PushService extends Service {

    /**
     * Read in onCreate and used in both the will topic and the subscription topic, so it must be
     * set before connectAndSubscribe runs.
     */
    private String clientId = null;
    /**
     * Created once by createClient and then reused; PublishThread reads it through the callback.
     * Null until created, after createClient fails, or after onDestroy.
     */
    MqttClient mqttClient;
    Context context;

    /** 对请求个人化和LUK的信号进行区分 **/
    public enum PushDataType {
        personalization,
        luk
    }

    /** 线程池 */
    Executor executor = Executors.newSingleThreadExecutor();
    /** 发送信息 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new PushHandler(this);

    /** 消息回调 */
    private MqttCallback callback = new PushCallback(this);


    @Override
    public IBinder onBind(Intent arg0) {
        Logger.info("[PushService] onBind");
        return null;
    }

    /**
     * 创建客户端
     */
    private void createClient(){
        // Builds the client only when none exists, with the device IMEI as MQTT client id and
        // in-memory persistence; an empty URL or any exception leaves mqttClient null, which
        // callers have to check.
        try {
            if(mqttClient == null){
                String url= HceConfig.getPushServerUrl();
                if(TextUtils.isEmpty(url)){
                    Logger.info("[PushService] 推送的url为空，不能连接推送！");
                    return;
                }
                mqttClient = new MqttClient(url,
                        DeviceInfo2.getImei(context), new MemoryPersistence());
                mqttClient.setCallback(callback);
            }
        } catch (Exception e) {
            Logger.error("[PushService] connect exception", e);
        }

    }

    /**
     * 连接并且订阅
     */
    private void connectAndSubscribe(){
        createClient();
        if(mqttClient == null){
            return;
        }
        try {
            if(mqttClient.isConnected()){
                Logger.debug("[PushService]推送之前已经连接");
                return;
            }
            MqttConnectOptions connectOption = new MqttConnectOptions();
            SSLContext sslContext = createSslContext();
            // No stored certificate or a failed context build means no connection attempt; the
            // 60-second loop tries again later.
            if(sslContext == null){
                return;
            }
            SSLSocketFactory factory = sslContext.getSocketFactory();
            connectOption.setSocketFactory(factory);
            // A clean session drops subscriptions on disconnect, so each connect subscribes again
            // below; the connect timeout is 10 seconds and keep-alive 20 seconds.
            connectOption.setCleanSession(true);
            connectOption.setConnectionTimeout(10);
            connectOption.setKeepAliveInterval(20);
            // If the connection drops without a proper disconnect the broker publishes the
            // retained will "1" on hcecpp/will/<clientId>; after subscribing a retained "0" goes
            // to the same topic, so it reads 0 while online.
            connectOption.setWill("hcecpp/will/" + clientId,"1".getBytes(),1,true);
            mqttClient.connect(connectOption);
            Logger.info("[PushService] 连接成功");
            String topic = "hcecpp/"+ clientId +"/+";
            mqttClient.subscribe(topic);
            Logger.info("[PushService] 订阅成功");
            //订阅成功后发消息
            mqttClient.publish("hcecpp/will/" + clientId,"0".getBytes(),1,true);
        } catch (MqttException e) {
            Logger.error("[PushService] connect MqttException", e);
        } catch (Exception e) {
            Logger.error("[PushService] connect exception", e);
        }
    }

    /**
     * 断开已有的连接后重新连接并订阅
     */
    final void reconnect(){
        // Disconnects a live client first, waiting up to 3000 ms, so connectAndSubscribe makes a
        // fresh connection instead of returning early; failures here are logged and the connect
        // still runs.
        createClient();
        try {
            if(mqttClient.isConnected()){
                Logger.info("[PushService] mqttClient之前还在连接，断开连接");
                try {
                    mqttClient.disconnect(3000);
                } catch (Exception e) {
                    Logger.error("[PushService] disconnect exception", e);
                }
            }
        } catch (Exception e) {
            Logger.error("[PushService] connectDirectly exception", e);
        }
        connectAndSubscribe();
    }

    /**
     * 重连方法并安排下一个重连循环,每隔60秒重连
     */
    final void reconnectAndSchedule(){
        //重连方法
        createClient();
        connectAndSubscribe();
        //安排下一次循环
        handler.sendMessageDelayed(handler.obtainMessage(), 60000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Logger.info("[PushService] onCreate");
        try {
            // 如果SDK没有初始化就返回
            if(!HCEClientImpl.getInstance(this).isInitialized()){
                // Without an initialized SDK the service stops itself and returns before any
                // connection or reconnect loop is started.
                this.stopSelf();
                return;
            }
            // 获取推送id
            clientId = HceConfigStore.getCloudPushId(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[PushService] onCreate异常", e);
        }

        // Also reached when the try block above threw, since the catch does not return; clientId
        // may then still be null.
        executor.execute(new ConnectTask(this));
        /** 60秒后开始重连循环 */
        handler.sendMessageDelayed(handler.obtainMessage(), 60000);
    }

    /**
     * 推送服务销毁
     */
    @Override
    public void onDestroy() {
        Logger.info("[PushService] onDestroy");
        // Only a connected client is disconnected; clearing the field makes a later createClient
        // build a new client.
        if(mqttClient!=null&&mqttClient.isConnected()){
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                Logger.error("[PushService] onDestroy disconnect exception", e);
            }
        }
        mqttClient=null;
        Logger.info("[PushService] onDestroy:mqttClient destroy");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("[PushService] onStartCommand");
        return START_STICKY;
    }

    /**
     * 创建ssl上下文并载入DB中保存的证书<br>
     *
     * @return null:失败，否则为成功
     */
    private SSLContext createSslContext() {
        // Opens the database just for the certificate read, parses one X.509 certificate and makes
        // it the only entry of an empty trust store, so the server chain must lead to it; any
        // exception gives null.
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            //先从DB查找证书有，就加载，没有就返回
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            dbHelper.openDB(context);
            byte[] bs = SecretKeyDao.getServerAppCertificate(context);
            dbHelper.closeDB();
            if (bs == null) {
                Logger.info("[PushService] getSSLContext()-ssl证书不存在，返回");
                return null;
            }
            InputStream in = new ByteArrayInputStream(bs);
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            Certificate cert = certificateFactory.generateCertificate(in);
            in.close();
            //将服务器签名授信的列表创建 保存证书
            String type = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(type);
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", cert);
            //获取信任管理器工厂
            tmf.init(trustStore);
            //初始化ssl协议上下文
            sslContext.init(null, tmf.getTrustManagers(), null);
            Logger.info("[PushService] 证书加载完成");
            return sslContext;
        } catch (Exception e) {
            Logger.error("[getSSLContext]异常", e);
            return null;
        }
    }
}
