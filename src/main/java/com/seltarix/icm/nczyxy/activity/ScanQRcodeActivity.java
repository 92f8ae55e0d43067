/*
 * Handles a decoded scan result and routes it to the next screen. handleResult first checks
 * whether the text contains "http": such texts lead to water control, a manual payment cancel, or
 * a terminal account lookup. Other texts are Base64-decoded by parseQR and parsed as a person code
 * (leading "00|") or a merchant code. All network requests share m_pDialog. handleResult fills the
 * money and qrCode fields before the account lookup, so that toMercQRData can read them when the
 * reply arrives. Unparseable input is shown as plain text, while each error dialog, once
 * dismissed, restarts scanning after a one-second delay.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.seltarix.icm.nczyxy.CancelResultActivity;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.CancelPay;
import com.seltarix.icm.nczyxy.entity.req.MercInfoReq;
import com.seltarix.icm.nczyxy.entity.req.ZxAccountInfo;
import com.seltarix.icm.nczyxy.entity.resp.MercInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.ZxAccountInfoResq;
import com.seltarix.icm.nczyxy.qrpay.bean.MercQRData;
import com.seltarix.icm.nczyxy.qrpay.bean.PersonQRData;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.IPhoneDialogUtil;
import com.seltarix.icm.nczyxy.util.NumberValidationUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;

import cz.msebera.android.httpclient.Header;

/**
 * @description: 扫码付款
 */
public class ScanQRcodeActivity extends BaseScanQRActivity {

    /**
     * Progress dialog created in onCreate and shared by all three requests; each callback hides it
     * and onDestroy dismisses it.
     */
    private ICMProgressDialog m_pDialog;
    private Context mContext;
    /**
     * Amount cut from the sixth dash field of an http code in handleResult; read later by
     * toMercQRData once the account lookup returns.
     */
    String money;
    /**
     * The full scanned http text, stored just before the account lookup and passed on as the
     * merchant's qrcode.
     */
    String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_scan_qr_code);

        // Translucent status and tinting are applied only on KITKAT or later; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_scanqr);
        }
        TextView title = (TextView) findViewById(R.id.header_white_title);
        title.setText(getString(R.string.lable_scan));
        ImageView header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);

        header_white_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fills the fields inherited from BaseScanQRActivity with this layout's preview and
        // scanner views.
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        scanView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(getString(R.string.lable_getdata_ing));

    }

    /**
     * Called from the account lookup's success callback. It combines the reply's merchant number
     * and name with the money and qrCode saved by handleResult and marks the data as carrying an
     * amount. It then opens ScanPayMercActivity with chanel "zx" and closes the scanner.
     */
    public void toMercQRData(ZxAccountInfoResq resq) {
        MercQRData merchant = new MercQRData();
        merchant.setMercNo(resq.getMERCHANTNO());
        merchant.setAmount(money);
        merchant.setQrcode(qrCode);
        merchant.setMercName(resq.getMERCHANTNAME());
        merchant.setHasAmount(true);
        if (merchant.isHasAmount()) {
            Intent intent = new Intent(mContext, ScanPayMercActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchant", merchant);
            bundle.putString("chanel", "zx");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends a manual cancel for a scanned cancel code. The customer id comes from the UserInfo
     * stored under "login" in SharedPreferences, and the other four values are the dash fields
     * picked out by handleResult. A non-empty reply body is handed as raw text to
     * CancelResultActivity; the typed reply object is not read.
     */
    public void cancelPay(String gid, String timestamp, String cancelRequestFlowNo, String cancelOriRequestFlowNo) {
        Gson gson = new Gson();
        CancelPay req = new CancelPay();
        String custId = ((UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo")).getACCID();
        req.setCustId(custId);
        req.setGID(gid);
        req.setRequestFlowNo(cancelRequestFlowNo);
        req.setTimeStamp(timestamp);
        req.setOriRequestFlowNo(cancelOriRequestFlowNo);
        String reqData = gson.toJson(req);
        m_pDialog.show();
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,
                "qrCancelManual"), reqData, new HttpCallBack<ZxAccountInfoResq>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString, ZxAccountInfoResq resq) {
                m_pDialog.hide();
                // A null or empty body counts as failure, so the error dialog and the delayed
                // rescan follow.
                if (responseString != null && !"".equals(responseString)) {
                    Intent it = new Intent(ScanQRcodeActivity.this, CancelResultActivity.class);
                    it.putExtra("result", responseString);
                    startActivity(it);
                    finish();
                } else {
                    showErrorInfo(getString(R.string.lable_getdata_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String responseString, ZxAccountInfoResq resultObject) {
                super.onFailure(statusCode, headers, error, responseString, resultObject);
                m_pDialog.hide();
                // Unlike the other failure paths, this message has the server's response text
                // appended.
                showErrorInfo(getString(R.string.lable_getdata_fail) + responseString);
            }
        });
    }

    @Override
    protected void handleResult(final Result result, Bitmap barcode) {
        // Texts containing "http" anywhere take the first branch; all others are treated as Base64
        // payloads.
        String resultStr = result.getText();
        if (resultStr.contains("http")) {
            try {
                //处理水控二维码
                if (resultStr.contains("wpos") && resultStr.contains("para=")) {
                    try {
                        String stationNo = resultStr.substring(resultStr.indexOf("para=") + 5, resultStr.length());
                        Intent in = new Intent(mContext, WaterControlActivity.class);
                        in.putExtra("STATIONNO", stationNo);
                        startActivity(in);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //判断是否为撤销二维码
                    try {
                        // Skips the last '&' and the two characters after it, then cuts at the
                        // first space. For "...&q=G-X-T-R-64-O" the dash fields are G, X, T, R,
                        // 64, O, so gid is G, timestamp T, request flow R and original flow O.
                        String resultStrlast = resultStr.substring(resultStr.lastIndexOf("&") + 3);
                        resultStrlast.trim();
                        if (resultStrlast.contains(" ")) {
                            resultStrlast = resultStrlast.substring(0, resultStrlast.indexOf(" ")).trim();
                        }
                        // Fewer than five fields throw here, and the catch below lets the text
                        // fall through to the account lookup instead of cancelling.
                        String qrFlag = resultStrlast.split("-")[4];
                        // Only a fifth field of exactly "64" triggers a cancel, and the return
                        // keeps the account lookup from also running.
                        if ("64".equals(qrFlag)) {
                            String gid = resultStrlast.split("-")[0];
                            String timestamp = resultStrlast.split("-")[2];
                            String cancelRequestFlowNo = resultStrlast.split("-")[3];
                            String cancelOriRequestFlowNo = resultStrlast.split("-")[5];
                            cancelPay(gid, timestamp, cancelRequestFlowNo, cancelOriRequestFlowNo);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From here on, any parse error, such as fewer than six dash fields, reaches
                    // the outer catch and the raw text is shown instead.
                    qrCode = resultStr;
                    // Example: content "H1-T9-a-b-c-12.50" gives hdSerial H1, termNo T9 and money
                    // 12.50. Without any '&', lastIndexOf returns -1, so the content starts at
                    // index 2.
                    String qrContent = resultStr.substring(resultStr.lastIndexOf("&") + 3);
                    String hdSerial = qrContent.split("-")[0];
                    String termNo = qrContent.split("-")[1];
                    money = qrContent.split("-")[5];
                    // Keeps only the decimal point and the characters that each pass isRealNumber
                    // on their own, so stray text around the amount is dropped.
                    if (!NumberValidationUtils.isRealNumber(money)) {
                        StringBuffer moneyStr = new StringBuffer();
                        for (int i = 0; i < money.length(); i++) {
                            char moneyEnt = money.charAt(i);
                            if (NumberValidationUtils.isRealNumber(String.valueOf(moneyEnt)) || moneyEnt == '.') {
                                moneyStr.append(String.valueOf(moneyEnt));
                            }
                        }
                        money = moneyStr.toString();
                    }
                    // The lookup sends only the hardware serial and terminal number; money and
                    // qrCode wait in fields for toMercQRData.
                    Gson gson = new Gson();
                    ZxAccountInfo zxAccountInfo = new ZxAccountInfo();
                    zxAccountInfo.setHDSERIAL(hdSerial);
                    zxAccountInfo.setTERMNO(termNo);
                    String reqData = gson.toJson(zxAccountInfo);
                    m_pDialog.show();
                    AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,
                            "accountinfoByTermNo_url"), reqData, new HttpCallBack<ZxAccountInfoResq>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString, ZxAccountInfoResq resq) {
                            m_pDialog.hide();
                            // A null parsed reply shows an error, and the progress dialog is
                            // already hidden.
                            if (resq != null) {
                                toMercQRData(resq);
                            } else {
                                showErrorInfo(getString(R.string.lable_getdata_fail));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, String responseString, ZxAccountInfoResq resultObject) {
                            super.onFailure(statusCode, headers, error, responseString, resultObject);
                            m_pDialog.hide();
                            showErrorInfo(getString(R.string.lable_getdata_fail));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                showQRText(resultStr);
            }
        } else {
            // A null result means the text was not valid Base64 or decoded to fewer than seven
            // bytes.
            String qrData = parseQR(resultStr);
            if (qrData == null) {
                showQRText(resultStr);
                return;
            }

            // A payload starting with "00|" is a person code; every other payload is tried as a
            // merchant code.
            if (qrData.startsWith("00|")) {

                PersonQRData person = parsePersonQRData(qrData, resultStr);
                if (person == null) {
                    showQRText(resultStr);
                    return;
                }

                Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("person", person);

                bundle.putSerializable("type", "scanQRcode");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            } else {
                MercQRData merchant = parseMercData(qrData, resultStr);
                if (merchant == null) {
                    showQRText(resultStr);
                    return;
                }
                // A four-field merchant code already carries amount and name, so it goes straight
                // to payment; a two-field code needs the merchant name from the server first.
                if (merchant.isHasAmount()) {
                    Intent intent = new Intent(mContext, ScanPayMercActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("merchant", merchant);
                    bundle.putString("chanel", "merActive");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // 向服务器发送请求，查询商户信息
                    findMercInfoByMercNo(merchant);
                }
            }
        }

    }

    /**
     * Fallback for anything that cannot be parsed: shows the raw scanned text on
     * TextDisplayActivity and closes the scanner, so no rescan follows.
     */
    private void showQRText(String text) {
        Intent intent = new Intent(mContext, TextDisplayActivity.class);
        intent.putExtra("text", text);
        startActivity(intent);
        finish();
    }

    /**
     * 向服务器发送请求，查询商户信息
     */
    private void findMercInfoByMercNo(final MercQRData merchant) {

        // Only the merchant number is sent; checkMercResult merges the reply's name into this same
        // MercQRData object.
        Gson gson = new Gson();
        MercInfoReq mercInfoReq = new MercInfoReq();
        mercInfoReq.setMERCHANTNO(merchant.getMercNo());
        String reqData = gson.toJson(mercInfoReq);

        m_pDialog.show();
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,
                "getMerchant_url"), reqData, new HttpCallBack<MercInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString, MercInfoRsp resultObject) {
                // The typed reply may be null; checkMercResult turns that case into the generic
                // failure message.
                m_pDialog.hide();
                checkMercResult(resultObject, merchant);

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable error,
                                  String responseString, MercInfoRsp resultObject) {
                super.onFailure(statusCode, headers, error, responseString, resultObject);
                m_pDialog.hide();
                showErrorInfo(getString(R.string.lable_getdata_fail));
            }
        });
    }

    /**
     * Decides the outcome of the merchant lookup. A missing reply or missing RETCODE shows the
     * generic failure. The code "AAAAAAA" copies the merchant name and opens ScanPayMercActivity
     * without a chanel extra. Any other code shows the message ExceptionMsgUtil maps it to, or the
     * generic text when that message is blank.
     */
    private void checkMercResult(MercInfoRsp mercInfo, MercQRData merchant) {
        String rspCode = mercInfo == null ? null : mercInfo.getRETCODE();
        if (rspCode == null) {
            showErrorInfo(getString(R.string.lable_getdata_fail1));
            return;
        }

        if (rspCode.equals("AAAAAAA")) {
            merchant.setMercName(mercInfo.getMERCHANTNAME());
            Intent intent = new Intent(mContext, ScanPayMercActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchant", merchant);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            String errMsg = ExceptionMsgUtil.getMsg(rspCode);
            if (StringUtil.isBlank(errMsg)) {
                showErrorInfo(getString(R.string.lable_getdata_fail1));
            } else {
                showErrorInfo(errMsg);
            }
        }
    }

    /**
     * Every error path ends here: the dialog's button closes it and schedules delayReScan, so
     * scanning resumes only after the user acknowledges the message.
     */
    private void showErrorInfo(String errMsg) {
        IPhoneDialogUtil.showDialog(mContext, errMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delayReScan();
            }
        });
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread's looper, then calls the inherited
     * reScan.
     */
    public void delayReScan() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                reScan();
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog so it does not outlive the activity's window.
        m_pDialog.dismiss();
    }

    /**
     * Base64-decodes the text and keeps the bytes between the first five and the last two, built
     * into a string with the platform default charset. Example: 20 decoded bytes give a 13-byte
     * array copied from indices 5 through 17. Input that is not Base64, or that decodes to fewer
     * than seven bytes (negative array size), returns null.
     */
    public String parseQR(String qrCode) {

        try {
            byte[] decodeByte = Base64.decode(qrCode, Base64.DEFAULT);
            // 去掉前5个字节和末尾2个字节
            byte[] endByte = new byte[decodeByte.length - 7];
            for (int i = 5; i < decodeByte.length - 2; i++) {
                endByte[i - 5] = decodeByte[i];
            }
            String endStr = new String(endByte);
            return endStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits the decoded payload on '|'. Two fields give pid and merchant number only, and four
     * also give amount and name and mark the amount present. Any other count returns null.
     * String.split drops trailing empty strings, so "P|M||" counts as two fields.
     */
    private MercQRData parseMercData(String qrData, String rawData) {

        MercQRData merchant = new MercQRData();
        merchant.setRawData(rawData);
        String[] splt = qrData.split("\\|");
        if (splt.length == 2) {
            merchant.setPid(splt[0]);
            merchant.setMercNo(splt[1]);
        } else if (splt.length == 4) {
            merchant.setPid(splt[0]);
            merchant.setMercNo(splt[1]);
            merchant.setAmount(splt[2]);
            merchant.setMercName(splt[3]);
            merchant.setHasAmount(true);
        } else {
            return null;
        }
        return merchant;
    }

    /**
     * Fills a PersonQRData from the first five '|' fields in the order flag, account code, amount,
     * account name, mark; any further fields are ignored.
     */
    private PersonQRData parsePersonQRData(String qrData, String rawData) {
        PersonQRData person = new PersonQRData();
        person.setRawData(rawData);
        // The -1 limit keeps trailing empty fields, so "00|acc|5|name|" still yields five fields
        // with an empty mark. Fewer than five fields return null.
        String[] splt = qrData.split("\\|", -1);
        if (splt.length < 5) {
            return null;
        }
        person.setFlag(splt[0]);
        person.setAccCode(splt[1]);
        person.setAccName(splt[3]);
        person.setAmount(splt[2]);
        person.setMark(splt[4]);

        // A blank amount or the exact text "0" means no fixed amount; "0.00" does not equal "0"
        // and so counts as an amount.
        if (StringUtil.isBlank(splt[2]) || splt[2].equals("0")) {
            person.setHasAmount(false);
        } else {
            person.setHasAmount(true);
        }
        return person;
    }
}
