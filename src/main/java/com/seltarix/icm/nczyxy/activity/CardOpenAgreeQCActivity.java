/*
 * Runs the screen for binding or unbinding a bank card on a stored card and for turning agreement
 * recharge on, then submits the change to the server. onCreate reads the card from the intent,
 * derives the binding and recharge flags, shows a masked bank number, and starts two background
 * requests: one fills certList for the certificate-type wheel, the other prefills the name,
 * certificate number and type. The switches in onClick flip bankCardBinded and agreementRecharge
 * and clear LOADTYPEA when turned off, while the agreement list adapter writes LOADTYPEA back
 * through callBack. Confirm validates the form and opens a password popup; only a passing check
 * calls chgCardLoadParam, whose reply checkChgResult turns into a result screen and, on success,
 * result code 3 carrying the updated card.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.AgreementChoiceListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.QCRuleInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.seltarix.icm.nczyxy.control.SoftKeyBoardListener;
import com.seltarix.icm.nczyxy.control.wheel.widget.OnWheelChangedListener;
import com.seltarix.icm.nczyxy.control.wheel.widget.WheelView;
import com.seltarix.icm.nczyxy.control.wheel.widget.adapters.ArrayWheelNewAdapter;
import com.seltarix.icm.nczyxy.entity.req.AccInfoReq;
import com.seltarix.icm.nczyxy.entity.req.CardLoadParamReq;
import com.seltarix.icm.nczyxy.entity.resp.AccInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.entity.resp.CertTypeInfo;
import com.seltarix.icm.nczyxy.entity.resp.CertTypeRsp;
import com.seltarix.icm.nczyxy.entity.resp.QCRuleQueryRsp;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for every view wired in onCreate and initView and the change
 * listener of the certificate wheel, so onClick and onChanged both dispatch on which view fired.
 */
public class CardOpenAgreeQCActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private RelativeLayout is_open_agreement_recharge,rl_IdType;
    private ICMProgressDialog progressDialog;
    private ImageView btn_back, switch_image, agreement_recharge_switch;
    private TextView tv_IdType_cancle,tv_placeIdType_sure,edtCertType;
    private MyListView myListView;
    private TextView titleView;
    private EditText edtName,edtCertNo,etBankCardNo;
    private WheelView wh_IdType_time;
    /**
     * bankCardBinded follows the bind switch and decides whether BANKNO comes from the edit box;
     * agreementRecharge follows the recharge switch; isClickEdit is true only while the keyboard
     * is up with the bank box focused; isEditTextChange latches true on the first text change
     * after the watcher is added and is never reset.
     */
    private boolean bankCardBinded = false, agreementRecharge = false,isOfflineCard = false,isClickEdit = false,isEditTextChange = false;
    private List<QCRuleInfo> list;
    private CardInfo cardInfo;
    /**
     * bankCardNo keeps the unmasked number, used to replace the masked display; LOADTYPEA is the
     * load type sent on confirm, starting from the card's value, overwritten by the adapter
     * callback and set to "" when either switch is turned off.
     */
    private String bankCardNo, LOADTYPEA,operate = "",pay_set;
    private UserInfo userInfo;
    private PasswordPopupWindow passWindow;
    /**
     * certList starts empty and only loadCertTypeList adds to it; certTypeInfo is set either by
     * the account prefill or by the wheel and is read on confirm, so it stays null until one of
     * those has run.
     */
    private ArrayList<CertTypeInfo> certList = new ArrayList<CertTypeInfo>();
    private CertTypeInfo certTypeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_card_agree_quancun);

        // One dialog instance serves both the agreement query and the change request; callbacks
        // hide it and onDestroy dismisses it.
        progressDialog = new ICMProgressDialog(this);
        progressDialog.setTitle(R.string.progress_dialog_verify);
        Intent intent = getIntent();
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // cardInfo is required: its getters are called a few lines below, before any other setup.
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        pay_set= getIntent().getStringExtra("pay_set");
        operate=getIntent().getStringExtra("operate");
        TextView tv_qlogin = (TextView) findViewById(R.id.header_white_right_txt);
        tv_qlogin.setVisibility(View.INVISIBLE);
        bankCardNo = cardInfo.getCARDBANKACCOUNT();
        LOADTYPEA=cardInfo.getLOADTYPE();
        if ("".equals(bankCardNo)) {
            bankCardBinded = true;
        } else {
            bankCardBinded = true;
            // An empty load type on the card means recharge is off; any other value, null
            // included, counts as on.
            if ("".equals(LOADTYPEA)) {
                agreementRecharge = false;
            } else {
                agreementRecharge = true;
            }
        }
        // Only CARDTYPE "1" counts as an online card; null or any other value marks the card as
        // offline.
        if ("1".equals(cardInfo.getCARDTYPE())) {
            isOfflineCard = false;
        } else {
            isOfflineCard = true;
        }
        etBankCardNo = (EditText)findViewById(R.id.bankCardNo);
        // The box first shows the masked form, e.g. 1234********5678, and confirm swaps masked
        // text back for bankCardNo; this fill runs before the TextWatcher is attached, so it does
        // not set isEditTextChange.
        etBankCardNo.setText(setCardNo(bankCardNo));
        etBankCardNo.setSelection(etBankCardNo.getText().toString().length());
        Button btn_confrim = (Button) findViewById(R.id.btn_confirm);

        btn_confrim.setOnClickListener(this);
        // initView must run after etBankCardNo is looked up, because it sets a click listener and
        // the enabled state on that box.
        initView();

        // Whenever the keyboard appears the certificate wheel panel is hidden; if the bank box has
        // focus its cursor moves to the end and isClickEdit is set, which confirm reads to decide
        // whether masked text is replaced.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                rl_IdType.setVisibility(View.GONE);
                if(etBankCardNo.hasFocus()){
                    etBankCardNo.setSelection(etBankCardNo.getText().toString().length());
                    isClickEdit=true;
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // With isClickEdit cleared, confirm falls back to the original number only when
                // the box text still contains an asterisk, so a fully retyped number is kept.
                isClickEdit=false;
            }
        });

        etBankCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every later setText fires this too, including the rewrites in the focus listener
                // below, not only typing.
                isEditTextChange=true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etBankCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFcus) {
                // First focus with the keyboard still hidden and no change yet: the masked text is
                // replaced by the full bankCardNo, and that setText fires the watcher, so
                // isEditTextChange becomes true and later focus changes keep the current text.
                if (hasFcus){
                    if (isClickEdit==true){
                        etBankCardNo.setText(etBankCardNo.getText().toString());
                    }else if (isEditTextChange==false){
                        etBankCardNo.setText(bankCardNo);
                    }else {
                        etBankCardNo.setText(etBankCardNo.getText().toString());
                    }
                }
            }
        });
        loadCertTypeList();
        getUserInfo();
    }


    /**
     * Numbers longer than 12 characters keep the first and last four with exactly eight asterisks
     * between, e.g. "1234567890125678" gives "1234********5678" and a 19-character number also
     * yields 16 characters; 12 or fewer come back unchanged, and null or empty gives "".
     */
    public String setCardNo(String cardNum) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(cardNum))
            sb.append("");
        else if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 12) {
            sb.append(cardNum.substring(0, 4));
            sb.append("********");
            sb.append(cardNum.substring(cardNum.length() - 4, cardNum.length()));
        } else {
            sb.append(cardNum);
        }
        return sb.toString();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here releases the dialog window that a hidden request dialog would otherwise
        // still hold when the activity goes away.
        progressDialog.dismiss();
    }

    /**
     * Sets the starting state from the flags computed in onCreate: the recharge row and agreement
     * list start GONE in every branch, and only the switch images and the enabled state of the
     * bank box differ.
     */
    protected void initView() {
        is_open_agreement_recharge=(RelativeLayout)findViewById(R.id.is_open_agreement_recharge);
        agreement_recharge_switch = (ImageView) findViewById(R.id.agreement_recharge_switch);
        edtCertType = (TextView) findViewById(R.id.edtCertType);
        rl_IdType = (RelativeLayout) findViewById(R.id.rl_IdType);
        wh_IdType_time = (WheelView) findViewById(R.id.wh_IdType_time);

        agreement_recharge_switch.setOnClickListener(this);
        btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        tv_IdType_cancle = (TextView) findViewById(R.id.tv_IdType_cancle);
        tv_placeIdType_sure = (TextView) findViewById(R.id.tv_placeIdType_sure);
        edtName = (EditText) findViewById(R.id.edtName);
        edtCertNo = (EditText) findViewById(R.id.edtCertNo);

        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);

        edtCertType.setOnClickListener(this);
        tv_IdType_cancle.setOnClickListener(this);
        tv_placeIdType_sure.setOnClickListener(this);
        etBankCardNo.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_white_title);
        TextView updateCardTitleText = TextUtils.isEmpty(operate) ? titleView : titleView ;
        updateCardTitleText.setText(getString(R.string.lable_bind_card));
        switch_image = (ImageView) findViewById(R.id.img_switch);
        switch_image.setOnClickListener(this);
        myListView = (MyListView) findViewById(R.id.agreement_recharge_listview);
        if (bankCardBinded) {
            switch_image.setImageResource(R.drawable.btn_on);
            etBankCardNo.setEnabled(true);
            if (isOfflineCard) {
                is_open_agreement_recharge.setVisibility(View.GONE);
                if (agreementRecharge) {
                    myListView.setVisibility(View.GONE);
                    agreement_recharge_switch.setImageResource(R.drawable.btn_on);
                } else {
                    myListView.setVisibility(View.GONE);
                    agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                }
            } else {
                myListView.setVisibility(View.GONE);
                is_open_agreement_recharge.setVisibility(View.GONE);
            }
        } else {
            switch_image.setImageResource(R.drawable.btn_off);
            etBankCardNo.setEnabled(false);
            is_open_agreement_recharge.setVisibility(View.GONE);
            myListView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts ORGID, token and mobile as a JSON object to the agreement query URL; on the success
     * code it stores RESLIST in list and rebuilds the adapter, otherwise it toasts and leaves the
     * list as it was. It runs each time the recharge switch is turned on.
     */
    public void loadAgreementList() {
        progressDialog.setTitle(getString(R.string.lable_bindcard_qc));
        progressDialog.show();
        Gson gson = new Gson();
        Map<String, String> json = new HashMap<String, String>();
        json.put("ORGID",HBApplication.getOrgId());
        json.put("token",HBApplication.getToken());
        json.put("mobile",HBApplication.getMOBILENO());
        String jsonStr = gson.toJson(json);

        AsyncHttpHelper.getInstance().post(CardOpenAgreeQCActivity.this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "agreement_query_url"),
                jsonStr, new HttpCallBack<QCRuleQueryRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, final QCRuleQueryRsp rsp) {
                        // hide rather than dismiss keeps the same dialog usable for later
                        // requests.
                        progressDialog.hide();
                        if ("AAAAAAA".equals(rsp.getRETCODE())) {
                            list = rsp.getRESLIST();
                            initListView();
                        } else {
                            ToastUtil.showToast(CardOpenAgreeQCActivity.this, getString(R.string.lable_bindcard_qc1), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, String responseString,
                                          QCRuleQueryRsp rsp) {
                        super.onFailure(statusCode, headers, e, responseString, rsp);
                        progressDialog.hide();
                    }
                });
    }

    public void initListView() {
        // The adapter gets the current LOADTYPEA and callBack; that callback is the only path by
        // which a choice in the list reaches LOADTYPEA.
        AgreementChoiceListViewAdapter adapter = new AgreementChoiceListViewAdapter(CardOpenAgreeQCActivity.this, list, LOADTYPEA, callBack);
        myListView.setAdapter(adapter);
    }


    /**
     * Overwrites LOADTYPEA with whatever the adapter reports; confirm sends the value as it stands
     * at the moment of submission.
     */
    private AgreementChoiceListViewAdapter.AgreementChoiceCallBack callBack = new AgreementChoiceListViewAdapter.AgreementChoiceCallBack() {
        @Override
        public void onResult(String LOADTYPED) {
            LOADTYPEA=LOADTYPED;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            // Turning bind on re-enables the box and sets the recharge switch image to off while
            // keeping the recharge row and list hidden, without changing agreementRecharge;
            // turning it off disables the box and clears LOADTYPEA, so confirm then sends BANKNO
            // "" with an empty load type.
            case R.id.img_switch:
                bankCardBinded = !bankCardBinded;
                if (bankCardBinded) {
                    switch_image.setImageResource(R.drawable.btn_on);
                    etBankCardNo.setEnabled(true);
                    if (isOfflineCard) {
                        agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                        is_open_agreement_recharge.setVisibility(View.GONE);
                        myListView.setVisibility(View.GONE);
                    } else {
                        agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                        is_open_agreement_recharge.setVisibility(View.GONE);
                        myListView.setVisibility(View.GONE);
                    }
                } else {
                    switch_image.setImageResource(R.drawable.btn_off);
                    etBankCardNo.setEnabled(false);
                    is_open_agreement_recharge.setVisibility(View.GONE);
                    myListView.setVisibility(View.GONE);
                    LOADTYPEA="";
                }
                break;
            // certList is filled only by a successful loadCertTypeList response; while it is
            // empty the wheel is not opened.
            case R.id.edtCertType:
                hideSoftInputWindow();
                if (certList.isEmpty()) {
                    break;
                }
                // Each opening resets the wheel to item 0 and preselects certList.get(0), so
                // pressing sure without scrolling picks the first type.
                rl_IdType.setVisibility(View.VISIBLE);
                wh_IdType_time.addChangingListener(this);
                wh_IdType_time.setViewAdapter(new ArrayWheelNewAdapter<CertTypeInfo>(this, certList));
                wh_IdType_time.setVisibleItems(7);
                wh_IdType_time.setCurrentItem(0);
                certTypeInfo = certList.get(0);
                break;
            // Cancel only hides the panel; it does not touch certTypeInfo or the displayed name.
            case R.id.tv_IdType_cancle:
                rl_IdType.setVisibility(View.GONE);
                break;
            // Copies the selected name into the field and uses the same dark text colour that the
            // account prefill applies to a filled value.
            case R.id.tv_placeIdType_sure:
                rl_IdType.setVisibility(View.GONE);
                edtCertType.setText(certTypeInfo.getCERTYPENAME());
                edtCertType.setTextColor(Color.parseColor("#282828"));
                break;
            // Each switch-on shows the list and queries the agreements again; switch-off makes the
            // list INVISIBLE, so it keeps its space unlike the GONE used elsewhere, and clears
            // LOADTYPEA.
            case R.id.agreement_recharge_switch:
                agreementRecharge = !agreementRecharge;
                if (agreementRecharge) {
                    agreement_recharge_switch.setImageResource(R.drawable.btn_on);
                    myListView.setVisibility(View.VISIBLE);
                    loadAgreementList();
                } else {
                    agreement_recharge_switch.setImageResource(R.drawable.btn_off);
                    myListView.setVisibility(View.INVISIBLE);
                    LOADTYPEA="";
                }
                break;
            case R.id.bankCardNo:
                break;
            case R.id.btn_confirm:
                hideSoftInputWindow();
                final String name = edtName.getText().toString();
                String certType = edtCertType.getText().toString();
                String certNo = edtCertNo.getText().toString();
                // Checks run in order name, certificate type, certificate number; the first
                // failure toasts and nothing is sent.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, R.string.lable_name_account);
                } else if (TextUtils.isEmpty(certType) || certType.contains(getResources().getString(R.string.string_match_str))) {
                    ToastUtil.showToast(this, R.string.lable_idtypeoption_dialog);
                } else if (TextUtils.isEmpty(certNo)) {
                    ToastUtil.showToast(this, R.string.lable_lable_idno_dialog);
                } else {
                    final CardLoadParamReq cardParamReq = new CardLoadParamReq();
                    cardParamReq.setORGID(HBApplication.getOrgId());
                    cardParamReq.setACCID(HBApplication.getAccId());
                    cardParamReq.setLOADTYPE(LOADTYPEA);
                    cardParamReq.setBANKACCTCERTNO(certNo);
                    cardParamReq.setBANKACCTNAME(name);
                    cardParamReq.setBANKACCTCERTTYPE(certTypeInfo.getCERTYPEID());
                    // pay_set "yes" forces ACCTTYPE "2"; any other value, null included, sends the
                    // card's own ACCTTYPE.
                    String acctType = "yes".equals(pay_set)?"2":cardInfo.getACCTTYPE();
                    cardParamReq.setACCTTYPE(acctType);
                    if (bankCardBinded) {
                        String bankCardNoNew = etBankCardNo.getText().toString();
                        // 未编辑过且仍为掩码显示时，使用原卡号
                        if (isClickEdit!=true){
                            if (bankCardNoNew.contains("*")){
                                bankCardNoNew=bankCardNo;
                            }
                        }
                        if ("".equals(bankCardNoNew)) {
                            ToastUtil.showToast(this, getString(R.string.lable_input_bankno), Toast.LENGTH_SHORT);
                            return;
                        } else if (bankCardNoNew.length() < 16 || bankCardNoNew.length() > 19) {
                            ToastUtil.showToast(this, getString(R.string.lable_input_bankno_16), Toast.LENGTH_SHORT);
                            return;
                        }
                        cardParamReq.setBANKNO(bankCardNoNew);
                    } else {
                        cardParamReq.setBANKNO("");
                    }
                    // The request is fully built before the password prompt and captured by the
                    // callback; a failed check sends nothing, and a passing one passes BANKNO on
                    // so checkChgResult stores the number that was sent.
                    passWindow = new PasswordPopupWindow(this, cardInfo, new PasswordPopupWindow.PwdVerifyCallback() {
                        @Override
                        public void onResult(boolean pass, CardInfo info, String password) {
                            if (!pass) {
                                return;
                            }
                            chgCardLoadParam(cardParamReq,cardParamReq.getBANKNO());
                        }
                    });
                    // The popup is anchored at the bottom centre of the screen's root view.
                    passWindow.showAtLocation((View) findViewById(R.id.modify_open_agreement_quancun_view), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    /**
     * Serializes the whole request with Gson and posts it to the deposit-state URL; a reply goes
     * to checkChgResult, and a transport failure hides the dialog, closes the password popup and
     * opens the failure screen with the server-error text.
     */
    public void chgCardLoadParam(final CardLoadParamReq cardParamReq,final String bankNoA) {
        progressDialog.show();
        Gson gson = new Gson();
        String cardparam = gson.toJson(cardParamReq);

        AsyncHttpHelper.getInstance().post(CardOpenAgreeQCActivity.this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(CardOpenAgreeQCActivity.this, "depositStateModify_url"),
                cardparam, new HttpCallBack<BaseRsp>() {//将请求结果封装到BaseRsp实体类中
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString, BaseRsp rsp) {
                        progressDialog.hide();
                        checkChgResult(rsp,bankNoA);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, String responseString,
                                          BaseRsp rsp) {
                        super.onFailure(statusCode, headers, e, responseString, rsp);
                        progressDialog.hide();
                        // In this class the only caller of chgCardLoadParam is the password
                        // callback, so passWindow has been created by the time this runs.
                        passWindow.dismiss();
                        startActivity(OperationResultActivity.getIntent(CardOpenAgreeQCActivity.this, getString(R.string.lable_bindcard), false, getString(R.string.string_server_error)));
                    }
                });
    }

    /**
     * 修改卡参数结果处理
     */
    private void checkChgResult(BaseRsp rsp,String bankNoB) {
        // Three outcomes: the success code, any other non-empty code, and a null or empty code.
        String retCode = rsp.getRETCODE();
        if ("AAAAAAA".equals(retCode)) {
            startActivity(OperationResultActivity.getIntent(CardOpenAgreeQCActivity.this, getString(R.string.lable_bindcard), true, getString(R.string.lable_bindcard_success)));
            if (bankCardBinded) {
                // cardInfo and UserInfo below both get bankNoB, the number that was actually
                // sent.
                cardInfo.setCARDBANKACCOUNT(bankNoB);
                // The load type is stored only when the recharge switch is on; with bind on and
                // recharge off the card's load type becomes "".
                cardInfo.setLOADTYPE(agreementRecharge ? LOADTYPEA : "");
            } else {
                cardInfo.setCARDBANKACCOUNT("");
                cardInfo.setLOADTYPE("");
            }
            // UserInfo is read again from storage, not from the field, and its BANKACCOUNT becomes
            // bankNoB, which is "" after an unbind.
            UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            info.setBANKACCOUNT(bankNoB);
            SharedPreferencesUtil.saveCLS1("login", "UserInfo", info);
            Intent intent = new Intent();
            intent.putExtra("cardInfo", cardInfo);
            setResult(3, intent);
            finish();
        } else if (!TextUtils.isEmpty(retCode)) {
            String msg = SharedPreferencesUtil.getErrorCode(retCode);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
            }
        } else {
            // With a null or empty code the popup is closed and the failure screen receives
            // retCode as its extra argument.
            passWindow.dismiss();
            startActivity(OperationResultActivity.getIntent(CardOpenAgreeQCActivity.this, getString(R.string.lable_bindcard), false, getString(R.string.lable_bindcard_fail), retCode));
        }
    }

    /**
     * Posts an empty JSON object and, on the success code, appends RESLIST to certList; it runs
     * once from onCreate, and on failure certList stays empty, so the wheel never opens and the
     * type can only come from the account prefill.
     */
    public void loadCertTypeList() {
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "certTypeList"), "{}", new HttpCallBack<CertTypeRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, CertTypeRsp rsp) {
                if (rsp.getRETCODE().equals("AAAAAAA")) {
                    certList.addAll(rsp.getRESLIST());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable e, String responseString,
                                  CertTypeRsp rsp) {
                super.onFailure(statusCode, headers, e, responseString, rsp);
            }
        });
    }



    /*
     * 查询账户信息，回填姓名与证件信息
     */
    @SuppressLint("SimpleDateFormat")
    private void getUserInfo() {

        Gson gson = new Gson();
        AccInfoReq accInfoReq = new AccInfoReq();
        // Account, organisation and latest notification ids come from the default
        // SharedPreferences, falling back to "" and "0" when absent.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accInfoReq.setACCID(preferences.getString("DEFAULT_ACCID", ""));
        accInfoReq.setORGID(preferences.getString("DEFAULT_ORGID", ""));
        accInfoReq.setINFOID(preferences.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0"));
        // With no stored start date, the epoch day formatted as yyyyMMdd in the device time zone
        // is sent.
        accInfoReq.setSTARTDATE(preferences.getString(HBApplication.getTAG_STARTDATE(), new SimpleDateFormat("yyyyMMdd").format(new Date(0))));
        accInfoReq.setVERSIONID(String.valueOf(ConfigUtil.getVersionCode(this)));
        String jsonStr = gson.toJson(accInfoReq);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "queryAccInfo_url"),
                jsonStr, new HttpCallBack<AccInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, final AccInfoRsp rsp) {
                        // On success it fills name and certificate number, moves the name cursor
                        // to the end, and builds a fresh certTypeInfo from UPCERTTYPEID, so
                        // confirm can send a type id even if the wheel is never opened.
                        if (rsp.getRETCODE().equals("AAAAAAA")) {//交易成功
                            rsp.getBANKACCOUNT();
                            edtName.setText(rsp.getBANKACCOUNTNAME());
                            edtCertNo.setText(rsp.getUPCERTNO());
                            edtCertType.setTextColor(Color.parseColor("#282828"));
                            certTypeInfo=new CertTypeInfo();
                            certTypeInfo.setCERTYPEID(rsp.getUPCERTTYPEID());
                            edtName.setSelection(edtName.getText().toString().length());
                            String upCertTypeId = rsp.getUPCERTTYPEID();
                            // Label choice: localeIndex 1 maps codes 01 to 05 to English labels, 2
                            // maps them to Chinese labels, and any other index uses the Chinese
                            // labels only when the locale country is CN; codes outside 01 to 05,
                            // and the automatic mode outside CN, keep this default. Example: index
                            // 1 with "02" shows PASSPORT.
                            String upCertTypeIdCn="身份证";
                            int localeIndex = LocalManageUtil.getSetLanguageLocaleInt(CardOpenAgreeQCActivity.this);
                            if (localeIndex == 1) {
                                if ("01".equals(upCertTypeId)) {
                                    upCertTypeIdCn="ID CARD";
                                } else if ("02".equals(upCertTypeId)) {
                                    upCertTypeIdCn="PASSPORT";
                                } else if ("03".equals(upCertTypeId)) {
                                    upCertTypeIdCn="STUDENT ID CARD";
                                } else if ("04".equals(upCertTypeId)) {
                                    upCertTypeIdCn="STAFF ID CARD";
                                } else if ("05".equals(upCertTypeId)) {
                                    upCertTypeIdCn="OTHER";
                                }
                            } else if (localeIndex == 2) {
                                if ("01".equals(upCertTypeId)) {
                                    upCertTypeIdCn="身份证";
                                } else if ("02".equals(upCertTypeId)) {
                                    upCertTypeIdCn="护照";
                                } else if ("03".equals(upCertTypeId)) {
                                    upCertTypeIdCn="学生证";
                                } else if ("04".equals(upCertTypeId)) {
                                    upCertTypeIdCn="职工证";
                                } else if ("05".equals(upCertTypeId)) {
                                    upCertTypeIdCn="其他";
                                }
                            }else { //自动识别
                                if ("CN".equals(LocalManageUtil.getLocale().getCountry())){
                                    if ("01".equals(upCertTypeId)) {
                                        upCertTypeIdCn="身份证";
                                    } else if ("02".equals(upCertTypeId)) {
                                        upCertTypeIdCn="护照";
                                    } else if ("03".equals(upCertTypeId)) {
                                        upCertTypeIdCn="学生证";
                                    } else if ("04".equals(upCertTypeId)) {
                                        upCertTypeIdCn="职工证";
                                    } else if ("05".equals(upCertTypeId)) {
                                        upCertTypeIdCn="其他";
                                    }
                                }
                            }
                            // The same label goes into the field and into certTypeInfo's name, so
                            // the text passes the type check on confirm.
                            edtCertType.setText(upCertTypeIdCn);
                            certTypeInfo.setCERTYPENAME(upCertTypeIdCn);
                       }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, String responseString,
                                          AccInfoRsp rsp) {
                        super.onFailure(statusCode, headers, e, responseString, rsp);
                    }
                });
    }
    /**
     * 更新证件类型
     */
    private void updateTimeIdType() {
        // The wheel's adapter is built from certList, so its current index always falls within
        // that list.
        int currentTime = wh_IdType_time.getCurrentItem();
        certTypeInfo = certList.get(currentTime);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // onChanged fires on each step of a scroll, so certTypeInfo follows the wheel before sure
        // is pressed.
        if (wheel == wh_IdType_time) {
            updateTimeIdType();
        }
    }

    public void hideSoftInputWindow() {
        // Using the decor view's window token hides the keyboard whichever view has focus;
        // HIDE_NOT_ALWAYS leaves it showing if it was opened with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 是隐藏软键盘
    }
}
