package com.seltarix.icm.hcelib.hce;

import android.content.Context;

import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.users.HceActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardApplyASK;
import com.seltarix.icm.hcelib.hce.users.HceCardKeyASK;
import com.seltarix.icm.nczyxy.HBApplication;

/** The cloud card's server calls (SMS code, apply, activation, load key), each through its *ASK class. */
public class YJTHCEImpl {
    private static final YJTHCEImpl INSTANCE = new YJTHCEImpl();

    public static YJTHCEImpl getInstance() {
        return INSTANCE;
    }

    public void hceActivation(Context context, String json, CallbackAggregation.DataCallBack callBack) {
        new HceActivationASK().hceActivation(context, json, callBack);
    }

    public void hceCardApply(HBApplication app, Context context, hceCardReq request, CallbackAggregation.DataCallBack callBack) {
        new HceCardApplyASK().hceCardApply(app, context, request, callBack);
    }

    public void hceCardActivation(Context context, hceCardActivationReq request, CallbackAggregation.DataCallBack callBack) {
        new HceCardActivationASK().hceCardActivation(context, request, callBack);
    }

    public void hceCardQuancunKey(HBApplication app, Context context, hceCardKeyRequest request, CallbackAggregation.DataCallBack callBack) {
        new HceCardKeyASK().hceCardKey(app, context, request, callBack);
    }
}
