/*
 * Reads and updates a smart-card application by sending hex command strings through the
 * BLEwatchOperatorImpl singleton's excuteAPDU and parsing the hex replies into balances, trade
 * logs, holder data, counters and records. Most readers first call sendParseAID, which sends the
 * selection commands built by parseAID. They then send one command. Each reply goes through
 * checkResponse, which fetches pending data on 61xx/91xx, and then through checkBytesResponse,
 * which requires a trailing 9000. The write methods authenticate with an encrypted value, read a
 * 16-byte record, change some bytes, recompute the inverted-sum checksum in byte 15 and write the
 * record back. The static context and the static command arrays are shared by every instance, and
 * the result fields are overwritten by each call.
 */
package com.seltarix.icm.blelib.comm.LAwatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.icm.blelib.interfaces.comm.IBLEOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.blelib.proltrol.LepaoProtocalImpl;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.asp.ScriptService;
import com.seltarix.icm.icmlib.utils.PubUtils;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.util.HandleData;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.MsgGenUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ReadCardOperator by turning each call into one or more hex commands on
 * lawatchBLEOperatorImpl. Failures are reported as null, false or -1f rather than thrown, apart
 * from the parsing noted in getQCInitializeResult.
 */
public class BLEReadCardOperatorImpl implements ReadCardOperator {

	/**
	 * Static, so every instance shares the context from the most recent constructor. The static
	 * checkResponse uses it to reach the BLE singleton when it must send a follow-up command.
	 */
	private static Context mContext;
	// 控制类
	private BLEwatchOperatorImpl lawatchBLEOperatorImpl;
	private LepaoProtocalImpl protocal;

	/**
	 * Static and mutable: getRecord overwrites byte 2 with the record number before each send, so
	 * the array keeps the last number written, across calls and instances.
	 */
	private static byte[] READ_RECORD = HandleData
			.hexString2Bytes("00B200C417");// 定义读取记录指令的APDU
	private static byte[] readValidity = HandleData
			.hexString2Bytes("00B0951408");
	private static byte[] CONTROL_NUMBER = HandleData
			.hexString2Bytes("00B0851002");
	private static byte[] CONTROL_NUM = HandleData
			.hexString2Bytes("00B0851202");
	private static byte[] RANDOM_NUMBER = HandleData
			.hexString2Bytes("0084000008");
	private static byte[] CARD_SERIAL_NO = HandleData
			.hexString2Bytes("00B0950A04");
	private static byte[] CARD_INSIDE_NUMBER = HandleData
			.hexString2Bytes("00B0951004");
	private static byte[] CARD_ALL_DATA = HandleData
			.hexString2Bytes("00B095001E");
	/**
	 * Holds the same bytes as CARD_SERIAL_NO. getUID sends this array, getCardSerialNo sends the
	 * other, and verifyCardPin sends the same command as a literal string.
	 */
	private static byte[] CARD_PAMID = HandleData.hexString2Bytes("00B0950A04");
	/**
	 * These two commands differ only in byte 2 (01 against 00). getConsumetimes and
	 * getDeposittimes send them unchanged, with no AID selection, and read bytes 4–5 of the reply.
	 * They have the same 32-hex-character length that getInitializeLoadResp enforces on the
	 * command it assembles.
	 */
	private static byte[] CONSUMETIMES = HandleData
			.hexString2Bytes("805001020B0100000000000000000001");
	private static byte[] DEPOSITTIMES = HandleData
			.hexString2Bytes("805000020B0100000000000000000001");

	/**
	 * Result fields are overwritten by the method that sets them, so each value is only meaningful
	 * right after that call. qcNum is written by both getCQControlNumber and
	 * getSubsidyControlNumber.
	 */
	private String randomNumber;
	private byte[] QCResult;
	private String hexAmount;
	private byte[] allDatas;
	private byte[] insideNums;
	private String qcNum;

	/**
	 * Function:构造方法
	 *
	 * @param mContext
	 *            所在的activity的context参数
	 */
	public BLEReadCardOperatorImpl(Context mContext) {
		super();
		// Writing the static field here means a newer instance changes the context that
		// checkResponse uses for all instances.
		BLEReadCardOperatorImpl.mContext = mContext;
		lawatchBLEOperatorImpl = BLEwatchOperatorImpl
				.getInstance(BLEReadCardOperatorImpl.mContext);
		protocal = new LepaoProtocalImpl();
	}

	/**
	 * @return: boolean 返回类型:true：发送指令，解析返回值 成功
	 * @Description: 发送 通用选择 df指令以及返回解析
	 */
	@Override
	public Boolean sendParseAID(String aid) {

		// A null or empty aid gives null here and the method fails at once. A non-empty aid whose
		// segments are all shorter than four characters gives an empty list, so nothing is sent
		// and the method returns true.
		List<String> parseAID = parseAID(aid);
		if (parseAID != null) {
			for (int i = 0; i < parseAID.size(); i++) {
				try {
					byte[] byteRsp = HandleData
							.hexString2Bytes(lawatchBLEOperatorImpl
									.excuteAPDU(parseAID.get(i)));

					LogUtil.e("[选择AID返回的指令] = " + HandleData.bytes2HexString(byteRsp));

					// Each selection reply passes through checkResponse first, so a 61xx/91xx
					// answer is followed up before the 9000 test. The first failing segment stops
					// the chain, and later segments are not sent.
					if (!checkBytesResponse(BLEReadCardOperatorImpl
							.checkResponse(byteRsp))) {// 返回状态
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * @return: float
	 * @Description: 返回卡内余额
	 */
	@Override
	public float getBlanceResult(String aid) {
		byte[] byteRsp;
		float balance = 0.0f;
		// -1f is the failure value for a selection, status or parsing error, so callers must test
		// for it before using the balance.
		Boolean isConnect = sendParseAID(aid);
		if (!isConnect)
			return -1f;

		try {
			String appApdu = ScriptService.getBlanceResult();
			byteRsp = HandleData
					.hexString2Bytes(lawatchBLEOperatorImpl
							.excuteAPDU(appApdu));// 发送指令
			byteRsp = checkResponse(byteRsp);
			// The status word is stripped before the 9000 test. A reply shorter than two bytes
			// makes getResponseBytes throw, and the catch turns that into -1f.
			String StrRsp = HandleData.bytes2HexString(getResponseBytes(byteRsp));
			LogUtil.e("qc", "balanceStr :" + StrRsp);

			if (!checkBytesResponse(byteRsp)) {
				return -1f;
			}
			// The data bytes are read as one big-endian hex integer in cents: 000003E8 gives 1000,
			// returned as 10.0. A value above 7FFFFFFF, or more than eight hex digits, makes
			// parseInt throw and the method returns -1f.
			balance = Integer.parseInt(StrRsp, 16) / 100f;
			LogUtil.e("qc", "balance :" + balance);
		} catch (Exception e) {
			e.printStackTrace();
			return -1f;
		}
		return balance;
	}

	/**
	 * @param aid
	 * @return: CardHolderInfo
	 * @Description: 获取卡户信息（AID 通用选择后操作）
	 */
	@Override
	public CardHolderInfo getCardholderMessage(String aid) {
		byte[] byteRsp;
		Boolean isParseAID = sendParseAID(aid);
		if (!isParseAID)
			return null;

		try {
			// The command text comes from ScriptService rather than a constant in this class, as
			// it does for the balance and state reads.
			String getCityAppApdu = ScriptService.getCardholderMessage();
			byteRsp = checkResponse(HandleData
					.hexString2Bytes(lawatchBLEOperatorImpl
							.excuteAPDU(getCityAppApdu)));// 发送指令
			if (!checkBytesResponse(byteRsp)) {
				return null;
			}
			// result still ends with 9000. Hex offsets map to bytes: 4–44 is bytes 2–21 (name),
			// 44–108 is bytes 22–53 (certificate number as ASCII) and 108–110 is byte 54
			// (certificate type). A reply too short for these offsets throws inside the try, and
			// the method returns null.
			String result = HandleData.bytes2HexString(byteRsp);
			String resultStr = MsgGenUtil.getAsii(MsgGenUtil
					.BCD2Bytes(result.substring(4, 44)));
			Log.d("BLECardReader", "=== card owner info s2=" + resultStr);
			CardHolderInfo resultInfo = new CardHolderInfo();
			resultInfo.setName(resultStr);
			byte[] bCertNo = PubUtils.StrToHex(result.substring(44, 108));
			// If decoding the certificate bytes fails, the holder is still returned with its name
			// and type but no certificate number.
			try {
				String strCertNo = new String(bCertNo, "ascii");
				resultInfo.setCertNo(strCertNo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			resultInfo.setCertType(result.substring(108, 110));
			return resultInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取卡内状态信息
	 */
	private String cardSt = null;

	@Override
	public String getStateResult(String aid) {
		byte[] byteRsp;

		try {
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID)
				return null;

			String readCardStateStateApdu = ScriptService.getStateResult();
			byteRsp = checkResponse(HandleData
					.hexString2Bytes(lawatchBLEOperatorImpl
							.excuteAPDU(readCardStateStateApdu)));// 发送指令

			if (!checkBytesResponse(byteRsp)) {

				return null;
			}

			// Only the first reply byte is kept, as two hex characters. cardSt keeps that value
			// until the next call overwrites it.
			cardSt = HandleData.bytes2HexString(byteRsp);

			cardSt = cardSt.substring(0, 2);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return cardSt;
	}

	/**
	 * Rebuilt on each getRecord call and returned directly, so the caller's list and this field
	 * are the same object until the next call.
	 */
	private ArrayList<TradeLog> logData;

	/**
	 * @param aid
	 * @return: ArrayList<TradeLog>
	 * @Description: 获取交易记录
	 */
	@Override
	public ArrayList<TradeLog> getRecord(String aid) {

		byte[] byteRsp;
		Boolean isParseAID = null;
		try {

			isParseAID = sendParseAID(aid);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// sendParseAID never returns null, so unboxing here only fails if the assignment above was
		// skipped by the early return.
		if (!isParseAID)
			return null;
		List<byte[]> readRecordResps = new ArrayList<byte[]>();
		// Records 1 to 11 are read in order, and the first reply without 9000 is taken as the end
		// of the log. An exception while sending discards everything read so far and returns null.
		for (int i = 0; i < 11; i++) {// 一次最多有11条交易记录
			// Byte 2 of the shared command is the record number: on the third pass it becomes 03.
			READ_RECORD[2] = (byte) (i + 1);

			byte[] readRecordResp;
			try {
				readRecordResp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU(HandleData.bytes2HexString(READ_RECORD)));
				LogUtil.e("wz", "readRecordResp :"
						+ HandleData.bytes2HexString(readRecordResp));
				byteRsp = checkResponse(readRecordResp);

				if (checkBytesResponse(byteRsp)) {
					readRecordResps.add(byteRsp);
				} else {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		// 交易金额
		String tradeMoney;
		// 交易日期
		String tradeDate;
		// 交易类型
		String tradeType;

		String tradeTime;

		String tradeDay;

		try {
			logData = new ArrayList<TradeLog>();

			if (readRecordResps.size() > 0) {
				for (byte[] readRecordResp : readRecordResps) {
					DecimalFormat df = new DecimalFormat("0.00");
					// Bytes 5–8 are the amount in cents as big-endian hex: 00 00 01 F4 gives 500,
					// formatted as 5.00.
					float money = Integer.parseInt(HandleData.bytes2HexString(Arrays
							.copyOfRange(readRecordResp, 5, 9)), 16) / 100f;
					tradeMoney = df.format(money);
					LogUtil.e("wz", "交易金额tradeMoney :" + tradeMoney);

					String temp = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 9, 10));
					// Only type byte 02 counts as a top-up (充值); every other value is labelled a
					// purchase (消费).
					tradeType = temp.equals("02") ? "充值" : "消费";

					// Date and time bytes are used as their hex text without numeric conversion,
					// so a byte 0x12 appears as "12". Bytes 16–17 give a four-character year, then
					// month, day, hour, minute and second take one byte each. copyOfRange pads
					// with zeros if the record ends early, and it throws if an offset starts past
					// the end.
					String year = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 16, 18));
					String month = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 18, 19));
					String day = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 19, 20));
					tradeDay = year + "-" + month + "-" + day;
					String hour = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 20, 21));
					String mmute = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 21, 22));
					String sen = HandleData.bytes2HexString(Arrays.copyOfRange(
							readRecordResp, 22, 23));
					tradeTime = hour + ":" + mmute + ":" + sen;

					tradeDate = year + "-" + month + "-" + day + " " + hour
							+ ":" + mmute + ":" + sen;

					TradeLog tradeLog = new TradeLog();
					tradeLog.tradeMoney = tradeMoney;
					tradeLog.tradeType = tradeType;
					tradeLog.tradeDate = tradeDate;
					tradeLog.tradeTime = tradeTime;
					tradeLog.tradeDay = tradeDay;

					logData.add(tradeLog);
				}

			} else if (readRecordResps.size() == 0) {
				// An empty log is returned as null rather than as an empty list.
				LogUtil.e("wz", "此帐号暂无交易记录！");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return logData;
	}

	/**
	 * @Description: 扩展的电子现金充值初始化
	 */
	@Override
	public ECLOADInitResultInfo getQCInitializeResult(String aid,
			String initVersion, String amount, String random) {
		// initVersion and amount are parsed as decimal before the try, so a non-numeric value
		// throws NumberFormatException out of this method instead of returning null. The version
		// is padded to two hex digits: 1 becomes 01.
		String strVersion = Integer.toHexString(Integer.parseInt(initVersion));
		if (strVersion.length() < 2) {
			for (int i = 1; i < 2; i++) {
				strVersion = "0" + strVersion;
			}
		}
		// The amount is padded to eight hex digits: 1000 becomes 3e8, then 000003e8. The loop
		// bound uses strAmount, which does not grow, so exactly 8 minus its length zeros are
		// added.
		String strAmount = Integer.toHexString(Integer.parseInt(amount));
		hexAmount = strAmount;
		if (strAmount.length() < 8) {
			for (int i = 1; i <= 8 - strAmount.length(); i++) {
				hexAmount = "0" + hexAmount;
			}
		}
		LogUtil.e("qc", "充值金额hexAmount :" + hexAmount);
		try {
			QCResult = getInitializeLoadResp(aid, strVersion, hexAmount, random);
			// The reply still carries its status word, so 16 data bytes plus 9000 are needed.
			// Anything shorter is treated as failure.
			if (QCResult == null || QCResult.length < 16) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The reply has a fixed layout: bytes 0–3 balance, 4–5 online sequence, 6 version, 7
		// algorithm id, 8–11 card random and 12–15 MAC1, each kept as hex text.
		String walletBalance = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 0,
				4));
		String onlineNum = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 4, 6));
		String versionNum = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 6, 7));
		String algoId = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 7, 8));
		String randomNum = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 8, 12));
		String mAC1 = HandleData.bytes2HexString(Arrays.copyOfRange(QCResult, 12, 16));
		ECLOADInitResultInfo info = new ECLOADInitResultInfo();
		info.setWalletBalance(walletBalance);
		info.setAlgoId(algoId);
		info.setMAC1(mAC1);
		info.setOnlineNum(onlineNum);
		info.setRandomNum(randomNum);
		info.setVersionNum(versionNum);
		return info;
	}

	/**
	 * @param aid
	 * @return: byte[]
	 * @Description: 进行充值初始化
	 */
	public byte[] getInitializeLoadResp(String aid, String strVersion,
			String amount, String random) throws Exception {

		try {
			// Every exception raised inside this try, including the selection failure thrown just
			// below, ends in a null return rather than reaching the caller.
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID)
				throw new IBLEOperator.HBException("选择aid异常");
			String InitValLoad;
			// 获取电子现金 初始化充值的APDU
			InitValLoad = "805000020b" + strVersion + amount + random;

			LogUtil.e("qc", "8050指令initLoadApdu :" + InitValLoad);
			if (InitValLoad.length() != 32) {
				throw new Exception("init Load APDU len fail");
			}

			byte[] initLoadResp = checkResponse(HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(InitValLoad)));// 初始化充值
			if (checkBytesResponse(initLoadResp)) {
				return initLoadResp;
			}
		} catch (Exception e) {
			// 任何异常都按失败处理，返回null
		}

		return null;
	}

	/**
	 * Holds the last reply of sendWriteCardReqResult after the follow-up fetch, including its
	 * status word.
	 */
	private byte[] qcResult;

	/**
	 * @Description:读取圈存序列号com（最新的一次）
	 */
	@Override
	public String getCQControlNumber(String aid) {

		// The application is selected first; a failed selection returns null without reading.
		Boolean b = sendParseAID(aid);

		if (!b)
			return null;
		try {
			byte[] qcNumber = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(CONTROL_NUMBER)));
			LogUtil.e("qc", "圈存序列号qcNumber :" + HandleData.bytes2HexString(qcNumber));
			byte[] resp = checkResponse(qcNumber);

			if (!checkBytesResponse(resp)) {
				return null;
			}
			qcNum = HandleData.bytes2HexString(resp);

			LogUtil.e("qc", "qcNum :" + qcNum);
			// Keeps the first two bytes as four hex characters. The value is stored in qcNum,
			// which getSubsidyControlNumber also writes.
			qcNum = qcNum.substring(0, 4);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return qcNum;
	}

	/**
	 * @Description:读取补助圈存序列号com（最新的一次）
	 */
	@Override
	public String getSubsidyControlNumber(String aid) {
		// Unlike getCQControlNumber, no selection command is sent first, so the read goes to
		// whatever selection earlier calls left in place.
		try {
			byte[] qcNumber = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(CONTROL_NUM)));
			LogUtil.e("qc", "补助序列号qcNumber :" + HandleData.bytes2HexString(qcNumber));
			byte[] resp = checkResponse(qcNumber);

			if (!checkBytesResponse(resp)) {
				return null;
			}
			qcNum = HandleData.bytes2HexString(resp);

			LogUtil.e("qc", "qcNum :" + qcNum);
			qcNum = qcNum.substring(0, 4);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return qcNum;
	}

	/**
	 * @Description:获取手环8字节随机数
	 */
	@Override
	public String getRandomNumber(String aid) {
		byte[] byteRsp;
		try {
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID)
				return null;
			String randomNumberApdu = HandleData
					.bytes2HexString(RANDOM_NUMBER);
			byteRsp = BLEReadCardOperatorImpl
					.checkResponse(HandleData
							.hexString2Bytes(lawatchBLEOperatorImpl
									.excuteAPDU(randomNumberApdu)));

			if (!checkBytesResponse(byteRsp)) {// 返回状态
				return null;
			}

			randomNumber = HandleData.bytes2HexString(byteRsp);

			LogUtil.e("qc", "手环返回的随机数 :" + randomNumber);

			if (randomNumber != null && randomNumber.length() > 0) {
				// Keeps the first 16 hex characters (8 bytes) and drops the status word. A reply
				// with fewer than 16 characters makes substring throw, and the method returns
				// null.
				randomNumber = randomNumber.substring(0, 16);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return randomNumber;
	}

	/**
	 * Holds the last serial number read, as hex without the status word.
	 */
	private String serialResp;

	/**
	 * @param aid
	 * @return: String
	 * @Description: 获取卡片序列号（AID 通用选择后操作）
	 */
	@Override
	public String getCardSerialNo(String aid) {
		byte[] byteRsp;
		Boolean isParseAID = sendParseAID(aid);
		if (!isParseAID) {
			Log.e("BLEReadCardOperatorImpl", "选择AID异常");
			return null;
		}
		try {
			byteRsp = checkResponse(HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(CARD_SERIAL_NO))));
			if (!checkBytesResponse(byteRsp)) {
				return null;
			}
			// Strips the status word so that only the data bytes are returned, as hex.
			serialResp = HandleData.bytes2HexString(getResponseBytes(byteRsp));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return serialResp;
	}

	/**
	 * Holds the last reply of sendWriteCardResultApdu, whatever its status.
	 */
	private byte[] writeResps;

	/**
	 * @param aid
	 *            要发送的APDU指令
	 * @return: String
	 * @Description: 发送写卡指令，成功后断开APDU通道并返回结果
	 */
	@Override
	public String sendWriteCardReqResult(String aid) {
		// The argument is the complete command string despite its parameter name. Only a 9000
		// reply closes the channel through disconnectApdu and returns the reply with its status
		// word. Any other status returns null and leaves the channel open.
		String strRespResult = null;
		try {
			qcResult = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(aid));
			qcResult = checkResponse(qcResult);
			boolean b = checkBytesResponse(qcResult);
			if (b) {
				strRespResult = HandleData.bytes2HexString(qcResult);
				lawatchBLEOperatorImpl.disconnectApdu();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return strRespResult;
	}

	/**
	 * 读卡片有效期
	 */
	private byte[] validityResp;

	/**
	 * @param aid
	 * @return: String
	 * @Description: 读卡片有效期
	 */
	@Override
	public String readCardValidity(String aid) {
		try {
			// Opens the channel before selection. This is the only method in the class that calls
			// connectApdu.
			lawatchBLEOperatorImpl.connectApdu();
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID) {
				Log.e("BLEReadCardOperatorImpl", "选择aid异常");
				return null;
			}
			validityResp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(readValidity)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The raw reply is tested without checkResponse, so a 61xx reply is not followed up and
		// counts as failure.
		if (!checkBytesResponse(validityResp)) {
			return null;
		}
		/**
		 * 返回值中：9000之前的倒数八位才是有效期， 所以通过substring（8，16）来截取
		 */
		String _validityResp = HandleData.bytes2HexString(validityResp);
		if (_validityResp.length() < 16) {
			return null;
		}
		// Characters 8–16 are bytes 4–7. For a reply of eight data bytes plus 9000 (20
		// characters), this is the second four-byte half of the data.
		_validityResp = _validityResp.substring(8, 16);
		return _validityResp;// 返回有效期
	}

	/**
	 * These hold the last raw replies of the consume and deposit count reads.
	 */
	private byte[] consumResp;
	private byte[] depositResp;

	/**
	 * 累计消费次数
	 */
	@Override
	public String getConsumetimes(String aid) {
		String consumetime = null;
		try {
			consumResp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl.excuteAPDU(HandleData.bytes2HexString(CONSUMETIMES)));
			consumResp = checkResponse(consumResp);
			boolean b = checkBytesResponse(consumResp);
			if (b) {
				String strConsum = HandleData.bytes2HexString(consumResp);
				// Characters 8–12 are bytes 4–5, a 16-bit count. Leading zeros are trimmed branch
				// by branch before parsing: 001A becomes 1A, giving 26, and 0000 becomes 0. A
				// reply under 12 hex characters throws, and the method returns null.
				strConsum = strConsum.substring(8, 12);
				if (strConsum.equals("0000")) {
					strConsum = "0";
				} else if (strConsum.substring(0, 3).equals("000")) {
					strConsum = strConsum.substring(3);
				} else if (strConsum.substring(0, 2).equals("00")) {
					strConsum = strConsum.substring(2);
				} else if (strConsum.substring(0, 1).equals("0")) {
					strConsum = strConsum.substring(1);
				}
				LogUtil.e("qc", "累计消费次数consumetimes :" + strConsum);
				int iConsumetimes = Integer.parseInt(strConsum, 16);
				consumetime = "" + iConsumetimes;
				LogUtil.e("qc", "累计消费次数consumetimes :" + iConsumetimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return consumetime;
	}

	/**
	 * 累计充值次数
	 */
	@Override
	public String getDeposittimes(String aid) {
		String deposittimes = null;
		try {
			depositResp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(DEPOSITTIMES)));
			depositResp = checkResponse(depositResp);
			boolean b = checkBytesResponse(depositResp);
			if (b) {
				String strDeposit = HandleData.bytes2HexString(depositResp);
				// Uses the same extraction as getConsumetimes: 0105 is trimmed to 105 and parsed
				// as hex to 261.
				strDeposit = strDeposit.substring(8, 12);
				if (strDeposit.equals("0000")) {
					strDeposit = "0";
				} else if (strDeposit.substring(0, 3).equals("000")) {
					strDeposit = strDeposit.substring(3);
				} else if (strDeposit.substring(0, 2).equals("00")) {
					strDeposit = strDeposit.substring(2);
				} else if (strDeposit.substring(0, 1).equals("0")) {
					strDeposit = strDeposit.substring(1);
				}
				int iDeposittimes = Integer.parseInt(strDeposit, 16);
				LogUtil.e("qc", "累计充值次数deposittimes :" + strDeposit);
				deposittimes = "" + iDeposittimes;
				LogUtil.e("qc", "累计充值次数depositTimes :" + deposittimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return deposittimes;
	}

	/**
	 * 向手环发送加密随机数，进行外部认证
	 *
	 * @param encryptedRand
	 * @return
	 */
	@Override
	public boolean externalAuth(String encryptedRand) {
		// The encrypted value is appended to a fixed header with no length check. writeCardPwd,
		// writeCardCosumeLimit and the four control-number methods repeat this same authentication
		// inline instead of calling this method.
		String intAuth = "0082000308" + encryptedRand;
		LogUtil.d("qc", "向手环发送的加密随机数指令 :" + intAuth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(intAuth));

			if (resp != null) {
				resp = checkResponse(resp);
				if (checkBytesResponse(resp)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 解析选择指令 1. 静态方法
	private static List<String> parseAID(String aid) {
		// Splits the AID on '/' and builds one selection command per segment, in order. A segment
		// longer than four characters gets a computed length byte, so 112233 becomes
		// 00A4040003112233. A segment of exactly four characters gets a fixed 02 length, and
		// shorter segments are dropped. An odd-length segment gets an empty length from
		// calcuCommLen, so its header is sent without a length byte.
		if (TextUtils.isEmpty(aid)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		String[] split;

		if (aid.contains("/")) {
			split = aid.split("/");
		} else {
			split = new String[] { aid };
		}
		if (split.length >= 0) {
			for (int i = 0; i < split.length; i++) {
				String sdata = "";
				String rsp;
				int len = split[i].length();

				if (len > 4) {
					sdata = "00A40400" + calcuCommLen(split[i]);
				} else if (len == 4) {
					sdata = "00A4040002";
				} else {
					continue;
				}
				rsp = sdata + split[i];
				list.add(rsp);
			}
			return list;
		}
		return null;
	}

	/**
	 * Returns the byte count of a hex string as an even number of hex digits: 10 characters give
	 * 5, written as 05, and 32 characters give 10. Empty or odd-length input returns an empty
	 * string.
	 */
	public static String calcuCommLen(String aid) {
		String rsp = "";

		if (TextUtils.isEmpty(aid)) {
			return rsp;
		}
		int len2 = aid.length();

		if ((len2 % 2) != 0) {
			return rsp;
		}
		rsp = Integer.toHexString(len2 / 2);
		if (!TextUtils.isEmpty(rsp) && (rsp.length() % 2) == 1) {
			rsp = "0" + rsp;
		}
		return rsp;
	}

	// 返回状态 2.
	/*
	 * @param: resp
	 * 
	 * @return: byte[]
	 * 
	 * @Description: 对byte[]进行处理，进行确认选择指令的返回值是否正确
	 */
	private static byte[] checkResponse(byte[] resp) throws IBLEOperator.HBException {
		// A null reply throws HBException, which every caller catches and reports as failure.
		LogUtil.e("[checkResponse]-response=" + HandleData.bytes2HexString(resp));
		if (resp == null) {
			throw new IBLEOperator.HBException("选择aid指令返回为空");
		}
		// 61xx/91xx：还有数据待取，发送取响应指令
		if (resp.length == 2 && resp[0] == 0x61
				|| (resp.length == 2 && resp[0] == (byte) 0x91)) {
			byte[] responseCmd = { 0x00, (byte) 0xc0, 0x00, 0x00, 0x00 };
			responseCmd[4] = resp[1];

			// This uses the static context rather than an instance field, so it depends on a
			// constructor having run at least once.
			resp = checkResponse(HandleData.hexString2Bytes(BLEwatchOperatorImpl
					.getInstance(mContext).excuteAPDU(
							HandleData.bytes2HexString(responseCmd))));
		}

		return resp;
	}

	// 判断返回值是否正常 3.
	private static boolean checkBytesResponse(byte[] resp) {
		// Success is judged only by the last two bytes being 90 00. Data before them is not
		// inspected, so a bare 9000 passes.
		if (resp == null || resp.length < 2) {
			return false;
		}

		if (resp[resp.length - 2] != (byte) 0x90
				|| resp[resp.length - 1] != (byte) 0x00) {
			return false;
		}

		return true;
	}

	// 去掉返回值末尾的9000
	public static final byte[] getResponseBytes(byte[] src) {
		// Callers either confirm 9000 first or call this inside a try, because a reply under two
		// bytes makes copyOfRange throw.
		return Arrays.copyOfRange(src, 0, src.length - 2);
	}

	/**
	 * 验证卡片pin码
	 */
	@Override
	public boolean verifyCardPin() {

		// Reads the same four bytes as CARD_SERIAL_NO without selecting an AID first. It then
		// derives a 12-digit PIN from them and sends it. The method returns true only if that
		// reply ends in 9000.
		String strKey = "00B0 95 0A 04";
		String strUID = null;
		byte[] byteRsp = null;
		try {
			byteRsp = HandleData.hexString2Bytes(this.lawatchBLEOperatorImpl
					.excuteAPDU(strKey.replaceAll(" ", "")));
			byteRsp = checkResponse(byteRsp);
			if (byteRsp == null || !checkBytesResponse(byteRsp)) {
				return false;
			}
			strUID = HandleData.bytes2HexString(byteRsp);
			// Drops the last four hex characters, which are the 9000 status word, and passes the
			// data hex to genPinByUID.
			strUID = strUID.substring(0, strUID.length() - 4);
			try {
				String pinTemp = genPinByUID(strUID);
				// pinTemp always has 12 digits, so the length argument is 6. Spaces in the
				// template are removed before sending.
				String apdu = "0020 0000"
						+ PubUtils.PaddingHexintToString(pinTemp.length() / 2,
								2) + pinTemp;
				String strRsp = this.lawatchBLEOperatorImpl
						.excuteAPDU(apdu.replaceAll(" ", ""));
				byte[] byteRspTmp = HandleData.hexString2Bytes(strRsp);
				LogUtil.e("kf",
						"byteRsp :" + HandleData.bytes2HexString(byteRspTmp));
				byteRsp = checkResponse(byteRspTmp);

				if (checkBytesResponse(byteRsp)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据UID生成卡片的pin码
	 */
	private static String genPinByUID(String strKey) {
		String strPin1 = null;
		String strPin2 = null;
		String strRet = null;
		byte[] t3 = null;
		// At least four key bytes are needed because tmp[0..3] are read. Fewer throw an index
		// exception that verifyCardPin's inner catch turns into false.
		byte[] tmp = PubUtils.BCD2Bytes(strKey);
		// 派生密钥
		byte[] t1 = new byte[4];
		byte[] t2 = new byte[8];
		t1[0] = 0x00;
		t1[1] = 0x00;
		t1[2] = 0x00;
		t1[3] = 0x00;
		t2[0] = 0x00;
		t2[1] = 0x00;
		t2[2] = 0x00;
		t2[3] = 0x00;
		t2[4] = 0x00;
		t2[5] = 0x00;
		t2[6] = 0x00;
		t2[7] = 0x00;
		t3 = new byte[6];
		// Bytes 0–3 of t3 come from adding t1 to the first four key bytes and then XORing t2 into
		// them. Bytes 4–5 combine folded t2 bytes with key bytes 0 and 1.
		for (int t = 0; t < 4; t++) {
			t3[t] = (byte) (t1[t] + tmp[t]);
		}

		System.out.println(PubUtils.HexTostr(t3, t3.length));

		for (int t = 0; t < 4; t++) {
			t3[t] = (byte) (t3[t] ^ t2[t]);
		}

		t2[4] = (byte) (t2[4] ^ t2[5]);
		t2[5] = (byte) (t2[6] ^ t2[7]);
		t3[4] = (byte) (t2[4] ^ tmp[0]);
		t3[5] = (byte) (t2[5] ^ tmp[1]);

		System.out.println("t3[5]" + PubUtils.HexTostr(t3, t3.length));
		// 计算两个值

		byte[] temp = new byte[4];

		// temp is filled in reverse (temp[2]=t3[0], temp[1]=t3[1], temp[0]=t3[2]) and temp[3]
		// stays 0, so byte2int reads t3[0..2] as a big-endian 24-bit value: 01 02 03 gives 66051,
		// padded to 066051. The second pass does the same with t3[3..5].
		for (int m = 0, o = 2; m < 3; m++, o--) {
			temp[o] = t3[m];

		}

		strPin1 = byte2int(temp) + "";
		for (int m = 0, o = 2; m < 3; m++, o--) {
			temp[o] = t3[m + 3];
		}

		strPin2 = byte2int(temp) + "";
		// Each number is at most 16777215 (eight digits). After left-padding to at least six
		// digits, the last six digits of each number are kept and joined into a 12-digit PIN.
		if (strPin1.length() < 6) {
			int sizeTemp = 6 - strPin1.length();
			for (int k = 0; k < sizeTemp; k++) {
				strPin1 = "0" + strPin1;
			}
		}
		if (strPin2.length() < 6) {
			int sizeTemp = 6 - strPin2.length();
			for (int k = 0; k < sizeTemp; k++) {
				strPin2 = "0" + strPin2;
			}
			strPin2.length();
		}

		strRet = strPin1.substring(strPin1.length() - 6)
				+ strPin2.substring(strPin2.length() - 6);

		return strRet;

	}

	/**
	 * 4字节转int
	 */
	public static int byte2int(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
		int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
				| ((res[2] << 24) >>> 8) | (res[3] << 24);
		// The bytes are read little-endian: res[0] is the low byte and res[3] the high byte.
		// Masking keeps sign extension out of the lower positions, and the top bit of res[3]
		// becomes the sign of the result.
		return targets;
	}

	/**
	 * 向手环发送加密后的pin码
	 */
	@Override
	public Boolean writeCardPwd(String encryptedRandom, String pwd) {
		// Authenticates with the encrypted value, reads the 16-byte record, replaces its first
		// three bytes with pwd, recomputes the checksum in the last byte and writes all 16 bytes
		// back. Any step whose reply lacks 9000 returns false.
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.e("qc",
					"向手环发送加密随机数的返回 :" + HandleData.bytes2HexString(resp));
			if (resp == null) {
				return false;
			}
			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读04号文件
				 */
				String APDU = "00B0840010";
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl.excuteAPDU(APDU));
				LogUtil.e("qc", "04号文件 :" + HandleData.bytes2HexString(resp));
				if (resp == null) {
					return false;
				}
				resp = checkResponse(resp);// 处理返回值
				if (!checkBytesResponse(resp)) {
					return false;
				}

				String respWriteCardPwd = HandleData.bytes2HexString(resp);
				// The read reply is 16 data bytes plus 9000 (36 hex characters), and substring(6,
				// 32) keeps bytes 3–15 after pwd. The buffer must reach 16 bytes for index 15 to
				// exist; otherwise the exception ends in false.
				byte[] bWriteCardPwd = PubUtils.StrToHex(pwd
						+ respWriteCardPwd.substring(6,
								respWriteCardPwd.length() - 4));
				int int_X = 0;
				// The checksum sums the first 15 bytes as signed values, truncates the sum to a
				// byte and inverts it into byte 15. For a sum of 0x1234 the low byte 34 becomes
				// CB. The old byte 15 is left out of the sum.
				for (int i = 0; i < bWriteCardPwd.length - 1; i++) {
					int_X += bWriteCardPwd[i];
				}
				byte bSum = (byte) int_X;
				bSum = (byte) ~bSum;

				bWriteCardPwd[15] = bSum;
				String strRand = "00D6 8400 10"
						+ PubUtils.HexTostr(bWriteCardPwd);
				APDU = strRand;

				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU(APDU.replaceAll(" ", "")));// 写04号文件

				resp = checkResponse(resp);// 处理返回值
				if (checkBytesResponse(resp)) {// 通过命令结果 9000
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * 写入消费限额
	 */
	@Override
	public Boolean writeCardCosumeLimit(String encryptedRandom, String flimit,
			String blimit) {

		// Uses the same authenticate, read, rebuild, checksum and write sequence as writeCardPwd,
		// but places the two limits inside the record.
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.e("qc",
					"向手环发送加密随机数的返回 :" + HandleData.bytes2HexString(resp));
			if (resp == null) {
				return false;
			}
			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读04号文件
				 */
				String APDU = "00B0840010";
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl.excuteAPDU(APDU));
				LogUtil.e("qc", "04号文件 :" + HandleData.bytes2HexString(resp));
				if (resp == null) {
					return false;
				}
				resp = checkResponse(resp);// 处理返回值
				if (!checkBytesResponse(resp)) {
					return false;
				}

				String respCosumeLimit = HandleData.bytes2HexString(resp);
				// Keeps bytes 0–2 and 11–15 of the read record and puts the two formatted limits
				// between them. With eight hex characters per limit, the record is 3+4+4+5 = 16
				// bytes before the checksum overwrites byte 15.
				String signatureWriteCosumeLimit = respCosumeLimit.substring(0,
						6)
						+ PubUtils.FormatCash(flimit, "%08x")
						+ PubUtils.FormatCash(blimit, "%08x")
						+ respCosumeLimit.substring(22,
								respCosumeLimit.length() - 4);
				byte[] bWriteCosumeLimit = PubUtils.StrToHex(signatureWriteCosumeLimit);
				int int_X = 0;
				for (int i = 0; i < bWriteCosumeLimit.length - 1; i++) {
					int_X += bWriteCosumeLimit[i];
				}
				byte bSum = (byte) int_X;
				bSum = (byte) ~bSum;

				bWriteCosumeLimit[15] = bSum;
				String strRand = "00D6 8400 10"
						+ PubUtils.HexTostr(bWriteCosumeLimit);
				APDU = strRand;
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU(APDU.replaceAll(" ", "")));// 写04号文件

				resp = checkResponse(resp);// 处理返回值
				if (checkBytesResponse(resp)) {// 通过命令结果 9000
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Holds the last reply of getAppManagementResp after the follow-up fetch.
	 */
	private byte[] appResp;

	@Override
	public String getAppManagementResp(String apdu) {
		// Passes a caller-built command straight through and follows 61xx/91xx. It returns the
		// full reply with its 9000, or null on any other status.
		try {
			appResp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(apdu));
			appResp = checkResponse(appResp);

			if (!checkBytesResponse(appResp)) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String strAppResp = HandleData.bytes2HexString(appResp);
		LogUtil.e("kf", "StrAppResp :" + strAppResp);
		return strAppResp;
	}

	@Override
	public String sendWriteCardResultApdu(String apdu) {
		try {
			writeResps = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(apdu));
			LogUtil.e("kf",
					"写卡指令返回值 :" + HandleData.bytes2HexString(writeResps));
			// Unlike the other senders, this method does not test the status word: any reply is
			// returned as hex, including error statuses. Only an exception yields null.
			writeResps = checkResponse(writeResps);

			return HandleData.bytes2HexString(writeResps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getUID(String aid) {
		try {
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID)
				throw new IBLEOperator.HBException("选择aid异常");
			// Returns the four-byte read without its status word. allDatas is shared with
			// getDatafor15, so it holds whichever of the two ran last.
			String s = HandleData.bytes2HexString(CARD_PAMID);
			/*
			 * 读取卡片UID
			 */
			allDatas = HandleData.hexString2Bytes(lawatchBLEOperatorImpl.excuteAPDU(s));
			allDatas = checkResponse(allDatas);
			if (!checkBytesResponse(allDatas)) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return HandleData.bytes2HexString(getResponseBytes(allDatas));
	}

	@Override
	public String getDatafor15(String aid) {
		try {
			Boolean isParseAID = sendParseAID(aid);
			if (!isParseAID)
				throw new IBLEOperator.HBException("选择aid异常");
			String s = HandleData.bytes2HexString(CARD_ALL_DATA);
			// Reads the larger block with CARD_ALL_DATA and returns it without the status word,
			// reusing allDatas.
			allDatas = HandleData.hexString2Bytes(lawatchBLEOperatorImpl.excuteAPDU(s));
			allDatas = checkResponse(allDatas);
			if (!checkBytesResponse(allDatas)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HandleData.bytes2HexString(getResponseBytes(allDatas));
	}

	@Override
	public String getCardInsideNumber(String aid) {
		// Selection happens before the try, so a failed selection returns null without sending the
		// read.
		Boolean isParseAID = sendParseAID(aid);
		if (!isParseAID)
			return null;
		try {

			/*
			 * 读取卡内号
			 */
			insideNums = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(HandleData.bytes2HexString(CARD_INSIDE_NUMBER)));
			insideNums = checkResponse(insideNums);
			if (!checkBytesResponse(insideNums)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return HandleData.bytes2HexString(getResponseBytes(insideNums));
	}

	/**
	 * 发送外部认证保存随机数指令 并且初始化补助圈存指令
	 * 
	 * @param encryptedRandom
	 * @return
	 */
	@Override
	public boolean writeSubsidyControlNo(String encryptedRandom) {

		// Authenticates, reads the 16-byte record, adds one to the counter in bytes 2–3,
		// recomputes the checksum in byte 15 and writes the record back.
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.d("qc", "向手环发送加密随机数的返回 :"
					+ HandleData.bytes2HexString(resp));
			// resp is not null-checked here. A null reply makes checkResponse throw, which ends in
			// false through the catch.
			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读05号文件
				 */
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU("00B0851010"));
				if (checkBytesResponse(resp)) {
					String strResp = HandleData.bytes2HexString(resp);
					// Hex characters 4–8 are bytes 2–3, the counter. For 0009 the value 9 becomes
					// 10, and its left-padded hex replaces bytes 2–3 while bytes 0–1 and 4–15 are
					// kept.
					String strQCControlNo = strResp.substring(4, 8);
					LogUtil.d("qc", "返回值前2个字节strQCControlNo :"
							+ strQCControlNo);
					int iQCControlNo = HandleData.hex2Int(strQCControlNo);
					LogUtil.d("qc", "返回值前2个字节转int后的值iQCControlNo :"
							+ iQCControlNo);
					strQCControlNo = PubUtils.int2Hex(iQCControlNo + 1);
					LogUtil.d("qc", "前两个字节加一后的值strIemp :"
							+ strQCControlNo);
					if (strQCControlNo.length() < 4) {
						String strPadded = strQCControlNo;
						for (int i = 1; i <= 4 - strQCControlNo.length(); i++) {
							strPadded = "0" + strPadded;
						}
						strQCControlNo = strPadded;
					}
					String strPlus = strResp.substring(0, 4) + strQCControlNo
							+ strResp.substring(8, strResp.length() - 4);

					byte[] bPlus = HandleData.hexString2Bytes(strPlus);
					byte bSum = 0;
					// The sum accumulates in a byte, which wraps the same way as truncating an int
					// sum. The result is then inverted into byte 15, overwriting the old checksum.
					for (int i = 0; i < bPlus.length - 1; i++) {
						bSum += bPlus[i];
					}
					LogUtil.e("qc", "bSum :" + bSum);
					bSum = (byte) ~bSum;
					bPlus[15] = bSum;
					strPlus = HandleData.bytes2HexString(bPlus);
					LogUtil.e("qc", "取反后的16字节数 :" + strPlus);
					String strAPDU = "00D6851010" + strPlus;
					LogUtil.e("qc", "发送给手环的指令 :" + strAPDU);
					// The write goes through the singleton obtained with HBApplication.mContext
					// rather than this object's field. Only the exact string 9000, compared
					// without checkResponse, counts as success.
					String strOperate = BLEwatchOperatorImpl.getInstance(
							HBApplication.mContext).excuteAPDU(strAPDU);
					if (strOperate != null && strOperate.equals("9000")) {
						return true;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送外部认证保存随机数指令 并且初始化圈存指令
	 * 
	 * @param encryptedRandom
	 * @return
	 */
	@Override
	public boolean writeQCControlNo(String encryptedRandom) {
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.d("qc", "向手环发送加密随机数的返回 :"
					+ HandleData.bytes2HexString(resp));
			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读05号文件
				 */
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU("00B0851010"));
				if (checkBytesResponse(resp)) {
					String strQCControlNo = HandleData.bytes2HexString(resp);
					// Uses the same sequence as writeSubsidyControlNo, but the counter is bytes
					// 0–1 of the record. For example, 00FF becomes 0100 and the rest of the record
					// is kept.
					strQCControlNo = strQCControlNo.substring(0, 4);
					LogUtil.d("qc", "返回值前2个字节strQCControlNo :"
							+ strQCControlNo);
					int iQCControlNo = HandleData.hex2Int(strQCControlNo);
					LogUtil.d("qc", "返回值前2个字节转int后的值iQCControlNo :"
							+ iQCControlNo);
					strQCControlNo = PubUtils.int2Hex(iQCControlNo + 1);
					LogUtil.d("qc", "前两个字节加一后的值strIemp :"
							+ strQCControlNo);
					if (strQCControlNo.length() < 4) {
						String strPadded = strQCControlNo;
						for (int i = 1; i <= 4 - strQCControlNo.length(); i++) {
							strPadded = "0" + strPadded;
						}
						strQCControlNo = strPadded;
					}
					String strResp = HandleData.bytes2HexString(resp);
					String strPlus = strQCControlNo
							+ strResp.substring(4, strResp.length() - 4);

					byte[] bPlus = HandleData.hexString2Bytes(strPlus);
					byte bSum = 0;
					for (int i = 0; i < bPlus.length - 1; i++) {
						bSum += bPlus[i];
					}
					LogUtil.e("qc", "bSum :" + bSum);
					bSum = (byte) ~bSum;
					bPlus[15] = bSum;
					strPlus = HandleData.bytes2HexString(bPlus);
					LogUtil.e("qc", "取反后的16字节数 :" + strPlus);
					String strAPDU = "00D6851010" + strPlus;
					LogUtil.e("qc", "发送给手环的指令 :" + strAPDU);
					String strOperate = BLEwatchOperatorImpl.getInstance(
							HBApplication.mContext).excuteAPDU(strAPDU);
					if (strOperate != null && strOperate.equals("9000")) {
						return true;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 外部认证成功后回滚补助圈存次数
	 * 
	 * @param encryptedRandom
	 * @return
	 */
	@Override
	public boolean rollbackSubsidyControlNo(String encryptedRandom) {
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.d("qc", "向手环发送加密随机数的返回 :"
					+ HandleData.bytes2HexString(resp));

			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读05号文件
				 */
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU("00B0851010"));
				if (checkBytesResponse(resp)) {
					String strResp = HandleData.bytes2HexString(resp);
					String strQCControlNo = strResp.substring(4, 8);
					LogUtil.d("qc", "返回值前2个字节strQCControlNo :"
							+ strQCControlNo);
					int iQCControlNo = HandleData.hex2Int(strQCControlNo);
					// Mirrors writeSubsidyControlNo but subtracts one from bytes 2–3. A counter of
					// 0 is left alone, and the method returns false without writing.
					if (iQCControlNo >= 1) {
						LogUtil.d("qc", "返回值前2个字节转int后的值iQCControlNo :"
								+ iQCControlNo);
						strQCControlNo = PubUtils.int2Hex(iQCControlNo - 1);
						LogUtil.d("qc", "前两个字节加一后的值strIemp :"
								+ strQCControlNo);
						if (strQCControlNo.length() < 4) {
							String strPadded = strQCControlNo;
							for (int i = 1; i <= 4 - strQCControlNo.length(); i++) {
								strPadded = "0" + strPadded;
							}
							strQCControlNo = strPadded;
						}
						String strPlus = strResp.substring(0, 4) + strQCControlNo
								+ strResp.substring(8, strResp.length() - 4);

						byte[] bPlus = HandleData.hexString2Bytes(strPlus);
						byte bSum = 0;
						for (int i = 0; i < bPlus.length - 1; i++) {
							bSum += bPlus[i];
						}
						LogUtil.e("qc", "bSum :" + bSum);
						bSum = (byte) ~bSum;
						bPlus[15] = bSum;
						strPlus = HandleData.bytes2HexString(bPlus);
						LogUtil.e("qc", "取反后的16字节数 :" + strPlus);
						String strAPDU = "00D6851010" + strPlus;
						LogUtil.e("qc", "发送给手环的指令 :" + strAPDU);
						String strOperate = BLEwatchOperatorImpl.getInstance(
								HBApplication.mContext).excuteAPDU(strAPDU);
						if (strOperate != null && strOperate.equals("9000")) {
							return true;
						}
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 外部认证成功后回滚圈存次数
	 * 
	 * @param encryptedRandom
	 * @return
	 */
	@Override
	public boolean rollbackQCControlNo(String encryptedRandom) {
		String auth = "0082000308" + encryptedRandom;
		LogUtil.e("qc", "向手环发送的加密随机数指令 :" + auth);
		try {
			byte[] resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
					.excuteAPDU(auth));// 发送外部认证指令
			LogUtil.d("qc", "向手环发送加密随机数的返回 :"
					+ HandleData.bytes2HexString(resp));

			resp = checkResponse(resp);// 处理返回值
			if (checkBytesResponse(resp)) {

				/**
				 * 读05号文件
				 */
				resp = HandleData.hexString2Bytes(lawatchBLEOperatorImpl
						.excuteAPDU("00B0851010"));
				if (checkBytesResponse(resp)) {
					String strQCControlNo = HandleData.bytes2HexString(resp);
					strQCControlNo = strQCControlNo.substring(0, 4);
					LogUtil.d("qc", "返回值前2个字节strQCControlNo :"
							+ strQCControlNo);
					int iQCControlNo = HandleData.hex2Int(strQCControlNo);
					// Decrements bytes 0–1, so 0001 becomes 0000. A counter already at 0000
					// returns false with no write.
					if (iQCControlNo >= 1) {
						LogUtil.d("qc", "返回值前2个字节转int后的值iQCControlNo :"
								+ iQCControlNo);
						strQCControlNo = PubUtils.int2Hex(iQCControlNo - 1);
						LogUtil.d("qc", "前两个字节加一后的值strIemp :"
								+ strQCControlNo);
						if (strQCControlNo.length() < 4) {
							String strPadded = strQCControlNo;
							for (int i = 1; i <= 4 - strQCControlNo.length(); i++) {
								strPadded = "0" + strPadded;
							}
							strQCControlNo = strPadded;
						}
						String strResp = HandleData.bytes2HexString(resp);
						String strPlus = strQCControlNo
								+ strResp.substring(4, strResp.length() - 4);

						byte[] bPlus = HandleData.hexString2Bytes(strPlus);
						byte bSum = 0;
						for (int i = 0; i < bPlus.length - 1; i++) {
							bSum += bPlus[i];
						}
						LogUtil.e("qc", "bSum :" + bSum);
						bSum = (byte) ~bSum;
						bPlus[15] = bSum;
						strPlus = HandleData.bytes2HexString(bPlus);
						LogUtil.e("qc", "取反后的16字节数 :" + strPlus);
						String strAPDU = "00D6851010" + strPlus;
						LogUtil.e("qc", "发送给手环的指令 :" + strAPDU);
						String strOperate = BLEwatchOperatorImpl.getInstance(
								HBApplication.mContext).excuteAPDU(strAPDU);
						if (strOperate != null && strOperate.equals("9000")) {
							return true;
						}
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
