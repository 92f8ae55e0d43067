/*
 * Shows the details of one QR payment or receipt passed in the launching intent. onResume reads
 * the "type", "tradeNo" and serializable "payInfo" extras from the current intent and creates the
 * progress dialog. It then calls loadTradeInfo to fill the text views. Expense trades show the
 * payee, plus the original price and discount when the original and paid amounts differ. Revenue
 * trades show the payer, then fetch the payer's photo through QRPaymentManager and load it with
 * Glide as a circle. onNewIntent stores the new intent, so the next onResume rebuilds the screen
 * from its extras.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.MyListViewAdapter;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.QRPaidResult;
import com.seltarix.icm.nczyxy.util.NumberValidationUtils;
import com.seltarix.icm.nczyxy.util.StringUtil;

public class QRTradeResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QRTradeResultActivity";

    private TextView name_text;         //姓名
    private TextView money_text;        //金额
    private TextView codeNo_text;       //收款方编号（付款）//用户编号（收款）
    private TextView type_text;         //类型
    private TextView trade_date_text;   //交易日期
    private TextView enter_date_text;   //入账日期
    private TextView remark_text;       //备注
    private ImageView iv_back;


    private ICMProgressDialog m_pDialog;

    /**
     * Values expected in the "type" extra; any other value leaves name, amount, type and code
     * fields unset but still fills dates and remark, shows the expense icon and requests a user
     * photo.
     */
    public static final int EXPENSE_TRADE = 1;
    public static final int REVENUE_TRADE = 2;

    private int tradeType;
    private String tradeNo;

    /**
     * Both amounts are strings in fen, copied from payInfo in onResume and converted for display
     * with fenToYuan.
     */
    private String oriAmount = ""; //原价金额
    private String amount = ""; //实付金额

    private Context mContext;

    private TextView orimoney_text;  //原价金额控件
    private TextView sale_text;  //优惠金额控件
    ImageView iv;

    private QRPaidResult payInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_trade_result);
        mContext = this;
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(getString(R.string.jiaoyi));
        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(this);
        name_text = (TextView) findViewById(R.id.name_text);
        money_text = (TextView) findViewById(R.id.money_text);
        codeNo_text = (TextView) findViewById(R.id.codeNo_text);
        type_text = (TextView) findViewById(R.id.type_text);
        trade_date_text = (TextView) findViewById(R.id.trade_date_text);
        enter_date_text = (TextView) findViewById(R.id.enter_date_text);
        remark_text = (TextView) findViewById(R.id.remark_text);
        orimoney_text = (TextView) findViewById(R.id.orimoney_text);
        sale_text = (TextView) findViewById(R.id.sale_text);
        iv = (ImageView) findViewById(R.id.iv);
    }

    /**
     * Requires payInfo, oriAmount and amount to be set first, which onResume does just before
     * calling this.
     */
    private void loadTradeInfo() {
        if (tradeType == EXPENSE_TRADE) {
            if (!TextUtils.isEmpty(oriAmount)) {
                // Example: oriAmount "1000" and amount "800" differ, so the original shows
                // fenToYuan("1000"), the paid amount fenToYuan("800") and the discount
                // fenToYuan("200").
                if (!oriAmount.equals(amount)) {  //有优惠时显示原价和优惠金额
                    orimoney_text.setVisibility(View.VISIBLE);
                    orimoney_text.setText(getString(R.string.string_1, StringUtil.fenToYuan(oriAmount)));
                    money_text.setText(getString(R.string.string_2, StringUtil.fenToYuan(amount)));
                    // The discount line is made visible only when both strings pass isRealNumber;
                    // otherwise sale_text keeps its layout visibility but is still coloured red
                    // below.
                    if (NumberValidationUtils.isRealNumber(oriAmount) && NumberValidationUtils.isRealNumber(amount)) {
                        sale_text.setVisibility(View.VISIBLE);
                        int sub = Integer.parseInt(oriAmount) - Integer.parseInt(amount);
                        sale_text.setText(getString(R.string.string_3, StringUtil.fenToYuan("" + sub)));
                    }
                    sale_text.setTextColor(getResources().getColor(R.color.color_text_red));
                    orimoney_text.setTextColor(getResources().getColor(R.color.color_text_red));
                } else {
                    orimoney_text.setVisibility(View.GONE);
                    // Equal amounts are treated like a missing original price: only the paid
                    // amount, prefixed with a minus sign.
                    money_text.setText("- " + getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(payInfo.getAmount())));
                }
            } else {
                orimoney_text.setVisibility(View.GONE);
                money_text.setText("- " + getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(payInfo.getAmount())));
            }
            name_text.setText(payInfo.getPayeeName());
            money_text.setTextColor(getResources().getColor(R.color.color_text_red));
            type_text.setText(getString(R.string.string_4));
            codeNo_text.setText(payInfo.getPayeeId());
        } else if (tradeType == REVENUE_TRADE) {
            name_text.setText(payInfo.getName());
            money_text.setText("+ " + getResources().getString(R.string.lable_coin, StringUtil.fenToYuan(payInfo.getAmount())));
            money_text.setTextColor(getResources().getColor(R.color.color_text_light_green));
            type_text.setText(getString(R.string.string_5));
            codeNo_text.setText(payInfo.getUserId());
        }

        // Both the trade date and the entry date show the same payment time.
        trade_date_text.setText(payInfo.getPayTime());
        enter_date_text.setText(payInfo.getPayTime());

        remark_text.setText(payInfo.getRemarks());

        //设置圈圈图片:收款为默认头像，付款为支出图标
        Drawable myDrawable = tradeType == REVENUE_TRADE ?
                getResources().getDrawable(R.drawable.ico_default_usr_pic) :
                getResources().getDrawable(R.drawable.ico_trade_expense);
        iv.setImageDrawable(myDrawable);

        // Expenses keep the static expense icon; only other trade types go on to request a user
        // photo.
        if (tradeType == EXPENSE_TRADE) {
            return;
        }

        // On success obj is cast to a String path under URL_IMAGE + "/attachment/"; a false flag
        // leaves the default avatar set above. Error, placeholder and fallback all use the default
        // avatar. The catch logs failures such as a bad cast instead of crashing.
        QRPaymentManager.getInstance().getUserPhoto(this, payInfo.getUserId(), new AsyncCallBack() {
            @Override
            public void onCompleted(boolean flag, Object obj) {
                if (flag) {
                    try {
                        int defaultHead = R.drawable.ico_default_usr_pic;
                        String url = HBApplication.URL_IMAGE + "/attachment/" + (String) obj;
                        Glide
                                .with(QRTradeResultActivity.this)
                                .load(url)
                                .error(defaultHead)
                                .placeholder(defaultHead)
                                .fallback(defaultHead)
                                .transform(new MyListViewAdapter.CircleTransform())
                                .into(iv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created in onResume, not onCreate.
        m_pDialog.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Reading extras here rather than in onCreate lets a reused activity pick up the intent
        // that onNewIntent stored.
        tradeType = intent.getExtras().getInt("type");
        tradeNo = intent.getExtras().getString("tradeNo");
        Log.i(TAG, "交易号:" + tradeNo);
        payInfo = (QRPaidResult) intent.getExtras().getSerializable("payInfo");
        oriAmount = payInfo.getOriAmount(); //原价金额
        amount = payInfo.getAmount(); //实付金额
        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(getString(R.string.lable_loading));

        this.loadTradeInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored, so the previous extras stay in use.
        if (intent != null)
            setIntent(intent);

    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener.
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

}
