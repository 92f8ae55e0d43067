/*
 * Completes the PBOCData contract on top of PbocDataAdapter's storage access. loadCardData extends
 * the adapter's card data with transaction fields, and the engine-facing checks and notifications
 * forward to adapter methods with matching roles. The only state is the last LUK fetched, which
 * links getCardInfo to onLukUsed, so onLukUsed has an effect only after getCardInfo has run on the
 * same instance.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.bean.TLVObject;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.TlvParser;

import java.util.HashMap;

/**
 * TradeProcessor 所用的 PBOCData：以 PbocDataAdapter 的数据库访问完成交易引擎的各项请求
 */
public class PbocDataImpl extends PbocDataAdapter {

    /** 最近一次 getCardInfo 取出的LUK */
    private CardInfo2 lastLuk;

    /**
     * 在 buildCardData 的基础上，从云卡记录取出qPBOC交易用的数据(列号见 DatabaseHelper)
     */
    @Override
    public PbocCardData loadCardData(CardRecord record) {
        // buildCardData runs first so the adapter fields are already filled; several qPBOC fields
        // below are copied from them, so this order has to stay.
        PbocCardData data = buildCardData(record);
        data.serialNumber = record.getColumn37();
        data.ppseResponse = record.getPpseFci();
        data.selectResponse = record.getPaymentFci();
        data.status = data.statusCode;
        data.appLabel = HandleData.HexString2Bytes(record.getAppLabel());
        data.issuerAppData = data.issuerApplicationData;
        data.transCount = record.getColumn30();
        data.pdol = HandleData.HexString2Bytes(record.getColumn33());
        // Each parsed PDOL entry is stored under its tag and its length is added to pdolLength;
        // for example, entries of 4, 6 and 2 bytes give 12.
        data.pdolTags = new HashMap<String, TLVObject>();
        try {
            for (TLVObject tag : TlvParser.parseTagList(data.pdol)) {
                data.pdolTags.put(tag.getTag(), tag);
                data.pdolLength += tag.getLength();
            }
        } catch (Exception e) {
            // On a parse failure the length becomes 0, but entries added before the failure stay
            // in pdolTags.
            data.pdolLength = 0;
        }
        data.track2 = data.track2Equivalent;
        data.productInfo = HandleData.HexString2Bytes(record.getCardProductInfo());
        data.cryptogramInfo = record.getColumn39();
        data.defaultCtq = HandleData.HexString2Bytes(record.getColumn36());
        data.appConfig = HandleData.HexString2Bytes(record.getColumn35());
        data.balanceConfig = HandleData.HexString2Bytes(record.getColumn32());
        data.tokenRequestorId = record.getColumn38();
        data.tagList = data.cvmList;
        data.amountLimit = HandleData.HexString2Bytes(record.getColumn34());
        return data;
    }

    /** 记录下一次交易的ATC */
    @Override
    public boolean updateTransCount(String cardId, String transCount) {
        return updateCardField(cardId, transCount);
    }

    /** 该ATC是否有下发的LUK */
    @Override
    public boolean checkTransCount(String cardId, String transCount) {
        return updateLukField(cardId, transCount);
    }

    @Override
    public CardInfo2 getCardInfo(String cardId, String transCount) {
        // Keeps the fetched LUK so that onLukUsed can match it later; recordId takes the LUK id.
        lastLuk = getLukInfo(cardId, transCount);
        lastLuk.recordId = lastLuk.lukId;
        return lastLuk;
    }

    @Override
    public boolean checkLuk(LukQuery query) {
        return isLukUsable(query);
    }

    @Override
    public String getQueryInfo() {
        // The query info for a LUK check is the device MAC address from the adapter.
        return getMacAddress();
    }

    @Override
    public void onLukUsed(String lukId, LukReason reason) {
        // Only the LUK from the last getCardInfo is updated, addressed by its table id. For
        // example, if getCardInfo returned lukId A with id 5, onLukUsed(A, …) updates row 5, while
        // onLukUsed(B, …) or a call before any getCardInfo does nothing.
        if (lastLuk != null && lastLuk.lukId.equals(lukId)) {
            updateLukReason(lastLuk.id, reason);
        }
    }

    @Override
    public void onTransSuccess(String recordId, CardRecord cardRecord, TransData transData) {
        notifyLukConsumed(recordId, cardRecord, transData);
    }

    @Override
    public void onTransFailed(CardRecord cardRecord, TransData transData) {
        requestLukUpdate(cardRecord, transData);
    }

    @Override
    public boolean isAppUnlocked() {
        // The app counts as unlocked whenever HCE is ready; no separate unlock state is read.
        return isHceReady();
    }
}
