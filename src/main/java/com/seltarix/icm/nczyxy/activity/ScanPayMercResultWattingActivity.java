/*
 * Shows the outcome of a payment to a merchant, filling its labels from intent extras: amount and
 * sale amount in fen, merchant name, status and pay type. For pay type "2" a Runnable on a Handler
 * rewrites the money label with a countdown from 10, one step per second, and shows a toast when
 * it reaches zero. A receiver registered in onCreate and unregistered in onDestroy listens for
 * ACTION_OPEN_STATUS; when that arrives it stops the countdown and closes the screen. onPause also
 * cancels the countdown and drops the handler.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

public class ScanPayMercResultWattingActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_title_txt;
    private Button btn_confirm;
    private ImageView iv_back;

    private TextView pay_result_text, pay_info_text, pay_money_text;
    private TextView pay_sale_money_text;

    private ImageView pay_result_img;

    private Context mContext;

    private ResultArrivedBroadcastReceiver resultArrivedBroadcastReceiver;
    private Handler handler;
    /**
     * Seconds left on the countdown; the Runnable shows and then decrements it, and it is set to
     * 10 again just before the countdown starts.
     */
    private int time = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result_waitting);

        mContext = this;
        text_title_txt = (TextView) this.findViewById(R.id.header_white_title);
        text_title_txt.setText("向商户付款");
        iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);


        Intent intent_local = this.getIntent();
        // Amounts arrive as strings in fen and are turned into yuan by StringUtil.fenToYuan only
        // for display; getExtras() is assumed to be non-null.
        String money_fen = intent_local.getExtras().getString("money");
        String mercName = intent_local.getExtras().getString("mercName");
        String payStatus = intent_local.getExtras().getString("payStatus");
        String saleMoney = intent_local.getExtras().getString("saleMoney");
        String payType = intent_local.getExtras().getString("payType");

        pay_result_text = (TextView) findViewById(R.id.pay_result_text);
        pay_info_text = (TextView) findViewById(R.id.pay_info_text);
        pay_money_text = (TextView) findViewById(R.id.pay_money_text);
        pay_sale_money_text = (TextView) findViewById(R.id.pay_sale_money_text);
        pay_result_img = (ImageView) findViewById(R.id.pay_result_img);

        handler = new Handler();
        // Both branches set the same result text; only the "waitting" status also plays the
        // animated GIF from the app assets in the result image.
        if ("waitting".equals(payStatus)) {
            pay_result_text.setText(getString(R.string.string_7));
            Glide.with(this).asGif().load(
                    "file:///android_asset/h5/images/gif_progress_wait.gif").into(pay_result_img);
        } else {
            pay_result_text.setText(getString(R.string.string_7));
        }

        // Posting without delay makes the first tick run once onCreate returns, so it replaces the
        // amount text set further down with the countdown text.
        if ("2".equals(payType)) {
            time = 10;
            pay_money_text.setText(getString(R.string.string_11));
            handler.post(runnable);

        }

        if (!TextUtils.isEmpty(saleMoney)) {
            // The sale amount gets its own visible label only when it differs from the paid
            // amount: money "1000" and saleMoney "800" fill both labels, while equal or empty
            // values show one amount via lable_coin and hide the second label.
            if (!saleMoney.equals(money_fen)) {

                pay_sale_money_text.setVisibility(View.VISIBLE);

                pay_money_text
                        .setText(getResources().getString(R.string.string_1, StringUtil.fenToYuan(money_fen)));

                pay_sale_money_text
                        .setText(getResources().getString(R.string.string_2, StringUtil.fenToYuan(saleMoney)));


            } else {
                pay_sale_money_text.setVisibility(View.GONE);
                pay_money_text.setText(
                        getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(money_fen)));

            }
        } else {
            pay_sale_money_text.setVisibility(View.GONE);
            pay_money_text.setText(getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(money_fen)));

        }


        pay_info_text.setText(getString(R.string.string_10, mercName));

        setupBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending callbacks stops the next tick; because the handler becomes null,
        // the receiver's own cancel step is skipped after a pause.
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setupBroadcastReceiver during onCreate.
        unregisterReceiver(resultArrivedBroadcastReceiver);
    }


    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            // The screen finishes before CardChoiceActivity is started with the "operate" extra,
            // so Back does not come back to this result.
            case R.id.btn_confirm:
                finish();
                intent = new Intent(this, CardChoiceActivity.class);
                intent.putExtra("operate", "交易明细");
                startActivity(intent);
                return;

            case R.id.header_white_btn_back:
                finish();
                return;
        }

    }


    private void setupBroadcastReceiver() {
        resultArrivedBroadcastReceiver = new ResultArrivedBroadcastReceiver();
        // register ResultArrivedBroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ResultArrivedBroadcastReceiver.ACTION_OPEN_STATUS);
        registerReceiver(resultArrivedBroadcastReceiver, intentFilter);
    }

    public class ResultArrivedBroadcastReceiver extends BroadcastReceiver {
        public final static String ACTION_OPEN_STATUS = "com.seltarix.icm.nczyxy.action.ACTION_OPEN_SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == ACTION_OPEN_STATUS) {

                // Stops the countdown before closing so that no tick touches the views or shows
                // the toast after the screen is gone.
                if (null != handler && null != runnable) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                }

                finish();

            }
        }
    }

    /**
     * Each run with time above zero shows the current value and reschedules itself 1000 ms later;
     * starting from 10 the label shows 10 down to 1 over ten runs, and the eleventh run shows the
     * toast and does not reschedule.
     */
    Runnable runnable = new Runnable() {
        @SuppressLint("StringFormatMatches")
        public void run() {
            // Count down once per second, then show a toast when time runs out
            if (time > 0) {
                pay_money_text.setText(getString(R.string.string_cutdown, time));
                time--;
                handler.postDelayed(this, 1000);
            } else {
                ToastUtil.showToast(ScanPayMercResultWattingActivity.this,
                        ScanPayMercResultWattingActivity.this.getString(R.string.string_12),
                        Toast.LENGTH_SHORT);
            }

        }
    };
}
