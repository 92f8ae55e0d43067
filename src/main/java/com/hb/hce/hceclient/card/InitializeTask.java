/*
 * Runs device initialization on whichever thread executes it, in two guarded steps followed by a
 * start-up step. First, if no cloud push id is stored, it registers the device's build id and MAC
 * address with serverUrl and stores the returned id. Second, if no hceLibId is stored, it sends an
 * init request to the cloud account register URL, decrypts the returned message key, client
 * private key and mobile keys, and saves the registration. It then initializes the HTTPS
 * configuration and starts PushService. Each outcome, success included, is reported once through
 * HCEInitializer.notifyInitializeError with an HCEError code. A step is skipped when its stored
 * value is already non-empty, so a run after a partial failure resumes at the first missing value.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResponse2;
import com.hb.hce.init.InitRequestBuilder;
import com.hb.hce.bean.HCECloudPushRequest;
import com.hb.hce.bean.HCECloudPushResponse;
import com.hb.hce.bean.InitializeResponse;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.net.ApiUrls;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.push.PushService;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.selvarel.AesCipher;

import org.bouncycastle.util.encoders.Base64;

class InitializeTask implements Runnable {

    private final HCEClient.ClientCallback callback;
    private final String serverUrl;
    private final Context context;

    InitializeTask(Context context, HCEClient.ClientCallback callback, String serverUrl) {
        this.context = context;
        this.callback = callback;
        this.serverUrl = serverUrl;
    }


    public void run() {

        // errorDesc carries the message for the report at the end of the method, and starts as the
        // parameter-error text. A null context therefore reaches that report with this message.
        String errorDesc = null;
        Gson gson;
        String jsonResp;
        HttpResponse2 httpResponse;

        try {

            errorDesc = "[initialize]参数错误";
            // A null context skips all work and falls through to the ERROR_DATA report after the
            // try block.
            if (null != context) {

                gson = new Gson();

                // 若本地没有cloudPushId，则向服务端请求并保存数据库
                if ( TextUtils.isEmpty(HceConfigStore.getCloudPushId(context)) ) {
                    Logger.info("[initialize]-cloudPushId为空，首先请求推送id");

                    // 请求服务端获取cloudPushId
                    HCECloudPushRequest cloudPushRequest = new HCECloudPushRequest();
                    cloudPushRequest.hceCloudPushRegistration = new HCECloudPushRequest.HCECloudPushRegistration();
                    cloudPushRequest.hceCloudPushRegistration.deviceId = DeviceInfo2.getBuildId(context);
                    cloudPushRequest.hceCloudPushRegistration.macAddress = DeviceInfo2.getMacAddress2(context);

                    jsonResp = gson.toJson(cloudPushRequest);
                    // The push id registration goes to the serverUrl given to the constructor. The
                    // init request below uses a fixed URL from ApiUrls instead.
                    httpResponse = HttpRequests.sendSyncRequest(serverUrl, jsonResp);
                    // This loop body runs exactly once, because every path in it either returns or
                    // reaches the break. It serves only as a block to leave early.
                    do {

                        // A failed request or a missing body is mapped from the HTTP code and
                        // message through toHceError. Every later check in this step reports
                        // ERROR_DATA instead.
                        if (!httpResponse.isSuccess() || httpResponse.getData() == null) {
                            errorDesc = "[initialize]联网获取cloudPushId失败";
                            HCEInitializer.notifyInitializeError(callback, HttpRequests.toHceError(httpResponse.getCode(), httpResponse.getMessage()), errorDesc);
                            return;
                        }

                        jsonResp = httpResponse.getString("utf-8");
                        HCECloudPushResponse cloudPushResponse = null;
                        try {
                            // Gson returns null for an empty body, which is why the null check
                            // below is kept separate from the exception path.
                            cloudPushResponse = gson.fromJson(jsonResp, HCECloudPushResponse.class);
                        } catch (Exception e) {
                            errorDesc = "[initialize]联网获取cloudPushId json数据异常";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }
                        if (cloudPushResponse == null) {
                            errorDesc = "[initialize]联网获取cloudPushId json数据异常";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // Only respCode 100 counts as success. For example, a response with
                        // respCode 0 stops initialization here even if all its fields are filled.
                        if (cloudPushResponse.respCode != 100) {
                            errorDesc = "[initialize]联网获取cloudPushId返回状态码错误";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        if (!cloudPushResponse.validateData()) {
                            errorDesc = "[initialize]联网获取cloudPushId返回数据字段有空值";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // The id is stored only after every check has passed. Any earlier failure
                        // leaves the stored value empty, so the next run requests the id again.
                        if ( !HceConfigStore.setConfig(context, "cloudPushId",
                                cloudPushResponse.hceCloudPushRegistration.cloudPushId) ) {
                            Logger.error("[initialize]向HCE_CONFIG表写cloudPushId失败");
                            errorDesc = "[initialize]数据库保存cloudPushId失败";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }
                        break;
                    } while (true);

                }

                // 若本地没有hceLibId，则与云账户交互获取hceLibId，注册数据保存数据库
                if ( TextUtils.isEmpty(HceConfigStore.getHceLibId(context)) ) {
                    Logger.info("[initialize]-hceLibId为空，请求hceLibId");

                    // 发起初始化请求
                    jsonResp = gson.toJson(InitRequestBuilder.buildInitRequest(context));
                    // The body is the request that InitRequestBuilder builds from the context. The
                    // request is synchronous, so this runnable blocks until the server replies.
                    httpResponse = HttpRequests.sendSyncRequest(ApiUrls.cloudAccountRegisterUrl, jsonResp);
                    do {
                        //异常：服务器端可能出现问题
                        if (!httpResponse.isSuccess()) {
                            errorDesc = "[initialize]联网获取初始化失败";
                            HCEInitializer.notifyInitializeError(callback, HttpRequests.toHceError(httpResponse.getCode(), httpResponse.getMessage()), errorDesc);
                            return;
                        }

                        jsonResp = httpResponse.getString("utf-8");

                        Logger.error("[initialize]初始化结果：=================");
                        // The body is logged in two halves split at length/2. For example, a
                        // 9-character body logs characters 0 to 3, then 4 to 8.
                        int length = jsonResp.length();
                        Logger.error(""+jsonResp.substring(0,length/2));
                        Logger.error(""+jsonResp.substring(length/2));
                        Logger.error("[initialize]=============================");

                        InitializeResponse initializeResponse = null;
                        try {
                            initializeResponse = gson.fromJson(jsonResp, InitializeResponse.class);
                        } catch (Exception e) {
                            errorDesc = "[initialize]解析初始化json数据异常";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        if (initializeResponse == null) {
                            errorDesc = "[initialize]解析初始化json数据异常";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        if (initializeResponse.respCode != 100) {
                            errorDesc = "[initialize]初始化返回状态码错误";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        if (!initializeResponse.validateData()) {
                            errorDesc = "[initialize]初始化返回数据字段有空值";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // 解密MessageKeyEncryptionKey
                        byte[] messageKey;
                        try {
                            // The message key is Base64-decoded and then RSA-decrypted with
                            // HCEInitializer's default private key. The resulting bytes are the
                            // AES key used for the client private key below, so this step must
                            // come first.
                            messageKey = HCEInitializer.decodeRsaByDefaultPrivateKey(Base64.decode(initializeResponse.hceClientRegistration.messageKeyEncryptionKey));
                        } catch (Exception e) {
                            Logger.error("[initialize]解密messageKeyEncryptionKey异常", e);
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // A null result from the decryption is treated the same as an exception.
                        if(messageKey == null){
                            Logger.error("[initialize]解密messageKeyEncryptionKey失败");
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // 解密ssl证书
                        byte[] clientCertificate;
                        byte[] clientPrivateKey;
                        byte[] hceServerAppCertificate;
                        try {
                            // 获取解密ssl证书
                            clientCertificate = Base64.decode(initializeResponse.hceClientRegistration.clientCredentials.clientCertificate);
                            // Only the client private key is encrypted. It uses
                            // AES/ECB/PKCS5Padding keyed by messageKey, with null passed in the
                            // slot after the key. Both certificates are only Base64-decoded.
                            clientPrivateKey = AesCipher.decrypt(
                                    Base64.decode(initializeResponse.hceClientRegistration.clientCredentials.clientPrivateKey),
                                    messageKey, null,
                                    "AES/ECB/PKCS5Padding");
                            hceServerAppCertificate = Base64.decode(initializeResponse.hceClientRegistration.clientCredentials.hceServerAppCertificate);
                        } catch (Exception e) {
                            Logger.error("[initialize]解密ssl证书异常", e);
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // A null result from any of the three decodes ends initialization with the
                        // same message as an exception.
                        if (clientCertificate == null ||
                                clientPrivateKey == null ||
                                hceServerAppCertificate == null) {
                            Logger.error("[initialize]解密ssl证书异常");
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        Logger.error("[initialize]证书再编码，clientCertificate="+new String(Base64.encode(clientCertificate)));
                        Logger.error("[initialize]证书再编码，hceServerAppCertificate="+new String(Base64.encode(hceServerAppCertificate)));
                        // 解密 mobileKeyConf 和 mobileKeyMac
                        String mobileKeyConf , mobileKeyMac;
                        try {
                            // Each value is Base64-decoded, RSA-decrypted with the client private
                            // key just recovered, and converted to a hex string. That hex string
                            // is written back into the response object, so saveRegistration
                            // receives the decrypted form rather than the Base64 text.
                            mobileKeyConf = HandleData.bytesToHexString1(HCEInitializer.decodeRsaByHcePrivateKey(Base64.decode(
                                    initializeResponse.hceClientRegistration.unionpay.mobileKeyConf), clientPrivateKey));
                            initializeResponse.hceClientRegistration.unionpay.mobileKeyConf = mobileKeyConf;
                            mobileKeyMac = HandleData.bytesToHexString1(HCEInitializer.decodeRsaByHcePrivateKey(Base64.decode(
                                    initializeResponse.hceClientRegistration.unionpay.mobileKeyMac), clientPrivateKey));
                            initializeResponse.hceClientRegistration.unionpay.mobileKeyMac = mobileKeyMac;
                        } catch (Exception e) {
                            errorDesc = "base64解码、RSA解密mobileKeyConf和mobileKeyMac失败";
                            Logger.error("[initialize]"+errorDesc, e);
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, "base64解码、RSA解密mobileKeyConf和mobileKeyMac失败");
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // A null result from the decrypt-and-convert step for either value is
                        // rejected before anything is saved.
                        if(mobileKeyConf == null){
                            Logger.error("[initialize]解密mobileKeyConf失败");
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        if(mobileKeyMac == null){
                            Logger.error("[initialize]解密mobileKeyMac失败");
                            errorDesc = "[initialize]初始化数据存在问题";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // 保存数据
                        if (!HceConfigStore.saveRegistration(context, initializeResponse,
                                clientCertificate, clientPrivateKey, hceServerAppCertificate)) {
                            Logger.error("[initialize]向HCE_CONFIG表写初始化数据失败");
                            errorDesc = "[initialize]存储初始化结果失败";
                            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
                            return;
                        }

                        // Stopping the push service after a new registration means the
                        // startService call below launches it again, instead of reaching an
                        // instance that is already running.
                        do {
                            // 先停止推送服务
                            Intent intent = new Intent(context, PushService.class);
                            context.stopService(intent);
                        } while (false);

                        break;
                    } while (true);
                }

                // 初始化httpsconfig
                do {
                    // The HTTPS configuration is initialized on every run that gets this far,
                    // whether or not either registration step ran.
                    HttpRequests.initHttpsConfig(context);
                } while (false);

                // 启动推送服务
                do {
                    Intent intent = new Intent(context, PushService.class);
                    context.startService(intent);
                    Logger.info("[initialize]初始化成功!");
                } while (false);
                // Success is reported through the same notifier as errors, with ERROR_NONE and a
                // null message.
                HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_NONE, null);
                return;
            }

        } catch (Exception ex) {
            // Any exception not handled above ends as ERROR_GENERAL. This includes exceptions from
            // the network calls, the config store, and starting or stopping the service.
            Logger.error(ex);
            errorDesc = "[initialize]未知错误";
            HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_GENERAL, errorDesc);
            return;
        }

        // Reached only when context is null, because every other path returns inside the try
        // block.
        HCEInitializer.notifyInitializeError(callback, HCEError.ERROR_DATA, errorDesc);
    }
}
