/*
 * Sends each device call to a BLE or NFC transport, chosen by DEVICE.iType: 262144 goes to bletsp
 * and 524288 to nfctsp. InitialzeTsp creates the matching transport once. It has to run before
 * OpenDevice, SendData, Reset or disConnectBth for that type, because those use the field
 * directly. DestroyParams drops the transport, so the next InitialzeTsp builds a fresh one. Ret
 * holds the last transport result and is what BeginTransaction and EndTransaction return. Session
 * values are stored and loaded through BtSessionKey.
 */
package com.seltarix.icm.icmlib.tsp;

import android.content.Context;
import android.os.Handler;

import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;

public class Tsp implements PubKeyTypes, TspDataConstant{
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	private static String TAG = "<" + CLASS_NAME + ">";
	
	public BleTsp bletsp = null;
	public NFCTsp nfctsp = null;
	public int Ret = -1;
	
	/**
	 * Returns false only for a type other than the two supported ones. An existing transport is
	 * reused.
	 */
	public boolean InitialzeTsp( DEVICE pStrDeviceInfo, int iReserved, Context context, Handler handler ) {
		
		if (pStrDeviceInfo.iType == 262144) {
			if( bletsp == null ) {
				bletsp = new BleTsp(context, handler);
				if( bletsp == null ) {
					return false;
				}
			}
		} 
		else if (pStrDeviceInfo.iType == 524288) {
			if( nfctsp == null ) {
				nfctsp = new NFCTsp(context);
				if( nfctsp == null ) {
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	public void RemoveRunnable( DEVICE pStrDeviceInfo ) {
		
	}
	
	/**
	 * Replaces every slot with a new DEVICE, then sets slot 0 to the NFC type and slot 1 to the
	 * BLE type. The array needs at least two entries.
	 */
	public int EnumDevices( DEVICE[] ppcDevice ) {
		
		for( int i = 0; i < ppcDevice.length; i++ ) {
			ppcDevice[i] = new DEVICE();
		}
		ppcDevice[1].iType = 262144;
		ppcDevice[1].bValid = true;
		
		ppcDevice[0].iType = 524288;
		ppcDevice[0].bValid = true;
		
		return 0;
	}
	
	/**
	 * For an unknown type Ret is left unchanged, so the previous result is returned.
	 */
	public int OpenDevice( DEVICE pStrDeviceInfo, int cosType ) {
		
		if (pStrDeviceInfo.iType == 262144) {
			Ret = bletsp.TSP_Open(pStrDeviceInfo);
		} else if (pStrDeviceInfo.iType == 524288) {
			Ret = nfctsp.TSP_Open(pStrDeviceInfo);
		}
		
		return Ret;
	}
	
	public int SendData( DEVICE pStrDeviceInfo, String pApduData, RetDataAPDU pRetData, int cosType ) {
		if (pStrDeviceInfo.iType == 262144) {
			Ret = bletsp.TSP_Apdu(pStrDeviceInfo, false, pApduData, pRetData, cosType);
		} else if (pStrDeviceInfo.iType == 524288) {
			Ret = nfctsp.TSP_Apdu(pStrDeviceInfo, pApduData, pRetData, cosType);
		}
		
		return Ret;
	}
	
	public int CloseDevice( DEVICE pStrDeviceInfo ) {
		// Reset to 0, so an unknown type or a missing transport reports 0.
		Ret = 0;
		
		if (pStrDeviceInfo.iType == 262144) {
			if( bletsp != null ) {
				Ret = bletsp.TSP_Close(pStrDeviceInfo);
			}
		} else if (pStrDeviceInfo.iType == 524288) {
			if( nfctsp != null ) {
				Ret = nfctsp.TSP_Close(pStrDeviceInfo);
			}
		}
		
		return Ret;
	}
	
	public int BeginTransaction() {
		
		
		return Ret;
	}
	
	public int EndTransaction() {
		return Ret;
	}
	
	public int Reset( DEVICE pStrDeviceInfo, RetDataAPDU pRetData ) {
		
		if (pStrDeviceInfo.iType == 262144) {
			Ret = bletsp.TSP_Reset(pStrDeviceInfo, pRetData);
		} else if (pStrDeviceInfo.iType == 524288) {
			Ret = nfctsp.TSP_Reset(pStrDeviceInfo, pRetData);
		}
		
		return Ret;
	}
	
	public void FinializeTsp() {
		
	}
	
	public void DestroyParams( DEVICE pStrDeviceInfo ) {
		if (pStrDeviceInfo.iType == 262144) {
			if( bletsp != null ) {
				bletsp.TSP_DestroyParams();
				bletsp = null;
			}
		} else if (pStrDeviceInfo.iType == 524288) {
			if( nfctsp != null ) {
				nfctsp.TSP_DestroyParams();
				nfctsp = null;
			}
		}
	}
	
	public void WriteFile_SE( Context ctx, String fileName, String strVal ) {
		BtSessionKey.writeFile(ctx, fileName, strVal);
	}
	
	/**
	 * Discards the transport's result. disConnectBth_2 returns it instead.
	 */
	public void disConnectBth( DEVICE pStrDeviceInfo ) {
		if( pStrDeviceInfo.iType == 262144 ) {
			bletsp.TSP_Close( pStrDeviceInfo );
		}
		else if( pStrDeviceInfo.iType == 524288 ) {
			nfctsp.TSP_Close( pStrDeviceInfo );
		}
	}
	
	public int disConnectBth_2( DEVICE pStrDeviceInfo ) {
		
		if( pStrDeviceInfo.iType == 262144 ) {
			return bletsp.TSP_Close( pStrDeviceInfo );
		}
		else if( pStrDeviceInfo.iType == 524288 ) {
			return nfctsp.TSP_Close( pStrDeviceInfo );
		}
		
		// Other types are treated as closed with result 0.
		return 0;
		
	}
	
	public String ReadFile_SE( Context ctx, String fileName ) {
		return BtSessionKey.readFile(ctx, fileName);
	}
}
