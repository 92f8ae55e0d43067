package com.seltarix.icm.icmlib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

/**
 * @Description:蓝牙操作类
 */
public interface IUKeyInterface_HB {

	
	/**
	 * 回调接口
	 *
	 * @param <T>
	 */
	interface OnSafeCallback<T> {

		/**
		 * 回调
		 *
		 * @param errCode
		 * @param obj
		 */
		void onResult(int errCode, T obj);
	}


	/**
	 * onSuccess may fire several times during one scan, each time with a longer device list.
	 */
	interface IScanBLECallback extends ICallback {


		/**
		 * 回调
		 *
		 * @param devices
		 */
		void onSuccess(List<BluetoothDevice> devices);
	}

	interface ICallback {


		/**
		 * 回调
		 *
		 * @param errCode 错误编号
		 * @param errMsg  错误信息
		 */
		void onFailure(int errCode, String errMsg);
	}



	public String excuteAPDU(String APDU);

	/**
	 * The meaning of type depends on the implementation. IcmLib uses 262144 for Bluetooth and
	 * 524288 for NFC.
	 */
	public void connect(Context context, int type, int para, Object addr, OnSafeCallback<String> callback);

}
