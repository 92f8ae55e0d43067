/*
 * Builds a signed payment request when the button is tapped and passes a JSON request string to
 * TFPayFactory's pay call, then shows the returned code and message as a toast. onCreate also
 * loads a remote image into the header view through Glide. pay() runs the four request parameters
 * through SignDemo to get a sign over them using the class key and UTF-8, and places that sign
 * with sign_type and the same fields in resultMap. The payment result comes back as an Intent
 * whose extras carry retCode and retMsg.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cgnb.tfpay.api.contract.TFPayCallback;
import com.cgnb.tfpay.api.imp.TFPayFactory;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.adapter.MyListViewAdapter;
import com.seltarix.icm.nczyxy.util.SignDemo;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TestBankActivity extends BaseActivity {

    //支付信息，此处只是模拟
    private static final
    String key="YOUR_SIGN_KEY",
            transaction_id="20190812151850000189167468";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank);

        // Every tap calls pay(), so each tap builds and signs a fresh request and starts a new
        // payment.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

        //更改图片
        ImageView imageView=(ImageView)findViewById(R.id.iv);
        // error, placeholder and fallback all use the same default drawable, so a failed load, a
        // load in progress and a null model look the same; MyListViewAdapter.CircleTransform is
        // applied to the loaded image.
        Glide.with(this)
                .load("https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png")
                .error(R.drawable.ico_default_usr_pic)
                .placeholder(R.drawable.ico_default_usr_pic)
                .fallback(R.drawable.ico_default_usr_pic)
                .transform(new MyListViewAdapter.CircleTransform())
                .into(imageView);
    }

    //支付
    public void pay(){
        Map<String, String> payParaMap=new HashMap<>();
        payParaMap.put("partnerno", "YOUR_PARTNER_NO");
        payParaMap.put("outmemberno","123");
        payParaMap.put("transaction_id", transaction_id);
        payParaMap.put("sub_appid","YOUR_SUB_APPID");

        //拼接字符串
        Map<String, String> filterpayParaMap = SignDemo.paraFilter(payParaMap);
        String sortpayParaMapStr = SignDemo.createLinkString(filterpayParaMap);
        // getSign receives the joined parameter string, the class key and the charset name; the
        // same four parameter values are repeated in resultMap beside the sign.
        String sign = SignDemo.getSign(sortpayParaMapStr, key, "UTF-8");

        Map<String, String> resultMap=new HashMap<>();
        resultMap.put("sign", sign);
        resultMap.put("sign_type", "MD5");
        resultMap.put("partnerno", "YOUR_PARTNER_NO");
        resultMap.put("outmemberno", "123");
        resultMap.put("transaction_id", transaction_id);
        resultMap.put("sign_type","MD5");
        resultMap.put("sub_appid", "YOUR_SUB_APPID");

        JSONObject jsonObjResult = new JSONObject(resultMap);

        String  resultJson = "{\"transaction_id\":\"20190821173255000193157756\",\"partnerno\":\"YOUR_TEST_PARTNER_NO\",\"sign\":\"ec65c54d1255adbc7b1d2cad5979b38c\",\"sub_appid\":\"sub_appid\",\"sign_type\":\"MD5\",\"outmemberno\":\"4\"}";

        //支付
        TFPayFactory.getInstance().pay(this, resultJson, new TFPayCallback() {
            @Override
            public void onPayResult(Intent payInfo) {
                String retCode = payInfo.getExtras().getString("retCode");//status码
                String retMsg = payInfo.getExtras().getString("retMsg");//返回的信息
                // The toast joins the two extras as "code:message".
                ToastUtil.showToast(TestBankActivity.this,retCode+":"+retMsg);
            }
        });
    }
}
