/*
 * Shows the outcome of a cancel request. It parses the JSON string passed in the "result" extra
 * and maps its resultCode to a success message or one of several failure messages. Success shows
 * an animated hook icon; failure hides it and shows a failure image. Both the confirm and back
 * buttons just close the screen.
 */
package com.seltarix.icm.nczyxy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.view.HookIcon;

import org.json.JSONObject;

public class CancelResultActivity extends BaseActivity {
    /**
     * These views are found in onCreate before showSuccess or showFail runs. Calling either method
     * earlier would dereference null.
     */
    HookIcon mHookIcon;
    ImageView ivFaild;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_result);
        TextView tvTitlle = (TextView) findViewById(R.id.header_white_title);
        tvTitlle.setText(getResources().getString(R.string.string_cancle));
        mHookIcon = (HookIcon) findViewById(R.id.hookIcon);
        ivFaild = (ImageView) findViewById(R.id.pay_result_faild);
        tvResult = (TextView) findViewById(R.id.pay_result_text);

        // A missing extra gives null, which makes the JSONObject constructor throw. A missing
        // resultCode key makes getString throw. Both fall to the catch and show the generic
        // failure message.
        String result = this.getIntent().getStringExtra("result");
        try {
            JSONObject job = new JSONObject(result);
            String resultCode = job.getString("resultCode");
            // Only this exact code counts as success. Comparing from the literal side avoids a
            // NullPointerException on a null code.
            if ("AAAAAAA".equals(resultCode)) {
                showSuccess(getResources().getString(R.string.string_cancle_msg1));
            } else if ("B0005".equals(resultCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg2));
            } else if ("T0015".equals(resultCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg3));
            } else if ("T0016".equals(resultCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg4));
            } else {
                // Any unknown code gets the same generic message as a parse failure, so the user
                // cannot tell the two apart.
                showFail(getResources().getString(R.string.string_cancle_msg5));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFail(getResources().getString(R.string.string_cancle_msg5));
        }


        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelResultActivity.this.finish();
            }
        });

        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelResultActivity.this.finish();
            }
        });
    }


    public void showSuccess(String msg) {
        mHookIcon.setVisibility(View.VISIBLE);
        ivFaild.setVisibility(View.GONE);
        tvResult.setText(msg);
        // The animation starts only after the icon is visible. showFail never starts it.
        mHookIcon.startAnim();
    }

    public void showFail(String msg) {
        ivFaild.setVisibility(View.VISIBLE);
        mHookIcon.setVisibility(View.GONE);
        tvResult.setText(msg);
    }
}
