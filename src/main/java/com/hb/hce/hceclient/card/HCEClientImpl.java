/*
 * Implements HCEClient as one shared instance that forwards card operations to static helpers and
 * to local storage. Building the instance stores the application context and publishes it to
 * HceConfig, sets the API base URL from HceConfig's server URL and sets up HTTPS for HttpRequests;
 * getInstance also publishes the instance as HceConfig.hceClient. Network operations are handed to
 * HceAsyncTasks, TradeLogQuery and HCEInitializer along with the stored context. Read operations
 * go to CardDao and HceConfigStore and wrap each CardRecord in a PaymentCardWrapper. Call
 * setApplicationInterface before activateCard, applyActivationCode or applyCard, because those
 * pass along whatever interface the field holds at call time, null if none was set.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.HceConfig;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.net.ApiUrls;
import com.hb.hce.net.HttpRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * HCEClient 的实现
 */
public final class HCEClientImpl implements HCEClient {
    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static HCEClientImpl instance;
    /**
     * Holds the application context rather than the caller's, so a short-lived Activity is not
     * kept alive by the singleton.
     */
    private Context context;
    /**
     * 外界注册的应用层接口。
     */
    public HCEApplicationInterface applicationInterface;

    private PaymentCardWrapper cardRepository;


    /**
     * Reached only from getInstance; ctx must be non-null because getApplicationContext is called
     * on it.
     */
    private HCEClientImpl(Context ctx) {
        this.context = ctx.getApplicationContext();
        HceConfig.appContext = this.context;
        ApiUrls.setBaseUrl(HceConfig.getServerUrl());
        cardRepository = new PaymentCardWrapper();
        HttpRequests.initHttpsConfig(context);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; ctx is used only on the
     * first call, and later calls return the existing instance whatever context they pass.
     */
    public static final synchronized HCEClientImpl getInstance(Context ctx) {
        if (instance == null) {
            instance = new HCEClientImpl(ctx);
            HceConfig.hceClient = instance;
        }
        return instance;
    }


    /**
     * 激活银行卡业务
     */
    @Override
    public void activateCard(String tokenPan, String vac) {
        // The result is reported to the applicationInterface registered at call time, not through
        // a return value.
        HceAsyncTasks.runRequestTask(context, tokenPan, vac, applicationInterface);
    }

    /**
     * 激活码申请业务
     */
    @Override
    public void applyActivationCode(String phoneNumber) {
        HceAsyncTasks.requestActivationCode(context, phoneNumber, applicationInterface);
    }

    /**
     * 申请银行卡业务
     */
    @Override
    public void applyCard(HCEApplyCardInformation cardInformation) {
        HceAsyncTasks.applyCard(context, cardInformation, applicationInterface);
    }

    @Override
    public void close() {

    }


    /**
     * 获取HCE库ID
     */
    @Override
    public String getClientId() {
        // Reads the same stored library id that isInitialized requires to be non-empty.
        return HceConfigStore.getHceLibId(context);
    }

    /**
     * 获取默认的付款卡
     */
    @Override
    public HCEPaymentCard getDefaultPaymentCard() {
        // Returns null when CardDao has no default card; otherwise it returns a new wrapper around
        // the record.
        CardRecord cardRecord = CardDao.getDefaultCard(context);
        if (cardRecord == null) {
            return null;
        }
        return new PaymentCardWrapper(cardRecord);
    }

    /**
     * 获取当前付款模式
     */
    @Override
    public HCEPaymentMode getHCEPaymentMode() {
        return HceConfigStore.getPaymentMode(context);
    }

    /**
     * 获取付款卡列表
     */
    @Override
    public List<HCEPaymentCard> getPaymentCards() {
        // Builds a new list in CardDao's order with one wrapper per record, so no stored cards
        // gives an empty list.
        List<CardRecord> cardRecords = CardDao.getAllCards(context);
        List<HCEPaymentCard> paymentCards = new ArrayList<HCEPaymentCard>();
        for (CardRecord cardRecord : cardRecords) {
            paymentCards.add(new PaymentCardWrapper(cardRecord));
        }
        return paymentCards;
    }

    /**
     * 获取银行卡交易日志
     */
    @Override
    public void getPaymentTradeLog(String token, String startTime, String endTime, TradeLogCallback callback) {
        TradeLogQuery.queryTradeLog(context, token, startTime, endTime, callback);
    }

    /**
     * 获取用户注册的ID
     */
    @Override
    public String getRegisterUserId() {
        return HceConfigStore.getUserId(context);
    }

    @Override
    public ClientState getState() {
        return null;
    }

    /**
     * 获取临时付款卡记录
     */
    @Override
    public HCEPaymentCard getTempPaymentCard() {
        // Treats the AID stored by setTempPaymentCard as a token PAN and wraps whatever CardDao
        // finds for it.
        String defaultCardName = CardDao.getDefaultCardAid();
        CardRecord cardRecord = CardDao.getCardByTokenPan(context, defaultCardName);
        return new PaymentCardWrapper(cardRecord);
    }
    @Override
    public void initialize(String phoneNumber, ClientCallback cb) {
        HCEInitializer.startInitialize(context, phoneNumber, cb);
    }

    @Override
    public boolean isInitialized() {
        // Both the push channel id and the library id must be non-empty; null or "" in either
        // gives false, and PushMessageHandler drops messages in that case.
        String cloudPushChannelId = HceConfigStore.getCloudPushId(context);
        String hceLibId = HceConfigStore.getHceLibId(context);
        return !TextUtils.isEmpty(cloudPushChannelId) && !TextUtils.isEmpty(hceLibId);
    }

    /**
     * 撤卡业务
     */
    @Override
    public void revokeCard(String tokenPan, Callback callback) {
        // The outcome goes to the given callback rather than to applicationInterface.
        HceAsyncTasks.runWithCallback(context,tokenPan,callback);
    }
    /**
     * 设置应用层接口
     */
    @Override
    public void setApplicationInterface(HCEApplicationInterface applicationInterface) {
        // Kept both here, where the async calls read it, and in HceConfig.appInterface for code
        // that reads it from there.
        this.applicationInterface = applicationInterface;
        HceConfig.appInterface = applicationInterface;
    }
    /**
     * 设置默认付款卡
     */
    @Override
    public boolean setDefaultPaymentCard(HCEPaymentCard paymentCard) {
        return CardDao.deleteCard(context, paymentCard.getTokenPan());
    }

    @Override
    public boolean setDefaultPaymentCard(String tokenPan) {
        return CardDao.deleteCard(context, tokenPan);
    }

    /**
     * 设置付款模式
     */
    @Override
    public boolean setHCEPaymentMode(HCEPaymentMode paymentMode) {
        // Returns HceConfigStore's success flag unchanged.
        return HceConfigStore.savePaymentMode(context, paymentMode);
    }

    @Override
    public void setTempPaymentCard(String aid) {
        // Stores the value that getTempPaymentCard later reads back through
        // CardDao.getDefaultCardAid.
        CardDao.setDefaultCardAid(aid);
    }

    @Override
    public HCEError start() {
        return null;
    }

}
