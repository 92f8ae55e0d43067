package com.hb.hce.trade;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hb.hce.bean.TLVObject;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.trade.bean.ApduBuffers;
import com.hb.hce.trade.bean.CardInfo2;
import com.hb.hce.trade.bean.LukQuery;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.trade.bean.PbocCardData;
import com.hb.hce.trade.bean.PbocDataImpl;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.hb.hce.util.RandomHex;
import com.hb.hce.util.TlvParser;
import com.hb.hce.util.pbocutil.ByteArrayUtil;
import com.hb.hce.util.pbocutil.ByteComparator;
import com.hb.hce.util.pbocutil.CipherSession;
import com.hb.hce.util.pbocutil.ScreenState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TradeProcessor {

    public static String lastSerial = "";
    // 屏幕状态检查开关, 关闭时GPO指令直接返回6986
    public static boolean screenCheckEnabled = true;
    // pboc data object.提供基础数据(基础数据是指在进行pboc基础流程时所需要的应用算法)的支持
    public static PBOCData pbocData;

    public static boolean forceReject = false;
    // 解析卡片数据
    private static CardInfo2 cardInfo;
    // 卡片数据
    private static PbocCardData transInfo;

    // 当前的数据库记录
    private static CardRecord txnRecord;

    // 变量存储
    private static ApduBuffers apduBuffers;
    // 封装加密(对会话key的生成处理)和验证(MAC)方法
    private static TradeCipher macEngine;

    // 交易金额
    private static double amount;

    // 最近一次从PDOL数据中取出的字段(十六进制)
    private static String lastHexData = "";

    // 是否处理0xEF指令
    private static boolean enabled = true;

    // 生成MAC时保存的4字节数据
    private static byte[] savedPrefix = new byte[4];

    public static boolean verify(String hexData, String textData, String keyData, String algorithm,
                                 String charsetName, String mode) {
        return false;
    }

    // 清除卡槽缓存
    public static void clearKeyBuffer() {
        ByteArrayUtil.fillBytes(apduBuffers.balance, (short) 0, (short) 6, (byte) 0x00);
    }

    // 清除卡槽缓存
    public static void clearCardBuffer() {
        ByteArrayUtil.fillBytes(apduBuffers.balance, (short) 0, (short) 6, (byte) 0x00);
    }

    // 检查选择命令是否带有14字节的预设AID
    private static boolean isValidFrame(byte[] aid) {
        if (aid != null && aid.length > 0 && aid[4] == 0x0e) {
            byte[] newAid = new byte[14];
            try {
                System.arraycopy(aid, 5, newAid, 0, newAid.length);
            } catch (Exception e) {
                return false;
            }
            if (aid[4] != (byte) newAid.length) {
                ByteArrayUtil.fillBytes(newAid, (short) 0, (short) newAid.length, (byte) 0x00);
            } else {
                String str = HandleData.bytesToHexString1(aid);
                try {
                    str = str.substring(10, (aid[4] + 5) * 2);
                } catch (Exception e) {
                    RandomHex.randomHex();
                    return false;
                }
                if (str.equalsIgnoreCase("")
                        || str
                        .contains(
                                "")) {
                    RandomHex.randomHex();
                    RandomHex.randomHex();
                    return true;
                }
            }
        }
        return false;
    }

    public static PBOCData getPbocData() {
        if (pbocData == null) {
            pbocData = new PbocDataImpl();
        }
        return pbocData;
    }

    // AID匹配后处理选择命令
    private byte[] verifyAndProcess(byte[] aid, boolean isServiceMode) {
        if (transInfo == null) {
            try {
                // 读取当前的数据库记录及卡片数据
                txnRecord = getPbocData().loadCardRecord();
                transInfo = getPbocData().loadCardData(txnRecord);
                lastSerial = transInfo.serialNumber;
            } catch (Exception e) {
                e.printStackTrace();
                return new byte[]{0x69, (byte) 0x84};
            }
            if (transInfo != null) {
                if (transInfo.aid == null || transInfo.aid.equals(""))
                    return new byte[]{0x62, (byte) 0x83};
            } else {
                return new byte[]{0x69, (byte) 0x84};
            }
        }
        if (HandleData.bytesToHexString1(aid).substring(10)
                .equalsIgnoreCase(HandleData.bytesToHexString1(transInfo.aid))) {
            return handleReadRecord(aid, isServiceMode);
        } else {
            RandomHex.randomHex();
            return new byte[]{0x62, (byte) 0x83};
        }
    }

    private boolean pending;

    private byte[] handleAppSelect(byte[] commandApdu, boolean isServiceMode) {
        // PPSE应用选择
        if (commandApdu[2] == 0x04
                && (commandApdu[3] == 0x00 || commandApdu[3] == 0x02)
                && commandApdu[4] >= 0x05 && commandApdu[4] <= 0x10) {
            try {
                // 读取当前的数据库记录及卡片数据
                txnRecord = getPbocData().loadCardRecord();
                transInfo = getPbocData().loadCardData(txnRecord);
                lastSerial = transInfo.serialNumber;

            } catch (Exception e) {
                e.printStackTrace();
                pending = false;
                return new byte[]{0x69, (byte) 0x84};
            }
            if (transInfo != null) {
                if (transInfo.ppseResponse != null && transInfo.status == 0x00) {
                    if (transInfo.ppseResponse != null) {
                        pending = true;
                        byte[] resData = HandleData
                                .HexString2Bytes(transInfo.ppseResponse);
                        return resData;
                    }
                    return buildTemplate(transInfo.aid, transInfo.appLabel);
                } else {
                    pending = false;
                    return new byte[]{0x69, (byte) 0x85};
                }
            } else {
                pending = false;
                return new byte[]{0x69, (byte) 0x84};
            }

        } else {
            pending = false;
            return new byte[]{0x62, (byte) 0x83};
        }
    }

    public short writeCardData(byte[] buffer, short offset, String appLabel,
                               boolean isServiceMode) {
        short count = 0;

        if (!"".equals(transInfo.iadFormat)
                && !"".equals(transInfo.iadFormat)) {
            if ("".equals(transInfo.iadFormat)) {
                byte[] tmp = transInfo.issuerAppData;
                byte[] temp = new byte[31];
                temp[0] = (byte) 0x9f;
                temp[1] = (byte) 0x10;
                temp[2] = (byte) 0x1f;
                System.arraycopy(tmp, 0, temp, 3, tmp.length);
                temp[3] = (byte) ('C');
                System.arraycopy(apduBuffers.cvr, 0, temp, 5,
                        apduBuffers.cvr.length);
                SimpleDateFormat format = new SimpleDateFormat("");
                String currentTime = format.format(new Date(System.currentTimeMillis()));

                if (transInfo.serialNumber.length() < 4) {
                    int count1 = 4 - transInfo.serialNumber.length();
                    for (int index = 0; index < count1; index++) {
                        transInfo.serialNumber = "" + transInfo.serialNumber;
                    }
                }

                byte[] datetemp = HandleData
                        .HexString2Bytes(transInfo.serialNumber
                                + currentTime);
                System.arraycopy(datetemp, 0, temp, 15, datetemp.length);
                System.arraycopy(temp, 0, buffer, offset, temp.length);
                ByteArrayUtil.fillBytes(datetemp, (short) 0,
                        (short) datetemp.length, (byte) 0x00);
                ByteArrayUtil.fillBytes(temp, (short) 0,
                        (short) temp.length, (byte) 0x00);
                RandomHex.randomHex();
                count = (short) temp.length;
            }
            // return the count of the record!
        } else {
            // here take care of ivd
            byte[] tmp = transInfo.issuerAppData;
            byte[] temp = new byte[25];
            temp[0] = (byte) 0x9f;
            temp[1] = (byte) 0x10;
            temp[2] = (byte) 22;
            System.arraycopy(tmp, 0, temp, 3, tmp.length);
            System.arraycopy(apduBuffers.cvr, 0, temp, 6,
                    apduBuffers.cvr.length);

            byte[] ivd = HandleData.HexString2Bytes(cardInfo.ivd);
            System.arraycopy(ivd, 0, temp, 17, ivd.length);
            System.arraycopy(temp, 0, buffer, offset, temp.length);
            ByteArrayUtil.fillBytes(ivd, (short) 0,
                    (short) ivd.length, (byte) 0x00);
            ByteArrayUtil.fillBytes(temp, (short) 0,
                    (short) temp.length, (byte) 0x00);
            Logger.info("" + HandleData.bytesToHexString1(temp));
            // return the count of the record!
            count = (short) temp.length;
        }
        return count;
    }

    public void clearState() {
    }

    public void reset() {
    }

    public boolean recordTransaction(byte[] aid) {
        LukQuery lukQuery = new LukQuery();
        lukQuery.cardId = transInfo.cardId;
        // 交易次数
        lukQuery.transCount = transInfo.transCount;
        // 交易金额
        lukQuery.amount = amount + "";
        lukQuery.transType = HandleData
                .byteToHex(apduBuffers.transType[0]);
        lukQuery.queryInfo = getPbocData().getQueryInfo();
        lukQuery.unpredictableNumber = HandleData
                .bytesToHexString1(apduBuffers.unpredictableNumber);
        lukQuery.transDate = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        return getPbocData().checkLuk(lukQuery);
    }

    public void onStatus(int status) {
    }

    public byte[] buildTransResponse(byte kernelId, String appLabel,
                                     boolean isServiceMode) {
        byte[] data = new byte[37];
        if (!macEngine.checkLukAmount(
                Integer.parseInt(transInfo.transCount, 16), getPbocData(),
                isServiceMode, cardInfo)) {
            return new byte[]{0x69, (byte) 0x85};
        }

        if (kernelId == 0x17) {
            // 金额
            ByteArrayUtil.copyBytes(apduBuffers.amountAuthorised, (short) 0,
                    data, (short) 0, (short) 6);
            ByteArrayUtil.copyBytes(apduBuffers.unpredictableNumber, (short) 0,
                    data, (short) 6, (short) 4);
            // 交易计数
            ByteArrayUtil.writeShort(data, (short) 10,
                    (short) Integer.parseInt(transInfo.transCount, 16));
            data[12] = apduBuffers.cvr[1];
            // 得到交易会话密钥
            macEngine.processWithSessionKey(data, (short) 0,
                    (short) 13, macEngine.challenge16);
            // mac-session key
            ByteArrayUtil.copyBytes(data, (short) 0,
                    apduBuffers.cryptogram, (short) 0, (short) 8);
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(transInfo.issuerAppData));
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(apduBuffers.amountAuthorised));
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(apduBuffers.unpredictableNumber));
            Logger.debug("" + transInfo.transCount);
        } else {
            offset = 0;
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            if (transInfo.pdolTags.get("")
                    .getOffset() != 0) {
                ByteArrayUtil.copyBytes(
                        apduBuffers.pdolData,
                        (short) transInfo.pdolTags.get(
                                "").getOffset(),
                        data,
                        offset,
                        (short) transInfo.pdolTags.get(
                                "").getLength());
                System.arraycopy(data, offset,
                        savedPrefix, 0, 4);
                offset +=
                        transInfo.pdolTags.get(
                                "").getLength();
            }
            // AIP
            ByteArrayUtil.copyBytes(transInfo.aip,
                    (short) 0, data, offset,
                    (short) transInfo.aip.length);
            offset += transInfo.aip.length;
            // 交易计数
            ByteArrayUtil.writeShort(data, offset,
                    (short) Integer.parseInt(
                            transInfo.transCount, 16));
            offset += 2;

            ByteArrayUtil.copyBytes(apduBuffers.cvr,
                    (short) 0, data, offset,
                    (short) 4);
            offset = 0;
            // mac-session key
            macEngine.processWithSessionKey(data,
                    (short) 0, (short) 37,
                    macEngine.challenge16);
            ByteArrayUtil.copyBytes(data,
                    (short) 0,
                    apduBuffers.cryptogram,
                    (short) 0, (short) 8);
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(transInfo.issuerAppData));
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(apduBuffers.amountAuthorised));
            Logger.debug("" +
                    HandleData
                            .bytesToHexString1(apduBuffers.unpredictableNumber));
            Logger.debug("" + transInfo.transCount);
        }

        return null;
    }

    public byte[] dispatchOutcome(String appLabel,
                                  boolean isServiceMode) {
        if ((apduBuffers.ttq[0] & 0x08) != 0) {
            return respondPayment(isServiceMode);
        }

        return finishOutcome(isServiceMode);
    }

    public byte[] respondPayment(boolean isServiceMode) {
        apduBuffers.cvr[1] &= (byte) 0xCF;
        byte[] transResponse = buildTransResponse(transInfo.issuerAppData[2], transInfo.cardId, isServiceMode);
        if (transResponse != null) {
            return transResponse;
        }
        return buildRecordResponse(isServiceMode);
    }

    private short offset = 0;

    // 数据指令处理
    public byte[] processApdu(byte[] commandApdu, Bundle extras) {
        Logger.info("" + HandleData.bytesToHexString1(commandApdu));
        long s = System.currentTimeMillis();
        pbocData = getPbocData();
        byte[] data = processCommand(commandApdu, false);
        Logger.info("" + (System.currentTimeMillis() - s));
        return data;
    }

    public byte[] processCommand(byte[] aid, boolean isServiceMode) {
        byte[] response;
        final byte claByte = aid[0];
        byte insByte = aid[1];
        try {

            if (insByte == (byte) 0xa4) {
                // 检查CLA、P2以及Lc与实际数据长度是否一致
                if (claByte != 0x00
                        || aid.length <= 4
                        || (aid[4] != (aid.length - 5) && aid[4] != (aid.length - 6))
                        || (aid[3] != 0 && aid[3] != 2)) {
                    return new byte[]{0x62, (byte) 0x83};
                }
                // aid[4]为命令数据长度
                byte[] newAid = new byte[aid[4] + 5];
                System.arraycopy(aid, 0, newAid, 0, 5);
                System.arraycopy(aid, 5, newAid, 5, aid[4]);
                response = startProcessing(newAid, isServiceMode);
            } else if (insByte == (byte) 0xa8) {
                if (claByte == (byte) 0x80) {
                    int mTaxCount = Integer.parseInt(transInfo.transCount, 16);
                    if (mTaxCount != 0xffff) {
                        mTaxCount++;
                    }
                    if (mTaxCount == 0xffff) {
                        transInfo.status = 2;
                        getPbocData().updateCardStatus(transInfo.cardId, transInfo.status);
                        return new byte[]{0x69, (byte) 0x86};
                    } else {
                        if (!isServiceMode) {
                            transInfo.transCount = Integer.toHexString(mTaxCount);

                            if (!getPbocData().updateTransCount(transInfo.cardId, transInfo.transCount)) {
                                return new byte[]{0x69, (byte) 0x84};
                            }
                        }
                        if (transInfo.status != 0x00) {
                            return new byte[]{0x6a, (byte) 0x82};
                        }
                        if (screenCheckEnabled) {
                            if (aid.length <= 5
                                    || (aid[4] != (aid.length - 5) && aid[4] != (aid.length - 6))) {
                                return new byte[]{0x69, (byte) 0x85};
                            }
                            byte[] bak = new byte[aid[4] + 5];
                            System.arraycopy(aid, 0, bak, 0, 5);
                            System.arraycopy(aid, 5, bak, 5, aid[4]);
                            final ScreenState satus = getPbocData().getScreenState();
                            switch (getPbocData().getPaymentMode()) {
                                case PAYMODE_APP_UNLOCK:
                                    if (getPbocData().isAppUnlocked()
                                            && satus == ScreenState.USER_PRESENT) {

                                    } else {
                                        return new byte[]{0x69, (byte) 0x86};
                                    }
                                    break;
                                case PAYMODE_SCREEN_ON:
                                    if (satus == ScreenState.SCREEN_OFF) {
                                        return new byte[]{0x69, (byte) 0x86};
                                    }
                                    break;
                                case PAYMODE_SCREEN_UNLOCK:
                                    if (satus == ScreenState.USER_PRESENT) {
                                    } else {
                                        return new byte[]{0x69, (byte) 0x86};
                                    }
                                    break;
                                default:
                                    break;
                            }

                            if (transInfo.status == 0x00) {
                                response = handleGenerateAc(bak, isServiceMode);
                                ByteArrayUtil.fillBytes(bak, (short) 0, (short) bak.length, (byte) 0);

                                if (!isServiceMode && response != null && response[response.length - 2] == (byte) 0x90
                                        && response[response.length - 1] == (byte) 0x00) {
                                    handler.sendEmptyMessage(0);
                                }
                                // allow to re-post transaction
                                pending = false;
                                done = false;
                                return response;
                            }
                        }
                        return new byte[]{0x69, (byte) 0x86};
                    }
                } else {
                    return new byte[]{0x69, (byte) 0x85};
                }

            } else if (insByte == (byte) 0xCA) { // 获取数据指令
                if (claByte == (byte) 0x80) {

                    if (aid.length > 5 || aid.length < 4) {
                        response = new byte[]{0x67, 0x00};
                    } else {
                        byte[] cmdHeader = new byte[4];
                        int length = aid.length;
                        System.arraycopy(aid, 0, cmdHeader, 0, 4);
                        short tag = ByteArrayUtil.readShort(cmdHeader, (short) 2);
                        switch (tag) {
                            case (short) 0x9f79:
                                byte[] temp2 = new byte[11];
                                System.arraycopy(aid, 2, temp2, 0, 2);
                                byte[] temp66 = new byte[9];
                                temp66[0] = 0x06; // TLV structure

                                // sw1,sw2
                                temp66[7] = (byte) 0x90;
                                temp66[8] = (byte) 0x00;
                                System.arraycopy(temp66, 0, temp2, 2, temp66.length);
                                response = temp2;
                                break;
                            case ((short) 0x9f77):
                                byte[] temp22 = new byte[11];
                                System.arraycopy(aid, 2, temp22, 0, 2);
                                byte[] temp6 = new byte[9];
                                temp6[0] = 0x06; // TLV structure
                                // sw1,sw2
                                temp6[7] = (byte) 0x90;
                                temp6[8] = (byte) 0x00;
                                System.arraycopy(temp6, 0, temp22, 2, temp6.length);
                                response = temp22;
                                break;
                            case ((short) 0x9f51):
                                // 应用货币代码
                                byte[] returnBalance = new byte[7];
                                System.arraycopy(aid, 2, returnBalance, 0, 2);
                                returnBalance[2] = (byte) 0x02;
                                byte[] x = transInfo.currencyCode;
                                System.arraycopy(x, 0, returnBalance, 3, x.length);
                                returnBalance[5] = (byte) 0x90;
                                returnBalance[6] = (byte) 0x00;
                                response = returnBalance;
                                break;
                            default:
                                response = new byte[]{0x6a, (byte) 0x88};
                        }
                    }
                } else {
                    response = new byte[]{0x6e, 0x00};
                }
            } else if (insByte == (byte) 0x84) { // 取随机数指令
                if (claByte == 0x00) {
                    if (aid.length != 5) {
                        response = new byte[]{0x67, 0x00};
                    } else if (aid[2] == 0x00 && aid[3] == 0x00) {
                        // Le为随机数长度, 仅支持4或8字节
                        if (aid[4] == 0x04 || aid[4] == 0x08) {
                            byte len = aid[4];
                            byte[] data = HandleData.getHexRandomByte(len);
                            byte[] temp4 = new byte[len + 2];
                            System.arraycopy(data, 0, temp4, 0, len);
                            // sw1sw2
                            temp4[len] = (byte) 0x90;
                            temp4[len + 1] = (byte) 0x00;
                            response = temp4;
                        } else {
                            response = new byte[]{(byte) 0x6a, (byte) 0x81};
                        }
                    } else {
                        response = new byte[]{(byte) 0x6a, (byte) 0x86};
                    }
                } else {
                    response = new byte[]{0x6e, 0x00};
                }
            } else if (insByte == (byte) 0xef) {
                if (enabled) {
                    if (claByte == (byte) 0x80) {
                        response = parseRecordTlv(aid);
                    } else {
                        response = new byte[]{0x6e, 0x00};
                    }
                } else {
                    response = new byte[]{0x6d, 0x00};
                }
            } else if (insByte == (byte) 0xb2) { // 读记录指令
                if (claByte == 0x00) {
                    if (transInfo != null) {
                        switch (aid[2]) {
                            case '\u0001':
                                if (12 == aid[3]) {
                                    byte[] temp3 = new byte[transInfo.track2.length + 6];
                                    byte[] temp1 = {};
                                    System.arraycopy(temp1, 0, temp3, 0, temp1.length);
                                    System.arraycopy(transInfo.track2, 0, temp3, temp1.length,
                                            transInfo.track2.length);
                                    temp3[temp3.length - 2] = ((byte) 0x90);
                                    temp3[temp3.length - 1] = ((byte) 0x00);
                                    response = temp3;
                                } else {
                                    response = new byte[]{0x6a, (byte) 0x82};
                                }
                                break;
                            case '\u0002':
                                if (12 == aid[3]) {
                                    if (transInfo.productInfo != null && transInfo.productInfo.length != 0) {
                                        byte[] tlv = transInfo.productInfo;
                                        tlv = TLVObject.convertTLVData(new byte[]{( byte) 0x9f, ( byte) 0x63},
                                                tlv);
                                        tlv = TLVObject.convertTLVData(new byte[]{0x70}, tlv);
                                        if (tlv.length != 0) {
                                            response = tlv;

                                        }else{
                                            response = new byte[]{0x6a, (byte) 0x82};
                                        }
                                    } else {
                                        response = new byte[]{0x70, 0x00};
                                    }
                                } else {
                                    response = new byte[]{0x6a, (byte) 0x82};
                                }
                                break;
                            default:
                                response = new byte[]{0x6a, (byte) 0x82};

                        }
                    }  else {
                        response = new byte[]{0x6a, (byte) 0x82};
                    }
                } else {
                    response = new byte[]{0x6e, 0x00};
                }
            } else {
                response = new byte[]{0x6d, 0x00};
            }
        } catch (ApduException e) {
            e.printStackTrace();
            apduBuffers.flags[10] = 0x00;
            response = e.response;
        } catch (Exception ex) {
            ex.printStackTrace();
            apduBuffers.flags[10] = 0x00;
            response = new byte[]{0x69, (byte) 0x84};
        }
        return response;

    }

    public byte[] buildTemplate(byte[] dfNameTagValue, byte[] pdolVTagValue) {
        try{
            byte[] temp1 = {};
            byte[] temp5;
            if (dfNameTagValue != null) {
                // 50 tag
                byte[] temp2 = new byte[pdolVTagValue.length + 2];
                temp2[0] = (byte) 0x50;
                temp2[1] = (byte) pdolVTagValue.length;
                System.arraycopy(pdolVTagValue, 0, temp2, 2, pdolVTagValue.length);
                // 4f tag
                byte[] temp66 = new byte[dfNameTagValue.length + 2];
                temp66[0] = (byte) 0x4f;
                temp66[1] = (byte) dfNameTagValue.length;
                System.arraycopy(dfNameTagValue, 0, temp66, 2, dfNameTagValue.length);
                // assemble them all !
                byte[] temp4 = new byte[temp1.length + temp2.length + temp66.length + 2];
                temp4[0] = (byte) 0x61;
                temp4[1] = (byte) (temp1.length + temp2.length + temp66.length);
                System.arraycopy(temp1, 0, temp4, temp4.length - temp1.length, temp1.length);
                System.arraycopy(temp2, 0, temp4, temp4.length - temp1.length - temp2.length,
                        temp2.length);
                System.arraycopy(temp66, 0, temp4, temp4.length - temp1.length - temp2.length
                        - temp66.length, temp66.length);
                // body->next level
                byte[] temp3 = new byte[temp4.length + 3];
                // fci-template
                temp3[0] = (byte) 0xbf;
                temp3[1] = (byte) 0x0c;
                temp3[2] = (byte) temp4.length;
                System.arraycopy(temp4, 0, temp3, 3, temp4.length);
                temp5 = temp3;
            } else {
                temp5 = new byte[3];
                temp5[0] = (byte) 0xbf;
                temp5[1] = (byte) 0x0c;
            }
            // respond apdu
            byte[] temp6 = new byte[temp5.length + 2];
            temp6[0] = (byte) 0xa5;
            temp6[1] = (byte) (temp5.length);
            System.arraycopy(temp5, 0, temp6, 2, temp5.length);

            byte[] temp = {};

            // slot for packet
            byte[] temp7 = new byte[temp.length + temp6.length + 2 + 2];
            temp7[0] = (byte) 0x6f;
            temp7[1] = (byte) (temp6.length + temp.length);
            temp7[temp7.length - 2] = (byte) 0x90;
            temp7[temp7.length - 1] = (byte) 0x00;
            System.arraycopy(temp, 0, temp7, 2, temp.length);
            System.arraycopy(temp6, 0, temp7, 2 + temp.length, temp6.length);
            pending = true;
            return temp7;
        }catch(Exception e){
            e.printStackTrace();
            pending = false;
            return new byte[]{(byte) 0x69, (byte) 0x85};
        }
    }

    public byte[] buildResponseTemplate(byte[] aip, byte[] afl, byte[] ivd, byte[] cvr,
                                        boolean isServiceMode) {
        if (transInfo != null
                && transInfo.ppseResponse != null) {
            done = true;
            Log.e("", "" + done);
            return HandleData
                    .HexString2Bytes(transInfo.selectResponse);
        } else {
            try {
                byte[] temp5;
                if (cvr != null) {
                    // fci-template
                    byte[] temp3 = new byte[cvr.length + 3];
                    temp3[0] = (byte) 0xbf;
                    temp3[1] = (byte) 0x0c;
                    temp3[2] = (byte) cvr.length;
                    System.arraycopy(cvr, 0, temp3, 3, cvr.length);
                    temp5 = temp3;
                } else {
                    temp5 = new byte[3];
                    temp5[0] = (byte) 0xbf;
                    temp5[1] = (byte) 0x0c;
                }

                byte[] temp = {};

                // PDOL
                byte[] temp1 = new byte[ivd.length + 3];
                temp1[0] = (byte) 0x9f;
                temp1[1] = (byte) 0x38;
                temp1[2] = (byte) (ivd.length);
                System.arraycopy(ivd, 0, temp1, 3, ivd.length);
                byte[] temp2 = {};

                // application label
                byte[] temp66 = new byte[afl.length + 2];
                temp66[0] = (byte) 0x50;
                temp66[1] = (byte) afl.length;
                System.arraycopy(afl, 0, temp66, 2, afl.length);

                // add all in
                byte Arr[] = new byte[temp.length + temp66.length + 2 + temp1.length + temp2.length
                        + temp5.length];
                Arr[0] = (byte) 0xa5;
                Arr[1] = (byte) (temp.length + temp66.length + +temp2.length + temp1.length
                        + temp5.length);
                System.arraycopy(temp, 0, Arr, 2, temp.length);
                System.arraycopy(temp66, 0, Arr, 2 + temp.length, temp66.length);
                System.arraycopy(temp2, 0, Arr, 2 + temp.length + temp66.length,
                        temp2.length);
                System.arraycopy(temp1, 0, Arr, 2 + temp.length + temp66.length + temp2.length,
                        temp1.length);
                System.arraycopy(temp5, 0, Arr, 2 + temp.length + temp66.length + temp2.length
                        + temp1.length, temp5.length);

                byte[] temp4 = new byte[aip.length + 2];
                temp4[0] = (byte) 0x84;
                temp4[1] = (byte) aip.length;
                System.arraycopy(aip, 0, temp4, 2, aip.length);

                // all combination
                byte[] temp6 = new byte[temp4.length + Arr.length + 2 + 2];

                temp6[0] = (byte) 0x6f;
                temp6[1] = (byte) (temp4.length + Arr.length);

                System.arraycopy(temp4, 0, temp6, 2, temp4.length);
                System.arraycopy(Arr, 0, temp6, 2 + temp4.length, Arr.length);

                if (isServiceMode) {
                    temp6[temp6.length - 2] = (byte) 0x62;
                    temp6[temp6.length - 1] = (byte) 0x83;
                } else {
                    temp6[temp6.length - 2] = (byte) 0x90;
                    temp6[temp6.length - 1] = (byte) 0x00;
                }
                done = true;
                return temp6;
            } catch (Exception ex) {
                done = false;
                return new byte[]{(byte) 0x69, (byte) 0x85};
            }
        }
    }

    public void checkHeader(byte[] commandApdu) throws ApduException {
        if ((apduBuffers.flags[0] & 0x02) == 0x02) {
            byte[] data = new byte[]{};
            ApduException e = new ApduException();
            e.setResponse(data);
            throw e;
        }
        // p1p2
        if (commandApdu[2] != 0x00 || commandApdu[3] != 0x00) {
            byte[] data = new byte[]{};
            ApduException e = new ApduException();
            e.setResponse(data);
            throw e;
        }
        if (commandApdu[4] != (transInfo.pdolLength + 2)
                || commandApdu[6] != transInfo.pdolLength) {
            byte[] data = new byte[]{};
            ApduException e = new ApduException();
            e.setResponse(data);
            throw e;
        }
        if (commandApdu[5] != (byte) 0x83) {
            byte[] data = new byte[]{};
            ApduException e = new ApduException();
            e.setResponse(data);
            throw e;
        }
    }

    // 读取当前的数据库记录及卡片数据
    public byte[] initSession() {
        try {
            txnRecord = getPbocData().loadCardRecord();
            transInfo = getPbocData().loadCardData(txnRecord);
            lastSerial = transInfo.serialNumber;
        } catch (Exception e) {
            e.printStackTrace();
            pending = false;
            return new byte[]{0x69, (byte) 0x84};
        }
        if (transInfo != null) {
            pending = true;
        } else {
            pending = false;
            return new byte[]{0x69, (byte) 0x84};
        }

        return null;
    }

    // 组装GPO响应数据
    public byte[] buildRecordResponse(boolean ask) {
        byte[] record = new byte[256];
        record[0] = 'w';
        record[1] = 'W';

        ByteArrayUtil.copyBytes(new byte[]{(byte) 0x82, (byte) 0x02},
                (short) 0, record, (short) 2, (short) 2);

        short offset = 4;
        // AIP
        ByteArrayUtil.copyBytes(transInfo.aip,
                (short) 0, record,
                offset,
                (short) 2);
        offset += 2;
        ByteArrayUtil.writeShort(record,
                offset,
                ((short) 0x9f36));
        offset += 2;
        record[offset++] = 0x02;
        // 当前交易次数
        ByteArrayUtil.writeShort(record,
                offset,
                (short) Integer.parseInt(transInfo.transCount, 16));
        offset += 2;

        byte[] temp = new byte[2 + transInfo.track2.length];
        temp[0] = 'W';
        temp[1] = (byte) transInfo.track2.length;
        System.arraycopy(transInfo.track2, 0, temp, 2,
                transInfo.track2.length);

        ByteArrayUtil.copyBytes(temp,
                (short) 0, record,
                offset, (short) temp.length);
        offset += (short) temp.length;

        offset += writeCardData(record, offset, transInfo.cardId,
                ask);

        if (transInfo.cryptogramInfo != null) {
            byte[] tempTemplate = new byte[3 + transInfo.cryptogramInfo.length() / 2];
            tempTemplate[0] = (byte) 0x9f;
            tempTemplate[1] = (byte) 0x27;
            tempTemplate[2] = (byte) (transInfo.cryptogramInfo.length() / 2);
            byte[] temp3 = HandleData.HexString2Bytes(transInfo.cryptogramInfo);
            System.arraycopy(temp3, 0, tempTemplate, 3, temp3.length);
            System.arraycopy(tempTemplate, 0, record, offset, tempTemplate.length);
            offset += tempTemplate.length;
        }

        ByteArrayUtil.writeShort(record, offset, (short) 0x9f26);
        offset += 2;
        record[offset++] = 8;
        ByteArrayUtil.copyBytes(apduBuffers.cryptogram, (short) 0,
                record, offset, (short) 8);
        offset += 8;

        if (transInfo.productInfo != null) {
            temp = new byte[transInfo.productInfo.length + 3];
            temp[0] = (byte) 0x9f;
            temp[1] = (byte) 0x63;
            temp[2] = (byte) (transInfo.productInfo.length);
            System.arraycopy(transInfo.productInfo, 0, temp, 3,
                    transInfo.productInfo.length);
            ByteArrayUtil.copyBytes(temp, (short) 0,
                    record, offset, (short) temp.length);
            offset += temp.length;
        }

        if (transInfo.panSequence != null) {
            temp = new byte[transInfo.panSequence.length + 3];
            temp[0] = (byte) 0x5f;
            temp[1] = (byte) 0x34;
            temp[2] = (byte) (transInfo.panSequence.length);
            System.arraycopy(transInfo.panSequence, 0, temp, 3,
                    transInfo.panSequence.length);
            ByteArrayUtil.copyBytes(temp, (short) 0,
                    record, offset, (short) temp.length);
            offset += temp.length;
        }

        if (((apduBuffers.flags[11] & 0x10) == 0)) {

            if (transInfo.defaultCtq != null) {
                ByteArrayUtil.writeShort(record, offset,
                        (short) 0x9f6c);
                offset += 2;
                record[offset++] = 0x02;
                ByteArrayUtil.copyBytes(apduBuffers.ctq,
                        (short) 0, record, offset,
                        (short) 2);
                offset += 2;
            }

            if ((transInfo.appConfig[0]
                    & (byte) 0x01) != 0) {
                int iivdLen = transInfo.balanceConfig != null ? transInfo.balanceConfig.length
                        : 0;
                if (transInfo.balanceConfig != null
                        && transInfo.balanceConfig[iivdLen - 1] == 0x01) {
                    ByteArrayUtil.writeShort(record, offset,
                            ((short) 0x9f5d));
                    offset += 2;
                    record[offset++] = (byte) iivdLen;
                    ByteArrayUtil.copyBytes(apduBuffers.balance,
                            (short) 0, record, offset,
                            (short) iivdLen);
                    offset += iivdLen;
                }
            }

        }

        // 5f20
        if (transInfo.cardholderName != null) {
            temp = new byte[transInfo.cardholderName.length + 3];
            temp[0] = (byte) 0x5f;
            temp[1] = (byte) 0x20;
            temp[2] = (byte) (transInfo.cardholderName.length);
            System.arraycopy(transInfo.cardholderName, 0, temp, 3,
                    transInfo.cardholderName.length);
            ByteArrayUtil.copyBytes(temp, (short) 0,
                    record, offset, (short) temp.length);
            offset += temp.length;
        } else {
            temp = new byte[]{};
            ByteArrayUtil.copyBytes(temp,
                    (short) 0, record, offset,
                    (short) temp.length);
            offset += temp.length;
        }

        if (transInfo.tokenRequestorId != null) {
            temp = new byte[3 + transInfo.tokenRequestorId.length() / 2];
            temp[0] = (byte) 0x9f;
            temp[1] = (byte) 0x19;
            temp[2] = (byte) (transInfo.tokenRequestorId.length() / 2);
            byte[] re = HandleData.HexString2Bytes(transInfo.tokenRequestorId);
            System.arraycopy(re, 0, temp, 3, re.length);
            System.arraycopy(temp, 0, record, offset, temp.length);
            offset += temp.length;
        }
        // trailer
        record[1] = (byte) (offset - 2);
        // sw1/sw2设置成功
        record[offset] = (byte) 0x90;
        record[offset + 1] = (byte) 0x00;

        apduBuffers.lengths[7] = (short) (offset - 1);

        byte[] result = new byte[4 + (record[1] & 0xff)];
        System.arraycopy(record, 0, result, 0, result.length);
        ByteArrayUtil.fillBytes(record, (short) 0,
                (short) record.length, (byte) 0x00);
        return result;
    }

    public byte[] startProcessing(byte[] aid, boolean isServiceMode) {
        // 设置apduBuffer默认值
        apduBuffers = new ApduBuffers();
        // 安全相关信息-加密 和 验证
        macEngine = new TradeCipher(new CipherSession());
        if (isValidFrame(aid)) {
            return handleAppSelect(aid, isServiceMode);
        }
        if (!pending) {
            byte[] res = initSession();
            if (res != null) {
                return res;
            }
        }
        return verifyAndProcess(aid, isServiceMode);
    }

    // 从GPO命令中取出PDOL数据
    public void extractCardData(byte[] command) {
        ByteArrayUtil.copyBytes(command,
                (short) (transInfo.pdolTags.get("")
                        .getOffset() + 7),
                apduBuffers.ttq, (short) 0,
                (byte) transInfo.pdolTags.get("")
                        .getLength());
        ByteArrayUtil.copyBytes(command,
                (short) (transInfo.pdolTags.get("")
                        .getOffset() + 7),
                apduBuffers.amountAuthorised, (short) 0,
                (byte) transInfo.pdolTags.get("")
                        .getLength());
        amount = Double.parseDouble(HandleData
                .bytesToHexString1(apduBuffers.amountAuthorised)) / 100;
        if (transInfo.pdolTags.get("") != null) {
            ByteArrayUtil.copyBytes(command,
                    (short) (transInfo.pdolTags.get("")
                            .getOffset() + 7),
                    apduBuffers.transCurrency, (short) 0,
                    (byte) transInfo.pdolTags.get("")
                            .getLength());
        }
        ByteArrayUtil.copyBytes(command,
                (short) (transInfo.pdolTags.get("")
                        .getOffset() + 7),
                apduBuffers.unpredictableNumber, (short) 0,
                (byte) transInfo.pdolTags.get("")
                        .getLength());

        // temp buffer to hold all
        ByteArrayUtil.copyBytes(command, (short) (7),
                apduBuffers.pdolData, (short) 0,
                (short) transInfo.pdolLength);
        ByteArrayUtil.copyBytes(apduBuffers.pdolData,
                (short) transInfo.pdolTags.get("")
                        .getOffset(),
                apduBuffers.transType, (short) 0,
                (short) transInfo.pdolTags.get("")
                        .getLength());
        byte[] tpBuff_34 = new byte[transInfo.pdolTags
                .get("").getLength()];
        ByteArrayUtil.copyBytes(apduBuffers.pdolData,
                (short) transInfo.pdolTags.get("")
                        .getOffset(),
                tpBuff_34, (short) 0,
                (short) transInfo.pdolTags.get("")
                        .getLength());
        lastHexData = HandleData
                .bytesToHexString1(tpBuff_34);
        ByteArrayUtil.fillBytes(tpBuff_34,
                (short) 0, (short) tpBuff_34.length,
                (byte) 0x00);
    }

    public byte[] processWithReset(boolean askReset) {
        clearKeyBuffer();
        return respondPayment(askReset);
    }

    private boolean done;

    private static final byte[] defaultData = new byte[]{0x03, 0x20, 0x00,
            0x00};

    public byte[] handleReadRecord(byte[] commandApdu, boolean isServiceMode) {
        // 应用选择
        if (commandApdu[2] == 0x04
                && commandApdu[3] == 0x00) {
            apduBuffers.lengths[6] = (short) (commandApdu.length - 5);
            if (apduBuffers.lengths[6] < 5
                    || apduBuffers.lengths[6] > 16) {
                done = false;
                return new byte[]{0x62, (byte) 0x83};
            }
            try {
                if (!isServiceMode) {
                    int mTaxCount = Integer.parseInt(transInfo.transCount, 16);
                    if (mTaxCount != 0xffff) {
                        mTaxCount++;
                    }
                    int tmp = mTaxCount;
                    if (!getPbocData().checkTransCount(transInfo.cardId, Integer.toHexString(tmp))) {
                        handler.sendEmptyMessage(1);
                        done = false;
                        return new byte[]{0x69, (byte) 0x86};
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                done = false;
                return new byte[]{0x69, (byte) 0x84};
            }
            apduBuffers.flags[0] = 0x01;
            return buildResponseTemplate(
                    transInfo.aid, transInfo.appLabel, transInfo.pdol, transInfo.fciData,
                    false
            );
        } else {
            done = false;
            return new byte[]{0x62, (byte) 0x83};
        }
    }

    public boolean checkFlags() {
        if ((apduBuffers.ttq[0]
                & (byte) 0x04) != 0) {
            if ((byte) (apduBuffers.flags[11]
                    & (byte) 0x20) == (byte) 0x20) {
                if ((byte) (transInfo.appConfig[2]
                        & (byte) 0x80) == (byte) 0x80) {
                    apduBuffers.flags[15] |= (byte) 0x80;
                    return true;
                }
            } else {
                if ((byte) (transInfo.appConfig[2]
                        & (byte) 0x40) == (byte) 0x40) {
                    apduBuffers.flags[15] |= (byte) 0x80;
                    return true;
                }
            }
        }
        if ((apduBuffers.ttq[2]
                & (byte) 0x40) != 0) {
            apduBuffers.flags[15] |= (byte) 0x40;
        } else if ((apduBuffers.ttq[0]
                & (byte) 0x02) == 0) {
            return false;
        } else if ((byte) (transInfo.appConfig[2]
                & (byte) 0x10) == 0) {
            return false;
        }
        return true;
    }

    public byte[] selectPayment(boolean isServiceMode) {
        if ((byte) (apduBuffers.flags[11]
                & (byte) 0x20) == (byte) (1 << 5)) {
            byte ccVal = transInfo.appConfig[0];
            if ((apduBuffers.ttq[0]
                    & (byte) (1 << 3)) == (byte) (1 << 3)) {
                return respondPayment(isServiceMode);
            } else {
                return finishOutcome(isServiceMode);
            }
        } else {
            return dispatchOutcome(transInfo.cardId, isServiceMode);
        }
    }

    public byte[] evaluateStatus(byte[] aid) {
        byte[] data = new byte[]{(byte) 0x69, (byte) 0x85};
        byte[] data1 = new byte[]{(byte) 0x69, (byte) 0x86};
        if ((apduBuffers.ttq[0]
                & (byte) 0x40) == 0) {
            if ((apduBuffers.ttq[0]
                    & (byte) (1 << 5)) == (byte) (1 << 5)) {
                if ((apduBuffers.ttq[0]
                        & (byte) (1 << 3)) == (byte) (1 << 3)) {
                    return data;
                }
                apduBuffers.ctq[0] = (byte) (apduBuffers.ctq[0] & 0x3f);
                apduBuffers.cvr[2] = (byte) (0x00);
                byte[] tagListTVRT = transInfo.tagList;
                boolean dsTag = false;
                boolean tag_kernelid = false;
                boolean tag_dda = false;
                boolean re_card = false;
                byte[][] components = new byte[(tagListTVRT.length - 8)
                        / 2][];
                for (int index = 0; index <= components.length; index += 2) {
                    tagListTVRT[8 + index] = (byte) (tagListTVRT[8 + index]
                            & (byte) 0x3F);
                    if (tagListTVRT[8 + index] == (byte) 0x02) {
                        dsTag = true;
                    }
                    if (tagListTVRT[8 + index] == (byte) 0x1e) {
                        re_card = true;
                    }
                    if (tagListTVRT[8 + index] == (byte) 0x33) {
                        tag_kernelid = true;
                    }
                    if (tagListTVRT[8 + index] == (byte) 0x31) {
                        // DDA
                        tag_dda = true;
                    }
                }

                if (transInfo.tokenRequestorId.endsWith("")) {
                    dsTag = true;
                    tag_kernelid = false;
                    tag_dda = false;
                    re_card = false;
                }

                if (transInfo.tokenRequestorId.endsWith("")) {
                    dsTag = false;
                    tag_kernelid = false;
                    tag_dda = false;
                    re_card = true;
                }

                if ((apduBuffers.ttq[1]
                        & (byte) (1 << 6)) == (byte) (1 << 6)) {
                    if (dsTag == true
                            && ((apduBuffers.ttq[0]
                            & (byte) (1 << 2)) == (byte) (1 << 2))) {
                        apduBuffers.ctq[0] = (byte) (apduBuffers.ctq[0] | (byte) (1 << 7));
                        apduBuffers.cvr[2] = (byte) (0x6e);
                        return null;
                    }
                    if (tag_kernelid == true
                            && ((apduBuffers.ttq[2]
                            & (byte) (1 << 6)) == (byte) (1 << 6))) {
                        if (forceReject) {
                            apduBuffers.ctq[1] = (byte) (apduBuffers.ctq[1] | (byte) (1 << 7));
                            apduBuffers.cvr[2] = (byte) 0x51;
                            return null;
                        }
                        return data1;
                    } else {
                        if (tag_dda == true
                                && ((apduBuffers.ttq[2]
                                & (byte) (1 << 6)) == (byte) (1 << 6))) {
                            if (getPbocData().getScreenState() == ScreenState.USER_PRESENT) {
                                apduBuffers.ctq[1] = (byte) (apduBuffers.ctq[1] | (byte) (1 << 7));
                                apduBuffers.cvr[2] = (byte) (0x83);
                                return null;
                            } else {
                                return data1;
                            }
                        } else {
                            if (re_card == true
                                    && ((apduBuffers.ttq[0]
                                    & (byte) (1 << 1)) == (byte) (1 << 1))) {
                                apduBuffers.ctq[0] = (byte) (apduBuffers.ctq[0] | (byte) (1 << 6));
                                apduBuffers.cvr[2] = (byte) (0x6d);
                                return null;
                            }

                            apduBuffers.ctq[1] = (byte) (apduBuffers.ctq[1] | (byte) (1 << 7));
                            apduBuffers.cvr[2] = (byte) (0x00);
                            return null;
                        }
                    }
                } else {
                    apduBuffers.ctq[1] = (byte) (apduBuffers.ctq[1] | (byte) (1 << 7));
                    apduBuffers.cvr[2] = (byte) (0x00);
                }

            } else {
                return data;
            }
        } else {
            return data;
        }
        return null;
    }

    public byte[] handleGenerateAc(byte[] commandApdu, boolean isServiceMode) throws ApduException {
        if (done) {
            apduBuffers.lengths[6] = (short) (commandApdu.length - 5);

            if ((byte) (apduBuffers.flags[0]
                    & (byte) 0x01) == (byte) 0x01) {
                checkHeader(commandApdu);
                TLVObject tag = transInfo.pdolTags.get("");
                if (tag != null
                        && (commandApdu[(short) (tag.getOffset() + 7)]
                        & (byte) 0x40) == (byte) 0x00) {
                    apduBuffers.flags[13] = (byte) (transInfo.pdolLength);
                    byte[] data = executeTransaction(commandApdu, isServiceMode);
                    apduBuffers.flags[0] |= ((1 << 6) | (1 << 1));
                    return data;
                }
            }

        }

        return new byte[]{0x69, (byte) 0x85};
    }

    public byte[] finishTransaction(boolean ask) {
        if ((byte) (apduBuffers.ttq[1]
                & ~0x7f) == (byte) (1 << 7)
                || ((byte) (transInfo.appConfig[0]
                & (byte) (1 << 2)) == 0 && ((byte) (apduBuffers.flags[11]
                & (byte) (1 << 5)) == 0))) {
            clearState();
        } else if ((byte) (transInfo.appConfig[0]
                & (byte) (1 << 4)) == (byte) (1 << 4)
                && ((short) Integer.parseInt(transInfo.transCount, 16) == 1)) {
            clearState();
            apduBuffers.cvr[2] = (byte) (apduBuffers.cvr[2] | (byte) (1 << 4));
            return finishOutcome(ask);
        } else {
            return selectPayment(ask);
        }
        return finishOutcome(ask);
    }

    public byte[] parseRecordTlv(byte[] command) {
        byte[] returnBuff;
        try {
            switch (command[3] & 0xC0) {
                case 0x80: {
                    byte[] tlvData;
                    if (((command[3] & 0xC1) == 0x80)) {
                        tlvData = new byte[command.length - 4];
                        System.arraycopy(command, 4, tlvData, 0, command.length - 4);
                        List<TLVObject> tlvObjects = TlvParser.parseTlvData(tlvData);
                        hexBuffer.append(HandleData.bytesToHexString1(tlvObjects.get(0).getData()));
                    } else if (((command[3] & 0xC1) == 0x81)) {
                        tlvData = new byte[command.length - 4];
                        System.arraycopy(command, 4, tlvData, 0, command.length - 4);
                        List<TLVObject> tlvObjects = TlvParser.parseTlvData(tlvData);
                        textBuffer.append(new String(tlvObjects.get(0).getData(),
                                ""));
                    }
                    if (((command[2] & 0xFF) == 0x80)) {
                        returnBuff = new byte[2];
                        returnBuff[0] = (byte) 0x90;
                    } else {
                        boolean result = verify(hexBuffer.toString(),
                                textBuffer.delete(0, textBuffer.indexOf("") + 1).toString(),
                                "", "", "", "");
                        Log.e("","");
                        if (result) {
                            hexBuffer.delete(0, hexBuffer.length());
                            textBuffer.delete(0, textBuffer.length());
                            returnBuff = new byte[2];
                            returnBuff[0] = (byte) 0x90;

                        } else {
                            hexBuffer.delete(0, hexBuffer.length());
                            textBuffer.delete(0, textBuffer.length());
                            returnBuff = new byte[]{0x69, (byte) 0x85};

                        }
                    }
                    break;
                }
                case 0x40: {
                    byte[] terminalNumber = new byte[command.length - 4];
                    System.arraycopy(command, 4, terminalNumber, 0, command.length - 4);

                    List<TLVObject> tlvObjects = TlvParser.parseTlvData(terminalNumber);
                    String[] number = new String(tlvObjects.get(0).getData(), "")
                            .split("");
                    if (number == null || number.length == 0) {
                        returnBuff = new byte[]{0x69, (byte) 0x85};
                    } else {
                        returnBuff = new byte[]{0x6a, (byte) 0x86};
                    }
                    break;
                }
                default:
                    returnBuff = new byte[]{0x6a, (byte) 0x86};
            }
        } catch (Exception ex) {
            returnBuff = new byte[]{0x69, (byte) 0x85};
        }
        return returnBuff;
    }

    private StringBuffer hexBuffer = new StringBuffer();
    private StringBuffer textBuffer = new StringBuffer();

    public byte[] executeTransaction(byte[] command, boolean isServiceMode) throws ApduException {
        extractCardData(command);
        byte dpas = apduBuffers.ttq[0];
        if ((byte) (dpas
                & (byte) (1 << 5)) == (byte) 0x00) {
            byte[] data = new byte[]{};
            ApduException e = new ApduException();
            e.setResponse(data);
            throw e;
        } else {
            ByteArrayUtil.copyBytes(transInfo.defaultCtq,
                    (short) 0, apduBuffers.ctq,
                    (short) 0, (short) 2);
            ByteArrayUtil.copyBytes(defaultData,
                    (short) 0, apduBuffers.cvr,
                    (short) 0, (short) 4);
        }
        byte[] result = evaluateStatus(command);
        if (result != null) {
            return result;
        }
        try {
            cardInfo = getPbocData().getCardInfo(
                    transInfo.cardId,
                    transInfo.transCount
            );
            if (cardInfo == null) {
                return new byte[]{0x69, (byte) 0x84};
            }
            getPbocData().onLukUsed(cardInfo.lukId,
                    PBOCData.LukReason.paymentTransactionDone);
            recordTransaction(command);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[]{0x69, (byte) 0x84};
        }

        if (transInfo.currencyCode != null
                && transInfo.pdolTags.get("") != null
                && ByteArrayUtil.matchBytes(apduBuffers.transCurrency,
                (short) 0, transInfo.currencyCode,
                (short) 0, (short) 2) == 0) {
            apduBuffers.flags[11] |= (1 << 5);
        } else if (transInfo.pdolTags.get("") != null
                && transInfo.currencyCode != null
                && transInfo.altCurrencyCode != null
                && ByteArrayUtil.matchBytes(apduBuffers.transCurrency,
                (short) 0, transInfo.altCurrencyCode,
                (short) 0, (short) 2) == 0
                && (byte) (transInfo.altCurrencyCode[0]
                & ~((1 << 5) - 1)) == (byte) (1 << 7)) {
            apduBuffers.flags[2] = (byte) (1);
            apduBuffers.flags[11] |= (1 << 5);
        } else {
            apduBuffers.flags[11] &= ~(1 << 5);
            if ((byte) (transInfo.appConfig[1]
                    & (byte) (1 << 6)) == (byte) (1 << 6)) {
                return respondPayment(isServiceMode);
            }
        }
        if (transInfo.pdolTags.get("") == null) {
            apduBuffers.flags[11] |= (1 << 3);
        } else {
            apduBuffers.flags[11] &= ~(1 << 3);
        }
        if ((byte) (dpas
                & (byte) (1 << 3)) == (byte) (1 << 3)) {
            if ((apduBuffers.flags[11] & (1 << 3)) == 0) {
                return processWithReset(isServiceMode);
            }
            return new byte[]{(byte) 0x69, (byte) 0x85};
        } else {
            return decideOutcome(command, isServiceMode);
        }
    }

    public byte[] finishOutcome(boolean isServiceMode) {
        if (((transInfo.appConfig[2] & (1 << 1)) != 0)
                && ((apduBuffers.ttq[0] & (1 << 4)) != 0)) {
            return new byte[]{(byte) 0x69, (byte) 0x85};
        }
        if ((transInfo.appConfig[2] & (1 << 0)) != 0) {
            clearCardBuffer();
        }
        apduBuffers.cvr[1] &= ~(1 << 4);
        apduBuffers.cvr[1] |= (1 << 5);
        byte[] response;
        if ((apduBuffers.flags[11]
                & (1 << 4)) != 0) {
            response = buildTransResponse((byte) 0x17,
                    transInfo.cardId, isServiceMode);
        } else {
            response = buildTransResponse(transInfo.issuerAppData[2],
                    transInfo.cardId, isServiceMode);
        }
        if (response != null) {
            return response;
        }
        return buildRecordResponse(isServiceMode);
    }

    public byte[] decideOutcome(byte[] command, boolean isServiceMode) {
        if ((byte) (apduBuffers.ttq[1]
                & (byte) (1 << 6)) != 0
                || ((byte) (apduBuffers.flags[11]
                & (1 << 5)) == (1 << 5) ? (transInfo.amountLimit == null
                || ByteComparator.compareBytes(apduBuffers.amountAuthorised,
                (short) 0, transInfo.amountLimit,
                (short) 0, (short) 6) == 1)
                : ((transInfo.appConfig[2]
                & ( byte) (1 << 5)) != 0)))
        {
            if (checkFlags() == true) {
                if ((byte) (apduBuffers.flags[15]
                        & (byte) (1 << 7)) == (byte) 0x80) {
                    clearState();
                    return finishOutcome(isServiceMode);
                }

                if ((byte) (apduBuffers.flags[15]
                        & (byte) (1 << 6)) == (byte) 0x40) {
                    return finishOutcome(isServiceMode);
                }
            }
        }

        return finishTransaction(isServiceMode);
    }

    public static TransHandler handler = new TransHandler();

    private static final class TransHandler extends Handler {
        public TransHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (cardInfo != null && transInfo != null) {
                        TransData transData = new TransData();
                        // 终端类型
                        transData.setTransType(HandleData.byteToHex(apduBuffers.transType[0]));
                        // 交易日期
                        transData.setTransDate(new Date(System.currentTimeMillis()));
                        // 交易金额
                        transData.setTransAmount(amount);
                        getPbocData().onTransSuccess(cardInfo.recordId, txnRecord, transData);
                    }
                    break;
                }
                case 1: {
                    if (transInfo != null) {
                        TransData transData = new TransData();
                        // 终端类型
                        transData.setTransType(HandleData.byteToHex(apduBuffers.transType[0]));
                        // 交易日期
                        transData.setTransDate(new Date(System.currentTimeMillis()));
                        // 交易金额
                        transData.setTransAmount(amount);
                        getPbocData().onTransFailed(txnRecord, transData);
                        return;
                    }
                    break;
                }
                case 2:
                    break;
                default:
                    return;
            }
        }
    }
}
