package com.seltarix.icm.hcelib.hce;

/** The callbacks of the cloud-card server calls. */
public class CallbackAggregation {

    public interface DataCallBack {
        void onSuccess(String response);

        void onFailure(int errorCode, String errorMessage);
    }
}
