/*
 * Lets the user rename a card. The card's current name is shown as the hint. On save, the trimmed
 * text must be non-empty and made only of ASCII letters, CJK characters and digits. It is then
 * posted as JSON with the card number and organization id. A success code updates the card, opens
 * a success screen and returns the card to the caller with result code 2.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.CardChangeNameReq;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class CardChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_back;
    private EditText cardName;
    private Button savedUser;
    /**
     * Holds the name that last passed validation, so checkChgResult can copy it into cardInfo when
     * the server accepts it.
     */
    private String  carder;
    private ICMProgressDialog m_pDialog;
    private CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_card_name);
        TextView tv_title = (TextView) findViewById(R.id.header_white_title);
        tv_title.setText("卡片别名修改");
        btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        m_pDialog=new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);

        // cardInfo must be in the intent: initView reads its name at once and the request uses its
        // card number.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    protected void initView() {
        cardName = (EditText) findViewById(R.id.cardName);
        if (cardInfo.getCARDNNAME() != null){
            cardName.setHint(cardInfo.getCARDNNAME());
        }
        savedUser = (Button) findViewById(R.id.savedUser);
        savedUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savedUser:
                carder = cardName.getText().toString().trim();
                if(TextUtils.isEmpty(carder)) {
                    ToastUtil.showToast( this, R.string.error_empty_usrName,Toast.LENGTH_SHORT);
                    cardName.requestFocus();
                }else if(!carder.matches("^[a-zA-Z\u4e00-\u9fa50-9]*$")){
                    ToastUtil.showToast( this, "昵称只能是中文、英文或数字",Toast.LENGTH_SHORT);
                    cardName.requestFocus();
                }else {
                    CardChangeNameReq req=new CardChangeNameReq();
                    req.setCARDNAME(carder);
                    req.setCARDNO(cardInfo.getCARDNO());
                    req.setORGID(HBApplication.getOrgId());
                    // The keyboard is hidden before the request is sent.
                    hideSoftInput(new View[] { cardName});
                    chgCardName(req);

                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
    public void chgCardName(CardChangeNameReq req)
    {

        m_pDialog.show();
        Gson gson = new Gson();
        String json = gson.toJson(req);
        // The URL is the base REQURL plus the path stored under the config key
        // "modifyCardName_url".
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"modifyCardName_url"), json, new HttpCallBack<BaseRsp>(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BaseRsp rsp) {
                // The dialog is hidden before the response code is checked.
                m_pDialog.hide();
                checkChgResult(rsp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseRsp rsp) {
                super.onFailure(statusCode, headers, throwable, responseString, rsp);
                // On failure the dialog is hidden after the base callback's own handling, and the
                // screen stays open.
                m_pDialog.hide();
            }
        });

    }

    private void checkChgResult(BaseRsp rsp) {

        // "AAAAAAA" leads to the success path and "CAM0701" shows the failure toast; any other
        // code shows nothing and leaves the screen open.
        String code=rsp.getRETCODE();
        if(code.equals("AAAAAAA"))
        {
            cardInfo.setCARDNNAME(carder);
            startActivity(OperationResultActivity.getIntent(this,"卡片别名修改",true,"卡片别名修改成功"));
            Intent intent = new Intent();
            intent.putExtra("cardInfo",cardInfo);
            // Result code 2 carries the renamed cardInfo back so the caller can show the new name.
            setResult(2,intent);
            finish();

        }else if (code.equals("CAM0701")){
            ToastUtil.showToast(this,R.string.update_cardName_fail,Toast.LENGTH_SHORT );
        }
    }
    public void hideSoftInput(View[] views) {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard for each given view's window, with flags 0.
        for (int i = 0; i < views.length; i++) {
            inputMethodManager.hideSoftInputFromWindow(
                    views[i].getWindowToken(),
                    0);
        }
    }


}
