/*
 * Declares DataCallBack, which reports a string result, or an error number and message.
 */
package com.seltarix.icm.nczyxy.qrpay;

public abstract class QRPayPushCallBack {

	/**
	 * 回调函数
	 */
	public interface DataCallBack {

		public void onSuccess(String result);

		public void onFailure(int errorNo, String errorMsg);

	}

}
