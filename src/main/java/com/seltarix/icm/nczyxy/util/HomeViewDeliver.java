/*
 * Builds the home-screen grids as SparseArrays of GridItemBean entries, each pairing a label from
 * HomeViewDeliverUtil, a drawable and the Activity class to open. Every grid ends with a bank-card
 * binding entry whose target depends on the UserInfo that SharedPreferencesUtil.getCLS1 returns.
 * An account class of "0" opens AccountOneOpenActivity, while any other class, a null class or no
 * UserInfo opens CardOpenAgreeQCActivity. getGridAllData returns one shared static array, and the
 * other three build a new array on each call. Keys start at 0 with no gaps, so key and index
 * match.
 */
package com.seltarix.icm.nczyxy.util;

import android.util.SparseArray;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.AccountOneOpenActivity;
import com.seltarix.icm.nczyxy.activity.AccountOpenActivity;
import com.seltarix.icm.nczyxy.activity.AccountTransferActivity;
import com.seltarix.icm.nczyxy.activity.CardChangePwdActivity;
import com.seltarix.icm.nczyxy.activity.CardChgCosumeLimitActivity;
import com.seltarix.icm.nczyxy.activity.CardChoiceActivity;
import com.seltarix.icm.nczyxy.activity.CardDataAppActivity;
import com.seltarix.icm.nczyxy.activity.CardOpenAgreeQCActivity;
import com.seltarix.icm.nczyxy.activity.PaySetListActivity;
import com.seltarix.icm.nczyxy.bean.GridItemBean;
import com.seltarix.icm.nczyxy.bean.UserInfo;

/**
 * 说明：首页的功能入口
 */

public class HomeViewDeliver {

    /**
     * 账户首页功能存放集合
     */
    private static SparseArray<GridItemBean> mSparseArray = new SparseArray<>();
    static {
        // These five labels are read once, when the class is initialized, while the other grids
        // read theirs on every call.
        mSparseArray.put(0, new GridItemBean(HomeViewDeliverUtil.getLanOpenAccount(), R.drawable.icon_ktzh, AccountOpenActivity.class));
        // Entries 1 and 3 both open CardChoiceActivity and differ here only in label and icon.
        mSparseArray.put(1, new GridItemBean(HomeViewDeliverUtil.getLanCardBroswe(), R.drawable.icon_khll, CardChoiceActivity.class));
        mSparseArray.put(2, new GridItemBean(HomeViewDeliverUtil.getLanTransfer(), R.drawable.icon_zhzz, AccountTransferActivity.class));
        mSparseArray.put(3, new GridItemBean(HomeViewDeliverUtil.getLanLosser(), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mSparseArray.put(4, new GridItemBean(HomeViewDeliverUtil.getLanPaySetting(), R.drawable.icon_zfsz, PaySetListActivity.class));
    }

    public static SparseArray<GridItemBean> getGridAllData(){
        // Each call overwrites key 5 in the shared array and returns that same instance. So every
        // caller sees the latest binding target, and also any change another caller made to the
        // array.
        UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (info!=null){
            // "0".equals(...) is null-safe, so a missing account class goes to the else branch
            // instead of throwing.
            if ("0".equals(info.getACCOUNTCLS1())){
                mSparseArray.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            }else{
                mSparseArray.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        }else {
            mSparseArray.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }

        return mSparseArray;
    }

    public static SparseArray<GridItemBean> getGridData() {
        // Keys 0 to 3 open CardDataAppActivity, CardChoiceActivity, CardChangePwdActivity and
        // CardChgCosumeLimitActivity, and the binding entry sits at key 4.
        SparseArray<GridItemBean> mList = new SparseArray<>();
        mList.put(0, new GridItemBean(HomeViewDeliverUtil.getAccountSee(), R.drawable.icon_khll, CardDataAppActivity.class));
        mList.put(1, new GridItemBean(HomeViewDeliverUtil.getLanLosser(), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mList.put(2, new GridItemBean(HomeViewDeliverUtil.getUpdatePassword(), R.drawable.icon_zfsz, CardChangePwdActivity.class));
        mList.put(3, new GridItemBean(HomeViewDeliverUtil.getUpdateLimit(), R.drawable.icon_zhzz, CardChgCosumeLimitActivity.class));
        UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (info!=null){
            if ("0".equals(info.getACCOUNTCLS1())){
                mList.put(4, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            }else {
                mList.put(4, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        }else {
            mList.put(4, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        return mList;
    }

    public static SparseArray<GridItemBean> getGridAllData1(){
        // Holds the same items as the static grid plus a getLanDetial entry at key 0 that opens
        // CardChoiceActivity. Every later key shifts up by one, so binding lands at key 6.
        SparseArray<GridItemBean> mList = new SparseArray<>();
        mList.put(0, new GridItemBean(HomeViewDeliverUtil.getLanDetial(), R.drawable.jxmx, CardChoiceActivity.class));
        mList.put(1, new GridItemBean(HomeViewDeliverUtil.getLanOpenAccount(), R.drawable.icon_ktzh, AccountOpenActivity.class));
        mList.put(2, new GridItemBean(HomeViewDeliverUtil.getLanCardBroswe(), R.drawable.icon_khll, CardChoiceActivity.class));
        mList.put(3, new GridItemBean(HomeViewDeliverUtil.getLanTransfer(), R.drawable.icon_zhzz, AccountTransferActivity.class));
        mList.put(4, new GridItemBean(HomeViewDeliverUtil.getLanLosser(), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mList.put(5, new GridItemBean(HomeViewDeliverUtil.getLanPaySetting(), R.drawable.icon_zfsz, PaySetListActivity.class));
        UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (info!=null){
            if ("0".equals(info.getACCOUNTCLS1())){
                mList.put(6, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            }else {
                mList.put(6, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        }else {
            mList.put(6, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        return mList;
    }

    public static SparseArray<GridItemBean> getGridData1() {
        // Like getGridAllData1 but without the AccountOpenActivity entry, leaving six entries with
        // binding at key 5.
        SparseArray<GridItemBean> mList = new SparseArray<>();
        mList.put(0, new GridItemBean(HomeViewDeliverUtil.getLanDetial(), R.drawable.jxmx, CardChoiceActivity.class));
        mList.put(1, new GridItemBean(HomeViewDeliverUtil.getLanCardBroswe(), R.drawable.icon_khll, CardChoiceActivity.class));
        mList.put(2, new GridItemBean(HomeViewDeliverUtil.getLanTransfer(), R.drawable.icon_zhzz, AccountTransferActivity.class));
        mList.put(3, new GridItemBean(HomeViewDeliverUtil.getLanLosser(), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mList.put(4, new GridItemBean(HomeViewDeliverUtil.getLanPaySetting(), R.drawable.icon_zfsz, PaySetListActivity.class));
        // This binding test is repeated in all four grids, so a change to the rule has to be made
        // in each copy.
        UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (info!=null){
            if ("0".equals(info.getACCOUNTCLS1())){
                mList.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            }else {
                mList.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        }else {
            mList.put(5, new GridItemBean(HomeViewDeliverUtil.getLanBind(), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        return mList;
    }
}
