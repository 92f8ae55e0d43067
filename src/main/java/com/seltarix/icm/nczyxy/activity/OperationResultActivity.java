/*
 * Shows the outcome of an operation as a success or failure icon, a header title and a note, and
 * can add a message looked up from an error code. Callers build the launch Intent with one of the
 * static getIntent overloads, which store the values in static fields and also put them as extras.
 * onCreate reloads the fields from the extras when they are present, and onResume renders them, so
 * the static values carry over into later resumes. The header back icon, the confirm button and
 * the back key all call ExitApplication's exit and then finish.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.ExitApplication;

public class OperationResultActivity extends BaseActivity {

    private TextView tv_title, tv_note;
    private ImageView iv_success;
    private ImageView btnBack;
    private Button confirmButton;
    /**
     * These are static, so every instance shares them and they outlive the activity; getIntent
     * writes them and onCreate overwrites them from the extras.
     */
    private static boolean isSuccess = true;
    private static String title, notification;
    private static String errCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_result);

        Intent intent = getIntent();
        // Extras are read only when "isSuccess" is present; otherwise the values left by the last
        // getIntent call are shown.
        if (intent != null && intent.hasExtra("isSuccess")) {
            isSuccess = intent.getBooleanExtra("isSuccess", true);
            title = intent.getStringExtra("title");
            notification = intent.getStringExtra("notification");
            errCode = intent.getStringExtra("errCode");
        }

        tv_title = (TextView) findViewById(R.id.header_white_title);
        tv_note = (TextView) findViewById(R.id.tv_op_note);
        iv_success = (ImageView) findViewById(R.id.iv_op_result);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitApplication.getInstance().exit();
                finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_op_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitApplication.getInstance().exit();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then the same exit-and-finish as the two buttons.
        super.onBackPressed();
        ExitApplication.getInstance().exit();
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isSuccess) {
            iv_success.setImageDrawable(getResources().getDrawable(R.drawable.ico_yes));
        } else {
            iv_success.setImageDrawable(getResources().getDrawable(R.drawable.ico_no));
        }

        String tempErr = "";
        if (!(errCode == null)) {
            try {
                // error code is used as the name of a string resource
                int resId = getResources().getIdentifier(errCode, "string", getPackageName());
                tempErr = getResources().getString(resId);
                tempErr = tempErr + "(" + errCode + ")";
            } catch (Exception e) {
                tempErr = errCode;
            }
            // The note becomes the notification, then a fixed label, the reason text and a closing
            // full stop.
            if( tempErr != null)
                tv_note.setText(notification + "错误原因：" + tempErr + "。");
            else  tv_note.setText(notification);
        } else  tv_note.setText(notification);

        tv_title.setText(title);
    }

    /**
     * Sets errCode to null, so a screen opened through this overload shows no error reason even if
     * an earlier launch set one.
     */
    public static Intent getIntent(Context context, String tmptitle, boolean tmpisSuccess, String tmpnotification) {
        isSuccess = tmpisSuccess;
        notification = tmpnotification;
        title = tmptitle;
        errCode = null;
        return new Intent(context, OperationResultActivity.class)
                .putExtra("isSuccess", tmpisSuccess)
                .putExtra("title", tmptitle)
                .putExtra("notification", tmpnotification);
    }

    /**
     * Passing a null tmperrCode makes onCreate read back a null errCode, so the note is the same
     * as with the four-argument overload.
     */
    public static Intent getIntent(Context context, String tmptitle, boolean tmpisSuccess, String tmpnotification, String tmperrCode) {
        isSuccess = tmpisSuccess;
        notification = tmpnotification;
        title = tmptitle;
        errCode = tmperrCode;
        return new Intent(context, OperationResultActivity.class)
                .putExtra("isSuccess", tmpisSuccess)
                .putExtra("title", tmptitle)
                .putExtra("notification", tmpnotification)
                .putExtra("errCode", tmperrCode);
    }
}
