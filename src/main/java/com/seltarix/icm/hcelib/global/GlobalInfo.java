package com.seltarix.icm.hcelib.global;

import com.seltarix.icm.nczyxy.HBApplication;

/** The cloud card's business server calls (paths on HBApplication.REQURL) and its state. */
public class GlobalInfo {
    /** True while an air load (EDV3APPFactory) drives the e-purse: the reader's commands get no answer then. */
    public static boolean isHCEAirCircle = false;

    public static String URL_HCE_SendSMCode = HBApplication.REQURL + "hceSendSMCode";
    public static String URL_HCE_APPLY = HBApplication.REQURL + "hceCardApply";
    public static String URL_HCE_ACTIVATION = HBApplication.REQURL + "hceCardActivation";
    public static String URL_HCE_LUK = HBApplication.REQURL + "lukConsumeNotice";
    public static String URL_HCE_CARDCANCEL = HBApplication.REQURL + "hceCardCancel";
    public static String URL_HCECARDQUANCUN = HBApplication.REQURL + "hceCardLoadKey";
    public static String URL_CARDRMSESSIONSETUP = HBApplication.REQURL + "cardRMSessionSetup";
    public static String URL_activationProof = HBApplication.REQURL + "activationProof";
}
