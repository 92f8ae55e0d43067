/*
 * Sends APDUs given as hex strings to a contactless card through Android IsoDep and copies each
 * response into a RetDataAPDU. TSP_Open binds an IsoDep to the Tag held in the DEVICE and connects
 * it. TSP_Apdu converts the hex string and sends it through transceive, which follows 6Cxx and
 * 61xx status chaining. On a 6F00 reply it closes, reopens and resends once. TSP_Close and
 * disconnect close the IsoDep and clear isConnected, so the next TSP_Open connects again. Failures
 * return Integer.MIN_VALUE and success returns 0.
 */
package com.seltarix.icm.icmlib.tsp;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.IOException;
import java.util.Arrays;

public class NFCTsp implements TspDataConstant, PubKeyTypes{
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	private static String TAG = "<" + CLASS_NAME + ">";
	
	public static final short SW_NO_ERROR = (short) 0x9000;
	
	private static final byte CH_STA_OK = (byte) 0x90;
	/**
	 * Status byte SW1: 61 means more response data is waiting, and 6C means the Le was wrong and
	 * SW2 gives the right one.
	 */
	private static final byte CH_STA_MORE = (byte) 0x61;
	private static final byte CH_STA_LE = (byte) 0x6C;
	/**
	 * GET RESPONSE with Le 0 as its last byte.
	 */
	private static final byte[] CMD_GETRESPONSE = {0x00, (byte) 0xc0, 0, 0, 0};
	public static final byte[] ERROR = new byte[] { 0x6f, 0x00 };
	
	private Tag tag;
	private IsoDep nfcTag;
	/**
	 * Static, so it is shared by all instances. TSP_Open compares hash codes against it to notice
	 * that a different tag has been presented.
	 */
	private static Tag lastTag;
	private boolean isConnected = false;
	private Context mContext = null;
	private static NFCTsp instance = null;
	
	public NFCTsp(Context mContext) {
		this.mContext = mContext;
		isConnected = false;
	}
	
	/**
	 * For example, a reply of 01 02 03 04 90 00 is copied whole into retData, retDataLen becomes
	 * 4, and SW comes from PubUtils.GetDeviceStateResponse.
	 */
	public int TSP_Apdu(DEVICE pStrDeviceInfo, String pApduData, RetDataAPDU pRetData, int cosType) {
		
		byte[] data = null;
		Log.e(TAG, "sending =" + pApduData);
		byte[] cmd = PubUtils.StrToHex(pApduData);
		
		try {
			data = transceive( cmd );
			
			if( data == null ) {
				return Integer.MIN_VALUE;
			}
		} catch (TagLostException e) {
			e.printStackTrace();
			return Integer.MIN_VALUE;
		} catch (IOException e) {
			e.printStackTrace();
			return Integer.MIN_VALUE;
		}
		
		Log.e(TAG, "receive =" + To_Hex(data, data.length));
		
		if (data.length < 2) {
			return Integer.MIN_VALUE;
		}
		
		// After a 6F00 reply the card is reopened and the command is sent once more. The second
		// reply is used as it is.
		if (data[0] == ERROR[0] && data[1] == ERROR[1] ) {
			if( nfcTag != null ) {
				
				Log.e( TAG, "出错指令：" + To_Hex( cmd, cmd.length ) );
				
				try {
					disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				TSP_Open( pStrDeviceInfo );
				
				try {
					data = transceive( cmd );
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// retData has to hold the whole reply, including its two status bytes. A longer reply
		// gives Integer.MIN_VALUE.
		if (data == null || data.length < 2 || data.length > pRetData.retData.length) {
			return Integer.MIN_VALUE;
		}
		
		System.arraycopy(data, 0, pRetData.retData, 0, data.length);
		pRetData.SW = PubUtils.GetDeviceStateResponse(pRetData.retData, data.length);
		pRetData.retDataLen = data.length - 2;
		
		return 0;
	}
	
	// Sends an APDU, resending with the corrected Le on 6Cxx and
	// collecting further data with GET RESPONSE on 61xx.
	private byte[] transceive(byte[] conten2) throws IOException {
		byte[] os = null;
		byte[] os1 = null;
		while (true) {
			// Reconnects if the link has dropped. If connecting fails, it returns whatever was
			// collected so far, which is null on the first pass.
			if (!nfcTag.isConnected()) {
				try {
					nfcTag.connect();
				} catch (IOException e) {
					e.printStackTrace();
					return os;
				}
			}
			
			os1 = nfcTag.transceive(conten2);
			if (os1 == null)
				return os;
			
			int len = os1.length - 2;
			// A reply shorter than two bytes has no status word and is returned as it is.
			if (len < 0) {
				os = os1;
				return os;
			}
			
			if (os1[len] == CH_STA_LE) {
				// Changes the caller's array in place. The last byte, Le, becomes SW2, so a later
				// resend of the same array uses the corrected Le.
				conten2[conten2.length - 1] = os1[len + 1];
				continue;
			}
			
			if (os == null) {
				os = os1;
			} 
			else {
				int l = os.length;
				// Example: os is D1 D2 61 05 (l=4) and os1 is D3 D4 90 00 (len=2). os grows to 6
				// bytes, and copying from pos 2 overwrites the old 61 05, giving D1 D2 D3 D4 90
				// 00.
				os = Arrays.copyOf(os, l + len);
				int pos = l - 2;
				for (byte b : os1) {
					os[pos++] = b;
				}
			}
			
			// Any SW1 other than 61, whether 90 or an error, ends the loop with the data gathered
			// so far.
			if (os1[len] != CH_STA_MORE)
				break;
			
			// 61xx, 61 00 too: GET RESPONSE is sent with Le 00.
			conten2 = CMD_GETRESPONSE.clone();
		}
		return os;
	}
	
	public int TSP_ListUK(DEVICE[] ppcDevice) {
		
		// Marks array slot 2 with the same type that Tsp routes to NFCTsp. The array needs at
		// least three filled entries.
		ppcDevice[2].iType = 524288;
		ppcDevice[2].bValid = true;
		
		
		return 0;
	}
	
	public void TSP_DestroyParams() {
	}
	
	public int TSP_Reset(DEVICE pDevice, RetDataAPDU pRetData) {
		return 0;
	}
	
	public int TSP_Open(DEVICE pStrDeviceInfo) {
		this.tag = pStrDeviceInfo.nfctag;
		
		
		
		// An instance that is already connected with a tag present returns 0 at once.
		if( tag == null || !isConnected ) {
			Log.e(TAG, "nfc连接" );
			Log.e(TAG, "isConnected = " + isConnected );
			Log.e(TAG, "nfcTag = " + nfcTag );
			if( nfcTag == null ) {
				if( tag == null ) {
					return Integer.MIN_VALUE;
				}
				Log.e(TAG, "nfcTag又被初始化了" );
				nfcTag = IsoDep.get(tag);
			}
			else if( tag != null && (lastTag != null) && (tag.hashCode() != lastTag.hashCode()) ) {
				nfcTag = IsoDep.get(tag);
			}
			
			
			Log.e(TAG, "nfcTag.hashcode = " + nfcTag.hashCode() );
			
			String[] techList = tag != null ? tag.getTechList() : new String[0];
			for (String tech : techList) {
	
				Log.i(TAG, "support : " + tech);
			}
			
			Log.e(TAG, "infcTag.isConnected() = " + nfcTag.isConnected() );
			
			if( !nfcTag.isConnected() ) {
				try {
					nfcTag.connect();
				} catch (IOException e) {
					e.printStackTrace();
					
					return Integer.MIN_VALUE;
				}
				
				// lastTag is updated only when a connect actually happens here.
				lastTag = tag;
			}
			
			isConnected = true;
		}
		
		return 0;
	}
	
	/**
	 * If close throws, the exception leaves before isConnected is cleared.
	 */
	public void disconnect() throws IOException {
		
		if (this.nfcTag != null) {
				this.nfcTag.close();
				Log.w(TAG, "nfc关闭");
				
		}
		
		isConnected = false;
	}
	
	/**
	 * Always returns 0. Close errors are printed and swallowed.
	 */
	public int TSP_Close(DEVICE pStrDeviceInfo) {
		pStrDeviceInfo.iInUse = 0;
		
		try {
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * Two characters make one byte, and an odd trailing character is dropped. For example, "A5"
	 * gives 0xA0 XOR 0x05, which is 0xA5.
	 */
	private static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.getBytes().length / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < ret.length; i++) {

			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}
	private static byte uniteBytes(byte src0, byte src1) {

		byte b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		byte ret = (byte) (b0 ^ b1);
		return ret;
	}
	
	
	/**
	 * Writes the first iLen bytes as uppercase hex, two characters each. For example, 0x9F becomes
	 * "9F".
	 */
	private String To_Hex(byte[] bytes, int iLen) {
		byte[] buf = new byte[iLen * 2];
		int a = 0;
		
		byte[] BYTE_HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		
		for (int i = 0; i < iLen; i++) {
			buf[a++] = BYTE_HEX[(bytes[i] >> 4) & 0x0F];
			buf[a++] = BYTE_HEX[bytes[i] & 0x0F];
		}
		return new String(buf).toString();
	}
	
}
