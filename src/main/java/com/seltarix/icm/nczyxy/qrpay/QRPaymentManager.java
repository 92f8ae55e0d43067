/*
 * Handles QR-code payment work: it turns push payloads into broadcasts, fetches and confirms push
 * details with the server, and requests, stores and hands out two kinds of prepaid pay codes kept
 * in local databases. On the push path, procPushMsg drops repeated message IDs by checking a map
 * kept in SharedPreferences, posts a session-setup request, broadcasts the parsed result and then
 * calls activationProof. Pay codes go from applyUserPayCode or applyUnipayUserPayCode into save
 * methods that stamp a local expiry and purge dead rows. The getters later take one code each and
 * delete it. The class is a lazily built singleton whose only changing field is the currently
 * registered receiver.
 */
package com.seltarix.icm.nczyxy.qrpay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.hcelib.hce.bean.CardRMSessionSetup;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.activationProof;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.activity.WaterControlActivity;
import com.seltarix.icm.nczyxy.bean.GetPhotoRsp;
import com.seltarix.icm.nczyxy.bean.PushMessage;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.entity.req.UniCodeReq;
import com.seltarix.icm.nczyxy.entity.resp.UniCodeRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.AccountInfoReq;
import com.seltarix.icm.nczyxy.qrpay.bean.QRCode;
import com.seltarix.icm.nczyxy.qrpay.bean.QRPaidResult;
import com.seltarix.icm.nczyxy.qrpay.bean.UnipayUserPayCode;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCode;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.DateUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.SyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 〈二维码支付接口业务类〉
 */
public class QRPaymentManager implements QRPaymentService {



    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "QRPaymentService";
    //推送类型
    public final int PUSH_MSG_ICMAPP_PAY = 3;
    public final int PUSH_MSG_ICMAPP_TRANSFER = 4;
    /**
     * 转账预支付
     */
    public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5;

    /**
     * Receiver registered by the most recent setupBroadcastReceiver or setupBroadcastReceiverWater
     * call. It is kept so the next call can unregister it before registering a fresh one. That
     * unregister uses whatever context the next call receives.
     */
    private QRPayBroadcastReceiver qRPayBroadcastReceiver;

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static QRPaymentManager Instance;

    private QRPaymentManager(){

    }

    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static QRPaymentManager getInstance(){
        if(Instance == null){
            synchronized(QRPaymentManager.class){
                if(Instance == null){
                    Instance = new QRPaymentManager();
                }
            }
        }
        return Instance;

    }


    /**
     * 处理接到的推送消息
     * @param name 接收到的推送消息，转成字符串
     * @param payType 接收到的推送消息类型
     */
    @Override
    public void procPushMsg(final HBApplication app, final Context mContext, String name,  final int payType) {
            // Flow: validate the payload, handle transfer-paying pushes locally, otherwise
            // de-duplicate by message ID, fetch the message detail from the server, broadcast it
            // and confirm receipt.
            Log.i(TAG,"获取推送消息.推送类型为:"+payType);
            // Payloads that are not JSON are dropped before any parsing, so Gson never sees plain
            // text.
            if(!StringUtil.isJsonStr(name))
                return;

            // Transfer-paying pushes carry their result in the payload itself. They are parsed and
            // sent at once through LocalBroadcastManager, with no duplicate check, no server call
            // and no activationProof.
            if(payType == PUSH_MSG_ICMAPP_TRANSFER_PAYING) { //转账预支付 返回 信息
                 QRPaidResult paidResult = new Gson().fromJson(name, QRPaidResult.class);
                Intent intent = new Intent("com.seltarix.icm.nczyxy.actin.ACTION_TRANSFER_PAYING");
                intent.setPackage(mContext.getPackageName());
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                Bundle bd = new Bundle();
                bd.putInt("payType", payType);
                bd.putSerializable("paidResult", paidResult);
                intent.putExtras(bd);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                return;
            }

            String pushStr = name;
            Log.e(TAG, "PushMsg: " + pushStr);
            // Blank check on the same string that already passed the JSON test.
            if(StringUtil.isBlank(pushStr))  return;
            Gson gson = new Gson();
            PushMessage message = gson.fromJson(pushStr, PushMessage.class);
            // The message ID keys both the duplicate check and the server request below.
            final String rnsMSgID = message.getRnsMsg().getRNS_Msg();   //获取推送ID
            UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");     //用户信息
            // Without a saved login the push is ignored before its ID is recorded. The same push
            // is therefore still processed if it arrives again after login.
            if(userInfo == null) return;
            // The ID is stored before the request is made. It counts as seen even if the request
            // fails, so a repeat delivery with the same ID is dropped.
            if(!checkMsgId(mContext,rnsMSgID)){
                  putMsgId(mContext,rnsMSgID);
            }else{
                return;
            }
            PushMsgDetailReq msgDetailReq = new PushMsgDetailReq();
            CardRMSessionSetup cardRMSessionSetup = new CardRMSessionSetup();
            cardRMSessionSetup.setRNS_MsgID(rnsMSgID);
            msgDetailReq.setCardRMSessionSetup(cardRMSessionSetup);
            // The endpoint is the base URL plus a fixed path plus the logged-in account code.
            String pushUrl = HBApplication.REQURL + "cardRMSessionSetup/" + userInfo.getACCCODE();    //推送的访问地址
            httpRequest(mContext, pushUrl, new Gson().toJson(msgDetailReq), false, new AsyncCallBack(){


                @Override
                public void onCompleted(boolean req_ok, Object obj) {
                    if(req_ok){
                        String str = (String)obj;

                        // The result type is chosen by plain substring search. Any response text
                        // containing both "settleTime" and "settleAmount" is read as a
                        // WPOSPaidResult; anything else is read as a QRPaidResult.
                        if(str.contains("settleTime") && str.contains("settleAmount")){
                            WPOSPaidResult wposPaidResult = new Gson().fromJson(str,WPOSPaidResult.class);
                            // When WaterControlActivity is on top, the result goes to it directly
                            // through an ordinary context broadcast. Otherwise it goes through the
                            // paid-result receiver path.
                            if(ViewUtils.isTopActivity(mContext,WaterControlActivity.class)){
                                Intent intent = new Intent("com.seltarix.icm.nczyxy.action.ACTION_WPOS_PAYED");
                                intent.setPackage(mContext.getPackageName());
                                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                Bundle bd = new Bundle();
                                bd.putSerializable("paidResult", wposPaidResult);
                                intent.putExtras(bd);
                                mContext.sendBroadcast(intent);  //传递结果到水控界面

                            }else{
                              setupBroadcastReceiverWater(mContext,payType,wposPaidResult);   //回调水控充值界面
                            }
                        }else{
                            QRPaidResult paidResult = new Gson().fromJson(str,QRPaidResult.class);
                            setupBroadcastReceiver(mContext,payType,paidResult);             //动态添加一个广播接收对象，为返回值做准备
                        }
                        // Confirmation is sent after either kind of result, but only when the
                        // detail request succeeded; on failure only an error is logged.
                        activationProof(app,mContext,rnsMSgID);
                    }else{
                        Log.e(TAG,"获取推送数据失败");
                    }
                }
            });
    }


    /**
     * 调用通知推送服务器
     * @param mContext
     * @param rnsMsgId
     */
    @Override
    public void activationProof(HBApplication app,final Context mContext,final String rnsMsgId) {

        // Builds the confirmation body from the message ID and a "true" activation flag, then
        // posts it to the account's activationProof endpoint. The outcome is only logged and
        // nothing is reported back to the caller.
        PushMessageConfirmReq req = new PushMessageConfirmReq();
        activationProof activationProof = new activationProof();
        activationProof.setUnionpayCardActivationProof("true");
        activationProof.setRNS_MsgID(rnsMsgId);
        req.setActivationProof(activationProof);

        Gson gson = new Gson();
        String reqStr = gson.toJson(req);
        // The login user is read again here rather than passed in by procPushMsg.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        String confirmUrl = HBApplication.REQURL + "activationProof/" + userInfo.getACCCODE();
        httpRequest(mContext, confirmUrl, reqStr, false, new AsyncCallBack(){

            @Override
            public void onCompleted(boolean req_ok, Object obj) {
                if(req_ok){
                    Log.i(TAG,"通知推送服务器成功");
                }else{
                    Log.e(TAG,"通知推送服务器失败");
                }
            }
        });
    }


    /**
     * 注册广播接收
     * @param mContext
     * @param paidResult
     */
    private void setupBroadcastReceiver(Context mContext, int payType ,QRPaidResult paidResult){
        // Unregisters the previous receiver first so repeated pushes do not stack registrations.
        // The exception Android raises for a receiver not registered on this context is printed
        // and ignored.
        try{
            if(qRPayBroadcastReceiver != null && mContext != null){
                mContext.unregisterReceiver(qRPayBroadcastReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if(mContext != null){
            try{
                // Registers a new receiver for the same action it then broadcasts, so the receiver
                // just registered gets this intent. The bundle carries the payType and paidResult
                // keys.
                qRPayBroadcastReceiver = new QRPayBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter("com.seltarix.icm.nczyxy.action.ACTION_PAID_RESULT_ACTION");
                mContext.registerReceiver(qRPayBroadcastReceiver, intentFilter);
                Intent intent = new Intent("com.seltarix.icm.nczyxy.action.ACTION_PAID_RESULT_ACTION");
                intent.setPackage(mContext.getPackageName());

                Bundle bd = new Bundle();
                bd.putInt("payType", payType);
                bd.putSerializable("paidResult", paidResult);
                intent.putExtras(bd);
                mContext.sendBroadcast(intent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 水控接口用得广播传递结果
     * @param mContext
     * @param payType
     * @param paidResultWater
     */
    private void setupBroadcastReceiverWater(Context mContext, int payType ,WPOSPaidResult paidResultWater){
        // Same register-then-broadcast sequence as setupBroadcastReceiver and it shares the same
        // field. The bundle here carries no payType, only the paidResultWater key.
        try{
            if(qRPayBroadcastReceiver != null && mContext != null){
                mContext.unregisterReceiver(qRPayBroadcastReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if(mContext != null){
            try{
                qRPayBroadcastReceiver = new QRPayBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter("com.seltarix.icm.nczyxy.action.ACTION_PAID_RESULT_ACTION");
                mContext.registerReceiver(qRPayBroadcastReceiver, intentFilter);
                Intent intent = new Intent("com.seltarix.icm.nczyxy.action.ACTION_PAID_RESULT_ACTION");
                intent.setPackage(mContext.getPackageName());
                Bundle bd = new Bundle();
                bd.putSerializable("paidResultWater", paidResultWater);
                intent.putExtras(bd);
                mContext.sendBroadcast(intent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }



    /**
     * 申请用户付款码
     */
    @Override
    public void applyUserPayCode(final Context context, final UserPayCodeCreateReq record, final AsyncCallBack callBack) {

        // Starts from the next stored code index for this account. If the database throws, the
        // index stays 0 and the request is sent with an empty qrIndex.
        long _qrIndex = 0;
        try {
            _qrIndex = UserPayCodeDbBase.getInstance().getNextIndex(record.getAcodeId());
        } catch (DbException e) {
            e.printStackTrace();
            Log.i(TAG, "获取付款码索引错误:" + e.getLocalizedMessage());
        }
        // The value sent is one less than the next index. For example, getNextIndex returning 5
        // sends "4", and returning 0 sends "".
        String qrIndex = (_qrIndex == 0) ? "" : (_qrIndex - 1) + "";
        record.setQrIndex(qrIndex);
        // Captured for the save step, which stores the codes under this ID.
        final String acodeId = record.getAcodeId();
        String json = new Gson().toJson(record);
        Log.i(TAG,"申请付款码:"+ json);
        AsyncHttpHelper.getInstance().post(context, this.getReqURL(context, "userPayCode_apply_url"), json, new HttpCallBack<UserPayCodeCreateRsp>(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rsp, UserPayCodeCreateRsp result) {
                boolean req_ok = false;
                // Counts as success only when the response holds at least one code. Codes are
                // saved before the callback runs, so a count taken inside the callback already
                // includes them.
                if(result != null && result.getCodeList() != null && result.getCodeList().size() > 0){
                    saveQRPayCode(acodeId, result);
                    req_ok = true;
                }
                callBack.onCompleted(req_ok, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String rsp, UserPayCodeCreateRsp result) {
                // On failure the callback gets whatever result object the helper passes in, which
                // may be null.
                super.onFailure(statusCode, headers, error, rsp, result);
                callBack.onCompleted(false, result);
            }

        }, false);

    }

    /**
     * Returns whether the ID is already recorded. IDs are keys of a JSON map stored under
     * "RNS_MSGID" in the "RNS_MSGID_QRC" preferences; a missing entry defaults to "{}", which
     * gives an empty map and means "not seen".
     */
    private boolean checkMsgId(Context context,String msgId){
        SharedPreferences shared = context.getSharedPreferences("RNS_MSGID_QRC", Context.MODE_PRIVATE);
        String msgIdStr = shared.getString("RNS_MSGID", "{}");
        HashMap<String, String> maps = new Gson().fromJson(msgIdStr, HashMap.class);
        if(maps.containsKey(msgId)){
            Log.e(TAG, msgId+"重复通知");
            return  true;
        }
        return false;
   }

    /**
     * Read-modify-write of the same JSON map, with the value "1" for the new ID. commit writes
     * synchronously before the method returns.
     */
    private void putMsgId(Context context,String msgId){
        SharedPreferences shared = context.getSharedPreferences("RNS_MSGID_QRC", Context.MODE_PRIVATE);
        String msgIdStr = shared.getString("RNS_MSGID", "{}");
        HashMap<String, String> maps = new Gson().fromJson(msgIdStr, HashMap.class);
        maps.put(msgId,"1");
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("RNS_MSGID", new Gson().toJson(maps));
        editor.commit();
    }


    /**
     * Turns each returned code into a row holding the account, its index parsed from text, its
     * expiry and the code itself. The rows are saved in one call, then dead rows for the account
     * are deleted.
     */
    private void saveQRPayCode(String accCode, UserPayCodeCreateRsp codeRsp){
        List<UserPayCode> results = new ArrayList<UserPayCode>();
        List<QRCode> codes = codeRsp.getCodeList();
        try{
            for(QRCode entry : codes){
                UserPayCode code = new UserPayCode();
                code.setAccCode(accCode);
                code.setCodeIndex(Long.parseLong(entry.getQrIndex()));

                String invalidTime = codeRsp.getInvalidTime();
                long curMillis = System.currentTimeMillis();
                String deadDate = "";
                // invalidTime is treated as minutes, and the stored expiry is one minute early.
                // For example, "10" gives now + 9 × 60 × 1000 = 540000 ms. An empty value or one
                // of 1 or less gives an expiry of now.
                if(TextUtils.isEmpty(invalidTime) || Integer.parseInt(invalidTime) <= 1){
                    deadDate = DateUtil.tranferMsToDate(curMillis);
                }else{
                    // The 60L factor makes the product long, so large minute values do not
                    // overflow int.
                    curMillis += (Integer.parseInt(invalidTime) - 1) * 60L * 1000L;   //保存时减少1分钟
                    deadDate = DateUtil.tranferMsToDate(curMillis);
                }
                code.setDeadDate(deadDate);

                code.setPayCode(entry.getQrcode());
                results.add(code);
            }
            UserPayCodeDbBase.getInstance().save(results);
            Log.i(TAG, "付款码保存到数据库成功.");
            // Purging runs after the save, so it also sees the rows just written.
            UserPayCodeDbBase.getInstance().deleteDeadCode(accCode);
        } catch (DbException e) {
            e.printStackTrace();
            Log.e(TAG, "付款码保存到数据库失败." + e.getLocalizedMessage());
        }
    }


    /**
     * 获取请求的url
     * @param context
     * @param propKey
     * @return
     */
    private String getReqURL(Context context, String propKey){

        // Joins the base URL with the path read from configuration under propKey.
        return HBApplication.REQURL + ConfigUtil.getPropertiesURL(context, propKey);
    }


    /**
     * 获取用户可用数量
     * @param context
     * @return
     */
    @Override
    public int getAvailUserPayCode(Context context){
        // Returns 0 when no user is logged in or the database throws. The long count is cast to
        // int.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        long count = 0;
        if(userInfo != null){
            String accCode = userInfo.getACCCODE();
            try{
                 count = UserPayCodeDbBase.getInstance().getAvailCount(accCode);
                 Log.i(TAG, "数据库获取付款码可用个数为:" + count);
            } catch (DbException e) {
                e.printStackTrace();
                Log.e(TAG, "数据库获取付款码可用个数失败." + e.getLocalizedMessage());
            }
        }
        return (int)count;
    }

    /**
     * 获取用户付款码
     * @param
     * @return
     */
    @Override
    public String getUserPayCode(Context context){
        // Takes the first stored code for the account and deletes its row, so each code is handed
        // out once. Returns null when there is no login, no code, or the lookup fails. If only the
        // delete throws, the catch falls through and the code is still returned while its row
        // stays in the table.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        UserPayCode code;
        String deadCode = null;
        if(userInfo != null){
            String accCode = userInfo.getACCCODE();
            try{
                code = UserPayCodeDbBase.getInstance().findFirst(accCode);
                if(code != null){
                    Log.i(TAG, "获取的付款码信息为:" + code.toString());
                    deadCode = code.getPayCode();
                    UserPayCodeDbBase.getInstance().delete(code);
                    return deadCode;
                }
            } catch (DbException e) {
                e.printStackTrace();
                Log.e(TAG, "获取付款码失败." + e.getLocalizedMessage());
            }
        }
        return deadCode;
    }


    /**
     * 银联二维码相关
     */

    /**
     * 申请银联用户付款码
     */
    @Override
    public void applyUnipayUserPayCode(final Context context, final UserPayCodeCreateReq record,final AsyncCallBack callBack, final boolean isThird) {
        // getDeviceId()+"" yields the text "null" when no ID is returned. The device type is fixed
        // at "1", and the source IP comes from getIPAddress, which can be null.
        UniCodeReq uniCodeReq = new UniCodeReq();
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()+"";
        uniCodeReq.setDeviceId(deviceId);
        uniCodeReq.setDeviceType("1");
        uniCodeReq.setSourceIp(getIPAddress(context));

        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        final String accCode = userInfo.getACCCODE();
        uniCodeReq.setAcodeId(accCode);
        long _qrIndex = 0;
        try {
            // On a database error the index stays 0, and the rule below turns that into an empty
            // qrIndex.
            _qrIndex = UnipayUserPayCodeDbBase.getInstance().getNextIndex(accCode);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same index rule as applyUserPayCode: next index minus one, or "" for 0.
        String qrIndex = (_qrIndex == 0) ? "" : (_qrIndex - 1) + "";
        uniCodeReq.setQrIndex(qrIndex);
        String json = new Gson().toJson(uniCodeReq);
        AsyncHttpHelper.getInstance().post(context, HBApplication.REQURL + ConfigUtil.getPropertiesURL(context, "qrBatchApplyCode"), json, new HttpCallBack<UniCodeRsp>(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rsp, UniCodeRsp result) {
                boolean statusFlag = false;
                try {
                    // Success is decided from the raw response text rather than the parsed result.
                    // Only a rspnInfo.code equal to "Q0000" saves the codes and reports true. Any
                    // other code reports false, as does a JSON parse error.
                    JSONObject jsonObject = new JSONObject(rsp);
                    // The returned values are discarded. Reading them still throws JSONException
                    // when codeList, rspnInfo or info is missing. In that case neither branch runs
                    // and callBack reports failure.
                    jsonObject.getJSONArray("codeList");
                    JSONObject rspnInfo = jsonObject.getJSONObject("rspnInfo");
                    String code=rspnInfo.getString("code");
                    rspnInfo.getString("info");
                    if ("Q0000".equals(code)){
                        // Codes are stored before the callback so the caller sees them right away.
                        saveUnipayQRPayCode(accCode, result, isThird);
                        statusFlag = true;
                        callBack.onCompleted(statusFlag, result);
                    }else{
                        callBack.onCompleted(statusFlag, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onCompleted(false, result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String rsp, UniCodeRsp result) {
                super.onFailure(statusCode, headers, error, rsp, result);
                callBack.onCompleted(false, result);

            }
        });

    }

    /**
     * Unipay version of saveQRPayCode that writes to UnipayUserPayCodeDbBase, with saving followed
     * by purging dead rows for the account.
     */
    private void saveUnipayQRPayCode(String accCode, UniCodeRsp codeRsp, boolean isThird){
        List<UnipayUserPayCode> results = new ArrayList<UnipayUserPayCode>();
        List<QRCode> codes = codeRsp.getCodeList();
        try{
            for(QRCode entry : codes){
                UnipayUserPayCode code = new UnipayUserPayCode();
                code.setAccCode(accCode);
                code.setCodeIndex(Long.parseLong(entry.getQrIndex()));

                String invalidTime = codeRsp.getInvalidTime();
                long curMillis = System.currentTimeMillis();

                String deadDate = "";
                // Here invalidTime is treated as seconds, and the stored expiry is 30 seconds
                // early. For example, "120" gives now + 90 × 1000 = 90000 ms. An empty value or
                // one of 30 or less gives an expiry of now.
                if(TextUtils.isEmpty(invalidTime) || Integer.parseInt(invalidTime) <= 30){
                    deadDate = DateUtil.tranferMsToDate(curMillis);
                }else{
                    // Multiplying by 1000L keeps the arithmetic in long.
                    curMillis += (Integer.parseInt(invalidTime) - 30) * 1000L;   //保存时减少0.5分钟
                    deadDate = DateUtil.tranferMsToDate(curMillis);
                }
                code.setDeadDate(deadDate);
                code.setPayCode(entry.getQrcode());
                results.add(code);
            }
            UnipayUserPayCodeDbBase.getInstance().save(results);
            UnipayUserPayCodeDbBase.getInstance().deleteDeadCode(accCode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取用户可用数量
     * @param context
     * @return
     */
    @Override
    public int getAvailUnipayUserPayCode(Context context){
        // Same as getAvailUserPayCode but for Unipay codes, and without logging. It returns 0 when
        // there is no login or on a database error.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        long count = 0;
        if(userInfo != null){
            String accCode = userInfo.getACCCODE();
            try{
                count = UnipayUserPayCodeDbBase.getInstance().getAvailCount(accCode);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return (int)count;
    }

    /**
     * 获取用户付款码
     * @param context
     * @return
     */
    @Override
    public String getUnipayUserPayCode(Context context){
        // The user comes from HBApplication.getUserInfo() rather than preferences. The
        // take-and-delete behaviour, and the return of the code when only the delete fails, match
        // getUserPayCode.
        UserInfo userInfo = HBApplication.getUserInfo();
        UnipayUserPayCode code;
        String deadCode = null;
        if(userInfo != null){
            String accCode = userInfo.getACCCODE();
            try{
                code = UnipayUserPayCodeDbBase.getInstance().findFirst(accCode);
                if(code != null){
                    Log.i(TAG, "获取的付款码信息为:" + code.toString());
                    deadCode = code.getPayCode();
                    UnipayUserPayCodeDbBase.getInstance().delete(code);
                    return deadCode;
                }
            } catch (DbException e) {
                e.printStackTrace();
                Log.e(TAG, "获取付款码失败." + e.getLocalizedMessage());
            }
        }
        return deadCode;
    }



    /**
     * 发起请求的http请求
     * @param context
     * @param url
     * @param paramJson
     * @param isAsync
     * @param callBack
     */
    public void httpRequest(final Context context, final String url,final String paramJson,final  boolean isAsync,final  AsyncCallBack callBack){
        // POSTs the JSON body and maps the helper's success and failure callbacks to
        // onCompleted(true or false, result). The parsed result, not the raw rsp, is passed on,
        // and isAsync is forwarded to the helper.
        AsyncHttpHelper.getInstance().post(context, url, paramJson, new HttpCallBack<String>() {
            @Override
            public void onSuccess(int statusCode,Header[] headers, String rsp, String result) {
                callBack.onCompleted(true, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rsp, String result) {
                super.onFailure(statusCode, headers, e, rsp, result);
                callBack.onCompleted(false, result);
            }
        }, isAsync);
    }

    /**
     * 重载的http get请求
     * @param context
     * @param url
     * @param param
     * @param isAsync
     * @param callBack
     */
    public void getHttpRequest(final Context context, final String url,final String param, final boolean isAsync,final  AsyncCallBack callBack){
        // GET counterpart of httpRequest with the same success/failure mapping. The helper's get
        // call takes no async flag.
        AsyncHttpHelper.getInstance().get(context, url, param, new HttpCallBack<String>() {
            @Override
            public void onSuccess(int statusCode,Header[] headers, String rsp, String result) {
                callBack.onCompleted(true, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rsp, String result) {
                super.onFailure(statusCode, headers, e, rsp, result);
                callBack.onCompleted(false, result);
            }
        });
    }

    public void synchHttpRequest(final Context context, final String url,final String param, final boolean isAsync,final  AsyncCallBack callBack){
        // Same mapping as getHttpRequest, but the request is issued through SyncHttpHelper.
        SyncHttpHelper.getInstance().get(context, url, param, new HttpCallBack<String>() {
            @Override
            public void onSuccess(int statusCode,Header[] headers, String rsp, String result) {
                callBack.onCompleted(true, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rsp, String result) {
                super.onFailure(statusCode, headers, e, rsp, result);
                callBack.onCompleted(false, result);
            }
        });
    }

    /**
     * 创建收款码
     * @param accCode
     * @return
     */
    @Override
    public String createCollectQrCode(String accCode){
        // Builds a hex frame: "02", a length field, the payload "0001" followed by the UTF-8 hex
        // of accCode, "03", then the output of devolutionXOR over everything before it. The frame
        // is decoded to bytes and Base64-encoded.
        StringBuilder sb = new StringBuilder();
        sb.append("02");
        String hexStr = "0001";    //报文内容
        // Starts the length with the two bytes of the fixed "0001" prefix.
        int length = HexBinary.decode(hexStr).length;  //报文长度
        String accCodeStr = HexBinary.encode(accCode.getBytes(Charset.forName("utf-8")));
        // Decoding the hex again gives the byte count of accCode in UTF-8. For example, "AB" adds
        // 2, making the length 4.
        byte[] body = HexBinary.decode(accCodeStr);
        hexStr += accCodeStr;
        //加上accCode的长度
        length += body.length;
        // The length is written as decimal digits and fitted to four characters by
        // getFixLengthStr. Those characters then pass through the final hex decode along with the
        // rest of the frame.
        hexStr = StringUtil.getFixLengthStr(String.valueOf(length), true, "0", 4) + hexStr;
        sb.append(hexStr);
        sb.append("03");
        // The check value is computed over the whole frame built so far, including "02" and "03",
        // and appended last.
        sb.append(StringUtil.devolutionXOR(sb.toString()));
        byte[] test = HexBinary.decode(sb.toString())  ;
        // Base64.DEFAULT wraps long output and ends with a line break.
        hexStr = Base64.encodeToString(test, Base64.DEFAULT);
        return hexStr;
    }

    /**
     * 根据用户的CustNo查询收款人账户信息
     * @param context
     * @param acctData
     * @param callBack
     */
    @Override
    public void queryAcctByCustNo(Context context, String acctData, AsyncCallBack callBack){
        // Sends only CUSTNO. The caller's callback is passed straight through, so it gets the raw
        // response string.
        AccountInfoReq req = new AccountInfoReq();
        req.setCUSTNO(acctData);
        String json = new Gson().toJson(req);
        httpRequest(context, this.getReqURL(context, "transfer_acct_query_url"), json, false, callBack);
    }

    /**
     * 根据手机号查询收款人
     * @param context
     * @param mobile
     * @param callBack
     */
    @Override
    public void queryAcctByMobile(Context context, String mobile, AsyncCallBack callBack){
        // Same as queryAcctByCustNo but sends only MOBILE and uses the list endpoint.
        AccountInfoReq req = new AccountInfoReq();
        req.setMOBILE(mobile);
        String json = new Gson().toJson(req);
        httpRequest(context, this.getReqURL(context, "transfer_acct_list_url"), json, false, callBack);

    }

    /**
     * 根据账号查询最近转账信息
     * @param context
     * @param accCode
     * @param cusNo
     * @param callBack
     */
    @Override
    public void queryRecentTransfer(Context context, String accCode, String cusNo, AsyncCallBack callBack){
        // The body holds CUSTCODE set from accCode and ORDERSTA fixed at "0".
        Map<String, String> map = new HashMap<String, String>();
        map.put("CUSTCODE", accCode);
        map.put("ORDERSTA", "0");
        String json = new Gson().toJson(map);
        httpRequest(context, this.getReqURL(context, "transfer_recent_list_url"), json, false, callBack);
    }


    /**
     * 获取用户头像
     * @param context
     * @param cusNO
     * @param callBack
     */
    @Override
    public void getUserPhoto(final Context context, String cusNO, final AsyncCallBack callBack) {

        // CUSTNO is appended to the URL as a query string. The callback fires only when the
        // request succeeds, RETCODE equals "AAAAAAA" and IMGHEX is not blank, and it then receives
        // the IMGHEX string. Every other outcome, including HTTP failure, never calls it.
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(context, "getPicByCustNO_url");
        getInstance().getHttpRequest(context, url + "?CUSTNO=" + cusNO, "", false, new AsyncCallBack(){
            @Override
            public void onCompleted(boolean req_ok, Object obj) {
                if(req_ok){
                    String str = (String)obj;
                    GetPhotoRsp photoRsp = new Gson().fromJson(str, GetPhotoRsp.class);
                    if(photoRsp.getRETCODE().equals("AAAAAAA")){
                        if(!StringUtil.isBlank(photoRsp.getIMGHEX())){
                            String userPhoto = photoRsp.getIMGHEX();
                                callBack.onCompleted(true,userPhoto);
                        }
                    }
                }
            }});
    }

    /**
     * 获取网络连接
     * @param context
     * @return
     */
    public static String getIPAddress(Context context) {
        // Returns null when there is no connected network, on a SocketException, or for network
        // types other than mobile and Wi-Fi.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                try {
                    // On mobile data, returns the first non-loopback IPv4 address from any
                    // interface, in enumeration order.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Converts the integer address reported by Wi-Fi to dotted form.
                String ipAddress = intIP2StringIP(wifiInfo.getIpAddress());//得到IPV4地址
                return ipAddress;
            }
        } else {
            //当前无网络连接
            return null;
        }
        return null;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param ip
     * @return
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

}
