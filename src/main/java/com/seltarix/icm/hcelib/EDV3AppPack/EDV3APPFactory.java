/*
 * Static entry points that drive a shared EDV3App instance. Hex command strings are checked,
 * turned into bytes, placed in the shared APDU.apdu buffer and run through EDV3App.process. The
 * status word and response bytes are then read back from that buffer and returned as '#'-separated
 * hex strings. Other methods find records in the EDV3App.MF byte image with searchFileAddrByFID
 * and searchFileAddrBySFI, read ATC, balance and serial fields at fixed offsets past each record
 * address, and write key records into database tables through queryData, updateData and
 * insertData. Several methods call onInitService before reading MF, and close sets MF to null and
 * closes the database.
 */
package com.seltarix.icm.hcelib.EDV3AppPack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.util.Contents;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import javacard.framework.APDU;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.Signature;

public class EDV3APPFactory
{
    /**
     * processApdu runs a command only when initype equals this value; for any other value it still
     * initialises the service and calls saveInEnd, then returns an empty string.
     */
    public final static int typePesonalResponse = 1;

    /**
     * Appended unchanged as the last 6 data bytes of the 8050 command in AirQuancunRequest: 0x01,
     * 4 amount bytes and these 6 bytes make up the 0x0B data length.
     */
    private static final String machineNUM = "000000000000";   //设备机器号

    /**
     * Only "\r\n" pairs are stripped, so a lone "\n" or any space makes isHexString fail and the
     * error text is returned. The bytes are recorded through Contents.addApduList before
     * processing, onInitService runs before the command, and saveInEnd runs after it whatever the
     * type.
     */
    public static String processApdu(HBApplication application, Context context, String apduHexString, int initype)
    {
        String result = "";
        //去除换行的HEX（APDU）串
        String strTrim = apduHexString.replace("\r\n", "");

        if (!isHexString(strTrim))
            return "APDU格式错误";

        byte[] apduArr = HandleData.HexStringAPDU2Bytes(strTrim);
        Contents.addApduList(apduArr);

        // APDU.apdu is a static shared instance, so setBuffer replaces whatever command an earlier
        // call left in it.
        APDU apdu = APDU.apdu;
        apdu.setBuffer(apduArr);
        EDV3App edv3App = EDV3App.getInstance(application, context);
        SharedPreferences share = context.getSharedPreferences("hcehengbao", Context.MODE_PRIVATE);
        edv3App.onInitService(share, context);
        if (initype == typePesonalResponse)
        {
            result = processPersonalAPDU(application, context, apdu, edv3App);
        }
        edv3App.saveInEnd();
        return result;
    }


    /**
     * Builds "SW#response#serial", for example "9000#" followed by the response hex, '#' and 20
     * serial hex chars. If no valid serial is found it returns "", even though the command has
     * already been processed.
     */
    private static String processPersonalAPDU(HBApplication application, Context context, APDU apdu, EDV3App edv3App)
    {

        edv3App.process(apdu, (byte) 2); //处理APDU
        // APDU.SW is a static short, split high byte first: 0x9000 becomes {0x90, 0x00}.
        final byte[] sw = new byte[]{(byte) (APDU.SW >> 8), (byte) APDU.SW};//SW1和SW2转换成16进制字符串
        String resultStr = "" + HandleData.bytesToHexString1(sw);//转换SW1和SW2,成功时为9000
        resultStr += "#";

        // The response bytes sit inside commandApdu starting at responseOff, and each byte is two
        // hex chars, so the offsets are doubled: responseOff 5 with responseLen 4 takes
        // substring(10, 18).
        String apduStr = HandleData.bytesToHexString1(apdu.commandApdu);
        if (apdu.responseLen != 0)
            resultStr += apduStr.substring(apdu.responseOff * 2, (apdu.responseOff + apdu.responseLen) * 2);
        resultStr += "#";
        //拼装应用序列号 onttd
        String onttd = getCardAppSerialNum(application, context);
        // getCardAppSerialNum returns null when a record is missing, and TextUtils.isEmpty treats
        // null as empty. A valid serial is 10 bytes, which is 20 hex chars.
        if (TextUtils.isEmpty(onttd) || onttd.length() != 20)
            return "";
        resultStr += onttd;
        return resultStr;
    }

    /**
     * Rejects null, empty and odd-length strings, and any char outside 0-9, a-f, A-F. "0A1" fails
     * on length and "0G" fails on the character.
     */
    private static boolean isHexString(String str)
    {

        if (str == null || str.isEmpty())
            return false;

        if (str.length() % 2 != 0)
            return false;

        for (int i = 0; i < str.length(); i++)
        {
            if (!"0123456789abcdefABCDEF".contains(str.substring(i, i + 1)))
                return false;
        }
        return true;
    }


    /**更新全存密钥
     * @param bhexInputA      ATC
     * @param bhexInputKMAC   MAC密钥
     * @param bhexInputKPIN   KPIN密钥
     * @param Kic             该字段未使用
     */
    public static boolean UpdateQuanCunKey(HBApplication application, Context context, String bhexInputA, String bhexInputKMAC,
                                           String bhexInputKPIN, String Kic) throws Exception
    {

        // The length limits are checked before the hex check. bhexInputA gets no isHexString
        // check, and the switch below accepts only lengths 1 to 4.
        if (bhexInputA.length() > 24)
            return false;

        if (bhexInputKMAC.length() > 32)
            return false;

        if (bhexInputKPIN.length() > 64)
            return false;

        if (!isHexString(bhexInputKMAC) || !isHexString(bhexInputKPIN))
            return false;

        // Left-pads the ATC to 4 hex chars, which is 2 bytes: "1F" becomes "001F", then {0x00,
        // 0x1F}. An empty string falls to default and returns false.
        switch (bhexInputA.length())
        {
            case 1:
                bhexInputA = "000" + bhexInputA;
                break;
            case 2:
                bhexInputA = "00" + bhexInputA;
                break;
            case 3:
                bhexInputA = "0" + bhexInputA;
                break;
            case 4:
                break;
            default:
                return false;
        }
        byte[] updete_ATC = HandleData.HexString2Bytes(bhexInputA);
        byte[] updeteMAC = HandleData.HexString2Bytes(bhexInputKMAC);

        // At least 4 MAC bytes and 8 KPIN bytes are required; only the first 4 and first 8 are
        // copied, and any extra bytes are ignored.
        if (updeteMAC.length < 4)
            return false;

        byte[] updeteKPIN = HandleData.HexString2Bytes(bhexInputKPIN);
        if (updeteKPIN.length < 8)
            return false;

        EDV3App service = EDV3App.getInstance(application, context);

        //获取全存KEY是否存在
        short keyShort = service.searchFileAddrByFID((short) 0x10, (byte) 0);
        if (keyShort == -1)
            return false;
        //获取全存参数位置
        short csAdress = service.searchFileAddrBySFI((byte) 2, (byte) 1);
        if (csAdress == -1)
            return false;
        //获取数据区存储的ATC值
        short lastATC = Util.getShort(EDV3App.MF, (short)(csAdress + 18+2));
        //新ATC不能小于存储的ATC
        if (!(Util.getShort(updete_ATC, (short) 0) >= lastATC)) return false;
        Log.d("EDV3AppFactory", "updete_ATC: "+Util.getShort(updete_ATC, (short) 0));
        byte[] queryData = service.queryData("load");
        // The record layout is 2 ATC bytes, 4 MAC bytes and 8 KPIN bytes, 14 in total, stored
        // under the name "load".
        byte[] insertData = new byte[2 + 4 + 8];
        //查询key中是否含有load纪录，有，则更新，无则插入
        Util.arrayCopyNonAtomic(updete_ATC, (short) 0, insertData, (short) 0, (short) 2);
        Util.arrayCopyNonAtomic(updeteMAC, (short) 0, insertData, (short) 2, (short) 4);
        Util.arrayCopyNonAtomic(updeteKPIN, (short) 0, insertData, (short) 6, (short) 8);

        // An existing record is overwritten in place. insertData returns a row id, and -1 means
        // the insert failed.
        if (queryData != null)
        {
            return service.updateData("load", 0, 0, insertData);
        } else
        {
            long ret = service.insertData("load", 0, 0, insertData, "byte[]");
            return ret != -1;
        }
    }


    /**
     * Keeps two key slots, purchase1 and purchase2, in the table mapped to cloudNo. Each slot
     * holds 4 date bytes and 16 key bytes. A slot whose date matches the new one is overwritten, a
     * missing slot is inserted, and a record shorter than 20 bytes is overwritten. When both slots
     * hold other dates, the one with the older date is replaced unless the new date sorts lower
     * than it.
     */
    @SuppressLint("DefaultLocale")
    public static boolean UpdatePurchaseKey(HBApplication application, Context context, String endTime, String consumeKey, String KCV, String OrgId, String cloudNo)
            throws Exception
    {
        Map<String, String> purchaseMap;

        Log.d("UpdatePurchaseKey", "Date: " + endTime
                + "...KCV: " + KCV + "...OrgId: " + OrgId + "...CloudNo: " + cloudNo);

        //如果输入的日期早于当前日期，则直接返回true
        if (endTime.compareTo(DateUtil.getCurruntDate()) < 0)
            return true;

        // The expiry comparison above runs before any validation and is a plain string comparison,
        // so an earlier endTime returns true even if it is not hex.
        if(endTime.length()>64)
            return false;

        if(consumeKey.length()>64)
            return false;

        if (!isHexString(endTime))
            return false;
        if (!isHexString(consumeKey))
            return false;

        byte[] date = HandleData.HexString2Bytes(endTime);
        // Only the first 4 date bytes and the first 16 key bytes are stored.
        if (date.length < 4)
            return false;
        byte[] key = HandleData.HexString2Bytes(consumeKey);
        if (key.length < 16)
            return false;

        EDV3App service = EDV3App.getInstance(application, context);
        purchaseMap = new HashMap<String, String>();
        Map<String, String> purchaseTables = service.queryTablesWithCloudNo();

        // The lookup key is cloudNo in upper case, so it matches only table keys stored in upper
        // case.
        String tableName = purchaseTables.get(cloudNo.toUpperCase());

        if (tableName == null)
        {
            Log.e("UpdatePurchaseKey", "Update key failed, no table found with cloudno being " + cloudNo);
            return false;
        }

        //日期（4B）+key（16B）
        byte[] insertData = new byte[4 + 16];
        Util.arrayCopyNonAtomic(date, (short) 0, insertData, (short) 0, (short) 4);
        Util.arrayCopyNonAtomic(key, (short) 0, insertData, (short) 4, (short) 16);
        Boolean ret = false;

        // i takes the values 1 and 2 only, giving the slot names purchase1 and purchase2.
        for (int i = 1; i < 3; i++)
        {
            String purchaseX = "purchase" + i;
            byte[] queryData = service.queryData(purchaseX, tableName);
            // For a full record, its first 4 bytes (8 hex chars) are compared with the first 8
            // chars of endTime.
            if (queryData != null && queryData.length >= 20)
            {
                //有purchase接口纪录
                String oldDate = HandleData.bytesToHexString1(queryData).substring(0, 8);

                if (oldDate.equals(endTime.substring(0, 8)))
                {
                    //日期相同，更新密钥

                    //日期（4B）+key（16B）
                    ret = service.updateData(purchaseX, 0, 0, insertData, tableName);
                    Log.d("UpdatePurchaseKey", "update key1 " + ret);
                    return ret;
                }

                // Reached only when a slot exists with a different date, so once the loop finishes
                // both map entries are set.
                purchaseMap.put(purchaseX, oldDate);

            } else
            {
                //没有purchase接口纪录
                if (queryData == null)
                {
                    long row = service.insertData(purchaseX, 0, 0, insertData, "byte[]", tableName);
                    Log.d("UpdatePurchaseKey", "insert key " + row);
                    return (row != -1);
                } else
                {
                    //纪录结构有问题，修复
                    ret = service.updateData(purchaseX, 0, 0, insertData, tableName);
                    Log.d("UpdatePurchaseKey", "update key2 " + ret);
                    return ret;
                }
            }
        }

        //pick oldest date key to update
        String oldestPurchase = "purchase1";

        //select oldest key type
        if (purchaseMap.get("purchase2").compareTo(purchaseMap.get("purchase1")) > 0)
        {
            // The dates are compared as hex strings of equal length, so string order matches
            // numeric order. With purchase1 "00000010" and purchase2 "00000020", purchase1 is
            // chosen; on a tie purchase2 is chosen.
            oldestPurchase = "purchase1";
        } else
        {
            oldestPurchase = "purchase2";
        }

        // insertData has not changed since before the loop, so these copies write the same bytes
        // again.
        Util.arrayCopyNonAtomic(date, (short) 0, insertData, (short) 0, (short) 4);
        Util.arrayCopyNonAtomic(key, (short) 0, insertData, (short) 4, (short) 16);

        //check whether the input date is older than all keys
        if (endTime.compareTo(purchaseMap.get(oldestPurchase)) < 0)
        {
            // The new date sorts below the older stored date, so both slots are left as they are
            // and true is still returned.
            Log.d("UpdatePurchaseKey", "no need to update key 4");
            return true;
        }

        ret = service.updateData(oldestPurchase, 0, 0, insertData, tableName);
        Log.d("UpdatePurchaseKey", "update key 3 " + ret);
        return ret;
    }

    /**获取卡片应用序列号
     */
    public static String getCardAppSerialNum(HBApplication application, Context context)
    {
        // Re-initialises the service, then requires both the FID 0x10 file and the SFI 0x15
        // record. It copies the 10 bytes that start 28 past that record and returns them as 20 hex
        // chars, or null if either lookup fails.
        EDV3App service = EDV3App.getInstance(application, context);
        SharedPreferences share = context.getSharedPreferences("hcehengbao", Context.MODE_PRIVATE);
        service.onInitService(share, context);
        byte[] acid10 = new byte[10];


        short isExsit = service.searchFileAddrByFID((short) 0x10, (byte) 0);
        if (isExsit == -1)
            return null;

        short isExsitFSI = service.searchFileAddrBySFI((byte) 0x15, (byte) 1);
        if (isExsitFSI == -1)
            return null;

        System.arraycopy(EDV3App.MF, (short) (isExsitFSI + 18 + 10), acid10, 0, acid10.length);
        String retStr = HandleData.bytesToHexString1(acid10);
        return retStr;
    }


    public static String AirQuancunRequest(HBApplication application, Context context, String compelPayment)
    {
        // Returns "cardNo#atc#balance#loadTac#tac" as hex. The first three fields are read from
        // the record found after selecting file 0010. loadTac comes from a stored load record
        // matched by balance, and tac comes from processing an 8050 command with the given amount.
        byte[] loadCardNo = new byte[4];     //loadCardNo: 4B
        byte[] balance = new byte[2];        //balance : 2B
        byte[] atc = new byte[2];        // 参数 ATC : 2B
        APDU apdu = APDU.apdu;
        EDV3App edv3App = EDV3App.getInstance(application, context);
        SharedPreferences share = context.getSharedPreferences("hcehengbao", Context.MODE_PRIVATE);
        edv3App.onInitService(share, context);


        // The amount must be exactly 8 hex chars (4 bytes); a null value fails inside isHexString.
        if (!isHexString(compelPayment) || compelPayment.length() != 8)
            return "输入金额格式不正确";//金额必须为8位hexstring

        byte[] getCshArray = HandleData.HexStringAPDU2Bytes("00A40000020010");//全存参数APDU

        apdu.setBuffer(getCshArray);
        edv3App.process(apdu, (byte) 2);
        if (APDU.SW != (short) 0x9000)
            return "未知错误";
        // Read right after the SELECT is processed: the 2-byte address at MF offset ramShort1[0] +
        // 44. Then, from address + 18, come the ATC (2 bytes), the balance (2 bytes) and the card
        // number (4 bytes).
        int csAddress = Util.getShort(EDV3App.MF, (short) (edv3App.ramShort1[0] + 40 + 4));
        if (csAddress == -1)
            return "未知错误";
        csAddress = csAddress + 18;
        Util.arrayCopyNonAtomic(EDV3App.MF, (short) csAddress, atc, (short) 0, (short) 2);//参数文件参与计算的ATC
        Util.arrayCopyNonAtomic(EDV3App.MF, (short) (csAddress + 2), balance, (short) 0, (short) 2);        //当前金额
        Util.arrayCopyNonAtomic(EDV3App.MF, (short) (csAddress + 4), loadCardNo, (short) 0, (short) 4);

        short curruntBalance = Util.getShort(balance, (short) 0);
        // The slot is picked from the unsigned balance modulo 5, plus 1, giving load1 to load5. A
        // balance of 0x0007 gives 7 % 5 + 1 = 3, so "load3".
        byte[] queryData = edv3App.queryData("load" + (((curruntBalance & 0xffff) % 5) + 1));
        if (queryData == null)
            return "需要更新数据";
        // The record's first 2 bytes must equal the current balance; bytes 2 to 5 become LoadTac.
        short seekBalance = Util.getShort(queryData, (short) 0);

        if (seekBalance != curruntBalance)
            return "需要更新数据";

        byte[] LoadTac = new byte[4];

        Util.arrayCopyNonAtomic(queryData, (short) 2, LoadTac, (short) 0, (short) 4);

        String ffbf0cString = "805000" + "02" + "0B" + "01" + compelPayment + machineNUM;

        byte[] ShortApdu = HandleData.HexStringAPDU2Bytes(ffbf0cString);
        apdu.setBuffer(ShortApdu);
        edv3App.process(apdu, (byte) 2);//处理APDU
        // Exactly 16 response bytes are needed, and tac is their last 4 bytes, at offsets 12 to
        // 15.
        if (APDU.SW != (short) 0x9000 || apdu.responseLen != 16)
            return "未知错误";

        byte[] tac = new byte[4];
        Util.arrayCopyNonAtomic(apdu.commandApdu, (short) (apdu.responseOff + 12), tac, (short) 0, (short) 4);

        String retStr = HandleData.bytesToHexString1(loadCardNo);
        retStr += "#";
        retStr += HandleData.bytesToHexString1(atc);
        retStr += "#";
        retStr += HandleData.bytesToHexString1(balance);
        retStr += "#";
        retStr += HandleData.bytesToHexString1(LoadTac);
        retStr += "#";
        retStr += HandleData.bytesToHexString1(tac);
        return retStr;//拼接返回结果
    }


    /**发送8052指令并返回响应数据
     * @param yuanRes 交易日期（7B hex）
     * @param mac2    MAC2（4B hex）
     */
    public static String AirQuancunResultRequest(HBApplication application, Context context, String yuanRes, String mac2)
    {
        // No onInitService call is made here, so the command runs against whatever state the
        // instance already holds. The command is 80 52 00 00 with data length 0x0B: 7 date bytes
        // followed by 4 MAC2 bytes.
        EDV3App edv3App = EDV3App.getInstance(application, context);

        if (!isHexString(yuanRes) || yuanRes.length() != 14)
            return "交易日期格式不正确";

        if (!isHexString(mac2) || mac2.length() != 8)
            return "MAC2格式不正确";

        String ffbfe4String = "80520000";//80520000 0B {交易日期7B},{MAC2 4B}

        ffbfe4String += "0B"+yuanRes+mac2;

        byte[] ShortApdu = HandleData.HexStringAPDU2Bytes(ffbfe4String);
        APDU apdu = APDU.apdu;
        apdu.setBuffer(ShortApdu);
        edv3App.process(apdu, (byte) 2);//处理APDU


        if (APDU.SW == (short) 0x9000)
        {
            // On success the 4 response bytes are returned as 8 hex chars followed by '#'. A
            // status of 0x9302 maps to the MAC2 failure message, and any other status maps to the
            // unknown-error text.
            if (apdu.responseLen != 4)
                return "未知错误";
            byte[] msg = new byte[4];
            Util.arrayCopyNonAtomic(apdu.commandApdu, apdu.responseOff, msg, (short) 0, (short) 4);
            String strRetRes = HandleData.bytesToHexString1(msg);
            strRetRes += "#";
            return strRetRes;
        }
        if (APDU.SW == (short) 0x9302)
            return "MAC2校验失败";
        else
            return "未知错误";
    }

    public static boolean AirQuancunResultResponse(HBApplication application, Context context)
    {
        EDV3App edv3App = EDV3App.getInstance(application, context);
        // The result comes straight from AirProcess8052.
        boolean pdResult = edv3App.AirProcess8052();
        return pdResult;
    }

    public static void close(HBApplication application, Context context)
    {
        // MF is set to null before the database is closed, so it stays null until something
        // assigns it again.
        EDV3App service = EDV3App.getInstance(application, context);
        EDV3App.MF = null;
        service.closeDB();
    }


    public static boolean personalEnd(HBApplication application, Context context)
    {
        try
        {
            // Returns true only when the stored value is exactly "01"; any exception is swallowed
            // and gives false.
            String ret = DBOftenMethod.quertyDBData(context, "personalEnd");
            if (ret != null && ret.length() >= 1)
            {
                if ("01".equals(ret))
                    return true;
            }
        } catch (Exception ex)
        {
        }
        return false;
    }


    public static String getQuancunUpdateATC(HBApplication application, Context context)
    {

        // Unlike the other callers, this passes null SharedPreferences to onInitService. It
        // returns, as 4 hex chars, the 2-byte ATC that UpdateQuanCunKey compares against.
        EDV3App service = EDV3App.getInstance(application, context);
        service.onInitService(null, context);
        byte[] ATC = new byte[2];

        //获取全存KEY是否存在
        short keyShort = service.searchFileAddrByFID((short) 0x10, (byte) 0);
        if (keyShort == -1) return "未知错误";

        //获取参数位置
        short csAdress = service.searchFileAddrBySFI((byte) 2, (byte) 1);
        if (csAdress == -1)
            return "未知错误";
        System.arraycopy(EDV3App.MF, (short) (csAdress + 18 + 2), ATC, 0, 2);
        return HandleData.bytesToHexString1(ATC);
    }

    public static String DEA_MAC8(byte[] kpinArray, short start, byte[] initVect, short initStart, byte[] decryptData, short dataStar, short dataLen)
    {
        // Null is returned when fewer than 16 key bytes remain past start, or fewer than 8 IV
        // bytes remain past initStart. A 20-byte key array with start 6 leaves only 14 bytes, so
        // the result is null.
        if(kpinArray.length - start <16)
            return null;    //key不能小于16B
        if(initVect.length - initStart<8)
            return null;    //IV 不能小于8B
        byte[] dataRes = new byte[8];
        // The key is loaded from 16 bytes at start and the signature is set up with the 8-byte IV.
        // Signing dataLen bytes from dataStar writes an 8-byte result, which is returned as hex.
        DESKey desKey = (DESKey) KeyBuilder.buildKey((byte) 2, (short) 128, false);
        Signature mac = Signature.getInstance((byte) 20, true);
        desKey.setKey(kpinArray, start);
        mac.init(desKey, (byte) 1, initVect, initStart, (short)8);
        mac.sign(decryptData, dataStar, dataLen, dataRes, (short) 0);
        return HandleData.bytesToHexString1(dataRes);
    }
}
