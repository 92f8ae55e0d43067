/*
 * Builds request objects for card load, retro load collection, subsidy, card-management,
 * consumption-limit and password calls, and posts JSON strings to the server through
 * AsyncHttpHelper. Each get...Json method fills a request object and returns it. Some fill and
 * return the object passed in, and others create a new one. Values come from the arguments, from
 * HBApplication's org and account IDs, and from ECLOADInitResultInfo fields read from the card.
 * The matching get...Msg methods take a JSON string and a typed HttpCallBack, and post to
 * HBApplication.REQURL plus the configured "deposit_url" or "tsm_url" path. Amounts sent to the
 * card are turned into 8-digit hex by FillSeatsToMoney, which writes a shared field, so concurrent
 * calls on one instance share that state.
 */
package com.seltarix.icm.blelib.comm.LAwatch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.entity.req.AppManagementReq;
import com.seltarix.icm.nczyxy.entity.req.CardChangePwdReq;
import com.seltarix.icm.nczyxy.entity.req.CardChgConsumeReq;
import com.seltarix.icm.nczyxy.entity.req.ECLOADTradeReq;
import com.seltarix.icm.nczyxy.entity.req.EncryptRandomReq;
import com.seltarix.icm.nczyxy.entity.req.PayChannelReq;
import com.seltarix.icm.nczyxy.entity.req.QCReloadConfirmReq;
import com.seltarix.icm.nczyxy.entity.req.QCRetroCollectionReq;
import com.seltarix.icm.nczyxy.entity.req.QCRetroInquiryReq;
import com.seltarix.icm.nczyxy.entity.req.QueryECLOADReq;
import com.seltarix.icm.nczyxy.entity.req.SubsidyCollectionReq;
import com.seltarix.icm.nczyxy.entity.req.SubsidyInquiryReq;
import com.seltarix.icm.nczyxy.entity.req.WriteCardReq;
import com.seltarix.icm.nczyxy.entity.req.WriteCardResultReq;
import com.seltarix.icm.nczyxy.entity.resp.AppManagementResp;
import com.seltarix.icm.nczyxy.entity.resp.ECLOADTradeResp;
import com.seltarix.icm.nczyxy.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.nczyxy.entity.resp.PayChannelResp;
import com.seltarix.icm.nczyxy.entity.resp.QueryECLOADResp;
import com.seltarix.icm.nczyxy.entity.resp.WriteCardResp;
import com.seltarix.icm.nczyxy.entity.resp.WriteCardResultResp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ToolKits;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 联机圈存操作类
 *
 */
public class EmptyCircleOperator {
    /**
     * Supplies the context for HTTP posts, config property lookups, connectivity checks, string
     * resources and toasts in every instance method.
     */
    private Context mContext;
    /**
     * Holds the URL-encoded sign from the most recent getAlipaySendMessage call. It is instance
     * state, so it keeps its value between calls.
     */
    private String zhuanMaHouString;
    /**
     * Used by some log calls only; the others log under the literal tags "qc" or "kf".
     */
    private String TAG ="EmptyCircleOperator";
    public EmptyCircleOperator( Context context) {
        mContext = context;
    }

    /**
     * 圈存支付渠道查询请求VO
     */
    public  PayChannelReq getPayChannelJson(PayChannelReq payChannelReq) {
        // Mutates the passed request in place and returns the same object, so the caller's
        // reference already holds these values.
        String orgId = HBApplication.getOrgId();
        payChannelReq.setResources("1");
        payChannelReq.setOrgId(orgId);
        LogUtil.e("qc","支付渠道查询上送报文参数"+new Gson().toJson(payChannelReq));
        return payChannelReq;
    }

    /**
     * Posts without a connectivity check, unlike the trade and write-card posts, so offline
     * failures are reported only through the callback.
     */
    public void getPayChannelMsg(String json, HttpCallBack<PayChannelResp> payChannelRespHttpCallBack) {
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), json, payChannelRespHttpCallBack);
    }

    /**
     * 联机圈存交易请求VO
     */
    public ECLOADTradeReq getOnlineECLOADTradeJson(ECLOADTradeReq eCLOADTradeReq,String cardSerialNo,String tranAmount,String cardNo,String addAmount,String accType,String accId,String merchartTrace,
                                                   String queryStr,String accName,String accSn,String accOrgCode,String accOpBankName,String orderNo) {
        // Arguments are copied by position exactly as written here (for example merchartTrace
        // fills the bank card number and cardSerialNo the account type), so callers must pass
        // values in this order and not by name.
        eCLOADTradeReq.setBankCardNo(merchartTrace);
        eCLOADTradeReq.setAccountType(cardSerialNo);
        eCLOADTradeReq.setOrgId(tranAmount);
        eCLOADTradeReq.setAddAmount(cardNo);
        eCLOADTradeReq.setAmount(addAmount);
        eCLOADTradeReq.setTerminalNo("000000000001");
        eCLOADTradeReq.setCustNo("1");
        eCLOADTradeReq.setZjrxm(accName);
        eCLOADTradeReq.setZjhm(accSn);
        eCLOADTradeReq.setOutletType(accType);
        eCLOADTradeReq.setAccId(accId);
        eCLOADTradeReq.setCreateIp(accOrgCode);
        eCLOADTradeReq.setAccCode(accOpBankName);
        eCLOADTradeReq.setSources("01");
        eCLOADTradeReq.setOrgName(orderNo);
        // queryStr fills the password field, which is why the following log call prints only a
        // label and not the serialized request.
        eCLOADTradeReq.setPassword(queryStr);
        // 报文含密码，不输出报文内容
        LogUtil.d("qc", "联机圈存交易上送报文参数");
        return eCLOADTradeReq;
    }


    /**
     * 离线圈存交易请求VO
     */
    public ECLOADTradeReq getOfflineECLOADTradeJson(ECLOADTradeReq eCLOADTradeReq, String loadAmountHex,String tranAmount,String loadSeq,String accType,String currCode,
                                                    String accId,String queryStr,String accNo,String accOrgCode,String conCardWord,String zJrXm,String amountSource,String waitMatch,String lastConDate,
                                                    String accSn,String accOpBankName) {
        // The org ID comes from HBApplication, not from the arguments; tranAmount is used as the
        // amount instead.
        String orgId = HBApplication.getOrgId();
        eCLOADTradeReq.setBankCardNo(accType);
        eCLOADTradeReq.setCardNo(currCode);
        eCLOADTradeReq.setAccountType(accId);
        eCLOADTradeReq.setLoadSeq(loadSeq);
        eCLOADTradeReq.setOrgId(orgId);
        eCLOADTradeReq.setAddAmount(loadAmountHex);
        eCLOADTradeReq.setAmount(tranAmount);
        eCLOADTradeReq.setTerminalNo("000000000001");
        eCLOADTradeReq.setConsumeTimes(queryStr);
        eCLOADTradeReq.setDepositTimes(accNo);
        eCLOADTradeReq.setLastTranDate(waitMatch);
        eCLOADTradeReq.setPassword(zJrXm);
        eCLOADTradeReq.setCustNo("1");
        eCLOADTradeReq.setZjrxm(accOrgCode);
        eCLOADTradeReq.setZjhm(conCardWord);
        eCLOADTradeReq.setOutletType(amountSource);
        // AccId is always sent as null on the offline path, whatever accId the caller passes.
        eCLOADTradeReq.setAccId(null);
        eCLOADTradeReq.setCreateIp(lastConDate);
        eCLOADTradeReq.setAccCode(accSn);
        eCLOADTradeReq.setSources("01");
        eCLOADTradeReq.setOrgName(accOpBankName);
        // 报文含密码，不输出报文内容
        LogUtil.e("qc", "圈存交易上送报文参数");
        return eCLOADTradeReq;
    }

    public void getECLOADTradeMsg(String json, HttpCallBack<ECLOADTradeResp> eCLOADTradeRespHttpCallBack) {
        // When offline, this shows the net_error toast and returns without posting, so the
        // callback is never invoked and the caller gets no success or failure event.
        if (ToolKits.isNetworkConnected(mContext)) {
            AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), json,
                    eCLOADTradeRespHttpCallBack);
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.net_error),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取支付宝支付签名
     */
    public String getAlipaySendMessage(String payResult) {
        String sign = "";
        // For null or empty input, this shows a toast and returns "", so callers must treat an
        // empty result as a failure.
        if (TextUtils.isEmpty(payResult)) {
            ToastUtil.showToast(mContext, "通信异常，请稍后重试", Toast.LENGTH_LONG);
        } else {
            // Example: for a=1&sign="x+y", strs is [a=1, sign="x+y"], the sign value x+y is
            // encoded as x%2By, and the result is a=1&sign="x%2By". Only the last &-segment is
            // treated as the signature.
            String[] strs = payResult.split("&");
            String lastStr = strs[strs.length - 1];
            // If the last segment has no "sign=", the split yields one element and indexing [1]
            // throws ArrayIndexOutOfBoundsException.
            String dealStr = lastStr.split("sign=")[1];
            String[] dealSignStr = dealStr.split("\"");
            String signStr = "";
            // Joining the pieces split on double quotes strips every quote from the raw sign
            // before it is encoded.
            for (int i = 0; i < dealSignStr.length; i++) {
                signStr = signStr + dealSignStr[i];
            }
            try {
                // UTF-8 is a charset every Java platform must support, so this catch does not run
                // in practice. If it did, the field would keep its earlier value.
                zhuanMaHouString = URLEncoder.encode(signStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String param = "\"" + zhuanMaHouString + "\"";
            StringBuffer sb = new StringBuffer();
            sb.append("sign").append("=").append(param);
            StringBuffer sb2 = new StringBuffer();
            // Rebuilds the string with all original segments except the last, each followed by
            // "&", then appends the re-quoted encoded sign in place of the last segment.
            for (int i = 0; i < strs.length; i++) {
                if (i == strs.length - 1) {
                    sb2.append(sb);
                } else {
                    sb2.append(strs[i]);
                    sb2.append("&");
                }
            }
            sign = sb2.toString();
        }
        return sign;
    }

    /**
     * 圈存请求交易查询VO值
     */
    public QueryECLOADReq getQueryECLOADJson(QueryECLOADReq queryECLOADReq, ECLOADInitResultInfo eCLOADInitResultInfo,String tranAmount,
                                             String cardSerialNo,String loadSeq,String accountType,String cardNo) {
        // cardSerialNo is treated as a numeric amount and converted to 8-digit hex. A non-numeric
        // value throws NumberFormatException before any field is set.
        String loadAmountHex = FillSeatsToMoney(cardSerialNo);
        String algoId = eCLOADInitResultInfo.getAlgoId();
        String mac1 = eCLOADInitResultInfo.getMAC1();
        String onlineNum = eCLOADInitResultInfo.getOnlineNum();
        String randomNum = eCLOADInitResultInfo.getRandomNum();
        String versionNum = eCLOADInitResultInfo.getVersionNum();
        String walletBalance = eCLOADInitResultInfo.getWalletBalance();
        String orgId = HBApplication.getOrgId();
        // Fields are filled by position as written (tranAmount becomes LoadNo, cardNo becomes
        // AccountType, loadSeq becomes CardNo, accountType becomes CardSerialNo), so callers must
        // keep this argument order.
        queryECLOADReq.setLoadNo(tranAmount);
        queryECLOADReq.setAccountType(cardNo);
        queryECLOADReq.setCardNo(loadSeq);
        // The amount sent is the wallet balance reported by the card's load initialisation, not an
        // argument; the load amount goes in AddAmount as hex.
        queryECLOADReq.setAmount(walletBalance);
        queryECLOADReq.setAddAmount(loadAmountHex);
        queryECLOADReq.setTerminalNo("000000000001");
        queryECLOADReq.setMac(mac1);
        queryECLOADReq.setValidityData(eCLOADInitResultInfo.getValidity());
        queryECLOADReq.setTradesNo(onlineNum);
        queryECLOADReq.setKeyVerNo(versionNum);
        queryECLOADReq.setFlag(algoId);
        queryECLOADReq.setRandomNo(randomNum);
        queryECLOADReq.setCardType("1");
        queryECLOADReq.setOrgId(orgId);
        queryECLOADReq.setCardSerialNo(accountType);
        LogUtil.e("qc", "圈存脚本接口上送报文参数" + new Gson().toJson(queryECLOADReq));
        return queryECLOADReq;
    }

    /**
     * Posts with no connectivity check.
     */
    public void getQueryECLOADMsg(String json, HttpCallBack<QueryECLOADResp> queryECLOADRespHttpCallBack) {
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), json, queryECLOADRespHttpCallBack);
    }

    /**
     * Copies each argument to the same-named field and logs the full serialized request, since it
     * carries no password.
     */
    public WriteCardReq getWriteCardJson(WriteCardReq writeCardReq, String loadNo,String accountType,String tac,String status,String amount,String consumeNum,String rechargeNum) {
        writeCardReq.setLoadNo(loadNo);
        writeCardReq.setAccountType(accountType);
        writeCardReq.setTac(tac);
        writeCardReq.setStatus(status);
        writeCardReq.setAmount(amount);
        writeCardReq.setConsumeNum(consumeNum);
        writeCardReq.setRechargeNum(rechargeNum);
        LogUtil.e("qc", "写卡结果通知上送报文参数" + new Gson().toJson(writeCardReq));
        return writeCardReq;
    }

    public void getWriteCardMsg(String json, HttpCallBack<WriteCardResp> writeCardRespHttpCallBack) {
        // Same offline behaviour as the trade post: a toast only, with no callback.
        if (ToolKits.isNetworkConnected(mContext)) {
            AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), json,
                    writeCardRespHttpCallBack);
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.net_error),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Example: a MAC of aa:bb:cc:dd:ee:ff becomes aabbccddeeff. The colons are dropped by
     * splitting and concatenating the parts.
     */
    public static String getPhoneMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String mac = info.getMacAddress();
        String[] str = mac.split(":");
        String name = "";
        for (int i = 0; i < str.length; i++) {
            name += str[i];
        }
        return name;
    }

    /**
     * Written on each FillSeatsToMoney call and returned from it, so its value reflects only the
     * latest conversion.
     */
    private String hexAmount;

    /**
     * 把金额转换成16进制字符串（8位定长，不够前面补零）
     */
    public String FillSeatsToMoney(String amount) {

        // The amount is parsed as a float and truncated toward zero before conversion to lowercase
        // hex. For example "1000.9" becomes 1000, which becomes "3e8". A negative value such as -1
        // gives the 8-character two's-complement form "ffffffff".
        String hex = Integer.toHexString((int) Float.parseFloat(amount));
        hexAmount = hex;
        // hex.length() does not change inside the loop, so exactly 8 minus that many zeros are
        // prepended. For example "64" gets 6 zeros, giving "00000064". An int's hex form never
        // exceeds 8 characters, so no truncation is needed.
        if (hex.length() < 8) {
            for (int i = 1; i <= 8 - hex.length(); i++) {
                hexAmount = "0" + hexAmount;
            }
        }
        return hexAmount;
    }
    /**
     * Builds a new request from the card's number, the app-wide account and org IDs, and the given
     * load sequence, and logs it in full.
     */
    public QCRetroInquiryReq getQCRetroJson(CardInfo cardInfo, String loadSeq) {
        QCRetroInquiryReq qcRetroInquiryReq = new QCRetroInquiryReq();
        String cardNo = cardInfo.getCARDNO();
        String accId = HBApplication.getAccId();
        String orgId = HBApplication.getOrgId();
        qcRetroInquiryReq.setCustId(accId);
        qcRetroInquiryReq.setCardNo(cardNo);
        qcRetroInquiryReq.setOrgId(orgId);
        qcRetroInquiryReq.setLoadSeq(loadSeq);
        Gson gson = new Gson();
        LogUtil.e(TAG, "圈存补登查询上送报文参数" + gson.toJson(qcRetroInquiryReq));
        return qcRetroInquiryReq;
    }

    /**
     * Builds a new subsidy query from the card ID, the given control number and the app org ID.
     */
    public SubsidyInquiryReq getSubsidyInquiryJson(CardInfo cardInfo, String ctrlsNo) {

        SubsidyInquiryReq subsidyInquiryReq = new SubsidyInquiryReq();
        String cardId = cardInfo.getCARDID();
        String orgId = HBApplication.getOrgId();
        subsidyInquiryReq.setCardId(cardId);
        subsidyInquiryReq.setCtrlsNo(ctrlsNo);
        subsidyInquiryReq.setOrgId(orgId);
        Gson gson = new Gson();
        LogUtil.e(TAG, "补助查询上送报文参数" + gson.toJson(subsidyInquiryReq));
        return subsidyInquiryReq;
    }

    /**
     * Copies arguments by position: qztcerr becomes the card random, meslength the card serial
     * number and mesgtitle the card number. The org ID comes from HBApplication.
     */
    public EncryptRandomReq getEnRandomJson(EncryptRandomReq eCLOADInitReq, String qztcerr, String meslength, String mesgtitle) {
        eCLOADInitReq.setOrgId(HBApplication.getOrgId());
        eCLOADInitReq.setCardSerialNo(meslength);
        eCLOADInitReq.setCardNo(mesgtitle);
        eCLOADInitReq.setCardRandom(qztcerr);
        LogUtil.e("qc", "加密随机数上送报文参数" + new Gson().toJson(eCLOADInitReq));
        return eCLOADInitReq;
    }

    public void getEnRandomMsg(String json, HttpCallBack<EncryptRandomRsp> eCLOADInitRespHttpCallBack) {
        if (ToolKits.isNetworkConnected(mContext)) {
            AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), json,
                    eCLOADInitRespHttpCallBack);
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.net_error),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 卡操作结果通知
     */
    public WriteCardResultReq getWriteCardResultJson(String AID, String appVersion, String PAMID,int exeResult,int APDUIndex,
                                             String rapdu,String custId,String orgId,String cardNo,String channnel,
                                             String walletName,String oldPwd) {
        // Creates a fresh request each call. Because it carries the consume password, only a label
        // is logged.
        WriteCardResultReq writeCardResultReq = new WriteCardResultReq();
        writeCardResultReq.setAid(AID);
        writeCardResultReq.setAppVersion(appVersion);
        writeCardResultReq.setPamid(PAMID);
        writeCardResultReq.setExeResult(exeResult);
        writeCardResultReq.setApduIndex(APDUIndex);
        writeCardResultReq.setRapdu(rapdu);
        writeCardResultReq.setCustId(custId);
        writeCardResultReq.setOrgId(orgId);
        writeCardResultReq.setCardNo(cardNo);
        writeCardResultReq.setChannnel(channnel);
        // walletName fills OtherName and oldPwd fills ConsumePwd.
        writeCardResultReq.setOtherName(walletName);
        writeCardResultReq.setConsumePwd(oldPwd);
        // 报文含密码，不输出报文内容
        LogUtil.e("kf", "写卡结果通知上送报文");
        return writeCardResultReq;
    }

    public void getWriteCardResultMsg(String json, HttpCallBack<WriteCardResultResp> writeCardResultRespHttpCallBack) {
        if (ToolKits.isNetworkConnected(mContext)) {
            // Uses the "tsm_url" path rather than "deposit_url". When offline, it shows a toast
            // and never calls the callback.
            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "tsm_url"), json, writeCardResultRespHttpCallBack);
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.net_error), Toast.LENGTH_SHORT);
        }
    }

    public AppManagementReq getAppManagementJson(String AID, String appVersion, String PAMID,String operType,String custId,
                                                 String orgId,String oldPwd,String walletName,String channnel) {
        // Creates a fresh request. oldPwd is copied to OtherName and walletName to ConsumePwd, in
        // the reverse pairing from getWriteCardResultJson, so argument order matters.
        AppManagementReq appManagementReq = new AppManagementReq();
        appManagementReq.setAid(AID);
        appManagementReq.setAppVersion(appVersion);
        appManagementReq.setPamid(PAMID);
        appManagementReq.setOperType(operType);
        appManagementReq.setCustId(custId);
        appManagementReq.setOrgId(orgId);
        appManagementReq.setOtherName(oldPwd);
        appManagementReq.setConsumePwd(walletName);
        appManagementReq.setChannnel(channnel);
        // 报文含密码，不输出报文内容
        LogUtil.e("kf", "应用管理操作的上送报文");
        return appManagementReq;
    }

    public void getAppManagementMsg(String json, HttpCallBack<AppManagementResp> appManagementRespHttpCallBack) {
        if (ToolKits.isNetworkConnected(mContext)) {
            // Posts to "tsm_url" with the same offline behaviour: a toast only, with no callback.
            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "tsm_url"), json, appManagementRespHttpCallBack);
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.net_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设置消费限额的接口
     */
    public CardChgConsumeReq getChgCosumeJson(CardChgConsumeReq consumeReq, String cardNo, String orgId, String dayLimit, String nopwdLimit, String todayLimit, String flag) {
        // Limits arrive as decimal yuan strings and are sent as whole-number strings of cents.
        consumeReq.setCARDNO(cardNo);
        consumeReq.setORGID(orgId);
        Float dayLimitFloat = Float.valueOf(dayLimit);
        // Example: dayLimit "12.5" becomes 1250.0f and is formatted as "1250". DecimalFormat("0")
        // rounds half-even, so float error such as 0.29f*100 = 28.999998 still gives "29".
        consumeReq.setLIMITONCE(String.valueOf(new DecimalFormat("0").format(dayLimitFloat * 100)));
        // The no-password limit is set only when flag is exactly "1"; otherwise that field is left
        // as it was on the passed object. A null flag throws NullPointerException here.
        if (flag.equals("1")) {
            Float nopwdLimitFloat = Float.valueOf(nopwdLimit);
            consumeReq.setLIMITONCENOPWD(String.valueOf(new DecimalFormat("0").format(nopwdLimitFloat * 100)));
        }
        Float todayLimitFloat = Float.valueOf(todayLimit);
        consumeReq.setLIMITTODAY(String.valueOf(new DecimalFormat("0").format(todayLimitFloat * 100)));
        // Any numeric flag of 1 or more yields account type "1", and 0 or negative yields "0". A
        // non-numeric flag throws NumberFormatException, after the earlier limit fields were
        // already set.
        consumeReq.setACCTTYPE(Integer.valueOf(flag) >= 1 ? "1" : "0");
        LogUtil.e("kf", "消费限额修改接口上送报文" + new Gson().toJson(consumeReq));
        return consumeReq;
    }

    /**
     * Copies both passwords into a new request, so only a label is logged.
     */
    public CardChangePwdReq getCardChangePwdReq(String acctValue, String acctType, String orgId, String oldPwd, String newPwd) {
        CardChangePwdReq req = new CardChangePwdReq();

        req.setACCTVALUE(acctValue);
        req.setACCTTYPE(acctType);
        req.setORGID(orgId);
        req.setOLDPWD(oldPwd);
        req.setNEWPWD(newPwd);

        // 报文含新旧密码，不输出报文内容
        LogUtil.e(TAG, "修改卡片密码的上送报文");
        return req;
    }
    public QCRetroCollectionReq getQCRetroCollectionJson(QCRetroCollectionReq qcRetroCollectionReq,
                                                         ECLOADInitResultInfo eCLOADInitResultInfo, String retroCollecKeyNo1,
                                                         String retroCollecReloadAmount, String retroCollecOrderNo) {
        // The collected amount is truncated and converted to 8-digit hex by FillSeatsToMoney. The
        // remaining MAC-related values come from the card's load initialisation result.
        String loadAmountHex = FillSeatsToMoney(retroCollecReloadAmount); //补登金额16进制
        String mac1 = eCLOADInitResultInfo.getMAC1();
        String onlineNum = eCLOADInitResultInfo.getOnlineNum();
        String randomNum = eCLOADInitResultInfo.getRandomNum();
        String walletBalance = eCLOADInitResultInfo.getWalletBalance();
        String orgId = HBApplication.getOrgId();
        // The offline transaction count and load count are copied from the card initialisation
        // result unchanged.
        String consumeTimes = eCLOADInitResultInfo.getConsumeTimes(); //钱包脱机交易序号

        String depositTimes = eCLOADInitResultInfo.getDepositTimes(); //钱包圈存次数
        // retroCollecKeyNo1 fills LOADNO and retroCollecOrderNo fills CARDSERIALNO, by position as
        // written.
        qcRetroCollectionReq.setLOADNO(retroCollecKeyNo1);
        qcRetroCollectionReq.setCARDSERIALNO(retroCollecOrderNo);
        qcRetroCollectionReq.setLOADRANDOM(randomNum);
        qcRetroCollectionReq.setLOADTRANSNO(onlineNum);
        qcRetroCollectionReq.setBALANCEFORMAC2(walletBalance); //余额
        qcRetroCollectionReq.setTRANAMTFORMAC2(loadAmountHex);
        qcRetroCollectionReq.setTERMNOFORMAC2("000000000001"); //终端机编号
        qcRetroCollectionReq.setCARDTYPE("1");
        qcRetroCollectionReq.setORGID(orgId);
        qcRetroCollectionReq.setMAC1(mac1);
        qcRetroCollectionReq.setCONSUMENUM(consumeTimes);
        qcRetroCollectionReq.setRECHARGENUM(depositTimes); //钱包圈存次数

        LogUtil.e("qc", "圈存补登领取接口上送报文参数" + new Gson().toJson(qcRetroCollectionReq));

        return qcRetroCollectionReq;
    }


    /**
     * Sets only LOADNO and RST on the passed request, then returns it and logs its full JSON.
     */
    public QCReloadConfirmReq getQCRetroCollecConfirmReqJson(QCReloadConfirmReq qcReloadConfirmReq, String loadNo, String reserved, String loadrandom, String dealNum, String RST) {
        qcReloadConfirmReq.setLOADNO(loadNo);
        qcReloadConfirmReq.setRST(RST);
        Gson gson = new Gson();
        LogUtil.e(TAG, "圈存补登领取确认接口上送报文参数" + gson.toJson(qcReloadConfirmReq));
        return qcReloadConfirmReq;
    }

    /**
     * Returns nothing and fills the passed request in place, so the caller must keep and use its
     * own reference.
     */
    public void getSubsidyCollectionReqJson(SubsidyCollectionReq subsidyCollectionReq, String TRANID, String subsidyAmount, String balanceForMac2, ECLOADInitResultInfo eCLOADInitResultInfo, String ctrlsNo) {
        subsidyCollectionReq.setBALANCEFORMAC2(balanceForMac2);
        // ctrlsNo is read as hexadecimal and sent as decimal; for example "0A" becomes "10".
        // Non-hex input throws NumberFormatException.
        subsidyCollectionReq.setCTRLSNO(String.valueOf(Integer.parseInt(ctrlsNo, 16)));
        subsidyCollectionReq.setLOADRANDOM(eCLOADInitResultInfo.getRandomNum());
        subsidyCollectionReq.setLOADTRANSNO(eCLOADInitResultInfo.getOnlineNum());
        subsidyCollectionReq.setMAC1(eCLOADInitResultInfo.getMAC1());
        subsidyCollectionReq.setTERMNOFORMAC2("000000000001"); //终端机编号
        // The subsidy amount is converted by StringUtil.getFourBytesHexString, not
        // FillSeatsToMoney, so it does not touch the shared hexAmount field.
        subsidyCollectionReq.setTRANAMTFORMAC2(StringUtil.getFourBytesHexString(subsidyAmount));
        subsidyCollectionReq.setTRANID(TRANID);
    }

}
