/*
 * Everything the transaction engine asks of storage and device: card data loading, transaction
 * counter tracking, LUK lookup and retirement, result reporting, and screen, payment mode and
 * readiness state. PbocDataImpl implements several engine-facing methods, such as checkLuk,
 * onTransSuccess and isAppUnlocked, by forwarding to other methods of this interface.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.util.pbocutil.ScreenState;

/**
 * 交易引擎所需的卡片、LUK、设备状态的数据来源
 */
public interface PBOCData {

    /**
     * Only one reason exists; PbocDataImpl passes it from onLukUsed to updateLukReason.
     */
    enum LukReason {
        paymentTransactionDone
    }

    enum LukStatus {
        READY, CONSUMED
    }

    // 卡片

    CardRecord loadCardRecord();

    PbocCardData buildCardData(CardRecord record);

    /**
     * In PbocDataImpl this calls buildCardData first and then adds the transaction fields.
     */
    PbocCardData loadCardData(CardRecord record);

    boolean updateCardStatus(String cardId, int status);

    boolean updateCardField(String cardId, String atc);

    boolean updateTransCount(String cardId, String transCount);

    boolean checkTransCount(String cardId, String transCount);

    // LUK

    CardInfo2 getLukInfo(String cardId, String atc);

    CardInfo2 getCardInfo(String cardId, String transCount);

    boolean updateLukField(String cardId, String atc);

    boolean isLukUsable(LukQuery query);

    boolean checkLuk(LukQuery query);

    String getQueryInfo();

    void updateLukReason(int id, LukReason reason);

    void updateLukStatus(int id, LukStatus status);

    void onLukUsed(String lukId, LukReason reason);

    // 交易结果

    void notifyLukConsumed(String lukId, CardRecord cardRecord, TransData transData);

    void onTransSuccess(String recordId, CardRecord cardRecord, TransData transData);

    void requestLukUpdate(CardRecord cardRecord, TransData transData);

    void onTransFailed(CardRecord cardRecord, TransData transData);

    // 设备与应用状态

    ScreenState getScreenState();

    HCEClient.HCEPaymentMode getPaymentMode();

    String getMacAddress();

    boolean isHceReady();

    boolean isAppUnlocked();
}
