/*
 * Shows the details of one account on a read-only screen. onCreate binds every view and then calls
 * loadData, which posts a card-list query for the current account and organization taken from
 * HBApplication. The success callback picks one card from the returned list and hands it to
 * setData, which either fills the views or closes the screen when no card was picked. The back
 * arrow and the online-wallet panel are the only click targets; the panel opens
 * OnlineWalletDetailsActivity with the same CardInfo. Results arrive through the HttpCallBack
 * given to AsyncHttpHelper, so every view must be bound before loadData runs.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

/**
 * The fields hold the views found in onCreate; the RelativeLayout fields are row containers, some
 * of whose visibility setData switches by account type.
 */
public class CardDataAppActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_cardnum;
    private TextView tv_certificate_num;
    private TextView tv_name;
    private TextView tv_mechanism;
    private TextView tv_balance;
    private TextView tv_accid;
    private TextView tv_quota;
    private TextView tv_limit_day;
    private TextView tv_accounts;
    private TextView tv_card_name;
    private RelativeLayout tv_card_name_t;
    private RelativeLayout tv_accid_t;
    private TextView lable_balance;
    private TextView tv_card_media;

    private ImageView header_white_btn_back;
    private TextView header_white_title;
    private RelativeLayout tv_cardum_t;
    private TextView tv_separator_cardNum;
    private TextView tv_separator_cardNickName;
    private RelativeLayout rlBalance;
    private RelativeLayout rl_quota;
    private RelativeLayout rl_day;
    private TextView tv_line_day1;
    private RelativeLayout rl_card_media;
    private RelativeLayout rl_certificate_num;
    private RelativeLayout rl_mechanism;
    private RelativeLayout rl_name;
    private RelativeLayout rl_accounts;

    private FrameLayout onLineLayout;
    private TextView tv_card_money;
    private TextView tv_line_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_data_for_app);
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_btn_back.setOnClickListener(this);
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        tv_cardum_t = (RelativeLayout) findViewById(R.id.tv_cardum_t);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        tv_certificate_num = (TextView) findViewById(R.id.tv_certificate_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mechanism = (TextView) findViewById(R.id.tv_mechanism);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        lable_balance = (TextView) findViewById(R.id.lable_balance);
        tv_accid = (TextView) findViewById(R.id.tv_accid);
        tv_quota = (TextView) findViewById(R.id.tv_quota);
        tv_limit_day = (TextView) findViewById(R.id.tv_limit_day);
        tv_accounts = (TextView) findViewById(R.id.tv_accounts);
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        tv_card_name_t = (RelativeLayout) findViewById(R.id.tv_card_name_t);
        tv_card_media = (TextView) findViewById(R.id.tv_card_media);
        onLineLayout = (FrameLayout) findViewById(R.id.online_layout);
        tv_separator_cardNum = (TextView) findViewById(R.id.tv_separater_cardnum);
        tv_separator_cardNickName = (TextView) findViewById(R.id.tv_separater_cardnickname);
        rlBalance = (RelativeLayout) findViewById(R.id.rl_balance);
        tv_line_day =(TextView) findViewById(R.id.tv_line_day);
        rl_quota = (RelativeLayout) findViewById(R.id.rl_quota);
        rl_day = (RelativeLayout) findViewById(R.id.rl_day);
        tv_card_money = (TextView) findViewById(R.id.tv_card_money);
        tv_line_day1 = (TextView) findViewById(R.id.tv_line_day1);
        rl_card_media = (RelativeLayout) findViewById(R.id.rl_card_media);
        rl_certificate_num = (RelativeLayout) findViewById(R.id.rl_certificate_num);
        rl_mechanism = (RelativeLayout) findViewById(R.id.rl_mechanism);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        tv_accid_t = (RelativeLayout) findViewById(R.id.tv_accid_t);
        rl_accounts = (RelativeLayout) findViewById(R.id.rl_accounts);
        // Must stay after every findViewById above, since the callback's setData writes to these
        // fields.
        loadData();
    }

    /**
     * Builds a CardListInfoReq from the account and organization ids held by HBApplication,
     * serializes it with Gson and posts it to the base request URL joined with the path read from
     * the cardList_url property.
     */
    private void loadData() {
        String accId = HBApplication.getAccId();
        Gson gson = new Gson();
        CardListInfoReq req = new CardListInfoReq();
        req.setACCID(accId);
        req.setORGID(HBApplication.getOrgId());
        req.setQUERYHCEPARAM(false);
        String str = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"),
                str, new HttpCallBack<CardListInfoRsp>(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, CardListInfoRsp response) {
                        // Only this return code counts as success; any other code shows the
                        // search-failure toast and leaves the screen unfilled.
                        if(response.getRETCODE().equals("AAAAAAA")){
                            CardInfo cardInfo = null;
                            // Walks the whole list and keeps the last card whose ACCTTYPE is "1".
                            // For example, types [1, 2, 1] select the third card; an empty list or
                            // no match leaves cardInfo null, and setData then closes the screen.
                            for(CardInfo cardTmp:response.getRESLIST()) {
                                String cardType = cardTmp.getCARDTYPE();
                                String cardMedia = cardTmp.getCARDMEDIA();
                                String cardState = cardTmp.getCARDSTATE();
                                String cardValid = cardTmp.getVALID();
                                String cardClass = cardTmp.getACCTTYPE();
                                String cardBCType = cardTmp.getISREALCARD();
                                if ("1".equals(cardClass)) {
                                    cardInfo = cardTmp;
                                }
                            }
                            setData(cardInfo);
                        } else {
                            ToastUtil.showToast(CardDataAppActivity.this, R.string.error_search_card_failure, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          CardListInfoRsp failResponse) {
                        // Failure handling is left entirely to HttpCallBack's default.
                        super.onFailure(statusCode, headers, throwable, responseString, failResponse);
                    }
                });
    }

    /**
     * All filling runs inside one try block. An exception, such as a null or non-numeric amount in
     * Double.valueOf, stops at that step: the fields filled before it stay set, and the error is
     * only printed.
     */
    public void setData(final CardInfo info){
        try {
            Bundle b = this.getIntent().getExtras();
            // The listener is attached before the null check, so it is set even when the screen is
            // about to close.
            onLineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CardDataAppActivity.this, OnlineWalletDetailsActivity.class);
                    intent.putExtra("cardInfo", info);
                    startActivity(intent);
                }
            });
            header_white_title.setText(getString(R.string.string_card_see));
            header_white_btn_back.setOnClickListener(this);
            // A null card means loadData found no matching entry; the toast is shown and the
            // activity finishes without touching any detail row.
            if (info == null) {
                ToastUtil.showToast(CardDataAppActivity.this, getString(R.string.lable_card_detial_fail), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // ACCTOLTYPE "00" hides the card-name and card-number rows and shows the card-number
            // separator. Any other value keeps those rows as laid out and fills the nickname,
            // falling back to the card_name_unset text when it is null or empty. The online layout
            // is hidden in both branches.
            if ("00".equals(info.getACCTOLTYPE())) {
                tv_card_name_t.setVisibility(View.GONE);
                tv_cardum_t.setVisibility(View.GONE);
                tv_separator_cardNum.setVisibility(View.VISIBLE);
                tv_separator_cardNickName.setVisibility(View.GONE);
                onLineLayout.setVisibility(View.GONE);
                tv_cardnum.setText(info.getCARDNO());
            } else {
                tv_cardnum.setText(info.getCARDNO());
                onLineLayout.setVisibility(View.GONE);
                if(info.getCARDNNAME() == null || info.getCARDNNAME().equals("")) {
                    tv_card_name.setText(com.seltarix.icm.nczyxy.R.string.card_name_unset);
                } else {
                    tv_card_name.setText(info.getCARDNNAME());
                }
            }
            // Certificate number and customer name each fall back to the lable_no_setting text
            // when null or empty.
            if(info.getCERTNO() != null && !info.getCERTNO().equals("")) {
                tv_certificate_num.setText(info.getCERTNO());
            } else {
                tv_certificate_num.setText(getString(R.string.lable_no_setting));
            }
            if(info.getCUSTOMERNAME() != null && !info.getCUSTOMERNAME().equals("")) {
                tv_name.setText(info.getCUSTOMERNAME());
            } else {
                tv_name.setText(getString(R.string.lable_no_setting));
            }
            // The organization name comes from HBApplication, not from the card.
            tv_mechanism.setText(HBApplication.getOrgName());
            // The same "00" test as above chooses the label text for the balance row.
            if ("00".equals(info.getACCTOLTYPE())) {
                lable_balance.setText(getString(R.string.lable_one_card_charge));
            } else {
                lable_balance.setText(getString(R.string.lable_card_charge1));
            }
            String acctType = info.getACCTOLTYPE();
            // Amounts arrive as strings in hundredths. Each is parsed, divided by 100 and
            // formatted with two decimals before being placed into the lable_coin string; for
            // example, "12345" becomes "123.45" and "5" becomes "0.05".
            tv_balance.setText(getString(R.string.lable_coin, new DecimalFormat("0.00").format(
                    Double.valueOf(info.getCARDBALANCE()) / 100)));
            tv_quota.setText(getString(R.string.lable_coin, new DecimalFormat("0.00").format(
                    Double.valueOf(info.getCONSUMELIMITONCE()) / 100)));
            tv_limit_day.setText(getString(R.string.lable_coin,  new DecimalFormat("0.00").format(
                    Double.valueOf(info.getCONSUMESUMLIMIT()) / 100)));
            tv_accounts.setText(info.getCARDBANKACCOUNT());
            // The account code shown comes from the UserInfo saved under the login preferences,
            // not from the card.
            UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            tv_accid.setText(userInfo.getACCCODE());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; any other id does nothing.
        switch (view.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }


}
