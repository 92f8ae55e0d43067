/*
 * Shows the text received in the "text" extra under the fixed title "扫描结果", with a back button
 * that closes the screen. ScanQRcodeActivity opens it with the raw scanned string whenever a code
 * cannot be parsed.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

/**
 * @description: 二维码无效文本展示页
 */
public class TextDisplayActivity extends BaseActivity implements
        View.OnClickListener {
	
    private ImageView iv_back;
    private TextView content;
    private String text;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_blank_text);
        TextView title = (TextView) findViewById(R.id.header_white_title);
        title.setText("扫描结果");

        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(this);

        this.content = (TextView)findViewById(R.id.content);
        // A null text leaves the content view showing whatever the layout defines.
        this.text = getIntent().getExtras().getString("text");
        if(text != null)
        {
            this.content.setText(this.text);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;

            default:
                break;
        }
    }
   
}
