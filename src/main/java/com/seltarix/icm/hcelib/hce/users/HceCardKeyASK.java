/*
 * Requests an offline load key from the server and writes the returned key data into the card
 * application. hceCardKey stores the application, context and callback in fields and creates a
 * handler. It then sends the request through TSMRequest.askServerData. On a worker thread it
 * prepares a looper and blocks in Looper.loop() until the handler has processed the reply and quit
 * that looper, so the call returns only after the callback has fired.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3APPFactory;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.HBApplication;

public class HceCardKeyASK {
	private   Context mContext;
	private HBApplication mHBApplication;
	private CallbackAggregation.DataCallBack callBack;


	/**
	 * Created anew in each hceCardKey call, after any Looper.prepare, so it is bound to the
	 * calling thread's looper.
	 */
	private myHandler handler;
	
	@SuppressLint("HandlerLeak")
	private class myHandler extends Handler {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case USER_REGISTER:
				String jsonStr = (String) msg.obj;
				

				Gson gson = new Gson();
				hceCardKeyResp respObject = null;
				// Prevents a second failure callback when parsing has already reported an error.
				boolean parseFailed = false;
				
				try {
					respObject = gson.fromJson(jsonStr, hceCardKeyResp.class);
				} catch (Exception e) {
					parseFailed = true;
					callBack.onFailure(1, "5.6圈存密钥下发数据格式异常");
				}
				LogWriter.getInstance().print("5.6脱机圈存密钥Resp的respCode："+(respObject == null ? null : respObject.getRESPCODE()));
				

				if (respObject != null && respObject.getRESPCODE() != null
						&& respObject.getRESPCODE().equals("100")) {

					try {
						// The key update receives the current load ATC, the RANDOM and LUK from
						// the reply, and "01". Its boolean result chooses between success and
						// failure.
						if (EDV3APPFactory.UpdateQuanCunKey(
								mHBApplication,
								mContext,
								EDV3APPFactory.getQuancunUpdateATC(
										HBApplication.getInstance(), mContext),
								respObject.getHCECARDKEYRESPONSE().getRANDOM(),
								respObject.getHCECARDKEYRESPONSE().getLUK(),
								"01")) {

							callBack.onSuccess("100");

						} else {
							callBack.onFailure(1, "5.6圈存密钥处理有误");
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onFailure(5, "5.6圈存密钥处理时查询数据库字段错误");
					}
				}else if (!parseFailed){
					// This covers a parsed reply whose code is missing or not "100". For example,
					// a code of "101" gives the message respCode=101.
					callBack.onFailure(1, "5.6圈存密钥Resp的respCode="+(respObject == null ? null : respObject.getRESPCODE()));
				}
				
				handler.removeCallbacks(Thread.currentThread());
				// Quitting a worker looper ends the Looper.loop() in hceCardKey. The main looper
				// is never quit.
				if (handler.getLooper() != Looper.getMainLooper()) {
					handler.getLooper().quit();
				}
				break;
			}
		}
	};
	


	private static final int USER_REGISTER = 1000;
	/**
	 * 5.6 脱机圈存密钥; on a worker thread a looper is run until the response has been handled.
	 */
	public void hceCardKey(HBApplication appX,Context ctxX,hceCardKeyRequest mhceCardKeyRequest,CallbackAggregation.DataCallBack callback) {
		mContext=ctxX;
		mHBApplication=appX;
		callBack=callback;
		// Looper.prepare throws if this worker thread already has a looper.
		if (Looper.myLooper() != Looper.getMainLooper()) 
		{
			Looper.prepare();
		}
		handler=new myHandler();
		Gson gson = new Gson();
		String reqJson = gson.toJson(mhceCardKeyRequest);
		
		LogWriter.getInstance().print("5.6脱机圈存密钥Req的json串为:"+"\n"+reqJson);

		// On this failure path the looper is prepared but never looped, so the call returns at
		// once.
		if(mContext==null || TextUtils.isEmpty(reqJson)){
			callback.onFailure(12, "上送数据时，context为null或拼接Json串异常");
		}else{
			TSMRequest.askServerData(mContext, reqJson, GlobalInfo.URL_HCECARDQUANCUN, USER_REGISTER, handler);
			if (Looper.myLooper() != Looper.getMainLooper()) 
			{
				// Blocks this thread until the handler quits the looper.
				Looper.loop();
			}
		}
		
		}

	
	
	
	
}
