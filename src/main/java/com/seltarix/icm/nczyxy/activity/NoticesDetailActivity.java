/*
 * Loads one notice's full text from the server and displays it in a WebView under a title built
 * from the notice type. onCreate reads the "infoId" and "infoType" extras and calls
 * getNoticesDetail, which posts a JSON request while a progress dialog is shown. On a successful
 * reply, the callback cuts the HTML section out of the notice text into the html field and only
 * then calls initWebView to render it. Both callbacks close the dialog, and onDestroy dismisses it
 * if the screen closes first.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.resp.NoticesDetailRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

public class NoticesDetailActivity extends BaseActivity {

    private ImageView btnBack ;
    private WebView webView;
    /**
     * Holds the page rendered by initWebView; it stays empty until a successful reply replaces it.
     */
    private String html="";
    private ICMProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices_detail);
        webView = (WebView) findViewById(R.id.webView_notices);
        Intent intent = this.getIntent();
        String infoId = intent.getStringExtra("infoId");
        String infoType = intent.getStringExtra("infoType");
        TextView notice_title = (TextView) findViewById(R.id.notice_title_detial);
        // Wraps the type in brackets with a trailing space, so type X becomes 【X】. A missing extra
        // yields the text null inside the brackets.
        notice_title.setText("【" + infoType + "】 ");
        getNoticesDetail(infoId);
        TextView titleNotice = (TextView) findViewById(R.id.header_white_title);
        titleNotice.setText(R.string.notices_detail);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }


    @SuppressLint("SetJavaScriptEnabled") public void initWebView() {

        // With a null base URL, relative links in the notice resolve against about:blank; the
        // content is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null,html,"text/html","utf-8",null);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 240 and 160 are DisplayMetrics.DENSITY_HIGH and DENSITY_MEDIUM. High-density screens get
        // FAR zoom, medium get MEDIUM, and every other density, lower or higher, gets CLOSE.
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }
    /**
     * The request body is a flat JSON object with INFOID, mobile and token; the last two are taken
     * from the application's session values.
     */
    public  void getNoticesDetail(String infoId){
        dialog = new ICMProgressDialog(this, getString(R.string.lable_notice_loading));
        dialog.setCancelable(true);
        dialog.show();

        Map<String,String> map = new HashMap<>();
        map.put("INFOID",infoId);
        map.put("mobile",HBApplication.getMOBILENO());
        map.put("token",HBApplication.getToken());
        String reqData = new Gson().toJson(map);

        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"note_detail_query_url");
        AsyncHttpHelper.getInstance().post(this, url, reqData, new HttpCallBack<NoticesDetailRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, NoticesDetailRsp obj) {
                String statu = obj.getRETCODE();
                // Closes the dialog before checking the code, so it disappears on both the success
                // and error paths.
                dialog.cancel();
                // Any other return code shows an error toast and leaves the WebView without
                // content.
                if(statu.equals("AAAAAAA")){

                    String temp = obj.getINFOTEXT();
                    // This keeps the text from "<html>" through "</html>", where 7 is the length
                    // of "</html>". For "xx<html>a</html>yy", t=2 and t1=9, so substring(2,16) is
                    // "<html>a</html>". If the tags are absent, the whole text is used.
                    int t = temp.indexOf("<html>");
                    int t1 = temp.indexOf("</html>");
                    html = (t >= 0 && t1 >= t) ? temp.substring(t, t1 + 7) : temp;
                    initWebView();
                }else{
                    ToastUtil.showToast(NoticesDetailActivity.this, R.string.error_get_notices, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content, NoticesDetailRsp obj) {

                super.onFailure(statusCode, headers, error, content, obj);
                // On transport failure only the dialog is closed; initWebView is not called.
                dialog.cancel();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }
}
