/*
 * Shows a full-screen dialog whose confirm button asks the Sophix manager to end the process, so
 * the app exits from this screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.seltarix.icm.nczyxy.R;
import com.taobao.sophix.SophixManager;

public class DialogActivity extends Activity {
    private Button bt_confirm;
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_dialog_layout);
        //初始化自定义对话框的大小
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SophixManager.getInstance().killProcessSafely();
            }
        });
    }
}
