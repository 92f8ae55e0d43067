/*
 * Sends an LUK consumption notice to the server and reports whether the server accepted it.
 * lukStatesASK stores the context and callback and serialises the given object with Gson. It then
 * passes the JSON to TSMRequest.askServerData, and the reply is expected back in the handler under
 * USER_REGISTER. The handler logs the reply, parses it and calls onSuccess only for code "100".
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.LukConsumeArryObj;
import com.seltarix.icm.hcelib.hce.bean.lukStatesResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

public class LukStatesASK {
	private Context mContext;
	private CallbackAggregation.DataCallBack callBack;


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case USER_REGISTER:
				String jsonStr = (String) msg.obj;
				
				LogWriter.getInstance().print("5.4LUK消耗通知的返回报文："+"\n"+jsonStr);
	
				// Every reply failure in this handler uses code 1, whether the reply is empty,
				// cannot be parsed or has a non-success code.
				if(TextUtils.isEmpty(jsonStr)){
					callBack.onFailure(1, "服务端返回数据异常");
					return;
				}
				Gson gsonactivation = new Gson();
				lukStatesResp mlukStatesResp = null;
				try {
					mlukStatesResp= gsonactivation.fromJson(jsonStr, lukStatesResp.class);
				} catch (Exception e) {
					callBack.onFailure(1, "服务端返回数据格式有误");
					return;
				}
				// Gson can yield null without throwing, so this is checked separately from the
				// catch.
				if(mlukStatesResp == null){
					callBack.onFailure(1, "服务端返回数据格式有误");
					return;
				}
				// Comparing from the literal side keeps a missing code on the failure path rather
				// than throwing.
				if("100".equals(mlukStatesResp.getRESPCODE())){
					callBack.onSuccess("成功");
				}else{
					// The server's code and reason are joined directly, for example
					// "RESPCODE=106REASON=X".
					callBack.onFailure(1,"服务端返回:RESPCODE="+mlukStatesResp.getRESPCODE()+
								"REASON="+mlukStatesResp.getRESPREASON());

				}
	
				break;
			}
	
		};
	};
	
	private static final int USER_REGISTER = 1000;
	
	
	/**
	 * 5.4   LUK消耗通知
	 * @param LukConsumeArryObj
	 * @param callBack
	 */
	public void lukStatesASK(Context mContext,LukConsumeArryObj LukConsumeArryObj,CallbackAggregation.DataCallBack callBack){
		this.mContext = mContext;
		this.callBack = callBack;
		
		Gson gson = new Gson();
		String reqJson = gson.toJson(LukConsumeArryObj);
		
		LogWriter.getInstance().print("5.4LUK消耗通知的json串为:"+"\n"+reqJson);

		// Code 12 marks a local failure, and the request is not sent.
		if(mContext==null || TextUtils.isEmpty(reqJson)){
			callBack.onFailure(12, "5.4LUK消耗通知的Req:context为null或拼接Json串异常");
		}else{
			TSMRequest.askServerData(mContext, reqJson, GlobalInfo.URL_HCE_LUK, USER_REGISTER, handler);
		}
		
	}
	
	
	
}
