/*
 * Sends a cloud card cancellation request and maps the reply code to a callback. hceCardDeleteASK
 * stores the context and callback, serialises the request with Gson and passes it to
 * TSMRequest.askServerData. The reply is expected back in the handler under USER_REGISTER. The
 * reply is read with the activation response bean, and only its code and reason are used.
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
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationResp;
import com.seltarix.icm.hcelib.hce.bean.hceCardDeleteRequest;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

public class HceCardDeleteASK {
	private Context mContext;
	private CallbackAggregation.DataCallBack callBack;
	/**
	 * Message code that ties the server reply to the handler's single case.
	 */
	private static final int USER_REGISTER = 1000;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {		
			
			switch (msg.what) {
			case USER_REGISTER:
				String jsonStr = (String) msg.obj;
				
				LogWriter.getInstance().print("5.5云卡注销的的返回报文："+"\n"+jsonStr);
				
				// An empty or null reply gives code 1 and ends handling before parsing.
				if(TextUtils.isEmpty(jsonStr)){
					callBack.onFailure(1, "服务端返回数据异常");
					return;
				}
				Gson gsonactivation = new Gson();
				try {
					hceCardActivationResp	mhceCardActivationResp= gsonactivation.fromJson(jsonStr, hceCardActivationResp.class);
					// A null parse result or a missing code is reported as code 1 instead of being
					// dereferenced.
					if (mhceCardActivationResp != null && mhceCardActivationResp.getRESPCODE()!=null) {
					    if (mhceCardActivationResp.getRESPCODE().equals("100")) {
					        callBack.onSuccess("成功");
					    } else if(mhceCardActivationResp.getRESPCODE().equals("103")){
					        callBack.onFailure(103, "App注销云卡功能未启用");
					    }else if(mhceCardActivationResp.getRESPCODE().equals("106")&&mhceCardActivationResp.getRESPREASON().equals("HCE0510")){
					            callBack.onFailure(103, "销卡失败，支付宝订单未完成，请在24小时后重试");
					    }else{
					        // Any other code, including a 106 with a different reason, ends here
					        // with code 1.
					        callBack.onFailure(1, "服务端返回服务端返回消息流水号或状态编码或result或HCE用户ID或动态密钥为空");
					    }
					}else{
					    callBack.onFailure(1, "服务端返回数据异常");
					}
				} catch (Exception e) {
				    callBack.onFailure(1, "服务端返回数据异常");
					return;
				}
	
				break;
			}
	
			
		};
	};

	/**
	 * 5.5 云卡注销
	 */
	public void hceCardDeleteASK(Context context,hceCardDeleteRequest mhceCardDeleteRequest,CallbackAggregation.DataCallBack callBackIn) {
		this.mContext = context;
		this.callBack = callBackIn;
		
		Gson gson = new Gson();
		String reqJson = gson.toJson(mhceCardDeleteRequest);
		
		LogWriter.getInstance().print("5.5云卡注销的json串为:"+"\n"+reqJson);

		// Code 12 marks a local failure, and no request is sent.
		if(mContext==null|| TextUtils.isEmpty(reqJson)){
			callBackIn.onFailure(12, "5.5云卡注销的Req:context为null或拼接Json串异常");
		}else{
			TSMRequest.askServerData(mContext, reqJson, GlobalInfo.URL_HCE_CARDCANCEL, USER_REGISTER, handler);
		}
		
	}

	
	
}
