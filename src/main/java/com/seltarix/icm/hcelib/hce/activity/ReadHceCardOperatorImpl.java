package com.seltarix.icm.hcelib.hce.activity;

import android.content.Context;
import android.util.Log;

import com.hb.hce.util.HandleData;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javacard.framework.APDU;

/**
 * The cloud card ("云卡") as a ReadCardOperator: the commands that the campus card readers send to a
 * card go in-process to the phone's e-purse, EDV3App, which answers from the card kept for the current
 * org and account. The e-purse is selected as its personalisation selects it (1PAY.SYS.DDF02, then
 * 0010), so the AID arguments of the other readers go unused. Commands run in the order given, as on a
 * card in the field, so an external authentication follows its GET CHALLENGE.
 */
public class ReadHceCardOperatorImpl implements ReadCardOperator {

	private static final String SELECT_DDF02 = "00A404000E315041592E5359532E4444463032";
	private static final String SELECT_EPURSE = "00A40000020010";

	private final Context mContext;
	private boolean opened;

	public ReadHceCardOperatorImpl(Context context) {
		mContext = context;
	}

	/**
	 * Runs one command on the e-purse and keeps the card's data; returns the response data and status
	 * word in hex ("9000" alone for none).
	 */
	private synchronized String adpuCommand(String hexApdu) {
		EDV3App edv3App = EDV3App.getInstance(HBApplication.getInstance(), mContext);
		if (!opened || EDV3App.MF == null) {
			edv3App.onInitService(null, mContext);
			opened = true;
		}
		APDU apdu = APDU.apdu;
		apdu.setBuffer(HandleData.HexStringAPDU2Bytes(hexApdu));
		edv3App.process(apdu, (byte) 2);
		edv3App.saveInEnd();
		byte[] response = new byte[apdu.responseLen + 2];
		System.arraycopy(apdu.commandApdu, apdu.responseOff, response, 0, apdu.responseLen);
		response[apdu.responseLen] = (byte) (APDU.SW >> 8);
		response[apdu.responseLen + 1] = (byte) APDU.SW;
		String result = HandleData.bytesToHexString1(response);
		Log.d("ReadHceCard", hexApdu.substring(0, 8) + " -> " + result.substring(result.length() - 4));
		return result;
	}

	/** The response data (hex) of a command that ends in 9000, else null. */
	private String data(String hexApdu) {
		String response = adpuCommand(hexApdu);
		return response.endsWith("9000") ? response.substring(0, response.length() - 4) : null;
	}

	/** Selects the e-purse application. */
	private boolean select() {
		return data(SELECT_DDF02) != null && data(SELECT_EPURSE) != null;
	}

	/** Selects the e-purse and runs the command: its response data, or null. */
	private String selectAndRead(String hexApdu) {
		return select() ? data(hexApdu) : null;
	}

	/**
	 * True when the card kept for the current org carries this card number in file 15 (bytes 16-19,
	 * as personalisation writes them); "00000000" matches a card not yet opened.
	 */
	public boolean hasCloudCardOnCurrentOrgID(String cardNo) {
		String file15 = selectAndRead("00B095001E");
		return file15 != null && file15.substring(32, 40).equalsIgnoreCase(HandleData.appendString(cardNo, 8, false));
	}

	@Override
	public float getBlanceResult(String csn) {
		String balance = selectAndRead("805C000204");
		return balance == null ? -1 : Integer.parseInt(balance.substring(0, 8), 16) / 100f;
	}

	@Override
	public CardHolderInfo getCardholderMessage(String csn) {
		String file16 = selectAndRead("00B0960037");
		if (file16 == null) return null;
		byte[] bytes = HandleData.HexString2Bytes(file16);
		CardHolderInfo info = new CardHolderInfo();
		info.setName(text(bytes, 2, 20));
		info.setCertNo(text(bytes, 22, 32));
		info.setCertType(file16.substring(108, 110));
		return info;
	}

	/** The text of a zero-padded field, in the charset that personalisation wrote it in. */
	private static String text(byte[] bytes, int offset, int length) {
		int end = offset;
		while (end < offset + length && bytes[end] != 0) end++;
		return new String(bytes, offset, end - offset);
	}

	@Override
	public String getStateResult(String types) {
		String state = selectAndRead("00B0951C01");
		return state == null ? null : state.substring(0, 2);
	}

	@Override
	public List<TradeLog> getRecord(String csn) {
		if (!select()) return null;
		List<TradeLog> logs = new ArrayList<TradeLog>();
		for (int i = 1; i < 11; i++) {
			String record = data("00B2" + String.format("%02X", i) + "C417");
			if (record == null || record.length() < 46) break;
			TradeLog log = new TradeLog();
			log.tradeMoney = StringUtil.convertString(Integer.parseInt(record.substring(10, 18), 16) + "");
			log.tradeType = record.substring(18, 20).equals("02") ? "充值" : "消费";
			log.tradeTime = record.substring(40, 42) + ":" + record.substring(42, 44) + ":" + record.substring(44, 46);
			log.tradeDate = record.substring(32, 36) + "-" + record.substring(36, 38) + "-" + record.substring(38, 40) + " " + log.tradeTime;
			logs.add(log);
		}
		return logs;
	}

	@Override
	public String getCardSerialNo(String timeout) {
		return selectAndRead("00B0950A04");
	}

	@Override
	public String readCardValidity(String aid) {
		String validity = selectAndRead("00B0951408");
		return validity == null ? null : validity.substring(8, 16);
	}

	@Override
	public String getRandomNumber(String csn) {
		String random = selectAndRead("0084000008");
		return random == null ? null : random.substring(0, 16);
	}

	@Override
	public String getCQControlNumber(String timeout) {
		String controlNo = selectAndRead("00B0851002");
		return controlNo == null ? null : controlNo.substring(0, 4);
	}

	@Override
	public String getSubsidyControlNumber(String timeout) {
		String controlNo = selectAndRead("00B0851202");
		return controlNo == null ? null : controlNo.substring(0, 4);
	}

	@Override
	public boolean writeQCControlNo(String controlNo) {
		return stepControlNo(controlNo, 0, 1);
	}

	@Override
	public boolean rollbackQCControlNo(String controlNo) {
		return stepControlNo(controlNo, 0, -1);
	}

	@Override
	public boolean writeSubsidyControlNo(String controlNo) {
		return stepControlNo(controlNo, 2, 1);
	}

	@Override
	public boolean rollbackSubsidyControlNo(String controlNo) {
		return stepControlNo(controlNo, 2, -1);
	}

	/**
	 * After the external authentication (its cryptogram in controlNo), steps the 2-byte control number
	 * at offset 16 + at of file 5 by one, a rollback stopping at 0, and writes the block back with its
	 * checksum in the last byte.
	 */
	private boolean stepControlNo(String controlNo, int at, int step) {
		if (data("0082000308" + controlNo) == null) return false;
		String block = data("00B0851010");
		if (block == null) return false;
		byte[] bytes = HandleData.HexString2Bytes(block);
		int count = ((bytes[at] & 0xFF) << 8) | (bytes[at + 1] & 0xFF);
		if (step < 0 && count == 0) return true;
		count += step;
		bytes[at] = (byte) (count >> 8);
		bytes[at + 1] = (byte) count;
		return data("00D6851010" + withChecksum(bytes)) != null;
	}

	/** The block with its last byte the inverted sum of the others, as the card keeps it. */
	private static String withChecksum(byte[] block) {
		int sum = 0;
		for (int i = 0; i < block.length - 1; i++) sum += block[i];
		block[block.length - 1] = (byte) ~sum;
		return HandleData.bytesToHexString1(block);
	}

	@Override
	public Boolean writeCardPwd(String enRandom, String newPwd) {
		if (data("0082000308" + enRandom) == null) return false;
		String file4 = data("00B0840010");
		if (file4 == null) return false;
		return data("00D6840010" + withChecksum(HandleData.HexString2Bytes(newPwd + file4.substring(6)))) != null;
	}

	@Override
	public Boolean writeCardCosumeLimit(String enRandom, String limitSingle, String limitTotal) {
		if (data("0082000308" + enRandom) == null) return false;
		String file4 = data("00B0840010");
		if (file4 == null) return false;
		String block = file4.substring(0, 6) + String.format("%08x", Integer.parseInt(limitSingle))
				+ String.format("%08x", Integer.parseInt(limitTotal)) + file4.substring(22);
		return data("00D6840010" + withChecksum(HandleData.HexString2Bytes(block))) != null;
	}

	@Override
	public boolean verifyCardPin() {
		String uid = data("00B0950A04");
		if (uid == null) return false;
		String pin = pbocProcess.genPinByUID(uid);
		return data("00200000" + String.format("%02X", pin.length() / 2) + pin) != null;
	}

	@Override
	public ECLOADInitResultInfo getQCInitializeResult(String aid, String algId, String amount, String terminal) {
		String init = selectAndRead("805000020B" + String.format("%02X", Integer.parseInt(algId))
				+ String.format("%08X", Integer.parseInt(amount)) + terminal);
		if (init == null) return null;
		ECLOADInitResultInfo result = new ECLOADInitResultInfo();
		result.setWalletBalance(init.substring(0, 8));
		result.setOnlineNum(init.substring(8, 12));
		result.setVersionNum(init.substring(12, 14));
		result.setAlgoId(init.substring(14, 16));
		result.setRandomNum(init.substring(16, 24));
		result.setMAC1(init.substring(24, 32));
		return result;
	}

	/**
	 * Runs a command the server built (e.g. CREDIT FOR LOAD with its MAC2): its response and 9000, or null.
	 * A credit for load is committed at once, as EDV3APPFactory's air load commits it.
	 */
	@Override
	public String sendWriteCardReqResult(String apdu) {
		String response = adpuCommand(apdu);
		if (!response.endsWith("9000")) return null;
		if (apdu.substring(2, 4).equals("52")) EDV3App.getInstance(HBApplication.getInstance(), mContext).AirProcess8052();
		return response;
	}

	@Override
	public String getConsumetimes(String csn) {
		return counter("805001020B0100000000000000000001");
	}

	@Override
	public String getDeposittimes(String csn) {
		return counter("805000020B0100000000000000000001");
	}

	/** The transaction counter that an initialisation for purchase or load answers, in decimal. */
	private String counter(String initApdu) {
		String init = selectAndRead(initApdu);
		return init == null ? null : String.valueOf(Integer.parseInt(init.substring(8, 12), 16));
	}

	@Override
	public Boolean sendParseAID(String cardType) {
		return null;
	}

	@Override
	public String getUID(String cardType) {
		return null;
	}

	@Override
	public boolean externalAuth(String cryptogram) {
		return false;
	}

	@Override
	public String sendWriteCardResultApdu(String apdu) {
		return null;
	}

	@Override
	public String getCardInsideNumber(String csn) {
		return null;
	}

	@Override
	public String getDatafor15(String csn) {
		return null;
	}

	@Override
	public String getAppManagementResp(String types) {
		return null;
	}
}
