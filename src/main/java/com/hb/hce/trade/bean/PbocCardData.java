/*
 * Mutable holder with two groups of public fields. buildCardData fills the second group, and
 * PbocDataImpl.loadCardData fills the first, copying several values across: statusCode to status,
 * issuerApplicationData to issuerAppData, track2Equivalent to track2 and cvmList to tagList.
 * Nothing is validated or defaulted, so fields that are not set stay null or zero.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.bean.TLVObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易所用的卡片数据：TradeProcessor 读取的qPBOC数据，以及 PbocDataAdapter 建立的卡片数据
 */
public class PbocCardData {
    // TradeProcessor
    public String serialNumber;
    public byte[] aid;
    public String ppseResponse;
    public String selectResponse;
    /** 0 正常，1 暂停，2 永久锁定 */
    public int status;
    public byte[] appLabel;
    public String iadFormat;
    public byte[] issuerAppData;
    /** 交易计数ATC(16进制) */
    public String transCount;
    /** 云卡token */
    public String cardId;
    public Map<String, TLVObject> pdolTags;
    /**
     * Sum of the lengths of all PDOL entries, or 0 when the PDOL could not be parsed; loadCardData
     * adds to it with +=, so it must start at 0.
     */
    public int pdolLength;
    public byte[] pdol;
    public byte[] fciData;
    public byte[] aip;
    public byte[] currencyCode;
    public byte[] altCurrencyCode;
    public byte[] track2;
    public byte[] productInfo;
    public String cryptogramInfo;
    public byte[] panSequence;
    public byte[] defaultCtq;
    public byte[] appConfig;
    public byte[] balanceConfig;
    public byte[] cardholderName;
    public String tokenRequestorId;
    public byte[] tagList;
    public byte[] amountLimit;

    // PbocDataAdapter
    public byte[] track2Equivalent;
    public String pan;
    public String expiryDate;
    public String effectiveDate;
    public byte[] afl;
    public byte[] cvmList;
    public String applicationLabel;
    public byte[] issuerApplicationData;
    public byte[] applicationUsageControl;
    public String issuerId;
    public String accountId;
    public String categoryCode;
    public String cardAlias;
    public int statusCode;
    public byte[] issuerPublicKeyCertificate;
    public byte[] recordData;
    public byte[] iccPublicKeyCertificate;
    public byte[] iccPublicKeyExponent;
    public String caPublicKeyIndex;
    public byte[] issuerPublicKeyRemainder;
    public byte[] issuerPublicKeyExponent;
    public String applicationVersion;
    public byte[] iccPublicKeyRemainder;
    public byte[] iccPrivateKey;
    public Object transactionContext;
    public HashMap<String, TLVObject> recordTags;
    public int recordDataLength;
}
