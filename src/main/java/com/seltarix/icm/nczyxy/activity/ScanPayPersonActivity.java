/*
 * Lets the user pay a person whose QR data arrives as a PersonQRData in the "person" extra.
 * onCreate fills the payee name, amount and mark, then loadUserPhoto pushes the payer's identity
 * on the payee's topic and fetches the payee's photo. The pay button checks the amount, and
 * PayConfirm builds a CardInfo and opens a PasswordPayPopupWindow. The popup's callback opens
 * ScanPayPersonResultActivity with the amount, status and payee name and closes this screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.MyListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.GetPhotoRsp;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.PersonQRData;
import com.seltarix.icm.nczyxy.qrpay.bean.QRPaidResult;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

public class ScanPayPersonActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_title_txt;
    private Button btn_pay;
    private ImageView iv_back;

    /**
     * Set once in onCreate and read by loading, validation and payment without further null
     * checks, so the "person" extra must be present.
     */
    private PersonQRData personQrData;

    private TextView person_name_text, person_money_text;

    private EditText edit_money;
    private TextView person_mark_text;
    private EditText edit_mark;


    private ImageView person_photo_img;


    /**
     * Amount in fen that PayConfirm sends; payMark holds the trimmed remark typed by the user.
     */
    private String payMoney;
    private String payMark;

    private PasswordPayPopupWindow passWindow;
    private ICMProgressDialog m_pDialog;

    private Context mContext;
    /**
     * The two-argument result forwards the amount and status taken from the returned CardInfo,
     * plus the payee name, to the result screen, then finishes so Back skips this form; the
     * message-only overload does nothing.
     */
    private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallback = new PasswordPayPopupWindow.PwdVerifyCallback() {
        @Override
        public void onResult(boolean success, CardInfo cardInfo, String message) {

            String payMoney = cardInfo.getPayMoney();

            Intent intent = new Intent(mContext, ScanPayPersonResultActivity.class);
            intent.putExtra("money", payMoney);
            intent.putExtra("payStatus", cardInfo.getPayStatus());
            intent.putExtra("accName", personQrData.getAccName());
            startActivity(intent);

            finish();
        }

        @Override
        public void onResult(String message) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_person);

        mContext = this;

        text_title_txt = (TextView) this.findViewById(R.id.header_white_title);
        text_title_txt.setText(getString(R.string.lable_account_trans));
        iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        iv_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);


        Bundle extras = this.getIntent().getExtras();


        person_photo_img = (ImageView) findViewById(R.id.person_photo_img);


        personQrData = (PersonQRData) extras.getSerializable("person");

        person_name_text = (TextView) findViewById(R.id.person_name_text);
        person_money_text = (TextView) findViewById(R.id.person_money_text);
        person_mark_text = (TextView) findViewById(R.id.person_mark_text);
        edit_money = (EditText) findViewById(R.id.edit_money);
        edit_mark = (EditText) findViewById(R.id.edit_mark);


        extras.getString("type");


        // Shown while the photo request runs; it is cancelled in that request's callback and again
        // in onDestroy.
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(getString(R.string.string_waitting));


        // Both branches show the input field and hide the separate amount label; a QR that carries
        // an amount pre-fills the field with its yuan form and disables editing, so the user
        // cannot change a fixed amount.
        if (personQrData.isHasAmount()) {
            edit_money.setVisibility(View.VISIBLE);
            person_money_text.setVisibility(View.GONE);

            person_name_text.setText(getString(R.string.string_zz, personQrData.getAccName()));
            person_money_text.setText("¥" + StringUtil.fenToYuan(personQrData.getAmount()) + " 元");
            edit_money.setText(StringUtil.fenToYuan(personQrData.getAmount()));
            edit_money.setEnabled(false);
        } else {
            edit_money.setVisibility(View.VISIBLE);
            person_money_text.setVisibility(View.GONE);

            person_name_text.setText(getString(R.string.string_zz, personQrData.getAccName()));
        }


        // The mark label is only shown and filled when the QR mark is not blank; otherwise it
        // keeps its layout visibility.
        if (!StringUtil.isBlank(personQrData.getMark())) {
            person_mark_text.setVisibility(View.VISIBLE);
            person_mark_text.setText(personQrData.getMark());
        }

        loadUserPhoto();
    }

    /**
     * Load user photo
     */

    private void loadUserPhoto() {
        // Without a payee code, neither the push message nor the photo request is made.
        if (personQrData == null || StringUtil.isBlank(personQrData.getAccCode())) {
            return;
        }

        // Tells the payee's device who is paying: the payer's code and name come from the UserInfo
        // stored under "login", are serialized to JSON, and are sent on a topic built from the
        // payee's code.
        String promoter_topic = "qrc/paying/" + personQrData.getAccCode();
        UserInfo userinfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        QRPaidResult promoter_data = new QRPaidResult();
        promoter_data.setUserId(userinfo.getACCCODE());
        promoter_data.setName(userinfo.getACCNAME());
        Gson gson = new Gson();
        String pubMsg = gson.toJson(promoter_data);
        DeviceService.pushMsg(promoter_topic, pubMsg);



        // The request URL joins the base REQURL, the configured "getPicByCustNO_url" path and the
        // payee code as the CUSTNO query parameter.
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "getPicByCustNO_url");
        String acccode = personQrData.getAccCode();
        m_pDialog.show();
        QRPaymentManager.getInstance().getHttpRequest(this, url + "?CUSTNO=" + acccode, "", false,
                new AsyncCallBack() {
                    @Override
                    public void onCompleted(boolean success, Object result) {
                        // The dialog is closed on success and on failure; a failed request shows
                        // nothing further.
                        m_pDialog.cancel();
                        if (success) {
                            String response = (String) result;
                            Gson gson = new Gson();
                            GetPhotoRsp rsp = gson.fromJson(response, GetPhotoRsp.class);
                            // Only this RETCODE leads to loading the image; any other code shows
                            // the photo error toast.
                            if (rsp.getRETCODE().equals("AAAAAAA")) {
                                String IMGHEX = rsp.getIMGHEX();
                                // The image base comes from the "hb.image.url" system property
                                // with a built-in default, and IMGHEX is appended under
                                // "/attachment/"; replaceAll then turns every "https" in the
                                // string into "http".
                                String imgUrl = System.getProperty("hb.image.url", "https://203.0.113.66:81") + "/attachment/" + IMGHEX;
                                if (imgUrl.contains("https")) {
                                    imgUrl = imgUrl.replaceAll("https", "http");
                                }
                                // The default user icon shows while loading, on error and for a
                                // null URL; the loaded photo is drawn through a circle transform.
                                Glide.with(mContext)
                                        .load(imgUrl)
                                        .error(R.drawable.ico_default_usr_pic)
                                        .placeholder(R.drawable.ico_default_usr_pic)
                                        .fallback(R.drawable.ico_default_usr_pic)
                                        .transform(new MyListViewAdapter.CircleTransform())
                                        .into(
                                                person_photo_img);

                            } else {
                                ToastUtil.showToast(ScanPayPersonActivity.this, R.string.getphoto_error);
                            }
                        }
                    }
                });
    }


    @SuppressLint("WrongConstant")
    private void PayConfirm() {
        // Hides the soft keyboard before the password popup opens; onCreate always makes the field
        // visible, so this normally runs.
        if (edit_money.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ScanPayPersonActivity.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String mMoney = edit_money.getText().toString().trim();


        // A fixed QR amount is already in fen and is used as is; a typed amount is in yuan and is
        // converted with yuanToFen.
        if (personQrData.isHasAmount()) {
            payMoney = personQrData.getAmount();
        } else {
            payMoney = StringUtil.yuanToFen(mMoney);
        }

        // Only a fen string that trims to exactly "0" is rejected here.
        if (payMoney.trim().equals("0")) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.string_zzz), Toast.LENGTH_SHORT);
            return;
        }

        payMark = edit_mark.getText().toString().trim();

        CardInfo cardInfo = new CardInfo();
        // Card type "4" is passed with the raw QR text, amount, remark and payee code; the popup
        // uses this CardInfo for the password step.
        cardInfo.setCARDTYPE("4");
        cardInfo.setQrCode(personQrData.getRawData());
        cardInfo.setPayMoney(payMoney);
        cardInfo.setRemarks(payMark);
        cardInfo.setReceiveAccCode(personQrData.getAccCode());


        passWindow = new PasswordPayPopupWindow(ScanPayPersonActivity.this, cardInfo,
                pwdVerifyCallback);
        // The popup is anchored to the R.id.ll view at the bottom centre of the screen.
        passWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.cancel();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_pay:

                String mMoney = edit_money.getText().toString().trim();

                // Blocks payment only when the QR has no amount and the field is empty; the amount
                // itself is checked later in PayConfirm.
                if (TextUtils.isEmpty(personQrData.getAmount()) && TextUtils.isEmpty(mMoney)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.string_zzzz),
                            Toast.LENGTH_SHORT);
                    return;
                }
                PayConfirm();

                return;

            case R.id.header_white_btn_back:
                finish();
                return;
        }

    }

}
