/*
 * Builds the request bodies for the server calls as JSON strings, one static method per request
 * type, each reading the fields it needs from a JsonDataInfo. Every method first fills a
 * reqHeaderInfo object with spID, version and sequenceID, then adds either nested objects or flat
 * top-level keys. It then serializes the tree with toString, logs the text through LogWriter and
 * returns it. No method keeps state, so they can be called in any order. When assembly throws, the
 * stack trace is printed and an empty string is returned, which callers can detect with isEmpty.
 */
package com.seltarix.icm.hcelib.hce.json;

import com.seltarix.icm.hcelib.util.LogWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YJT请求JSON拼接工具类
 */
public class YJTJsonUtils {

    /**
     * 生成的用户注册请求json串
     */
    public static String appendUserRegister(JsonDataInfo jsonDataInfo){
        // The root gets three nested objects, reqHeaderInfo, deviceInfo and appInfo, each filled
        // separately and attached only at the end.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject deviceInfoJson = new JSONObject();
        JSONObject appInfoJson = new JSONObject();

        // Replaced only after the whole tree is serialized, so a JSONException midway yields an
        // empty result rather than a partial document.
        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);
            //设备信息的组装
            deviceInfoJson.put("deviceManufacturer", jsonDataInfo.deviceManufacturer);
            deviceInfoJson.put("deviceModel", jsonDataInfo.deviceModel);
            deviceInfoJson.put("deviceProduct", jsonDataInfo.deviceProduct);
            deviceInfoJson.put("deviceId", jsonDataInfo.deviceId);
            deviceInfoJson.put("macAddress", jsonDataInfo.macAddress);
            deviceInfoJson.put("imei", jsonDataInfo.imei);
            deviceInfoJson.put("iccid", jsonDataInfo.iccid);

            //应用信息的组装
            appInfoJson.put("appName", jsonDataInfo.appName);
            appInfoJson.put("appSignature", jsonDataInfo.appSignature);
            appInfoJson.put("appVersion", jsonDataInfo.appVersion);
            appInfoJson.put("osName", jsonDataInfo.osName);
            appInfoJson.put("osVersion", jsonDataInfo.osVersion);
            appInfoJson.put("osBuildNumber", jsonDataInfo.osBuildNumber);

            //给Json串的头部、data赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("deviceInfo",deviceInfoJson);
            finalJson.put("appInfo",appInfoJson);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged text is exactly the returned string, including every device and app field,
        // and it is logged even when empty.
        LogWriter.getInstance().print("生成的用户注册请求json串为:\n"+jsonStr);
        return jsonStr;
    }

    /**
     * 生成的用户认证请求json串
     */
    public static String appendUserAuthentication(JsonDataInfo jsonDataInfo){
        // Uses the same header as appendUserRegister, with the user details nested under userInfo
        // instead of device and app objects.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject userInfoJson = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);
            //userInfo信息的组装
            userInfoJson.put("clientId", jsonDataInfo.clientId);
            userInfoJson.put("msisdn", jsonDataInfo.msisdn);
            userInfoJson.put("username", jsonDataInfo.username);
            userInfoJson.put("userIDType", jsonDataInfo.userIDType);
            userInfoJson.put("userID", jsonDataInfo.userID);
            // The outgoing key is lower-case aid although the source field is AID; the server sees
            // only the key.
            userInfoJson.put("aid", jsonDataInfo.AID);
            userInfoJson.put("appVersion", jsonDataInfo.appVersion);
            userInfoJson.put("serviceType", jsonDataInfo.serviceType);

            //给Json串的头部、data赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("userInfo",userInfoJson);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的用户认证接口上送json串为:\n"+jsonStr);
        return jsonStr;
    }

    /**
     * 生成的登录请求、个人化数据或消费密钥更新json串
     */
    public static String appendJsonMyLogin(JsonDataInfo jsonDataInfo){
        // Flat shape: besides the header, only clientId sits at the top level, with no nested data
        // object.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录请求、个人化数据或消费密钥更新json串为:\n"+jsonStr);
        return jsonStr;
    }
    /**
     * 生成的登录请求、个人化数据或消费密钥更新json串
     */
    public static String appendJsonPersonal(JsonDataInfo jsonDataInfo){
        // Same body as appendJsonMyLogin plus deviceVersion and deviceSuppliers at the top level.
        // The two methods share a description but produce different keys.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);

            finalJson.put("deviceVersion", jsonDataInfo.deviceVersion);
            finalJson.put("deviceSuppliers", jsonDataInfo.deviceSuppliers);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录请求、个人化数据或消费密钥更新json串为:\n"+jsonStr);
        return jsonStr;
    }

    /**
     * 生成的登录认证请求上送json串
     */
    public static String appendMyLoginAuthentication(JsonDataInfo jsonDataInfo){
        // Adds clientId and sigData at the top level after the header. sigData is passed through
        // as given, and no signing is done here.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);
            finalJson.put("sigData",jsonDataInfo.sigData);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的登录认证请求上送json串为:\n"+jsonStr);
        return jsonStr;
    }
    /**
     * 生成的卡片响应结果通知请求json串
     */
    public static String appendCardRespondResultInform(JsonDataInfo jsonDataInfo){
        // Flat notice carrying one card command's outcome: card serial, command index, response
        // data and result, plus device version and supplier.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);
            finalJson.put("cardSerial",jsonDataInfo.cardSerial);
            // This top-level sequenceID comes from sequenceIDPersonal and is separate from the
            // header's sequenceID. Both keys coexist because they live in different objects.
            finalJson.put("sequenceID",jsonDataInfo.sequenceIDPersonal);
            finalJson.put("apduIndex",jsonDataInfo.apduIndex);
            finalJson.put("rapdu",jsonDataInfo.RAPDU);
            finalJson.put("result",jsonDataInfo.result);
            finalJson.put("deviceSuppliers", jsonDataInfo.deviceSuppliers);
            finalJson.put("deviceVersion", jsonDataInfo.deviceVersion);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的卡片响应结果通知请求json串为:\n"+jsonStr);
        return jsonStr;
    }

    /**
     * 生成的空中圈存请求json串
     */
    public static String appendAirECLOAD(JsonDataInfo jsonDataInfo){
        // Three sections: the header, a userInfo holding only clientId, and a params object whose
        // keys are the upper-case names of the load transaction.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject userInfo = new JSONObject();
        JSONObject params = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);
            //userInfo信息的组装
            userInfo.put("clientId", jsonDataInfo.clientId);
            //params信息的组装
            params.put("DEAL_TYPE", jsonDataInfo.DEAL_TYPE);
            params.put("APPLY_TYPE", jsonDataInfo.APPLY_TYPE);
            params.put("CARD_TYPE", jsonDataInfo.CARD_TYPE);
            params.put("CARD_SERIAL", jsonDataInfo.CARD_SERIAL);
            params.put("WALLET_TYPE", jsonDataInfo.WALLET_TYPE);
            params.put("TRANS_BEGIN_AMOUNT", jsonDataInfo.TRANS_BEGIN_AMOUNT);
            params.put("TRANS_AMOUNT", jsonDataInfo.TRANS_AMOUNT);
            params.put("CONSUME_TIMES", jsonDataInfo.CONSUME_TIMES);
            params.put("RECHARGE_TIMES", jsonDataInfo.RECHARGE_TIMES);
            params.put("TRANS_DATE", jsonDataInfo.TRANS_DATE);
            params.put("PRN", jsonDataInfo.PRN);
            params.put("MAC1", jsonDataInfo.MAC1);
            params.put("SSN", jsonDataInfo.SSN);

            //给Json串的头部、data赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("userInfo",userInfo);
            finalJson.put("params",params);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的空中圈存请求json串为:\n"+jsonStr);
        return jsonStr;
    }
    /**
     * 生成的空中圈存结果通知请求json串
     */
    public static String appendAirECLOADResultInform(JsonDataInfo jsonDataInfo){
        // Flat result notice: after the header come client, app version and MAC address, trade and
        // card numbers, date, amount, order status and description, all at the top level.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);
            finalJson.put("appVersion",jsonDataInfo.appVersion);
            finalJson.put("macAddress",jsonDataInfo.macAddress);
            finalJson.put("tradeNum",jsonDataInfo.tradeNum);
            finalJson.put("cardNum",jsonDataInfo.cardNum);
            finalJson.put("transDate",jsonDataInfo.transDate);
            finalJson.put("transAmount",jsonDataInfo.transAmount);
            finalJson.put("orderStatus",jsonDataInfo.orderStatus);
            finalJson.put("orderDesc",jsonDataInfo.orderDesc);
            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的空中圈存结果通知请求json串为:\n"+jsonStr);
        return jsonStr;
    }

    /**
     * 生成的圈存密钥更新请求json串
     */
    public static String appendUpdateCreditKeys(JsonDataInfo jsonDataInfo){
        // Adds clientId and the ATC after the header, with the ATC under the lower-case key atc.
        JSONObject finalJson = new JSONObject();
        JSONObject head = new JSONObject();

        String jsonStr = "";

        try {
            //请求头的组装
            head.put("spID", jsonDataInfo.spID);
            head.put("version", jsonDataInfo.version);
            head.put("sequenceID", jsonDataInfo.sequenceID);

            //直接给json赋值
            finalJson.put("reqHeaderInfo",head);
            finalJson.put("clientId",jsonDataInfo.clientId);
            finalJson.put("atc",jsonDataInfo.ATC);

            jsonStr = finalJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance().print("生成的圈存密钥更新请求json串为:\n"+jsonStr);
        return jsonStr;
    }

}
