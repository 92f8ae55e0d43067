/*
 * Displays the outcome of a top-up and returns on either button. An intent extra "result" equal to
 * "success" shows an animated check mark with a success text; anything else shows a failure icon
 * with a string-resource message.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.view.HookIcon;

public class PayResultActivity extends BaseActivity {

    HookIcon mHookIcon;//支付成功界面
    ImageView ivFaild;//支付失败界面
    TextView tvResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_result);

        TextView tvTitle = (TextView)findViewById(R.id.header_white_title);
        tvTitle.setText("充值");

        mHookIcon = (HookIcon) findViewById(R.id.hookIcon);
        ivFaild = (ImageView) findViewById(R.id.pay_result_faild);
        tvResult = (TextView) findViewById(R.id.pay_result_text);


        String resultString = getIntent().getStringExtra("result");
        // Any other value, including a missing extra, is shown as a failure.
        if("success".equals(resultString)){
            showSuccess("充值成功");
        }else{
            showFail(getResources().getString(R.string.string_cancle_msg2));
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each of the two views hides the other icon so only one is visible; only the success view
     * starts the HookIcon animation.
     */
    public void showSuccess(String msg){
        mHookIcon.setVisibility(View.VISIBLE);
        ivFaild.setVisibility(View.GONE);
        tvResult.setText(msg);
        mHookIcon.startAnim();
    }
    public void showFail(String msg) {
        ivFaild.setVisibility(View.VISIBLE);
        mHookIcon.setVisibility(View.GONE);
        tvResult.setText(msg);
    }


}
