/*
 * Implements PBOCData on top of Android storage and system services. Card and LUK rows are read
 * through the DAOs and turned into PbocCardData and CardInfo2 beans, status changes are written
 * back, LUK updates and consumption are reported to the app interface, and the consumption notice
 * is posted to the server. Every method uses a context the constructor copies from HceConfig into
 * a static field, so an instance must be built after HceConfig.appContext is set.
 */
package com.hb.hce.trade.bean;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.hb.hce.HceConfig;
import com.hb.hce.bean.LUKConsumedRequest;
import com.hb.hce.bean.TLVObject;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.db.LukDao;
import com.hb.hce.db.LukRecord;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.card.PaymentTransactionImpl;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.hb.hce.util.TlvParser;
import com.hb.hce.util.pbocutil.ScreenState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 本类负责将对持卡人的操作分发到不同的模块
 *
 *
 */

public abstract class PbocDataAdapter implements PBOCData {
    /**
     * Static: each construction overwrites it for all instances.
     */
    private static Context appContext;
    public PbocDataAdapter() {
        appContext = HceConfig.appContext;
    }

    /**
     * Maps 0, 1, 2 to NORMAL, PAUSE, LOCK_FOREVER, the same codes buildCardData writes; any other
     * value gives null, which updateCardStatus rejects.
     */
    private static final HCEPaymentCard.CardStatus toCardStatus(int status) {
        switch (status) {
            case 0:
                return HCEPaymentCard.CardStatus.NORMAL;
        case 1:
                return HCEPaymentCard.CardStatus.PAUSE;
            case 2:
                return HCEPaymentCard.CardStatus.LOCK_FOREVER;
            default:
                return null;
        }
    }

    @Override
    public CardRecord loadCardRecord() {
        return CardDao.getDefaultCard(appContext);
    }

    @Override
	public PbocCardData buildCardData(final CardRecord record) {
		// Hex-string columns are decoded to bytes with HexString2Bytes; the others are copied as
		// stored.
		PbocCardData ret = new PbocCardData();
		ret.track2Equivalent = HandleData.HexString2Bytes(record.getTrack2Equivalent());
		ret.pan = record.getPan();
		ret.panSequence = HandleData.HexString2Bytes(record.getPanSequence());
        ret.cardId = record.getCardId();
		ret.aid = HandleData.HexString2Bytes(record.getAid());
		ret.expiryDate = record.getExpiryDate();
		ret.effectiveDate = record.getEffectiveDate();
		ret.aip = HandleData.HexString2Bytes(record.getAip());
		ret.afl = HandleData.HexString2Bytes(record.getAfl());
		ret.cvmList = HandleData.HexString2Bytes(record.getCvmList());
		ret.applicationLabel = record.getApplicationLabel();
		ret.cardholderName = HandleData.HexString2Bytes(record.getCardholderName());
        ret.issuerApplicationData = HandleData.HexString2Bytes(record.getIssuerApplicationData());
        ret.applicationUsageControl = HandleData.HexString2Bytes(record.getApplicationUsageControl());
		ret.issuerId = record.getIssuerId();
        ret.accountId = record.getAccountId();
		ret.categoryCode = "01";

        // Category code starts at "01" and becomes "02" only for PBOC_CREDIT; a null category
        // keeps "01", while a name that is not a CardType makes valueOf throw
        // IllegalArgumentException, which is not caught here.
        if(record.getCardCategory()!=null){
            switch (HCEPaymentCard.CardType.valueOf(record.getCardCategory())) {
                case PBOC_DEBIT:
                    ret.categoryCode = "01";
                    break;
                case PBOC_CREDIT:
                    ret.categoryCode = "02";
                    break;
                default:
                    break;
            }
        }
        ret.cardAlias = record.getCardAlias();
        // Status text is compared ignoring case: "normal" gives 0, "LOCK_FOREVER" gives 2, and
        // anything else, null included, gives 1.
        if(HCEPaymentCard.CardStatus.NORMAL.toString().equalsIgnoreCase(record.getStatus())){
            ret.statusCode = 0;
        }else{
            ret.statusCode = HCEPaymentCard.CardStatus.LOCK_FOREVER.toString().equalsIgnoreCase(record.getStatus()) ? 2 : 1;
        }
		ret.issuerPublicKeyCertificate = HandleData.HexString2Bytes(record.getIssuerPublicKeyCertificate());
        ret.recordData = HandleData.HexString2Bytes(record.getRecordData());
        ret.iccPublicKeyCertificate = HandleData.HexString2Bytes(record.getIccPublicKeyCertificate());
        ret.iccPublicKeyExponent = HandleData.HexString2Bytes(record.getIccPublicKeyExponent());
        ret.caPublicKeyIndex = record.getCaPublicKeyIndex();
        ret.issuerPublicKeyRemainder = HandleData.HexString2Bytes(record.getIssuerPublicKeyRemainder());
        ret.issuerPublicKeyExponent = HandleData.HexString2Bytes(record.getIssuerPublicKeyExponent());
        ret.applicationVersion = record.getApplicationVersion();
        ret.currencyCode = HandleData.HexString2Bytes(record.getCurrencyCode());
		ret.iccPublicKeyRemainder = HandleData.HexString2Bytes(record.getIccPublicKeyRemainder());
		ret.iccPrivateKey = HandleData.HexString2Bytes(record.getIccPrivateKey());
		ret.transactionContext = null;
		ret.recordTags = new HashMap<String, TLVObject>();
		try {
			// Tags are keyed upper-case, so "9f10" is stored as "9F10"; a repeated tag keeps its
			// last object but every occurrence adds to recordDataLength, so tags of lengths 7 and
			// 8 add 15. A parse failure is printed and leaves the map and length as built so far.
			List<TLVObject> tagList = TlvParser.parseTagList(ret.recordData);
			for (int i = 0; i < tagList.size(); i++) {
				TLVObject first = tagList.get(i);
				ret.recordTags.put(first.getTag().toUpperCase(Locale.ENGLISH), tagList.get(i));
				ret.recordDataLength += first.getLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return ret;
    }

    @Override
    public void updateLukReason(int id, LukReason reason) {
        LukDao.setLukReason(appContext, id, reason);
    }

    @Override
    public void updateLukStatus(int id, LukStatus status) {
        LukDao.setLukStatusById(appContext, id, status);
    }

    @Override
    public void requestLukUpdate(CardRecord cardRecord, TransData transData) {
        try {
            // Fetches no keys itself; it reports ERROR_TRANS_UPDATE with the transaction to the
            // app interface, and any exception is only logged.
            PaymentTransactionImpl transaction = new PaymentTransactionImpl(appContext, cardRecord, transData);
            HceConfig.appInterface.onTransactionError(HCEError.ERROR_TRANS_UPDATE, transaction, "LUK需要更新");
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void notifyLukConsumed(String lukId, CardRecord cardRecord, TransData transData) {
        // 构造luk被消费的数据包的内容
        List<LUKConsumedRequest.LUKStateUpload.LUKState> lukStates = new ArrayList<LUKConsumedRequest.LUKStateUpload.LUKState>();
        // The request carries one LUK state: this id, reason paymentTransactionDone, status
        // CONSUMED, plus the library id and user id.
        LUKConsumedRequest.LUKStateUpload.LUKState item = new LUKConsumedRequest.LUKStateUpload.LUKState();
        item.LUK_ID = lukId;
        item.reason = LukReason.paymentTransactionDone.toString();
        item.status = LukStatus.CONSUMED.toString();
        lukStates.add(item);
        LUKConsumedRequest.LUKStateUpload lukUp = new LUKConsumedRequest.LUKStateUpload();
        lukUp.lukStates = lukStates;
        lukUp.hceLibId = HceConfigStore.getHceLibId(appContext);
        lukUp.userId = DeviceInfo2.getUserId(appContext);
        LUKConsumedRequest lukConsumedRequestData = new LUKConsumedRequest();
        lukConsumedRequestData.lukStateUpload = lukUp;

        // 通知应用层 LUK被消费
        try {
            // The app hears of the completed transaction before the server notice is sent; a
            // failure here is logged and does not stop the post.
            PaymentTransactionImpl transaction = new PaymentTransactionImpl(appContext, cardRecord, transData);
            HceConfig.appInterface.onPaymentTransactionEvent(HCEApplicationInterface.PaymentTransactionEvent.TRANSACTION_COMPLETED_SUCCESS, transaction);
        } catch (Exception e) {
            Logger.exception(e);
        }

        Logger.info("[updateLukUsedNofity] LUK消耗通知");
        // 将luk被消费的数据包发送到服务器
        LukConsumedResponseHandler handler = new LukConsumedResponseHandler(this);
        // Sent to the card's own LUK URL; the handler only logs the result.
        HttpRequests.postLukConsumedRequest(appContext, cardRecord.getLukUrl(), lukConsumedRequestData, handler);
    }

    @Override
    public boolean isLukUsable(LukQuery query) {
        // Returns false for every query.
        return false;
    }

    @Override
    public boolean updateCardStatus(String lukId, int status) {
        // An out-of-range status returns false without touching the database; otherwise the result
        // is CardDao's, with lukId passed as the identifier.
        HCEPaymentCard.CardStatus cardStatus = toCardStatus(status);
        if (cardStatus == null) {
            // 传递参数STATUS状态值不为0、1、2，不能更新数据库状态
            Logger.info("[updateSTATUS]传递参数STATUS状态值不为0、1、2，不能更新数据库状态");
            return false;
        }
        // 更新卡或luk的STATUS域
        return CardDao.updateCardStatus(appContext, lukId, cardStatus);
    }

    @Override
    public boolean updateCardField(String aid, String field) {
        return CardDao.updateAtc(appContext, aid, field);
    }

    @Override
    public HCEClient.HCEPaymentMode getPaymentMode() {
        return HceConfigStore.getPaymentMode(appContext);
    }

    @Override
    public boolean updateLukField(String panId, String lukId) {
        // Only queries: returns what LukDao.isLukIndexUsed reports for this pan and LUK id, and
        // writes nothing.
        return LukDao.isLukIndexUsed(appContext, panId, lukId);
    }

	@Override
	public CardInfo2 getLukInfo(String panId, String designation) {
		// Expects LukDao to return a record; a null one makes the following lines throw
		// NullPointerException, which is not caught here.
		LukRecord info = LukDao.getValidLuk(appContext, panId, designation);

		CardInfo2 ret = new CardInfo2();
        // Converts the id to int through its string form; a value outside int range throws
        // NumberFormatException.
        ret.id = Integer.parseInt(String.valueOf(info.getId()));
		ret.amountLimit = info.getAmountLimit();
        ret.expiryTime = info.getExpiryTime();
		ret.panId = panId;
		ret.lukKey = info.getLukKey();
		// The LUK id bytes are decoded with the platform default charset.
		ret.lukId = new String(info.getLukIdBytes());
        ret.createTime = info.getCreateTime();
		return ret;
	}

    @Override
    public ScreenState getScreenState() {
        // Screen off gives SCREEN_OFF; screen on behind the keyguard's restricted input gives
        // SCREEN_ON; screen on and unlocked gives USER_PRESENT.
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            KeyguardManager km = (KeyguardManager) HceConfig.appContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                return ScreenState.SCREEN_ON;
            } else {
                return ScreenState.USER_PRESENT;
            }
        } else {
            return ScreenState.SCREEN_OFF;
        }
    }

    @Override
    public String getMacAddress() {
        WifiManager wifiService = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        // Returns an empty string when the Wi-Fi service or its connection info is unavailable.
        if (wifiService != null)
            wifiInfo = wifiService.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        }
        return "";
    }

    @Override
    public boolean isHceReady() {
        return HceConfig.appInterface.isReady();
    }
}
