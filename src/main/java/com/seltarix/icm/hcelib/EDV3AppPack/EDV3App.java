package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.nfc.cardemulation.HostApduService;
import com.hb.hce.service.PBOCService;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;

import javacard.framework.AID;
import javacard.security.DESKey;
import javacard.security.RandomData;
import javacard.security.Signature;

import javax.crypto.Cipher;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Android delivers each incoming APDU to this HostApduService. The instance fields carry card
 * state from one command to the next for as long as the service lives.
 */
public class EDV3App extends HostApduService {

    /**
     * This stays null until a value is assigned. Code that reads it must handle the unset case.
     */
    private String Now_atc = null;

    /**
     * This is static, unlike the other card buffers. Every instance in the process shares one MF,
     * while buffer, balance and the rest belong to each instance.
     */
    public static byte[] MF;
    public AID selectedAID;
    public byte[] buffer;
    public byte[] buffer1;
    public short sizeOfMF;
    public byte[] ZJB_Number;
    public byte[] Buf8052;
    public short[] gLength;
    public short[] big1;
    public short[] big2;
    public byte[] VarCurrentRec;
    public byte cardLock = (byte) 0x00;
    public byte OpenCard_flag = (byte) 0x01;
    public byte[] init;
    public byte[] SESKEY;
    public byte[] g_tradeFlag;
    public short[] ADFadd;
    public byte[] overDrawLimit;
    public byte[] dateandTime;
    public byte[] machineNUM;
    public byte[] balance;
    public byte[] transSum;
    public byte[] transNO;
    public byte[] capp_cache_num;
    public byte[] tillTransNO;
    public short Uifreepointer = 0x00;
    private Context mContext;
    public DESKey deskey;
    public DESKey deskey16;
    public Cipher cipherECB;
    public Signature MACcalculate;
    public Signature MACcalculate16;
    public RandomData randomData;
    public byte[] Random;
    public boolean cmEP;
    public short[] keySer;
    public byte[] MAC_BUF;
    public byte[] ramByte;// 暂存数据缓冲区
    public byte[] ramByte1;// 暂存数据缓冲区
    public short[] ramShort;
    public short[] ramShort1;
    private byte[] tempBytes = new byte[]{0x00};
    public byte[] INS_save;// 暂时保存INS的区域
    public byte[] MasterKey_flag;
    public byte[] C9_Flag;
    public byte[] KeyPurviewEffective;// 密钥权限标识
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
    private static DBManager.DBOpenCloseHelper helper;
    public SQLiteDatabase sqliteDB;
    //SW1SW2 错误码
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
    /**
     * This has the same value, 0x88, as Int_Authentication. The INS byte alone cannot tell the two
     * commands apart, so whatever dispatches on INS needs some other field or state to choose
     * between them.
     */
    public final byte GET_TRANSSTATUS = (byte) 0x88;
    public final byte GET_LOCK_PROOF = (byte) 0xCA;
    public final byte Write_ZJB_Number = (byte) 0x02;
    public final byte write_personal_data = (byte) 0xF5;
    //密钥类型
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
    public final byte G_LOCK = (byte) 0x91;
    public final byte D_UNLOCK = (byte) 0x93;
    public final byte G_UNLOCK = (byte) 0x95;
    // 应用类型编码
    public final byte APP_PBOC = (byte) 0x01;            //标准PBOC
    public final byte APP_PETROL = (byte) 0x11;      //石油公司天然气EDSP电子钱包应用
    public final byte APP_HLHT = (byte) 0x06;
    public final byte APP_ZJB = (byte) 0x08;              //钻井版电子钱包
    public final byte APP_JTB = (byte) 0x10;              //交通版电子钱包
    // 电子钱包标识
    public final byte FLAG_ED = 0x01;
    public final byte FLAG_ET = 0x02;
    public final byte FLAG_EB = 0x08;
    // 是否联机
    public final byte FLAG_ONLINE = 0x01;
    // 是否第一次写记录
    public final byte FLAG_WRITE = 0x01;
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
    public final byte DFHeadLen = 32;
    public final byte EFHeadLen = 18;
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
    public final byte[] Version_inf = new byte[]{0x14, 0x12, 0x02, (byte) 0xED, (byte) 0x82, 0x17};
    public final byte DAMK_KEY_INDEX = 0x00; // 电子现金当前使用密钥索引
    public final byte EDU1 = 0x11; // 单笔交易限额文件
    public final byte TRANS_KEY_VERIFY = 0x04; // 传输密钥认证
    // 初始文件系统镜像（十六进制）
    private static final String fileSystem = "3F00300000FAFA0004030E0001050000315041592E5359532E44444630320000015C0000000000280000010050EFF0003002000000000000008A183900F0FAFF0A000000000000000000000000000000000000183600F0FA3300000000000000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF0001040090F0FA010001000000000000012C701661144F0CBAE3B1A6B9C9B7DDB9ABCBBE500444463031FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000501001EF0F005200000000000000000000000000000000000000000000000000000000000000000000000000000000010380000F0F00018000C0816000000BAE3B1A6B9C9B7DDB9ABCBBE00000000000000000000019401940472048F04B504D304ED03D5021B00000101FFEFF000301000000000000003A5183900F0FAEE0E000000000000000000000000000000000000183001F0FAEE00000000000000000000000000000000000000183700F0FAEE00000000000000000000000000000000000000103A00F0FAEE080000000000FFFFFFFFFF183800F0FAEE00000000000000000000000000000000000000102501F0FAEE0000000000000000000000182601F0FAEF00010000000000000000000000000000000000182800F0FAEF00010000000000000000000000000000000000182900F0FAEF00FF0000000000000000000000000000000000183901F0FAEE05000000000000000000000000000000000000183902F0FAEE0B000000000000000000000000000000000000183903F0FAEE0B000000000000000000000000000000000000183904F0FAEE0A000000000000000000000000000000000000183600F0FAEE00000000000000000000000000000000000000182701F0FAEF0000EE00000000000000000000000000000000183906F0FAEE0B000000000000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF001501001EF0FA15000000000000000003D50000000000000000000000000000000000000000000000000000000000000016010037F0FA160000000000000000041E000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000004010010F8F80400000000000000000440000000000000000000000000000000000005010020F0F805000000000000000004720000000000000000000000000000000000000000000000000000000000000000EF0101000BEFEF010000000000000000048F0000000000000000000000EF02010014EFEF02000000000000000004B50000000000000000000000000000000000000000EF0301000CEFEF00000000000000000004D3000000000000000000000000EF05010008F0F000000000000000000004EDFFFFFFFF00FFFFFF00180600FDF0EF18000000170B00000005FC000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003010040F0F8030000000000000000064E000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000007010020F0F80700000000000000000680000000000000000000000000000000FF000000000000000000000000000000FF0008010020F0F808000000000000000006B2000000000000000000000000000000FF000000000000000000000000000000FF0009010020F0F809000000000000000006E4000000000000000000000000000000FF000000000000000000000000000000FF0011010020F0F51100000000000000000716000000000000000000000000000000FF000000000000000000000000000000FF0012010020F0F51200000000000000000748000000000000000000000000000000FF000000000000000000000000000000FF0013010060F0F813000000000000000007BA000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001A0100C8F0F81A000000000000000008940000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001B0100C8F0F81B0000000000000000096E0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000A01000AF0F00A2000000000000000098A00000000000000000000000B010050F0F00B200000000000000009EC0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000C010007F0F00C20000000000000000A0500000000000000000D01003DF0F00D20000000000000000A5400000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000606012CF0A8060000000F140000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    private HBApplication hbApplication;

    /**
     * This is a boxed Boolean starting at false, so it is never null unless something assigns null
     * to it.
     */
    private Boolean hasDownloadQuancunKey = false;
    private PBOCService pbocService;

}
