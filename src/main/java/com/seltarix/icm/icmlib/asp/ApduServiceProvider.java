/*
 * Builds hex-string APDU commands, sends them to a card reader through a Tsp transport and turns
 * the reply's status word (SW) into a return value. Every command goes through ASP_ExcuteAPDU or
 * ASP_ExcuteAPDU_Time, which fill a RetDataAPDU supplied by the caller or created locally. Most
 * methods then return 0 when the SW is 0x9000, the SW otherwise, or the transport's non-zero code.
 * One shared instance comes from getInstance. ASP_setAspDev must run before the methods that send
 * to the static mDev device, because those ignore any device argument. ASP_Build55Field and
 * ASP_ExecScript pick command sequences by a status or mode number.
 */
package com.seltarix.icm.icmlib.asp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.seltarix.icm.icmlib.tsp.Tsp;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.utils.DesEncrypt;
import com.seltarix.icm.icmlib.utils.Feature_MD;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ApduServiceProvider implements pbocProcessInterface{
	public static final int CCB_OK = 0x00000000;
	public static final int CCB_INVALID_PARAMETER = 0x00000005;
	public static final int CCB_UNKOWN_ERROR = 0x00000006;
	public static final int CCB_COMM_ERROR = 0x00000008;
	public static final int CCB_ENERGY_LOW = 0x0000000A;

	private static final int HB_PUBKEY_LEN = 128;
	private final String AID = "A0000003330101";
	private final String str9F4F = "9F4F";

	private static final int USC_SUCCESS = 0x00000000;
	private static final int USC_INVALID_PARAMETER = 0x10000003;


	private static final String CLA1_00 = "00";
	private static final String CLA1_80 = "80";
	private static final String CLA1_84 = "84";
	private static final String CLA1_02 = "02";
	private static final String CLA1_04 = "04";

	private static final String INS_34 = "34";
	private static final String INS_D6 = "D6";
	private static final String INS_86 = "86";
	private static final String INS_88 = "88";
	private static final String INS_20 = "20";
	private static final String INS_84 = "84";
	private static final String INS_DC = "DC";
	private static final String INS_A2 = "A2";
	private static final String INS_B0 = "B0";
	private static final String INS_2A = "2A";
	private static final String INS_A4 = "A4";
	private static final String INS_B2 = "B2";
	private static final String INS_CA = "CA";
	private static final String INS_82 = "82";
	private static final String INS_52 = "52";
	private static final String INS_CE = "CE";
	private static final String INS_E0 = "E0";
	private static final String INS_E2 = "E2";
	private static final String INS_EE = "EE";
	private static final String INS_B4 = "B4";
	private static final String INS_D4 = "D4";
	private static final String INS_AF = "AF";
	private static final String INS_30 = "30";
	private static final String INS_5E = "5E";
	private static final String INS_C0 = "C0";
	private static final String INS_F6 = "F6";
	private static final String INS_0A = "0A";
	private static final String INS_8A = "8A";
	private static final String INS_F2 = "F2";
	private static final String INS_F4 = "F4";
	private static final String INS_32 = "32";
	private static final String INS_C2 = "C2";
	private static final String INS_C6 = "C6";
	private static final String INS_FA = "FA";
	private static final String INS_83 = "83";
	private static final String INS_0B = "0B";

	private static final String PARA_00 = "00";
	private static final String PARA_80 = "80";
	private static final String PARA_82 = "82";
	private static final String PARA_06 = "06";
	private static final String PARA_FF = "FF";
	private static final String PARA_03 = "03";
	private static final String PARA_02 = "02";
	private static final String PARA_84 = "84";
	private static final String PARA_83 = "83";
	private static final String PARA_01 = "01";

	private static final String RUN_ANY = "00";
	private static final String FILE_0002 = "0000020474F0F1020000FF";
	private static final String FILE_0002_VALUE = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	private static final String FILE_0003 = "00000300A0F0F1030000FF";
	private static final String FILE_0003_VALUE1 = "5572616E7553616665204B657920312E32000000000000004E010000190000004842000001000000010000000E0000004E0100009C0000000000000038010000484220313233343536373800CDABBADC383530333230323437313233000000000D0400000A0000000000000005000000000000000800000001000000000A000000000000000A000F000000060100010000000000000000000000000000000000";
	private static final String FILE_0003_VALUE2 = "5572616E7553616665204B657920312E320000005031315F4F70656E544F4B45";
	private static final String FILE_0004 = "0000040004F0F1040000FF";
	private static final String FILE_0004_VALUE = "00300000";
	/**
	 * Device stored by ASP_setAspDev and shared by every caller. It is used by adpuCommand, the
	 * online processing methods and the power and PIN methods, even when they are given their own
	 * DEVICE argument.
	 */
	private static DEVICE mDev;
	public static ApduServiceProvider asp;
	private static String signedKeyPub = "BF453588483B48FE6E7B032DBFD7D1FCF23A63568E3995D4EA42B1D9988993CA5E05AA00865B52DE36ED9C52F98F266190C347FF51D98AB0C8EA960C066F66541D0F21F33518517F09E65067130F81B4C696405DF1965AEF7921353269CA5B9339E515DFC8C995D9478E4F94D66A1F69D93C0967F4F13D02BA9A0302C77924D1";

	/**
	 * Reads the stack trace of an Exception created during static initialisation, so this holds
	 * this class's fully qualified name. getInstance also uses it as its lock object.
	 */
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	private static String TAG = "<" + CLASS_NAME + ">";

	private ApduServiceProvider() {
	};

	/**
	 * Creates the single instance lazily. The null check sits inside the lock on CLASS_NAME so
	 * that two threads cannot each create one.
	 */
	public static ApduServiceProvider getInstance() {
		synchronized (CLASS_NAME) {
			if (asp == null) {
				asp = new ApduServiceProvider();
			}
		}
		return asp;
	}

	public byte[] byteCertAll;
	public String strCertAll = "";
	boolean DEBUGASP = true;
	public String sCashAmount = "";
	String strCardRecordFormat = new String();
	boolean FILE_LOG = false;
	public Tsp tsp = new Tsp();

	/**
	 * Hands the hex command to Tsp.SendData with a timeout argument of 1. The returned int is the
	 * transport result, not the card status; the SW and data are left in retDataAPDU.
	 */
	public int ASP_ExcuteAPDU(DEVICE adaDevice, String strCAPDU,
			  RetDataAPDU retDataAPDU) {
		int iRet = -1;
		iRet = tsp.SendData(adaDevice, strCAPDU, retDataAPDU, 1);
		return iRet;
	}

	/**
	 * 自定义超时时间
	 *
	 * @param adaDevice
	 * @param strCAPDU
	 * @param retDataAPDU
	 * @return
	 */
	public int ASP_ExcuteAPDU_Time(DEVICE adaDevice, String strCAPDU,
								   RetDataAPDU retDataAPDU, int timeout) {
		int iRet = -1;
		// Same as ASP_ExcuteAPDU but with the caller's timeout; the online processing methods pass
		// 30.
		iRet = tsp.SendData(adaDevice, strCAPDU, retDataAPDU, timeout);
		return iRet;
	}

	public int ASP_ResetDevice(DEVICE adaDevice, RetDataAPDU retDataAPDU) {
		int iRet = -1;
		if (adaDevice == null)
			return USC_INVALID_PARAMETER;
		if (retDataAPDU == null)
			return USC_INVALID_PARAMETER;
		// The command is RUN_ANY followed by four fields, each built from 0 with width 2.
		String strCAPDU = RUN_ANY + PubUtils.PaddingHexintToString(0, 2)
				+ PubUtils.PaddingHexintToString(0, 2)
				+ PubUtils.PaddingHexintToString(0, 2)
				+ PubUtils.PaddingHexintToString(0, 2);
		iRet = ASP_ExcuteAPDU(adaDevice, strCAPDU, retDataAPDU);
		if (iRet != 0)
			return iRet;
		// A non-9000 SW becomes the return value so that callers treat it as an error; success
		// returns the transport's 0.
		if (retDataAPDU.SW != 0x9000)
			return retDataAPDU.SW;
		return iRet;
	}

	/**
	 * 控制读取Android 数据
	 * 
	 * @param inFileId
	 *            文件名称
	 * @return String 文件内容
	 */
	public String ASP_ReadFile_SE(Context context, String inFileId) {
		String retStr = "";
		retStr = tsp.ReadFile_SE(context, inFileId);
		return retStr;
	}

	/**
	 * 控制写入Android 数据
	 * 
	 * @param inFileId
	 *            文件名称
	 * @param inFileContext
	 *            文件内容
	 */
	public void ASP_WriteFile_SE(Context context, String inFileId,
			String inFileContext) {
		tsp.WriteFile_SE(context, inFileId, inFileContext);
	}

	/**
	 * @param adaDevice
	 * @param transdata 交易数据
	 * @param iStatus 交易状态
	 * @return 返回数据的16进制字符串，失败时为状态码或 null
	 */
	public String ASP_Build55Field(DEVICE adaDevice,String transdata,int iStatus) {
		String retStr = "";
		int ret;
		RetDataAPDU retDataAPDU = new RetDataAPDU();
		byte[] tempBytes;
		// Status 5 sends transdata as text: it is encoded to hex as GBK and/or UTF-8, as set by
		// the Feature_MD flags. If both flags are set, the UTF-8 result wins because it is
		// assigned second.
		if (iStatus == 5) {
			retStr = null;
			if (Feature_MD.SIGNCONTENT_ENCODE_FORMAT_GBK) {
				try {
					retStr = PubUtils.HexTostr(transdata.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					retStr = null;
				}
			}
			if (Feature_MD.SIGNCONTENT_ENCODE_FORMAT_UTF8) {
				retStr = PubUtils.HexTostr(transdata.getBytes());
			}
			// Two hex characters make one byte, so srclen is a byte count. packCount is the number
			// of 255-byte packets, rounded up.
			int srclen = retStr.length()/2;
			// 按每包 255 字节分包发送
			int packCount = (srclen/255);
			if (srclen % 255 != 0) {
				packCount ++;
			}
			if (packCount <= 1) {
				ret = ASP_ExcuteAPDU(adaDevice,"7E418000"+PubUtils.PaddingHexintToString(retStr.length()/2,2)+retStr,
						retDataAPDU);
				if (ret != 0 || retDataAPDU.SW != 0x9000) {
					return null;
				} else {
					tempBytes = retDataAPDU.retData;
					return PubUtils.HexTostr(tempBytes,retDataAPDU.retDataLen);
				}
			} else if (packCount == 2) {
				// Two packets: the first 510 hex characters, then the remainder with a length of
				// srclen-255.
				ret = ASP_ExcuteAPDU(adaDevice,"7E418001"+PubUtils.PaddingHexintToString(255,2)+retStr.substring(0,510),
						retDataAPDU);
				if (ret != 0 || retDataAPDU.SW != 0x9000) {
					return null;
				} else {
					ret = ASP_ExcuteAPDU(adaDevice,"7E418003"+PubUtils.PaddingHexintToString(srclen-255,2)+retStr.substring(510),
							retDataAPDU);
					if (ret != 0 || retDataAPDU.SW != 0x9000) {
						return null;
					} else {
						tempBytes = retDataAPDU.retData;
						return PubUtils.HexTostr(tempBytes,retDataAPDU.retDataLen);
					}
				}
			} else {
				ret = ASP_ExcuteAPDU(adaDevice,"7E418001"+PubUtils.PaddingHexintToString(255,2)+retStr.substring(0,510),
						retDataAPDU);
				if (ret != 0 || retDataAPDU.SW != 0x9000) {
					return null;
				} else {
					if (retDataAPDU.SW == 0x9000) {
						int i;
						// Example: 600 bytes gives packCount 3. The first packet is bytes 0-254,
						// one middle packet is bytes 255-509 (hex 510-1020), and the last carries
						// 600-510=90 bytes from hex offset 1020.
						for (i=0;i<packCount-2;i++) {
							ret = ASP_ExcuteAPDU(adaDevice,"7E418002"+PubUtils.PaddingHexintToString(255,2)+retStr.substring(510*(i+1),510*(i+2)),
									retDataAPDU);
							if (ret != 0 || retDataAPDU.SW != 0x9000) {
								return null;
							}
						}
						ret = ASP_ExcuteAPDU(adaDevice,"7E418003"+PubUtils.PaddingHexintToString(srclen-255*(packCount-1),2)+retStr.substring(510*(packCount-1)),
								retDataAPDU);
						if (ret != 0 || retDataAPDU.SW != 0x9000) {
							return null;
						}
						tempBytes = retDataAPDU.retData;
						return PubUtils.HexTostr(tempBytes,retDataAPDU.retDataLen);
					}
				}
			}
		}

		// Formats the current time, parses it back as yyyyMMddHHmmss and drops the first two
		// digits. dateB ends up as 12 digits, yyMMddHHmmss, or stays empty if parsing fails.
		Date curtime = new Date();
		SimpleDateFormat datef1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat datef2 = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateA = datef1.format(curtime);
		String dateB = "";
		try {
			dateB = datef2.format(datef1.parse(dateA));
			dateB = dateB.substring(2,dateB.length());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String cmd = "";
		if (iStatus == 0) {
			// Length byte 0C is 12: 6 bytes of 12-digit amount plus 6 bytes of time.
			cmd = "7E4300000C"+PubUtils.FormatCash(transdata, "%012d")+dateB;
		} else if (iStatus == 1) {
			// Length 1A is 26: 6 amount + 6 time + 2 for FF03 + 7 for the 14-digit amount + 5 for
			// the fixed tail.
			cmd = "7E4000001A"+PubUtils.FormatCash(transdata, "%012d")+dateB+"FF03"+PubUtils.FormatCash("2.00","%014d")+"DD009C0160";
		} else if (iStatus == 2) {
			// The first six digits of dateB (yyMMdd) and the next six (HHmmss) go under tags 9A
			// and 9F21, each with length 03. The caller's transdata then goes under FF05 with a
			// length prefix, and the whole rebuilt string sets the command's length byte.
			String hardTime = dateB.substring(0,6);
			String timeB = dateB.substring(6,12);
			transdata = "9A03"+hardTime+"9F2103"+timeB+"FF05"+PubUtils.PaddingHexintToString(transdata.length()/2,2)+transdata+"FF06"+PubUtils.PaddingHexintToString("BAE3B1A6".length()/2,2)+"BAE3B1A6"+"DD01009C0140";
			cmd = "7E4B0200"+PubUtils.PaddingHexintToString(transdata.length()/2,2)+transdata;
		} else if (iStatus == 3) {
			// Length 11 is 17: 6 amount + 6 time + 5 for the fixed tail.
			cmd = "7E41000011"+PubUtils.FormatCash(transdata, "%012d")+dateB+"DD009C0160";
		} else if (iStatus == 4) {
			// Status 4 sends the header with a zero length and returns the first reply directly,
			// with no delay command.
			cmd = "7E41000000";
		}

		//发送交易状态组合请求指令
		ASP_ExcuteAPDU(adaDevice,cmd,retDataAPDU);
		if (retDataAPDU.SW == 0x9000) {
			tempBytes = new byte[retDataAPDU.retDataLen];
			System.arraycopy(retDataAPDU.retData, 0, tempBytes, 0, retDataAPDU.retDataLen);
			retStr = PubUtils.HexTostr(tempBytes);
			if (iStatus == 4) {
				return retStr;
			}

			//发送交易延迟指令
			String delayCmd = "";
			// Each status 0-3 has a matching follow-up command on the same instruction. On 9000
			// the result is the follow-up data, a "|", then the first reply.
			if (iStatus == 0) {
				delayCmd = "7E43000100";
			} else if (iStatus == 1) {
				delayCmd = "7E40000100";
			} else if (iStatus == 2) {
				delayCmd = "7E4B020100";
			} else if (iStatus == 3) {
				delayCmd = "7E41000100";
			}
			ASP_ExcuteAPDU(adaDevice,delayCmd,retDataAPDU);
			if (retDataAPDU.SW == 0x9000) {
				byte[] delayBytes = new byte[retDataAPDU.retDataLen];
				System.arraycopy(retDataAPDU.retData, 0, delayBytes, 0, retDataAPDU.retDataLen);
				return PubUtils.HexTostr(delayBytes)+"|"+retStr;
			}
		}
		// Every unsuccessful path ends here. It sends a fixed command and returns that command's
		// SW as lowercase hex, e.g. 0x6A82 becomes "6a82".
		ASP_ExcuteAPDU(adaDevice,"7E14030000",retDataAPDU);
		return Integer.toHexString(retDataAPDU.SW);
	}

	/*
	 * 脚本执行指令
	 * 
	 * @return 状态回码
	 */
	public int ASP_ExecScript(DEVICE adaDevice, String strScript, int iMode) {
		RetDataAPDU retDataAPDU = new RetDataAPDU();
		int iRet = -1;

		// Mode 5 needs at least 256 hex characters, or substring throws. It sends the first 128
		// bytes with header byte 00 and the rest with 01, and returns the first reply byte as a
		// signed value. Any failure returns -1.
		if (iMode == 5) {
			// 脚本分两段发送
			String firstPart = strScript.substring(0, 256);
			int ret = ASP_ExcuteAPDU(adaDevice,
					"7E418100" + PubUtils.PaddingHexintToString(firstPart.length()/2,2) + firstPart,
					retDataAPDU);
			if (ret == 0 && retDataAPDU.SW == 0x9000) {
				String secondPart = strScript.substring(256);
				ret = ASP_ExcuteAPDU(adaDevice,
						"7E418101" + PubUtils.PaddingHexintToString(secondPart.length()/2,2) + secondPart,
						retDataAPDU);
				if (ret == 0 && retDataAPDU.SW == 0x9000) {
					return retDataAPDU.retData[0];
				}
			}
		} else {
			String txCmd = "";
			// Modes 0 and 1 use fixed length bytes ahead of the script; modes 2-4 compute the
			// length from the script, and modes 3 and 4 build the same command.
			if (iMode == 0) {
				txCmd = "7E4301001B00" + strScript;
			} else if (iMode == 1) {
				txCmd = "7E4001002400" + strScript;
			} else if (iMode == 2) {
				txCmd = "7E4B0300" + PubUtils.PaddingHexintToString(strScript.length()/2,2) + strScript;
			} else if (iMode == 3) {
				txCmd = "7E410100" + PubUtils.PaddingHexintToString(strScript.length()/2,2) + strScript;
			} else if (iMode == 4) {
				txCmd = "7E410100" + PubUtils.PaddingHexintToString(strScript.length()/2,2) + strScript;
			}

			//发送交易数据给IC卡
			ASP_ExcuteAPDU(adaDevice, txCmd, retDataAPDU);
			// Mode 2 sends a fixed follow-up only after a 9000 reply. Modes other than 5 return 0
			// whatever the card answers.
			if (iMode == 2 && retDataAPDU.SW == 0x9000) {
				//获取响应码和包长
				ASP_ExcuteAPDU(adaDevice, "7E4B030105008A023030", retDataAPDU);
			}
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * STEP1
	 * 获取MAC
	 * @param strData
	 * @param strKey
	 * @return
	 */
	public String ASP_Mac(String strData, String strKey) {
		String strMac = "";
		DesEncrypt encrypt = new DesEncrypt();

		// The MAC comes from DesEncrypt.Mac over strData with strKey and a fixed constant as the
		// middle argument.
		strMac = encrypt.Mac(strData, "0000000000000000", strKey);
		return strMac;
	}

	/**
	 * STEP2
	 * 选择AID应用程序
	 * @param adaDevice 设备描述结构
	 * @param strAID AID 16进制字符串
	 * @param retDataAPDU 返回数据
	 * @return 0×00000000   成功
	 * 			非0×00000000   发送指令失败后的错误码
	 */
	public int ASP_SelectAID(DEVICE adaDevice, String strAID,
		     RetDataAPDU retDataAPDU) {
		int iRet = -1;

		String strCAPDU;
		// SELECT by name: Lc is the AID's byte count as two uppercase hex digits, so the
		// 14-character AID constant gives 07. A transport failure returns -1, unlike the other
		// methods.
		strCAPDU = "00A40400" + String.format("%02X", (strAID.length() / 2))
				+ strAID;
		iRet = ASP_ExcuteAPDU(adaDevice, strCAPDU, retDataAPDU);
		if (iRet != 0)
			return -1;
		if (retDataAPDU.SW != 0x9000)
			return retDataAPDU.SW;
		return iRet;
	}

	public void ASP_setAspDev(DEVICE devc) {
		// Sets the static device for the whole process, not just this call.
		mDev = devc;
	}


	@Override
	public String adpuCommand(String sentCommand) {

		// mDev must have been set through ASP_setAspDev first. The method returns null when the
		// transport fails.
		Log.i(TAG,"=== devicetype="+mDev.iType);
		String value = null;
		// When iType is 524288, the command is sent unwrapped and retDataLen+2 bytes of retData
		// are converted to hex.
		if (mDev.iType == 524288) {
			RetDataAPDU retDataAPDU;
			retDataAPDU = new RetDataAPDU();
			int ret = ASP_ExcuteAPDU(mDev, sentCommand, retDataAPDU);
			if (ret == 0) {
				int len = retDataAPDU.retDataLen+2;
				String apduRecvData = PubUtils.HexTostr(retDataAPDU.retData, len);

				value =apduRecvData;
			}
		} else {

			RetDataAPDU retDataAPDU = new RetDataAPDU();
			// Other device types wrap the command in 7E160000 plus a one-byte length, and the SW
			// is appended to the returned hex.
			String command = "7E160000"+PubUtils.PaddingHexintToString(sentCommand.length() / 2, 2)+sentCommand;

			int ret = ASP_ExcuteAPDU(mDev, command, retDataAPDU);
			if (ret == 0) {
				int len = retDataAPDU.retDataLen;
				String apduRecvData = PubUtils.HexTostr(retDataAPDU.retData,len) + PubUtils.int2Hex(retDataAPDU.SW);
				value = apduRecvData;
				Log.d(TAG,"=== adpuCommand()7E16 result =" + value);
			}
		}
		return value;
	}


	public int onlineProcessDisplay(String websource) {

		RetDataAPDU retDataAPDU = new RetDataAPDU();
		// Each '#'-separated piece becomes a TLV with tag index+2, so the first piece gets 02 and
		// the second 03. The joined data is framed by 00D10000, Lc and a trailing 00, and sent
		// with a timeout of 30.
		String[] arrStr = websource.split("#");
		String cmdData = "";
		for (int i = 0; i < arrStr.length; i ++) {
			cmdData += PubUtils.TLV_HEX(PubUtils.PaddingHexintToString(i + 2,2),arrStr[i]);
		}
		String cmd;
		cmd = "00D10000"+PubUtils.PaddingHexintToString(cmdData.length()/2,2)+cmdData+"00";
		int ret = ASP_ExcuteAPDU_Time(mDev, cmd, retDataAPDU,30);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000) {
				return 0;
			} else {
				return retDataAPDU.SW;
			}
		} else {
			return ret;
		}
	}

	public int onlineProcessPinBlock(RetDataAPDU retDataAPDU) {

		// A fixed command with a timeout of 30; its reply data stays in the caller's retDataAPDU.
		int ret = ASP_ExcuteAPDU_Time(mDev, "00D200000000", retDataAPDU,30);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000) {
				return 0;
			} else {
				return retDataAPDU.SW;
			}
		} else {
			return ret;
		}
	}

	// 设置电子现金限额
	public int SetEcashLimit(DEVICE device, String money) {
		RetDataAPDU retDataAPDU = new RetDataAPDU();
		// The money string is formatted by the one-argument FormatCash, and its byte length
		// becomes Lc. Returns the SW when the transport succeeds but the SW is not 9000; otherwise
		// returns the transport code.
		String data = PubUtils.FormatCash(money);
		String cmd;
		cmd = "04DA9F78"+PubUtils.PaddingHexintToString(data.length()/2,2)+data;

		int ret = ASP_ExcuteAPDU(device, cmd, retDataAPDU);
		if (ret == 0 && retDataAPDU.SW != 0x9000)
			return retDataAPDU.SW;
		return ret;
	}

	/**
	 * 关闭pboc上电功能
	 * @param dev
	 * @param flag	0 或 1
	 * @param retDataAPDU
	 * @return 0-->成功 非0-->错误
	 */
	public int ASP_CardPowerOff(DEVICE dev, int flag, RetDataAPDU retDataAPDU) {
		String strAPDU;
		// P1 is 00 only for flag 0; any other flag value gives 01.
		if (flag == 0)
			strAPDU = "00D3" + PubUtils.PaddingHexintToString(0, 2) + "0100";
		else
			strAPDU = "00D3" + PubUtils.PaddingHexintToString(1, 2) + "0100";

		// Sends to mDev; the dev argument is not used.
		int ret = ASP_ExcuteAPDU(mDev, strAPDU, retDataAPDU);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000)
				return 0;
			else
				return retDataAPDU.SW;
		} else {
			return ret;
		}
	}


	/**
	 * 打开pboc上电功能
	 * @param dev
	 * @param retDataAPDU
	 * @return 0-->成功 非0-->错误
	 */
	public int ASP_CardPowerOn(DEVICE dev, RetDataAPDU retDataAPDU) {
		// Sends to mDev, not to dev.
		int ret = ASP_ExcuteAPDU(mDev, "00D3000000", retDataAPDU);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000)
				return 0;
			else
				return retDataAPDU.SW;
		} else {
			return ret;
		}
	}

	/**
	 * 打开pin解锁功能
	 * @param dev
	 * @param retDataAPDU
	 * @return
	 */
	public int ASP_PowerOnPinUnlock(DEVICE dev, RetDataAPDU retDataAPDU) {
		String unlockCommand = "80AA000000";
		// A fixed command without data, sent to mDev.
		int ret = ASP_ExcuteAPDU(mDev, unlockCommand, retDataAPDU);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000) {
				return 0;
			} else {
				return retDataAPDU.SW;
			}
		} else {
			return ret;
		}
	}

	/**
	 * 打开pin重置功能
	 * @param dev
	 * @param retDataAPDU
	 * @return
	 */
	public int ASP_PowerOnPinReset(DEVICE dev, RetDataAPDU retDataAPDU) {
		// A fixed command with a 6-byte data field (Lc 06), sent to mDev.
		String resetPinCommand = "80BB000006313233343536";
		int ret = ASP_ExcuteAPDU(mDev, resetPinCommand, retDataAPDU);
		if (ret == 0) {
			if (retDataAPDU.SW == 0x9000) {
				return 0;
			} else {
				return retDataAPDU.SW;
			}
		} else {
			return ret;
		}
	}
}
