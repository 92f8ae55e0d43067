package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.nfc.cardemulation.HostApduService;
import com.hb.hce.service.PBOCService;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;

import javacard.framework.AID;
import javacard.security.DESKey;
import javacard.security.RandomData;
import javacard.security.Signature;

import javax.crypto.Cipher;

import net.sqlcipher.database.SQLiteDatabase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.util.Contents;
import javacard.framework.APDU;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import java.util.HashMap;
import javacard.framework.ISOException;
import javacard.security.KeyBuilder;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.UtilTool;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.security.DesAlgorthm;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.YJTHCEImpl;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;

/**
 * Card state lives in the public arrays: ramShort1[0] is the current directory's entry address in
 * MF, ramShort1[1] the current file and ramShort1[4] the directory left on the last move down. MF
 * is static, so every instance shares the same file image.
 */
/**
 * Handlers report every outcome, success included, by throwing ISOException with the status word,
 * so code after a throwIt never runs.
 */
/**
 * 此类继承于HostApduService，是hce的service
 */
/**
 * Android delivers each incoming APDU to this HostApduService. The instance fields carry card
 * state from one command to the next for as long as the service lives.
 */
public class EDV3App extends HostApduService { // hce

    /**
     * This stays null until a value is assigned. Code that reads it must handle the unset case.
     */
    private String Now_atc = null;

    //MF
    // Storing data in cardtype file system
    // file system image
    /**
     * 主MF文件
     */
    /**
     * This is static, unlike the other card buffers. Every instance in the process shares one MF,
     * while buffer, balance and the rest belong to each instance.
     */
    public static byte[] MF;
    public AID selectedAID;
    //过程脏数据临时保存的buf
    // copy of the FCI response kept for later sending
    //用于存储需要返回的数据
    public byte[] buffer;
    public byte[] buffer1;
    // The amount of data occupied by the file system
    public short sizeOfMF;
    public byte[] ZJB_Number;
    public byte[] Buf8052;
    //加密解密等操作的数据长度
    public short[] gLength;
    //用于存放大数运算计算的临时数据
    public short[] big1;
    //用于存放大数运算计算的临时数据
    public short[] big2;
    public byte[] VarCurrentRec;
    public byte cardLock = (byte) 0x00;
    public byte OpenCard_flag = (byte) 0x01;
    public byte[] init;
    //MAC计算时所需的会话密钥
    public byte[] SESKEY;
    public byte[] g_tradeFlag;
    public short[] ADFadd;
    //透支额度
    public byte[] overDrawLimit;
    public byte[] dateandTime;
    //6bytes
    public byte[] machineNUM;
    //余额，统一用4字节存储
    public byte[] balance;
    //交易金额
    //交易总额，统一用4字节存储
    public byte[] transSum;
    //交易序号
    //交易号
    public byte[] transNO;
    public byte[] capp_cache_num;
    public byte[] tillTransNO;
    // Free pointer of the file system
    //================================================================
    // Share Variable In EDV3 Application
    public short Uifreepointer = 0x00;
    private Context mContext;
    public DESKey deskey;
    public DESKey deskey16;
    public Cipher cipherECB;
    public Signature MACcalculate;
    public Signature MACcalculate16;
    //RAM区的数据
    // used for random
    public RandomData randomData;
    //过程随机数保存
    // Random[0] holds the length, the random bytes follow
    //随机数，包括长度
    public byte[] Random;
    public boolean cmEP;
    public short[] keySer;
    public byte[] MAC_BUF;
    //存储临时变量
    public byte[] ramByte;// 暂存数据缓冲区
    public byte[] ramByte1;// 暂存数据缓冲区
    /**
     * ramShort[0] key file address
     */
    public short[] ramShort;
    /**
     * ramShort1[0] is the MF offset of the current DF, and DF header fields are read relative to
     * it (LCS at +7, state at +11).
     */
    public short[] ramShort1;
    private byte[] tempBytes = new byte[]{0x00};
    //储存的是INS值
    public byte[] INS_save;// 暂时保存INS的区域
    public byte[] MasterKey_flag;
    //C9TAG
    //记录各功能标志位的信息 长度为16，由byte型数组实现 0-5分别为 0．是否支持脱机交易流水 1．是否支持联机交易流水 2．电子钱包功能是否开放 3．是否允许脱机交易 4．是否允许联机交易 5．是否允许自由格式文件操作 6-15保留
    // C9 state flags; C9_Flag[2] is the NC flag checked by checkNC
    public byte[] C9_Flag;
    // KeyPurviewEffective[0] is set on select from the current DF's key entry
    public byte[] KeyPurviewEffective;// 密钥权限标识
    //擦除文件空间地址记录：用于创建文件时，找到申请空间
    public short[] Erase_File_AddrStart;//擦数据的首地址
    /**
     * These EDEP scratch lengths (15 bytes, 8 shorts) are separate from ramByteLen and ramShortLen
     * (3 and 6). Changing one pair does not change the other.
     */
    public final byte ramByteLenEDEP = 15;
    public final byte ramShortLenEDEP = 8;

    /**
     * These byte arrays are decoded from hex each time an instance is constructed, not once per
     * class.
     */
    private byte[] bArray = HandleData.HexString2Bytes("0E315041592E5359532E4444463032");
    private Keyboard.Key key = null;
    //写入的可消费密钥
    private byte[] PurchaseKey = null;
    private byte[] bArray1 = HandleData.HexString2Bytes("0CBAE3B1A6B9C9B7DDB9ABCBBE");
    /**
     * This begins with the same 15 bytes as bArray, followed by further bytes. Keep the shared
     * prefix identical if either string changes.
     */
    private byte[] aid3 = HandleData.HexString2Bytes("0E315041592E5359532E4444463032010407C905300000000000");
    private byte[] tokenKey = null;
    byte[] EDEValue = null;
    /**
     * In this offset group, index 8 has no name: CAPPSFIOff is 7 and CAPPTypeIDOff is 9.
     * GET_RESPONSE_FLAG and MaxBalanceOff both equal 1.
     */
    public final short GET_RESPONSE_FLAG = 1;
    public final short KeyIndexOff = 2;
    public final short transStatusOff = 3;
    public final short randomFlagOff = 4;
    public final short appTypeOff = 5;
    public final short EP0ED1ET2FLAGOff = 6;
    public final short CAPPSFIOff = 7;
    public final short CAPPTypeIDOff = 9;
    public final short MaxBalanceOff = 1;
    public final short EDEPETFileAddressOff = 2;
    public final short CAPPBufLenOff = 5;
    public final short CAPPRecNOOff = 6;
    /**
     * The mode codes are strings. flag_Offline_Online starts equal to OFFLINE, and since it is
     * static, a change made through one instance is seen by all of them.
     */
    private final static String OFFLINE = "1";
    private final static String ONINE = "2";
    private static String flag_Offline_Online = "1";
    /**
     * This static holds a single shared reference to the service. It stays null until assigned.
     */
    private static EDV3App Instance;
    /**
     * Static, so every instance shares one helper. It is replaced on each matching SELECT and in
     * onInitService, and onDeactivated closes whichever helper is current.
     */
    private static DBManager.DBOpenCloseHelper helper;
    public SQLiteDatabase sqliteDB;
    //SW1SW2 错误码
    // Exception
    public final short COMM_WARNING_ERROR = (short) 0x9403;
    public final short BALANCE_ZERO_ERROR = (short) 0x9401;
    public final short MAC_ERROR = (short) 0x9302;
    public final short TRANS_STATUS_NOT_SATISFIED = (short) 0x6901;
    public final short MAC_TAC_USELESS = (short) 0x9406;
    public final short GREY_LOCK_ERROR = (short) 0x9408;
    public final short CAPP_LOCK_ERROR = (short) 0x9407;
    /**
     * Per ISO 7816-4, the low nibble of 63Cx carries the remaining try count, so 0x63C3 means
     * three tries left. The base value here has a zero nibble.
     */
    public final short TRIES_REMAINING = (short) 0x63C0;
    public final short VERIFY_INCORRECT = (short) 0x6300;
    public final short CLA_NOT_MATCHED = (short) 0x6900;
    public final short FILE_TYPE_NOT_MATCHED = (short) 0x6981;
    public final short NO_CURRENT_EF = (short) 0x6986;
    public final short FILE_MAC_ERROR = (short) 0x6988;
    public final short TLV_FORMAT_NOT_MATCHED = (short) 0x6A85;
    public final short KEY_FILE_NOT_FOUND = (short) 0x6A88;
    public final short FILE_ALREADY_EXIST = (short) 0x6A89;
    public final short KEY_FILE_NOT_EXIST = (short) 0x6A8B;
    public final short APPLICATION_LOCED_PERMANENT = (short) 0x9303;
    //INS 命令
    // Command codes
    public final byte APPEND_RECORD = (byte) 0xE2;
    public final byte CARD_ISSUE = (byte) 0x0A;
    public final byte VERIFY_TRANSPORTKEY = (byte) 0x2A;
    public final byte CREAT_FILE = (byte) 0xE0;
    public final byte Erase_DF = (byte) 0xEE;
    public final byte WRITE_KEY = (byte) 0xD4;
    public final byte SELECT = (byte) 0xA4;
    public final byte GET_CHALLENGE = (byte) 0x84;
    public final byte APP_BLOCK = (byte) 0x1E;
    public final byte APP_UNBLOCK = (byte) 0x18;
    public final byte CARD_BLOCK = (byte) 0x16;
    public final byte GET_RESPONSE = (byte) 0xC0;
    public final byte Read_Binary = (byte) 0xB0;
    public final byte Read_record = (byte) 0xB2;
    public final byte Update_Binary = (byte) 0xD6;
    public final byte Update_Record = (byte) 0xDC;
    public final byte Verify = (byte) 0x20;
    public final byte Ext_Authentication = (byte) 0x82;
    public final byte Int_Authentication = (byte) 0x88;
    public final byte Change_Reload_PIN = (byte) 0x5E;
    public final byte Unblock_PIN = (byte) 0x24;
    public final byte CREDIT_FOR_LOAD = (byte) 0x52;
    public final byte DEBIT_FOR_PURCHASE_CASH_WITHDRAW_DEBIT_FOR_UNLOAD = (byte) 0x54;
    public final byte GET_BALANCE = (byte) 0x5C;
    public final byte INITIALIZE_FOR_CASH_WITHDRAW_FORLOAD_FOR_PURCHASE_FOR_UNLOAD_FOR_UPDATE = (byte) 0x50;
    public final byte UPDATE_OVERDRAW_LIMIT = (byte) 0x58;
    public final byte GET_TRANSACTION_PROVE = (byte) 0x5A;
    // Has the same value (0x88) as Int_Authentication.
    /**
     * This has the same value, 0x88, as Int_Authentication. The INS byte alone cannot tell the two
     * commands apart, so whatever dispatches on INS needs some other field or state to choose
     * between them.
     */
    public final byte GET_TRANSSTATUS = (byte) 0x88;
    public final byte GET_LOCK_PROOF = (byte) 0xCA;
    public final byte Write_ZJB_Number = (byte) 0x02;
    // 个人化文件写入
    public final byte write_personal_data = (byte) 0xF5;
    //密钥类型
    // Key Type
    public final byte TEAK_TYPE = (byte) 0x39;
    public final byte TIAK_TYPE = (byte) 0x30;
    public final byte DAMK_TYPE = (byte) 0x36;
    public final byte DPK_TYPE = (byte) 0x27;
    public final byte DLK_TYPE = (byte) 0x26;
    public final byte DTK_TYPE = (byte) 0x25;
    public final byte DPUK_TYPE = (byte) 0x37;
    public final byte DRPK_TYPE = (byte) 0x38;
    public final byte DULK_TYPE = (byte) 0x28;
    public final byte DUK_TYPE = (byte) 0x29;
    public final byte DUKK_TYPE = (byte) 0x24;
    public final byte DPIN_TYPE = (byte) 0x3A;
    public final byte APPULK_TYPE = (byte) 0x21;
    public final byte APPLK_TYPE = (byte) 0x20;
    // Key offsets
    public final byte KEY_INDEX = (byte) 0x00;
    public final byte EDL = (byte) 0x01;
    public final byte EPL = (byte) 0x02;
    public final byte EDUL = (byte) 0x03;
    public final byte EDWD = (byte) 0x04;
    public final byte EDP = (byte) 0x05;
    public final byte EPP = (byte) 0x06;
    public final byte EDU = (byte) 0x07;
    public final byte CREDIT = (byte) 0x08;
    public final byte CAPP = (byte) 0x09;
    // Lock/Unlock code
    public final byte G_LOCK = (byte) 0x91;
    public final byte D_UNLOCK = (byte) 0x93;
    public final byte G_UNLOCK = (byte) 0x95;
    // 应用类型编码
    // Application Type
    public final byte APP_PBOC = (byte) 0x01;            //标准PBOC
    public final byte APP_PETROL = (byte) 0x11;      //石油公司天然气EDSP电子钱包应用
    public final byte APP_HLHT = (byte) 0x06;
    public final byte APP_ZJB = (byte) 0x08;              //钻井版电子钱包
    public final byte APP_JTB = (byte) 0x10;              //交通版电子钱包
    // 电子钱包标识
    // Flags
    public final byte FLAG_ED = 0x01;
    public final byte FLAG_ET = 0x02;
    public final byte FLAG_EB = 0x08;
    // 是否联机
    public final byte FLAG_ONLINE = 0x01;
    // 是否第一次写记录
    public final byte FLAG_WRITE = 0x01;
    // FileID
    public final short EDFID = (short) 0xEF01;
    public final short EPFID = (short) 0xEF02;
    public final short PROOFFID = (short) 0xEF03;
    // TRANS_STATUS SFI 0x10
    public final byte ETSFI = 0x10;
    //电子信封文件的 SFI
    public final byte SESPKSFI = 0x11;
    public final short LIMITFID = (short) 0xEF05;
    public final byte STATUSFLAGSFI = 0x04; // 状态指示标志
    public final byte PETROLSPECIALSFI = 0x14; // 石油公司圈存地址不变特征
    // Transaction Status
    /**
     * The transaction status codes 0x01 to 0x09 are all distinct. LockF (3) and UNLock (4) sit
     * between UL (2) and P (5), so the numeric order does not follow the declaration order.
     */
    public final byte G_TranStatus_L = 0x01;
    public final byte G_TranStatus_UL = 0x02;
    public final byte G_TranStatus_P = 0x05;
    public final byte G_TranStatus_U = 0x06;
    public final byte G_TranStatus_PreLock = 0x07;
    public final byte G_TranStatus_LockF = 0x03;
    public final byte G_TranStatus_UNLock = 0x04;
    public final byte G_TranStatus_CAPP1 = 0x08;
    public final byte G_TranStatus_CAPP2 = 0x09;
    // File Control Information Length
    public final byte DFHeadLen = 32;
    public final byte EFHeadLen = 18;
    // 0x2000 = 8192 bytes; pre_personalization allocates MF at this size.
    /**
     * At 8192, every byte address in this area fits in a positive short, whose maximum is 32767.
     * The short-typed address fields rely on that.
     */
    public final short EEPROMSize = 8192;
    public final byte FCISFI = 0x15;
    /**
     * The low byte of this FID equals FCISFI (0x15). Keep the two in step.
     */
    public final short FCIFID = (short) 0xEF15;
    public final byte DDFType = (byte) 0x30;
    public final byte ADFType = (byte) 0x38;
    public final short DirEFFID = 1;
    public final short MaintainKeyID = (short) 0x3601;
    public final short MasterKeyID = (short) 0x3900;
    /**
     * The key-header offsets 1 to 6 all fall inside this 7-byte header. KeyErrorCountOff and
     * KeyNextStateOff reuse positions 5 and 6, the same as KeyEditionOff and KeyArithMarkOff, so
     * one header cannot hold both pairs at once.
     */
    public final byte KeyHeadLength = 7;
    public final byte KeyTypeOff = 1;
    public final byte KeyIDOff = 2;
    public final byte KeyUseCompeOff = 3;
    public final byte KeyUpdateCompeOff = 4;
    public final byte KeyEditionOff = 5;
    public final byte KeyArithMarkOff = 6;
    public final byte KeyErrorCountOff = 5;
    public final byte KeyNextStateOff = 6;
    /**
     * Several offsets in this group share a value, for example SFIOff and FileLenOff (3), and
     * ReadCompeOff and CreatCompeOff (5). The name, not the number, says which field is meant.
     */
    public final byte SFIOff = 3;
    public final byte FileLenOff = 3;
    public final byte ReadCompeOff = 5;
    public final byte CreatCompeOff = 5;
    public final byte WriteCompeOff = 6;
    public final byte EraseCompeOff = 6;
    public final byte LockAttrOff = 7;
    public final byte SecuAttrOff = 8;
    public final byte FileNumOff = 8;
    public final byte RecNumOff = 9;
    public final byte CardStatusFlagOff = 9;
    public final byte FixedRecLenOff = 11;
    public final byte AIDLenOff = 10;
    public final byte TotalRecNumOff = 12;
    public final byte ApplicatonTypeOff = 11;
    public final byte NRecAddrOff = 10;
    public final byte DirSFIOff = 12;
    public final byte ramShortLen = 0x06;
    public final byte ramByteLen = 0x03;
    public final byte NEFAddrOff = 1;
    public final byte NxtAIDAddrOff = 2;
    public final byte DFRestFileNumOff = 3;
    public final byte NDFParentAddrOff = 4;
    public final byte SecuRegOff = 1;
    public final byte PINIndexOff = 2;
    /**
     * The DF link fields start exactly at DFHeadLen (32) and sit two bytes apart: 32, 34, 36, 38.
     * Each link is therefore at most two bytes. Moving DFHeadLen without moving these makes the
     * links overlap the header.
     */
    public final byte DF_SonDF_Off = 32;
    public final byte DF_BrotherDF_Off = 34;
    public final byte DF_FatherDF_Off = 36;
    public final byte DF_EF_Off = 38;
    /**
     * At 16, this is the last two bytes of the 18-byte EF header (EFHeadLen). The same two-byte
     * link width is used as in the DF links.
     */
    public final byte EF_EF_Off = 16;
    public final byte[] TransportKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    // 版本号
    public final byte[] Version_inf = new byte[]{0x14, 0x12, 0x02, (byte) 0xED, (byte) 0x82, 0x17};
    public final byte DAMK_KEY_INDEX = 0x00; // 电子现金当前使用密钥索引
    public final byte EDU1 = 0x11; // 单笔交易限额文件
    public final byte TRANS_KEY_VERIFY = 0x04; // 传输密钥认证
    // 初始文件系统镜像（十六进制）
    private static final String fileSystem = "3F00300000FAFA0004030E0001050000315041592E5359532E44444630320000015C0000000000280000010050EFF0003002000000000000008A183900F0FAFF0A000000000000000000000000000000000000183600F0FA3300000000000000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF0001040090F0FA010001000000000000012C701661144F0CBAE3B1A6B9C9B7DDB9ABCBBE500444463031FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000501001EF0F005200000000000000000000000000000000000000000000000000000000000000000000000000000000010380000F0F00018000C0816000000BAE3B1A6B9C9B7DDB9ABCBBE00000000000000000000019401940472048F04B504D304ED03D5021B00000101FFEFF000301000000000000003A5183900F0FAEE0E000000000000000000000000000000000000183001F0FAEE00000000000000000000000000000000000000183700F0FAEE00000000000000000000000000000000000000103A00F0FAEE080000000000FFFFFFFFFF183800F0FAEE00000000000000000000000000000000000000102501F0FAEE0000000000000000000000182601F0FAEF00010000000000000000000000000000000000182800F0FAEF00010000000000000000000000000000000000182900F0FAEF00FF0000000000000000000000000000000000183901F0FAEE05000000000000000000000000000000000000183902F0FAEE0B000000000000000000000000000000000000183903F0FAEE0B000000000000000000000000000000000000183904F0FAEE0A000000000000000000000000000000000000183600F0FAEE00000000000000000000000000000000000000182701F0FAEF0000EE00000000000000000000000000000000183906F0FAEE0B000000000000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF001501001EF0FA15000000000000000003D50000000000000000000000000000000000000000000000000000000000000016010037F0FA160000000000000000041E000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000004010010F8F80400000000000000000440000000000000000000000000000000000005010020F0F805000000000000000004720000000000000000000000000000000000000000000000000000000000000000EF0101000BEFEF010000000000000000048F0000000000000000000000EF02010014EFEF02000000000000000004B50000000000000000000000000000000000000000EF0301000CEFEF00000000000000000004D3000000000000000000000000EF05010008F0F000000000000000000004EDFFFFFFFF00FFFFFF00180600FDF0EF18000000170B00000005FC000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003010040F0F8030000000000000000064E000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000007010020F0F80700000000000000000680000000000000000000000000000000FF000000000000000000000000000000FF0008010020F0F808000000000000000006B2000000000000000000000000000000FF000000000000000000000000000000FF0009010020F0F809000000000000000006E4000000000000000000000000000000FF000000000000000000000000000000FF0011010020F0F51100000000000000000716000000000000000000000000000000FF000000000000000000000000000000FF0012010020F0F51200000000000000000748000000000000000000000000000000FF000000000000000000000000000000FF0013010060F0F813000000000000000007BA000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001A0100C8F0F81A000000000000000008940000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001B0100C8F0F81B0000000000000000096E0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000A01000AF0F00A2000000000000000098A00000000000000000000000B010050F0F00B200000000000000009EC0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000C010007F0F00C20000000000000000A0500000000000000000D01003DF0F00D20000000000000000A5400000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000606012CF0A8060000000F140000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    private HBApplication hbApplication;

    /**
     * This is a boxed Boolean starting at false, so it is never null unless something assigns null
     * to it.
     */
    private Boolean hasDownloadQuancunKey = false;
    private PBOCService pbocService;

	/**
	 * Lazily creates one shared instance under a class lock. The arguments are used only on the
	 * first call; later calls return the existing instance and ignore what they pass.
	 */
	public static EDV3App getInstance(HBApplication mhbApplication,Context mcontext) {
		if(Instance == null){
			synchronized (EDV3App.class) {
				if(Instance == null){
					Instance = new EDV3App(mhbApplication, mcontext);
				}
			}
		}
		return Instance;
	}

	/**
	 * Link offsets DF_SonDF_Off to DF_EF_Off step by 2 (32, 34, 36, 38) and start at DFHeadLen
	 * (0x20 = 32). EF_EF_Off (16) leaves two bytes before EFHeadLen (0x12 = 18). Keep these in
	 * step if a header length changes.
	 */
	public EDV3App(HBApplication hbApplication, Context context) {
		OpenCard_flag = (byte) 0x01;
		Uifreepointer = 0;
		cardLock = (byte) 0x00;
		tempBytes = new byte[] { 0x00 };
		PurchaseKey = null;
		tokenKey = null;
		key = null;
		Now_atc = null;
		bArray = HandleData
				.HexString2Bytes("0E315041592E5359532E4444463032");
		bArray1 = HandleData.HexString2Bytes("0CBAE3B1A6B9C9B7DDB9ABCBBE");
		aid3 = HandleData
				.HexString2Bytes("0E315041592E5359532E44444630320104"
					+ "07C905300000000000");
		EDEValue = null;
		mContext = context;
		this.hbApplication = hbApplication;
		// Opens the database as soon as the instance is built. processCommandApdu opens it again
		// against hbApplication.
		helper = new DBManager.DBOpenCloseHelper();
		sqliteDB = helper.openDB(mContext);
	}

	/**
	 * Android starts the service through this constructor; the application is fetched on the
	 * first command (processCommandApdu).
	 */
	public EDV3App() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("test", "HostApduService-onStartCommand调用");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("test", "HostApduService-oncreat调用");
	}

	@SuppressLint("DefaultLocale")
	@Override
	public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
		// Fewer than 4 bytes cannot hold CLA, INS, P1 and P2, so the reply is 6700 without
		// touching any state.
		if (apdu == null || apdu.length < 4) {
			return new byte[] { (byte) 0x67, (byte) 0x00 };
		}
		Log.i("EDV3222", HandleData.bytesToHexString1(apdu));
		// HCE Lc
		short LcU = (short) (apdu.length > 4 ? apdu[4] : 0);
		short LIN = (short) (apdu.length > 4 ? apdu[4] : 0);
		// Returning null sends no reply from this method. Later replies go out through APDU, not
		// the return value.
		if(GlobalInfo.isHCEAirCircle == true){
			return null;
		}else{
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(HBApplication.mContext);
			String encryptDefaultOrgId = preferences.getString("DEFAULT_ORGID", "");
			String encryptDefaultAccId = preferences.getString("DEFAULT_ACCID", "");
			// Both stored ids must be non-empty. Otherwise every command falls through to the 6A82
			// reply at the end.
			if ((!encryptDefaultOrgId.equals("")) && (!encryptDefaultAccId.equals(""))) {
				try {
					String defaultOrgId = DBContents.getTokenPan(this);
					if (defaultOrgId != null) {
						defaultOrgId = defaultOrgId.toLowerCase();
						// A token value of "000000" is treated as no card, so the default payment
						// card is left unchanged.
						if (!defaultOrgId.equals("000000")) {
							YikatongClient.setDefaultPaymentCard(this, defaultOrgId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
				// INS A4 with P1 04 is a SELECT by name. Only such a command can switch between
				// the offline and online paths.
				byte[] temp1 = { apdu[1], apdu[2] };
				byte[] temp2 = { (byte) 0xa4, (byte) 0x04 };
				if (Util.arrayCompare(temp1, (short) 0, temp2, (short) 0,
						(short) temp1.length) == 0) {
					// The compared length is capped by the length byte at index 0 of each
					// reference array, then by the data actually present. For example, Lc = 20
					// with only 12 data bytes compares 12 bytes.
					if (LcU > (short) bArray[0])
						LcU = (short) bArray[0];
					if (LIN > (short) bArray1[0])
						LIN = (short) bArray1[0];
					short dataLen = (short) (apdu.length > 5 ? apdu.length - 5 : 0);
					if (LcU > dataLen)
						LcU = dataLen;
					if (LIN > dataLen)
						LIN = dataLen;
					// A match on either reference name selects local processing. Any other SELECT
					// by name goes to PBOCService.
					if (Util.arrayCompare(apdu, (short) 5, bArray, (short) 1, LcU) == 0
							|| Util.arrayCompare(apdu, (short) 5, bArray1, (short) 1, LIN) == 0) {
						// offline card
						flag_Offline_Online = "1";
						Log.e("EDV3App", "onCreate");
						// hbApplication is null when the system starts the service itself instead
						// of going through getInstance, so the application is fetched and
						// registered here.
						if (hbApplication == null) {
							hbApplication = (HBApplication) getApplication();
							hbApplication.onCreate();
							hbApplication.addService(this);
							Contents.hos = hbApplication.getService();
						}
						helper = new DBManager.DBOpenCloseHelper();
						sqliteDB = helper.openDB(hbApplication);
						JCSystem.register(bArray, (short) 0x01, (short) bArray[0]);
						try {
							EDEValue = helper.getDBManager().queryData("cardLock");
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("initTagValue", "init Tag Value Error!");
						}
						// first run or not
						if (EDEValue == null) {
							install(bArray, (short) 0, bArray[0],
									HBApplication.mContext);
						} else {
							// MF is rebuilt only when null. onDeactivated clears it, so each new
							// session reloads it.
							if (MF == null)
								initTagValue();
							initRamBytes();
						}
					} else {
						// online card
						flag_Offline_Online = "2";
						if (hbApplication == null) {
							hbApplication = (HBApplication) getApplication();
							hbApplication.onCreate();
							hbApplication.addService(this);
							Contents.hos = hbApplication.getService();
						}
						if (pbocService == null) {
							pbocService = new PBOCService();
							pbocService.onCreate();
							Log.e("pbocService.onCreate()",
									"pbocService.onCreate()");
						}
					}
				}
				// The flag is set only by a SELECT, so every later command follows the path chosen
				// by the last SELECT.
				if (flag_Offline_Online == "2") {
					Log.e("pbocService.onCreate()",
							"pbocService.processCommandApdu");
					byte[] response = pbocService.processCommandApdu(apdu, null);

					APDU mapdu = APDU.apdu;
					mapdu.setBuffer(response);
					// The response must be at least 2 bytes: everything before the last two is
					// data, and the last two are the status word.
					mapdu.setsendbytesLen((short) 0, (short) (response.length - 2));
					short swtemp1 = (short) response[response.length - 1];
					short swtemp2 = (short) response[response.length - 2];
					// SW1 is shifted into the high byte and SW2 is masked to avoid sign extension.
					// For example, 0x6A, 0x82 gives 0x6A82.
					APDU.SW = (short) (swtemp2 << 8 | (swtemp1 & 0xFF));
					mapdu.setOutgoingAndSend();
					// The reply is handed to APDU instead of being returned.
					return null;
				}

				if (hbApplication == null) {
					hbApplication = (HBApplication) getApplication();
					hbApplication.addService(this);
					Contents.hos = hbApplication.getService();
				}

				// A fresh helper is opened for every locally processed command.
				helper = new DBManager.DBOpenCloseHelper();
				sqliteDB = helper.openDB(hbApplication);
				// record the received command
				Contents.addApduList(apdu);
				APDU mapdu = APDU.apdu;
				mapdu.setBuffer(apdu);
				// APDU.SW holds the status word after process returns.
				process(mapdu, (byte) 0);
				Log.i("EDV3", "" + HandleData.bytesToHexString1(HandleData.shortToByteArray(APDU.SW)));
				return null;
			}
		}

		// no default card set: answer "file not found"
		if (hbApplication == null) {
			hbApplication = (HBApplication) getApplication();
			hbApplication.onCreate();
			hbApplication.addService(this);
			Contents.hos = hbApplication.getService();
		}
		APDU mapdu = APDU.apdu;
		APDU.SW = (short) 0x6a82;
		mapdu.setOutgoingAndSend();
		return null;
	}

	@Override
	public void onDeactivated(int reason) {
		// The online path only notifies PBOCService. The offline path saves state before closing
		// the database and clearing MF.
		if (flag_Offline_Online == "2") {
			if (pbocService == null) {
				return;
			}
			pbocService.onDeactivated(0);
			Log.e("ONLINE-onDeactivated", "ONLINE-onDeactivated over");
		} else {
			if (helper != null) {
				saveInEnd();
				helper.closeDB();
			}
			MF = null;
			Log.e("onDeactivated", "onDeactivated over");
		}
	}

	@Override
	public void onDestroy() {
		if (flag_Offline_Online == "2") {
			if (pbocService != null) {
				pbocService.onDestroy();
			}
		} else {
			super.onDestroy();
			if (helper != null) {
				saveInEnd();
				helper.closeDB();
			}
			MF = null;
		}
	}
	

	/**
	 * Does the same offline setup as a matching SELECT, but runs the first-run check inside a
	 * database transaction.
	 */
	public void onInitService(SharedPreferences preferences, Context mContext) {
		flag_Offline_Online = "1";
		JCSystem.register(bArray, (short) 0x01, (short) bArray[0]);

		helper = new DBManager.DBOpenCloseHelper();
		sqliteDB = helper.openDB(hbApplication);
		// endTransaction without setTransactionSuccessful rolls back, so a failed query leaves
		// EDEValue null and triggers install.
		sqliteDB.beginTransaction();
		try {
			EDEValue = helper.getDBManager().queryData("cardLock");
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initTagValue", "init Tag Value Error!");
		} finally {
			sqliteDB.endTransaction();
		}
		// first run or not
		if (EDEValue == null) {
			install(bArray, (short) 0, bArray[0], HBApplication.getInstance());
		} else {
			if (MF == null)
				initTagValue();
			initRamBytes();
		}
	}

	public void EDV3Apps(byte[] bArray, short offset, byte bLength,
			Context mcontext) {
		// Always initialises from aid3, using the caller's offset and length.
		initEDEPPro(aid3, offset, bLength, mcontext);
	}

	public void install(byte[] bArray, short offset, byte bLength,
			Context mcontext) {
		EDV3Apps(bArray, offset, bLength, mcontext);

	}

	public boolean pre_personalization() {
		// Discards any existing MF contents.
		MF = new byte[EEPROMSize];
		return true;
	}

	/**
	 * Stores the initial records and copies buffer1 into MF. Requires buffer1 to be filled and MF
	 * to be allocated at least as large as buffer1.
	 */
	private void initDataBase() {
		// insert the initial records
		sqliteDB.beginTransaction();
		try {
			helper.getDBManager().insertData("cardLock", 0x00, 0x00, tempBytes,"byte");
			helper.getDBManager().insertData("OpenCard", 0x00, 0x00, new byte[] { 0x01 }, "byte");
			helper.getDBManager().insertData("MF", 0x00, 0x00, buffer1, "byte[]");
			helper.getDBManager().insertData("sizeOfMF", 0x00, 0x00, tempBytes,"short");
			helper.getDBManager().insertData("C9", 0x00, 0x00, C9_Flag, "byte[]");
			helper.getDBManager().insertData("Balance", 0x00, 0x00,new byte[] { (byte) 0xe9, 0x43, (byte) 0xd7, 0x56,(byte) 0x8a, (byte) 0xec, 0x0c, 0x5c }, "byte[]");
			helper.getDBManager().insertData("Uifreepointer", 0x00, 0x00,tempBytes, "short");
			helper.getDBManager().insertData("personalEnd", 0x00, 0x00, new byte[] { 0x00 }, "byte");
			// The in-memory fields change before the commit and are not reverted on failure.
			Util.arrayCopy(buffer1, (short) 0x00, MF, (short) 0x00,(short) buffer1.length);
			OpenCard_flag = 0x01;
			// The next free position in MF is just past the copied initial image.
			Uifreepointer = (short) buffer1.length;
			// buffer1 is released after copying, so a second call fails inside the try and commits
			// nothing.
			buffer1 = null;
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initDataBase", "init Data Base Error!");
		} finally {
			sqliteDB.endTransaction();
		}
	}
	
	
	public void initTagValue() {
		try {
		    EDEValue = helper.getDBManager().queryData("cardLock");
		    if(EDEValue!=null){
		    	cardLock= EDEValue[0]; 
		    } 
		    
		    EDEValue = helper.getDBManager().queryData("OpenCard");
		    if(EDEValue!=null){
		    	OpenCard_flag = EDEValue[0];
		    }
		    
		    EDEValue = helper.getDBManager().queryData("MF");
		    if(EDEValue!=null){
		    	MF =EDEValue;
		    }
		    
		    EDEValue = helper.getDBManager().queryData("C9");
		    if(EDEValue!=null){
		    	C9_Flag =EDEValue;
		    }
		    
		    EDEValue = helper.getDBManager().queryData("sizeOfMF");
		    if(EDEValue!=null){
		    	sizeOfMF = HandleData.byteToShort(EDEValue);
		    }
		    EDEValue = helper.getDBManager().queryData("tokenKey");
		    if(EDEValue!=null){
		    	tokenKey = EDEValue;
		    }
		    EDEValue = helper.getDBManager().queryData("Uifreepointer");
		    if(EDEValue!=null){
		    	Uifreepointer = HandleData.byteToShort(EDEValue);
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initTagValue", "init Tag Value Error!");
		}
	}
	
	
	
	private void initRamBytes(){
		//RAM区的数据初始化
		if(ramByte==null){
			ramByte= JCSystem.makeTransientByteArray((short)15, JCSystem.CLEAR_ON_RESET);
		}
		if(ramShort==null){
			ramShort= JCSystem.makeTransientShortArray((short)8, JCSystem.CLEAR_ON_RESET);
		}
		if(SESKEY==null){
			SESKEY= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET); 			//会话密钥8字节
		}
		if(transNO==null){
			transNO= JCSystem.makeTransientByteArray((short)2, JCSystem.CLEAR_ON_RESET);
		}
		if(transSum==null){
			transSum=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
			}
		if(machineNUM==null){
			machineNUM= JCSystem.makeTransientByteArray((short)6, JCSystem.CLEAR_ON_RESET);			// 6
		}
		if(tillTransNO==null){
			tillTransNO=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET); 	// 4 bytes
		}
		if(balance==null){
			balance= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		}
		if(overDrawLimit==null){
			overDrawLimit= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		}
		if(dateandTime==null){
			dateandTime=JCSystem.makeTransientByteArray((short)7, JCSystem.CLEAR_ON_RESET);                 //7bytes
		}
		if(buffer==null){
			buffer=JCSystem.makeTransientByteArray((short)286, JCSystem.CLEAR_ON_RESET);                       //256+15+9+1-2+7
		}
		if(Random==null){
			Random= JCSystem.makeTransientByteArray((short)9, JCSystem.CLEAR_ON_RESET);				//储存随机数时候的
		}
		if(init==null){
			init= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET);
		}
		
		if(MAC_BUF==null){
			MAC_BUF= JCSystem.makeTransientByteArray((short)12, JCSystem.CLEAR_ON_RESET);
		}
		if(MasterKey_flag==null){
			MasterKey_flag= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//是否用主密钥标志信息
		}
		if(INS_save==null){
			INS_save= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//储存的是INS值
		}
		if(keySer==null){
			keySer=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);
		}
		if(capp_cache_num==null){
			capp_cache_num=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		if(gLength==null){
			gLength=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);  			//专门用来记录数据长度
		}
		if(big1==null){
			big1=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		}
		if(big2==null){
			big2=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		}
		if(randomData==null){
			randomData= RandomData.getInstance((byte) 2);
		}
		if(MACcalculate==null){
			MACcalculate= Signature.getInstance((byte) 6, true);
		}
		if(MACcalculate16==null){
			MACcalculate16= Signature.getInstance((byte) 20, true);
		}
		if(deskey==null){
			deskey= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES, false);  //DES算法 
		}
		if(deskey16==null){
			deskey16= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES3_2KEY, false);         	
		}
		if(VarCurrentRec==null){
			VarCurrentRec= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);		//当前记录标识
		}
		if(ADFadd==null){
			ADFadd=JCSystem.makeTransientShortArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		if(ramShort1==null){
			ramShort1= JCSystem.makeTransientShortArray((short)6, JCSystem.CLEAR_ON_RESET);
		}
		if(ramByte1==null){
			ramByte1= JCSystem.makeTransientByteArray((short)3, JCSystem.CLEAR_ON_RESET);
		}
		if(ZJB_Number==null){
			ZJB_Number=new byte[10];
		}
		if(Erase_File_AddrStart==null){
			Erase_File_AddrStart = new short[2];
		}
		
		
		
		
		
		
		if (g_tradeFlag==null) {
			g_tradeFlag=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		
		if(KeyPurviewEffective==null){
			KeyPurviewEffective=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		if (PurchaseKey==null) {
			PurchaseKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		
		if (tokenKey==null) {
			tokenKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		
		if (Buf8052==null) {
			Buf8052=JCSystem.makeTransientByteArray((short)60, JCSystem.CLEAR_ON_RESET);
		}
		
		
	}
	
	public void ClearRamBytes(){
		//RAM区的数据清空
		ramByte=null;	
		ramShort=null;		
		SESKEY=null;					
		transNO=null;					
		transSum=null;				
		machineNUM=null;
		tillTransNO=null;					
		dateandTime=null;
		balance=null;
		overDrawLimit=null; 			
		buffer=null;				
		Random=null;				
		init=null;				  		
		MAC_BUF=null;			
		MasterKey_flag=null;
		INS_save=null;				
		keySer=null;			
		capp_cache_num=null;			
		VarCurrentRec=null;
		ADFadd=null;
		gLength=null;	
		big1=null;	
		big2=null;	
		randomData=null;
		MACcalculate=null;
		MACcalculate16=null;
		deskey=null;
		deskey16=null;        	    
		ramShort1=null;
		ramByte1=null;
		ZJB_Number =null;
		g_tradeFlag =null;
		KeyPurviewEffective=null;
		PurchaseKey=null;
		tokenKey=null;
		Buf8052=null;
	}
	/************************************************************************************************
	 *函数名称:void saveInEnd(void)
	 *功能描述:存值--防止意外断电
	 ************************************************************************************************/
	public void saveInEnd(){
		try {
			sqliteDB.beginTransaction();
			try {
			
			helper.getDBManager().updateData("cardLock", 0, 0, new byte[]{cardLock});
			helper.getDBManager().updateData("OpenCard", 0, 0, new byte[]{OpenCard_flag});
			if (MF!=null) {
				helper.getDBManager().updateData("MF", 0, 0, MF);
			}
			if (C9_Flag!=null) {
				helper.getDBManager().updateData("C9", 0, 0, C9_Flag);
			}
			if (sizeOfMF!=0) {
				helper.getDBManager().updateData("sizeOfMF", 0, 0, HandleData.shortToByteArray(sizeOfMF));
			}
			if (Uifreepointer!=0) {
				helper.getDBManager().updateData("Uifreepointer", 0, 0, HandleData.shortToByteArray(Uifreepointer));
			}

			
			sqliteDB.setTransactionSuccessful();
			} finally {
				sqliteDB.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("saveInEnd", "save In End Error!");
		}
	}

	
	public void updataSQL(String Key,byte[] result){
		sqliteDB.beginTransaction();
		try {
			EDEValue = null;
			EDEValue = helper.getDBManager().queryData(Key);
			if(EDEValue == null)
				helper.getDBManager().insertData(Key, 0, 0, result, "byte[]");
			else
				helper.getDBManager().updateData(Key, 0, 0, result );
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("saveInEnd", "save In End Error!");
		}finally{
			sqliteDB.endTransaction();
   	   	}
	}
/*****************************************************************************************************************************************************************************************************************************************/
//对外接口
	protected byte[] queryData(String ti) {
		return  helper.getDBManager().queryData(ti);
	}

	public byte[] queryData(String ti, String cloud_no) {
		return  helper.getDBManager().queryData(ti, cloud_no);
	}

	protected HashMap<String, String> queryTablesWithCloudNo() {
		return helper.getDBManager().queryCloudNoWithTableName();
	}
	
	protected long insertData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype) {
			return helper.getDBManager().insertData(ti, pure_data_type, plain_data_flag, byterecord, pktype);
	}

	protected long insertData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype,
			String cloud_no) {
			return helper.getDBManager().insertData(ti, pure_data_type, plain_data_flag, byterecord, pktype,cloud_no);
	}
	
	protected int deleteData(String ti, String conditions){
		return helper.getDBManager().deleteData(ti, conditions);
	}
	
	protected boolean updateData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord) {
			return helper.getDBManager().updateData(ti, pure_data_type, plain_data_flag, byterecord);
	}

	protected boolean updateData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype) {
			return helper.getDBManager().updateData(ti, pure_data_type, plain_data_flag, byterecord, pktype);
	}
	
	protected void closeDB(){
		helper.closeDB();
	}

	
	/************************************************************************************************
	 *函数名称:void initEDEPPro(void)
	 *功能描述:卡片初始化
	 *入口参数: 
	 *	byte[] parameter  the param passed in
	 short par_offset  the offset of the param
	 byte personalization_flag
	 ************************************************************************************************/
	public void initEDEPPro(byte[] parameter,short par_offset,byte personalization_flag, Context mContext){
		
		//初始化功能
		ramByte=JCSystem.makeTransientByteArray((short)15, JCSystem.CLEAR_ON_RESET);
		ramShort=JCSystem.makeTransientShortArray((short)8, JCSystem.CLEAR_ON_RESET);
		SESKEY= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET); 			//会话密钥8字节
		transNO= JCSystem.makeTransientByteArray((short)2, JCSystem.CLEAR_ON_RESET);
		transSum=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		machineNUM= JCSystem.makeTransientByteArray((short)6, JCSystem.CLEAR_ON_RESET);			// 6
		tillTransNO=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET); 	// 4 bytes
		balance= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		overDrawLimit= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		dateandTime=JCSystem.makeTransientByteArray((short)7, JCSystem.CLEAR_ON_RESET);                 //7bytes
		buffer=JCSystem.makeTransientByteArray((short)286, JCSystem.CLEAR_ON_RESET);                       //256+15+9+1-2+7
		
		Random= JCSystem.makeTransientByteArray((short)9, JCSystem.CLEAR_ON_RESET);				//储存随机数时候的
		init= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET);
		MAC_BUF= JCSystem.makeTransientByteArray((short)12, JCSystem.CLEAR_ON_RESET);
		MasterKey_flag= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		
		INS_save= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//储存的是INS值
		keySer=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);
		capp_cache_num=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		gLength=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);   //专门用来记录数据长度
		
		big1=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		big2=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);

		this.randomData= RandomData.getInstance((byte) 2);
		C9_Flag=new byte[16];
		for(byte i = 0;i<16;i++){
			C9_Flag[i] = 0;
		}
		Erase_File_AddrStart = new short[2];
		for(byte i = 0;i<2;i++){
			Erase_File_AddrStart[i] = 0;
		}

		MACcalculate= Signature.getInstance((byte) 6, true);
		MACcalculate16= Signature.getInstance((byte) 20, true);
        deskey= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES, false);  //DES算法
        deskey16= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES3_2KEY, false);
        
		VarCurrentRec= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);		//当前记录标识
		ADFadd=JCSystem.makeTransientShortArray((short)16, JCSystem.CLEAR_ON_RESET);
		capp_cache_num[0]=0;
		short offset=(short) (par_offset+ parameter[par_offset]); 				//偏移掉文件头中的长度
		offset = (short) (offset + parameter[(short) (offset+1)] + 4 );
		sizeOfMF=Util.getShort(parameter, (short) (offset+1) );					//文件系统占用的空间长度
		/*
		 00 记录是否支持脱机交易流水
		 01 记录是否支持联机交易流水
		 02 记录电子钱包功能是否开放
		 03 记录 是否允许脱机交易
		 04 记录 是否允许联机交易
		 05 是否允许自由格式文件操作
		 06~15： 保留
		 */
		byte EDEFlag=parameter[(short) (offset+3)];
		if((EDEFlag & 0x08)==0x08){
			C9_Flag[4]=0x01;
		}
		if((EDEFlag & 0x02)==0x02){
			C9_Flag[2]=0x01;
		}
		if((EDEFlag & 0x04)==0x04){
			C9_Flag[3]=0x01;
		}
		if((EDEFlag & 0x80)==0x80){
			C9_Flag[5]=0x01;
		}
		
		if((parameter[(short) (offset+5)] & 0x04)==0x04){
			C9_Flag[0]=0x01;
		}
		C9_Flag[1]=(byte) (parameter[(short) (offset+5)] & 0x01);
		
		cmEP=false;
		if((EDEFlag & 0x01)==0x01){
			cmEP=true;
		}
		//卡类型文件系统内存
		if((short)(sizeOfMF & 0x8000)==(short)0x8000){			// 说明大于32k的fs
				MF=new byte[0x2000];					//申请8k的空间大小
				sizeOfMF=0x2000;
		}else{
				MF=new byte[sizeOfMF];
		}  
		ramShort1=JCSystem.makeTransientShortArray((short)6, JCSystem.CLEAR_ON_RESET);
		ramByte1= JCSystem.makeTransientByteArray((short)3, JCSystem.CLEAR_ON_RESET);
		
		
		
		ZJB_Number=new byte[10];
		g_tradeFlag=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		KeyPurviewEffective=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		
		PurchaseKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		tokenKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		
		HBApplication.getInstance();
		buffer1 =  this.ReadMFdata(HBApplication.mContext);
		
		Buf8052=JCSystem.makeTransientByteArray((short)60, JCSystem.CLEAR_ON_RESET);
		
		Thread readHBLogDB = new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	initDataBase();
            	
            }  
		}); 
		readHBLogDB.start();
	
		try {
			//等待数据库初始化完成
			readHBLogDB.join();
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		
	}
	
	public void WriteMFdata( Context mContext){		
		buffer1 = ReadMFdata(mContext);
		Util.arrayCopy(buffer1, (short)0, MF, (short)0, (short)buffer1.length);
		helper.getDBManager().updateData("MF", 0, 0, buffer1);
		Uifreepointer = (short)(buffer1.length);
		buffer1 = null;

		ISOException.throwIt((short) 0x9000);	//数据加载完成
	}

    //apdu命令处理
    public void process(APDU apdu, byte fromFile) {
        byte cla0;
        byte ins;


        byte[] buffer = apdu.getBuffer();
        ins = buffer[1];     // INS
        cla0 = buffer[0];    // CLA
        // Each command starts with an empty response and status 9000. The catch blocks compare
        // against 9000 to tell whether the command failed.
        apdu.setsendbytesLen((short) 0, (short) 0);
        APDU.SW = (short) 0x9000;
        try {
            // Until the card is opened, only CLA 80 INS DF is accepted. Once it is open, that same
            // command is refused with 6A81, and so is every command while cardLock is 1.
            if (OpenCard_flag == (byte) 0) {
                if (ins == (byte) 0xDF && cla0 == (byte) 0x80) {
                    CMD_80DF(apdu);
                    return;
                }
                ISOException.throwIt((short) 0x6A81);
            }

            if (ins == (byte) 0xDF && cla0 == (byte) 0x80) {
                ISOException.throwIt((short) 0x6A81);
            }
            if (cardLock == 1) {    //card had been locked
                ISOException.throwIt((short) 0x6A81);
            }
            // ramByte[4] survives only into the command that directly follows INS 84. Any other
            // predecessor clears it.
            if (INS_save[0] != (byte) 0x84)
                ramByte[4] = 0;
            INS_save[0] = ins;
        } catch (CardRuntimeException icce) {
            if (APDU.SW != (short) 0x9000)
                ramByte[3] = 0;
            // With fromFile set, nothing is sent here and the caller handles the response.
            if (fromFile == 0)
                apdu.setOutgoingAndSend();
            return;
        }

        // Clearing the two low CLA bits lets variants dispatch alike, e.g. 0x83 becomes 0x80. It
        // is written back so the handlers see the masked CLA.
        byte zCla = (byte) (cla0 & (byte) 0xFC);
        buffer[0] = zCla;
        if (MF[ramShort1[0] + 2] == (byte) 0x38)    //分散文件系统的账户文件
        {
            try {
                // The low two bits of byte 7 of the current directory's entry limit the commands.
                // With 01, only A4, 84, 1E, 18, 16 and C0 pass, otherwise 6985. With 02, only A4,
                // 84, 16 and C0 pass, otherwise 9303.
                if (((byte) (MF[ramShort1[0] + 7] & 0x03) == 0x01) &&
                    (ins != (byte) 0xa4 && ins != (byte) 0x84 && ins != 0x1E && ins != 0x18 && ins != 0x16 && ins != (byte) 0xc0))
                {    //涉及到文件
                    ISOException.throwIt((short) 0x6985);
                }
                if (((byte) (MF[ramShort1[0] + 7] & 0x03) == 0x02) &&
                    (ins != (byte) 0xa4 && ins != (byte) 0x84 && ins != 0x16 && ins != (byte) 0xc0))
                {    //涉及到文件
                    ISOException.throwIt((short) 0x9303);
                }
                // ramByte[1] is kept only for CLA 00 INS C0. The finally below applies the same
                // rule to CLA 00 INS A4.
                if (!(ins == (byte) 0xC0 && zCla == (byte) 0x00))
                    ramByte[1] = 0;

                // The CLA 80 account commands run only when ramByte[5] has bits 06 both set, or
                // bit 01, or bit 08, or equals 10 once bit 08 is ignored. For example, 0x10 passes
                // and 0x04 does not.
                if (((ramByte[5] & (byte) 0x06) == 0x06) || ((ramByte[5] & (byte) 0x01) == (byte) 0x01)
                    || ((ramByte[5] & (byte) 0x08) == (byte) 0x08) || ((byte) (ramByte[5] & 0xF7) == 0x10)) {
                    switch (ins) {
                        case (byte) 0x88:
                            if (zCla == (byte) 0x80) {
                                CMD_8088(apdu);
                                return;
                            }
                            break;
                        case (byte) 0x50:
                            CMD_8050(apdu);
                            return;
                        case (byte) 0x52:
                            CMD_8052(apdu, fromFile);
                            return;
                        case (byte) 0x54:
                            CMD_8054(apdu);
                            return;
                        case (byte) 0x58:
                            CMD_8058(apdu);
                            return;
                        case (byte) 0x5A:
                            CMD_805A(apdu);
                            return;
                        case (byte) 0x5C:
                            CMD_805C(buffer, apdu, fromFile);
                            return;
                        default:
                            break;
                    }
                }
            } catch (CardRuntimeException icce) {
                if (APDU.SW != (short) 0x9000)
                    ramByte[3] = 0;
                if (fromFile == 0)
                    apdu.setOutgoingAndSend();
                return;
            }
        }

        try {
            switch (ins) {
                case (byte) 0x82:
                    CMD_0082(apdu);
                    return;
                case (byte) 0x84:    //get challenge
                    CMD_0084(apdu);
                    return;
                case (byte) 0x88:
                    if (zCla == (byte) 0x00) {
                        CMD_0088(apdu);
                        return;
                    }
                    // INS 88 with a CLA other than 00 is handled as INS 82.
                    CMD_0082(apdu);
                    return;

                case (byte) 0xA4:        //支持选择文件
                    CMD_00A4(buffer, apdu, fromFile);
                    return;

                case (byte) 0xB0:        //支持读二进文件
                    CMD_00B0(buffer, apdu, fromFile);
                    return;

                case (byte) 0xB2:        //支持读记录命令
                    CMD_00B2(buffer, apdu, fromFile);
                    return;

                case (byte) 0xC0:
                    CMD_00C0(apdu);
                    return;

                case (byte) 0xCA:        //支持获取数据
                    // CLA E0 clears ramByte[3] and is served by CMD_80F5. CLA 80 goes to CMD_80CA,
                    // and any other class gets 6E00.
                    if (zCla == (byte) 0xE0)
                        ramByte[3] = 0;

                    if (!(zCla == (byte) 0x80 || zCla == (byte) 0xE0))
                        ISOException.throwIt((short) 0x6e00);

                    if (zCla == (byte) 0x80)
                    {
                        CMD_80CA(apdu);
                        return;
                    }
                    CMD_80F5(apdu);
                    return;

                case (byte) 0xDC:    //update record 更新记录文件
                    if (zCla == (byte) 0x80) {
                        CMD_80DC(apdu);
                        return;
                    }
                    CMD_00DC(apdu);
                    return;
                case (byte) 0xD6:
                    CMD_00D6(apdu);
                    return;
                case (byte) 0xD4:
                    CMD_80D4(apdu);
                    return;
                case (byte) 0xe0:
                    CMD_80E0(apdu);
                    return;
                case (byte) 0xE2:        //支持追加记录
                    CMD_00E2(apdu);
                    return;

                case (byte) 0xee:
                    CMD_80EE(apdu);
                    return;
                case (byte) 0xF5:
                    CMD_80F5(apdu);
                    return;
                case 0x0002:
                    CMD_8002(apdu);
                    return;
                case 0x0008:
                    WriteMFdata(this);
                    return;

                case 0x000A:
                    CMD_800A(apdu);
                    return;

                case 0x0020: //Verify PIN
                    CMD_0020(apdu);
                    return;

                case 0x0024:
                    CMD_8424(apdu);
                    return;
                case 0x002A:
                    CMD_802A(apdu);
                    return;

                case 0x005E:
                    CMD_805E(apdu);
                    return;

                default:;
            }

            // INS 16, 18 and 1E are reachable only in an account directory that meets the same
            // ramByte[5] condition. Otherwise they end in 6D00.
            if (MF[ramShort1[0] + 2] == (byte) 0x38    //分散文件系统的账户文件
                && (((ramByte[5] & (byte) 0x06) == 0x06) || ((ramByte[5] & (byte) 0x01) == (byte) 0x01)
                || ((ramByte[5] & (byte) 0x08) == (byte) 0x08) || ((byte) (ramByte[5] & 0xF7) == 0x10))) {
                switch (ins) {

                    case 0x16:
                        CMD_8416(apdu);
                        return;

                    case 0x18:
                        CMD_8418(apdu);
                        return;

                    case 0x1E:
                        CMD_841E(apdu);
                        return;

                    default:;
                }
            }

            ISOException.throwIt((short) 0x6d00);
        } catch (CardRuntimeException icce) {
            // ramByte[3] survives an error only when the status is 61xx, 6Cxx or 6F00.
            if (APDU.SW != (short) 0x9000 && (short) (APDU.SW & (short) 0x7F00) != (short) 0x6100
                && (short) (APDU.SW & (short) 0x7F00) != (short) 0x6C00 && APDU.SW != (short) 0x6F00)
            {
                ramByte[3] = 0;
            }
            if (fromFile == 0)
                apdu.setOutgoingAndSend();
        } finally {
            if (!(ins == (byte) 0xA4 && zCla == (byte) 0x00))
                ramByte[1] = 0;
            // Apart from those, ramByte[3] is kept only after CLA 80 DC, CLA 80 CA or any INS 88.
            if (!(ins == (byte) 0xDC && zCla == (byte) 0x80) && !(ins == (byte) 0xCA && zCla == (byte) 0x80) && !(ins == (byte) 0x88))
                ramByte[3] = 0;
        }
    }

    public Boolean ATCIsBig() {
        //1.取缓存 最大ATC
        String MaxATC = null;
        try {
            MaxATC = UtilTool.isUpdateKey(HBApplication.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //2.切换DF
        short addr = searchFileAddrByFID((short) 0xDF10, (byte) 0);

        if (addr != -1) {
            //IS DF10
        } else {
            return false;
        }

        //3.取
        byte sfi = 0x02;//EF
        byte atc_key_index = 0X01;
        // A nonzero RecFlag leaves the current file unchanged.
        addr = searchFileAddrBySFI(sfi, atc_key_index);
        if (addr == -1) {
            //error
            return false;
        }
        int datalenaddr = 12 + 6;

        int datalen = 2;
        byte[] ATC = new byte[2];
        // The ATC is the two bytes at addr+20. For example, addr 0x0100 reads MF[0x0114] and
        // MF[0x0115] as a four-digit hex string.
        int atcaddr = addr + datalenaddr + 2;
        System.arraycopy(MF, (short) atcaddr, ATC, 0, datalen);
        Now_atc = HandleData.bytesToHexString1(ATC);
        String Now_atc_tmp = Now_atc + "#";
        LogWriter.getInstance().print("____________________ updateATC =" + Now_atc_tmp + ",  " + Now_atc_tmp.substring(0, Now_atc_tmp.length() - 1));
        // The appended "#" is stripped again, so the value compared is Now_atc.
        if (UtilTool.isHexSrringBig(Now_atc_tmp.substring(0, Now_atc_tmp.length() - 1), MaxATC)) {
            //判断大于
            return true;
        } else {
            return false;
        }
    }

    //寻址
    public short searchFileAddrByFID(short fid, byte flag) {
        short FCP_Addr;
        byte IsFound;


        // The MF entry must sit at address 0 with FID 3F00, otherwise -1. With flag 0 it becomes
        // both the current and the previous directory.
        if (fid == (short) 0x3F00)
        {
            FCP_Addr = 0;
            if (Util.getShort(MF, FCP_Addr) != (short) 0x3F00)
                return -1;
            if (flag == 0) {
                ramShort1[0] = FCP_Addr;
                ramShort1[4] = FCP_Addr;
            }
            return FCP_Addr;
        }
        // Asking for the current directory's own FID returns it unchanged. Flag 3 skips this check
        // and the file list, so it finds subdirectories only.
        if (flag != 3 && fid == Util.getShort(MF, ramShort1[0])) {    //search the current dir
            FCP_Addr = ramShort1[0];
            return FCP_Addr;
        }

        // Directory entries hold the first subdirectory at +32, the next sibling at +34 and the
        // first file at +38. File entries hold the next file at +16. An address of 0 ends each
        // list.
        FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 32));    //search the subdirs
        IsFound = 0;
        if (FCP_Addr != (short) 0) {
            for (; ; FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 34))) {    //address shift here
                if (fid == Util.getShort(MF, FCP_Addr)) {
                    IsFound = 1;
                    break;
                }
                if (Util.getShort(MF, (short) (FCP_Addr + 34)) == (short) 0)
                    break;
            }
        }

        if ((IsFound == 0) && (flag != 3)) {
            FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 38));    //是否存在子文件

            if (FCP_Addr != (short) 0) {
                for (; ; FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 16))) {    //address shift here
                    if (fid == Util.getShort(MF, FCP_Addr)) {
                        VarCurrentRec[0] = 0;
                        IsFound = 1;
                        break;
                    }
                    if (Util.getShort(MF, (short) (FCP_Addr + 16)) == (short) 0) {
                        IsFound = 0;
                        break;
                    }
                }
            }
        }
        if (IsFound == 0) {
            return -1;
        }

        if ((flag == 0) || (flag == 3)) {
            // Type bits 30 mark a directory. The old current directory is saved in ramShort1[4]
            // before the new one replaces it.
            if ((MF[FCP_Addr + 2] & 0x30) == 0x30) {    //是DF
                ramShort1[4] = ramShort1[0];
                ramShort1[0] = FCP_Addr;

            } else {                //是 FILE
                // A file becomes current only when the directory's byte 7 low bits are 00. If
                // MF[9] bit 0 is set, it must also have type bit 08 clear. In any other directory
                // a found file still yields -1 under flag 0.
                if ((byte) (MF[(short) (ramShort1[0] + 7)] & 0x03) == (byte) 0x00)
                {
                    if ((MF[9] & 0x01) == (byte) 0x00)
                    {
                        ramShort1[1] = FCP_Addr;
                    } else {
                        if ((MF[FCP_Addr + 2] & 0x08) == (byte) 0x00)
                        {
                            ramShort1[1] = FCP_Addr;
                        }

                    }
                } else {    //分散文件目录下的文件不要记录
                    return -1;
                }

            }
        }
        return FCP_Addr;
    }

    public short searchFileAddrBySFI(byte SFI1, byte RecFlag) {
        short FCP_Addr;
        // The record pointer resets even when no file matches.
        VarCurrentRec[0] = 0x00;
        FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 38));
        if (FCP_Addr == (short) 0)
            return -1;

        if (MF[FCP_Addr + 7] != SFI1) {
            for (; ; ) {
                FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 16));
                if (FCP_Addr == (short) 0)
                    return -1;
                if (MF[FCP_Addr + 7] == SFI1)
                    break;
            }
        }
        // The file becomes current only when RecFlag is 0 and type bits 90 are clear.
        if ((RecFlag == 0) && ((byte) (MF[(short) (FCP_Addr + 2)] & 0x90) == (byte) 0x00)) {
            ramShort1[1] = FCP_Addr;
        }
        return FCP_Addr;
    }

    public short getRecordByKID(byte KeyIDHigh,byte KeyIDLow){
        short KeyID =Util.makeShort(KeyIDHigh,KeyIDLow);
        short fileaddr,num;
        if(ramShort1[0]== 0 && C9_Flag[1]!=1 ){//不在选定的DF下
        	fileaddr = searchFileAddrByFID((short)0,(byte)1);
        } else {
            fileaddr = Util.getShort(MF, (short)(ramShort1[0]+40));//file's first key record address
        }
        short index = 18;
        short recordcount =(short) MF[fileaddr+9]; //所有应用密钥的记录数
        if(fileaddr == -1) return -2;//key file not found
        for(num = 0; num <recordcount ;num++){
            if(((short)(Util.getShort(MF, (short)(fileaddr + index + 1)) & 0x3fff))==(short)(KeyID & 0x3fff)) return (short)(fileaddr + index);
            // 获取下一个密钥所存的位置
            index = (short) (index + MF[fileaddr + index] + 1);
        }
		return -1;
	}

    public boolean verifyMAC(byte[] buf, short KID, byte ctrl_flag){
        short dl=(short)(buf[(byte)4] & 0xff);
        short keyPtr;
        short KIDhigh =(short)((KID >> 8) & 0xFF);
        byte KeyIDHigh =(byte)(KIDhigh & 0xff);
        short KIDLow =(short)(KID & 0xFF);
        byte KeyIDLow =(byte) (KIDLow & 0xff);
        
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(KeyIDHigh,KeyIDLow);
        if(keyPtr == -1){//file under Currentdir
        	if ( ((short)(KID & 0x3F00) == (short)(0x3900)) && (MasterKey_flag[0] == 1) ){
        	    short tmp =ramShort1[0];
        	    ramShort1[0] =ramShort1[4];//search KID in the root
        	    keyPtr =getRecordByKID(KeyIDHigh,KeyIDLow);
        	    ramShort1[0] =tmp;//change to original value
        	    if(keyPtr == -1){//KID not found
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A88);//kid can't be found
        	    } else if(keyPtr == -2){
        	    JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6A82);//kid no existance
        	    }
        	}else{
                JCSystem.commitTransaction();
                if ((buf[(byte)0] == (byte)(0xFF & 0x84)) && (buf[(byte)1] == (byte)(0xFF & 0x1E))){
                ISOException.throwIt((short)0x9403);
                }
                ISOException.throwIt((short)0x6A88);//kid can't be found
            }
        } else if (keyPtr == -2){
            JCSystem.commitTransaction();
            if ((buf[(byte)0] == (byte)(0xFF & 0x84)) && (buf[(byte)1] == (byte)(0xFF & (short)(0x1E))))
            ISOException.throwIt((short)0x9403);
            ISOException.throwIt((short)0x6A82);//kid no existance
        }

        // 检查所计算MAC的初始值是否OK
        if (ramByte[4] == (byte)1) {
            if (Random[0] == (byte)4) {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)4);
                Util.arrayFillNonAtomic(init, (short)4, (short)4, (byte)0);
            } else {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)8);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6984);
        }

        DEA_MAC(init, buf, (short)0, (short)(dl+1), keyPtr,(byte)2);
        ramByte[4]=0;
        
        // 比较计算出的MAC值和APDU指令中所传递的MAC值
        if (Util.arrayCompare(buf, (short)(dl + 1), MAC_BUF,(short) 0, (short) 4) == 0) {
            if (ctrl_flag == (byte)3) {
                return true;
            }
            // 恢复密钥尝试次数为初始值
            if ((MF[(short)(keyPtr+5)] >> 4 & 0x0f) != (MF[(short)(keyPtr+5)] & 0x0f)) {
                MF[(short)(keyPtr+5)] &= 0xf0;
                MF[(short)(keyPtr+5)] |= (MF[(short)(keyPtr+5)] >> 4 & 0x0f);
            }
            return true;
        } else {  
            // 验证MAC失败，判断PIN码类型
            if (ctrl_flag == (byte)2) {
                return false;
            }
            
            if ((MF[(short)(keyPtr+5)] & 0x0f)  > 0) {
                MF[(short)(keyPtr+5)] -= 1;
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && ((MF[(short)(keyPtr+5)] & 0x0f) == 0)){
                if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }else return false;
            }
        }
        return false;
    }

    public short checkBeforeUseKey(byte classByte, byte KID) {
        short keyPtr;
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(classByte,KID);
        if (keyPtr == -1) {//key not found
            JCSystem.commitTransaction();
            ISOException.throwIt((short)(0x6A88));
        } else if (keyPtr == -2) {//KID invalid
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);
        }
        
        // 检查对密钥的访问权限
        byte dermasterFile=MF[(short)(keyPtr+3)];
        if (checkSecurity(dermasterFile) == false) {//security conditition can't be satisfied
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6982);
        }
        
        // 密钥剩余的尝试次数为0
        if (((MF[(short)(keyPtr+5)] & 0x0f)  == 0) && 
           (MF[(short)(ramShort1[0]+2)] != (byte)0x30)){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x9303);//Limited times for Verify PIN
        }
        return keyPtr;
    }

    public boolean verifyMACforPINUnblock(byte[] buf, short KeyPtr, byte ctrl_flag){
        // 检查所计算MAC的初始值是否OK
        short dl =(short)(buf[(byte)4] & 0xff);
        if (ramByte[4] == (byte)1) {
            if (Random[0] == (byte)4) {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)4);
                Util.arrayFillNonAtomic(init, (short)4, (short)4, (byte)0);
            } else {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)8);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6984);
        }

        DEA_MAC(init, buf, (short)0, (short)(dl+1), KeyPtr,(byte)2);
        ramByte[4]=0;

        // 比较MAC
        if (Util.arrayCompare(buf, (short)(dl + 1), MAC_BUF,(short) 0, (short) 4) == 0) {
            if (ctrl_flag != (byte)3) {
                // 恢复密钥尝试次数为初始值
                if ((MF[(short)(KeyPtr+5)] >> 4 & 0x0f) != (MF[(short)(KeyPtr+5)] & 0x0f)) {
                    MF[(short)(KeyPtr+5)] &= (byte)0xf0;
                    MF[(short)(KeyPtr+5)] |= ((MF[(short)(KeyPtr+5)] >> 4) & 0x0f);
                }
            }//end of "if (ctrl_flag != 0x03)"
            return true;
        }  else {          
            // 验证MAC失败，判断PIN码类型
            if (ctrl_flag == (byte)2) {
                return false;
            }
            
            if ((MF[(short)(KeyPtr+5)] & 0x0f) > 0) {
                MF[(short)(KeyPtr+5)] -= 1;
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && ((MF[(short)(KeyPtr+5)] & 0x0f) == 0)){

                if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }else return false;
            }
        }
        return false;
    }

    public boolean verifyMAC_For_WRKEY(byte[] buf, short KID, byte ctrl_flag){
        short keyPtr;
        short KIDhigh =(short)((KID >> 8) & 0xFF);
        byte KeyIDHigh =(byte)(KIDhigh & 0xff);
        short KIDLow =(short)(KID & 0xFF);
        byte KeyIDLow =(byte) (KIDLow & 0xff);
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(KeyIDHigh,KeyIDLow);
        if (keyPtr == -1) {//file under Currentdir
        	if ((short)(KID & 0x3F00) == (short)0x3900) {
        	    short tmp = ramShort1[0];
        	    ramShort1[0]=(short)0;//search KID in the root
        	    keyPtr=getRecordByKID(KeyIDHigh,KeyIDLow);
        	    ramShort1[0]=tmp;//change to original value
        	    if(keyPtr == -1){//KID not found
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A88);//kid can't be found
        	    } else if (keyPtr == -2){
        	        JCSystem.commitTransaction();
        	        ISOException.throwIt((short)0x6A82);//kid no existance
        	    }
        	} else {
        	    JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6A88);//kid can't be found
            }
        } else if(keyPtr == -2)
        {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);//kid no existance
        }
        
        // 初始化MAC初始值
        Util.arrayFillNonAtomic(init,(short)0,(short)8,(byte)0);

        ramShort[0]=keyPtr;
        SESKEYOdbm();
        DEA_MAC(init, buf, (short)0, (short)((short)(buf[(byte)4]+(byte)5-(byte)4) &0xff), keyPtr,(byte)1);
    
        // 比较MAC
        ramByte[4]=(byte)0;
        if (Util.arrayCompare(buf, (short)((short)(buf[(byte)4]+1) &0xff), MAC_BUF,(short) 0, (short) 4) == 0) {
            // 恢复密钥尝试次数为初始值
            if ((MF[(short)(keyPtr+5)] >> 4 & 0x0f) != (MF[(short)(keyPtr+5)] & 0x0f)) {
                MF[(short)(keyPtr+5)] &= 0xf0;
                MF[(short)(keyPtr+5)] |= (MF[(short)(keyPtr+5)] >> 4 & 0x0f);
            }
            return true;
        }else  {
             if (ctrl_flag == (byte)2) {
                return false;
            }
            // 验证MAC失败，判断PIN码类型
            if ((MF[(short)(keyPtr+5)] & 0x0f)  > 0) {
                MF[(short)(keyPtr+5)]=  (byte) (MF[(short)(keyPtr+5)] - 1);
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && 
                ((MF[(short)(keyPtr+5)] & 0x0f)  == 0)){
                
                if (ctrl_flag == (byte)0){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }   else return false;
            }
            return false;
        }
    }

    public boolean checkSecurity(byte CODE) {
  	    if(KeyPurviewEffective[0] ==0) return true;
        byte tmpcode = (byte)(ramByte1[1] & 0x0f);
        if ((byte)(CODE >> 4 & 0x0f)<tmpcode) return false;
        if((byte)(CODE & 0x0F)>tmpcode) return false;
        return true; //判断安全机制符合要求,可以对文件读
    }

    public short getRecordByRecNo(short FilePt,short dest){
        byte fileType = MF[(short)(FilePt +9)];
        byte recCount = 0;
        short thisRecAddr = (short)(18 + FilePt);
        short thisRecLen = 0;
        while (recCount < fileType){
        	if(C9_Flag[0]==1) { //判断是否为紧凑型TLV数据格式
        		if((MF[thisRecAddr] & 0x1F) == (byte) 31) {//判断TAG
        			if((short)(MF[(short)(thisRecAddr+2)] & 0xFF) > 0x81 ||
        					MF[(short)(thisRecAddr+2)] == (byte) 0x80)
        				ISOException.throwIt((short) (0x6985));
        			if(MF[(short)(thisRecAddr+2)]  == (byte) 0x81) 
        				thisRecLen = (short) (4 + (MF[(short)(thisRecAddr+3)] & 0xFF));
        			else
        				thisRecLen = (short) (3 + (MF[(short)(thisRecAddr+2)] & 0xFF));
        		}
        		else {
        			if((short)(MF[(short)(thisRecAddr+1)] & 0xFF) > 0x81 || 
        					MF[(short)(thisRecAddr+2)] == (byte) 0x80) 
        				ISOException.throwIt((short) (0x6985));
        			if(MF[(short)(thisRecAddr+1)] == (byte) 0x81)
        				thisRecLen = (short) (3 + (MF[(short)(thisRecAddr+2)] & 0xFF));
        			else thisRecLen = (short) (2 + (MF[(short)(thisRecAddr+1)] & 0xFF));
        		}
        	} else {
        		thisRecLen = (short) (2 + (MF[(short)(thisRecAddr+1)] & 0xFF));
        	}
	        if(recCount+1 == dest)break;
	        thisRecAddr = (short)(thisRecAddr + thisRecLen);
	        recCount++;
        }
        
        if ((short)(recCount + 1) != dest){ //Record Not Found
            ISOException.throwIt((short)0x6A84);
        }
        
        gLength[0]= thisRecLen;
        return thisRecAddr;
    }

    public short checkTLVFormat(byte[] TLVData, short TLVAddr, short datalen) {
    	short TLVLen;
    	short HeadLen = 3;
    	if(C9_Flag[0] == 1) {
    		if((short)(TLVData[TLVAddr] & 0x1F) == (short)31) {
    			if((short)(TLVData[(short)(TLVAddr+2)] & 0xFF) > 0x81
    					|| TLVData[(short)(TLVAddr+2)] == (byte) 0x80)
    				return (short)(-1);
    			if(TLVData[(short)(TLVAddr+2)] == (byte)0x81) {
    				TLVLen = (short) (TLVData[(short)(TLVAddr+3)] & 0xFF);
    				HeadLen = 4;
    			}
    			else
    				TLVLen = (short) (TLVData[(short)(TLVAddr+2)] & 0xFF);
    		}
    		else {
    			if((short)(TLVData[(short)(TLVAddr+1)] & 0xFF) > 0x81
    					|| TLVData[TLVAddr] == (byte) 0x80)
    				return (short)(-1);
    			if(TLVData[(short)(TLVAddr + 1)] == (byte) 0x81){
    				TLVLen = (short) (TLVData[(short)(TLVAddr+2)] & 0xFF);
    				 HeadLen = 3;
    			}
    			else {
    				TLVLen = (short) (TLVData[(short)(TLVAddr+1)] & 0xFF);
    				HeadLen = 2;
    			}
    		}
    	}
    	else {
    		if(TLVData[TLVAddr] == 0 || (byte) (0xFF) == TLVData[TLVAddr])
    			return (short)(-1);
    		TLVLen = (short) (TLVData[(short)(TLVAddr+1)] & 0xFF);
    		HeadLen = 2;
    	}
    	if((short) (datalen -HeadLen) == TLVLen) return TLVLen;
    	return (short)(-1);
    }

    public void appendVarRecord(short FilePt,byte data[],short offset,short datalen){
        byte fileType= MF[(short)(FilePt +9)];
        short totalLen = (Util.getShort(MF, (short)(FilePt+3)));//file's bytes
        short num=(short)(byte)(fileType+1);
        short dest = getRecordByRecNo(FilePt, num);
        if (dest == -1){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//no enough e2prom,no place for new record
        }
        short FilePoint=FilePt;
        FilePoint +=(short)(18+ totalLen);
        if((short)(dest +datalen) > FilePoint ||(short)(dest + datalen) < 0){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//no enough e2prom,no place for new record
        }
        //判断记录数据格式
        if(checkTLVFormat(data, offset, datalen) == -1) {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6985);
        }
        Util.arrayCopy(data,offset,MF,dest,datalen);
        MF[(short)(FilePt +9)]++;
    }

    public void appendCycRecord(short FilePt,byte data[],short offset,short datalen){
        short num=(short)MF[(short)(FilePt+10)];
        short len=(short) (MF[(short)(FilePt+11)] & 0xff);
        byte count = MF[(short)(FilePt+9)];
        byte tmp=0;
        if(len!=0)tmp=MF[(short)(FilePt+12)];;//tmp is the maximum
        if(len==0 || tmp==0) {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6A84);
        }
        if(datalen !=len){
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6700);
        }
        if(count==0)MF[(short)(FilePt +9)]++;
        else if(count>=tmp){
            num=(short)(num+1);
            MF[(short)(FilePt+10)]=(byte) (num % tmp);
        }
        else{
         	num=(short)(num+1);
            count=(byte)(count+1);
            num = (short) ((num % tmp)& 0x00FF);
            // record count in the high byte, current record index in the low byte
            Util.setShort(MF,(short)(FilePt+9),(short)(((count & 0x00ff) << 8) | num));
        }

        Util.arrayCopy(data,offset,MF,(short)(FilePt+18+(len *MF[(short)(FilePt+10)])),len);
    }

    /* 追加记录 */
    public void CMD_00E2(APDU apdu){
        short offset;
        byte[] buf=apdu.getBuffer();


        if ((buf[(byte)0] != (byte)0)&&(buf[(byte)0] != (byte) 4))
            ISOException.throwIt((short)(0x6E00));
        if (buf[(byte)2] != (byte)0x00)
            ISOException.throwIt((short)(0x6A86));//sw-6A86;
        if ((buf[3]&(byte)0x7) != (byte)0x00)
            ISOException.throwIt((short)(0x6A86));//sw=6A86;
        if (buf[4] == (byte)0)
        	ISOException.throwIt((short)0x6700);//sw=6700;
           
        short FilePt;
        if ((buf[(byte)3]&(byte)(0xF8&0xFF))!= (byte)0){ //select by SFI
            FilePt =searchFileAddrBySFI((byte)((byte)(buf[(byte)3]&(byte)(0xF8&0xFF))>> (byte)(3)&0x1F), (byte)0);
            if(FilePt==-1) ISOException.throwIt((short)0x6A82);//sw=6A82
            if (((MF[(byte)9] & (byte)1) == (byte)1) &&
                (short)((MF[(short)(FilePt+2)]) & (byte)0x08) ==(byte) 0x08) //SFI不存在
                    ISOException.throwIt((short)0x6A82);//sw=6A82;
        } else {// select by the current EF
            if (ramShort1[1] == (byte)0){ //no EF selected
                ISOException.throwIt((short)0x6986);//sw=6986;
            }
            FilePt = ramShort1[1];
        }

        if((short)(MF[(short)(FilePt +8)]& (byte)0x30)!=(byte) 0 && buf[0] != (byte)4||
                (short)(MF[(short)(FilePt +8)] & (byte)0x30)==(byte) 0 && buf[0] != (byte)0)
            ISOException.throwIt((short)0x6900);//sw=6900;

        if (((MF[(byte)9] & (byte)1) == (byte)1) &&
            (checkSecurity(MF[(short)(FilePt +6)]) == false)){ //判断安全机制(是否需要安全机制)
            ISOException.throwIt((short)0x6982);//sw=6982;
        }

        byte keyID;
        short keyPtr;
        short len=(short) (buf[4] & 0xff);

        apdu.setIncomingAndReceive();
        JCSystem.beginTransaction();
        if (((short) MF[(short)(FilePt +8)]&(byte) 0x30)!=(byte)0){

                byte KIDhigh= (byte)0x36;
                keyID = (byte) (MF[(short)(FilePt+8)] & (byte)0x0F);
                keyPtr = checkBeforeUseKey(KIDhigh, keyID);

                if (((short) MF[(short)(FilePt +8)]&(byte) 0x20)==(byte) 0x20) {
                    if (len <= (byte)4) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6700);
                    }
                    if (verifyMACforPINUnblock(buf, keyPtr,(byte)0) ==true) {
                        len =(short)(len - 4);
                    }else {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6988);
                    }
                }
                if ((MF[(short)(FilePt+8)] & (byte)0x10)==(byte) 0x10) {
                    if ((len % 8) != 0) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6A80);//Wrong length for data encrypting
                    }
                    DEA_Encrypt(buf, (short)5,len, keyPtr,(short)1);
                    offset=(short)6;
                    short plainLen=(short)(buf[5] & 0xff);
                    if (plainLen > (short)(len - 1)) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6A80);
                    }
                    len=plainLen;
                } else offset=(short)5;
        }
        else offset=(short)5;

        if ((MF[(short)(FilePt+2)] & (byte)0x30)==(byte) 0x30){ // 目录文件
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);//sw=6981
        }

        if((short) (MF[(short)(FilePt+2)] & 0x7)==2||
           (short) (MF[(short)(FilePt+2)] & 0x7)==1){ //选择的是不带记录的文件
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);//sw=6981;
        }

        if (((Util.getShort(MF, (short)(FilePt+3)))) == (short)0){//该文件内容空间大小为0
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//文件没有足够空间新增记录
        }

        if(((short) (MF[(short)(FilePt+2)] & 0x7)==4)){
		 	appendVarRecord(FilePt, buf, offset, len);
        }
        else{
        if(((short) (MF[(short)(FilePt+2)] & 0x7)==6)) {
        	appendCycRecord(FilePt, buf, offset, len);
        	VarCurrentRec[0] = (byte) 0x01;
		}
        else{
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);
        }
        }
        JCSystem.commitTransaction();
        ISOException.throwIt((short)(0x9000));//sw=9000;
    }

    public short searchFileAddrByAID(byte[] data,short offset,byte datalen, byte path_Flag,byte ctrl_flag){
        short flag =(short) MF[(short)(ramShort1[0]+8)];
        byte num;
        if (path_Flag == (byte) 2){
            for(num = 0;num < 16;num++)
                ADFadd[num] =(short)0;
        }

        short filePt = ramShort1[0];
        short i = 32;
        num = 0;
        short m;
        byte tmp;
        for (;;) {
            if(datalen != 0 && datalen <= MF[(short)(filePt + 10)]) {
                if ((path_Flag == (byte)0) || (path_Flag == 4)){
                    if (Util.arrayCompare(MF, (short)(filePt + 16), data,offset, (short) datalen) == 0) {
                        ramShort1[2] = filePt;
                        ramShort1[3] =(short)(flag - 1);
                        tmp = (byte) 1;
                        break;//找到给定AID文件
                    }
                }else
                    if (Util.arrayCompare(MF, (short)(filePt + 16), data, offset,(short) datalen) == 0){
                        ADFadd[num++] = filePt;
                    }
            }
            m = Util.getShort(MF, (short)(filePt + i));
            if(m !=0) {
                filePt = m;
                flag = (short)(flag-1);
            }
            else {
                tmp =(byte)0;//没有找到给定AID文件
                break;
            }
            i = 34;
        }

        if (path_Flag == (byte) 2){
            for(m=0;m<16;m++){
                if (ADFadd[m] == ramShort1[2]||(ADFadd[m] ==(short)0))
                    break;
            }
            if(m+1 == num) tmp = (byte) 0;
            else if (m == num){
                filePt = ADFadd[0];
            }else{
                filePt = ADFadd[m+1];
            }

        }

        if (tmp == (byte)0){
            return -1;
        }

        if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
            ramShort1[4] = Util.getShort(MF, (short)(filePt + 36)); // 密钥记录文件地址
            ramShort1[0] = filePt;
        }
        return filePt;

    }

	// SELECT: P1 = 00 selects by FID, P1 = 04 selects by AID
    public void CMD_00A4(byte[] stack, APDU adpu, byte pri) {
        byte[] cmdBuffer=adpu.getBuffer();
        byte flag=cmdBuffer[3];
        // P1 and P2 are read as one short. Only 0000 (by FID) and 0400, 0402 or 0404 (by AID with
        // P2 00, 02 or 04) pass.
        short fID = Util.getShort(cmdBuffer, (short)2);
        
        short fileAddr;
        short RS_tmp;
        ramByte[1] = 0;
        if (cmdBuffer[0] !=0x00) 
        {
            ISOException.throwIt((short)0x6E00);
        }
        else if (fID != 0x0000 && fID != 0x0400 && fID != 0x0402 && fID != 0x0404) 
        {
            ISOException.throwIt((short)0x6A86);
        }
        if (cmdBuffer[2] == 0x00) //select by FID
        { 
            if (cmEP && (MF[9] & 1) == 1) {
                ISOException.throwIt((short)0x6A86);
            }
            if (cmdBuffer[4] != 2) {
                ISOException.throwIt((short)0x6700);
            }
            // When pri is nonzero the command data is already in the buffer and is not received
            // again.
            if (pri == 0) {
                adpu.setIncomingAndReceive();
            }
            short selectFID = Util.getShort(cmdBuffer, (short)5);
            if (selectFID == 0) {
                ISOException.throwIt((short)0x6A82);
            }
            // The current DF is searched first (mode 0). On a miss it is kept in RS_tmp and the
            // search moves to ramShort1[4] with mode 3, so a failed select can restore it.
            short foundAddr = searchFileAddrByFID(selectFID, (byte)0);
        	if (foundAddr == -1) {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                fileAddr = searchFileAddrByFID(selectFID, (byte)3);
            } else {
                fileAddr = foundAddr;
                RS_tmp = 0;
            }
        } else if (cmdBuffer[2] == 0x04) //select by AID
        { 
            if (pri == 0) {
                adpu.setIncomingAndReceive();
            }

            if (cmdBuffer[4] < 5 || cmdBuffer[4] > 16) //length of AID
            {
                ISOException.throwIt((short)0x6700);
            }
            
            selectedAID = JCSystem.getAID();
            // selecting this application again returns to it
            if ((selectedAID.partialEquals(cmdBuffer, (short) (5), cmdBuffer[4])) && (Util.getShort(MF, ramShort[0]) == 0)
            ){
                cmdBuffer[0] = 0x6F;
                cmdBuffer[2] = (byte) 0x84;
                cmdBuffer[3] = JCSystem.getAID().getBytes(cmdBuffer, (short) 4);
                // This is the offset just past the AID. With a 7-byte AID it is 11, the A5 03 88
                // 01 01 tail fills 11..15, 16 bytes are sent and the FCI length byte is 14.
                short RSP_tmp1 = (short)(byte)(cmdBuffer[3] + 4);
                cmdBuffer[RSP_tmp1] = (byte) 0xA5;
                cmdBuffer[(short)(RSP_tmp1 + 1)] = 3;
                cmdBuffer[(short)(RSP_tmp1 + 2)] = (byte) 0x88;
                cmdBuffer[(short)(RSP_tmp1 + 3)] = 1;
                cmdBuffer[(short)(RSP_tmp1 + 4)] = (byte) 1;
                RSP_tmp1 += 5;
                cmdBuffer[1] = (byte) (RSP_tmp1 - 2);//total length
                // The response reports the state of the root, so ramShort1[0] goes back to 0
                // before the state byte is read.
                if (ramShort1[0] != 0) {
                    ramShort1[0] = 0;
                }
                ramByte[5] = MF[(short) (ramShort1[0] + 11)];//state value
                adpu.setsendbytesLen((short)0, RSP_tmp1);
                
                ISOException.throwIt((short)0x9000);
                return;
            } 
            // With P2 = 02 the previous DF is kept in ramShort1[2]. Other P2 values retry from the
            // current DF when the search from ramShort1[4] finds nothing.
            if (flag == (byte)0x02) {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                ramShort1[2] = RS_tmp;
                fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
            } else {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
                if (fileAddr == -1) {
                    ramShort1[0] = RS_tmp;
                    fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
                }
            }
        } else {
            ISOException.throwIt((short)0x6A86);
            return;
        }
        // file not found: status word depends on the LCS of the current DF
        if (fileAddr == -1)
        {
            // The DF that was current before the search is restored, so a failed select leaves it
            // unchanged.
            ramShort1[0] = RS_tmp;
            if ((MF[(short) (ramShort1[0] + 7)] & 3) == 2) //LCS
            {
                ISOException.throwIt((short)0x9303);
            } else if ((MF[(short) (ramShort1[0] + 7)] & 3) == 1) {
                ISOException.throwIt((short)0x6A81);
            }
            ISOException.throwIt((short)0x6A82);
        }
       
        short typeOffset = (short) (fileAddr + 2);
        // Both type bits set means a DF. Exactly 0x30 gets the short FCI with the SFI, and other
        // DF types get 9F08 and 9F0C inside A5.
        if (((short) MF[typeOffset] & 0x30) == 0x30) { // DF selected, build FCI
            if (Util.getShort(MF, (short) (ramShort1[0] + 38)) == 0) {
                KeyPurviewEffective[0] = 0;
            } else {
                KeyPurviewEffective[0] = 1;
            }
            this.setSelectRamVar();
            cmdBuffer[0] = 0x6F;
            cmdBuffer[2] = (byte)0x84;

            // The name length is at +10 and the name at +16. Every later offset depends on
            // cmdBuffer[3].
            cmdBuffer[3] = MF[(short)(fileAddr + 10)];
            Util.arrayCopyNonAtomic(MF,(short)(fileAddr + 16),cmdBuffer,(short) (4), (short)cmdBuffer[3]);//copy dfname
            cmdBuffer[cmdBuffer[3] + 4] = (byte)0xA5;
            if (MF[typeOffset] == 0x30) {
                short RSP_tmp1 = (short)(byte)(cmdBuffer[3] + 4);
                cmdBuffer[(short)(RSP_tmp1 + 1)] = 3;
                cmdBuffer[(short)(RSP_tmp1 + 2)] =(byte)0x88;
                cmdBuffer[(short)(RSP_tmp1 + 3)] = 1;
                cmdBuffer[(short)(RSP_tmp1 + 4)] = (byte)(MF[(short)(fileAddr + 0x0C)]&0X1F);//sfi
                // The bytes after 6F are 84, the length, the name and A5 03 88 01 sfi, which is
                // name length + 7.
                cmdBuffer[1] =(byte) (4 + cmdBuffer[3] + 3);
                // The length byte is signed, so masking with 0xFF keeps lengths above 127
                // positive.
                adpu.setsendbytesLen((short)0,(short)(cmdBuffer[1] + 2 & 0xFF));
                ISOException.throwIt((short)0x9000);
                return;
            }
            ramByte[5] = MF[(short) (ramShort1[0] + 11)];
            short lcsOffset = (short) (fileAddr + 7);
            if ((MF[lcsOffset] & 3) == 2) {
                ISOException.throwIt((short)0x9303);
            }
            // The A5 length starts at 4 for 9F08 01 02. The 9F0C tag and its length add 3, and its
            // value adds the record length below.
            cmdBuffer[cmdBuffer[3] + 5] = 4;
            Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 6), (short)0x9F08);
            cmdBuffer[cmdBuffer[3] + 8] = 1;
            Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 10), (short)0x9F0C);
            if (cmEP) {
                Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 10), (short)0x9F0C);
            }
            // The short at DF + 52 is the record address. -1 means no record, which gives 9F0C
            // with length 0 and an A5 length of 7.
            short recordAddr = Util.getShort(MF, (short) (fileAddr + 40 + 12));
            if (recordAddr == -1) {
                cmdBuffer[(short) (cmdBuffer[3] + 9)] = 2;
                cmdBuffer[(short) (cmdBuffer[3] + 12)] = 0;
                cmdBuffer[(short) (cmdBuffer[3] + 5)] += 3;
            } else {
                cmdBuffer[(short) (cmdBuffer[3] + 9)] = 2;
                cmdBuffer[(short) (cmdBuffer[3] + 12)] = MF[(short) (recordAddr + 3 + 1)];
                Util.arrayCopy(MF, (short) (recordAddr + 18), cmdBuffer, (short) (cmdBuffer[3] + 13),
                        (short) cmdBuffer[(short) (cmdBuffer[3] + 12)]);
                cmdBuffer[(short) (cmdBuffer[3] + 5)] += cmdBuffer[(short) (cmdBuffer[3] + 12)] + 3;
            }
            // This counts 84, its length byte, the name, A5 and its length byte (name length + 4),
            // plus the A5 content.
            cmdBuffer[1] = (byte) (cmdBuffer[3] + 4 + cmdBuffer[(short) (cmdBuffer[3] + 5)]);
            // LCS 1 still builds the FCI but ends with 6A81. When bit 7 of the protocol byte is
            // clear, the FCI is copied to buffer and ramByte[1] marks it pending.
            if ((MF[lcsOffset] & 3) == 1) {
                if ((APDU.getProtocol() & ~0x7F) == -128) {
                    if (adpu != null) {
                        adpu.setsendbytesLen((short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
                    }
                } else {
                    // keep the response to be sent later
                    ramByte[1] = 1;
                    Util.arrayCopyNonAtomic(cmdBuffer, (short)0, this.buffer, (short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
                }
                ISOException.throwIt((short)0x6A81);
                return;
            }
            adpu.setsendbytesLen((short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
            ISOException.throwIt((short)0x9000);
            return;
        }

        {
            // For an EF, a nonzero pri ends with 9000 before the LCS and type checks.
            if (pri != 0) {
                ISOException.throwIt((short)0x9000);
                return;
            }
            if ((MF[(short) (ramShort1[0] + 7)] & 3) == 2) {
                ISOException.throwIt((short)0x9303);
            } else if ((MF[(short) (ramShort1[0] + 7)] & 3) == 1) {
                ISOException.throwIt((short)0x6A81);
            }
            // While MF[9] bit 0 is set, files with type bit 3 are reported as not found.
            if ((MF[typeOffset] & 0x08) == 0x08 && (MF[9] & 0x01) == 0x01)
             {
                ISOException.throwIt((short)0x6A82);
            }
            ISOException.throwIt((short)0x9000);
        }
    }

	// GET CHALLENGE: returns 4 or 8 random bytes
    public void CMD_0084(APDU adpu) {
        byte[] cmdBuffer = adpu.getBuffer();
        if (cmdBuffer[0] != (byte) 0x00) //check to see cla byte valid or not 
        {
            ISOException.throwIt((short)0x6E00);
        }
        else if (cmdBuffer[2] != 0x00 || cmdBuffer[3] != 0x00) //P1 and P2 shall be zero
        {
            ISOException.throwIt((short)0x6A86);
        }
        else if (cmdBuffer[4] != 0x04 && cmdBuffer[4] != 0x08) {
            ISOException.throwIt((short)0x6700);//wrong le field
        }
        else 
        {
            ProduceRandom((short)cmdBuffer[4]);
            ramByte[4] = 1;
            Util.arrayCopyNonAtomic(Random,(short)1,cmdBuffer,(short)0,(short)Random[0]);
            adpu.setsendbytesLen((short)0, Random[0]);
            ISOException.throwIt((short)0x9000);
            
            return;
        }
    }

	// resets ramShort1[0] and ramShort1[1] when bit 2 of MF[9] is set and bit 0 is clear
    public void  CMD_800A(APDU adpu){
    	byte[] cmdBuffer=adpu.getBuffer();
    	if(cmdBuffer[0]!=(byte)0x80){
    		ISOException.throwIt((short)0x6E00);
    	}
    	else if(cmdBuffer[2] != 0x00 || cmdBuffer[3]!=0x02){
    		ISOException.throwIt((short)0x6A86);
    	}
    	else if(cmdBuffer[4]!=0x00)
    	{
    		ISOException.throwIt((short)0x6700);
    	}
    	else if(((byte)((short)MF[9] >> 2 & 0x01)==0x01) && ((MF[9] & 0x01) == 0x00))
    	{		
    		// The transaction makes both resets apply together or not at all.
    		JCSystem.beginTransaction();				            
    		ramShort1[0] = 0;
            ramShort1[1] = 0;
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x9000);
    	}
    	else
    	{
    		ISOException.throwIt((short)0x6982);
    	}
    }
    
    //check that the new code is made of BCD digits

    public boolean checkNC(byte[] NewPin,short offset,short NCLength)
    {
    	// NCLength counts bytes of two BCD digits each, so 2 to 6 bytes hold 4 to 12 digits. Any
    	// content passes while C9_Flag[2] is nonzero.
    	if(NCLength<2||NCLength>6)
    	{
    		return false;
    	}
    	else if(C9_Flag[2] == 0){
    		for(short i=0;i < ((short)(NCLength -1));i++)
    		{
    			if ((short)(NewPin[(short)(offset+i)] & 0xF0) > 0x90 || (short)(NewPin[(short)(offset+i)] & 0x0F) > 0x09)
    			{
    				return false;
    			}
    		}
    		// In the last byte the high nibble must be a digit and the low nibble a digit or F.
    		// For example, 12 34 5F passes and 12 3A fails.
    		if ((NewPin[(short)(offset+NCLength-1)] & 0xF0) > 0x90
                    || ((NewPin[(short)(offset+NCLength-1)] & 0x0F) == 0x0F
                    ? NCLength == 1
                    : (NewPin[(short)(offset+NCLength-1)] & 0x0F) > 0x09))
    			{
    				return false;
    			}
    	}
    	return true;
    }
    
    // copies the key info from the buffer into the key area of MF
    public void installKey(short masterfileAddr, byte tag, byte kidStatus, byte[] KeyInfo, short KeyPos)
    {
        // The key count is at DF + 9, and the key area runs from DF + 18 to DF + 18 plus the short
        // at DF + 3.
        short keyNums = (short)(MF[(short)(masterfileAddr + 9)] & 0xFF);
        short keyPos = (short)(masterfileAddr + 18);
        short asymkeylength = (short)(Util.getShort(MF, (short)(masterfileAddr + 3)) + keyPos);

        // Error paths commit before throwing, so a transaction must be open on entry. The success
        // path leaves the commit to the caller.
        if(cmEP  && (MF[9] & 0x01) == 0x01){
            short recordNo = getRecordByKID(tag, kidStatus);
            if (recordNo != (short)-1 && recordNo != (short)-2)
            {
                JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6900);
            }
            else
            {
              for(short i=0;i < keyNums;i++){
            	  keyPos += (short)(1 + MF[keyPos]);
              }
              if ((short)( asymkeylength - keyPos) < (short)(KeyInfo[KeyPos] +1 ))//space is not enough for the key
              {
                  JCSystem.commitTransaction();
                  ISOException.throwIt((short)0x6A84);
              }
              MF[keyPos] = (byte)(KeyInfo[KeyPos] + 1);
              MF[(short)(keyPos + 1)] = tag;
              MF[(short)(keyPos + 2)] = kidStatus;
              Util.arrayCopy(KeyInfo, (short)(KeyPos + 2), MF, (short)(keyPos + 3), (short)(KeyInfo[KeyPos] - 1));
            }
        }else{     	
        	// Each entry is a length byte followed by that many bytes, so the next entry is at
        	// keyPos + 1 + length.
        	short tmpn=0;
            for(short i=0;i < keyNums;i++){
          	  tmpn =(short)(keyPos +1+ MF[keyPos]);
          	  keyPos = tmpn;
            }

        //find the pos to copy KeyInfo to MF
        if ((short)(asymkeylength- keyPos) < (short)(KeyInfo[KeyPos] + 2 ))//space is not enough for the key
        {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);
        }
        // A key with the same tag and kidStatus already present is rejected with 6900.
        if(getRecordByKID(tag, kidStatus) == (short)-1 || getRecordByKID(tag, kidStatus) == (short)-2){
      	  // no such key yet
        }
        else
        {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6900);
        }
        MF[keyPos] = (byte)(KeyInfo[KeyPos] + 1);
        MF[(short)(keyPos + 1)] = tag;
        MF[(short)(keyPos + 2)] = kidStatus;
        
        // remember the position of key 0x25 in the current DF
        if((((short)(ramByte[5]&~0x09)) == 0x10) && ((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x01)){
      	  Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        }
        else if(((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x00) && (C9_Flag[4] == (byte)0x00)){
        	Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        	}
        else if(((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x01) && (C9_Flag[4] == (byte)0x01)){
          	  Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        }
        Util.arrayCopy(KeyInfo, (short)(KeyPos + 2), MF, (short)(keyPos + 3), (short)(KeyInfo[KeyPos] - 1));
        }
        // The key count grows by one on both paths.
        MF[(short)(masterfileAddr + 9)]++;
    }
	
	public void Write_KEYForPBOC(APDU apdu){
		
		
		byte[] buffer = apdu.getBuffer();
		byte P1 = buffer[(short)(ISO7816.OFFSET_P1)];
		byte P2 = buffer[(short)(ISO7816.OFFSET_P2)];
		byte CLA = buffer[(short)(ISO7816.OFFSET_CLA )];
		if((buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x80)&& (buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x84)){
			ISOException.throwIt((short)0x6E00);
		}
		apdu.setIncomingAndReceive();
		short MFADDR = searchFileAddrByFID((short)0x0000,(byte)0x01);
		short i=0;
		byte j=0;

		if(MFADDR==-1) {
			ISOException.throwIt((short)0x6A82);}

		
		// A length of exactly 18 means the MF holds its header and no room for key records.
		if((short)(Util.getShort(MF,(short)(MFADDR+3))-18)==0){
			ISOException.throwIt((short)0x6A84);
		}
		
		

		short KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_LC)]&0xff);
		// The KID high byte comes from the first data byte and the low byte from P2.
		short KID = Util.makeShort(buffer[(short)(ISO7816.OFFSET_CDATA)],P2);
		// offset of the key data; moves on by one once the data has been decrypted
		short dataOffset = ISO7816.OFFSET_CDATA;
		// Every error path from here on commits before throwing, so no transaction is left open
		// when the exception leaves the method.
		JCSystem.beginTransaction();
		if((MF[(short)(MFADDR+2)]&(byte)0x97)!=0x01&&(MF[(short)(MFADDR+2)]&(byte)0x97)!=0x04){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
			
		}
		short Le = -1;

		if(P1==0x01) MasterKey_flag[0]=1;
		if((CLA==(byte)0x84)&&((P1==(byte)0x01))){
			if((MF[(short)(MFADDR+8)]&(byte)0x20)==0x20){
				// The last 4 data bytes are the MAC and are not key data.
				KeyDataLC-=4;
				if(!verifyMAC(buffer,(short)0x3900,(byte)1)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
			}

			if((MF[(short)(MFADDR+8)]&(byte)0x10)==0x10){
				// Ciphered data must be whole 8-byte DES blocks.
				if((KeyDataLC%8)!=0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				// When key 0x3900 is not found, the lookup is retried with ramShort1[0]
				// temporarily set to ramShort1[4]. The old value is restored before the result is
				// checked, so a failed retry leaves ramShort1[0] unchanged.
				if((Le=getRecordByKID((byte)0x39,(byte)0))==-1||Le==-2){
					short ramShort1temp = ramShort1[0];
					ramShort1[0]=ramShort1[4];
					Le=getRecordByKID((byte)0x39,(byte)0);
					ramShort1[0] =  ramShort1temp;
					if(Le==-1){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A88);
					}else if(Le==-2){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A82);
					}
				}

				DEA_Encrypt(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC, Le, (short)1);
				// After decryption the first plaintext byte is the key data length, so the data
				// and the KID high byte move one byte further on.
				KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]&0xff);
				dataOffset = (short)(ISO7816.OFFSET_CDATA+1);
				KID = Util.makeShort(buffer[dataOffset],P2);
			}
		}
		if(P1==1){
			MasterKey_flag[0]=1;
			if (((ramShort1[0]==0)&&((short)(KID&0x3fff)==0x3900))||((CLA&0x0f)!=0x04)){

				if(CLA==(byte)0x84){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6981);
				}
				if((ramShort1[0]!=0)||(MF[(short)(MFADDR+9)]!=0)){
					if(!checkSecurity(MF[(short)(MFADDR+6)])){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6982);
					}
				}

			}else{
				if(KeyPurviewEffective[0]==1 ){
					if((((MF[(short)(MFADDR+8)]&(byte)0x30)!=0 )&&(CLA!=(byte)0x84))|| (((MF[(short)(MFADDR+8)]&(byte)0x30)==0 )&&(CLA!=(byte)0x80))){
						//security remedial error for MF/DF
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6900);
					}
				}
				if((CLA==(byte)0x84)&&( MF[(short)(MFADDR+9)]==0)&&(short)(KID&0x3fff)!=0x3900 ){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6982);
				}
			}
			
			if((KID&0x3f00)==0x3a00){
				
				i=(short)(MFADDR+18);
				if(MFADDR!=-1) //MF is found
				{
					// Walks the MF's key records after its 18-byte header. Each record begins with
					// a length byte, so the next one is length+1 further on. A 0x3a KID already
					// present is refused.
					for( j=(byte)0;j<MF[(short)(MFADDR+9)];j++){
						if((short)(Util.getShort(MF,(short)(i+1))&0x3fff)==(short)(KID&0x3fff)){
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6900);
						}
						i+=MF[i]+1; 
					}
				}
				short KeyIfoLen = 0;
				// Counts the value bytes after the 5-byte header up to the first 0xFF. With
				// KeyDataLC=13 at most 8 bytes are scanned, and only 2 to 6 are accepted.
				for(j=(byte)0;j<(short)(KeyDataLC-5);){
					if(buffer[(short)(dataOffset+5+j)]!=(byte)0xff){
						KeyIfoLen++;
						j++;
					}else{
						break;
					}
				}

				if((KeyIfoLen<(short)2)||(KeyIfoLen>(short)6)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				if(!checkNC(buffer, (short)(dataOffset+5), KeyIfoLen)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);	
				}
				// Shifts the data right by one byte to free a slot for the length byte. The value
				// is then padded with 0xFF to 8 bytes (KeyIfoLen=4 adds 4), giving 0x0d = 5 header
				// bytes + 8.
				Util.arrayCopyNonAtomic(buffer, dataOffset, buffer, (short)(dataOffset+1), KeyDataLC);
				Util.arrayFillNonAtomic(buffer,(short)(dataOffset+1+5+KeyIfoLen) , (short)(8-KeyIfoLen), (byte)0xff);
				buffer[dataOffset]=(byte)0x0d;
				installKey(MFADDR,buffer[(short)(dataOffset+1)], P2, buffer, dataOffset);
				JCSystem.commitTransaction();
				return;
			}else{
				// Only 8- or 16-byte values are accepted after the 5-byte header.
				j = (byte)(KeyDataLC-5);
				if(!((j==0x08)||(j==0x10))){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700); //wrong length
				}	
				// Type 0x25 carries two 8-byte halves. They are XORed into the first half, so 16
				// received bytes are stored as 8.
				if((buffer[dataOffset]&0x3f)==0x25){
					for(byte i3=0;i3<8;i3++){
						buffer[(short)(dataOffset+5+i3)]^=buffer[(short)(dataOffset+5+8+i3)];
					}
					KeyDataLC-=8;
				}
				Util.arrayCopyNonAtomic(buffer, dataOffset, buffer, (short)(dataOffset+1), KeyDataLC);
				buffer[dataOffset]=(byte)(KeyDataLC);
				installKey(MFADDR,buffer[(short)(dataOffset+1)], P2, buffer, dataOffset);
				JCSystem.commitTransaction();
				return;
			}

		}

		Le=getRecordByKID(P1, P2);
		if(Le==-1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A88);
		}else if(Le==-2){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A82);
		}
			
		// Record bits 0xC0 fix the class. Any set bit requires CLA 0x84 and none requires 0x80; &&
		// binds tighter than ||.
		if((MF[(short)(Le+1)]&(byte)0xc0)==0 && (CLA==(byte)0x84)||(MF[(short)(Le+1)]&(byte)0xc0)!=0 && (CLA==(byte)0x80)){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6900);
		}

		if(!checkSecurity(MF[(short)(Le+4)])){
			JCSystem.commitTransaction();
			
			ISOException.throwIt((short)0x6982);
		}
		// Record bit 0x80 requires a MAC and bit 0x40 ciphered data. Both checks use the record
		// found by P1/P2.
		if((MF[(short)(Le+1)]&0x80)==0x80){ 

			KeyDataLC-=4;

			if(!verifyMAC(buffer, (short)0x3900,(byte)1)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}

		}

		if((MF[(short)(Le+1)]&(byte)0x40)==0x40){
			if((KeyDataLC%8)!=0){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}

			short encKeyAddr;
			// Same retry as the P1=01 branch, but ramShort1[0] is set to 0 for the second lookup
			// and restored afterwards.
			if((encKeyAddr=getRecordByKID((byte)0x39,(byte)0))==-1||encKeyAddr==-2){
				short ramShort1temp = ramShort1[0];
				ramShort1[0]=0;
				encKeyAddr=getRecordByKID((byte)0x39,(byte)0);
				ramShort1[0] =  ramShort1temp;
				if(encKeyAddr==-1){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A88);
				}else if(encKeyAddr==-2){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
			}

			DEA_Encrypt(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC, encKeyAddr, (short)1);
			KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]&0xff);
			dataOffset++;
			KID = Util.makeShort(P1,P2);
		}
		
		
		byte KID_TYPE=(byte)(P1&0x3f);
		if(KID_TYPE==0x3a){
			short KeyIfoLen = 0;
			for(j=(byte)0;j<KeyDataLC;){
				if(buffer[(short)(dataOffset+j)]!=(byte)0xff){
					KeyIfoLen++;
					j++;
				}else{
					break;
				}
			}

			if((KeyIfoLen<(short)2)||(KeyIfoLen>(short)6)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}
			if(!checkNC(buffer, dataOffset, KeyIfoLen)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A80);	
			}

			Util.arrayFillNonAtomic(buffer,(short)(dataOffset+KeyIfoLen) , (short)(8-KeyIfoLen), (byte)0xff);
			// When the data was not ciphered, dataOffset-1 is the Lc byte, which is overwritten
			// with the stored length.
			buffer[(short)(dataOffset-1)]=(byte)0x08;
		}else if(KID_TYPE==0x25){
			for(j=(byte)0;j<8;j++){
				buffer[(short)(dataOffset+j)]^=buffer[(short)(dataOffset+8+j)];
			}
			buffer[(short)(dataOffset-1)]=(byte)(KeyDataLC-8);
		}else{
			buffer[(short)(dataOffset-1)]=(byte)(KeyDataLC);
		}


		// The record's first byte minus 8 is the value length it holds; 0x18 allows 16 bytes. Type
		// 0x3a is exempt because its stored length is always 8.
		if (KID_TYPE!=0x3a && buffer[(short)(dataOffset-1)]!=(byte)(MF[Le]-8)){//to check key length
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		Util.arrayCopy(buffer, dataOffset, MF,  (short)(Le+7),(short)buffer[(short)(dataOffset-1)]);// save key into its record
		JCSystem.commitTransaction();
	}
	public void Write_KEYForCM(APDU apdu){
	
		byte[] buffer = apdu.getBuffer();
		byte CLA = buffer[(short)(ISO7816.OFFSET_CLA)];

		if((buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x80)&& (buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x84)){
			ISOException.throwIt((short)0x6E00);
		}

		apdu.setIncomingAndReceive();
		short MFADDR = searchFileAddrByFID((short)0x0000,(byte)0x01);
		if(MFADDR==-1) {
			ISOException.throwIt((short)0x6A82);
		} 
		if((short)(Util.getShort(MF,(short)(MFADDR+3))-18)==0){
			ISOException.throwIt((short)0x6A84);
		}


		short KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_LC)]&0xff);

		// P1=01 with no data ends with 9000 and writes nothing.
		if(buffer[(short)(ISO7816.OFFSET_P1)]==(byte)0x01&&KeyDataLC==0){
			ISOException.throwIt((short)0x9000);
		}

		// Lc must exceed the 4-byte MAC.
		if(KeyDataLC<=4){
			ISOException.throwIt((short)0x6700);
		}
		
		JCSystem.beginTransaction();
		KeyDataLC-=4;
		
		if(!verifyMAC_For_WRKEY(buffer,(short)0x3900,(byte)1)){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6988);
		}

		if(((short)(KeyDataLC%8))!=0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		DEA_Encrypt_By_CM(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC,SESKEY);
		
		KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]);
		// map the key type sent by the host to the card's KID type
		switch(buffer[(short)(ISO7816.OFFSET_CDATA+1)]){
		  // Host type 01 also forces the second byte to 00, so the KID becomes 0x3900.
		  case 0x01:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x39;buffer[(short)(ISO7816.OFFSET_CDATA+1+1)]=(byte)0x00;break;
		  case 0x02:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x36;break;
		  case 0x03:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x07;break;
		  case 0x04:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x02;break;
		  case 0x05:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x03;break;
		  case 0x06:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x38;break;
		  case 0x07:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x27;break;
		  case 0x08:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x05;break;
		  case 0x09:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x37;break;
		default:{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A86);
		  }
		}
		
		short KID = Util.makeShort(buffer[(short)(ISO7816.OFFSET_CDATA+1)],buffer[(short)(ISO7816.OFFSET_CDATA+1+1)]);
		
		if((CLA==(byte)0x84)&&(MF[(short)(MFADDR+9)]==0)&&KID!=0x3900 ){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6982);
		}
		
		
		if( (MF[(short)(MFADDR+2)]&(byte)0x93)!=0x11 ){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
		
		// The decrypted length byte must be exactly 20.
		if(KeyDataLC!=(byte)20){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		installKey(MFADDR,buffer[(short)(ISO7816.OFFSET_CDATA+1)], buffer[(short)(ISO7816.OFFSET_CDATA+2)], buffer, (short)(ISO7816.OFFSET_CDATA));
		JCSystem.commitTransaction();
	}
	
	public void CMD_80D4(APDU apdu){
		// The CM path is taken only when cmEP is set and bit 0 of MF[9] is 1. On the PBOC path,
		// 9000 is thrown to end the command with a success status after MasterKey_flag is cleared.
		if(cmEP&&(MF[9]&(byte)0x01)==1){
			Write_KEYForCM(apdu);
		}else{
			Write_KEYForPBOC(apdu);
			MasterKey_flag[0]=0;
			ISOException.throwIt((short)0x9000);
		}
	}

	/**
	 * Erased blocks form a list headed by Erase_File_AddrStart[0]. A block's first two bytes link
	 * to the next block (0 ends the list), and bytes +3/+4 hold its length. Adjacent blocks are
	 * merged, e.g. a block at 0x100 of length 0x38 absorbs a head at 0x138.
	 */
	public void AddFileToErasedLink(short file_addr){

		short temp=0;
		short fileAddr_length;
		short file_length;
		short next;
		short successor;
		short prev;
		boolean Is_Combine_Block = false;
		while(true){
			temp=Erase_File_AddrStart[0];
		

			// After a merge the outer loop tries the merged block again. It ends when that block
			// has become the head or the walk reaches 0.
			if(temp==file_addr){
				return;
			}

			// the block directly follows the file: merge it into the file, which becomes the head
			fileAddr_length=Util.getShort(MF,(short)(file_addr+3));
			if((short)(file_addr+fileAddr_length)==temp){ 

				Util.setShort(MF,file_addr,Util.getShort(MF,temp));
				fileAddr_length+=Util.getShort(MF,(short)(temp+3));
				Util.setShort(MF,(short)(file_addr+3),fileAddr_length);
				Erase_File_AddrStart[0]=file_addr;
				Is_Combine_Block=true;
				
			}

			// the old head directly precedes the file: grow the head over it
			file_length=Util.getShort(MF,(short)(temp+3));
			successor=Util.getShort(MF,temp);
			if((short)(temp+file_length)==file_addr){
				file_length+=Util.getShort(MF,(short)(file_addr+3));
				Util.setShort(MF,(short)(temp+3),file_length);
				if((short)(temp+file_length)==successor){
					file_length+=Util.getShort(MF,(short)(successor+3));
					Util.setShort(MF,(short)(temp+3),file_length);
					Util.setShort(MF,temp,Util.getShort(MF,successor));
				}
				Is_Combine_Block=true;
				file_addr=temp;
			}

			next=temp;
			while(true){

				next=Util.getShort(MF,next);
				if(next==0){
					if(!Is_Combine_Block){
						Util.setShort(MF,temp,file_addr);
					}
					return;
				}

				fileAddr_length=Util.getShort(MF,(short)(file_addr+3));
				successor=Util.getShort(MF,next);
				if((short)(file_addr+fileAddr_length)==next){
					if(!Is_Combine_Block){
						Util.setShort(MF,file_addr,successor);
						Util.setShort(MF,temp,file_addr);
					}
					file_length=(short)(Util.getShort(MF,(short)(next+3))+fileAddr_length);
					Util.setShort(MF,(short)(file_addr+3),file_length);
					if(Is_Combine_Block){
						// unlink the absorbed block from the list
						prev=Erase_File_AddrStart[0];
						if(prev==next){
							Erase_File_AddrStart[0]=file_addr;
							Util.setShort(MF,file_addr, Util.getShort(MF, next));
							break;
						}
						while(true){
							successor=Util.getShort(MF,prev);
							if(successor==next){
								Util.setShort(MF,prev,Util.getShort(MF, next));
								break;
							}
							prev=successor;
						}
					}
				}else{
					file_length=Util.getShort(MF,(short)(next+3));

					if((short)(next+file_length)!=file_addr){
						temp=next;
						continue;
					}
					file_length+=Util.getShort(MF,(short)(file_addr+3));
					Util.setShort(MF,(short)(next+3),file_length);
					if((short)(next+file_length)==successor){
						file_length+=Util.getShort(MF,(short)(successor+3));
						Util.setShort(MF,(short)(next+3),file_length);
						Util.setShort(MF,next,Util.getShort(MF,successor));
					}
					if(Is_Combine_Block){
						// unlink the absorbed file block from the list
						prev=Erase_File_AddrStart[0];
						if(prev==file_addr){
							Erase_File_AddrStart[0]=Util.getShort(MF, prev);
						}else{
							while(true){
								successor=Util.getShort(MF,prev);
								if(successor==file_addr){
									Util.setShort(MF,prev,Util.getShort(MF, successor));
									break;
								}
								prev=successor;
							}
						}														
					}

					file_addr=next;
				}
				Is_Combine_Block=true;
				break;
			}
		}
	}

	public boolean MakeFileErasedToLink(short fileaddr){
		boolean issuccess = false;
		short temp=0;
		short next;
		short offset;



		temp = Erase_File_AddrStart[0];


		// The header block's length is set to 56 and its link cleared before insertion, so merging
		// uses that size and no stale link.
		Util.setShort(MF,(short)(fileaddr+3),(short)56);
		Util.setShort(MF,fileaddr,(short)0);
		AddFileToErasedLink(fileaddr);
		temp=fileaddr;
		offset=38;

		while(true){
			// The first child link is at offset 38 and later links at 16. Each child grows by 18
			// before being freed.
			if((next=Util.getShort(MF,(short)(temp+offset)))==0){
				break;
			}
			temp=next;
			Util.setShort(MF,(short)(temp+3),(short)(Util.getShort(MF,(short)(temp+3))+18));
			Util.setShort(MF,temp,(short)0);
			AddFileToErasedLink(temp);
			offset=16;
		}

		offset=32;
		while(true){

			// Sibling files are followed through offset 32, then 34. Meeting a file whose byte +2
			// is 0x30 stops and returns false.
			if((next=Util.getShort(MF,(short)(fileaddr+offset)))==0){
				break;
			}
			fileaddr=next;
			if(MF[(short)(fileaddr+2)]==(byte)0x30){
				return issuccess;
			}
			Util.setShort(MF,(short)(fileaddr+3),(short)56);
			Util.setShort(MF,fileaddr,(short)0);
			AddFileToErasedLink(fileaddr);

			temp=fileaddr;
			for(short childOffset=38;Util.getShort(MF,(short)(fileaddr+childOffset))!=0;childOffset=16){
				temp=Util.getShort(MF,(short)(childOffset+temp));
				if(temp==0){
					break;
				}
				Util.setShort(MF,(short)(temp+3),(short)(Util.getShort(MF,(short)(temp+3))+18));
				Util.setShort(MF,temp,(short)0);
				AddFileToErasedLink(temp);
			}
			offset=34;

		}

		// hand erased blocks that end at Uifreepointer back to the free space
		while(true){
			temp=Erase_File_AddrStart[0];
			next=Erase_File_AddrStart[0];
			
			while(true){
				short link=Util.getShort(MF,temp);
				// Repeats until no erased block ends at Uifreepointer, lowering Uifreepointer each
				// time. It returns true once the list is empty or fully walked.
				if((short)(Util.getShort(MF,(short)(temp+3))+temp)==Uifreepointer){
					Uifreepointer=temp;
					Util.setShort(MF,temp,(short)0);
					if(temp!=Erase_File_AddrStart[0]){
						Util.setShort(MF,next,link);
					}else{
						Erase_File_AddrStart[0]=link;
						if(Erase_File_AddrStart[0]==0){
							issuccess = true;
							return issuccess;
						}
					}
					break;
				}else{
					next=temp;
					temp=Util.getShort(MF,temp);
					if(temp==0){
						issuccess = true;
						return issuccess;
					}
				}

			}
		}
	}

	//erase the whole card (P1 = 0), a DF selected by AID (P1 = 1) or the EF 0005 (P1 = 2)
	public void CMD_80EE(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		byte p1 = buffer[2];
		if(buffer[0] != (byte)0x80){
			ISOException.throwIt((short)0x6E00);
		}
		if(buffer[2] > 2 || buffer[2] < 0 || buffer[3] != 0){
			ISOException.throwIt((short)0x6A86);
		}
		// P1 = 1 needs an AID of 5 to 16 bytes plus the 8-byte cryptogram, hence Lc 13 to 24; P1 =
		// 0 or 2 sends only the 8-byte cryptogram.
		if(p1 != 0 && p1 != 2){
			if(buffer[4] > 24 || buffer[4] < 13){
				ISOException.throwIt((short)0x6700);
			}
		}else if(buffer[4] != 8){
			ISOException.throwIt((short)0x6700);
		}
		if(buffer[4] == 0){
			ISOException.throwIt((short)0x6700);
		}
		apdu.setIncomingAndReceive();
		short fileAddr;
		if(p1 != 0 && p1 != 2){
			//data is the AID followed by 8 bytes of cryptogram
			fileAddr = searchFileAddrByAID(buffer, (short)5, (byte)(buffer[4] - 8), (byte)0, (byte)1);
			// Offset 36 of a DF holds its parent DF address (see creatDF), so a DF can only be
			// erased while its parent is the current DF.
			if(ramShort1[0] != Util.getShort(MF, (short)(fileAddr + 36))){
				ISOException.throwIt((short)0x6985);
			}
		}else{
			// Erasing the whole card or EF 0005 is only allowed while the MF (address 0) is
			// current.
			if(ramShort1[0] != 0){
				ISOException.throwIt((short)0x6985);
			}
			fileAddr = 0;
		}
		if(ramByte[4] != 1){
			ISOException.throwIt((short)0x6984);
		}
		// P2 is the key version and was already checked to be 0; -1 and -2 from the lookup map to
		// 6A88 and 6A82.
		short keyRecord = getRecordByKID((byte)0x39, buffer[3]);
		if(keyRecord == -1){
			ISOException.throwIt((short)0x6A88);
		}else if(keyRecord == -2){
			ISOException.throwIt((short)0x6A82);
		}
		// A key record whose low nibble at +5 is zero is refused with 6983.
		if((MF[(short)(keyRecord + 5)] & 0x0F) == 0){
			ISOException.throwIt((short)0x6983);
		}
		short cryptOffset;
		short cryptLength;
		if(p1 != 0 && p1 != 2){
			// The cryptogram is the last 8 data bytes, e.g. Lc = 13 puts it at offset 10.
			cryptOffset = (short)(buffer[4] + 5 - 8);
			cryptLength = 8;
		}else{
			cryptLength = (short)buffer[4];
			cryptOffset = 5;
		}
		// The comparison below reads the result back from the same buffer positions, against
		// Random[1..Random[0]].
		DEA_Encrypt(buffer, cryptOffset, cryptLength, keyRecord, (short)1);
		short sw;
		if((p1 != 0 && p1 != 2
				? Util.arrayCompare(buffer, (short)(buffer[4] + 5 - 8), Random, (short)1, (short)Random[0])
				: Util.arrayCompare(buffer, (short)5, Random, (short)1, (short)Random[0])) != 0){
			sw = (short)0x6982;
		}else{
			// Byte +8 of the current DF is the counter creatDF increments per created DF; any
			// successful erase clears it.
			MF[(short)(ramShort1[0] + 8)] = 0;
			if(p1 == 1){
				if(fileAddr == -1){
					ISOException.throwIt((short)0x6A82);
				}
				short fid = Util.getShort(MF, fileAddr);
				short childLink = (short)(32 + ramShort1[0]);
				short child = Util.getShort(MF, childLink);
				short firstFid = Util.getShort(MF, child);
				JCSystem.beginTransaction();
				// When the erased DF heads the parent's child list (+32), the parent takes its
				// next sibling (+34); 0 leaves the list empty.
				if(fid == firstFid){
					short next = Util.getShort(MF, (short)(fileAddr + 34));
					if(next != 0){
						Util.setShort(MF, childLink, next);
					}else{
						Util.setShort(MF, childLink, (short)0);
					}
				}else{
					//unlink the DF from its siblings
					short nextLink;
					do{
						nextLink = (short)(child + 34);
						child = Util.getShort(MF, nextLink);
						if(child == 0){
							// The walk writes nothing, so committing before the throw only closes
							// the open transaction.
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
						}
					}while(fileAddr != child);
					Util.setShort(MF, nextLink, Util.getShort(MF, (short)(fileAddr + 34)));
				}
				// Only when the erased list is empty does this block become its head: +0 becomes
				// the next link (0 ends the list) and +3 the block size, 40 for a DF, otherwise
				// the stored size plus 18, e.g. 100 becomes 118.
				if(Erase_File_AddrStart[0] == 0){
					Erase_File_AddrStart[0] = fileAddr;
					Util.setShort(MF, fileAddr, (short)0);
					short sizeOffset = (short)(3 + fileAddr);
					short erasedSize;
					if((MF[(short)(fileAddr + 2)] & 0x30) == 0x30){
						erasedSize = 40;
					}else{
						erasedSize = (short)(Util.getShort(MF, sizeOffset) + 18);
					}
					Util.setShort(MF, sizeOffset, erasedSize);
				}
				if(!MakeFileErasedToLink(fileAddr)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6985);
				}
				ramShort1[1] = 0;
				JCSystem.commitTransaction();
			}else if(p1 == 0){
				JCSystem.beginTransaction();
				ramShort1[4] = 0;
				ramShort1[0] = 0;
				ramShort1[1] = 0;
				Util.setShort(MF, (short)32, (short)0);
				Util.setShort(MF, (short)38, (short)0);
				// Zeroes everything up to the free pointer and resets it, so creatMF must run
				// again before any file can be created.
				Util.arrayFillNonAtomic(MF, (short)0, Uifreepointer, (byte)0);
				Uifreepointer = 0;
				Erase_File_AddrStart[0] = 0;
				Erase_File_AddrStart[1] = 0;
				JCSystem.commitTransaction();
			}else{
				JCSystem.beginTransaction();
				if(ramShort1[0] != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6985);
				}
				short efAddr = searchFileAddrByFID((short)5, (byte)0);
				if(efAddr == -1){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				//find the link that points to the EF
				short linkOffset;
				// EF lists start at DF offset 38 and chain through EF offset 16; a link value of
				// -1 ends the search with 6A82.
				if(Util.getShort(MF, (short)(ramShort1[0] + 38)) != efAddr){
					int entry = Util.getShort(MF, (short)(38 + ramShort1[0]));
					while(true){
						entry += 16;
						linkOffset = (short)entry;
						if(Util.getShort(MF, linkOffset) == efAddr){
							break;
						}
						entry = Util.getShort(MF, linkOffset);
						if(entry == -1){
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
						}
					}
				}else{
					linkOffset = (short)(38 + ramShort1[0]);
				}
				Util.setShort(MF, linkOffset, Util.getShort(MF, (short)(efAddr + 16)));
				if(Erase_File_AddrStart[0] == 0){
					Erase_File_AddrStart[0] = efAddr;
					Util.setShort(MF, efAddr, (short)0);
					if((MF[(short)(efAddr + 2)] & 0x30) == 0x30){
						Util.setShort(MF, (short)(efAddr + 3), (short)40);
					}else{
						short sizeOffset = (short)(efAddr + 3);
						Util.setShort(MF, sizeOffset, (short)(Util.getShort(MF, sizeOffset) + 18));
					}
				}
				AddFileToErasedLink(efAddr);
				JCSystem.commitTransaction();
			}
			// Storage is updated only after the commit, so a failed step leaves the stored image
			// unchanged.
			updataSQL("MF", MF);
			updataSQL("Uifreepointer", HandleData.shortToByteArray(Uifreepointer));
			sw = (short)0x9000;
		}
		// Success is also reported by throwing, with 9000 as the status word.
		ISOException.throwIt(sw);
	}
	
	//creat MF
	public void creatMF(byte[] buffer){

		if(C9_Flag[1] == 1){
			ISOException.throwIt((short)0x6A86);
		}
		if(searchFileAddrByFID((short)0x3F00, (byte)1) != -1){
			ISOException.throwIt((short)0x6A89);
		}

		if(Util.getShort(buffer, (short)6) == (short)0xffff){

			ISOException.throwIt((short)0x6A80);
		}
		
		// && binds tighter than ||: the AID length must be 0 or 5 to 16.
		if(((short)(buffer[13] & 0xFF)) > 0x10 || ((short)(buffer[13] & 0xFF)) < 5 && ((short)(buffer[13] & 0xFF)) != 0){

			ISOException.throwIt((short)0x6700);
		}

		// The MF needs a full 40-byte DF header.
		if(sizeOfMF < 0x28){
			ISOException.throwIt((short)0x6A84);

		}

		Util.arrayCopy(buffer, (short)14, MF, (short)16, (short)(buffer[13] & 0xFF));//AID

		Util.arrayCopy(buffer, (short)10, MF, (short)5, (short)2);

		Util.setShort(MF, (short)0, (short)0x3F00);
		MF[2] = 0x30;

		Util.setShort(MF, (short)3, (short)0);
		MF[8] = 0;
		MF[7] = 0;
		MF[11] = 0;
		MF[13] = buffer[9];

		Util.setShort(MF, (short)14, (short)0);
		Util.setShort(MF, (short)34, (short)0);
		Util.setShort(MF, (short)36, (short)0);
		MF[9] = 0x03;//AC
		// Data bytes 5 to 13 are header fields and the AID follows, so Lc - 9 is the AID length,
		// e.g. Lc = 25 gives 16.
		MF[10] = (byte)(buffer[4] - 9);
		MF[12] = buffer[8];
		ramShort1[4] = 0;
		ramShort1[0] = 0;
		ramShort1[1] = 0;
		
		MF[0x20] = 0;
		MF[0x26] = 0;
		// Free space starts right after the 40-byte MF header.
		Uifreepointer = 0x28;
	}

	//find the erased file whose size fits the requested size best; the link pointing to it is kept in Erase_File_AddrStart[1]
	public short FindMostFeatFile(short ptrfeaters,short size){
		short size_most_effe = 0x7FFF;
		short fileheader_most_effe = ptrfeaters;
		short fileheader = ptrfeaters;
		short fileheaderNext = fileheader_most_effe;
		short sizeofFindFile = 0;
		short sizeofFindFileTemp = 0;
		sizeofFindFile = Util.getShort(MF, (short)(fileheader + 3));
		if(sizeofFindFile == size){
			Erase_File_AddrStart[1] = fileheader;
			return fileheader;
		}
		else if(sizeofFindFile > size){
			size_most_effe = ((short)( sizeofFindFile - size ));
		}
		while (true) {
			fileheaderNext = Util.getShort(MF, fileheader);
			if(fileheaderNext == 0){
				if( fileheader_most_effe == ptrfeaters) {
					if( size_most_effe == 0x7FFF){
						return -1;
					}else{
						// When the head itself is the best fit, the "predecessor" stored is the
						// head.
						Erase_File_AddrStart[1] = ptrfeaters;
						return fileheader_most_effe;
					}
				}else{
					return fileheader_most_effe;
				}
			}
			sizeofFindFileTemp = Util.getShort(MF, (short)(fileheaderNext + 3));
			if(sizeofFindFileTemp == size){
				Erase_File_AddrStart[1] = fileheader;
				return fileheaderNext;
			} else if(sizeofFindFileTemp > size){
				if(size_most_effe > ((short)( sizeofFindFileTemp - size )) ){
					fileheader_most_effe = fileheaderNext;
					Erase_File_AddrStart[1] = fileheader;
					size_most_effe = (short)(sizeofFindFileTemp - size);
				}
			}
			fileheader = fileheaderNext;
		}
	}

	//take the best fitting erased file out of the erased link and clear its header links
	public short modifyLinkafterFindFile(short[] rampadd, short size){
		short tempu = 0;
		short retValueAdd = -1;
		short mostFileAdd = 0;
		short temp_NextFile = 0;
		short sizeTemp = 0;
		if(rampadd[0] == 0){
			return -1; //no erased file
		}
		tempu = rampadd[0];
		mostFileAdd = FindMostFeatFile(tempu, size);
		if(mostFileAdd != -1){
			if(mostFileAdd == tempu){
				temp_NextFile = Util.getShort(MF, tempu);
				sizeTemp = Util.getShort(MF, (short)(mostFileAdd + 3));
				//split off the unused rest as a new erased block
				if(sizeTemp > (short)(size + 4)){
					short rest = (short)(mostFileAdd + size);
					Util.setShort(MF, (short)(rest + 3), (short)(Util.getShort(MF, (short)(mostFileAdd + 3)) - size));
					MF[(short)(rest + 2)] = 0x01;
					Util.setShort(MF, rest, temp_NextFile);
					temp_NextFile = rest;
				}
				rampadd[0] = temp_NextFile;
			}else{
				temp_NextFile = Util.getShort(MF, mostFileAdd);
				sizeTemp = Util.getShort(MF, (short)(mostFileAdd + 3));
				if(sizeTemp > (short)(size + 4)){
					short rest = (short)(mostFileAdd + size);
					Util.setShort(MF, (short)(rest + 3), (short)(Util.getShort(MF, (short)(mostFileAdd + 3)) - size));
					MF[(short)(rest + 2)] = 0x01;
					Util.setShort(MF, rest, temp_NextFile);
					Util.setShort(MF, Erase_File_AddrStart[1], rest);
				}else{
					Util.setShort(MF, Erase_File_AddrStart[1], temp_NextFile);
				}
			}
			// Link fields of the reused block are cleared: +32 to +39 for a DF, +16 for an EF.
			if((MF[(short)(mostFileAdd + 2)] & 0x30) == 0x30){
				Util.setShort(MF, (short)(mostFileAdd + 32), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 34), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 36), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 38), (short)0x0);
			}else{
				Util.setShort(MF, (short)(mostFileAdd + 16), (short)0x0);
			}
			retValueAdd = mostFileAdd;
		}
		return retValueAdd;
	}
	
	//creat DF
	public void creatDF(byte[] buffer){
		short addrSearch = 0;
		byte ACeffect = 0;

		if((short)(buffer[4] ) < 9){
			
			ISOException.throwIt((short)0x6700);
		}
		// P2 picks the type: 1 gives 0x30; 2 and 3 give 0x38 with +11 set to 1 or 8; 0 and 4 give
		// 0x38 with +11 from the data.
		if(buffer[3] < 0 || buffer[3] > 0x04){
			
			ISOException.throwIt((short)0x6A86);
		}
		if((C9_Flag[1] == 1) && (buffer[3] == 1)){
			ISOException.throwIt((short)0x6A86);
		}
		//0x3F00 is not exist || 3F00 has no create file AC
		if(((searchFileAddrByFID((short)0x3F00, (byte)1) == -1)
				|| ((MF[9] & 0x02) == 0)) && (C9_Flag[1] == 0)){
			
			ISOException.throwIt((short)0x6A81);
		}
		
		short fid = Util.getShort(buffer, (short)6);
		
		if( ( fid == (short)0x3F00 && C9_Flag[1] == 0 ) || ( searchFileAddrByFID( fid, (byte)1) != -1 ) ){
			
			ISOException.throwIt((short)0x6A89);
		}
		if(fid == (short)0xffff){
			
			ISOException.throwIt((short)0x6A80);
		}
		// No DF can be created under a DF of type 0x38.
		if((MF[(short)(ramShort1[0] + 2)] == (byte)0x38) && (C9_Flag[1] == 0)){

			ISOException.throwIt((short)0x6A80);
		}
		if(((short)(buffer[13] & 0xFF)) > 0x10 || ((short)(buffer[13] & 0xFF)) < 5 && ((short)(buffer[13] & 0xFF)) != 0){
			ISOException.throwIt((short)0x6700);
		}
		if(buffer[13] != 0 && searchFileAddrByAID(buffer, (short)14, buffer[13], (byte)0, (byte)1) != -1){
			ISOException.throwIt((short)0x6A89);
		}

		if(C9_Flag[1] == 1){
			selectedAID = JCSystem.getAID();
			// In this mode the new DF must carry this applet's own AID.
			if(!selectedAID.partialEquals(buffer,(short)14, buffer[13])){
				ISOException.throwIt((short)0x6A80);
			}
		}else if(C9_Flag[1] == 0){
			if(searchFileAddrByFID( (short)0x0000, (byte)1) == -1){
				
				ISOException.throwIt((short)0x6A8B);
			}
			ACeffect = MF[(short)(ramShort1[0] + 5)];
			if(!checkSecurity(ACeffect)) {
				
				ISOException.throwIt((short)0x6982);
			}
		}
		//if there is not enough free space, reuse an erased file
		if( (short)( sizeOfMF - Uifreepointer ) < 56 ){
			if((addrSearch = modifyLinkafterFindFile(Erase_File_AddrStart, (short)56)) == -1){
				ISOException.throwIt((short)0x6A84);
			}
		}else{
			addrSearch = Uifreepointer;
		}
		//walk the child link of the current DF and then the sibling links to the end
		short addrfileheaderpointer = ramShort1[0];
		short linkOffset = 32;
		while (true) {
			short link = (short)(addrfileheaderpointer + linkOffset);
			if(Util.getShort(MF, link) == 0){

				MF[addrSearch] = buffer[6];
				MF[(short)(addrSearch + 1)] = buffer[7];
				MF[(short)(addrSearch + 2)] = buffer[5];
				MF[(short)(addrSearch + 11)] = buffer[9];
				if(buffer[3] == 1){
					MF[(short)(addrSearch + 2)] = 0x30;
				}else if(buffer[3] == 2){
					MF[(short)(addrSearch + 2)] = 0x38;
					MF[(short)(addrSearch + 11)] = 1;
				}else if(buffer[3] == 3){
					MF[(short)(addrSearch + 2)] = 0x38;
					MF[(short)(addrSearch + 11)] = 8;
				}else{
					MF[(short)(addrSearch + 2)] = 0x38;
				}
				Util.setShort(MF, (short)(addrSearch + 3), (short)0x0);
				MF[(short)(addrSearch + 5)] = buffer[10];
				MF[(short)(addrSearch + 6)] = buffer[11];
				MF[(short)(addrSearch + 7)] = 0;
				MF[(short)(addrSearch + 8)] = 0;
				if(C9_Flag[1] == 1){
					MF[(short)(addrSearch + 9)] = 0x03;
				}
				MF[(short)(addrSearch + 10)] = buffer[13];
				MF[(short)(addrSearch + 12)] = buffer[8];
				MF[(short)(addrSearch + 13)] = 0;
				MF[(short)(addrSearch + 14)] = 0;
				MF[(short)(addrSearch + 15)] = 0;
				Util.arrayCopy(buffer, (short)14, MF, (short)(addrSearch + 16), (short)(buffer[13] & 0xFF));//AID
				
				MF[(short)(addrSearch + 36)] = (byte)((ramShort1[0]  >> 8)& 0xFF);//parent DF
				MF[(short)(addrSearch + 37)] = (byte)(ramShort1[0] & 0xFF);
				MF[(short)(addrSearch + 32)] = 0x00;//first child DF
				MF[(short)(addrSearch + 33)] = 0x00;
				
				MF[(short)(addrSearch + 34)] = 0;//next sibling DF
				MF[(short)(addrSearch + 35)] = 0;
				MF[(short)(addrSearch + 38)] = 0;//first EF
				MF[(short)(addrSearch + 39)] = 0;
				Util.arrayFillNonAtomic(MF, (short)(addrSearch + 40), (short)0x10, (byte) 0xff);
				MF[(short)(ramShort1[0] + 8)] = (byte)(MF[(short)(ramShort1[0] + 8)] + 1);
				
				Util.setShort(MF, link, addrSearch);
				// The free pointer moves only when the block came from free space, not from a
				// reused erased block.
				if(((short)(sizeOfMF - Uifreepointer)) >= 56){
					Uifreepointer += 56;
				}
				return;
			}
			addrfileheaderpointer = Util.getShort(MF, link);

			// A sibling with the same FID stops the walk with 6F00.
			if(Util.getShort(MF, addrfileheaderpointer) == (short)(buffer[6] << 8 | buffer[7])){
				
				ISOException.throwIt((short)0x6F00);

			}
			if(MF[(short)(addrfileheaderpointer + 10)] == buffer[13]
					&& Util.arrayCompare(MF, (short)(addrfileheaderpointer + 16), buffer, (short)14, (short)MF[(short)(addrfileheaderpointer + 10)]) == 0){
				ISOException.throwIt((short)0x6F00);
			}
			linkOffset = 34;
		}
	}

	public void creatEF(byte[] lc_inBuffer) {
		short	lc_size						= 0;
		short	lc_defLen					= 0;
		short	lc_fileType					= 0;
		short	lc_cutFlg					= 0;
		short	lc_tmpShort					= 0;
		short	lc_addrMF					= 0;
		short	lc_linkAddr					= 0;
		//*>lc_1，判断是否允许新建EF文件
		if ((searchFileAddrByFID((short)0x3F00, (byte)0x01) == -1) || ((MF[(short)(lc_addrMF + 9)] & (short)0x0002) == (byte)0x00)){
			if(C9_Flag[1]==0) {
			ISOException.throwIt((short)0x6A81);
			}
		}
		//*>lc_2，判断是否是MF
		if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x3F00){
			ISOException.throwIt((short)0x6A89);
		}
		//*>lc_3，判断FID是否是保留FID 
		if(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])==(short)0xffff){
			ISOException.throwIt((short)0x6A80);
		}
		//*>lc_5，判断文件是否已存在
		if (searchFileAddrByFID(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]),(byte)0x01) != -1){
			if(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])==0){
				ISOException.throwIt((short)0x6A80);
			}else{
				ISOException.throwIt((short)0x6A89);
			}
		}
		//*>lc_6，根据C9_Flag[3]判断SFI的范围
		if(C9_Flag[3]==0){
			if((lc_inBuffer[8]>(short)0x001E)||(lc_inBuffer[8]<0x00)){
				ISOException.throwIt((short)0x6A80);
			} 
		}else{
			if((lc_inBuffer[8]>(short)0x001F)||(lc_inBuffer[8]<0x00)){
				ISOException.throwIt((short)0x6A80);
			} 
		}
		
		 //*>lc_7，判断SFI是否已被使用: SFI=0时，不需要判断重复
	    if(lc_inBuffer[8]!=0x00){
	    	if (searchFileAddrBySFI(lc_inBuffer[8], (byte)0x01) != -1){
	    		ISOException.throwIt((short)0x6A89); 	
	    	}
	    }
	    
		//*>lc_8，判断文件控制字
		if ((lc_inBuffer[5] & 0x30) == 0x30){
			ISOException.throwIt((short)0x6981);
		}	
		//*>lc_9，判断EF文件的权限
		if ((Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) != 0) && (((MF[(short)(ramShort1[0] + 2)] & 0x30) == 0x30) || (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])!=((MF[(short)(ramShort1[0] + 12)] & 0x1F) | 0x01)))){					
			if (searchFileAddrByFID((short)0x0000, (byte)0x01) == -1){
				ISOException.throwIt((short)0x6A8B);
			}else{		
				if (!checkSecurity(MF[(short)(ramShort1[0] + 5)])){
					ISOException.throwIt((short)0x6982);  
				}
			}
		}
		//*>lc_10,获得文件的存储空间大小：类型2和6的文件为两个字节的乘积
		lc_size=Util.makeShort(lc_inBuffer[6], lc_inBuffer[7]);
		if ((lc_inBuffer[5] & 0x07) == 0x02 || (lc_inBuffer[5] & 0x07) == 0x06 ){
			lc_defLen = (short)(lc_size & 0x00FF);
			lc_size = (short)((lc_size >> 8) & 0x00FF);
			lc_size = (short)(lc_size * lc_defLen);
		}
		if(lc_size<0){//空间太大
			ISOException.throwIt((short)0x6A84);
		}
		//*>lc_11，判断空间是否还够使用
	 	if((short)(sizeOfMF-Uifreepointer)<(short)(11+7+lc_size)){
	 		//*>lc_12，空间不足,从已擦除的空间中查找
	 		lc_cutFlg=modifyLinkafterFindFile(Erase_File_AddrStart,(short)(11+7+lc_size));
	 		if(lc_cutFlg == -1){
	 			ISOException.throwIt((short)0x6A84); 	
	 		}
	 	}else{
	 		lc_cutFlg=Uifreepointer;
	 	}
		//*>lc_13，沿文件链表找到末尾
		lc_linkAddr = ramShort1[0];
	 	lc_addrMF=38;
		while (Util.getShort(MF, (short)(lc_linkAddr + lc_addrMF)) != 0x0000){
			lc_linkAddr = Util.getShort(MF, (short)(lc_linkAddr + lc_addrMF));
			// 该文件已经存在
			if(Util.getShort(MF, lc_linkAddr) == (short)((lc_inBuffer[9] << 8) | lc_inBuffer[10])){
				return; 
			}
			lc_addrMF = 16;
		}
		
		//*>lc_14，将文件头信息存储到空闲空间	
		Util.arrayCopy(lc_inBuffer, (byte)9, MF, lc_cutFlg, (byte)2);
		Util.arrayCopy(lc_inBuffer, (byte)5, MF, (short)(lc_cutFlg+2), (byte)01);
		Util.arrayCopy(lc_inBuffer, (byte)12, MF, (short)(lc_cutFlg+5), (byte)02);
		Util.arrayCopy(lc_inBuffer, (byte)8, MF, (short)(lc_cutFlg+7), (byte)01);
		Util.arrayCopy(lc_inBuffer, (byte)14, MF, (short)(lc_cutFlg+8), (byte)01);
		Util.arrayFillNonAtomic(MF, (short)(lc_cutFlg+9), (byte)9, (byte)0x00);
		
		lc_fileType = (short)(MF[(short)(lc_cutFlg + 2)] & 0x07);
		//*>lc_15，将文件大小数据写入到空闲空间
		if (lc_fileType == 0x01){
			//*>lc_16，文件EF02在满足条件时空间扩大12字节
			if(((short)0xEF02==Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]))){
				if(MF[(short)(ramShort1[0] + 2)]==0x38){
					if(((ramByte[5] & 0x06) == 0x06)||((ramByte[5] & 0x01) == 0x01)||((ramByte[5] & 0x08) == 0x08)||((ramByte[5] & (byte)0xF6) == 0x10)){
						lc_size=(short)(lc_size+12);
						Util.setShort(MF, (short)(lc_cutFlg+3), lc_size);
					}else{
						Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);
					}
				}else{
					Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);  
				}
			}else{
				Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);  
			}	
		}else if ((MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x02 || (MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x06 ){
				//*>lc_17，存储空间大小和两个长度字节
				MF[(short)(lc_cutFlg + 3)] = (byte)((lc_size >> 8) & 0x00FF);
				MF[(short)(lc_cutFlg + 4)] = (byte)(lc_size & 0x00FF);
				MF[(short)(lc_cutFlg + 9)] = (byte)0x00;
				MF[(short)(lc_cutFlg + 10)] = (byte)0x00;
				MF[(short)(lc_cutFlg + 11)] = lc_inBuffer[7];
				MF[(short)(lc_cutFlg + 12)] = lc_inBuffer[6];
			}else if ((MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x04){
				MF[(short)(lc_cutFlg + 3)] = (byte)((lc_size >> 8) & 0x00FF);
				MF[(short)(lc_cutFlg + 4)] = (byte)(lc_size & 0x00FF);
				MF[(short)(lc_cutFlg + 9)] = (byte)0x00;     
			}else{
				// 文件类型错误
				ISOException.throwIt((short)0x6981);
			}
			
			//*>lc_18，更新当前目录下的文件数
			MF[(short)(ramShort1[0] + 8)]++;
			//*>lc_19，根据P1的最高位，初始化文件空间  
			if((lc_inBuffer[2]&(byte)0x80) == 0){
				Util.arrayFillNonAtomic(MF, (short)(lc_cutFlg + 9 + 9),lc_size ,(byte)(0xFF));
			}else{
				Util.arrayFillNonAtomic(MF,(short)(lc_cutFlg + 9 + 9),lc_size, (byte)0x00);	
			}
			
			//*>lc_20，将更新后的数据写到MF
			if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) != 0){
				ramShort1[1] = lc_cutFlg;
			}  	
			//将链表末尾的指针指向此文件
			Util.setShort(MF, (short)(lc_linkAddr + lc_addrMF), lc_cutFlg);
			if ((ramShort1[0] != 0x0000) || (C9_Flag[1]==1)){
				//记录特定文件的地址
				if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x0000){
					Util.setShort(MF, (short)(ramShort1[0] + 40), lc_cutFlg);  
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == ((short)0xEF01)){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 2), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF02){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 4), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF03){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 6), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF05){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 8), lc_cutFlg);
				}else if ((Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF18) || (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x0018)){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 10), lc_cutFlg);
				}else if (lc_inBuffer[8] == MF[(short)(ramShort1[0] + 12)]){//判断是否是对应的SFI值
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 12), lc_cutFlg);					
				}
			}
			//*>lc_21，空闲空间足够时，重新计算空闲指针
			lc_tmpShort=(short)(sizeOfMF-Uifreepointer);
			if (lc_tmpShort >= (short)(11 + 7 + lc_size)){
				Uifreepointer = (short)(Uifreepointer + 11 + 7 + lc_size);
			}
			g_tradeFlag[0] = (byte)0x5a;
	}
	/**********************************************************
	* 
	* 功   能: 创建文件处理函数
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/

	public void CMD_80E0(APDU apdu ){
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x80){
			ISOException.throwIt((short)0x6E00);
		}
		
		if ((buffer[2] & (byte)0x3F) > (byte)0x02 ||
				(buffer[2] & (byte)0x3F) < (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_2，判断LC有效性
		if (buffer[4] == 0){
			ISOException.throwIt((short)0x6700);	
		}else if (((buffer[2] & (byte)0x3F)) == (byte)0x02){ 
			if (buffer[4] != 10){
				ISOException.throwIt((short)0x6700);
			}
			
		}
		//*>lc_3，接收数据
		apdu.setIncomingAndReceive();
		//*>lc_4，根据P1的参数，选择对应的创建函数
		switch (buffer[2] & (byte)0x3F){
			case 0x00:
				creatMF(buffer);
				break;
			case 0x01:	
				creatDF(buffer);
				break;
			case 0x02:
				creatEF(buffer);
				break;
			default:
				ISOException.throwIt((short)0x6A86);
				break;
		}
		ISOException.throwIt((short)0x9000);
	}
	
	
	/**********************************************************
	* 功   能: 恢复密钥/口令计数值
	* 参   数: tmpShort:记录地址, mode:0时计数字节在偏移5处，否则在偏移18处
	* 返    回: 
	**********************************************************/

	public void RestoreCounter(short tmpShort, byte mode){
		if (mode == (byte)0x00){  
			tmpShort = (short)(tmpShort + 5);
		}else{
			tmpShort = (short)(tmpShort + 18);
		}
		if (((MF[tmpShort] >> 4) & 0x0F) != (MF[tmpShort] & 0x0F)){
			MF[tmpShort] = (byte)(MF[tmpShort] & 0xF0 | ((MF[tmpShort] >> 4) & 0x0F));
		}
	}
	/**********************************************************
	* 
	* 功   能: 外部认证
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_0082(APDU apdu){
		short	lc_CRTSecureMsg				= 0x0000;
		short	lc_retData					= 0x0000;
		byte[] buffer = apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x00){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1
		if (buffer[2] != (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC，必须为8
		if (buffer[4] != (byte)0x08){
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_4，接收数据
		apdu.setIncomingAndReceive();
		//*>lc_5，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		//*>lc_5.1，判断是否已取随机数
		if (Random[0] <= (byte)0x00){
			ISOException.throwIt((short)0x6985);
		}
		//*>lc_6，根据KID和P2，找出密钥记录地址
		lc_CRTSecureMsg = getRecordByKID((byte)(0x39), buffer[3]);
		
		//*>lc_7，判断是否找到密钥
		if ((lc_CRTSecureMsg == (short)0xFFFF) || (lc_CRTSecureMsg == (short)0xFFFE)){
			ISOException.throwIt((short)0x6A88);
		}
		//*>lc_9，检查密钥的安全属性
		if (!checkSecurity(MF[(short)(lc_CRTSecureMsg + 3)])){
			//*>lc_10，安全条件不满足
			ISOException.throwIt((short)0x6982);
		}
		//*>lc_11，检查该密钥的计数是否为0，为0时，密钥是锁死状态
		if ((MF[(short)(lc_CRTSecureMsg + 5)] & 0x0f) == (short)0x0000){
			//*>lc_12，密钥已锁死
			ISOException.throwIt((short)0x6983);
		}
		//*>lc_13，用密钥处理数据
		DEA_Encrypt(buffer, (short)0x0005, buffer[4], lc_CRTSecureMsg, (byte)0x01);
		JCSystem.beginTransaction();
		//*>lc_14，比较随机数
		if (Util.arrayCompare(buffer,(short)0x05,Random,(short)0x01, Random[0]) == 0){
			//*>lc_15，校验正确
			RestoreCounter(lc_CRTSecureMsg, (byte)0x00);					//恢复计数器
			ramByte1[1] = MF[(short)(lc_CRTSecureMsg + 6)];
			JCSystem.commitTransaction();
			lc_retData = (short)0x9000;
		}else{
			//*>lc_17，校验错误
			ramByte1[1] = 0;
			//*>lc_17.2，减少计数器
			MF[(short)(lc_CRTSecureMsg + 5)]--;
			JCSystem.commitTransaction();
			//*>lc_17.3，返回带剩余次数的错误码
			lc_retData = (short)(0x63C0 | ((MF[(short)(lc_CRTSecureMsg + 5)]) & 0x000f));
		}
		ISOException.throwIt(lc_retData);
	}

	
	/**********************************************************
	* 
	* 功   能: 核对口令
	* 参   数: addrKey:口令记录地址,
	*          inbuffer:输入数据
	*          offset:口令在输入数据中的偏移
	*          keyLen:口令长度
	* 返    回: 
	**********************************************************/
	public void cheakPIN(short addrKey, byte[] inbuffer, byte offset, byte keyLen){
		byte deCount = 0x00;
		byte cuCount = 0x00;
		//保存口令最大计数
		deCount = (byte)((MF[addrKey + 5]&0xf0)>>4);
		//保存口令当前计数
		cuCount = (byte)(MF[addrKey + 5] & (byte)0x0f);
		//*>lc_9.1，比较口令，且口令后一字节须为0xFF
		if ((Util.arrayCompare(inbuffer, (short)offset, MF, (short)(addrKey + 7), keyLen) == 0)
			&& (MF[(short)(addrKey + 7 + keyLen)] == (byte)(-1))){
			//*>lc_9.2，口令校验正确
			if(deCount != cuCount){
				//*>lc_9.3，当前计数不等于最大计数时，恢复计数
				JCSystem.beginTransaction();
				MF[(short)(addrKey + 5)]= (byte)((MF[(short)(addrKey + 5)] & (byte)0xf0) | deCount);
				JCSystem.commitTransaction();
			}
		}else{
			//*>lc_10，口令校验不正确
			ramByte1[1] = 0;
			if ((MF[(short)(addrKey + 5)] != 0) && (cuCount != 0)){
				//*>lc_12，计数减1
				cuCount--;
				JCSystem.beginTransaction();
				//*>lc_13，更新口令当前的可用次数
				MF[(short)(addrKey + 5)]= (byte)((MF[(short)(addrKey + 5)] & (byte)0xf0) | cuCount);
				JCSystem.commitTransaction();	
				//*>lc_14，返回带剩余次数的错误码
				ISOException.throwIt((short)(0x63c0|(cuCount&0x0f)));	
			}else{//口令已锁死
				ISOException.throwIt((short)0x6983);
			}
		}
	}

	
	
	
	/**********************************************************
	* 
	* 功   能: 验证口令数据
	* 参   数: lc_inBuffer:命令数据
	* 返    回: 
	**********************************************************/

	public void verifyPIN(byte[] lc_inBuffer){
		byte 	lc_keyLen					= 0;
		byte 	lc_i						= 0;
		short	lc_CRTAuth					= 0;
		if (lc_inBuffer[2] != (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		
		if ((lc_inBuffer[4] < (byte)0x02) ||
				(lc_inBuffer[4] > (byte)0x08)){
			
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_2，获得口令长度，为去除FF的长度
		
		for (lc_i = 0; lc_i < lc_inBuffer[4]; lc_i++ ){
			if (lc_inBuffer[(byte)(lc_i + 5)] == -1){
				break;															//碰到FF,跳出循环
			}else{
				lc_keyLen++;
			}
		}
		//*>lc_3，判断口令长度符合要求
		if (lc_keyLen < (byte)0x02 || lc_keyLen > (byte)0x06){
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_7，根据KID和P2找到口令记录地址
		lc_CRTAuth = getRecordByKID((byte)(0x3A), lc_inBuffer[3]);
		//*>lc_8，判断是否找到口令
		if ((lc_CRTAuth == (short)0xFFFF) || (lc_CRTAuth == (short)0xFFFE)){
			ISOException.throwIt((short)0x6A88);
			
		}
		//*>lc_11，检查安全条件
		if (!checkSecurity(MF[(short)(lc_CRTAuth + 3)])){
			
			ISOException.throwIt((short)0x6982);
		}
		//*>lc_17，判断口令可用次数
		if (((MF[(short)(lc_CRTAuth + 5)] & 0xf0) != 0x00)
				&& (MF[(short)(lc_CRTAuth + 5)] & 0x0f) == 0x00 ){
			
			ISOException.throwIt((short)0x6983);
		}
		//*>lc_18，核对口令
		cheakPIN(lc_CRTAuth, lc_inBuffer, (byte)0x05, lc_keyLen);	
		ramByte1[1] = MF[(short)(lc_CRTAuth + 6)];
	}

	
	
	/**********************************************************
	* 
	* 功   能: 校验口令
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/

	public void CMD_0020(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		//*>lc_1，判断CLA，返回错误
		if (buffer[0] != 0x00){
			ISOException.throwIt((short)0x6E00);
		}

		//接收数据
		apdu.setIncomingAndReceive();
		verifyPIN(buffer);
		ISOException.throwIt((short)0x9000);
	 
	}
	
	/**********************************************************
	* 
	* 功   能: 按P2设置口令状态位
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_841E(APDU apdu){
		short 		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2的有效性
		if ((buffer[2] != (byte)0x00) ||
				((buffer[3] != (byte)0x00) && (buffer[3] != (byte)0x01))){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6.1，判断口令状态
		if ((MF[(short)(ramShort1[0] + 7)] & 0x03) == 0x02){
			ISOException.throwIt( (short)0x9303 );
		}
		//*>lc_6.3，判断数据校验模式
		if (ramByte[4] != 0x01){
			// 不是MAC校验
			ISOException.throwIt((short)0x6984);
		}
		JCSystem.beginTransaction();
		//*>lc_7，校验MAC
		unionKid =(short) (cmEP? 0x01 : 0x00);
		kid = getRecordByKID((byte)0x20,(byte) unionKid);
		if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
			// 该密钥不存在
			if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){				
				kid =(short) 0x0001;
			}else{
				kid = getRecordByKID((byte)0x36, (byte)(unionKid&0x00ff));
				if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
					kid =(short) 0x0001;
				}else{
					kid = unionKid;
				}
			}
			
			if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x02)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}else{
			kid = unionKid;
			if (!verifyMAC(buffer,(short)(0x2000 | kid),(byte)0x02)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}
		
		if (buffer[3] == (byte)0x00){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)] & (byte)0xFC) | (byte)0x01);	
		}else if (buffer[3] == (byte)0x01){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)] & (byte)0xFC) | (byte)0x02);
		}
		JCSystem.commitTransaction();
	    ISOException.throwIt((short)0x9000);	
	}

	/**********************************************************
	* 
	* 功   能: 清除口令状态位并恢复计数
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_8418(APDU apdu){
		short  		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2
		if ((buffer[2] != (byte)0x00) || (buffer[3] != (byte)0x00)){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC的有效性
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//继续接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){ 
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6.1，判断口令状态
		if ((MF[(short)(ramShort1[0] + 7)] & 0x02) == (byte)0x02){ 
			ISOException.throwIt( (short)0x9303 );
		}
		//*>lc_6.2，判断状态位是否已置位
		if ((MF[(short)(ramShort1[0] + 7)] & 0x01) != (byte)0x01){
			ISOException.throwIt((short)0x6985);
		}
		//*>lc_6，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		JCSystem.beginTransaction();
		//*>lc_11，校验MAC
		unionKid =(short) (cmEP? 0x01 : 0x00);
		kid = getRecordByKID((byte)0x21,(byte) unionKid);
		if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
			if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){
				kid =(short) 0x0001;
			}else{
				kid = getRecordByKID((byte)0x36,(byte)  (unionKid&0x00ff));
				if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
					kid =(short) 0x0001;
				}else{
					kid = unionKid;
				}
			}
			if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x00)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
			
		}else{
			kid = unionKid;	
			
			if (!verifyMAC(buffer,(short)(0x2100 | kid),(byte)0x00)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}
		
		if ((MF[(short)(ramShort1[0] + 7)] & 0x03) == (byte)0x01){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)]  & (byte)0xFC) | 0x00);	
			if(keySer[0]!=0x00) {
				RestoreCounter(keySer[0], (byte)0x00); 
			}
			
		}else{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6985);
		}
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);
	}


	/********************************************************
	* 
	* 功   能: 锁卡
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_8416(APDU apdu){
		byte 		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2
		if ((buffer[2] != (byte)0x00) || (buffer[3] != (byte)0x00)){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//继续接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		
		//*>lc_11，校验MAC
		unionKid =(byte) (cmEP? 0x01 : 0x00);
		JCSystem.beginTransaction();
		if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){
			kid =(short) 0x0001;
		}else{ 
			kid = getRecordByKID((byte)0x36,unionKid);
			if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
				kid =(short) 0x0001;
			}else{
				kid =(short) unionKid;
			}
		}
		
		if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x02)){
			// MAC校验出错
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6988);
		}
		cardLock = (byte) 0x01;
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);	
		}


    public void CMD_8424(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        if (!(tempBuf[ISO7816.OFFSET_CLA] == (byte) 0x84)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!(tempBuf[ISO7816.OFFSET_P1] == 0x00 && tempBuf[ISO7816.OFFSET_P2] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if (tempBuf[ISO7816.OFFSET_LC] != (byte) 12) {
            ISOException.throwIt((short) 0x6700);
        }
        apdu.setIncomingAndReceive();
        short keyRecstart = getRecordByKID((byte) 58, (byte) 0);
        if (keyRecstart == (short) -1 || keyRecstart == (short) -2) {
            ISOException.throwIt((short) 0x9403);
        }
        if ((MF[(short) (keyRecstart + 5)] & 0x0f) != 0x00) {
            ISOException.throwIt((short) 0x6985);
        }
        if (ramByte[4] != (byte) 0x01) {
            ISOException.throwIt((short) 0x6984);
        }

        JCSystem.beginTransaction();
        short pinRecstart = 0x00;
        if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) == 0x10) {
            pinRecstart = getRecordByKID((byte) 55, (byte) 2);
        } else {
            pinRecstart = getRecordByKID((byte) 55, (byte) 0);
        }
        if (pinRecstart == (short) -1) {
            pinRecstart = getRecordByKID((byte) 55, (byte) 1);
            if (pinRecstart == (short) -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9403);
            }
        } else if (pinRecstart == (short) -2) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A82);
        }

        boolean macResult = verifyMACforPINUnblock(tempBuf, pinRecstart, (byte) 0x03);
        if (macResult) {
            ;
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6988);
        }
        DEA_Encrypt(tempBuf, (short) ISO7816.OFFSET_CDATA, (short) (tempBuf[ISO7816.OFFSET_LC] - 4), pinRecstart, (short) 1);

        if (!((byte) 2 <= tempBuf[ISO7816.OFFSET_CDATA] && tempBuf[ISO7816.OFFSET_CDATA] <= (byte) 6)) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6700);
        }

        if (checkNC(tempBuf, (short) 6, (short) tempBuf[ISO7816.OFFSET_CDATA])) {
            ;
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A80);
        }

        // pad the decrypted PIN with 0xFF up to 8 bytes
        for (byte ii = tempBuf[ISO7816.OFFSET_CDATA]; ii < 8; ii++) {
            tempBuf[ii + 6] = (byte) 0xff;
        }

        if (Util.arrayCompare(MF, (short) (keyRecstart + 0x07), tempBuf, (short) 6, (short) 8) == 0) {
            if (((MF[(short) (keyRecstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (keyRecstart + 0x05)] & 0x0f)) {
                MF[(short) (keyRecstart + 0x05)] = (byte) ((MF[(short) (keyRecstart + 0x05)] & 0xf0) |
                        ((MF[(short) (keyRecstart + 0x05)] >> 4) & 0x0f));
            }
            if (((MF[(short) (pinRecstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (pinRecstart + 0x05)] & 0x0f)) {
                MF[(short) (pinRecstart + 0x05)] = (byte) ((MF[(short) (pinRecstart + 0x05)] & 0xf0) |
                        ((MF[(short) (pinRecstart + 0x05)] >> 4) & 0x0f));
            }
        } else {
            MF[(short) (keyRecstart + 0x05)] = (byte) (MF[(short) (keyRecstart + 0x05)] & 0xf0);
            if ((MF[(short) (pinRecstart + 0x05)] & 0x0f) > 0) {
                MF[(short) (pinRecstart + 0x05)]--;
            }
            if ((MF[(short) (pinRecstart + 0x05)] & 0x0f) == 0) {
                MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] & 0xfc);
                MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] | 0x02);
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9303);
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
        }
        JCSystem.commitTransaction();
        ISOException.throwIt((short) 0x9000);
    }


    public void CalculateSESKEY(short keystart) {
        short offset = (short) (keystart + (short) 7);
        for (short i = 0; i < (short) 8; ++i) {
            SESKEY[i] = (byte) (MF[(short) (offset + i)] ^ MF[(short) (offset + 8 + i)]);
        }
    }


    public void CMD_805E(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        short kid = 0x00;
        short recstart = 0x00;
        if (!(tempBuf[ISO7816.OFFSET_CLA] == (byte) 0x80)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!((tempBuf[ISO7816.OFFSET_P1] == 0x00 || tempBuf[ISO7816.OFFSET_P1] == 0x01)
                && tempBuf[ISO7816.OFFSET_P2] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        short lc = (short) (tempBuf[ISO7816.OFFSET_LC] & (short) 0xff);

        if (tempBuf[ISO7816.OFFSET_P1] == 0x00) {
            if (!((byte) 6 <= (byte) lc && (byte) lc <= (byte) 10)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) == 0x10) {
                recstart = getRecordByKID((byte) 56, (byte) 3);
            } else {
                recstart = getRecordByKID((byte) 56, (byte) 0);
            }

            if (recstart == (short) -1 || recstart == (short) -2) {
                recstart = getRecordByKID((byte) 56, (byte) 1);
            }
            if (recstart == (short) -1) {
                ISOException.throwIt((short) 0x6A88);
            } else if (recstart == (short) -2) {
                ISOException.throwIt((short) 0x6A82);
            }
            CalculateSESKEY(recstart);
            Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0x00);
            DEA_MAC(init, tempBuf, (short) ISO7816.OFFSET_CDATA, (short) (lc - 4), recstart, (byte) 0x01);
            JCSystem.beginTransaction();

            if ((Util.arrayCompare(tempBuf, (short) (5 + lc - 4), MAC_BUF, (short) 0, (short) 4)) == 0) {
                if (((MF[(short) (recstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (recstart + 0x05)] & 0x0f)) {
                    MF[(short) (recstart + 5)] = (byte) ((MF[(short) (recstart + 5)] & 0xf0) | ((MF[(short) (recstart + 5)] >> 4) & 0x0f));
                }
            } else {
                if ((MF[(short) (recstart + 5)] & 0x0f) > 0) {
                    MF[(short) (recstart + 5)]--;
                }
                if (MF[(short) (ramShort1[0] + 2)] == 0x30) {
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x6988);
                }
                if ((MF[(short) (recstart + 5)] & 0x0f) == 0) {
                    MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] & 0xfc);
                    MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] | 0x02);
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x9303);
                }
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            lc = (short) (lc - 4);
            if (!((byte) 2 <= lc && lc <= (byte) 6)) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6700);
            }

            byte lcc = (byte) lc;
            if (checkNC(tempBuf, (short) 5, (short) lcc)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6A80);
            }
            kid = getRecordByKID((byte) 58, (byte) 0);
            if (kid == (short) -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9403);
            }
            while (lcc < 8) {
                tempBuf[5 + lcc] = (byte) 0xff;
                lcc++;
            }
            Util.arrayCopy(tempBuf, (short) (5), MF, (short) (kid + 0x07), (short) 8);
            MF[(short) (kid + 0x05)] = (byte) ((MF[(short) (kid + 0x05)] & 0xf0) | ((MF[(short) (kid + 0x05)] & 0xf0) >> 4));
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9000);
        } else {
            if (!((byte) 5 <= tempBuf[ISO7816.OFFSET_LC] && tempBuf[ISO7816.OFFSET_LC] <= (byte) 13)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();

            kid = getRecordByKID((byte) 58, tempBuf[ISO7816.OFFSET_P2]);
            if (kid == (short) -1) {
                ISOException.throwIt((short) 0x6A88);
            } else if (kid == (short) -2) {
                ISOException.throwIt((short) 0x6A82);
            }
            if ((MF[(short) (kid + 5)] & 0x0f) == 0) {
                ISOException.throwIt((short) 0x6983);
            }
            // old PIN and new PIN are separated by a 0xFF byte
            byte oldPinLength = 0;
            while (oldPinLength < lc && tempBuf[5 + oldPinLength] != (byte) 0xff) {
                oldPinLength++;
            }
            if (!(oldPinLength < (short) (lc - 1) && (byte) 2 <= oldPinLength)) {
                ISOException.throwIt((short) 0x6A80);
            }
            if ((byte) 2 <= oldPinLength && oldPinLength <= (byte) 6) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }

            if (checkNC(tempBuf, (short) 5, (short) oldPinLength)) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }

            byte newPinLength = (byte) (lc - oldPinLength - 1);
            if (!((byte) 2 <= newPinLength && newPinLength <= (byte) 6)) {
                ISOException.throwIt((short) 0x6A80);
            }

            short newPinStart = (short) (5 + oldPinLength + 1);
            if (checkNC(tempBuf, (short) (byte) newPinStart, (short) newPinLength)) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }
            cheakPIN(kid, tempBuf, (byte) 0x05, oldPinLength);
            JCSystem.beginTransaction();

            while (newPinLength < 8) {
                tempBuf[(short) (newPinStart + newPinLength)] = (byte) 0xff;
                newPinLength++;
            }
            Util.arrayCopy(tempBuf, newPinStart, MF, (short) (kid + 0x07), (short) 0x08);

            MF[(short) (kid + 5)] = (byte) (((MF[(short) (kid + 5)] & 0xf0) | ((MF[(short) (kid + 5)] & 0xf0) >> 4)));
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9000);
        }
    }


    public void CMD_0088(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        short paddingNo = 0x00;
        short keyRecstart = 0x00;
        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!(tempBuf[ISO7816.OFFSET_P1] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if (tempBuf[ISO7816.OFFSET_LC] == 0x00) {
            ISOException.throwIt((short) 0x6700);
        }

        if ((byte) (tempBuf[ISO7816.OFFSET_LC] & (byte) 0x80) == (byte) 0x80) {
            if ((tempBuf[ISO7816.OFFSET_LC] & (byte) 0x7f) > 0x70) {
                ISOException.throwIt((short) 0x6700);
            }
        }
        apdu.setIncomingAndReceive();

        // pad the data to a multiple of 8 bytes with 0x80 followed by zeros
        paddingNo = (short) ((tempBuf[ISO7816.OFFSET_LC] & (short) 0x00ff) % 8);
        if (paddingNo != 0x00) {
            Util.arrayFillNonAtomic(tempBuf, (short) ((short) (((short) tempBuf[ISO7816.OFFSET_LC]) & (short) 0xff) + 5), (short) 0x01, (byte) 0x80);
            if (paddingNo < 0x7) {
                Util.arrayFillNonAtomic(tempBuf, (short) ((short) (((short) tempBuf[ISO7816.OFFSET_LC]) & (short) 0xff) + 5 + 1), (short) (0x07 - paddingNo), (byte) 0x00);
            }
            paddingNo = (short) (tempBuf[ISO7816.OFFSET_LC] + 8 - paddingNo);
        } else {
            paddingNo = (short) (tempBuf[ISO7816.OFFSET_LC]);
        }
        paddingNo = (short) (paddingNo & (short) 0x00ff);

        keyRecstart = getRecordByKID((byte) 48, tempBuf[ISO7816.OFFSET_P2]);

        if (keyRecstart == (short) -1 || keyRecstart == (short) -2) {
            ISOException.throwIt((short) 0x6A88);
        }
        if (!checkSecurity(MF[(short) (3 + keyRecstart)])) {
            ISOException.throwIt((short) 0x6982);
        }
        DEA_Encrypt(tempBuf, (short) ISO7816.OFFSET_CDATA, paddingNo, keyRecstart, (short) 0);
        apdu.setsendbytesLen((short) ISO7816.OFFSET_CDATA, paddingNo);
        ISOException.throwIt((short) 0x9000);
    }


    public short readFixedRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        byte maxNumOfRecords = MF[(short) (efFileStart + 0x0c)];
        short maxLengthOfRecords = (short) (MF[(short) (efFileStart + 0x0b)] & (short) 0x00ff);
        if (!(recNumber > maxNumOfRecords || recNumber <= 0)) {
        } else {
            if (reMark != 0) {
                outBuf[0] = 0x00;
                outBuf[1] = (byte) 0x90;
                outBuf[2] = 0x00;
                return 0;
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        Util.arrayCopyNonAtomic(MF, (short) (efFileStart + 0x12 + (recNumber - 1) * maxLengthOfRecords), outBuf, outOff, maxLengthOfRecords);

        return maxLengthOfRecords;
    }


    public short readVarRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        byte maxNumOfRecords = MF[(short) (efFileStart + 0x09)];

        if (!(recNumber > maxNumOfRecords || recNumber <= 0)) {
        } else {
            if (reMark != 0) {
                outBuf[0] = 0x00;
                outBuf[1] = (byte) 0x90;
                outBuf[2] = 0x00;
                return 0;
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        short theRecordStart = getRecordByRecNo(efFileStart, recNumber);
        if (theRecordStart == (short) -1) {
            ISOException.throwIt((short) 0x6A83);
        }

        Util.arrayCopyNonAtomic(MF, theRecordStart, outBuf, outOff, gLength[0]);

        return gLength[0];
    }


    public short readCycRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        short maxLengthOfRecords = (short) (MF[(short) (efFileStart + 0x0b)] & (short) 0x00ff);
        byte theLastRec = (byte) (Util.getShort(MF, (short) (efFileStart + 0x03)) / maxLengthOfRecords);

        if (cmEP) {
            if (!(recNumber > theLastRec || recNumber <= 0)) {
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        } else {
            if (!(recNumber > (short) MF[(short) (efFileStart + 0x09)] || recNumber <= 0)) {
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        // record 1 is the most recently written one
        byte theRec = MF[(short) (efFileStart + 0x0a)];
        short la = (short) (theRec + (short) (theLastRec) - recNumber + (short) 1);
        la = (short) (la % (short) (theLastRec));

        Util.arrayCopy(MF, (short) (la * maxLengthOfRecords + (short) (efFileStart + 0x12)), outBuf, outOff, maxLengthOfRecords);

        return maxLengthOfRecords;
    }


    public void CMD_00B2(byte[] globalSKey, APDU apdu, byte mode) {

        byte[] tempBuf = apdu.getBuffer();
        short lc = tempBuf[ISO7816.OFFSET_LC];
        short efFileStart = 0x00;
        short readLength = 0x00;


        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00 || tempBuf[ISO7816.OFFSET_CLA] == 0x04)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!((tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) <= (byte) 0x04)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if ((tempBuf[ISO7816.OFFSET_P2] & 0xf8) == 0x00) {
            if (ramShort1[1] == 0) {
                ISOException.throwIt((short) 0x6986);
            }
            efFileStart = ramShort1[1];
        } else {
            byte sfi = (byte) (((tempBuf[ISO7816.OFFSET_P2] & 0xf8) >> 3) & (byte) 0x1f);


            if (sfi == 0x00) {
                ISOException.throwIt((short) 0x6A82);
            }
            efFileStart = searchFileAddrBySFI(sfi, (byte) 0);
            if (efFileStart == (short) -1) {
                ISOException.throwIt((short) 0x6A82);
            }

            if ((MF[9] & (short) 0x0001) == 0x01) {
                if ((MF[(short) (efFileStart + 2)] & 0x08) == 8) {
                    ISOException.throwIt((short) 0x6A82);
                }
            }
        }

        // secure messaging: the command carries a 4-byte MAC
        if (0x04 == tempBuf[ISO7816.OFFSET_CLA]) {
            if (!(0x04 == lc)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();


            byte keyIndex = 1;

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) != 0x10) {
                short pinStart = getRecordByKID((byte) 54, (byte) 0x00);
                if (pinStart != (short) -1 && pinStart != (short) -2) {
                    keyIndex = 0;
                }
            }


            JCSystem.beginTransaction();


            short kidStart = checkBeforeUseKey((byte) 54, keyIndex);

            if (verifyMACforPINUnblock(tempBuf, kidStart, (byte) 0x02)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            JCSystem.commitTransaction();
            lc = (short) (lc - 0x04);
        }


        if (mode == 0x00 && (MF[9] & (short) 0x0001) == 0x01) {
            if (!checkSecurity(MF[(short) (efFileStart + 5)])) {
                ISOException.throwIt((short) 0x6982);
            }
        }

        if ((MF[(short) (efFileStart + 2)] & 0x30) == 0x30 || (MF[(short) (efFileStart + 2)] & (short) 0x0007) == 0x00) {
            ISOException.throwIt((short) 0x6981);
        }

        if (!(Util.getShort(MF, (short) (efFileStart + 3)) != 0)) {
            ISOException.throwIt((short) 0x6A83);
        }
        switch ((byte) (MF[(short) (efFileStart + 2)] & (short) 0x0007)) {
            case (short) 0x04: {
                byte recordMode = (byte) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07);
                byte recNumber;
                if (recordMode == (byte) 0x04) {
                    recNumber = tempBuf[2];
                    if (tempBuf[2] == 0) {
                        recNumber = VarCurrentRec[0];
                    }
                } else {
                    recNumber = tempBuf[2] == 0 ? VarCurrentRec[0] : FindVarRecByTag(efFileStart, recordMode, tempBuf[2]);
                }
                readLength = readVarRecord(efFileStart, (short) recNumber, tempBuf, (short) 1, mode);
                if ((recordMode & 0x04) != 0x04) {
                    VarCurrentRec[0] = recNumber;
                }
                break;
            }

            case (short) 0x06:
                if ((short) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) == (byte) 0x04) {
                    ;
                } else {
                    ISOException.throwIt((short) 0x6A86);
                }
                readLength = readCycRecord(efFileStart, (short) tempBuf[2], tempBuf, (short) 1, mode);
                break;

            case (short) 0x02:
                if ((short) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) == (byte) 0x04) {
                    ;
                } else {
                    ISOException.throwIt((short) 0x6A86);
                }
                readLength = readFixedRecord(efFileStart, (short) tempBuf[2], tempBuf, (short) 1, mode);
                break;

            default:
                ISOException.throwIt((short) 0x6981);
        }
        if (lc == (byte) readLength || lc == (byte) 0x00) {
        } else if ((byte) (APDU.getProtocol() & (byte) 0x80) == (byte) 0x80) {
            apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
            ISOException.throwIt((short) 0x9000);
        } else {
            if (mode == 0x00) {
                ISOException.throwIt((short) (0x6c00 | readLength));
            } else {
                apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
                ISOException.throwIt((short) 0x9000);
            }
        }
        apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_00B0(byte[] globalSKey, APDU apdu, byte mode) {
        byte[] tempBuf = apdu.getBuffer();
        short startOffset = (short) (tempBuf[ISO7816.OFFSET_P2] & 0xff);

        short lengthOfData = (short) (tempBuf[ISO7816.OFFSET_LC] & 0xff);
        short efFileStart = 0x00;

        byte p1 = tempBuf[ISO7816.OFFSET_P1];

        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00 || tempBuf[ISO7816.OFFSET_CLA] == 0x04)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if ((byte) (p1 & (byte) ~(byte) 0x7f) == (byte) 0x80) {
            if (!((p1 & (byte) 0x60) == 0x00)) {
                ISOException.throwIt((short) 0x6A86);
            }
            if (cmEP && (MF[9] & (short) 0x0001) == 0x01) {
                if ((p1 & (byte) 0x1f) < (byte) 21 || (byte) 30 < (p1 & (byte) 0x1f)) {
                    ISOException.throwIt((short) 0x6A86);
                }
            }
            byte sfi = (byte) ((p1 & (byte) 0x1f));

            if (sfi == 0x00) {
                ISOException.throwIt((short) 0x6A82);
            }
            efFileStart = searchFileAddrBySFI(sfi, (byte) 0);
            if (efFileStart == (short) -1) {
                ISOException.throwIt((short) 0x6A82);
            }

            if ((MF[9] & (short) 0x0001) == 0x01) {
                if ((MF[(short) (efFileStart + 2)] & 0x08) == 8) {
                    ISOException.throwIt((short) 0x6A82);
                }
            }
        } else {
            if (cmEP) {
                if ((MF[9] & (short) 0x0001) == 0x01) {
                    ISOException.throwIt((short) 0x6A86);
                }
            }
            if (ramShort1[1] == 0) {
                ISOException.throwIt((short) 0x6986);
            }
            efFileStart = ramShort1[1];

            startOffset = (short) (startOffset | (short) (((short) p1 << 0x08)));
        }

        // secure messaging: the command carries a 4-byte MAC
        if (0x04 == tempBuf[ISO7816.OFFSET_CLA]) {
            if (!(0x04 == lengthOfData)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();


            byte keyIndex = 1;

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) != 0x10) {
                short pinStart = getRecordByKID((byte) 54, (byte) 0x00);
                if (pinStart != (short) -1 && pinStart != (short) -2) {
                    keyIndex = 0;
                }
            }


            JCSystem.beginTransaction();


            short kidStart = checkBeforeUseKey((byte) 54, keyIndex);

            if (verifyMACforPINUnblock(tempBuf, kidStart, (byte) 0x02)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            JCSystem.commitTransaction();
            lengthOfData = (short) (lengthOfData - 0x04);
        }


        if (!(((MF[(short) (2 + efFileStart)] & 0x30) == 0x30) || (byte) (MF[(short) (2 + efFileStart)] & (short) 0x0007) != 0x01)) {
        } else {
            ISOException.throwIt((short) 0x6981);
        }

        if (!((MF[9] & (short) 0x0001) == 0x01)) {
        } else {
            if (checkSecurity(MF[(short) (efFileStart + 5)])) {
                ;
            } else {
                ISOException.throwIt((short) 0x6982);
            }
        }


        short sizeOfFile = Util.getShort(MF, (short) (3 + efFileStart));

        if (sizeOfFile != 0x00) {
        } else {
            ISOException.throwIt((short) 0x6B00);
        }


        if (lengthOfData == 0) {
            lengthOfData = (short) (sizeOfFile - startOffset);
            if (lengthOfData > 0xff) {
                ISOException.throwIt((short) 0x6700);
            }
        }


        if (startOffset < sizeOfFile) {
        } else {
            ISOException.throwIt((short) 0x6B00);
        }
        if (sizeOfFile >= (short) (startOffset + lengthOfData) && tempBuf.length >= (short) (lengthOfData + (short) (1)) && (short) (startOffset + lengthOfData) >= 0) {
        } else {
            ISOException.throwIt((short) (sizeOfFile + 0x6c00 - startOffset));
        }

        Util.arrayCopyNonAtomic(MF, (short) (efFileStart + 18 + startOffset), tempBuf, (short) (1), lengthOfData);

        apdu.setsendbytesLen((short) 1, lengthOfData);

        ISOException.throwIt((short) 0x9000);
    }

    public void updateBinary(short efFileStart, short startOffset, short lengthOfData, byte[] tempBuf, short dataOffset) {


        short sizeOfFile = Util.getShort(MF, (short) (3 + efFileStart));

        if (startOffset < sizeOfFile) {
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6B00);
        }

        if (tempBuf.length >= (short) (dataOffset + lengthOfData)) {
            if (sizeOfFile >= (short) (startOffset + lengthOfData) && (short) (startOffset + lengthOfData) >= 0) {
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6700);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6700);
        }

        Util.arrayCopy(tempBuf, dataOffset, MF, (short) (efFileStart + 18 + startOffset), lengthOfData);


    }

    public void CMD_00D6 (APDU apdu){
		byte[] buffer = apdu.getBuffer();
		byte ins=buffer[2];
		short Lc=(short)(buffer[3]&0xFF);
		short length,fileAddr;

		if(buffer[0]!=0 && buffer[0]!=4 )
			ISOException.throwIt((short)0x6E00);

		if( (byte)(buffer[2]&~0x7F) == (byte)0x80 ) {
			byte SFI;
			if ((ins&0x60)!=0)
				ISOException.throwIt((short)0x6A86);

			if(cmEP && (MF[9]&1)==1){
				int sfi=ins&0x1F;
				if(sfi<21 || sfi>30)		ISOException.throwIt((short)0x6A86);
				if( sfi==21 && (buffer[0]&0xF)!=4 )
					ISOException.throwIt((short)0x6E00);
			}

			SFI=(byte)(ins&0x1F);
			if (SFI==0)
				ISOException.throwIt((short)0x6A82);

			fileAddr=searchFileAddrBySFI(SFI,(byte)0);
			if(fileAddr==-1)
				ISOException.throwIt((short)0x6A82);

			if (((MF[9]&1)==1) && (MF[(short)(fileAddr+2)]&8)==8)
				ISOException.throwIt((short)0x6A82);
			if(fileAddr!=ramShort1[1])
				ISOException.throwIt((short)0x6986);
		}
		else {
			if(cmEP && (MF[9]&1)==1)
				ISOException.throwIt((short)0x6A86);
			if(ramShort1[1]==0)
				ISOException.throwIt((short)0x6986);
			fileAddr=ramShort1[1];
			Lc=(short)((short)(ins<<8)|Lc);
		}

		if (buffer[4]==0x00)		 ISOException.throwIt((short)0x6700);
		if((MF[(short)(fileAddr+2)] & 0x30)==0x30 || (MF[(short)(fileAddr+2)] & 7) != 1)
			ISOException.throwIt((short)0x6981);
		if((MF[(short)(fileAddr+8)] & 0x30)==0 && buffer[0]==4 ||
				(MF[(short)(fileAddr+8)] & 0x30)!=0 && buffer[0]!=4 )
			ISOException.throwIt((short)0x6900);		

		if (Lc >= Util.getShort(MF, (short)(fileAddr+3)))
			ISOException.throwIt((short)0x6B00);
		if(Util.getShort(MF, (short)(fileAddr+3))==0)
			ISOException.throwIt((short)0x6B00);
		
		if ((MF[9]&1)==1){
			if(!checkSecurity(MF[(short)(fileAddr+6)]))			ISOException.throwIt((short)0x6982);
		}

		apdu.setIncomingAndReceive();
	    JCSystem.beginTransaction();
		length=(short)(buffer[4]&0xFF);
		short address = 5;		
		if ((MF[(short)(fileAddr+8)] & 0x30) != 0){
			short addrKeyInfo = checkBeforeUseKey((byte)0x36, (byte)(MF[(short)(fileAddr+8)] & 0x0F));
			
			if ((MF[(short)(fileAddr+8)] & 0x20) == (byte)0x20){
				if(length <= 4){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				
				length -= 4;
				boolean checkMAC = verifyMACforPINUnblock(buffer, addrKeyInfo, (byte)0);
				if(!checkMAC){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
			}	
			
			if ((MF[(short)(fileAddr+8)] & 0x10) == (byte)0x10){
				if(length % 8 != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);
				}
				
				DEA_Encrypt(buffer, (short)5, length, addrKeyInfo, (short)1);
				length = (short) (buffer[address] & 0xFF);
				address = 6;
			}
		}
		
		updateBinary(fileAddr, Lc, length, buffer, address);
	    JCSystem.commitTransaction();
	    if (Util.getShort(MF, fileAddr)==0x19  && Lc==0x80 && length==0x7F)
	    {
	    	if(helper.getDBManager().queryData("personalEnd") != null) {
	    		helper.getDBManager().updateData("personalEnd", 0, 0, new byte[]{0x01});
	    	} else {
				helper.getDBManager().insertData("personalEnd", 0, 0, new byte[]{0x01}, "byte");
	    	}
	    }
		ISOException.throwIt((short)0x9000);
	}
    
    
	public void updateFixedRecord(short fileAddr,short recNo,byte data[],short dataPos){
		byte recNbr=MF[(short)(fileAddr+12)];
		short recLen=(short)(MF[(short)(fileAddr+11)]&0xFF);
		
		if ((recNo>recNbr)||(recNo<=0)){		
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		if(recLen != 0){
			Util.arrayCopy(data, dataPos, MF, (short)(fileAddr+18+(recNo-1)*recLen), recLen);
		}
	}
	
	public void updateVarRecord(short fileAddr,short recNo,byte data[],short dataPos,short Lc){
		short recPost;
		if (recNo>MF[(short)(fileAddr+9)]|| recNo<=0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		
		short TLVPos = checkTLVFormat(data, dataPos, Lc);
		if(TLVPos == -1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A85);
		}
		recPost = getRecordByRecNo(fileAddr, recNo);
		
		int TLVTagLen = 1;
		if((data[dataPos] & 0x1F) == 0x1F){
			TLVTagLen = 2;
		}
		if(Util.arrayCompare(data, (short)(dataPos + TLVTagLen), MF, 
				(short)(recPost + TLVTagLen), (short)(Lc - TLVPos - TLVTagLen)) != 0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A85);
		}
		
		if (recPost==-1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		Util.arrayCopy(data, dataPos, MF, recPost, gLength[0]);
	}
		
	public byte FindVarRecByTag(short fileAddr,byte mode,byte Tag){
		byte i,varRecNum=MF[(short)(fileAddr+9)];
		short recPost=(short)(fileAddr+18);
		
		if((byte)(mode&1)==0){
			for(i=1;i<=varRecNum ;i++){
				 if(MF[recPost]==Tag){
					if((byte)(mode&2)!=2)	return i;
					else if(i>VarCurrentRec[0])	return i;
				 }			
				recPost+=(short)(MF[(short)(recPost+1)]+2);
			}
		}
		else{
			if((byte)(mode&2)==2 && VarCurrentRec[0]!=0)	varRecNum=(byte)(VarCurrentRec[0]-1);
			if(varRecNum!=0){
				for(i=varRecNum;i>0;i--) {
					recPost=getRecordByRecNo(fileAddr,(short)i);
					if(MF[recPost]==(byte)0xFF || MF[recPost]==0)	break;
					if(MF[recPost]==Tag) return i;
				}
			}
		}
		return 0;
	}
	
	
	public void CMD_00DC (APDU apdu){
		byte[] buffer = apdu.getBuffer();
		short length,fileAddr;
		short position;
		byte mode;

		if(buffer[0]!=0 && buffer[0]!=4  && buffer[0]!=(byte)0x80)
			ISOException.throwIt((short)0x6E00);
		if((buffer[3]&0x7)>4)	ISOException.throwIt((short)0x6A86);
		if((buffer[3]&0xF8)!=0){
			if((byte)(((buffer[3]&0xF8)>>3)&0x1F)==0)
				ISOException.throwIt((short)0x6A82);
			fileAddr=searchFileAddrBySFI((byte)(((buffer[3]&0xF8)>>3)&0x1F),(byte)0);
			if(fileAddr==-1)
				ISOException.throwIt((short)0x6A82);
			if (((MF[9]&1)==1) && (MF[(short)(fileAddr+2)]&8)==8)
				ISOException.throwIt((short)0x6A82);
		}else{
			if(ramShort1[1]==0)
				ISOException.throwIt((short)0x6986);
			fileAddr=ramShort1[1];
		}

		if (((MF[(short)(fileAddr+8)] & 0x30) != 0 && buffer[0]!=4) || 
				(MF[(short)(fileAddr+8)] & 0x30) == 0 && buffer[0]!=0)
			ISOException.throwIt((short)0x6900);
		
		if ((MF[9]&1)==1){
			if(!checkSecurity(MF[(short)(fileAddr+6)]))	
				ISOException.throwIt((short)0x6982);
		}
		
		length = (short) (buffer[4]&0xFF);
		apdu.setIncomingAndReceive();
	    JCSystem.beginTransaction();

		position = 5;
		if ((MF[(short)(fileAddr+8)] & 0x30) != 0){
			short addrKeyInfo = checkBeforeUseKey((byte)0x36, (byte)(MF[(short)(fileAddr+8)] & 0x0F));
			
			if ((MF[(short)(fileAddr+8)] & 0x20) == (byte)0x20){
				if(length <= 4){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				
				if (!verifyMACforPINUnblock(buffer, addrKeyInfo, (byte)0)) {
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
				length -= 4;
			}			
			
			if ((MF[(short)(fileAddr+8)] & 0x10) == (byte)0x10){				
				if(length % 8 != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);
				}
				
				DEA_Encrypt(buffer, (short)5, length, addrKeyInfo, (short)1);
				length = (short) (buffer[5] & 0xFF);
				position = 6;
			}	
		}
		
		if((MF[(short)(fileAddr+2)] & 0x30)==0x30 || 
				(MF[(short)(fileAddr+2)] & 0x7) == 0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
			
		if((Util.getShort(MF, (short)(fileAddr+3)))==0)
		{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}

		mode=(byte)(MF[(short)(fileAddr+2)] & 0x7);
		if(mode == 0x02){
			if((buffer[3]&7)!=4){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A86);
			}
			if((short)(MF[(short)(fileAddr+11)]&0xFF)!=length){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}
			updateFixedRecord(fileAddr, (short)(buffer[2]) ,buffer,position);
		} else if( mode == (byte)0x04){
			byte VarRecNum;
			byte varmode=(byte)(buffer[3]&0x7);
			
			if(varmode==0x4)
			{
				VarRecNum=buffer[2];
				if(buffer[2]==0)	VarRecNum=VarCurrentRec[0];
			}else{
				if(buffer[2]==0)	VarRecNum=VarCurrentRec[0];
				else	VarRecNum=FindVarRecByTag(fileAddr, varmode, buffer[2]);
			}
			updateVarRecord(fileAddr, (short)VarRecNum, buffer, position, length);
			if((byte)(varmode&0x4)!=0x4)	VarCurrentRec[0]=VarRecNum;
		} else if( mode == (byte)0x06){
			byte cycmode=(byte)(buffer[3]&7);
			if(buffer[2]!=0 && cycmode==3)	{
				appendCycRecord(fileAddr, buffer, position, length);
				VarCurrentRec[0]=1;
			}else if(buffer[2]!=0 && cycmode==4)	{
				if( (byte)length != MF[(short)(fileAddr+11)]){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				if( MF[(short)(fileAddr+12)] 
						==  MF[(short)(9+fileAddr)])	{
					if( buffer[2] > MF[(short)(fileAddr+12)])	{
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A83);
					}
				}
				else	if( buffer[2] > MF[(short)(9+fileAddr)])	{
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A83);
				}
				byte realRecNo=MF[(short)(9+fileAddr)]>=(buffer[2])?
						(byte)(MF[(short)(9+fileAddr)]-buffer[2]):
							((byte)(MF[(short)(fileAddr+12)]-(buffer[2]-MF[(short)(9+fileAddr)])));

				short targetRecordPstn=(short)(realRecNo*MF[(short)(fileAddr+11)] + (short)(fileAddr+18));	// 得到目标记录的起始位置
				Util.arrayCopy(buffer, position, MF, targetRecordPstn, length);
			}else	{
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6981);
			}
		} else {
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
		
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);
    }
	
	public void CMD_802A(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		if(buffer[0] != (byte)0x80)			ISOException.throwIt((short)0x6E00);	//检查CLA
		if(buffer[2] != 0 || buffer[3]!=0)	ISOException.throwIt((short)0x6A86);	//检查P1，P2
		if(buffer[4] != 8)					ISOException.throwIt((short)0x6700);	//检查Lc
		
		apdu.setIncomingAndReceive();
		if(Util.arrayCompare(TransportKey, (short)0, buffer, (short)5, (short)8) != 0)	//检查密钥 5~13
			ISOException.throwIt((short)0x6300);
		
		MF[9] |= 4; 			//active
		ISOException.throwIt((short)0x9000);
	}
	

	/*
	 * DEA_MAC	algorithum 1: MAC with the session key SESKEY
	 * otherwise: MAC with the key stored in MF at Keyptr+7
	 * 
	 * iv 的前8个字节为初始值， in 中从 inPos 起 Lc 个字节为计算数据，结果存入 MAC_BUF
	 */
	public void DEA_MAC( byte[] iv, byte[] in,short inPos,short Lc,short Keyptr,byte algorithum)
	{		
		Signature sign;
		if(algorithum==1){
			deskey.setKey(SESKEY, (short)0);
			MACcalculate.init(deskey,Signature.MODE_SIGN, iv, (short)0, (short)8);
			sign = MACcalculate;
		} else{
			deskey16.setKey(MF, (short) (Keyptr+7));
			MACcalculate16.init(deskey16, Signature.MODE_SIGN, iv, (short)0, (short)8);
			sign = MACcalculate16;
		}
		sign.sign(in, inPos, Lc, MAC_BUF, (short)0);
	}
	
	public void SESKEYOdbm(){	
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		buffer[4]= (byte)0x80;	buffer[5]= 0x00;	buffer[6]= 0x00;	buffer[7]= 0x00;
		Util.arrayCopyNonAtomic(DEA_Encrypt(buffer, (short)0, (short)8, ramShort[0],(short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	
	public byte[] SingleDes (byte[] data, short offset, short length, byte[] key, short mode) {
		byte[] tempData = new byte[length];
		Util.arrayCopyNonAtomic(data, offset, tempData, (short)0, length);
		
		if (mode == 0){
			Util.arrayCopyNonAtomic(DesAlgorthm.encryptDES(tempData, key, "DES/ECB/NoPadding"), 
									(short)0, data, offset, length);
			return data;
		} else {
			Util.arrayCopyNonAtomic(DesAlgorthm.decryptDES(tempData, key, "DES/ECB/NoPadding"), 
									(short)0, data, offset, length);
			return data;
		}
	}
	
	/**
	 * algorithm 0 为DEA加密， 1 为解密。 offset 为其实偏移量（针对data）
	 * 
	 * @param data	:	需要操作的数据源
	 * @param offset	:	数据源的起始位置
	 * @param length	:	需要操作的数据的长度
	 * @param keyAddr	:	所使用的密钥文件起始地址
	 * @param mode	:	记录的为加密还是解密
	 */
	public byte[] DEA_Encrypt(  byte data[], short offset, short length, short keyAddr,short mode){
		byte[] key16 = new byte[16];
		byte[] key8  = new byte[8];
		byte[] temp = new byte[length];
		
		Util.arrayCopyNonAtomic(data, offset, temp, (short)0, length);
		
		if(MF[keyAddr] - 6  > 8) {
			Util.arrayCopyNonAtomic(MF, (short) (keyAddr + 7), key16, (short)0, (short)16);
			if (mode == 0){
				temp = DesAlgorthm.encryptDESede(temp, key16, "DESede/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDESede(temp, key16, "DESede/ECB/NoPadding");
			}
		} else {
			Util.arrayCopyNonAtomic(MF, (short) (keyAddr + 7), key8, (short)0, (short)8);
			if (mode == 0){
				temp =  DesAlgorthm.encryptDES(temp, key8, "DES/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDES(temp, key8, "DES/ECB/NoPadding");
			}
		}
		
		Util.arrayCopyNonAtomic(temp, (short)0, data, offset, length);
		return data;
	}
	
	
	public byte[] DEA_Encrypt_ForAir(  byte data[], short offset, short length,  byte[] key, short ptknt,short kntLen,short mode){
		byte[] key16 = new byte[16];
		byte[] key8  = new byte[8];
		byte[] temp = new byte[length];
		
		Util.arrayCopyNonAtomic(data, offset, temp, (short)0, length);
		
		if(kntLen > 8) {
			Util.arrayCopyNonAtomic(key, ptknt, key16, (short)0, (short)16);
			if (mode == 0){
				temp = DesAlgorthm.encryptDESede(temp, key16, "DESede/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDESede(temp, key16, "DESede/ECB/NoPadding");
			}
		} else {
			Util.arrayCopyNonAtomic(key, ptknt, key8, (short)0, (short)8);
			if (mode == 0){
				temp =  DesAlgorthm.encryptDES(temp, key8, "DES/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDES(temp, key8, "DES/ECB/NoPadding");
			}
		}
		
		Util.arrayCopyNonAtomic(temp, (short)0, data, offset, length);
		return data;
	}
	
	public byte[] DEA_Encrypt_By_CM( byte data[], short offset, short length,  byte[] Key){
        byte[] Tempdata = new byte[length];
        Util.arrayCopyNonAtomic(data,offset,Tempdata,(short)0,length);

        Tempdata=DesAlgorthm.decryptDESede(Tempdata,Key, "DES/ECB/NoPadding");
        Util.arrayCopyNonAtomic(Tempdata,(short)0,data,offset,length);
        return data;
	}
	
	/* pos 为 key file addr */
	public void CalculateTACSESKEY(short pos){	//sets sesKey
		Util.arrayCopyNonAtomic(MF, (short)(pos+7), SESKEY, (short)0, (short)8);
	}
	
	/* Random 首地址为Random的长度 */	
	public void SESKEYOnline(){
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		
		buffer[6]= (byte)0x80;	buffer[7]= 0x00;
		Util.arrayCopyNonAtomic(DEA_Encrypt(buffer, (short)0, (short)8, ramShort[0],(short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	
	public void SESKEYOffline(){
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(tillTransNO, (short)2, buffer, (short)6, (short)2);
		
		Util.arrayCopyNonAtomic(DEA_Encrypt_ForAir(buffer, (short)0, (short)8, PurchaseKey , (short)0, (short)16, (short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	public void MAC1Online(){
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)4, (short)4);
        buffer[8]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)9, (short)6);
		
		DEA_MAC( init, buffer, (short)0, (short)15,(short) 0, (byte)1);
	}
	
	public void MAC1Offline(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
        Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)11, (short)7);
		
		DEA_MAC( init, buffer, (short)0, (short)18,(short) 0, (byte)1);
	}
	
	public void MAC2Online(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
        Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)11, (short)7);
		DEA_MAC( init, buffer, (short)0, (short)18,(short) 0, (byte)1);
	}

	public void MAC2Offline(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
        Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
        DEA_MAC( init, buffer, (short)0, (short)4,(short) 0, (byte)1);
	}
    
	/**
	 * Builds the 24-byte MAC input in buffer[0..23]: balance(4), transNO(2), transSum(4), type
	 * from ramByte[0](1), machineNUM(6), dateandTime(7).
	 */
	public void MAC3Online() {
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)6, (short)4);
		buffer[10]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)11, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)17, (short)7);
		
		this.DEA_MAC(init,buffer,(short)0,(short)24,(short)0,(byte)0x01);
		}
	
	/**
	 * Same 24-byte layout as MAC3Online; it also overwrites buffer[0..23].
	 */
	public void TACOnline() {
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)6, (short)4);
		buffer[10]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)11, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)17, (short)7);
		 this.DEA_MAC(init,buffer,(short)0,(short)24,(short)0,(byte)0x01);
	}
	
	/**
	 * Builds 22 bytes: transSum(4), type(1), machineNUM(6), tillTransNO(4), dateandTime(7).
	 */
	public void TACOffline() {
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
		Util.arrayCopyNonAtomic(tillTransNO, (short)0, buffer, (short)11, (short)4);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)15, (short)7);
		this.DEA_MAC(init,buffer,(short)0,(short)22,(short)0,(byte)0x01);
	}
	
	/**
	 * The cyclic file address is read from MF[ramShort1[0]+50]. A value of -1 means no file: the
	 * state is cleared and the transaction committed before 6A82 is thrown.
	 */
	public void ProduceTransDaily() {
	    short daySearchCycAddr=Util.getShort(MF, (short)(ramShort1[0]+40+10));
        if(daySearchCycAddr==(short)(-1)) {
            ramByte[3]=0; 
    		JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);
        }
		// Record of 23 bytes: transNO(2), low 3 bytes of the overdraw limit, transSum(4), type(1),
		// machineNUM(6), dateandTime(7).
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)0, (short)2);
		Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)2, (short)3);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)5, (short)4);
		buffer[9]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)10, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)16, (short)7);
		this.appendCycRecord(daySearchCycAddr, buffer, (short)0, (short)23);
	}
	
	/**
	 * Fills only buffer[8..19]; buffer[0..7] is left as the caller set it.
	 */
	public void ProduceTransProof(byte[] a1,short a1offset,byte[] a2,short a2offset) {
		buffer[8]=ramByte[0];
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)9, (short)2);
		buffer[11]=(byte) 0x01;
		Util.arrayCopyNonAtomic(a1, a1offset, buffer, (short)12, (short)4);
		Util.arrayCopyNonAtomic(a2, a2offset, buffer, (short)16, (short)4);
	}
	
    /**
     * Stages the response at buffer[64..]. Types 1 and 2 give 16 bytes ending in random and
     * MAC_BUF. Other types give 15 bytes, and type 6 appends MAC_BUF for 19. The random copy
     * starts at index 1 to skip its length byte.
     */
    public void PrepareSendData(byte CMDtype) {
         Util.arrayCopyNonAtomic(balance, (short)0, this.buffer, (short)64, (short)4);
         Util.arrayCopyNonAtomic(transNO, (short)0, this.buffer, (short)68, (short)2);
         if((CMDtype==(byte)0x01)||(CMDtype==(byte)0x02)){
             this.buffer[70]=(byte)0x01;
             this.buffer[71]=(byte)0x00;
             Util.arrayCopyNonAtomic(Random, (short)1, this.buffer, (short)72, (short)4);
             Util.arrayCopyNonAtomic(MAC_BUF, (short)0, this.buffer, (short)76, (short)4);
         }
         else{
             Util.arrayCopyNonAtomic(overDrawLimit, (short)1, this.buffer, (short)70, (short)3);
             this.buffer[73]=(byte)0x00;
             this.buffer[74]=(byte)0xEF;
             Util.arrayCopyNonAtomic(Random, (short)1, this.buffer, (short)75, (short)4);
             if(CMDtype==(byte)0x06) Util.arrayCopyNonAtomic(MAC_BUF, (short)0, this.buffer, (short)79, (short)4);
         }
 }
     
	 /**
	  * Random[0] holds the length and the data follows it, so Random needs rLen+1 bytes.
	  */
	 public void ProduceRandom(short rLen) {
		 randomData.generateData(this.Random,(short)1,rLen);
		 this.Random[(short)0]=(byte)rLen;
	 }
	  
	 /**
	  * Adds two 4-byte big-endian unsigned values into sum[t..t+3] and returns false when a carry
	  * leaves the top byte, e.g. 0xFFFFFFFF + 1 gives 0x00000000 and false. Overwrites big1/big2
	  * as scratch.
	  */
	 public boolean FourBytesAdd(byte[] a1, byte[] a2,byte[] sum,short t) {
		 // sum[t]~sum[t+3] = a1+a2
		 short carry = 0;
		 short index = 0;

		 for(index = 3; index >= 0; --index) {
			   this.big1[index] = (short)(a1[index] & 255);
			   this.big2[index] = (short)(a2[index] & 255);
			   // The carry stays within 0..511 (255 + 255 + 1), so the short cannot overflow.
			   carry = (short)(carry + (this.big1[index] + this.big2[index]));
			   sum[(short)(t + index)] = (byte)(carry & 255);
			   carry = (short)(carry >> 8 & 255);
		 }

		 return carry == 0;
	 }	
	 
	 /**
	  * Subtracts a2 from a1 as 4-byte big-endian unsigned values. If a1 < a2 it returns false and
	  * leaves sum unwritten. Example: 0x00010000 - 0x00000001 gives 0x0000FFFF.
	  */
	 public boolean FourBytesSub(byte[] a1, byte[] a2,byte[] sum) {
		 if(arrayCompare(a1, (short)0, a2, (short)0,(short)4)<0) return false;
		 short index=0;
		 for(index = 4; index > 0; --index) {
		      this.big1[index-1] = Util.makeShort((byte)0, a1[(index-1)]);
		      this.big2[index-1] = Util.makeShort((byte)0, a2[(index-1)]);
		 }
		 if(big1[3]<big2[3]){ 
			 big1[3]+=(short)256;big1[3]-=big2[3];big1[2]-=1;}
		else{big1[3]-=big2[3];}
		if(big1[2]<big2[2]){
			big1[2]=(short)(big1[2]+256);big1[2]-=big2[2];
			big1[1]-=1;}
		else{big1[2]-=big2[2];}
		if(big1[1]<big2[1]){
			big1[1]=(short)(big1[1]+256);big1[1]-=big2[1];
			big1[0]-=1;}
		else{big1[1]-=big2[1];}
		big1[0]=(short)(big1[0]-big2[0]+((big1[1]>>8)));
		for(index = 0; index < 4; index+=1) {
		  sum[index] = (byte) (big1[index] & 255);
		}
		 return true;    
	 }

	 /**
	  * Compares bytes as unsigned values, and the first differing byte decides the result: 1 if
	  * src1 is larger, -1 if src2 is larger, 0 if equal. A zero length returns 0.
	  */
	 public byte arrayCompare(byte[] src1, short offset, byte[] src2, short offset2,  short c_length)  {
			for (short i=0; i<c_length; i++) {
				if ((short)(src1[(short)(offset+i)] &0xff)>(short)(src2[(short)(offset2+i)]&0xff))
					return (byte)(0x1);//src1大
				else if ( (short)(src1[(short)(offset+i)] &0xff) <(short)(src2[(short)(offset2+i)]&0xff) )
					return -1;//src2大
			}	
			return 0x0;		
	 }
	 
	 /**
	  * Decrements the 4-bit counter in the low nibble of MF[currAddr+5] (cond 0) or
	  * MF[currAddr+18] (any other cond) and keeps the high nibble. Returns the new count, or -1 if
	  * it was already zero. When the count reaches zero, currAddr is kept in keySer[0].
	  */
	 public byte DeduceCounter(short currAddr,byte cond) {
		 if(cond==0x00) {
			 if((byte)((MF[(short)(currAddr+5)])&(byte)0x0f)>(byte)0x00) {
			     byte result=(byte)(((byte)((MF[(short)(currAddr+5)])&(byte)0x0f))-1);
			     if(result==(byte)0x00)keySer[0]=currAddr;
			     MF[(short)(currAddr+5)]=(byte)((MF[(short)(currAddr+5)]&(byte)(0xf0))|result);
			     return result;
			 }
			 else return (byte)(-1);//counter is 0x00，无需处理
		 }
		 else {
			 if((byte)((MF[(short)(currAddr+18)])&(byte)0x0f)>(byte)0x00) {
			     byte result=(byte)(((byte)((MF[(short)(currAddr+18)])&(byte)0x0f))-1);
			     if(result==(byte)0x00)keySer[0]=currAddr;
			     MF[(short)(currAddr+18)]=(byte)((MF[(short)(currAddr+18)]&(byte)(0xf0))|result);
			     return result;
			 }
			 else return (byte)(-1);//counter is 0x00，无需处理
		 }
	 }
	 
	 /**
	  * The record data starts 18 bytes past the file address: transNO[0] at 0-1, transNO[1] at
	  * 2-3, balance at 4-7, overdraw limit at 8-10. When the byte at file address+4 is 0x0C, byte
	  * 11 holds a checksum. Mode 0 loads these fields into RAM; any other mode writes RAM back to
	  * the record.
	  */
	 public void GetEDEPETBalance(byte Model,byte mode,byte record) {
		 short balanceAddr=0;
		 byte containTAC=0;
		 if(Model==0x00) {
			 if((ramShort1[0]==0)&&(C9_Flag[1]!=0x01)) 
				 balanceAddr=searchFileAddrByFID((short)0xEF02, (byte)0x01);
			 else balanceAddr=Util.getShort(MF, (short)(ramShort1[0]+40+4));
			 if(cmEP==false) containTAC=8;
			 else containTAC=11;
		 }
		 else {
			if((ramShort1[0]==0)&&(C9_Flag[1]!=0x01)) 
				balanceAddr=searchFileAddrByFID((short)0xEF01,(byte)0x01);
			else balanceAddr=Util.getShort(MF, (short)(ramShort1[0]+40+2));
			containTAC=11;
		 }
		 
		 ramShort[2]=balanceAddr;
		 // With mode 1 the open transaction is committed before throwing, so the runtime does not
		 // abort updates already made.
		 if(balanceAddr==(short)(-1)) {
			 if(mode==0x01)JCSystem.commitTransaction();
			 ISOException.throwIt((short)0x6A82);
		 }
		 
		 ramShort[2]+=18;
		 if(mode==0x00) {   
			 if(MF[(short)(ramShort[2]-14)]==(byte)0x0C) {
			 byte b11=0;
			 // The checksum is the sum of the first 11 bytes modulo 256, e.g. a byte total of
			 // 0x1F0 is stored as 0xF0. A mismatch is rejected with 6F00.
			 for(short j=0;j<11;j++) b11+=MF[(short)(ramShort[2]+j)];
			 if(b11!=MF[(short)(ramShort[2]+11)])
				 ISOException.throwIt((short)0x6F00);
			 }
			 if(record==0x00)Util.arrayCopyNonAtomic(MF, ramShort[2], transNO, (short)0, (short)2);//[0]
			 else Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+2), transNO, (short)0, (short)2);//[1]
				
			 Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+4), balance, (short)0, (short)4);
			 if ((Model==0x00) &&(cmEP==false))
				 Util.arrayFillNonAtomic(overDrawLimit, (short)0, (short)4, (byte)0);
			 else {
				 overDrawLimit[0]=(byte)0x00;
				 Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+8), overDrawLimit, (short)1,(short) 3);
			 }
		 }
		 else {
			 Util.arrayCopyNonAtomic(MF, ramShort[2], this.buffer, (short)0, (short)12);
			 if(record==0x00)Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)0, (short)2);//[0]
			 else Util.arrayCopyNonAtomic(transNO, (short)0, buffer,(short) 2, (short)2);//[1]
			 Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)4, (short)4);
			 Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)8, (short)3);
			 if (MF[(short)(ramShort[2]-14)]==(byte)0x0C) { //前11字节按字节累加的校验和
				 byte b11=0;
				 for(short j=0;j<11;j++) b11+=buffer[j];
				 buffer[11]=b11;
			 }

			 // Only Model other than 0 is written back to MF, with arrayCopy rather than the
			 // non-atomic copy: 11 bytes, plus 1 for the checksum byte.
			 if(Model!=0x00) {
				 if(MF[(short)(ramShort[2]-14)]!=(byte)0x0C)
					 Util.arrayCopy(buffer, (short)0, MF, ramShort[2], containTAC);
				 else Util.arrayCopy(buffer, (short)0, MF, ramShort[2], (short)(containTAC+1));
			 }
		 }
	 }
	 
	 public void IntializeLoad(byte[] APDU_Buf) {
		 switch(APDU_Buf[3]) {
		 case 0x1:ramByte[6]=1; ramByte[0]=1; break;
		 case 0x2:{
			 ramByte[6]=0; ramByte[0]=2;
			 }break;
		 default:ISOException.throwIt((short)0x6A86);
		 }
		 
		 if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		 if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		 // ramByte[3] holds the pending transaction type; 0x08 or 0x09 refuses a new
		 // initialisation with 6901.
		 if((ramByte[3]==0x08)||(ramByte[3]==0x09)) ISOException.throwIt((short)0x6901);

		 ramByte[3]=0;
		 this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		 if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985);
		     
		 // The new balance is staged in buffer[96..99]. Overflow, or exceeding the 4-byte limit at
		 // MF[ramShort[1]], is rejected with 6985.
		 if(FourBytesAdd(balance, transSum, buffer,(short) 96)==false) ISOException.throwIt((short)0x6985); 
		 if(arrayCompare(buffer,(short) 96, MF, ramShort[1], (short)4)==1) ISOException.throwIt((short)0x6985);
		 ramByte[3]=0x01;
		 FindloadKey();
		 MAC1Online();
		 
		 PrepareSendData(ramByte[3]);
		 // The 16-byte response is copied before balance is replaced, so it carries the balance
		 // from before the load.
		 Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)16);
		 //更新余额
		 Util.arrayCopyNonAtomic(buffer, (short)96, balance, (short)0, (short)4);
	}
		
    public void IntializePurchase(byte[] APDU_Buf) {
	    	switch(APDU_Buf[3]) {
	    	 case 0x1:ramByte[6]=1; ramByte[0]=5; break;
	    	 case 0x2:{
	    		 ramByte[6]=0; ramByte[0]=6;
	    		 }break;
	    	 default:ISOException.throwIt((short)0x6A86);
	    	 }
    	if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		 if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		 if((ramByte[3]==0x08)||(ramByte[3]==0x09)) ISOException.throwIt((short)0x6901);
		 ramByte[3]=0;
		 this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x00);
		 if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985);   
		 if(this.cmEP==true) {
			 // For cmEP the available amount is balance minus overDrawLimit, staged in init.
			 this.FourBytesSub(balance, overDrawLimit, init);
			 if(this.arrayCompare(init, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		 }
		 else if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		 ramByte[3]=0x05;
    	 ProduceRandom((short)4);
    	 PrepareSendData((byte)0x05);
		 Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
		 }
			
    public void IntializeWithdraw(byte[] APDU_Buf)  {
    	if(APDU_Buf[3]==0x01) ramByte[6]=1;
    	else ISOException.throwIt((short)0x6A86);
		if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		// The key record for KID 0x27 must exist (else 9403), and the access condition at record+3
		// must pass (else 6982).
		ramShort[0]=this.getRecordByKID((byte)0x27,ramByte[2]);
		if(ramShort[0]==-1)ISOException.throwIt((short)0x9403);
		if (this.checkSecurity(MF[(short)(ramShort[0]+3)])==false) ISOException.throwIt((short)0x6982);
		if ((ramByte[3]==0x08)||(ramByte[3]==(byte)0x09)) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		ramByte[0]=4;
		this.GetEDEPETBalance(ramByte[6],(byte)0,(byte)0x00);
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		ramByte[3]=0x05;
		this.ProduceRandom((short)4);
        this.PrepareSendData((byte)0x05);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
	}
    
	public void IntializeCAPP(byte[] APDU_Buf)  {
		byte p1=APDU_Buf[3];byte p2=APDU_Buf[4];
		if(p1==0x02) ramByte[6]=0; 
		else ISOException.throwIt((short)0x6A86);
		if(p2!=0x0B) ISOException.throwIt((short)0x6700);
		// Unlike the other initialisations, any pending type other than 0 is refused.
		if(ramByte[3]!=0x00) ISOException.throwIt((short)0x6901);
		if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		ramByte[3]=0;
		ramByte[0]=9;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x00);
		if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985); 
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);

		ramByte[3]=0x08 ;
		this.ProduceRandom((short)4);
        this.PrepareSendData((byte)0x08);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
	}
	
	public void IntializeUpdate(byte[] APDU_Buf)  {
		byte P1=APDU_Buf[3];byte P2=APDU_Buf[4];
		if(this.cmEP==false) {if(P1!=0x01) ISOException.throwIt((short)0x6A86);}
		else {if(P1!=0x02) ISOException.throwIt((short)0x6A86);}
		// APDU_Buf[4] must be 7, since machineNUM is taken from bytes 6..11.
		if (P2!=0x07) ISOException.throwIt((short)0x6700);
		ramShort[0]=this.getRecordByKID((byte)0x29, ramByte[2]);
		if ((ramShort[0]==-1)||((ramShort[0]=this.getRecordByKID((byte)0x29, ramByte[2]))==-2)) ISOException.throwIt((short)0x9403);
		if (ramByte1[1]==0) ISOException.throwIt((short)0x6982);
		if (ramByte[3]==0x08 || ramByte[3]==(byte)0x09) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		if(P1==0x02) ramByte[6]=0; else ramByte[6]=1;
		if(this.cmEP==false)
			ramByte[0]=7;
		else ramByte[0]=17;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		if (this.cmEP==true){if(arrayCompare(balance, (short)0, overDrawLimit, (short)0, (short)4)==-1) ISOException.throwIt((short)0x6985);
		}
		
		Util.arrayCopyNonAtomic(APDU_Buf, (short)6, machineNUM, (short)0, (short)6);
		ramByte[3]=0x06;
		this.ProduceRandom((short)4);
        this.SESKEYOnline();
        Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
        Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)4, (short)3);
        buffer[7]=ramByte[0];
		// The MAC input is 14 bytes: balance(4), overdraw limit(3), type(1), machineNUM(6).
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)8, (short)6);
		
		this.DEA_MAC(init,buffer,(short)0,(short)14,(short)0,(byte)0x01);
		this.PrepareSendData((byte)0x06);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)19);
	}

    public void IntializeUnload(byte[] APDU_Buf) {
		// Only APDU_Buf[3] of 1 is accepted, and only when cmEP is false.
		if((APDU_Buf[3]!=0x01)||(this.cmEP==true)) ISOException.throwIt((short)0x6A86);
		if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		ramShort[0]=this.getRecordByKID((byte)0x28, ramByte[2]);
		if ((ramShort[0]==-1)||((ramShort[0]=this.getRecordByKID((byte)0x28, ramByte[2]))==-2)) ISOException.throwIt((short)0x9403);
		if (ramByte1[1]==0) ISOException.throwIt((short)0x6982);
		if (ramByte[3]==0x08 || ramByte[3]==(byte)0x09) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		ramByte[6]=1;
		ramByte[0]=3;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		ramByte[3]=0x02;
		this.ProduceRandom((short)4);
        this.SESKEYOnline();
        this.MAC1Online();
        this.PrepareSendData((byte)0x02);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)16);
	}
    
    public void CMD_8050(APDU apdu) 
   	{
   		byte[] APDU_Buf = apdu.getBuffer();
   		
   		if (APDU_Buf[0] != (byte)0x80)
			ISOException.throwIt((short)0x6E00);
   		
    	apdu.setIncomingAndReceive();
       
    	short alen=this.initTrans(APDU_Buf);
    	apdu.setsendbytesLen((short)0, alen);
    	
    	// Throwing status 0x9000 ends the command as successful.
    	ISOException.throwIt((short)0x9000);
   	}
    
       public void CMD_8052(APDU apdu,byte loadType) {
   		byte[] APDU_Buf = apdu.getBuffer();
   		if (APDU_Buf[0] != (byte)0x80)
			ISOException.throwIt((short)0x6E00);

    	apdu.setIncomingAndReceive();
        this.creditForLoad(APDU_Buf,loadType);
    	apdu.setsendbytesLen((short)0, (short)4);
    	ISOException.throwIt((short)0x9000);
   	}

	
	/**
	 * Handles the debit completion for P1 01 (offline, state 05 or 09) and P1 03 (online, state
	 * 02), and always ends by throwing a status word, 9000 included, so callers must catch
	 * ISOException even on success.
	 */
	public void CMD_8054(APDU apdu) {
		short fcbaddr;
		byte[] buffer = apdu.getBuffer();
		byte cmd_CLA=buffer[0];
		byte cmd_P1=buffer[2];
		byte cmd_P2=buffer[3];
		byte cmd_Lc=buffer[4];
		byte[] temp=new byte[8];
		fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40));
		if(cmd_CLA!= (byte)(0x80&0xFF))
			ISOException.throwIt((short)0x6E00);
		if(cmd_P2!=0)
			ISOException.throwIt((short)0x6A86);
		Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
		switch(cmd_P1){
			case (byte)(0x01&0xFF) :
				if(cmd_Lc != 15)
					ISOException.throwIt((short)0x6700);
				apdu.setIncomingAndReceive();				
				// Lc 15 lays out as terminal transaction number at 5..8, date and time at 9..15
				// and the host MAC at 16..19; the MAC goes to MAC_BUF[8] so the card's own result
				// at MAC_BUF[0] can be compared against it.
				Util.arrayCopyNonAtomic(buffer,(short)5, tillTransNO,(short)0,(short)4);
				Util.arrayCopyNonAtomic(buffer,(short)9, dateandTime, (short)0, (short)7);
				Util.arrayCopyNonAtomic(buffer,(short)16, MAC_BUF, (short)8,(short)4);
				if(ramByte[3] != (byte)(0x05&0xFF) && ramByte[3] != (byte)(0x09&0xFF))
					ISOException.throwIt((short)0X6901);
				else {
					Util.arrayFillNonAtomic(PurchaseKey, (short)0, (short)16,(byte)0);
					FindpurchaseKey();
					SESKEYOffline();
					if(((ramByte[5]&(byte)(8&0xFF)) == (byte)(8&0xFF)) && (g_tradeFlag[(short)0] == (byte)0x01)) 
						api_getMAC1Offline();
					else
						MAC1Offline();
				}
				if(Util.arrayCompare(MAC_BUF,(short) 8, MAC_BUF,(short)0, (short)4) != 0){
					// On a MAC mismatch the counter decrement and lock bit are committed before
					// throwing, because a transaction still open when an exception leaves the
					// applet is aborted and the writes would be lost.
					JCSystem.beginTransaction(); 
					if(MF[(short)(fcbaddr+6)]!= (byte)0x00)
						if(ramByte[3] != (byte)(0x09&0xFF))
							if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
								// The counter reached zero, so bit 0 of this byte is set before
								// the 6985 is reported.
								MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
								JCSystem.commitTransaction();
								ISOException.throwIt((short)0x6985);
							}
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x9302);
				}
				MAC2Offline();
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,MAC_BUF,(short)8,(short)4);
				// Offset 54 in the application control area holds the TAC key address; 0xFFFF or
				// 0xFFFE there means it is looked up by key ID 0x25 and the index in ramByte[2].
				short keyAddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)14));
				if(keyAddr==(short)0xFFFF ||keyAddr ==(short)0xFFFE)
				{
					keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
					if (keyAddr!=(short)0xFFFF){
						keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
						if(keyAddr==(short)0xFFFE)
							ISOException.throwIt((short)0x9403);
					}
					else
						ISOException.throwIt((short)0x9403);
				}
				CalculateTACSESKEY(keyAddr);
				TACOffline();
				FourBytesSub(balance, transSum, balance);
				short privatetransNO;
				privatetransNO=Util.getShort(transNO,(short)0);
				// The two-byte counter wraps from 0xFFFF back to 0x0000.
				privatetransNO+=1;
				Util.setShort(transNO,(short)0,privatetransNO);									
				JCSystem.beginTransaction();
				if(ramByte[3]==(byte)(0x09&0xFF)) {
						// write the cached application records: SFI, record number, length, data
						byte fileSFI;
						byte capp_session_num;
						short fileAddr;
						// Cached entries start at offset 30; an entry of length 10 advances ofs by
						// 3 + 10 = 13.
						short ofs=(byte)30;
						for(capp_session_num=0;capp_session_num<capp_cache_num[(short)0];capp_session_num++){
							fileSFI=this.buffer[(short)(ofs+0)];
							fileAddr=searchFileAddrBySFI(fileSFI, (byte)1);
							if(fileAddr==(short)(0xFFFF)){
							// Committing before the 6A82 keeps the records already written by
							// earlier loop passes.
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
							}
							updateVarRecord(fileAddr,(short)this.buffer[(short)(ofs+1)],this.buffer,(short)(ofs+3),(short)(0x00FF&this.buffer[(short)(ofs+2)]));
							ofs+=3+(0x00FF&this.buffer[(short)(ofs+2)]);
						}
						capp_cache_num[(short)0]=0x00;
				}
				RestoreCounter(fcbaddr,(byte)0);
				api_AppendHLHTDetail();
				GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)0);
				ProduceTransProof(MAC_BUF,(short)8,MAC_BUF,(short)0);
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
				if(fcbaddr==(short)0xFFFF){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				// File data starts 18 bytes after the file control block.
				fcbaddr+=18;
				if(ramByte[6] == (byte)0x00)		
					Util.arrayCopy(this.buffer,(short)0,MF,fcbaddr,(short)20);
				else
					Util.arrayCopy(this.buffer,(short)8,MF,(short)(fcbaddr + (short) 8),(short)(20-8));
				if(ramByte[6] == (byte)0x00){
					Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
					// The 8-byte block is the 4-byte balance, 0x80, then three zero bytes,
					// encrypted with tokenKey before it is stored.
					temp[4] =(byte)(-128&0xFF);
					Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
					DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
					updataSQL("Balance",temp);
				}
				JCSystem.commitTransaction();
				ramByte[3] = (byte)0x00;
				// The 8-byte response is MAC_BUF[0..3] followed by MAC_BUF[8..11].
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
				Util.arrayCopyNonAtomic(MAC_BUF,(short)8,buffer,(short)4,(short)4);
				apdu.setsendbytesLen((short)0, (short)8);
				break;
			case (byte)(0x03&0xFF) :
				if(cmd_Lc != 11)
					ISOException.throwIt((short)0x6700);
				apdu.setIncomingAndReceive();
				Util.arrayCopyNonAtomic(buffer,(short)5, dateandTime, (short)0, (short)7);
				if(ramByte[3] != (byte)(0x02&0xFF))
					ISOException.throwIt((short)0X6901);
				MAC2Online();
				if(Util.arrayCompare(buffer, (short)12, MAC_BUF,(short)0, (short)4) != 0){
					ramByte[3]=(byte)0x00;
					JCSystem.beginTransaction();
					if(MF[(short)(fcbaddr+6)]!= (byte)0x00)
							if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
								MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
								JCSystem.commitTransaction();
								ISOException.throwIt((short)0x6985);
							}
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x9302);
				}
				FourBytesSub(balance, transSum, balance);	
				MAC3Online();
				privatetransNO=Util.getShort(transNO,(short)0);
				privatetransNO+=1;
				Util.setShort(transNO,(short)0,privatetransNO);				
				JCSystem.beginTransaction();
				RestoreCounter(fcbaddr,(byte)0);
				ProduceTransDaily();
				GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)1);
				ProduceTransProof(MAC_BUF,(short)0,init,(short)0);
				Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
				temp[4]=(byte)(-128&0xFF);
				Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
				DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
				updataSQL("Balance",temp);
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
				if(fcbaddr==(short)0xFFFF){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				fcbaddr+=18;
				if(ramByte[6] == (byte)0x00)
					Util.arrayCopy(this.buffer,(short)0,MF, fcbaddr,(short)20);
				else
					Util.arrayCopy(this.buffer,(short)8,MF, (short) (fcbaddr + (short) 8),(short)(20-8));
				JCSystem.commitTransaction();
				ramByte[3] = (byte)0x00;
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
				apdu.setsendbytesLen((short)0, (short)4);
				break;
			default : 
				ISOException.throwIt((short)0x6A86);
		}
		ISOException.throwIt((short) 0x9000);
	}

	/**
	 * Accepts P1 P2 00 00, or 07 02 when cmEP is set, with Lc 14: amount at 5..7, date and time at
	 * 8..14, host MAC at 15..18; state must be 06.
	 */
	public void CMD_8058(APDU apdu) {
		short fcbaddr=0;
		byte[] buffer = apdu.getBuffer();
		byte[] temp=new byte[8];
		byte cmd_CLA=buffer[0];
		byte cmd_P1=buffer[2];
		byte cmd_P2=buffer[3];
		byte cmd_Lc=buffer[4];
		if(cmd_CLA!=(byte)-128)
			ISOException.throwIt((short)0x6E00);
		fcbaddr=searchFileAddrByFID((short)0,(byte)1);
		Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
		if(!cmEP) {
			if(cmd_P1!=0 ||cmd_P2!=0)
				ISOException.throwIt((short)0x6A86);
		}
		else
			if(cmd_P1!=0x07 ||cmd_P2!=0x02)
				ISOException.throwIt((short)0x6A86);
		if(cmd_Lc!=(byte)0x0E)
			ISOException.throwIt((short)0x6700);
		apdu.setIncomingAndReceive();
		if(ramByte[3] != (byte)(6&0xFF))
				ISOException.throwIt((short)0X6901);
		// The 3-byte amount is zero-extended to 4 bytes, so it never exceeds 0xFFFFFF.
		transSum[0] = (byte)0x00;
		Util.arrayCopyNonAtomic(buffer,(short)5,transSum,(short)1,(short)3);
		Util.arrayCopyNonAtomic(buffer,(short)8,dateandTime,(short)0,(short)7);
		if((arrayCompare(balance,(short)0,overDrawLimit,(short)0,(short)4))!=-1)
			{
				// Overdraft is taken out before the credit is added; the result must not overflow
				// and must not exceed the 4-byte cap at MF[ramShort[1]].
				FourBytesSub(balance,overDrawLimit,balance);
				if(!FourBytesAdd(balance,transSum,balance,(short)0)
					|| arrayCompare(balance,(short)0,MF,ramShort[1],(short)4)==1)
					ISOException.throwIt((short)0x6985);
			}
		else
		{
				// Here the balance holds the outstanding overdraft; with balance 30 and limit 50
				// the outstanding 20 must not exceed the amount, and an amount of 100 leaves a
				// balance of 80.
				FourBytesSub(overDrawLimit,balance,balance);
				if(arrayCompare(balance,(short)0,transSum,(short)0,(short)4)==1)
					ISOException.throwIt((short)0x9401);
				FourBytesSub(transSum,balance , balance);
		}
		Util.arrayCopyNonAtomic(transSum,(short)0,overDrawLimit,(short)0,(short)4);
		Util.arrayCopyNonAtomic(transSum,(short)1,this.buffer,(short)0,(short)3);
		this.buffer[(short)3] = ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM,(short)0,this.buffer,(short)4,(short)6);
		Util.arrayCopyNonAtomic(dateandTime,(short)0,this.buffer,(short)10,(short)7);
		// MAC input is 17 bytes: amount 3, transaction type 1, terminal number 6, date and time 7.
		DEA_MAC(init,this.buffer, (short) 0,(short)17,(short)0,(byte)(1&0xFF));
		if(Util.arrayCompare(buffer, (short)15, MAC_BUF,(short)0, (short)4) != 0){
			JCSystem.beginTransaction();
			if(MF[(short)(fcbaddr + 6)]!= (byte)0x00)
					if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
						MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6985);
					}
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x9302);
		}
		short keyAddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)14));
		// Unlike the debit path, only 0xFFFF triggers the lookup by key ID here.
		if(keyAddr==(short)0xFFFF)
		{
			keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
			if (keyAddr==(short)(0xFFFF)||keyAddr ==(short)(0xFFFE))
				ISOException.throwIt((short)0x9403);
		}
		CalculateTACSESKEY(keyAddr);
		Util.arrayCopyNonAtomic(balance,(short)0,this.buffer,(short)0,(short)4);
		Util.arrayCopyNonAtomic(transNO,(short)0,this.buffer,(short)4,(short)2);
		Util.arrayCopyNonAtomic(transSum,(short)1,this.buffer,(short)6,(short)3);
		this.buffer[(short)9] = ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM,(short)0,this.buffer,(short)10,(short)6);
		Util.arrayCopyNonAtomic(dateandTime,(short)0,this.buffer,(short)16,(short)7);
		// TAC input is 23 bytes: balance 4, transaction number 2, amount 3, type 1, terminal
		// number 6, date and time 7.
		DEA_MAC(init,this.buffer, (short) 0,(short)23,(short)0,(byte)(1&0xFF));
		short privatetransNO;
		privatetransNO=Util.getShort(transNO,(short)0);
		privatetransNO+=1;
		Util.setShort(transNO,(short)0,privatetransNO);
		JCSystem.beginTransaction();
		RestoreCounter(fcbaddr,(byte)0);
		ProduceTransDaily();
		GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)1);
		Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
		temp[4]=(byte)(-128&0xFF);
		Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
		DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
		updataSQL("Balance",temp);
		ProduceTransProof(init,(short)0,MAC_BUF,(short)0);
		fcbaddr= Util.getShort(MF,(short)(ramShort1[0]+(short)(40)+(short)(4)));
		if(fcbaddr==(short)0xFFFF){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A82);
			}	
		fcbaddr+=18;
		if(ramByte[6] == (byte)0x00)		
			Util.arrayCopy(this.buffer,(short)0, MF, fcbaddr, (short)20);
		else
			Util.arrayCopy(this.buffer,(short)8, MF, (short)(fcbaddr+8), (short)(20-8));
		JCSystem.commitTransaction();
		ramByte[3]=(byte)0x00;
		Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
		apdu.setsendbytesLen((short)0, (short)4);
		ISOException.throwIt((short) 0x9000);
	}

	public void CMD_805C(byte[] commandData, APDU apdu, byte CMDTag) {
		final byte cgRepeat_counter_tag=(byte)0x01;
		final byte cgCounter_tag=(byte)0x02;	
		byte[] buffer = apdu.getBuffer();
		short fcbaddr;
		byte i;
		byte cmd_CLA=buffer[0];
		byte cmd_P1=buffer[2];
		byte cmd_P2=buffer[3];
		byte cmd_Lc=buffer[4];
		byte getOneByte=0x00;
		
		if(cmd_CLA!=(byte)-128)
			ISOException.throwIt((short)0x6e00);
		if(!cmEP)
		{
			// P2 01 reads the file whose address is at offset 42, P2 02 the one at offset 44.
			if((cmd_P1 != (byte)0x00)|((cmd_P2 != cgCounter_tag)&(cmd_P2 != cgRepeat_counter_tag)))
				ISOException.throwIt((short)0x6A86);
			if(cmd_Lc!=(byte)0x04)
				ISOException.throwIt((short)0x6700);
			if(cmd_P2==cgCounter_tag)
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
			else
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)2));
				
			if(fcbaddr==(short)0xFFFF)
				ISOException.throwIt((short)0x6A82);
			// verify the checksum byte that follows the first 11 data bytes
			if(MF[(short)(fcbaddr + 4)] == (byte)(12&0xFF))
			{
				// The 8-bit sum wraps, so data summing to 0x1F3 needs a check byte of 0xF3.
				for(i = 0;i < 11;i++)
					getOneByte += MF[(short)(fcbaddr + 18 + i)];
				if(getOneByte != MF[(short)(11+(fcbaddr+18))])
					ISOException.throwIt((short)0x6f00);
			}
			fcbaddr+=18;
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4),buffer,(short)1,(short)4);
			apdu.setsendbytesLen((short)1, (short)4);
			ISOException.throwIt((short)0x9000);
		}
		else
			getCMEPBalance(apdu,buffer);
	}

	/**
	 * "P1" holds header byte 3 and "P2" holds byte 4; byte 2 must be zero.
	 */
	public void getCMEPBalance(APDU apdu, byte[] buffer) {
		byte P1 = buffer[3];
		byte P2 = buffer[4];
		if(buffer[2] != 0 || (P1 != (byte)0x01 &P1 != (byte)0x02&P1 != (byte)0xA0))
			ISOException.throwIt((short)0x6A86);
		if((P1 == (byte)0x01 || P1 == (byte)0x02)&& P2 != (byte)0x04 || (P1 == (byte)0xA0 && P2 != (byte)0x07))
			ISOException.throwIt((short)0x6700);
		int fcbaddr = 0;
		if(P1 == (byte)0x01) {
			// Selector 01 reads EF01 and needs ramByte1[1] set; 02 and A0 read EF02.
			if(ramByte1[1] == (byte)0x00)
				ISOException.throwIt((short)0x6982);
			fcbaddr = (short)0xEF01;
		}
		else
			fcbaddr = (short)0xEF02;
		fcbaddr = searchFileAddrByFID((short)fcbaddr, (byte)1);
		if(fcbaddr == (short)0xFFFF)
			ISOException.throwIt((short)0x6A82);
		fcbaddr += 18;
		if(P1 == (byte)0x01){
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4), buffer, (short)0, (short)4);
			apdu.setOutgoingAndSend((short)0, (short)4);
		}
		else if(P1 == (byte)0x02)
		{
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4), init, (short)0, (short)4);
			buffer[0] = (byte)0x00;
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+8), buffer, (short)1, (short)3);
			// The 4-byte value at data+4 is compared with the 3 bytes at data+8 zero-extended;
			// 0x000100 against 0x000040 returns 0x0000C0, and a value not greater returns four
			// zeros.
			if(arrayCompare(init, (short)0, buffer, (short)0, (short)4) != (byte)1){
				Util.arrayFillNonAtomic(buffer, (short)4, (short)4, (byte)0);
				apdu.setOutgoingAndSend((short)4, (short)4);
			}
			else{
				FourBytesSub(init, buffer, init);
				apdu.setOutgoing();
				apdu.setOutgoingLength((short)4);
				apdu.sendBytesLong(init, (short)0, (short)4);
			}
		}
		else if(P1== (byte)0xA0){
			apdu.setOutgoing();
			apdu.setOutgoingLength((short)7);
			apdu.sendBytesLong(MF,(short)(fcbaddr + 4),(short)7);
		}
	}

	public void CMD_805A(APDU apdu) {
		byte[] buffer = apdu.getBuffer();
		byte cmd_CLA=buffer[0];
		byte cmd_P1=buffer[2];
		byte cmd_Lc=buffer[4];
		short Ppartam = (short)buffer[3];
		short fcbaddr=0;
		if(cmd_CLA != (byte)(0x80&0xFF))
			ISOException.throwIt((short)0x6E00);
		if(cmd_P1 != 0x00)
			ISOException.throwIt((short)0x6A86);
		// Only 1 to 7 or 9 match the type byte stored at data+8.
		if(!((Ppartam >= 1 && Ppartam <= 7) || Ppartam == (short)(0x09&0xFF)))
			ISOException.throwIt((short)0x6A86);
		if(cmd_Lc!=(byte)0x02)
			ISOException.throwIt((short)0x6700);
		apdu.setIncomingAndReceive();
		fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)(4)));
		if(fcbaddr==(short)0xFFFF)
			ISOException.throwIt((short)0x6A82);
		fcbaddr=(short)(fcbaddr+18+8);
		if(Ppartam!=MF[fcbaddr])
			ISOException.throwIt((short)0x9406);
		if(Util.arrayCompare(buffer, (short)5, MF,(short)(fcbaddr+1), (short)2)!=0)
			ISOException.throwIt((short)0x9406);
		// Returns the 8 bytes at data+12 once the type and the two data bytes match.
		Util.arrayCopyNonAtomic(MF,(short)(fcbaddr + 4),buffer,(short)0, (short)8);
		apdu.setsendbytesLen((short)0, (short)8);
		ISOException.throwIt((short)0x9000);
	}

	public short getVarRecordTAGandLentch(short files, short record)
	{
		// Record numbers run from 1 to the count held at files+9.
		if(record>MF[(short)(files +9)] || record<=0)
			ISOException.throwIt((short)0x6A83);
		int recordAddr=getRecordByRecNo(files, record);
		if(recordAddr == -1)
			ISOException.throwIt((short)0x6A83);
		// The result is built from the first two bytes of the record.
		return((short)((MF[recordAddr]<<8)|(MF[(short)++recordAddr])));
	}
	
	public void UPDATE_CAPP_WRBuffer(byte[] APDUBuf)
	{
		if (((short)(APDUBuf[(short)4]&0xFF) > ramShort[5])){
     		ISOException.throwIt((short)0x6A84);
     }
  	// Lc must be exactly two more than the length byte at offset 6.
  	if (((short)(APDUBuf[(short)4]&0xFF)) - (short)(APDUBuf[(short)6]&0xFF) != (short)2){	
  		ISOException.throwIt((short)0x6A80);
	}
	// The record is padded with zeros to ramShort[5] bytes; Lc 10 with ramShort[5] 16 zeroes 6
	// bytes and sets the length byte to 14.
	APDUBuf[6]=(byte)(ramShort[5]-(short)2);
	short cacheLen_ofs = 30;
	short issuerCMDdataLen=(short)(APDUBuf[(short)4]&0xFF);
	Util.arrayFillNonAtomic(APDUBuf,(short)(5+issuerCMDdataLen),(short)(((short)(ramShort[5]&0xFF))-issuerCMDdataLen),(byte)0);
	// skip past the entries already cached: SFI, record number, length, data
	for(byte capp_session_num = 0;capp_session_num<capp_cache_num[(short)0];capp_session_num++){
			cacheLen_ofs+=(short)(((short)(buffer[(short)(cacheLen_ofs+2)]&0xFF))+3);
	}
	// The new entry, 3-byte header plus ramShort[5] data bytes, must end by offset 285.
	if((short)(cacheLen_ofs+3+ramShort[5])>285)
		{
		ISOException.throwIt((short)0x6A84);
		}
	// Header order is SFI, record number, length, matching the replay loop in CMD_8054.
	buffer[(short)(cacheLen_ofs+0)]=(byte)(ramByte[7]&0xFF);
	buffer[(short)(cacheLen_ofs+1)]=(byte)(ramShort[6]&0xFF);
	buffer[(short)(cacheLen_ofs+2)]=(byte)(ramShort[5]&0xFF);
	Util.arrayCopyNonAtomic(APDUBuf,(short)5,buffer,(short)(cacheLen_ofs+3),ramShort[5]);
	capp_cache_num[(short)0]++;

	}

    /**
     * Success, like every error, is signalled by throwing ISOException, here with 0x9000. Nothing
     * after a throwIt call runs.
     */
    public void CMD_80DC(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte P1 = apduBuf[2];
        byte P2 = apduBuf[3];
        byte CLA = apduBuf[0];
        byte p3 = apduBuf[4];
        short reg_addr;

        if (CLA != (byte) 0 && CLA != (byte) 4 && CLA != (byte) 128) {
            ISOException.throwIt((short) 0x6E00);
        }

        // SFI is the top five bits of P2 and the low three bits select the mode. For example, P2 =
        // 0xBC gives SFI 0x17 and mode 4.
        byte SFI = (byte) ((P2 & 0xF8) >> 3);
        // Mode 4 (P1 is a record number) is allowed only when ramByte[5] masked with 0xF6 equals
        // 0x06 or C9_Flag[5] is 1. Otherwise only mode 0 (P1 matched against the record's first
        // byte) is allowed.
        if (((ramByte[5] & (byte) 0xF6) == (byte) 0x06) || (C9_Flag[5] == 1)) {
            if ((P2 & (byte) 0x07) != 4) {
                if ((P2 & (byte) 0x07) != 0) {
                    ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
                }
            }
        } else {
            if ((P2 & (byte) 0x07) != 0) ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }

        // p3 is a signed byte, so this rejects only lengths 0 and 1; lengths 0x80 to 0xFF are
        // negative and pass because bit 7 is set.
        if (p3 < (byte) 0x02 && (p3 & (byte) 0x80) == (byte) 0x00) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }

        apdu.setIncomingAndReceive();

        // ramByte[3] must be 0x08 or 0x09. Each successful update sets it to 0x09, so updates can
        // be repeated.
        if ((ramByte[3] != (byte) 0x08) && (ramByte[3] != (byte) 0x09)) {
            ISOException.throwIt((short) 0x6901);// ERR_CMDNOTALLOWED;
        }
        if (((ramByte[5] & (byte) 0xF6) != (byte) 0x06) && (C9_Flag[5] != 1)) {
            reg_addr = searchFileAddrBySFI(SFI, (byte) 0x00);
            if (reg_addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            if ((MF[(short) (reg_addr + 2)] & (byte) 0x07) != (byte) 0x04) {
                ISOException.throwIt((short) 0x6981);// ERR_BADFILETYPE;
            }
            ramByte[7] = SFI;
            ramByte[9] = P1;
            // Records are numbered from 1 up to the count byte at MF[reg_addr + 9]. The first
            // record whose first byte equals P1 is updated.
            for (byte k = (byte) 1; k <= MF[(short) (reg_addr + 9)]; k++) {
                short addr_buff = getRecordByRecNo(reg_addr, (short) k);
                if (addr_buff == -1) {
                    ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                }
                if (ramByte[9] == MF[addr_buff]) {
                    ramShort[6] = (short) k;
                    // The unsigned length byte plus its two-byte header. For example, 0x1E gives
                    // 32.
                    ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                            & (short) 0xFF) + (short) 0x02)); // 记录长度
                    // A record whose third byte is 0x01 is refused before the write buffer is
                    // touched.
                    if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                        ISOException.throwIt((short) 0x9407);
                    }
                    UPDATE_CAPP_WRBuffer(apduBuf);
                    ramByte[3] = (byte) 0x09;
                    ISOException.throwIt((short) 0x9000);
                    return;
                }
            }
            ISOException.throwIt((short) 0x6A83); //ERR_RECORDNOTFOUND;
        } else {
            // An SFI of 0 is replaced by 0x17 only in this mode.
            if (SFI == (byte) 0)
                SFI = (byte) 0x17;
            reg_addr = searchFileAddrBySFI(SFI, (byte) 0x00);
            if (reg_addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            if ((MF[(short) (reg_addr + 2)] & (byte) 0x07) != (byte) 0x04) {
                ISOException.throwIt((short) 0x6981);// ERR_BADFILETYPE;
            }
            ramByte[7] = SFI;
            if (((byte) (P2 & (byte) 0x07)) == 0) {
                ramByte[9] = P1;
                for (byte k = (byte) 1; k <= MF[(short) (reg_addr + 9)]; k++) {
                    short addr_buff = getRecordByRecNo(reg_addr, (short) k);
                    if (addr_buff == -1) {
                        ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                    }
                    if (ramByte[9] == MF[addr_buff]) {
                        ramShort[6] = (short) k;
                        // 取记录长度
                        ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                                & (short) 0xFF) + (short) 0x02));
                        if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                            ISOException.throwIt((short) 0x9407);
                        }
                        UPDATE_CAPP_WRBuffer(apduBuf);
                        ramByte[3] = (byte) 0x09;
                        ISOException.throwIt((short) 0x9000);
                        return;
                    }
                }
                ISOException.throwIt((short) 0x6A83); //ERR_RECORDNOTFOUND;
            } else {
                // In mode 4, P1 is the record number itself, and the match byte is read from the
                // record instead.
                short addr_buff = getRecordByRecNo(reg_addr, (short) P1);
                if (addr_buff == -1) {
                    ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                }
                ramByte[9] = MF[addr_buff];
                ramShort[6] = (short) P1;
                // 取记录长度
                ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                        & (short) 0xFF) + (short) 0x02));
                if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                    ISOException.throwIt((short) 0x9407);
                }
                UPDATE_CAPP_WRBuffer(apduBuf);
                ramByte[3] = (byte) 0x09;
                ISOException.throwIt((short) 0x9000);
            }
        }
    }

    /**
     * Builds a 33-byte record in buffer[48..80]: 1+1+4+2+6+7+4+4+4 = 33 = 0x21. Each tag array
     * needs at least 4 bytes, and buffer needs at least 81.
     */
    public void PrepareSpecialDaily(byte[] tag81, byte[] tag82, byte[] tag83) {
        // 0x01异常类型时间
        buffer[48] = ramByte[0];
        buffer[49] = (byte) 0x01;
        // 0x02异常时交易余额
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 50, (short) 4);
        // 0x03终端交易序列计数器
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 54, (short) 2);
        // 0x04终端机编号
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 56, (short) 6);
        // 0x05交易日期时间
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 62, (short) 7);
        // 0x81
        Util.arrayCopyNonAtomic(tag81, (short) 0, buffer, (short) 69, (short) 4);
        // 0x82
        Util.arrayCopyNonAtomic(tag82, (short) 0, buffer, (short) 73, (short) 4);
        // 0x83
        Util.arrayCopyNonAtomic(tag83, (short) 0, buffer, (short) 77, (short) 4);

        short reg_addr;
        reg_addr = searchFileAddrBySFI((byte) 0x14, (byte) 0x01);
        if (reg_addr == -1) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }

        appendCycRecord(reg_addr, buffer, (short) 48, (short) 0x21);
    }

    /**
     * CLA must be 0x80. P1 2 returns ramByte[3] and P1 1 returns ramByte1[1], one byte each; any
     * other P1 gives 0x6A86.
     */
    public void CMD_8088(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        if ((apduBuf[(short) 0]) != (byte) 0x80) {
            ISOException.throwIt((short) 0x6E00);
        }
        if (apduBuf[(short) 2] == 2) {
            apduBuf[(short) 0] = ramByte[3];
            apdu.setsendbytesLen((short) 0, (short) 1);
            ISOException.throwIt((short) 0x9000);
        } else if (apduBuf[(short) 2] == 1) {
            apduBuf[(short) 0] = ramByte1[1];
            apdu.setsendbytesLen((short) 0, (short) 1);
            ISOException.throwIt((short) 0x9000);
        } else {
            ISOException.throwIt((short) 0x6A86);
        }
    }

    public void creditForLoad(byte[] apduBuf, byte isEtc) {
        short reg_addr, recAddr;
        byte[] m_buf1 = new byte[8];
        reg_addr = Util.getShort(MF,
                (short) (ramShort1[0] + (short) 0x28));
        if ((apduBuf[(short) 2] != (byte) 0) || (apduBuf[(short) 3] != (byte) 0)) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        // Lc must be 11: 7 bytes of date and time at offset 5, then 4 MAC bytes at offset 12.
        if ((short) (apduBuf[(short) 4] & (byte) 0xff) != (short) 0x0B) {
            ISOException.throwIt((short) 0x6700);// ERR_WRONGLENGTH;
        }
        // The credit runs only when ramByte[3] is 0x01; it is cleared to 0x00 at the end.
        if (ramByte[3] != 0x01) {
            ISOException.throwIt((short) 0x6901);// ERR_CMDNOTALLOWED;
        }
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);
        Util.arrayCopyNonAtomic(apduBuf, (short) 5, dateandTime, (short) 0,
                (short) 7);
        Util.arrayCopyNonAtomic(apduBuf, (short) 12, MAC_BUF, (short) 8,
                (short) 4);
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 6,
                (short) 4);
        buffer[(short) 10] = ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 11,
                (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 17,
                (short) 7);
        // MAC input is buffer[6..23]: amount (4), ramByte[0] (1), machineNUM (6), dateandTime (7)
        // = 18 bytes. The result is compared with the received 4 bytes against MAC_BUF[0..3].
        DEA_MAC(init, buffer, (short) 6, (short) 18, (short) 0, (byte) 0x01);
        if (Util.arrayCompare(apduBuf, (short) 12, MAC_BUF, (short) 0,
                (short) 4) != (byte) 0) {
            // The transaction is committed before each throw. Otherwise the uncaught exception
            // would leave it open, and the counter and lock-bit changes would be rolled back.
            JCSystem.beginTransaction();
            if (MF[(short) (reg_addr + 6)] != (byte) 0x00) {
                if (DeduceCounter(reg_addr, (byte) 0x00) == 0x00) {
                    MF[(short) (ramShort1[0] + (short) 0x07)] |= (byte) 0x01;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x6985);// ERR_APPLOCK;
                }
            }
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9302);
        }
        short addr = Util.getShort(MF,
                (short) (ramShort1[0] + (short) 0x28 + (short) 0x0E));
        // A stored key address of -1 or -2 means none is cached. The key is then looked up by KID
        // 0x25 and the index that initTrans saved in ramByte[2].
        if ((addr == -1) || (addr == -2)) {
            addr = getRecordByKID((byte) 0x25, ramByte[2]);
            if ((addr == -1) || (addr == -2)) {
                ISOException.throwIt((short) 0x9403);// ERR_NOMATCHINGKEY;
            }
        }
        // 计算圈存过程密钥
        CalculateTACSESKEY(addr);
        // 记录圈存交易前的金额和交易序列号
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 0,
                (short) 4);
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 4,
                (short) 2);
        // This second MAC covers buffer[0..23]: balance (4) and transNO (2), followed by the 18
        // bytes placed at offset 6 for the first check. Those bytes must not be changed in
        // between.
        DEA_MAC(init, buffer, (short) 0, (short) 24, (short) 0, (byte) 0x01);
        short tmp_cc;
        // The counter is incremented only after the MAC, so the MAC uses the old value. The short
        // cast wraps 0xFFFF to 0x0000 when the two bytes are written back.
        tmp_cc = (short) (Util.getShort(transNO, (short) 0) + 1);
        Util.setShort(transNO, (short) 0, tmp_cc);
        if (isEtc != (byte) 0x02) {
            JCSystem.beginTransaction();
            RestoreCounter(reg_addr, (byte) 0x00);
            // 计算圈存MAC2并写记录、详单
            {
                api_AppendHLHTDetail();
                GetEDEPETBalance(ramByte[(short) 6], (byte) 0x01,
                        (byte) 0x01);
                ProduceTransProof(init, (short) 0, MAC_BUF, (short) 0);
            }
            addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x04));
            if (addr == -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            // When ramByte[6] is 0x00 the whole 20-byte record is rewritten. Otherwise only its
            // last 12 bytes are rewritten and the first 8 are kept.
            recAddr = (short) (addr + (short) 0x12); //+recNo+recLen
            //刷新记录...
            if(ramByte[6] == (byte)0x00)
                Util.arrayCopy(buffer, (short) 0, MF, recAddr, (short) 20);
            else
                Util.arrayCopy(buffer, (short) 8, MF, (short) (recAddr + (short) 8), (short) 12);
            //刷新余额
            if(ramByte[6] == (byte)0x00)
            {
                // The 4 balance bytes are padded to one 8-byte block with 0x80 and three zeros
                // before encryption.
                Util.arrayCopyNonAtomic(balance, (short) 0, m_buf1, (short) 0, (short) 4);
                m_buf1[4] = (byte)0x80;
                Util.arrayFillNonAtomic(m_buf1, (short) 5, (short) 3, (byte) 0);
                DEA_Encrypt_tran(m_buf1,(short)0,(short)8,tokenKey,(short)0,(short)0);
                updataSQL("Balance", m_buf1);
            }
            JCSystem.commitTransaction();
        } else {
            RestoreCounter(reg_addr, (byte) 0x00);

            addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x04));
            if (addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            //记录记录文件端口-电子存折中
            Buf8052[0] = (byte)0x01;
            Buf8052[1] = (byte)0x00;
            Buf8052[2] = (byte)(addr >> (byte) 8);
            Buf8052[3] = (byte)(addr);
            Buf8052[4] = ramByte[0];
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (5), (short) (2));
            Buf8052[7] = (byte)(0x01);
            Util.arrayCopyNonAtomic(init, (short) (0), Buf8052, (short) (8), (short) (4));
            Util.arrayCopyNonAtomic(MAC_BUF, (short) (0), Buf8052, (short) (12), (short)(4));
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (16), (short) (2));
            Util.arrayCopyNonAtomic(balance, (short) (0), Buf8052, (short) (18), (short) (4));
            //记录记录文件端口-圈存交易明细文件中
            reg_addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x0A));
            if (reg_addr == -1) {
                // Only this error path clears ramByte[3] before throwing.
                ramByte[3] = 0x00;
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            Buf8052[23] = (byte)(reg_addr >> (byte)8);
            Buf8052[24] = (byte)(reg_addr);
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (25), (short) (2));
            // Detail record: 2 + 3 + 4 + 1 + 6 + 7 = 23 bytes at offsets 25..47, the length
            // appended by AirProcess8052.
            Util.arrayCopyNonAtomic(overDrawLimit, (short) 1, Buf8052, (short) (27), (short) 3);
            Util.arrayCopyNonAtomic(transSum, (short) 0, Buf8052, (short) 30, (short) 4);
            Buf8052[34] = ramByte[0];
            Util.arrayCopyNonAtomic(machineNUM, (short) 0, Buf8052, (short) 35, (short) 6);
            Util.arrayCopyNonAtomic(dateandTime, (short) 0, Buf8052, (short) 41, (short) 0x07);
            // 圈存金额密文更新
            Util.arrayCopyNonAtomic(balance, (short) 0, m_buf1, (short) 0, (short) 4);
            m_buf1[(short) 4] = (byte) 0x80;
            Util.arrayFillNonAtomic(m_buf1, (short) 5, (short) 3, (byte) 0);
            DEA_Encrypt_tran(m_buf1, (short) 0, (short)8, tokenKey, (short) 0, (short) 0);
            Util.arrayCopyNonAtomic(m_buf1, (short) (0), Buf8052, (short) 48, (short) 8);
            // The second flag byte is set last, after every field is filled. AirProcess8052 acts
            // only when both flags are 0x01, so it never reads a half-built buffer.
            Buf8052[1] = (byte)0x01;
        }
        ramByte[3] = 0x00;
        Util.arrayCopyNonAtomic(MAC_BUF, (short) 0, apduBuf, (short) 0,
                (short) 4);
    }

    /*
     * @AirProcess：扫码圈存需要进行的特殊处理
     * @return:true:有扫码圈存存在 false：不存在扫码圈存
     */
    public boolean AirProcess8052() {
        byte[] cnt = new byte[8];
        short ret = 0x00;
        if((Buf8052[1] == (byte)0x01)&&(Buf8052[0] == (byte)0x01)){
            JCSystem.beginTransaction();
            ret = Util.getShort(Buf8052, (short) (2 + 21));
            appendCycRecord(ret, Buf8052, (short) (23 + 2), (short) 23);
            // 更新相关文件记录
            ret = Util.getShort(Buf8052, (short) (2));
            ret = (short) (ret + 0x12); //18  _recLen+recNo+recLen+FileCR+TransCounter
            // The 12 bytes at 4..15 go to record offset 8, the counter to offset 2, and the
            // balance to offset 4. This rebuilds the same 20-byte record that the non-deferred
            // path writes.
            Util.arrayCopy(Buf8052, (short) 4, MF, (short) (ret + 0x08), (short) 12);
            Util.arrayCopy(Buf8052, (short) (0x10), MF, (short) (ret + 0x02), (short) 2);
            Util.arrayCopy(Buf8052, (short) (0x12), MF, (short) (ret + 0x04), (short) 4);
            Util.arrayCopyNonAtomic(Buf8052, (short) (48), cnt, (short) (0), (short) (8));
            saveInEnd();
            if(ramByte[6] == (byte)0x00)
                updataSQL("Balance", cnt);
            // The flags are cleared inside the transaction, before commit, so the staged data is
            // applied once.
            Buf8052[1] = (byte)0x00;
            Buf8052[0] = (byte)0x00;
            JCSystem.commitTransaction();
            return true;
        }
        return false;
    }

    public short initTrans(byte[] cmdData) {
        byte tag=0;
        byte subTag=0;

        // cmdData is the raw APDU: P1 selects the transaction type, P2 is the sub-type, and byte 5
        // is the key index.
        tag=cmdData[2];
        subTag=cmdData[3];
        //保存密钥索引
        ramByte[2]=cmdData[5];

        // Type 0x04 carries no amount, so machineNUM starts at offset 6 instead of 10.
        if (tag != (byte) 0x04) {
            Util.arrayCopyNonAtomic(cmdData, (short) 6, transSum, (short) 0, (short) 4);
            Util.arrayCopyNonAtomic(cmdData, (short) 10, machineNUM, (short) 0, (short) 6);
        } else
        {
            Util.arrayCopyNonAtomic(cmdData, (short) 6, machineNUM, (short) 0,
                    (short) 6);
        }
        ramShort[1] = Util.getShort(MF, (short) (ramShort1[0] + (short) 0x28 + (short) 0x08));

        if ((ramShort[1] == -1)) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }
        if (Util.getShort(MF, (short) (ramShort1[0] + (short) 0x28 + (short) 0x04)) == -1) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }
        // Skips the 0x12-byte header. Sub-type 0x02 advances 4 more bytes.
        ramShort[1] += (short) 0x12; //_recLen+recNo+recLen+FileCR+TransCounter
        if (subTag == (byte) 0x02) {
            ramShort[1] += (short) 0x04;
        }
        // init is zeroed before every initialisation and reused by the MAC steps that follow.
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);
        switch (tag) {
            case (byte) 0x00:
                /**
                 * 由CLOUDNO向云平台申请下载圈存密钥
                 */
            {
                hceCardKeyRequest mHceCardKeyRequest = new hceCardKeyRequest();
                mHceCardKeyRequest.setATC(EDV3APPFactory.getQuancunUpdateATC(HBApplication.getInstance(),mContext));
                if(mContext == null) {
                    try {
                        mHceCardKeyRequest.setCLOUDNO(DBOftenMethod.quertyDBData(this,"CLOUDNO").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        mHceCardKeyRequest.setCLOUDNO(DBOftenMethod.quertyDBData(this,"CLOUDNO").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mHceCardKeyRequest.setORGID(HBApplication.getOrgId());
                Thread thread =new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        YJTHCEImpl.getInstance().hceCardQuancunKey(HBApplication.getInstance(),HBApplication.getInstance().mContext,mHceCardKeyRequest,new HceCardKeyCallBack());
                    }
                };
                thread.start();
                try {
                    //子线程插队执行完毕才回到主线程
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                IntializeLoad(cmdData);
            }
            return 0x10;
            case (byte) 0x07:
                if (cmEP) {
                    IntializeUpdate(cmdData);
                    return 0x13;
                }
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            case (byte) 0x04:
                if (!cmEP) {
                    IntializeUpdate(cmdData);
                    return 0x13;
                }
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            case (byte) 0x01:
                IntializePurchase(cmdData);
                break;
            case (byte) 0x03:
                IntializeCAPP(cmdData);
                capp_cache_num[0] = 0;
                break;
            case (byte) 0x02:
                IntializeWithdraw(cmdData);
                break;
            case (byte) 0x05:
                IntializeUnload(cmdData);
                return 0x10;
            default:
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
                return 0;
        }
        return 0x0F;
    }
    /**
     * Records the outcome of the key download started in initTrans.
     */
    class HceCardKeyCallBack implements CallbackAggregation.DataCallBack {
        @Override
        public void onSuccess(String result) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onSuccess ------ result = " + result);
            hasDownloadQuancunKey = true;
        }
        @Override
        public void onFailure(int code, String errorMsg) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onFailure------ errorMsg = " + errorMsg);
            hasDownloadQuancunKey = false;
        }
    }

    public void CMD_00C0(APDU apdu) {
        // Refused when the byte at offset 2 is 0x38 and the low two bits at offset 7 are 0b10.
        if (((MF[(short) (ramShort1[0] + (short) 0x02)] & (byte) 0xFF) == (byte) 0x38)
                && ((MF[(short) (ramShort1[0] + (short) 0x07)] & (byte) 0x03) == (byte) 0x02)) {
            ISOException.throwIt((short) 0x9303);// ERR_APPLOCKED;
        }
        byte[] apduBuf = apdu.getBuffer();
        if (apduBuf[(short) 0] != (byte) 0x00)
            ISOException.throwIt((short) 0x6E00);
        if (apduBuf[(short) 2] != (byte) 0x00 || apduBuf[(short) 3] != (byte) 0x00)
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        if (ramByte[1] == (byte) 0)
            ISOException.throwIt((short) 0x6F00);// ERR_NOCACHEDATA;
        // Clearing the flag makes the cached response readable only once.
        ramByte[1] = 0;
        // Sends the length byte plus a 2-byte header. For example, buffer[1] = 0x1C sends 30
        // bytes; the mask wraps 0xFE to 0 and 0xFF to 1.
        short len = (short) (((short) buffer[(short) 1] + (short) 0x02) & (short) 0xFF);
        System.arraycopy(buffer, (short) 0, apduBuf, (short) 0, len);
        apdu.setsendbytesLen((short) 0, len);
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_80DF(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];
        if (p1 != (byte) 0 || p2 != (byte) 0) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        if (p3 != (byte) 0) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }
        apdu.setIncomingAndReceive();
        // Lc must be 0; the command only sets the flag.
        OpenCard_flag = 0x01;
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_8002(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte CLA = apduBuf[0];
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];

        if (CLA != (byte) 0x80)
            ISOException.throwIt((short) 0x6E00);
        if (p1 != (byte) 0 || p2 != (byte) 0) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        if (p3 != (byte) 10) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }

        apdu.setIncomingAndReceive();

        // Bit 2 of MF[9] must be set. For example, 0x04 passes and 0x03 fails.
        if ((byte) ((MF[9]) >> 2 & 0x01) != 1) {
            ISOException.throwIt((short) 0x6982);
        }
        // All 10 bytes are stored, but CMD_80CA and api_getMAC1Offline use only bytes 1..9.
        Util.arrayCopy(apduBuf, (short) (5), ZJB_Number, (short) 0x00, (short) 10); //ZJB_Number
        ISOException.throwIt((short) 0x9000);
    }

    public void CMD_80CA(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];
        // P1P2 9F7D returns the 6-byte version data; Le may be 0 or 6.
        if (p1 == (byte) 0x9F && p2 == (byte) 0x7D) {
            if (p3 != 0 && p3 != 6) {
                ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
            }
            Util.arrayCopy(Version_inf, (short) (0), apduBuf, (short) 0, (short) 6);
            apdu.setsendbytesLen((short) 0, (short) 6);
        } else {
            // The flag stays 0 unless the 9 bytes are actually returned.
            g_tradeFlag[0] = 0;
            if (p1 != (byte) 0 || p2 != (byte) 0)
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            if (p3 != 9)
                ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
            /*获取ZJB号码*/
            Util.arrayCopy(ZJB_Number, (short) 1, apduBuf, (short) 0, (short) 9);
            apdu.setsendbytesLen((short) 0, (short) 9);
            g_tradeFlag[0] = 1;
        }
        ISOException.throwIt((short) 0x9000);
    }

    public void api_getMAC1Offline() {
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 0, (short) 4);
        buffer[(short) 4] = ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 5, (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 11, (short) 7);
        Util.arrayCopyNonAtomic(ZJB_Number, (short) 1, buffer, (short) 18, (short) 9);
        // MAC input is buffer[0..26]: 4 + 1 + 6 + 7 + 9 = 27 bytes. This overwrites the start of
        // buffer.
        DEA_MAC(init, buffer, (short) 0, (short) 27, (short) 0, (byte) 0x01);
    }

    /**
     * 3DES ECB 加密或解密（desMode 为 0 时加密，否则解密），结果写回 data 的原位置
     */
    public byte[] DEA_Encrypt_tran(byte[] data, short offset, short keyLen, byte[] keyData, short pos, short desMode) {
        byte[] mKey = new byte[16];
        byte[] cmdBuffer = new byte[keyLen];
        byte[] encData = null;
        Util.arrayCopyNonAtomic(data, offset, cmdBuffer, (short) 0, keyLen);
        Util.arrayCopyNonAtomic(keyData, pos, mKey, (short) 0, (short) 16);
        if (desMode == 0) {
            encData = DesAlgorthm.encryptDESede(cmdBuffer, mKey, "DESede/ECB/NoPadding");
        } else {
            encData = DesAlgorthm.decryptDESede(cmdBuffer, mKey, "DESede/ECB/NoPadding");
        }
        Util.arrayCopyNonAtomic(encData, (short) 0, data, offset, keyLen);
        return data;
    }

    /**
     * 安装通道密钥
     */
    public void CMD_80F5(APDU apdu) {
        byte[] buf = apdu.getBuffer();
        byte secCLA = (byte) 0x80;
        byte secP1;
        byte secP2;

        byte bCla = buf[0];
        secP1 = buf[2];
        secP2 = buf[3];
        byte lc = buf[4];

        byte[] datakey = new byte[16];
        byte[] datakey12 = new byte[14];
        byte[] datakey3 = new byte[22];
        byte[] dataRegTime = new byte[6];

        if (bCla != secCLA) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        if (secP1 != 0x00) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        if (secP2 < 0x00 || secP2 > 0x03) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        apdu.setIncomingAndReceive();
        if (secP2 == 0x00) {
            if (lc != 0x10) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey, (short) 0x00, lc);
            updataSQL("tokenKey", datakey);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x01) {
            if (lc != 0x0E) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey12, (short) 0x00, lc);
            // 模5+1
            int num = Util.getShort(buf, (short) 5) & 0x0000FFFF;
            int loadNum = (num % (5)) + 1;
            switch (loadNum) {
                case 1:
                    updataSQL("load1", datakey12);
                    break;
                case 2:
                    updataSQL("load2", datakey12);
                    break;
                case 3:
                    updataSQL("load3", datakey12);
                    break;
                case 4:
                    updataSQL("load4", datakey12);
                    break;
                case 5:
                    updataSQL("load5", datakey12);
                    break;
            }
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x02) {
            if (lc != 0x14) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey3, (short) 0x00, lc);
            updataSQL("purchase1", datakey3);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x03) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, dataRegTime, (short) 0x00, lc);
            updataSQL("regTime", dataRegTime);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        }

    }

    /**
     * 读取设备信息（P2=1 Mac地址，P2=2 IMEI）
     */
    public void CMD_80F6(APDU apdu) {
        byte[] buf = apdu.getBuffer();
        byte secCLA = (byte) 0x80;
        byte secP1;
        byte secP2;

        byte bCla = buf[0];
        secP1 = buf[2];
        secP2 = buf[3];
        byte lc = buf[4];

        if (bCla != secCLA) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        if (secP1 != 0x00) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        if (secP2 < 0x01 || secP2 > 0x03) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        apdu.setIncomingAndReceive();
        if (secP2 == 0x01) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            String mac = UtilTool.getMacAddress(EDV3App.this);// Mac地址6byte
            byte[] macHex = HandleData.HexString2Bytes(mac);
            return;
        } else if (secP2 == 0x02) {
            if (lc != 0x08) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            String IMEI = UtilTool.getIMEI(EDV3App.this);// IMEI 8byte
            byte[] IMEIHEX = HandleData.HexString2Bytes(IMEI);
        } else if (secP2 == 0x03) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
        }
    }

    /**
     * 联机HCE密钥消耗通知回调
     */
    class LukStatesCallBack implements CallbackAggregation.DataCallBack {

        @Override
        public void onSuccess(String errormsg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送成功");
        }

        @Override
        public void onFailure(int code, String errormsg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送失败");
        }

    }

    /** The initial file system image of the e-purse (fileSystem). */
    public byte[] ReadMFdata(Context context) {
        return HandleData.HexString2Bytes(fileSystem);
    }

    /** A DF has been selected: no transaction is initialised and no challenge is pending in it. */
    public void setSelectRamVar() {
        ramByte[3] = 0;
        ramByte[4] = 0;
    }

    /** The balance kept in the database ("Balance"), else the one read from the card. */
    public byte[] ReadBalance() {
        byte[] stored = queryData("Balance");
        return stored == null || stored.length < 4 ? balance : stored;
    }

    /**
     * The load key of the server ("load" record: ATC 2, random 4, session key 8): its random is the
     * card's random of this load and its key the session key of MAC1/MAC2. 9403 when there is none.
     */
    public void FindloadKey() {
        byte[] load = queryData("load");
        if (load == null || load.length < 14)
            ISOException.throwIt((short) 0x9403);
        Random[0] = 4;
        Util.arrayCopyNonAtomic(load, (short) 2, Random, (short) 1, (short) 4);
        Util.arrayCopyNonAtomic(load, (short) 6, SESKEY, (short) 0, (short) 8);
    }

    /**
     * The purchase key in force: the pushed purchase1/purchase2 (end date 4 + key 16) that ends
     * last and not before today, else the key of the personalisation (preferences "PurchaseKey").
     * 9403 when there is none.
     */
    public void FindpurchaseKey() {
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        byte[] best = null;
        for (int i = 1; i < 3; i++) {
            byte[] record = queryData("purchase" + i);
            if (record == null || record.length < 20) continue;
            String end = HandleData.bytesToHexString1(java.util.Arrays.copyOf(record, 4));
            if (end.compareTo(today) >= 0 && (best == null
                    || end.compareTo(HandleData.bytesToHexString1(java.util.Arrays.copyOf(best, 4))) > 0))
                best = record;
        }
        if (best != null) {
            Util.arrayCopyNonAtomic(best, (short) 4, PurchaseKey, (short) 0, (short) 16);
            return;
        }
        android.content.Context context = mContext != null ? mContext : HBApplication.mContext;
        String key = context.getSharedPreferences("PurchaseKey", Context.MODE_PRIVATE).getString("PurchaseKey", null);
        if (key == null || key.length() < 32)
            ISOException.throwIt((short) 0x9403);
        Util.arrayCopyNonAtomic(HandleData.HexString2Bytes(key), (short) 0, PurchaseKey, (short) 0, (short) 16);
    }

    /** Appends the transaction's detail (the 23-byte daily record) to the card's cyclic detail file. */
    public void api_AppendHLHTDetail() {
        ProduceTransDaily();
    }
}
