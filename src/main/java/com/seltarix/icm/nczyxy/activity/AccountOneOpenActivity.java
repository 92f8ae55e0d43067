/*
 * Shows a confirmation form for opening a first-class account, filled from a UserInfo passed in
 * the intent's "bundle" extra. Name, ID type and ID number are shown read-only, and the card
 * number and phone are editable. When the bundle's "type" is "opened_token", the form is locked
 * and the next button hidden. Otherwise the next button checks the card length and openAccountOne
 * posts the form as JSON to the "applyToken" address; on the success code it opens
 * OAOWebViewActivity with the raw response. A receiver registered in initView finishes the screen
 * on the open-success broadcast, and onDestroy unregisters it and clears the static instance.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.OpenAccountOneBackInfo;
import com.seltarix.icm.nczyxy.bean.OpenAccountOneInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import mall.OAOWebViewActivity;

/**
 * 一类户开立
 */
/**
 *  一类户开立信息确认信息填写
 *  获取一级户信息
 */

public class AccountOneOpenActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is set in onCreate to the most recently created instance and cleared when that instance is destroyed.
     */
    public static AccountOneOpenActivity instance;

    // 上个界面传递过来的数据
    private UserInfo userInfo = null;

    // 开立页面数据
    private String accName, idType, idNo, accountNo, mobile;

    // 页面参数
    private TextView edtName, edtIdType, edtIdNo;

    // 可修改数据
    private EditText edtAccountNO;

    private EditText edtAccountPhone;

    // 下一步按钮
    private Button btn_account_open_next;

    // 无法修改的参数，开通过的话，该值为opened_token。
    private String type = "";

    /**
     * initView must run before initClickListener, which attaches to edtIdType only after initView
     * has found it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_open_one);
        // Cleared in onDestroy only while it still points at this instance.
        instance = this;
        initView();
        initClickListener();
    }

    public void initView(){
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        edtName = (TextView) findViewById(R.id.edt_name);
        edtIdType = (TextView) findViewById(R.id.edt_id_type);
        edtIdNo = (TextView) findViewById(R.id.edt_id_no);
        edtAccountNO = (EditText) findViewById(R.id.edt_account_no);
        edtAccountPhone= (EditText) findViewById(R.id.edt_account_phone);
        btn_account_open_next = (Button) findViewById(R.id.btn_account_open_next);

        tvTitle.setText(getResources().getString(R.string.lable_bdyhk));
        // The intent must carry a "bundle" extra holding a serializable "userInfo"; without it
        // this line throws a NullPointerException.
        userInfo = (UserInfo) getIntent().getBundleExtra("bundle").getSerializable("userInfo");
        // 获取开通状态，如果该参数为opened_token,说明该用户已开通一类户。
        type = getIntent().getBundleExtra("bundle").getString("type");

        // Name, ID type and ID number are kept in fields and sent unchanged by openAccountOne,
        // while card number and phone are re-read from their edit texts at submit time.
        accName = userInfo.getACCNAME();
        idType = userInfo.getUPCERTTYPEID();
        idNo = userInfo.getUPCERTNO();
        accountNo = userInfo.getBANKACCOUNT();
        mobile = userInfo.getMOBILE();

        edtName.setText(accName);
        edtIdNo.setText(idNo);
        edtAccountNO.setText(accountNo);
        edtAccountNO.setText(accountNo);
        edtAccountPhone.setText(mobile);

        // Puts the cursor after the prefilled phone number.
        edtAccountPhone.setSelection(edtAccountPhone.getText().toString().length());

        // Each known ID type code maps to one resource string; an unknown or null code leaves the
        // field blank, since equals is called on the literal.
        String strIdType = "";
        if ("01".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str1);
        } else if ("02".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str2);
        } else if ("03".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str3);
        } else if ("04".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str4);
        } else if ("05".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str5);
        } else if ("06".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str6);
        } else if ("07".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str7);
        } else if ("99".equals(idType)) {
            strIdType = getResources().getString(R.string.id_str8);
        }
        edtIdType.setText(strIdType);

        // 跳转过来如果该用户已经开通一类户，不能再执行开户操作
        if("opened_token".equals(type)){
            btn_account_open_next.setVisibility(View.GONE);

            edtAccountNO.clearFocus();
            edtAccountNO.setEnabled(false);

            edtAccountPhone.clearFocus();
            edtAccountPhone.setEnabled(false);

            ToastUtil.showToast(AccountOneOpenActivity.this, getResources().getString(R.string.lable_cardno2), 0);

        }else{
            // A card number already on file cannot be edited; an empty one stays editable with the
            // cursor at the end.
            if(!TextUtils.isEmpty(accountNo)){
                edtAccountNO.clearFocus();
                edtAccountNO.setEnabled(false);
            }else {
                // 把光标移动到最后
                edtAccountNO.setSelection(edtAccountNO.getText().toString().length());
            }

            hideSoftInput(edtAccountNO);
        }

        btn_account_open_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accNo = edtAccountNO.getText().toString();
                if (TextUtils.isEmpty(accNo)) {
                    ToastUtil.showToast(AccountOneOpenActivity.this, getResources().getString(R.string.lable_cardno), 0);
                    return;
                } else if (!(accNo.length() >= 16) || !(accNo.length() <= 19)) {
                    ToastUtil.showToast(AccountOneOpenActivity.this, getResources().getString(R.string.lable_cardno1), 0);
                    return;
                }
                openAccountOne();
            }
        });

        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 开通成功的广播
        setupBroadcastReceiver();
    }

    private void initClickListener(){
        edtIdType.setOnClickListener(this);
    }

    /**
     * Taps on the ID type field only hide the keyboard; the switch takes no further action.
     */
    @Override
    public void onClick(View v) {
        // 隐藏弹出键盘
        hideSoftInput(edtAccountNO);

        int id = v.getId();
        switch (id){
            case R.id.edt_id_type:
                break;
            default:
                break;
        }
    }

    // 广播接收器，用来接收一级帐户开立成功之后
    public class OpenSuccessBroadcastReceiver extends BroadcastReceiver {
        /**
         * A broadcast must use exactly this action string to be received.
         */
        public static final String ACTION_OPEN_STATUS = "com.seltarix.icm.nczyxy.action.ACTION_OPEN_SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The inner class calls the outer activity's finish, so a successful open closes this
            // screen.
            if (ACTION_OPEN_STATUS.equals(action)) {
                // 通过activity的方法调用
                finish();
            }
        }
    }

    /**
     * 注销广播接收器
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initView registered, pairing each registration with one
        // removal.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(openSuccessBroadcastReceiver);
        // The identity check keeps an older instance's destruction from clearing the reference to
        // a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    private OpenSuccessBroadcastReceiver openSuccessBroadcastReceiver;

    /**
     * 注册广播接收器
     */
    private void setupBroadcastReceiver() {
        // Registered dynamically on this activity and filtered to the single open-success action.
        openSuccessBroadcastReceiver = new OpenSuccessBroadcastReceiver();

        // 实例化过滤器并设置要过滤的广播
        IntentFilter agreeIntentFilter = new IntentFilter();
        agreeIntentFilter.addAction(OpenSuccessBroadcastReceiver.ACTION_OPEN_STATUS);

        // 注册广播接收器
        registerReceiver(openSuccessBroadcastReceiver, agreeIntentFilter);
    }

    /**
     * 开通一级账户操作
     */
    public void openAccountOne(){
        // Builds the request from the cached identity fields, the user's account code and id, the
        // organisation id, and the current card and phone text.
        Gson gson = new Gson();
        OpenAccountOneInfo openAccountOneInfo = new OpenAccountOneInfo();
        openAccountOneInfo.setAcodeId(userInfo.getACCCODE());// 渠道账号Id
        openAccountOneInfo.setFrontUrl("http://www.cardvendor.example/unionpay/fristAccoutSuccess");// 前台通知接口
        openAccountOneInfo.setCustName(accName); // 客户姓名
        openAccountOneInfo.setIdType(idType);// 客户证件类型
        openAccountOneInfo.setIdNo(idNo);//客户证件号码
        openAccountOneInfo.setPayAccount(edtAccountNO.getText().toString());
        openAccountOneInfo.setMobileNo(edtAccountPhone.getText().toString());
        openAccountOneInfo.setCustomerId(userInfo.getACCID()); // 客户标识
        openAccountOneInfo.setOrgId(HBApplication.getOrgId()); // 机构id
        // Gson serialises the filled OpenAccountOneInfo into the JSON request body.
        String json = gson.toJson(openAccountOneInfo);
        // The address is HBApplication.REQURL plus the path ConfigUtil finds under "applyToken";
        // the callback receives both the raw body and its parsed OpenAccountOneBackInfo.
        AsyncHttpHelper.getInstance().post(AccountOneOpenActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "applyToken"), json, new HttpCallBack<OpenAccountOneBackInfo>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String arg0, OpenAccountOneBackInfo openAccountOneBackInfo) {
                String rsCode = openAccountOneBackInfo.getRsCode();
                if ("AAAAAAA".equals(rsCode)) {
                    String reqUrl = openAccountOneBackInfo.getReqUrl();
                    String reqMsg = openAccountOneBackInfo.getReqMsg();
                    Intent i = new Intent(AccountOneOpenActivity.this, OAOWebViewActivity.class);
                    // The whole raw response string is passed on under "rawJsonResponse".
                    i.putExtra("rawJsonResponse", arg0);
                    startActivity(i);
                } else if("UP00015".equals(rsCode)){
                    ToastUtil.showToast(AccountOneOpenActivity.this, openAccountOneBackInfo.getRsMsg(), 0);
                } else{
                    ToastUtil.showToast(AccountOneOpenActivity.this, arg0, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, OpenAccountOneBackInfo errorResponse) {
                // Failures get only the base HttpCallBack handling.
                super.onFailure(statusCode, headers, throwable, responseString, errorResponse);
            }
        });
    }

    // 隐藏软键盘
    private void hideSoftInput(View v) {
        // Hides the keyboard for the window holding the given view, with no extra flags.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


}
