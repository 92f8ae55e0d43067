package com.seltarix.icm.hcelib.EDV3AppPack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.service.PBOCService;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.hcelib.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;
import javacard.framework.APDU;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService {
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
	 * Static, so every instance shares one helper. It is replaced on each matching SELECT and in
	 * onInitService, and onDeactivated closes whichever helper is current.
	 */
	private static DBManager.DBOpenCloseHelper helper;
	public final byte ramByteLenEDEP;
	public final byte ramShortLenEDEP;
	public final short GET_RESPONSE_FLAG;
	public final short KeyIndexOff;
	public final short transStatusOff;
	public final short randomFlagOff;
	public final short appTypeOff;
	public final short EP0ED1ET2FLAGOff;
	public final short CAPPSFIOff;
	public final short CAPPTypeIDOff;
	public final short MaxBalanceOff;
	public final short EDEPETFileAddressOff;
	public final short CAPPBufLenOff;
	public final short CAPPRecNOOff;
	// Exception
	public final short COMM_WARNING_ERROR;
	public final short BALANCE_ZERO_ERROR;
	public final short MAC_ERROR;
	public final short TRANS_STATUS_NOT_SATISFIED;
	public final short MAC_TAC_USELESS;
	public final short GREY_LOCK_ERROR;
	public final short CAPP_LOCK_ERROR;
	public final short TRIES_REMAINING;
	public final short VERIFY_INCORRECT;
	public final short CLA_NOT_MATCHED;
	public final short FILE_TYPE_NOT_MATCHED;
	public final short NO_CURRENT_EF;
	public final short FILE_MAC_ERROR;
	public final short TLV_FORMAT_NOT_MATCHED;
	public final short KEY_FILE_NOT_FOUND;
	public final short FILE_ALREADY_EXIST;
	public final short KEY_FILE_NOT_EXIST;
	public final short APPLICATION_LOCED_PERMANENT;
	
	// Command codes
	public final byte APPEND_RECORD;
	public final byte CARD_ISSUE;
	public final byte VERIFY_TRANSPORTKEY;
	public final byte CREAT_FILE;
	public final byte Erase_DF;
	public final byte WRITE_KEY;
	public final byte SELECT;
	public final byte GET_CHALLENGE;
	public final byte APP_BLOCK;
	public final byte APP_UNBLOCK;
	public final byte CARD_BLOCK;
	public final byte GET_RESPONSE;
	public final byte Read_Binary;
	public final byte Read_record;
	public final byte Update_Binary;
	public final byte Update_Record;
	public final byte Verify;
	public final byte Ext_Authentication;
	public final byte Int_Authentication;
	public final byte Change_Reload_PIN;
	public final byte Unblock_PIN;
	public final byte CREDIT_FOR_LOAD;
	public final byte DEBIT_FOR_PURCHASE_CASH_WITHDRAW_DEBIT_FOR_UNLOAD;
	public final byte GET_BALANCE;
	public final byte INITIALIZE_FOR_CASH_WITHDRAW_FORLOAD_FOR_PURCHASE_FOR_UNLOAD_FOR_UPDATE;
	public final byte UPDATE_OVERDRAW_LIMIT;
	public final byte GET_TRANSACTION_PROVE;
	public final byte GET_TRANSSTATUS;
	public final byte GET_LOCK_PROOF;
	public final byte Write_ZJB_Number;
	public final byte write_personal_data; // 个人化文件写入

	// Key Type
	public final byte TEAK_TYPE;
	public final byte TIAK_TYPE;
	public final byte DAMK_TYPE;
	public final byte DPK_TYPE;
	public final byte DLK_TYPE;
	public final byte DTK_TYPE;
	public final byte DPUK_TYPE;
	public final byte DRPK_TYPE;
	public final byte DULK_TYPE;
	public final byte DUK_TYPE;
	public final byte DUKK_TYPE;
	public final byte DPIN_TYPE;
	public final byte APPULK_TYPE;
	public final byte APPLK_TYPE;

	// Key offsets
	public final byte KEY_INDEX;
	public final byte EDL;
	public final byte EPL;
	public final byte EDUL;
	public final byte EDWD;
	public final byte EDP;
	public final byte EPP;
	public final byte EDU;
	public final byte CREDIT;
	public final byte CAPP;

	// Lock/Unlock code
	public final byte G_LOCK;
	public final byte D_UNLOCK;
	public final byte G_UNLOCK;

	// Application Type
	public final byte APP_PBOC;
	public final byte APP_PETROL;
	public final byte APP_HLHT;
	public final byte APP_ZJB;
	public final byte APP_JTB;
	// Flags
	public final byte FLAG_ED;
	public final byte FLAG_ET;
	public final byte FLAG_EB;
	public final byte FLAG_ONLINE;
	public final byte FLAG_WRITE;
	// FileID
	public final short EDFID;
	public final short EPFID;
	public final short PROOFFID;
	public final byte ETSFI;
	public final byte SESPKSFI;
	public final short LIMITFID;
	public final byte STATUSFLAGSFI;
	public final byte PETROLSPECIALSFI;

	// Transaction Status
	public final byte G_TranStatus_L;
	public final byte G_TranStatus_UL;
	public final byte G_TranStatus_P;
	public final byte G_TranStatus_U;
	public final byte G_TranStatus_PreLock;
	public final byte G_TranStatus_LockF;
	public final byte G_TranStatus_UNLock;
	public final byte G_TranStatus_CAPP1;
	public final byte G_TranStatus_CAPP2;

	// File Control Information Length
	public final byte DFHeadLen;

	/**
	 * Link offsets DF_SonDF_Off to DF_EF_Off step by 2 (32, 34, 36, 38) and start at DFHeadLen
	 * (0x20 = 32). EF_EF_Off (16) leaves two bytes before EFHeadLen (0x12 = 18). Keep these in
	 * step if a header length changes.
	 */
	public EDV3App(HBApplication hbApplication, Context context) {
		ramByteLenEDEP = 0x0f;
		ramShortLenEDEP = 0x08;
		GET_RESPONSE_FLAG = 1;
		KeyIndexOff = 2;
		transStatusOff = 3;
		randomFlagOff = 4;
		appTypeOff = 5;
		EP0ED1ET2FLAGOff = 6;
		CAPPSFIOff = 7;
		CAPPTypeIDOff = 9;
		MaxBalanceOff = 1;
		EDEPETFileAddressOff = 2;
		CAPPBufLenOff = 5;
		CAPPRecNOOff = 6;
		COMM_WARNING_ERROR = (short) 0x9403;
		BALANCE_ZERO_ERROR = (short) 0x9401;
		MAC_ERROR = (short) 0x9302;
		TRANS_STATUS_NOT_SATISFIED = (short) 0x6901;
		MAC_TAC_USELESS = (short) 0x9406;
		GREY_LOCK_ERROR = (short) 0x9408;
		CAPP_LOCK_ERROR = (short) 0x9407;
		TRIES_REMAINING = (short) 0x63c0;
		VERIFY_INCORRECT = (short) 0x6300;
		CLA_NOT_MATCHED = (short) 0x6900;
		FILE_TYPE_NOT_MATCHED = (short) 0x6981;
		NO_CURRENT_EF = (short) 0x6986;
		FILE_MAC_ERROR = (short) 0x6988;
		TLV_FORMAT_NOT_MATCHED = (short) 0x6a85;
		KEY_FILE_NOT_FOUND = (short) 0x6a88;
		FILE_ALREADY_EXIST = (short) 0x6a89;
		KEY_FILE_NOT_EXIST = (short) 0x6a8b;
		APPLICATION_LOCED_PERMANENT = (short) 0x9303;
		APPEND_RECORD = (byte) 0xe2;
		CARD_ISSUE = (byte) 0x0a;
		VERIFY_TRANSPORTKEY = (byte) 0x2a;
		CREAT_FILE = (byte) 0xe0;
		Erase_DF = (byte) 0xee;
		WRITE_KEY = (byte) 0xd4;
		SELECT = (byte) 0xa4;
		GET_CHALLENGE = (byte) 0x84;
		APP_BLOCK = (byte) 0x1e;
		APP_UNBLOCK = (byte) 0x18;
		CARD_BLOCK = (byte) 0x16;
		GET_RESPONSE = (byte) 0xc0;
		Read_Binary = (byte) 0xb0;
		Read_record = (byte) 0xb2;
		Update_Binary = (byte) 0xd6;
		Update_Record = (byte) 0xdc;
		Verify = (byte) 0x20;
		Ext_Authentication = (byte) 0x82;
		Int_Authentication = (byte) 0x88;
		Change_Reload_PIN = (byte) 0x5e;
		Unblock_PIN = (byte) 0x24;
		CREDIT_FOR_LOAD = (byte) 0x52;
		DEBIT_FOR_PURCHASE_CASH_WITHDRAW_DEBIT_FOR_UNLOAD = (byte) 0x54;
		GET_BALANCE = (byte) 0x5C;
		INITIALIZE_FOR_CASH_WITHDRAW_FORLOAD_FOR_PURCHASE_FOR_UNLOAD_FOR_UPDATE = (byte) 0x50;
		UPDATE_OVERDRAW_LIMIT = (byte) 0x58;
		GET_TRANSACTION_PROVE = (byte) 0x5a;
		// Has the same value (0x88) as Int_Authentication.
		GET_TRANSSTATUS = (byte) 0x88;
		GET_LOCK_PROOF = (byte) 0xca;
		Write_ZJB_Number = (byte) 0x02;
		write_personal_data = (byte) 0xf5;
		TEAK_TYPE = (byte) 0x39;
		TIAK_TYPE = (byte) 0x30;
		DAMK_TYPE = (byte) 0x36;
		DPK_TYPE = (byte) 0x27;
		DLK_TYPE = (byte) 0x26;
		DTK_TYPE = (byte) 0x25;
		DPUK_TYPE = (byte) 0x37;
		DRPK_TYPE = (byte) 0x38;
		DULK_TYPE = (byte) 0x28;
		DUK_TYPE = (byte) 0x29;
		DUKK_TYPE = (byte) 0x24;
		DPIN_TYPE = (byte) 0x3a;
		APPULK_TYPE = (byte) 0x21;
		APPLK_TYPE = (byte) 0x20;
		KEY_INDEX = (byte) 0x00;
		EDL = (byte) 0x01;
		EPL = (byte) 0x02;
		EDUL = (byte) 0x03;
		EDWD = (byte) 0x04;
		EDP = (byte) 0x05;
		EPP = (byte) 0x06;
		EDU = (byte) 0x07;
		CREDIT = (byte) 0x08;
		CAPP = (byte) 0x09;
		G_LOCK = (byte) 0x91;
		D_UNLOCK = (byte) 0x93;
		G_UNLOCK = (byte) 0x95;
		APP_PBOC = (byte) 0x01;
		APP_PETROL = (byte) 0x11;
		APP_HLHT = (byte) 0x06;
		APP_ZJB = (byte) 0x08;
		APP_JTB = (byte) 0x10;
		FLAG_ED = (byte) 0x01;
		FLAG_ET = (byte) 0x02;
		FLAG_EB = (byte) 0x08;
		FLAG_ONLINE = (byte) 0x01;
		FLAG_WRITE = 0x01;
		EDFID = (short) 0xef01;
		EPFID = (short) 0xef02;
		PROOFFID = (short) 0xef03;
		ETSFI = 0x10;
		SESPKSFI = 0x11;
		LIMITFID = (short) 0xef05;
		STATUSFLAGSFI = 0x04;
		PETROLSPECIALSFI = 0x14;
		G_TranStatus_L = (byte) 0x01;
		G_TranStatus_UL = (byte) 0x02;
		G_TranStatus_P = (byte) 0x05;
		G_TranStatus_U = (byte) 0x06;
		G_TranStatus_PreLock = (byte) 0x07;
		G_TranStatus_LockF = (byte) 0x03;
		G_TranStatus_UNLock = (byte) 0x04;
		G_TranStatus_CAPP1 = (byte) 0x08;
		G_TranStatus_CAPP2 = (byte) 0x09;
		DFHeadLen = (byte) 0x20;
		EFHeadLen = 0x12;
		// 0x2000 = 8192 bytes; pre_personalization allocates MF at this size.
		EEPROMSize = 0x2000;
		FCISFI = 0x15;
		FCIFID = (short) 0xef15;
		DDFType = (byte) 0x30;
		ADFType = (byte) 0x38;
		DirEFFID = 0x01;
		MaintainKeyID = 0x3601;
		MasterKeyID = 0x3900;
		KeyHeadLength = 7;
		KeyTypeOff = 1;
		KeyIDOff = 2;
		KeyUseCompeOff = 3;
		KeyUpdateCompeOff = 4;
		KeyEditionOff = 5;
		KeyArithMarkOff = 6;
		KeyErrorCountOff = 5;
		KeyNextStateOff = 6;
		SFIOff = 3;
		FileLenOff = 3;
		ReadCompeOff = 5;
		CreatCompeOff = 5;
		WriteCompeOff = 6;
		EraseCompeOff = 6;
		LockAttrOff = 7;
		SecuAttrOff = 8;
		FileNumOff = 8;
		RecNumOff = 9;
		CardStatusFlagOff = 9;
		FixedRecLenOff = 11;
		AIDLenOff = 10;
		TotalRecNumOff = 12;
		ApplicatonTypeOff = 11;
		NRecAddrOff = 10;
		DirSFIOff = 12;
		ramShortLen = 6;
		ramByteLen = 3;
		NEFAddrOff = 1;
		NxtAIDAddrOff = 2;
		DFRestFileNumOff = 3;
		NDFParentAddrOff = 4;
		SecuRegOff = 1;
		PINIndexOff = 2;
		DF_SonDF_Off = 32;
		DF_BrotherDF_Off = 34;
		DF_FatherDF_Off = 36;
		DF_EF_Off = 38;
		EF_EF_Off = 16;
		TransportKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00 }; // 传输密钥
		Version_inf = new byte[] { 0x14, 0x12, 0x02, (byte) 0xed,
				(byte) 130, 23 }; // 版本号
		DAMK_KEY_INDEX = 0;
		EDU1 = (byte) 0x11;
		TRANS_KEY_VERIFY = (byte) 0x04;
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
				byte[] temp1 = { (byte) apdu[1], (byte) apdu[2] };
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
					if (Util.arrayCompare(apdu, (short) 5, bArray, (short) 1, (short) LcU) == 0
							|| Util.arrayCompare(apdu, (short) 5, bArray1, (short) 1, (short) LIN) == 0) {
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
}
