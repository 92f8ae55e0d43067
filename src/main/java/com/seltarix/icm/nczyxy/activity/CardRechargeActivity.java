/*
 * Lets the user top up a card account: it shows the card passed in the "cardInfo" intent extra,
 * lets them pick a preset or typed amount, and then runs the payment. Pressing the recharge button
 * calls onCircleStore, which posts the amount to the deposit_url endpoint. Its payInfoStr and
 * orderNo go to payOrder, which hands payInfoStr to the TFPay SDK on the UI thread. A "success"
 * retCode from the SDK leads to onCircleResult, which queries the order and opens
 * PayResultActivity with success or fail. The field money carries the chosen amount from the click
 * handlers to onCircleStore. A separate path queries payment channels in payChannel, builds a
 * channel menu in handler, and records the chosen code in Flag and in shared preferences.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cgnb.tfpay.api.contract.TFPayCallback;
import com.cgnb.tfpay.api.imp.TFPayFactory;
import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CommonInfoReq;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.PayChannelReq;
import com.seltarix.icm.nczyxy.entity.resp.CircleResultRsp;
import com.seltarix.icm.nczyxy.entity.resp.CircleRsp;
import com.seltarix.icm.nczyxy.entity.resp.OutletType;
import com.seltarix.icm.nczyxy.entity.resp.PayChannelResp;
import com.seltarix.icm.nczyxy.util.AmountUtil;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.CashierInputFilter;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.PhoneInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ToolKits;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the back button, the recharge button, the channel row and every
 * amount tile, all dispatched by view id in onClick.
 */
public class CardRechargeActivity extends BaseActivity implements OnClickListener {
    /**
     * Password popup created by ResendConfirm; onDestroy dismisses it if it is still showing.
     */
    PasswordPayPopupWindow passWindow;

    /**
     * Channel menu built by handler from the queried channel list; its rows report to
     * itemsOnClick.
     */
    SelectPicPopupWindow menuWindow;
    private Button btn_recharge;
    private RelativeLayout rl_select_pay_mode;
    private ImageView iv_back;
    private LinearLayout amount20, amount30, amount50, amount100, amount200, amountInput;
    private TextView tv_account, tv_blance, tv_style, tvAmount20, tvAmount30, tvAmount50, tvAmount100, tvAmount200, tvSubAmount20, tvSubAmount30,
            tvSubAmount50, tvSubAmount100, tvSubAmount200, tvAmountInput, tvSubAmountInput;
    private CardInfo cardInfo;
    /**
     * Chosen amount as text, such as "20" from a preset tile or "12.5" typed in the dialog; it
     * stays null until a tile is picked, and onCircleStore converts it with AmountUtil.changeY2F
     * before sending it as tranAmt.
     */
    private String money;
    /**
     * Copy of the card's CARDTYPE, taken when the channel list arrives; "1" selects the narrower
     * channel rules in handler.
     */
    private String cardtype;
    private Context mContext;
    /**
     * Builds the channel query request in payChannel.
     */
    private EmptyCircleOperator eco;
    /**
     * JSON body of the last channel query sent by payChannel.
     */
    private String jsonData;
    /**
     * Channel code of the last menu choice, one of 1, 2, 3 or 4 as set in itemsOnClick; it is also
     * stored under the "flag" key that pwdVerifyCallback reads back.
     */
    private String Flag;
    /**
     * Gate checked by the recharge button; it starts true in onCreate, and each menu choice sets
     * it true again.
     */
    private boolean select;
    /**
     * Progress dialog shared by the channel query, the deposit request and the result query; their
     * callbacks hide or dismiss it.
     */
    ICMProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_rechard);

        dialog = new ICMProgressDialog(this, getString(R.string.lable_hold));
        mContext = this;
        select = true;
        eco = new EmptyCircleOperator(mContext);

        TextView title = ((TextView) findViewById(R.id.header_white_title));

        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_blance = (TextView) findViewById(R.id.tv_blance);
        tv_style = (TextView) findViewById(R.id.tv_style);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        rl_select_pay_mode = (RelativeLayout) findViewById(R.id.rl_select_pay_mode);
        iv_back.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        rl_select_pay_mode.setOnClickListener(this);

        TextView accountName = (TextView) findViewById(R.id.tv_accountName);

        // The caller must supply a CardInfo under the "cardInfo" key; every display step below
        // reads from it.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");

        // An empty CARDMEDIA or the literal 主账户 picks the lable_one_card_main_charge title, with
        // lable_one_card_main as the name when CARDNNAME is missing; any other media uses
        // lable_card_charge2 and shows CARDNNAME as is.
        if (cardInfo.getCARDMEDIA().equals("主账户") || "".equals(cardInfo.getCARDMEDIA())) {
            title.setText(getString(R.string.lable_one_card_main_charge));
            if (cardInfo.getCARDNNAME() == null || "".equals(cardInfo.getCARDNNAME())) {
                accountName.setText(getString(R.string.lable_one_card_main));
            } else {
                accountName.setText(cardInfo.getCARDNNAME());
            }
        } else {
            title.setText(getString(R.string.lable_card_charge2));
            accountName.setText(cardInfo.getCARDNNAME());
        }

        // Without a card number, the number and its two surrounding labels are hidden. Otherwise
        // only the last four characters show: "6222001234" (length 10) gives substring(6, 10) =
        // "1234", and a number of four or fewer characters shows whole.
        if (cardInfo.getCARDNO() == null || "".equals(cardInfo.getCARDNO())) {
            TextView tv_account_be = (TextView) findViewById(R.id.tv_account_be);
            TextView tv_account_en = (TextView) findViewById(R.id.tv_account_en);
            tv_account_be.setVisibility(View.GONE);
            tv_account_en.setVisibility(View.GONE);
            tv_account.setVisibility(View.GONE);
        } else {
            if (cardInfo.getCARDNO().length() >  4) {
                tv_account.setText(cardInfo.getCARDNO().substring(cardInfo.getCARDNO().length() - 4, cardInfo.getCARDNO().length()));
            } else {
                tv_account.setText(cardInfo.getCARDNO());
            }
        }
        // CARDBALANCE is a whole number of hundredths: "1234" divided by 100 is 12.34, and
        // DecimalFormat("0.00") keeps two places, so "5" shows as 0.05.
        tv_blance.setText(getString(R.string.lable_coin, new DecimalFormat("0.00").format(Double.valueOf(cardInfo.getCARDBALANCE()) / 100)));
        initAmountInput();
    }

    /**
     * Wires the five preset tiles and the custom-amount tile to onClick, keeping their text views
     * so clearSelection and onClick can recolor them.
     */
    private void initAmountInput() {
        amount20 = (LinearLayout) findViewById(R.id.btn_recharge_20);
        tvAmount20 = (TextView) findViewById(R.id.tv_recharge_20);
        tvSubAmount20 = (TextView) findViewById(R.id.tv_recharge_20_sub);
        amount20.setOnClickListener(this);

        amount30 = (LinearLayout) findViewById(R.id.btn_recharge_30);
        tvAmount30 = (TextView) findViewById(R.id.tv_recharge_30);
        tvSubAmount30 = (TextView) findViewById(R.id.tv_recharge_30_sub);
        amount30.setOnClickListener(this);

        amount50 = (LinearLayout) findViewById(R.id.btn_recharge_50);
        tvAmount50 = (TextView) findViewById(R.id.tv_recharge_50);
        tvSubAmount50 = (TextView) findViewById(R.id.tv_recharge_50_sub);
        amount50.setOnClickListener(this);

        amount100 = (LinearLayout) findViewById(R.id.btn_recharge_100);
        tvAmount100 = (TextView) findViewById(R.id.tv_recharge_100);
        tvSubAmount100 = (TextView) findViewById(R.id.tv_recharge_100_sub);
        amount100.setOnClickListener(this);

        amount200 = (LinearLayout) findViewById(R.id.btn_recharge_200);
        tvAmount200 = (TextView) findViewById(R.id.tv_recharge_200);
        tvSubAmount200 = (TextView) findViewById(R.id.tv_recharge_200_sub);
        amount200.setOnClickListener(this);

        amountInput = (LinearLayout) findViewById(R.id.btn_recharge_input);
        tvAmountInput = (TextView) findViewById(R.id.tv_recharge_input);
        tvSubAmountInput = (TextView) findViewById(R.id.tv_recharge_input_sub);
        amountInput.setOnClickListener(this);

        // Channel label shown before any menu choice; the bank row in itemsOnClick sets the same
        // text for CARDTYPE "1".
        tv_style.setText(getString(R.string.lable_construct));
    }

    /**
     * Looks up a stored entry for this card under orgId + "_" + card number in the LOAD_LIST
     * preferences. With nothing stored, it opens the password popup at the bottom of R.id.ll and
     * routes the result to pwdVerifyCallback; otherwise it only shows the progress dialog.
     */
    private void ResendConfirm() {
        SharedPreferences preferences = getSharedPreferences("LOAD_LIST", Activity.MODE_PRIVATE);
        String text = preferences.getString(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO(), "");
        if (text.equals("")) {
            passWindow = new PasswordPayPopupWindow(this, cardInfo, pwdVerifyCallback);
            passWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            dialog.show();
        }
    }

    /**
     * After a verified password, a card of CARDTYPE "1" goes straight to onCircleStore. Any other
     * type is handed to RechargeActivity with money, the password, the card, its type and the
     * channel code last saved by itemsOnClick, and this activity finishes. A failed check does
     * nothing.
     */
    private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallback = new PasswordPayPopupWindow.PwdVerifyCallback() {
        @Override
        public void onResult(boolean isSuccess, CardInfo cardItem, String password) {
            if (isSuccess) {
                String type = cardItem.getCARDTYPE();
                if (type.equals("1")) {
                    onCircleStore();
                } else {

                    String flagString = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.USER, "flag");
                    Intent intent = new Intent(CardRechargeActivity.this, RechargeActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("password", password);
                    intent.putExtra("cardInfo", cardItem);
                    intent.putExtra("flag", flagString);
                    intent.putExtra("cardtype", type);
                    startActivity(intent);
                    finish();
                }
            }

        }

        // This screen acts only on the verified result above, so the raw password callback is left
        // empty.
        @Override
        public void onResult(String pwdvalue) {

        }
    };

    /**
     * Dismisses the popup and the progress dialog so that no window stays attached to the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passWindow != null && passWindow.isShowing()) {
            passWindow.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles a row of the channel menu. Each row sets select, stores its code in Flag and under
     * the "flag" preference, and updates tv_style; the bank row shows lable_construct for CARDTYPE
     * "1" and the text VBANK otherwise. The menu is dismissed before the switch, so every row
     * closes it.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.rl_bank_card:
                    menuWindow.dismiss();
                    select = true;
                    Flag = "2";
                    if ("1".equals(cardInfo.getCARDTYPE())) {
                        tv_style.setText(getString(R.string.lable_construct));
                    } else {
                        tv_style.setText("VBANK");
                    }
                    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER, "flag", Flag);
                    break;
                case R.id.rl_alipay:
                    menuWindow.dismiss();
                    select = true;
                    Flag = "1";
                    tv_style.setText(getString(R.string.lable_alipay));
                    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER, "flag", Flag);
                    break;
                case R.id.rl_weixinpay:
                    menuWindow.dismiss();
                    select = true;
                    Flag = "4";
                    tv_style.setText(getString(R.string.lable_wechat));
                    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER, "flag", Flag);
                    break;
                case R.id.rl_online:
                    menuWindow.dismiss();
                    select = true;
                    Flag = "3";
                    tv_style.setText(getString(R.string.lable_card_account));
                    SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER, "flag", Flag);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.btn_recharge:
                // Order of checks: with no amount it toasts lable_info2, and otherwise select must
                // hold before onCircleStore sends the deposit request.
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.lable_info2), Toast.LENGTH_SHORT);
                } else if (select == true) {
                    onCircleStore();
                } else {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.lable_info3), Toast.LENGTH_SHORT);
                }
                break;
            // Clicking the channel row ends here without opening a menu.
            case R.id.rl_select_pay_mode:
                return;
            // Each preset tile resets all six tiles with clearSelection, highlights itself, sets
            // money to its value such as "20", and builds the button label from money with
            // live_online_person_count.
            case R.id.btn_recharge_20:
                clearSelection();
                amount20.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                tvAmount20.setTextColor(getResources().getColor(R.color.color_text_white));
                tvSubAmount20.setTextColor(getResources().getColor(R.color.color_text_white));
                money = "20";
                btn_recharge.setText(getString(R.string.live_online_person_count, money));
                break;
            case R.id.btn_recharge_30:
                clearSelection();
                amount30.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                tvAmount30.setTextColor(getResources().getColor(R.color.color_text_white));
                tvSubAmount30.setTextColor(getResources().getColor(R.color.color_text_white));
                money = "30";
                btn_recharge.setText(getString(R.string.live_online_person_count, money));
                break;
            case R.id.btn_recharge_50:
                clearSelection();
                amount50.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                tvAmount50.setTextColor(getResources().getColor(R.color.color_text_white));
                tvSubAmount50.setTextColor(getResources().getColor(R.color.color_text_white));
                money = "50";
                btn_recharge.setText(getString(R.string.live_online_person_count, money));
                break;
            case R.id.btn_recharge_100:
                clearSelection();
                amount100.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                tvAmount100.setTextColor(getResources().getColor(R.color.color_text_white));
                tvSubAmount100.setTextColor(getResources().getColor(R.color.color_text_white));
                money = "100";
                btn_recharge.setText(getString(R.string.live_online_person_count, money));
                break;
            case R.id.btn_recharge_200:
                clearSelection();
                amount200.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                tvAmount200.setTextColor(getResources().getColor(R.color.color_text_white));
                tvSubAmount200.setTextColor(getResources().getColor(R.color.color_text_white));
                money = "200";
                btn_recharge.setText(getString(R.string.live_online_person_count, money));
                break;
            // Custom amount: opens a dialog with its own layout, filters the input, raises the
            // keyboard, and validates the amount when OK is pressed.
            case R.id.btn_recharge_input:
                final Dialog myDialog = new AlertDialog.Builder(this).create();
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.dialog_amount_input);
                // An AlertDialog created without an input view blocks the soft keyboard through
                // FLAG_ALT_FOCUSABLE_IM; clearing the flag lets editText receive typing.
                myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                final EditText editText = (EditText) myDialog.getWindow().findViewById(R.id.editText_amount);
                // Input is capped at seven characters by LengthFilter, in addition to
                // CashierInputFilter(7).
                InputFilter[] filters = {new CashierInputFilter(7), new InputFilter.LengthFilter(7)};
                editText.setFilters(filters);
                // The keyboard request runs 300 ms after the dialog is shown, from a one-shot
                // Timer.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        showKeyboard(editText);
                    }
                }, 300);

                View ok = myDialog.getWindow().findViewById(R.id.button_amountinput_ok);
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spaces are stripped. money takes the typed text only once it is
                        // accepted, so a rejected entry leaves the amount picked before.
                        String typed = editText.getText().toString().replace(" ", "");
                        if (TextUtils.isEmpty(typed)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.lable_info4), Toast.LENGTH_SHORT);
                        } else if (typed.matches("^(([0-9]\\d*)(\\.\\d{1,2})?|0\\.([1-9]|\\d[1-9])0)$")) {
                            // Zero written as "0", "0.0" or "0.00" passes the pattern, so it is
                            // rejected here with lable_info5.
                            if (typed.equals("0") || typed.equals("0.0") || typed.equals("0.00")) {
                                ToastUtil.showToast(CardRechargeActivity.this, getString(R.string.lable_info5), Toast.LENGTH_SHORT);
                            } else {
                                // On acceptance the custom tile shows the amount, its subtitle
                                // appears, and the button uses lable_info7 instead of the preset
                                // format.
                                money = typed;
                                myDialog.dismiss();
                                clearSelection();
                                amountInput.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount_selected));
                                tvAmountInput.setText(getString(R.string.lable_coin, money));
                                tvAmountInput.setTextColor(getResources().getColor(R.color.color_text_white));
                                tvSubAmountInput.setText(getString(R.string.lable_info6, money));
                                tvSubAmountInput.setTextColor(getResources().getColor(R.color.color_text_white));
                                tvSubAmountInput.setVisibility(View.VISIBLE);
                                btn_recharge.setText(getString(R.string.lable_info7, money));
                            }
                        } else {
                            ToastUtil.showToast(CardRechargeActivity.this, getString(R.string.lable_info4), Toast.LENGTH_SHORT);
                        }
                    }
                });

                View cancel = myDialog.getWindow().findViewById(R.id.button_amountinput_cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel keeps whatever amount was chosen before.
                        myDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * Makes editText focusable, focuses it and asks the input method to show the keyboard; a null
     * field is ignored.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * Returns all six tiles to the unselected background and blue text, restores the custom tile's
     * default label and hides its subtitle; each amount choice calls this before highlighting one
     * tile.
     */
    private void clearSelection() {
        amount20.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmount20.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmount20.setTextColor(getResources().getColor(R.color.color_text_light_blue));
        amount30.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmount30.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmount30.setTextColor(getResources().getColor(R.color.color_text_light_blue));
        amount50.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmount50.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmount50.setTextColor(getResources().getColor(R.color.color_text_light_blue));
        amount100.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmount100.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmount100.setTextColor(getResources().getColor(R.color.color_text_light_blue));
        amount200.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmount200.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmount200.setTextColor(getResources().getColor(R.color.color_text_light_blue));
        amountInput.setBackground(getResources().getDrawable(R.drawable.bg_recharge_amount));
        tvAmountInput.setText(getResources().getString(R.string.string_else_money));
        tvAmountInput.setTextColor(getResources().getColor(R.color.color_text_blue));
        tvSubAmountInput.setVisibility(View.GONE);
    }

    /**
     * 处理支付通道查询结果
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // what 1 carries the channel list posted by payChannel; what 2 shows
                    // error_quancun and closes the screen.
                    List<OutletType> paylist = (List<OutletType>) msg.obj;
                    LogUtil.e("qc", "type :" + paylist.size());
                    // An empty list toasts lable_info9 and finishes the activity.
                    if (paylist != null && paylist.size() >= 1) {
                        cardtype = cardInfo.getCARDTYPE();
                        LogUtil.e("qc", "账户类型cardtype :" + cardtype);

                        boolean bank = false;
                        boolean zhifubao = false;
                        boolean weixin = false;
                        boolean online = false;

                        String bankCard = cardInfo.getCARDBANKACCOUNT();

                        // For CARDTYPE "1" only codes 2, 1 and 4 can be offered, code 2 only when
                        // CARDBANKACCOUNT is non-empty, and online stays false. For example, the
                        // list [1, 4] with no bank account sets zhifubao and weixin true and bank
                        // false.
                        if (cardtype.equals("1")) {
                            if (paylist.size() > 1) {
                                // These probes match list entries through List.contains, so they
                                // depend on OutletType.equals comparing the type code.
                                OutletType outletType1 = new OutletType();
                                outletType1.setOutletType("2");
                                OutletType outletType2 = new OutletType();
                                outletType2.setOutletType("1");
                                OutletType outletType3 = new OutletType();
                                outletType3.setOutletType("4");
                                if (bankCard != null && !"".equals(bankCard) && paylist.contains(outletType1)) {
                                    bank = true;
                                }
                                if (paylist.contains(outletType2)) {
                                    zhifubao = true;
                                }
                                if (paylist.contains(outletType3)) {
                                    weixin = true;
                                }
                            } else {
                                // A single entry is read directly: [2] with an empty bank account
                                // leaves all four flags false, which leads to the
                                // error_pay_channel message below.
                                OutletType paylist_type = paylist.get(0);
                                if (paylist_type.getOutletType().equals("1")) {
                                    zhifubao = true;
                                } else if (paylist_type.getOutletType().equals("2")) {
                                    if (bankCard != null && !"".equals(bankCard)) {
                                        bank = true;
                                    }
                                } else if (paylist_type.getOutletType().equals("4")) {
                                    weixin = true;
                                }
                            }
                        } else {
                            // Other card types test the same three codes and always set online, so
                            // they always reach the menu.
                            OutletType outletType1 = new OutletType();
                            outletType1.setOutletType("2");
                            OutletType outletType2 = new OutletType();
                            outletType2.setOutletType("1");
                            OutletType outletType3 = new OutletType();
                            outletType3.setOutletType("4");

                            if (bankCard != null && !"".equals(bankCard) && paylist.contains(outletType1)) {
                                bank = true;
                            }
                            if (paylist.contains(outletType2)) {
                                zhifubao = true;
                            }
                            if (paylist.contains(outletType3)) {
                                weixin = true;
                            }
                            online = true;
                        }
                        // With no channel available, the error toast shows and no menu opens;
                        // otherwise the menu gets the four flags and reports choices to
                        // itemsOnClick.
                        if (!zhifubao && !bank && !online && !weixin) {
                            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.error_pay_channel), 0);
                        } else {
                            menuWindow = new SelectPicPopupWindow(CardRechargeActivity.this, cardInfo, online, bank, zhifubao, weixin, itemsOnClick);
                            // 显示窗口
                            menuWindow.showAtLocation((View) CardRechargeActivity.this.findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        ToastUtil.showToast(CardRechargeActivity.this, getString(R.string.lable_info9), Toast.LENGTH_SHORT);
                        CardRechargeActivity.this.finish();
                    }
                    break;
                case 2:
                    ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.error_quancun), 0);
                    CardRechargeActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 获取充值地址(通道信息)
     */
    private void payChannel() {
        // Without a network connection, only the error_pay_channel message shows.
        if (ToolKits.isNetworkConnected(mContext)) {
            dialog.show();
            // The request from eco is wrapped in a CommonInfoReq aimed at the searchPaylist action
            // and serialised to JSON.
            PayChannelReq channelJson = new PayChannelReq();
            PayChannelReq json = eco.getPayChannelJson(channelJson);
            CommonInfoReq commonInfoReq = new CommonInfoReq();
            commonInfoReq.setParams(json);
            commonInfoReq.setUrl("searchPaylist");
            jsonData = new Gson().toJson(commonInfoReq);

            // Posts to REQURL plus the deposit_url property; a code other than B0000 toasts
            // lable_info8 and closes the screen, and otherwise the list goes to handler as what 1.
            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData,
                    new HttpCallBack<PayChannelResp>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PayChannelResp response) {
                            dialog.hide();
                            if (!response.getRspnInfo().getCode().equals("B0000")) {
                                ToastUtil.showToast(mContext, getString(R.string.lable_info8), Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                List<OutletType> paylist = response.getPayList();
                                Message msg = new Message();
                                msg.obj = paylist;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                            // Failure only hides the progress dialog; the screen stays open.
                            super.onFailure(statusCode, headers, errorResponse, throwable);
                            dialog.hide();

                        }
                    });
        } else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(mContext, R.string.error_pay_channel), 0);
        }
    }

    /**
     * 校园充值结果查询
     *
     * @param orderNo
     */
    public void onCircleResult(String orderNo) {
        PhoneInfo p = new PhoneInfo(this);
        // The body carries the order number from payOrder plus the session token and mobile
        // number.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNo", orderNo);
        map.put("token", HBApplication.getToken());
        map.put("mobile", HBApplication.getMOBILENO());
        // Showing and retitling the dialog sits in a try block, so an exception there is printed
        // and the query still goes out.
        try {
            dialog.show();
            dialog.setTitle("校园账号充值中");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = new Gson().toJson(map);

        // Posts the order query to REQURL plus the circleResult property.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "circleResult"), param,
                new HttpCallBack<CircleResultRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CircleResultRsp response) {

                        try {
                            // Waits one second in the callback before dismissing the dialog and
                            // reading the result.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }

                        // The order's tradeState tells whether the bank paid it.
                        if (rawJsonResponse == null) {
                            // A null raw body toasts lable_info1 and leaves this screen open.
                            ToastUtil.showToast(mContext, getString(R.string.lable_info1), Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(CardRechargeActivity.this, PayResultActivity.class);
                            // Only a tradeState of exactly SUCCESS maps to "success"; anything
                            // else, null included, maps to "fail", and this screen finishes.
                            intent.putExtra("result", "SUCCESS".equals(response.getTradeState()) ? "success" : "fail");
                            startActivity(intent);
                            finish();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CircleResultRsp errorResponse) {
                        // Failure only dismisses the dialog; no result screen opens.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * 校园存入
     */
    public void onCircleStore() {
        // Builds a deposit order for money. tranAmt is money converted by AmountUtil.changeY2F,
        // outletType is fixed at 2 whatever Flag holds, and custId, orgId, token and mobile come
        // from HBApplication.
        String accId = HBApplication.getAccId();
        PhoneInfo p = new PhoneInfo(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tranAmt", AmountUtil.changeY2F(money));
        map.put("outletType", "2");
        map.put("custId", accId);
        map.put("orgId", HBApplication.getOrgId());
        map.put("createIp", "172.0.0.1");
        map.put("subject", "一卡通充值");
        map.put("showUrl", "http://172.0.0.1");
        map.put("body", "一卡通充值");
        // 同步通知地址
        map.put("returnUrl", "http://172.0.0.1");
        map.put("token", HBApplication.getToken());
        map.put("mobile", HBApplication.getMOBILENO());
        dialog.show();
        String param = new Gson().toJson(map);

        // Posts to the same deposit_url endpoint that payChannel uses, with this order map as the
        // body.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), param,
                new HttpCallBack<CircleRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CircleRsp response) {
                        // A null raw body toasts lable_info1; otherwise payInfoStr and orderNo go
                        // to payOrder with call mode 0.
                        if (rawJsonResponse == null) {
                            ToastUtil.showToast(mContext, getString(R.string.lable_info1), Toast.LENGTH_SHORT);
                        } else {
                            dialog.hide();
                            Log.i("TAG", "rawJsonResponse" + "   " + response.getPayInfoStr());
                            payOrder(response.getPayInfoStr(), response.getOrderNo(), 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CircleRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // Failure hides the dialog and leaves money as it was, so pressing
                        // recharge again resends the same amount.
                        dialog.hide();
                    }
                });
    }

    /**
     * Runs the SDK call through runOnUiThread, so the payment starts on the main thread whichever
     * thread calls payOrder; callMode is passed through unchanged.
     */
    public void payOrder(final String params, final String orderNo, final int callMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TFPayFactory.getInstance().pay(CardRechargeActivity.this, params, callMode, new TFPayCallback() {
                    @Override
                    public void onPayResult(Intent data) {
                        // The SDK reports through the retCode and retMsg extras. Only "success"
                        // continues to onCircleResult with the same orderNo; any other code closes
                        // the screen and toasts retMsg.
                        String retCode = data.getExtras().getString("retCode");
                        String retMsg = data.getExtras().getString("retMsg");

                        if ("success".equals(retCode)) {
                            onCircleResult(orderNo);
                        } else {
                            finish();
                            ToastUtil.showToast(CardRechargeActivity.this, retMsg);
                        }
                    }
                });
            }
        });

    }
}
