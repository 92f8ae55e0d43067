/*
 * Sends a cloud card application request to the server and turns the JSON reply into a success or
 * failure callback. hceCardApply serialises the request with Gson, stores the context and callback
 * in fields, and hands the JSON to TSMRequest.askServerData with message code USER_REGISTER. The
 * reply is expected back as a String in a Message to the handler, which parses it and chooses the
 * callback. The callback field is overwritten on each call, so a reply is reported to whichever
 * callback was set most recently.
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
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.HBApplication;

public class HceCardApplyASK {
	private Context mContext;
	private CallbackAggregation.DataCallBack callBack;
	

	 
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			
		switch (msg.what) {
		case USER_REGISTER:
			String jsonStr = (String) msg.obj;
			

			if(!TextUtils.isEmpty(jsonStr)){
				Gson gson = new Gson();
				hceCardResp mHceCardOpen = null;

				try {
					mHceCardOpen = gson.fromJson(jsonStr, hceCardResp.class);
				} catch (Exception e) {
					// A reply Gson cannot parse is reported as -2 and stops here, before any field
					// is read.
					callBack.onFailure(-2, "服务端返回数据异常");
					return;
				}
				String respCode = mHceCardOpen.getRESPCODE();
				String respReason=mHceCardOpen.getRESPREASON();
				// Only the code is logged, since the response carries the card keys.
				LogWriter.getInstance().print("5.2云卡申请Resp的respCode："+respCode);
					
				if(respCode != null){
					// A 106 maps to failure code 106 only when the reason contains CAM0102; a 106
					// with any other reason, for example reason "X", falls through to the final
					// branch and gives code 0.
					if(respCode.equals("106")&&respReason!=null&&respReason.contains("CAM0102")){
						callBack.onFailure(106, "服务端返回数据异常,respCode="+mHceCardOpen.getRESPCODE());
						
					}else if(respCode.equals("100")){
						// On success the raw reply string is passed on, not the parsed object.
						callBack.onSuccess(jsonStr);
					}else if(respCode.equals("107")){
						callBack.onFailure(1, "服务端返回数据异常,respCode="+mHceCardOpen.getRESPCODE());
					}else if(respCode.equals("-1")){
						callBack.onFailure(-1, "服务端返回数据异常,respCode="+mHceCardOpen.getRESPCODE());
					}else{
						callBack.onFailure(0, "服务端返回数据异常,respCode="+mHceCardOpen.getRESPCODE());
					}
					
				}else{
					callBack.onFailure(-2, "服务端返回数据异常");
				}
			}else{
				// An empty or null reply is reported as code 1, unlike the -2 used for parse
				// errors.
				callBack.onFailure(1, "服务端返回数据异常");
			}
			break;
		}
		};
	};
	
	private static final int USER_REGISTER = 1000;

	/**
	 * 5.2 云卡申请
	 */
	public void hceCardApply(HBApplication app,Context context,hceCardReq mRequest,CallbackAggregation.DataCallBack callBackIn) {
		this.mContext = context;
		this.callBack = callBackIn;
		
		Gson gson = new Gson();
		String reqJson = gson.toJson(mRequest);
		
		LogWriter.getInstance().print("5.2云卡申请Req的json串为:"+"\n"+reqJson);

		// Local failures use code 12, and no request is sent in that case.
		if(mContext==null || TextUtils.isEmpty(reqJson)){
			callBackIn.onFailure(12, "5.2云卡申请Req上送数据时，context为null或拼接Json串异常");
		}else{
			TSMRequest.askServerData(mContext, reqJson, GlobalInfo.URL_HCE_APPLY, USER_REGISTER, handler);
		}
		
	}
	
	
	
}
