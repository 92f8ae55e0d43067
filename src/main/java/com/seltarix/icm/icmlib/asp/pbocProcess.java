/*
 * Reads and updates a payment card by sending hex APDU strings through the static
 * pbocProcessInterface installed by the constructor. The read helpers (balance, holder data,
 * state, records, counters, validity, serial number) select an application by AID and resolve a
 * 61xx status with GET RESPONSE via checkResponse. They then accept only a reply ending in 9000
 * (checkStrResponse) and slice fixed hex offsets from the data. The write helpers first send the
 * 0082 0003 08 authentication command, then read a 16-byte binary record, change some bytes,
 * recompute the one-byte checksum in the last position, and write the record back with UPDATE
 * BINARY. Every helper is static and shares one channel, so it depends on an earlier constructor
 * call and on whichever application is currently selected on the card.
 */
package com.seltarix.icm.icmlib.asp;

import android.util.Log;

import com.seltarix.icm.icmlib.utils.PubUtils;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.util.HandleData;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class pbocProcess {

	// <editor-fold defaultstate="collapsed" desc="成员变量">
	private static pbocProcessInterface pbocProcessCommand;		
	static String appType = "PBOC";
	
	public static String sECash = "";
	static String sk_udk = "";	
	static String sk_udk_mac = "";
	
	static String mk_udk = "MK_UDK_PLACEHOLDER";		
	static String mk_udk_mac = "MK_UDK_MAC_PLACEHOLDER";
	static String mk_udk_dek = "MK_UDK_DEK_PLACEHOLDER";

	static String AFL = "";
	
	static String staticDataToBeAuthenticated="";	
	static String PDOL = "";
	
	static String CDOL1 = "";
	static String CDOL2 = "";
	
	private static String tagDF60 = "01";
	
	static String AID = "AABBCCDDEEFF001122334455";
	static String AC = "";	
	static String AC_Term = "";

	static String AC1 = "";
	static String IAD = "";
	
	private static final String INS_A4 = "A4";
	private static final String INS_A8 = "A8";
	private static final String CLA1_00 = "00";
	private static final String CLA1_80 = "80";
	private static final String PARA_00 = "00";
	
	static String CID = "";
	static String ATC = "";
	static String AIP = "";
	static String CVR = "";
	static String ARPCResponseCode = "";
		
	//====终端参数====================================================================
	static String tag9F66 = "48000000";    //终端交易属性
	static String tag9F02  = "000000000001";                         //授权金额     6Bytes
	private static String tag9F03  = "000000000000";                         //其他金额    6Bytes
	static String tag8A   = "3030";                                 //交易结果代码 2Bytes
	private static String tag9F33  = "E0F0C8";      //3
	private static String tag9F35  = "22";                         //终端类型  1Bytes
	private static String tag9F1A  = "0156";  //中国                      //2
	private static String tag9F1E  = "3530363331323037";                     //终端机序列号（ASCII 码）     8Bytes
	private static String tag9F09  = "0020";                     //2
	private static String tag9F34  = "";
	//交易参数====================================================================
	private static String tag9F41  = "";
	private static String tag9C    = "00";
	private static String tag9A    = "000000";
	private static String tag9F21  = "";
	private static String tag9F37  = "11223344";
	private static String tag5A = "";
	private static String tag57 = "";
	private static String tag5F34  = "00";
	private static String tag5F24  = "";
	private static String tag95 = "088004E000";
	private static String tag5F2A  = "0156";               //交易货币代码 2Bytes  默认人民币    
	private static String tag9F4F  = "";
	private static String tag9F63 = "31343239303030300000000000000000";
	static String tag9F4E = "1122334455667788990011223344556677889900";
	
	private static int countNumber = 0;
	
	static String[] recordData = new String[20];//最多缓存20个记录
	
	static HashMap<String, String> pbocStringResultMap = new HashMap<String, String>();	
	static String[] recordDataCardNo = new String[1];	
	
	private static String tag9F7A = "00";
	
	/**
	 * Holds the raw initialize-for-load reply, data plus status, set and sliced within
	 * getQCInitializeResult; being static, it keeps the last reply between calls.
	 */
	private static String QCResult;
	/**
	 * The amount as 8 hex characters, built by getQCInitializeResult; it is static, so it keeps
	 * the last value between calls.
	 */
	private static String hexAmount;
	// </editor-fold>
        
		static String gPdoldat ="";
		static String gCdoldat ="";
		
 /**
  * Type 0 installs the ApduServiceProvider singleton as the shared static channel. Any other type
  * leaves the channel as it was, so if no type-0 instance was ever created, adpuCommand
  * dereferences null.
  */
 public pbocProcess(int type) {		     
		 
		 switch (type) {
	        case 0:		       
                	pbocProcessCommand = ApduServiceProvider.getInstance();        		
	            break;
	        default:
	                break;
		 }
		 
	}
	 
 /**
  * Offset and count are in bytes, two hex characters each; for example, offset 2 and count 3 on
  * "A1B2C3D4E5F6" give substring(4, 10) = "C3D4E5".
  */
 private static String GetByteString(String strData, int offset, int count){
     return strData.substring(offset * 2 , offset * 2 + count * 2);
 }  	 
 
	/**
	 * Returns the raw card reply without checking its status; each caller runs it through
	 * checkResponse and checkStrResponse.
	 */
	public static String select(String paramPacket) {
		String resStr = null;
		
		// Lc is the AID length in bytes, padded to two hex digits, so a 16-character AID gives
		// length 8.
		String appSelApdu = ScriptService.selectAID(PubUtils.PaddingHexintToString(paramPacket.length() / 2, 2), paramPacket);
		
		resStr = adpuCommand(appSelApdu);
		Log.d("PBOCselect ", "resStr = " + resStr);
		return resStr;
	}	

 /**
  * get CardInfo: Balance
  * @param paramPacket AID to select
  * @return balance, -1 on failure
  */		
	public static float getBlanceResult(String paramPacket){		
		float fEcash=0;
		String strRsp = null;
		
		String checkStrRspData = select(paramPacket);		
		checkStrRspData = checkResponse(checkStrRspData);				
		
		if (checkStrResponse(checkStrRspData)) {			
						
			strRsp = adpuCommand(ScriptService.getBlanceResult());
			Log.e("PBOC", "execuPBOC getBalance strRsp=" + strRsp);
			
			checkStrRspData = checkResponse(strRsp);
					
			if (!checkStrResponse(checkStrRspData))		 {
				return -1;
			}
												
			Log.d("PBOC", "=== execuPBOC sECash=" + sECash);
			// The first 4 data bytes are a hex integer scaled down by 100; for example, "000003E8"
			// → 1000 → 10.0. A value of 80000000 or more does not fit Integer.parseInt and throws.
			fEcash = Integer.parseInt(checkStrRspData.substring(0, 8), 16) / 100f;
			Log.d("PBOC", "=== execuPBOC fEcash=" + fEcash);
			
			return fEcash;
		}
		return -1;
		
	}
	
 /**
  * get CardInfo: cardholderMessage
  * @param paramPacket AID to select
  * @return cardHolderInfo instance, null on failure
  */		
	
	public static CardHolderInfo getCardholderMessage(String paramPacket){
		String strRsp = null;
		String strRmsg = null;
		String strName = null;
		String strCertNO = null;
		String strCerType = null;
		
		// Each step must end in 9000, and any failure returns null before a CardHolderInfo is
		// filled.
		boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));		
		if (!checkStrRspData) return null;
				
		strRsp = adpuCommand(ScriptService.getCardholderMessage());
		CardHolderInfo cardHolderInfo = new CardHolderInfo();
		Log.e("PBOC", "=== card owner info strRsp=" + strRsp);
		
		String checkStrRspData1 = checkResponse(strRsp);	
		
		if (!checkStrResponse(checkStrRspData1)) return null;
		strRmsg = checkStrRspData1;
				
		// name field is zero-terminated
		strName = strRmsg.substring(4, 44);		
		StringBuilder s1 = new StringBuilder();
		// Copies whole hex pairs until the first "00" byte or the end of the field; for example,
		// "414200FF..." keeps "4142". If there is no zero byte, all 20 bytes are kept.
		while(strName.length() >= 2 && !strName.substring(0, 2).equals("00")){			
			s1.append(strName.substring(0, 2));
			strName = strName.substring(2);
		}		
		byte[] b = PubUtils.StrToHex(s1.toString());		
		String s2 = null;
		try {
			s2 = new String(b, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.e("PBOC", "=== card owner info s2=" + s2);				
		cardHolderInfo.setName(s2);
				
		// Characters 44..108 are bytes 22..53, 32 bytes decoded as ASCII; any padding bytes stay
		// in the string untrimmed.
		strCertNO = strRmsg.substring(44, 108);	
		byte[] b1 = PubUtils.StrToHex(strCertNO);		
		try {
			cardHolderInfo.setCertNo(new String(b1, "ascii"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}				
		// Byte 54 is stored as its two hex characters, not decoded.
		strCerType = strRmsg.substring(108, 110);		
		cardHolderInfo.setCertType(strCerType);
		return cardHolderInfo;
		
	}
	
 /**
  * get CardInfo: card state
  * @param paramPacket AID to select
  * @return state flag, null on failure
  */		
	public static String getStateResult(String paramPacket) {
		String strRsp = null;
		String pbocFlag = null;		
		
		boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));
		if (!checkStrRspData)  return null;
		
		strRsp = adpuCommand(ScriptService.getStateResult());
		Log.e("PBOC", "=== card state strRsp=" + strRsp);
		
		strRsp = checkResponse(strRsp);
		if (!checkStrResponse(strRsp))  return null;
		
		// The state is the first data byte as two hex characters, for example "01".
		pbocFlag = strRsp.substring(0, 2);

		return pbocFlag;
	}

 /**
  * get CardInfo: transaction records
  * @param paramPacket AID to select
  * @return tradelog list, null if the select fails
  */			
	public static List<TradeLog> getRecord(String paramPacket){		
		String strRsp = null;
		
		List<TradeLog> tradelog_list = new ArrayList<TradeLog>();
		
		boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));
    	if (!checkStrRspData) return null;

    	
				// READ RECORD for records 1 to 11; P2 C4 addresses short file 0x18, with P1 as the
				// record number.
				for (int i = 1; i < 12; i++) {
					// "0" plus a single hex digit gives the two-character P1 for i up to 15; for
					// example, i = 11 gives "0b".
					strRsp = adpuCommand("00B2" + "0" + Integer.toHexString(i) + "C400");

					Log.d("PBOC", "=== card transaction records strRsp=" + strRsp);
					
					strRsp = checkResponse(strRsp);
					// The first record without 9000 ends the read, so the list holds only the
					// records before it and is empty if record 1 fails.
					if (!checkStrResponse(strRsp))  return tradelog_list;
					
					TradeLog tradelog = new TradeLog();					
					// Bytes 5..8 of the record are the amount, parsed as hex into a decimal string
					// before StringUtil.convertString formats it.
					tradelog.tradeMoney = StringUtil.convertString(Integer.parseInt(strRsp.substring(10, 18), 16) + "");
					// Byte 9 equal to 02 marks a recharge; any other value is labelled as a
					// purchase.
					tradelog.tradeType = strRsp.substring(18, 20).equals("02") ? "充值" : "消费";
					tradelog.tradeTime = strRsp.substring(40, 42) + ":" + strRsp.substring(42, 44) + ":" + strRsp.substring(44, 46);	
					// Bytes 16..19 and 20..22 are copied digit for digit as YYYY-MM-DD and
					// hh:mm:ss, so the card must store them as BCD.
					tradelog.tradeDate = strRsp.substring(32, 36) + "-" + 
											strRsp.substring(36, 38) + "-" + 
												strRsp.substring(38, 40) + " " + tradelog.tradeTime;
					tradelog_list.add(tradelog);
				}
		return tradelog_list;
				
	}

	    /**
	     * Every card exchange in this class passes through here, using the channel the constructor
	     * set.
	     */
	    public static String adpuCommand(String CmdApdu){
	     return pbocProcessCommand.adpuCommand(CmdApdu);
		}	
	    
	    /**
	     * Returns the reply with its 9000 status, or null on any other status. If an exception is
	     * caught, its trace is printed and the value assigned so far is returned.
	     */
	    public static String sendWriteCardReqResult(String CmdApdu){
	    	String editRspResult = null;
	    	boolean checkStrRspData;
	    	try{
				editRspResult = adpuCommand(CmdApdu);	
				
				editRspResult = checkResponse(editRspResult);						
				checkStrRspData = checkStrResponse(editRspResult);		
					        		
		        if (!checkStrRspData) {
											     
		        	return null;
				}
	    	
			}catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return editRspResult;
	    }
	    
	    /**
	     * A null reply passes through unchanged.
	     */
	    private static String checkResponse(String response) {
			LogUtil.e("[checkResponse]-response=" + response);
			if (response != null) {
				byte[] respData = HandleData.hexString2Bytes(response);
				// A two-byte reply of the form 61xx means more data is waiting on the card.
				if (respData.length == 2
						&& (respData[0] == 0x61 || respData[0] == 0x91)) {
					// fetch the pending response data with GET RESPONSE
					byte[] cmd = { 0x00, (byte) 0xC0, 0x00, 0x00, 0 };
					// Le is SW2; for example, "6110" becomes GET RESPONSE "00C0000010".
					cmd[4] = respData[1];
					response = adpuCommand(HandleData.bytes2HexString(cmd));
					// The call recurses, so a chain of 61xx replies is followed until a final
					// status arrives.
					response=checkResponse(response);
				}
			}
			return response;
		}
	    
	    /**
	     * True only when the last four characters are exactly "9000" in upper case; null, or
	     * anything shorter than four characters, is false.
	     */
	    private static boolean checkStrResponse(String response) {
	    	if (response != null && response.length() >= 4) {
				String rspCode = response.substring(response.length() - 4, response.length());
				if (rspCode.equals("9000")) {
					return true;
				}
			}
	    	return false;
	    }
	    
	    public static String getQCContrlNo(String paramPacket){
			String strRsp = null; 
			String strRmsg = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));	    	
           if (!checkStrRspData) return null;
	    	
	    	// READ BINARY with P1 85 reads short file 5 at offset 0x10 for 2 bytes, and the first
	    	// 4 hex characters are returned as the counter.
	    	strRsp = checkResponse(adpuCommand("00B0 8510 02".replaceAll(" ", "")));	        	
           if (!checkStrResponse(strRsp))  return null;
           
           strRmsg = strRsp.substring(0, 4);	
			
			return strRmsg;
		}
	    
	    public static String getSubsidyContrlNo(String paramPacket){
			String strRsp = null;
			String strRmsg = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));	    	
           if (!checkStrRspData) return null;
	    	
	    	// Same file as getQCContrlNo, but at offset 0x12, the second 2-byte counter.
	    	strRsp = checkResponse(adpuCommand("00B0 8512 02".replaceAll(" ", "")));	        	
           if (!checkStrResponse(strRsp))  return null;
           
           strRmsg = strRsp.substring(0, 4);	
			
			return strRmsg;
		}
	    
	    public static String get8Random(String paramPacket){
			String strRsp = null;
			String strRmsg = null;

			boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));	    	
           if (!checkStrRspData) return null;
	    	
	    	// GET CHALLENGE for 8 bytes, returned as the first 16 hex characters.
	    	strRsp = adpuCommand("0084 0000 08".replaceAll(" ", ""));	
	    	Log.e("PBOC", "=== get8Random strRsp=" + strRsp);
	    	
	    	strRsp = checkResponse(strRsp);
           if (!checkStrResponse(strRsp))  return null;
           
           strRmsg = strRsp.substring(0, 16);	
			
	    		
			return strRmsg;
		}
	    
	    public static boolean writeQCControlNo(String paramPacket){
			boolean result = false;
			String strRsp5File = null;
			
			// paramPacket is appended after Lc 08, so it must be 8 bytes (16 hex characters). No
			// select is sent: the command goes to the application selected earlier.
			boolean checkStrRspData = checkStrResponse(checkResponse(adpuCommand(("0082 0003 08"+paramPacket).replaceAll(" ", ""))));	        	
		    if (!checkStrRspData) return result;
		    
		    // Reads the whole 16-byte record at file 5, offset 0x10; the reply is 32 data
		    // characters plus the 4-character status.
		    strRsp5File = checkResponse(adpuCommand("00B0 8510 10".replaceAll(" ", "")));
		    if (!checkStrResponse(strRsp5File))  return result;
		    LogUtil.e("PBOC", "=== 5号文件返回值strRsp :"+strRsp5File);
		    // The unmodified record is saved in shared preferences before the update is attempted.
		    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp5File);		
			
		    // Bytes 0..1 hold the counter, incremented by one. long2Hex must return 4 characters
		    // for the record to stay 16 bytes.
		    String count_rsp = strRsp5File.substring(0,4);
		    int  countvalue = PubUtils.HexToInt(count_rsp)+1;
		    count_rsp = PubUtils.long2Hex(countvalue);
		   
			// The trailing 4 status characters are dropped, leaving the new counter plus bytes
			// 2..15; byte 15 is the old checksum and is overwritten below.
			String update5file = count_rsp+strRsp5File.substring(4,strRsp5File.length()-4);
			
	        byte[] tempFileByte =  PubUtils.StrToHex(update5file);
           // last byte is the inverted sum of the preceding bytes
           int keter=0;
           // Sums bytes 0..14 as signed bytes; the low 8 bits equal the unsigned sum mod 256.
           for(int i=0;i<tempFileByte.length-1;i++){
           	keter = keter + tempFileByte[i];
           }
           // The checksum is the bitwise NOT of that sum; for example, a sum of 0x10 gives byte 15
           // = 0xEF. Index 15 assumes exactly 16 bytes.
           tempFileByte[15] = (byte) (~keter);
			
			String update5fileCMD = "00D6 8510 10"+PubUtils.HexTostr(tempFileByte);
			update5fileCMD = update5fileCMD.replaceAll(" ", "");
			
			if(!checkStrResponse(checkResponse(adpuCommand(update5fileCMD)))){
				return result;
		    }
			
			result = true;
			return result;
		}
	    
	    public static boolean rollbackQCControlNo(String paramPacket){
			boolean result = false;
			String strRsp5File = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(adpuCommand(("0082 0003 08"+paramPacket).replaceAll(" ", ""))));	        	
		    if (!checkStrRspData) return result;
		    
		    strRsp5File = checkResponse(adpuCommand("00B0 8510 10".replaceAll(" ", "")));
		    if (!checkStrResponse(strRsp5File))  return result;
		    
		    LogUtil.e("PBOC", "=== 5号文件返回值strRsp :"+strRsp5File);		    
		    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp5File);
		    
		    String count_rsp = strRsp5File.substring(0,4);
		    // A counter already at 0000 returns true without writing anything, so the counter
		    // never wraps below zero.
		    if("0000".equals(count_rsp)) {
		    	return true;
		    }
		   
		    int  countvalue = PubUtils.HexToInt(count_rsp)-1;
		    count_rsp = PubUtils.long2Hex(countvalue);
		   
			String update5file = count_rsp+strRsp5File.substring(4,strRsp5File.length()-4);
			
	        byte[] tempFileByte =  PubUtils.StrToHex(update5file);
           int keter=0;
           for(int i=0;i<tempFileByte.length-1;i++){
        	   keter = keter + tempFileByte[i];
           }
           tempFileByte[15] = (byte) (~keter);
		   
		   String update5fileCMD = "00D6 8510 10"+PubUtils.HexTostr(tempFileByte);
			update5fileCMD = update5fileCMD.replaceAll(" ", "");
			
			if(!checkStrResponse(checkResponse(adpuCommand(update5fileCMD)))){
				return result;
		    }
			
			result = true;
			return result;
		}
	    
	    public static boolean writeSubsidyControlNo(String paramPacket){
			boolean result = false;
			String strRsp5File = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(adpuCommand(("0082 0003 08"+paramPacket).replaceAll(" ", ""))));	        	
		    if (!checkStrRspData) return result;
		    
		    strRsp5File = checkResponse(adpuCommand("00B0 8510 10".replaceAll(" ", "")));
		    if (!checkStrResponse(strRsp5File))  return result;
		    LogUtil.e("PBOC", "=== 5号文件返回值strRsp :"+strRsp5File);
		    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp5File);		
			
		    // The subsidy counter is bytes 2..3; bytes 0..1 (the counter above) are copied back
		    // unchanged.
		    String count_rsp = strRsp5File.substring(4,8);
		    int  countvalue = PubUtils.HexToInt(count_rsp)+1;
		    
		    count_rsp = PubUtils.long2Hex(countvalue);
		    count_rsp = strRsp5File.substring(0,4)+count_rsp+strRsp5File.substring(8,strRsp5File.length()-4);
			
	        byte[] tempFileByte =  PubUtils.StrToHex(count_rsp);
           int keter=0;
           for(int i=0;i<tempFileByte.length-1;i++){
           	keter = keter + tempFileByte[i];
           }
           tempFileByte[15] = (byte) (~keter);
			
			String update5fileCMD = "00D6 8510 10"+PubUtils.HexTostr(tempFileByte);
			update5fileCMD = update5fileCMD.replaceAll(" ", "");
			
			if(!checkStrResponse(checkResponse(adpuCommand(update5fileCMD)))){
				return result;
		    }
			
			result = true;
			return result;
		}
	    
	    public static boolean rollbackSubsidyControlNo(String paramPacket){
			boolean result = false;
			String strRsp5File = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(adpuCommand(("0082 0003 08"+paramPacket).replaceAll(" ", ""))));	        	
		    if (!checkStrRspData) return result;
		    
		    strRsp5File = checkResponse(adpuCommand("00B0 8510 10".replaceAll(" ", "")));
		    if (!checkStrResponse(strRsp5File))  return result;
		    LogUtil.e("PBOC", "=== 5号文件返回值strRsp :"+strRsp5File);
		    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.RANDOM, "strRsp", strRsp5File);		
			
		    String count_rsp = strRsp5File.substring(4,8);
		    int  countvalue = PubUtils.HexToInt(count_rsp);
		    // As with rollbackQCControlNo, a zero counter counts as success and nothing is
		    // written.
		    if(countvalue == 0) {
		    	return true;
		    }
		    
		    countvalue = PubUtils.HexToInt(count_rsp)-1;
		    count_rsp = PubUtils.long2Hex(countvalue);	    
		    	    
		    count_rsp = strRsp5File.substring(0,4)+count_rsp+strRsp5File.substring(8,strRsp5File.length()-4);
			
	        byte[] tempFileByte =  PubUtils.StrToHex(count_rsp);
           int keter=0;
           for(int i=0;i<tempFileByte.length-1;i++){
        	   keter = keter + tempFileByte[i];
           }
           tempFileByte[15] = (byte) (~keter);
		   
		   String update5fileCMD = "00D6 8510 10"+PubUtils.HexTostr(tempFileByte);
			update5fileCMD = update5fileCMD.replaceAll(" ", "");
			
			if(!checkStrResponse(checkResponse(adpuCommand(update5fileCMD)))){
				return result;
		    }
			
			result = true;
			return result;
		}
	    
	    public static boolean verifyCardPin() {
	    	boolean result = false;
	    	// Reads 4 bytes at short file 0x15, offset 0x0A, the same field getCardSerialNo
	    	// returns, from the application already selected.
	    	String uid = checkResponse(adpuCommand("00B0 95 0A 04".replaceAll(" ", "")));	        	
		    if (!checkStrResponse(uid))  return result;
		    
		    uid = uid.substring(0,uid.length()-4);
		    String verifyPin = genPinByUID(uid);
		    // The derived PIN is 12 digits, so the hex string is 6 bytes and Lc is 06.
		    String verifyPinCMD = "0020 0000" + PubUtils.PaddingHexintToString(verifyPin.length()/2, 2)+verifyPin;
		    verifyPinCMD = verifyPinCMD.replaceAll(" ", "");
			if(!checkStrResponse(checkResponse(adpuCommand(verifyPinCMD)))){
				return result;
		    }
			
			result = true;
			return result;
	    }


	    /**
	     * uid must decode to at least 4 bytes, since bytes 0..3 are used. The output is two
	     * 6-digit decimal groups joined into 12 digits.
	     */
	    public static String genPinByUID(String uid) { 
	        byte[] uidbyte = PubUtils.BCD2Bytes(uid); 

	        // placeholder seed values
	        byte[] seed1 = { 0x00, 0x00, 0x00, 0x00 }; 
	        byte[] seed2 = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	        byte[] t3 = new byte[6]; 

	        byte tmp = 0; 
	        // Bytes 0..3 are built as (seed1 + uid) XOR seed2, bytewise; bytes 4 and 5 mix uid
	        // bytes 0 and 1 with the remaining seed2 pairs.
	        for (int i = 0; i< 4; i++){ 
	            t3[i] = (byte) (seed1[i] + uidbyte[i]); 
	        } 

	        for (int i=0; i<4; i++){ 
	            t3[i] = (byte) (t3[i] ^ seed2[i]); 
	        } 
	        tmp = (byte) (seed2[4] ^ seed2[5]); 
	        t3[4] = (byte) (tmp ^ uidbyte[0]); 
	        tmp = (byte) (seed2[7] ^ seed2[6]); 
	        t3[5] = (byte) (uidbyte[1] ^ tmp); 

	        // each half of t3 is read as a 3-byte little-endian number
	        int j = 0; 
	        byte []endpin = new byte[4]; 
	        // With j running 0, -1, -2, endpin[2], [1] and [0] take t3[0], [1] and [2]. endpin[3]
	        // stays 0, so byte2int yields t3[0..2] read most significant byte first.
	        for (int i = 0; i< 3; i++, j--){ 
	            endpin[2+j] = t3[i]; 
	        } 
	        j = 0; 
	        // For example, t3 starting 01 02 03 gives endpin {03, 02, 01, 00} → 0x010203 = 66051 →
	        // "66051".
	        String str6pin = "" + byte2int(endpin); 

	        // endpin is reused; it is fully rewritten in positions 0..2 and position 3 is still 0,
	        // so the second group is t3[3..5] read the same way.
	        for (int i=0; i<3; i++, j--){ 
	            endpin[2+j] = t3[i+3]; 
	        } 
	        String str9pin = "" + byte2int(endpin); 

	        int leak = 0; 
	        int strlen = str6pin.length(); 

	        // Left-pads with zeros to at least 6 digits; for example, "66051" becomes "066051".
	        if (strlen < 6){ 
	            leak = 6 - strlen; 

	            for (j=0; j<leak; j++){ 
	                str6pin = "0" + str6pin; 
	            } 
	        } 

	        strlen = str9pin.length(); 

	        if (strlen < 6){ 
	            leak = 6 - strlen; 

	            for (j=0; j<leak; j++){ 
	                str9pin = "0" + str9pin; 
	            } 
	        } 

	        // A 3-byte value can reach 16777215, eight digits, so only the last 6 digits of each
	        // group are kept.
	        return str6pin.substring(str6pin.length()-6) + str9pin.substring(str9pin.length()-6); 
	    }
	    
	    /**
	     * Little-endian: res[0] is the low byte. The & and >>> masks keep sign extension of
	     * res[0..2] out of higher bits. res needs at least 4 elements.
	     */
	    public static int byte2int(byte[] res) { 
	        int targets = (res[0] & 0xff) | ((res[1]<<8) & 0xff00)   
	                | ((res[2]<<24)>>>8) | (res[3]<<24);   
	        return targets; 
	    }
	    
	    public static String readCardValidity(String paramPacket){
			String strRsp = null;
			String strRmsg = null;
			
			boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));	    	
           if (!checkStrRspData) return null;
	    	
	    	// Reads 8 bytes at short file 0x15, offset 0x14; the method returns bytes 4..7 as 8
	    	// hex characters.
	    	strRsp = adpuCommand("00B0951408");	
	    	Log.e("PBOC", "=== readCardValidity strRsp=" + strRsp);
	    	
	    	strRsp = checkResponse(strRsp);
           if (!checkStrResponse(strRsp))  return null;
           
           strRmsg = strRsp.substring(8, 16);	
			
	    		
			return strRmsg;
		}
	    
	    public static ECLOADInitResultInfo getQCInitializeResult(String aid, String algId, String initLoadAmount, String random) {
	        // A decimal algorithm id becomes two hex digits; for example, "7" → "07". A value of
	        // 256 or more gives 3 digits, breaking the 32-character check below, and null is
	        // returned.
	        String algIdHexStr = Integer.toHexString(Integer.parseInt(algId));
	        if (algIdHexStr.length()<2) {
	            for(int i=1;i<2;i++){
	            	algIdHexStr = "0"+algIdHexStr; 
	            }	        
	        }
	        // The decimal amount is left-padded to 8 lower-case hex characters; for example,
	        // "1000" → "3e8" → "000003e8".
	        String hexAmountstr = Integer.toHexString(Integer.parseInt(initLoadAmount));//将金额转换成16进制
	        if(hexAmountstr.length()<8){
	        	hexAmount = "";
	            for(int j=1;j<=(8-hexAmountstr.length());j++){
	            	hexAmount +="0"; 
	            }
	            hexAmount +=hexAmountstr; 
	        }else
	        	hexAmount = hexAmountstr;  
	          
	        try {
	            // Any exception, including a length mismatch, is reported here as a null result.
	            QCResult = getInitializeLoadResp(aid, algIdHexStr, hexAmount, random);//实现初始化 
	        } catch (Exception e1) {
	            e1.printStackTrace();
	            return null;
	        }

	        if (QCResult==null) {
	            return null;
	        }
	        
	        // Reply layout: bytes 0..3 balance, 4..5 online sequence number, 6 version, 7
	        // algorithm id, 8..11 random number, 12..15 MAC1; the status after byte 15 is not
	        // read.
	        String walletBalance = QCResult.substring(0, 8);//卡中电子现金余额
	        String onlineNum = QCResult.substring(8, 12);//联机交易序号
	        String versionNum = QCResult.substring(12, 14);
	        String algoId = QCResult.substring(14, 16);//算法标识  
	        String randomNum = QCResult.substring(16, 24);
	        String mac1 = QCResult.substring(24, 32);
	        
	        ECLOADInitResultInfo eCLOADInitResult=new ECLOADInitResultInfo();
	        eCLOADInitResult.setWalletBalance(walletBalance);
	        eCLOADInitResult.setAlgoId(algoId);
	        eCLOADInitResult.setMAC1(mac1);
	        eCLOADInitResult.setOnlineNum(onlineNum);
	        eCLOADInitResult.setRandomNum(randomNum);
	        eCLOADInitResult.setVersionNum(versionNum);
	        
	        return eCLOADInitResult;
	    }
	    public static String getInitializeLoadResp(String aid, String algId, String initLoadAmount, String random) throws Exception{
	        String apduRResult = checkResponse(select(aid));
	        if (apduRResult!=null&&apduRResult.substring(apduRResult.length()-4, apduRResult.length()).equals("9000")) {
	            // Lc 0b is 11 bytes: algorithm id (1), amount (4) and the random argument, which
	            // must therefore be 6 bytes (12 hex characters) for the total to be 32.
	            String initializeLoadApdu = "805000020b"+algId+initLoadAmount+random;
	            if(initializeLoadApdu.length()!=32) throw new Exception("init Load APDU len fail");
	            
	            Log.e("PBOCProcess", "initloadapdu:"+initializeLoadApdu);
	            String tempApduResult = adpuCommand(initializeLoadApdu);			

	            Log.d("PBOCProcess", "initloadresult:"+tempApduResult);
	            
				tempApduResult = checkResponse(tempApduResult);
				if (!checkStrResponse(tempApduResult)) {
					return null;
				}

	            return tempApduResult;
	        }
	        
	        return null;
	        
	    }
	    
	    public static Boolean writeCardPwd(String paramPacket1, String paramPacket2){
			String strRsp = null;
			String strUpdate = null;
		
			// Replies here skip checkResponse, so a 61xx status counts as failure.
			boolean checkStrRspData = checkStrResponse(adpuCommand(("0082 0003 08"+paramPacket1).replaceAll(" ", "")));	        	
	        if (!checkStrRspData) return false;
	    	
	    	// Reads the 16-byte record at short file 4, offset 0.
	    	strRsp = adpuCommand("00B0 8400 10".replaceAll(" ", ""));	
	    
	    	checkStrRspData = checkStrResponse(strRsp);	    	
	        if (!checkStrRspData) return false;
	        	        	        
	        // paramPacket2 replaces bytes 0..2, so it must be 6 hex characters to keep the record
	        // at 16 bytes for the checksum at index 15.
	        byte[] temp = PubUtils.StrToHex(paramPacket2+strRsp.substring(6,strRsp.length()-4));
		    int count=0;
			for(int i=0;i<temp.length-1;i++){
				count = count + temp[i];
			}
			
			// Same checksum as the file 5 updates: NOT of the byte sum of bytes 0..14.
			temp[15] = (byte) (~count);
			
	    	strUpdate = "00D6 8400 10"+PubUtils.HexTostr(temp);	
	    
	    	strRsp = adpuCommand(strUpdate.replaceAll(" ", ""));	
	    	
	    	checkStrRspData = checkStrResponse(strRsp);	    	
	        if (!checkStrRspData) return false;
	    		
			return true;
		}
		
		public static Boolean writeCardCosumeLimit(String paramPacket1, String paramPacket2, String paramPacket3){
			String strRsp = null;
			String strUpdate = null;
	    	
			boolean checkStrRspData = checkStrResponse(adpuCommand(("0082 0003 08"+paramPacket1).replaceAll(" ", "")));	        	
	        if (!checkStrRspData) return false;
			
	    	strRsp = adpuCommand("00B0 8400 10".replaceAll(" ", ""));
	    	
	    	checkStrRspData = checkStrResponse(strRsp);	    	
	        if (!checkStrRspData) return false;
	    		    		    		    					
	   		String cash1 = PubUtils.FormatCash(paramPacket2,"%08x");
	   		String cash2 = PubUtils.FormatCash(paramPacket3,"%08x");
	   			    	       	
	        // Keeps bytes 0..2, puts the two amounts in bytes 3..10, and keeps bytes 11..15. Each
	        // FormatCash result must be 8 hex characters.
	        strUpdate = strRsp.substring(0, 6)+cash1+cash2+strRsp.substring(22,strRsp.length()-4);	   
		    
		    byte[] temp = PubUtils.StrToHex(strUpdate);
		    int count=0;
			for(int i=0;i<temp.length-1;i++){
				count = count + temp[i];
			}
			
			temp[15] = (byte) (~count);
			
	    	strUpdate = "00D6 8400 10"+PubUtils.HexTostr(temp);	    
	    	
	    	strRsp = adpuCommand(strUpdate.replaceAll(" ", ""));
	    	
	    	checkStrRspData = checkStrResponse(strRsp);	    	
	        if (!checkStrRspData) return false;		
		    
			return true;
		}
		
		  public  static String getCardSerialNo(String paramPacket){
				String strRsp = null; 
				String strRmsg = null;
				
				boolean checkStrRspData = checkStrResponse(checkResponse(select(paramPacket)));	    	
	           if (!checkStrRspData) return null;
		    	
		    	// Returns all data bytes with the status removed, for example 8 hex characters for
		    	// the 4 bytes requested.
		    	strRsp = checkResponse(adpuCommand("00B0950A04".replaceAll(" ", "")));	        	
	           if (!checkStrResponse(strRsp))  return null;
	           
	           strRmsg = strRsp.substring(0, strRsp.length() - 4);
				
				return strRmsg;
			}
		  
		  public static  String getConsumetimes(String paramPacket){
			  
				String strRsp = null; 
				String strRmsg = null;
				
		    	// No select is sent and paramPacket is not read; the 8050 command with P1 01 goes
		    	// to the application currently selected.
		    	strRsp = checkResponse(adpuCommand("805001020B0100000000000000000001".replaceAll(" ", "")));	        	
	           if (!checkStrResponse(strRsp))  return null;
	           
	           // Bytes 4..5 of the reply, the same position as the online sequence number in
	           // getQCInitializeResult.
	           strRmsg = strRsp.substring(8,12);
	           
	           if(strRmsg.equals("0000"))
	           {
	        	   strRmsg="0";
	           }else
	           {
	        	   if(strRmsg.substring(0, 3).equals("000"))
	        	   {
	        		   strRmsg=strRmsg.substring(3);
	        	   }else if(strRmsg.substring(0, 2).equals("00"))
	        	   {
	        		   strRmsg=strRmsg.substring(2);
	        	   }else if(strRmsg.substring(0, 1).equals("0"))
	        	   {
	        		   strRmsg=strRmsg.substring(1);   
	        	   }
	           }
	         
	           	// Parsed as hex, so "000A" → "A" → 10.
	           	return String.valueOf(Integer.parseInt(strRmsg, 16));
		  }
				  
		  public static String getDeposittimes(String paramPacket)
		  {
			  String strRsp = null; 
				String strRmsg = null;
				
		    	// Same as getConsumetimes but with P1 00; bytes 4..5 become a decimal count, for
		    	// example "0010" → "10" → 16.
		    	strRsp = checkResponse(adpuCommand("805000020B0100000000000000000001".replaceAll(" ", "")));	        	
	           if (!checkStrResponse(strRsp))  return null;
	           
	           strRmsg = strRsp.substring(8,12);
	           
	           if(strRmsg.equals("0000"))
	           {
	        	   strRmsg="0";
	           }else
	           {
	        	   if(strRmsg.substring(0, 3).equals("000"))
	        	   {
	        		   strRmsg=strRmsg.substring(3);
	        	   }else if(strRmsg.substring(0, 2).equals("00"))
	        	   {
	        		   strRmsg=strRmsg.substring(2);
	        	   }else if(strRmsg.substring(0, 1).equals("0"))
	        	   {
	        		   strRmsg=strRmsg.substring(1);   
	        	   }
	           }
	         
	           	return String.valueOf(Integer.parseInt(strRmsg, 16));
		  }
		  
}
