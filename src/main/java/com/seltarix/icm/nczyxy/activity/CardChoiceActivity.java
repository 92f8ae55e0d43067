/*
 * Lets the user pick one of their cards for the operation named by the "operate" intent extra,
 * then hands the chosen card on. onCreate builds the views and dialogs and then calls loadData.
 * loadData posts the account and org IDs to the card list service and keeps only the cards the
 * current mode allows; init then binds that list to the adapter. The adapter's selection callback
 * stores the card in cardInfo and enables the confirm button, so confirm cannot act before a card
 * is chosen. Confirm either starts the screen for the mode, passing the card as the "cardInfo"
 * extra, or, in the two card-destroy modes, opens a PasswordPopupWindow whose callback sends a
 * report-loss request or routes to a cancellation screen for the card's media.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.hce.activity.CardhceDeleteActivity;
import com.seltarix.icm.hcelib.hce.activity.HceCardReadResultActivity;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.CardChoiceListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.req.CardReportLossReq;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：卡片选择类
 */
public class CardChoiceActivity extends BaseActivity {

    /**
     * 当前上下文对象
     */
    private Context context;
    /**
     * 用来展示卡片信息的列表
     */
    private MyListView myListView;
    /**
     * 密码输入弹窗
     */
    PasswordPopupWindow passWindow;
    /**
     * 确认按钮
     * 当没有选中卡片时，按钮为灰色
     * 当点击某一卡片时，按钮变为可点击
     */
    private Button confirm;

    /**
     * 封装存储获取的卡片列表信息
     */
    private List<CardInfo> cardList = new ArrayList<CardInfo>();

    private ImageView btnBack;
    /**
     * 用户选择的卡片信息
     */
    private CardInfo cardInfo;
    /**
     * 挂失进度条
     * 声明一个ProgressDialog对象
     */
    private ICMProgressDialog m_pDialog;
    /**
     * 加载卡片列表Dialog
     */
    private ICMProgressDialog load_card_Dialog;
    /**
     * 标题操作信息
     */
    private String operate;
    /**
     * 没有可以操作的卡时提示
     */
    private TextView noCard;

    /**
     * Builds the screen from the intent: the operate extra picks both the card filter in loadData
     * and the action taken by the confirm button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_choice);
        context = this;
        TextView textView = (TextView) findViewById(R.id.header_white_title);
        textView.setText(R.string.card_choice);
        // m_pDialog covers the report-loss request sent from cardReportLossCallback, while
        // load_card_Dialog covers the card list request sent by loadData.
        m_pDialog = new ICMProgressDialog(context);
        m_pDialog.setTitle(R.string.progress_dialog_card_report_loss);

        load_card_Dialog = new ICMProgressDialog(context);
        load_card_Dialog.setTitle(R.string.progress_dialog_load_card); // 加载卡片列表

        Intent intent = getIntent();
        // operate is compared against string resources both in loadData and in the confirm
        // handler; if the extra is absent it is null, no mode branch matches, the list stays empty
        // and confirm is never enabled.
        operate = intent.getStringExtra("operate"); // 标题操作信息

        noCard = (TextView) findViewById(R.id.no_card);

        confirm = (Button) findViewById(R.id.card_choice_yes); // 操作按钮
        // Stays disabled until callBack reports a selection, because every branch of the handler
        // below uses cardInfo.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read mode chooses the reader screen by CARDMEDIA: 大卡 goes to
                // ICCardReaderActivity, 手环 to BraceletCardReaderActivity and 云卡 to
                // HceCardReadResultActivity; for any other media nothing is started, but the
                // activity still finishes.
                if (getString(R.string.read_card).equals(operate)) { // "读卡"   选中卡后，根据选中卡的介质类型，进行跳转至相应标签类
                    String cardMedia = cardInfo.getCARDMEDIA();
                    if (cardMedia.equals("大卡")) {
                        Intent intent = new Intent(CardChoiceActivity.this, ICCardReaderActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    } else if (cardMedia.equals("手环")) {
                        Intent intent = new Intent(CardChoiceActivity.this, BraceletCardReaderActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    } else if (cardMedia.equals("云卡")) {
                        Intent intent = new Intent(CardChoiceActivity.this, HceCardReadResultActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    }
                    finish();
                } else if (getString(R.string.string_card_see).equals(operate)) { // "查看卡片"
                    Intent intent = new Intent(CardChoiceActivity.this, CardDataAppActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if (getString(R.string.trade_list).equals(operate)) { // "交易记录"
                    Intent intent = new Intent(CardChoiceActivity.this, TradeListActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_charge).equals(operate)) { // "卡片充值"
                    Intent intent = new Intent(CardChoiceActivity.this, CardRechargeActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_rechrage).equals(operate)) { // "补登录"
                    Intent intent = new Intent(CardChoiceActivity.this, CardSupplementalRegisterActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if(getString(R.string.lable_card_destroy).equals(operate)){ // "销卡"card_report_loss_url接口
                 // "卡片销毁 ,挂失"
                    passWindow = new PasswordPopupWindow((Activity) context, cardInfo,
                            cardReportLossCallback);
                    // 显示窗口
                    passWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.card_choice_yes),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }else if(getString(R.string.lable_card_destroy1).equals(operate)){ // "销卡"
                    // Both destroy modes show the same popup anchored at the bottom centre over
                    // the confirm button; only the callback differs, with lable_card_destroy
                    // sending the report-loss request and lable_card_destroy1 handing off to a
                    // cancellation screen.
                    passWindow = new PasswordPopupWindow((Activity) context, cardInfo,
                            cardCancelCallback);
                    // 显示窗口
                    passWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.card_choice_yes),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0);
                }
            }
        });
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last so the list request's callbacks find operate, noCard and both dialogs
        // already set.
        loadData();
    }

    /**
     * 回调接口.
     * 挂失/解挂操作
     * 交易专用密码验证结果回调接口.
     */
    private PasswordPopupWindow.PwdVerifyCallback cardReportLossCallback = new PasswordPopupWindow.PwdVerifyCallback() {
        @Override
        public void onResult(boolean result, CardInfo cardInfo, String jym) { // 密码验证状态 true/false ,用户的信息,用户输入的密码
            m_pDialog.show();
            if (result) {
                CardReportLossReq cardReportLossReq = new CardReportLossReq();
                cardReportLossReq.setCARDNO(cardInfo.getCARDNO());
                // The password goes out Base64 encoded with NO_WRAP, so no line break enters the
                // JSON value; for example, the bytes of "123456" become "MTIzNDU2".
                String password = Base64.encodeToString(jym.getBytes(), Base64.NO_WRAP);
                cardReportLossReq.setPASSWORD(password);
                cardReportLossReq.setORGID(HBApplication.getOrgId());

                Gson gson = new Gson();
                String json = gson.toJson(cardReportLossReq);
                AsyncHttpHelper ahh = AsyncHttpHelper.getInstance();
                // The endpoint is the application base URL plus the path stored under the
                // card_report_loss_url key, read through ConfigUtil.
                String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(context, "card_report_loss_url");
                ahh.post(context, url, json, new HttpCallBack<BaseRsp>() { // 发起挂失解挂请求
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String url, BaseRsp response) {
                        m_pDialog.cancel();
                        // Both outcomes dismiss the popup and open OperationResultActivity titled
                        // with the destroy label; only a RETCODE of AAAAAAA is reported as
                        // success.
                        if (response.getRETCODE().equals("AAAAAAA")) {
                            passWindow.dismiss();
                            context.startActivity(OperationResultActivity.getIntent(context, getString(R.string.lable_card_destroy),
                                    true, getString(R.string.lable_card_destroy_success)));
                        } else {
                            passWindow.dismiss();
                            context.startActivity(OperationResultActivity.getIntent(context, getString(R.string.lable_card_destroy),
                                    false, getString(R.string.lable_card_destroy_fail)));
                        }
                        // finish comes after startActivity, so the result screen takes this
                        // activity's place.
                        finish();
                    }

                    @Override
                    public void onFailure(int errorId, Header[] headers, Throwable throwable, String url, BaseRsp response) {
                        // After the base failure handling, the same failure result screen as for a
                        // rejected RETCODE is shown, so the user sees network errors and server
                        // refusals alike.
                        super.onFailure(errorId, headers, throwable, url, response);

                        m_pDialog.cancel();

                        passWindow.dismiss();
                        context.startActivity(OperationResultActivity.getIntent(context, getString(R.string.lable_card_destroy),
                                false, getString(R.string.lable_card_destroy_fail)));
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Clears cardList first so a repeated load cannot duplicate entries, then posts ACCID, ORGID
     * and QUERYHCEPARAM false to the cardList_url endpoint; filtering happens in onSuccess.
     */
    private void loadData() {
        cardList.clear();
        load_card_Dialog.show(); // 加载卡片列表

        String accId = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accId);
        req.setORGID(HBApplication.getOrgId());
        req.setQUERYHCEPARAM(false);
        String json = gson.toJson(req);
        // 发起卡列表请求
        AsyncHttpHelper ahh = AsyncHttpHelper.getInstance();
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url");
        ahh.post(this, url, json, new HttpCallBack<CardListInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String url, CardListInfoRsp response) {

                // Each card in RESLIST goes through at most one mode branch, chosen by operate; it
                // is kept only if that branch reaches cardList.add, and a continue skips it.
                if (response.getRETCODE().equals("AAAAAAA")) {
                    for (CardInfo info : response.getRESLIST()) {
                        String cardType = info.getCARDTYPE(); // 获取卡类型
                        String cardMedia = info.getCARDMEDIA(); // 获取卡的媒体类型
                        String cardSate = info.getCARDSTATE(); // 获取卡的状态
                        String masterOld = info.getVALID(); // 过滤老账户主账户和子账户
                        String accttype = info.getACCTTYPE(); // 1:代表父账户，0:代表子账户。

                        // Read mode drops cards with CARDTYPE 1, CARDSTATE 4 or a VALID other than
                        // 0, and keeps a 云卡 card only if ReadHceCardOperatorImpl reports a cloud
                        // card for its number under the current org. Example: a 手环 card with
                        // CARDTYPE 2, CARDSTATE 0 and VALID 0 is added; the same card with
                        // CARDSTATE 4 is skipped.
                        if (getString(R.string.lable_card_read).equals(operate)) { // "读卡"   选择出可点击的有效选项，并添加至列表cardList中，以便展示到列表。
                            if ("1".equals(cardType)) {
                                continue;
                            }
                            if ("4".equals(cardSate)) {
                                continue;
                            }
                            if (!"0".equals(masterOld)) {
                                continue;
                            }
                            if ("云卡".equals(cardMedia)) {
                                ReadHceCardOperatorImpl mReadHceCardOperatorImpl = new ReadHceCardOperatorImpl(context);
                                if (mReadHceCardOperatorImpl.hasCloudCardOnCurrentOrgID(info.getCARDNO())) {
                                    cardList.add(info);
                                }
                            } else {
                                cardList.add(info);
                            }
                        }else if (getString(R.string.string_card_see).equals(operate)) { // "查看卡片"
                            if ("1".equals(accttype)) {
                                cardList.add(info);
                            }
                            // In this mode only cards whose accttype is "1" are listed; the detail
                            // page opens from the confirm button after a selection is made.
                        } else if (getString(R.string.trade_list).equals(operate)) { // "交易记录"
                            // Trade-list mode keeps cards whose ACCTOLTYPE is 00 or 07 and whose
                            // ISREALCARD is anything but 0, a null ISREALCARD included.
                            if (("00".equals(info.getACCTOLTYPE()) || "07".equals(info.getACCTOLTYPE()))
                                    && !"0".equals(info.getISREALCARD())) {
                                cardList.add(info);
                            }
                        } else if (getString(R.string.lable_card_charge).equals(operate)) { // "卡片充值"

                            // Recharge mode first drops CARDSTATE 4 and a VALID other than 0. The
                            // order of the checks below matters, because a CARDTYPE 1 card can
                            // only be accepted through the main-account test that follows.
                            if ("4".equals(cardSate)) {
                                continue;
                            }
                            if (!"0".equals(masterOld)) {
                                continue;
                            }
                            // 主账户：类型06不予充值，其余可充值
                            if ("1".equals(cardType) && ("".equals(cardMedia) || "主账户".equals(cardMedia))) {
                                // Example: a CARDTYPE 1 card with media 主账户 and ACCTOLTYPE 05 is
                                // added and the loop moves to the next card; with ACCTOLTYPE 06 it
                                // is skipped.
                                if ("06".equals(info.getACCTOLTYPE())) {
                                    continue;
                                }
                                cardList.add(info);
                                continue;
                            }
                            // Only CARDTYPE 1 cards whose media is neither empty nor 主账户 reach
                            // here, and they are never offered for recharge.
                            if ("1".equals(cardType)) {
                                continue;
                            }
                            // Other cards are excluded for ACCTOLTYPE 06 too, and 云卡 cards also
                            // need a local cloud card for the current org.
                            if ("云卡".equals(cardMedia)) {
                                ReadHceCardOperatorImpl mReadHceCardOperatorImpl = new ReadHceCardOperatorImpl(context);
                                if (mReadHceCardOperatorImpl.hasCloudCardOnCurrentOrgID(info.getCARDNO())
                                        && !"06".equals(info.getACCTOLTYPE())) {
                                    cardList.add(info);
                                }

                            } else {
                                if ("06".equals(info.getACCTOLTYPE())) {
                                    continue;
                                }
                                cardList.add(info);
                            }
                        } else if (getString(R.string.lable_card_rechrage).equals(operate)) { // "补登录"

                            // Supplemental mode applies the same filters as read mode: CARDTYPE 1,
                            // CARDSTATE 4 and a VALID other than 0 are dropped, and 云卡 cards need
                            // a local cloud card for the current org.
                            if ("1".equals(cardType)) {
                                continue;
                            }
                            if ("4".equals(cardSate)) {
                                continue;
                            }
                            if (!"0".equals(masterOld)) {
                                continue;
                            }
                            if ("云卡".equals(cardMedia)) {
                                ReadHceCardOperatorImpl mReadHceCardOperatorImpl = new ReadHceCardOperatorImpl(context);
                                if (mReadHceCardOperatorImpl.hasCloudCardOnCurrentOrgID(info.getCARDNO())) {
                                    cardList.add(info);
                                }
                            } else {
                                cardList.add(info);
                            }
                        } else if (getString(R.string.lable_card_destroy).equals(operate)) { // "销卡"
                            // Report-loss mode keeps a card only if all four checks pass: ACCTTYPE
                            // 0, ISREALCARD 1, VALID 0 and a CARDSTATE other than 4.
                            if (!"0".equals(accttype)) {
                                continue;
                            }
                            if (!"1".equals(info.getISREALCARD())) { // "1"代表是实体卡
                                continue;
                            }
                            if (!"0".equals(masterOld)) { // 0正常
                                continue;
                            }
                            if ("4".equals(cardSate)) { // 4挂失
                                continue;
                            }
                            cardList.add(info);
                        }else if (getString(R.string.lable_card_destroy1).equals(operate)) { // "销卡"
                            // Cancel mode drops empty media and a VALID other than 0, then
                            // excludes 主账户 and 大卡 cards and any 云卡 card whose isHCETERMINATEBYUE
                            // is false, leaving 手环 cards, flagged 云卡 cards and other media values.
                            if ("".equals(cardMedia)) {
                                continue;
                            }
                            if (!"0".equals(masterOld)) { // 0正常
                                continue;
                            }
                            if ("主账户".equals(cardMedia) || "大卡".equals(cardMedia) || ("云卡".equals(cardMedia) && !info.isHCETERMINATEBYUE())) {
                                continue;
                            }
                            cardList.add(info);
                        }
                    }
                    // init runs even when no card passed the filter, so the empty-state text can
                    // be shown.
                    init();
                } else {
                    // On any other RETCODE the dialog is closed and a toast is shown, and the list
                    // is never bound.
                    load_card_Dialog.cancel();
                    ToastUtil.showToast(context, R.string.error_search_card_failure, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int errorId, Header[] headers, Throwable throwable, String url, CardListInfoRsp response) {
                super.onFailure(errorId, headers, throwable, url, response);
                // After the base failure handling, only the loading dialog is closed; no list is
                // bound and this code does not show noCard.
                load_card_Dialog.cancel();
            }
        });
    }

    /**
     * Shows noCard and closes the loading dialog when the filtered list is empty, then binds
     * cardList to a new CardChoiceListViewAdapter that reports taps through callBack.
     */
    private void init() {
        if (cardList.size() == 0) {
            load_card_Dialog.cancel();
            noCard.setVisibility(View.VISIBLE);
        }
        myListView = (MyListView) findViewById(R.id.card_choice_listview);
        CardChoiceListViewAdapter adapter = new CardChoiceListViewAdapter(this, cardList, callBack);
        myListView.setAdapter(adapter);
    }

    /**
     * 卡片选中回调
     */
    private CardChoiceListViewAdapter.CardChoiceCallBack callBack = new CardChoiceListViewAdapter.CardChoiceCallBack() {
        @Override
        public void onResult(CardInfo info) {
            // For a non-empty list, load_card_Dialog is closed here, since init cancels it only
            // when the list is empty.
            load_card_Dialog.cancel();
            // Each selection replaces cardInfo, so confirm acts on the card the user tapped last.
            cardInfo = info;
            confirm.setEnabled(true);
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed with the activity, whichever request callback last showed or
        // cancelled them.
        m_pDialog.dismiss();
        load_card_Dialog.dismiss();
    }

    /**
     * 回调接口.
     * 密码验证结果回调接口.
     * 根据卡介质跳转至相应的销卡页面
     */
    private PasswordPopupWindow.PwdVerifyCallback cardCancelCallback = new PasswordPopupWindow.PwdVerifyCallback() {
        @Override
        public void onResult(boolean result, CardInfo info, String password) { // 密码验证状态 true/false ,用户的信息,用户输入的密码
            String cardmedia = info.getCARDMEDIA();
            // Only 手环 and 云卡 lead to another screen; for any other media the popup stays open and
            // this activity is not finished.
            if (cardmedia.equals("手环")) {
                Intent intent = new Intent();
                intent.setClass(context, TSMActivity.class);
                intent.putExtra("tag", 2);
                intent.putExtra("password", password);
                intent.putExtra("cardInfo", info);
                context.startActivity(intent);
                // As in the report-loss callback, the popup is dismissed before finish.
                passWindow.dismiss();
                finish();
            } else if (cardmedia.equals("云卡")) {
                Intent intent = new Intent();
                intent.setClass(context, CardhceDeleteActivity.class);
                intent.putExtra("tag", 2);
                intent.putExtra("password", password);
                intent.putExtra("cardInfo", info);
                context.startActivity(intent);
                passWindow.dismiss();
                finish();
            }
        }
    };
}
