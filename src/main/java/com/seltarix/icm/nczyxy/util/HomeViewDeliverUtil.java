package com.seltarix.icm.nczyxy.util;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;

/**
 * Labels of the home menu in the app's language. A label is also the "operate" extra that the opened
 * screen reads, so each is the string that screen compares it with (e.g. CardChoiceActivity).
 */
public class HomeViewDeliverUtil {

    private static String text(int id) {
        return HBApplication.mContext.getString(id);
    }

    public static String getLanOpenAccount() {
        return text(R.string.home_open_account);
    }

    public static String getLanCardBroswe() {
        return text(R.string.string_card_see);
    }

    public static String getLanTransfer() {
        return text(R.string.home_transfer);
    }

    public static String getLanLosser() {
        return text(R.string.lable_card_destroy);
    }

    public static String getLanPaySetting() {
        return text(R.string.lable_pay_setting);
    }

    public static String getLanBind() {
        return text(R.string.string_bind_card);
    }

    public static String getAccountSee() {
        return text(R.string.home_account_see);
    }

    public static String getUpdatePassword() {
        return text(R.string.update_password);
    }

    public static String getUpdateLimit() {
        return text(R.string.update_limit);
    }

    public static String getLanDetial() {
        return text(R.string.trade_list);
    }
}
