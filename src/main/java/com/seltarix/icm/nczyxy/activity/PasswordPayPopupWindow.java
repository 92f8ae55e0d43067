/*
 * Shows a bottom pop-up with a digit keypad and six boxes for a six-digit payment password, then
 * either hands the digits to the caller or sends them to the server. The constructor that takes a
 * CardInfo wires the keys to parseActionType, which fills mList one digit at a time and sends a
 * request on the sixth digit; which request depends on the card type. The constructor that takes a
 * pay code wires the keys to parseActionType2, which passes the plain digits to the callback and
 * sends nothing. The verify methods build the password field by appending digits and then
 * Base64-encoding it, and post it with AsyncHttpHelper. The response checkers report success
 * through PwdVerifyCallback and report failure through toasts or dialogs. Whenever updateUi sees
 * an empty list it clears both the boxes and the password field.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.AccVPwdReq;
import com.seltarix.icm.nczyxy.entity.req.CardVerReq;
import com.seltarix.icm.nczyxy.entity.req.MercQRPayReq;
import com.seltarix.icm.nczyxy.entity.req.UserSweptCodePayReq;
import com.seltarix.icm.nczyxy.entity.req.UtilitiesReq;
import com.seltarix.icm.nczyxy.entity.resp.AreaListRep;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.entity.resp.MercQRPayRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.PersonQRTransferReq;
import com.seltarix.icm.nczyxy.qrpay.bean.PersonQRTransferRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.IPhoneDialogUtil;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 支付密码输入键盘
 */
@SuppressLint("InflateParams")
public class PasswordPayPopupWindow extends PopupWindow {
    /**
     * Root of the inflated activity_paypassword layout. It is the pop-up's content, and the touch
     * handler reads the top edge of its pay_input child to decide whether a tap was outside the
     * keypad.
     */
    private View mMenuView;

    /**
     * The Activity that created the window. showErrorInfo and checkQrPayResult cast it back to
     * Activity to finish it or to find the anchor view R.id.ll, so it must stay an Activity.
     */
    private Context mContext;
    /**
     * Receives the result: the plain digits in pay-code mode, or a success flag with the CardInfo
     * and encoded password in card mode.
     */
    private PwdVerifyCallback mCallback;

    /**
     * Each keypad image is bound to one of the two click listeners. In both listeners the
     * pay_keyboard_space key is matched but does nothing.
     */
    private ImageView pay_keyboard_one; // 1键
    private ImageView pay_keyboard_two; // 2键
    private ImageView pay_keyboard_three; // 3键
    private ImageView pay_keyboard_four; // 4键
    private ImageView pay_keyboard_five; // 5键
    private ImageView pay_keyboard_sex; // 6键
    private ImageView pay_keyboard_seven; // 7键
    private ImageView pay_keyboard_eight; // 8键
    private ImageView pay_keyboard_nine; // 9键
    private ImageView pay_keyboard_space;// 空格键
    private ImageView pay_keyboard_zero; // 0键
    private ImageView pay_keyboard_del; // 删除键

    /**
     * Close icon. It only dismisses the window; entered digits stay in mList until something
     * clears them.
     */
    private ImageView close;
    /**
     * updateUi fills these from left to right, one box for each entered digit.
     */
    private TextView box1, box2, box3, box4, box5, box6; // 六位密码显示框

    /**
     * Digits entered so far, one string per key and at most six. The delete key removes the last
     * one; a failed request or result clears the list.
     */
    private ArrayList<String> mList = new ArrayList<String>();

    /**
     * The payment being confirmed. Its CARDTYPE picks the title and the request sent on the sixth
     * digit. It stays null in pay-code mode, which never reads it because those keys use
     * parseActionType2.
     */
    private CardInfo cardInfo = null;
    /**
     * Built by appending the digits from mList, then replaced by its Base64 form before the
     * request. It must be empty before appending, so parseActionType and updateUi reset it. The
     * encoded value is what reaches the success callback.
     */
    private String password = "";//密码

    //渠道类型
    String chanel;

    //加载动画
    private ICMProgressDialog m_pDialog;
    //用户信息
    private UserInfo userInfo = null;

    public interface PwdVerifyMallCallback {
        public void onResult(String password);

        public void onResult(boolean result, CardInfo cardinfo, String password);
    }

    //密码输入及验证结果回调
    public interface PwdVerifyCallback {
        /**
         * Called only from parseActionType2, with the six digits as typed and not encoded. For
         * example, keys 1 2 3 4 5 6 give "123456".
         */
        public void onResult(String password);

        /**
         * Every call in this class passes true together with the Base64 password. Failures are
         * never sent here; they show a toast or a dialog instead.
         */
        public void onResult(boolean result, CardInfo cardinfo, String password);
    }

    /**
     * Card mode. It inflates the layout, picks a title from the card type, binds every key to
     * itemsOnClick1 and sets up the pop-up window and its dismissal on an outside tap or the close
     * icon.
     */
    public PasswordPayPopupWindow(Activity context, CardInfo cardInfo,
                                  PwdVerifyCallback callback) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_paypassword, null);
        // With no card there is nothing to verify, so the user gets a failure toast and the
        // constructor returns early. The window then has no content view and no key listeners.
        if(cardInfo == null){
            ToastUtil.showToast(context, context.getString(R.string.lable_getcard_fail),
                    Toast.LENGTH_SHORT);
            this.dismiss();
            return;
        }
        this.cardInfo = cardInfo;
        mContext = context;
        mCallback = callback;


        // Card types "3" and "4" use the lable_I_password title when payType is "2" and the
        // consume-password title otherwise. Type "5" and any type other than "1" also get the
        // consume-password title. Type "1" keeps whatever the layout defines.
        if (cardInfo.getCARDTYPE().equals("3") ||
                cardInfo.getCARDTYPE().equals("4")) {// 3.统一二维码支付 、 4.个人转账
            if ("2".equals(cardInfo.getPayType())) {
                ((TextView) mMenuView.findViewById(R.id.pay_title))
                        .setText(context.getString(R.string.lable_I_password));
            } else if ("3".equals(cardInfo.getPayType())) {
                ((TextView) mMenuView.findViewById(R.id.pay_title))
                        .setText(context.getString(R.string.lable_consume_password));// 输入交易密码
            } else {
                ((TextView) mMenuView.findViewById(R.id.pay_title))
                        .setText(context.getString(R.string.lable_consume_password));// 输入交易密码
            }
        } else if(cardInfo.getCARDTYPE().equals("5")){ //购电缴费
            ((TextView) mMenuView.findViewById(R.id.pay_title))
            .setText(context.getString(R.string.lable_consume_password));// 输入交易密码
        }else if (!cardInfo.getCARDTYPE().equals("1")) {// 类型1不设置标题
            ((TextView) mMenuView.findViewById(R.id.pay_title))
                    .setText(context.getString(R.string.lable_consume_password));// 输入交易密码
        }

        pay_keyboard_one = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_one);
        pay_keyboard_two = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_two);
        pay_keyboard_three = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_three);
        pay_keyboard_four = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_four);
        pay_keyboard_five = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_five);
        pay_keyboard_sex = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_sex);
        pay_keyboard_seven = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_eight = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_nine = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_space = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_space);
        pay_keyboard_zero = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_del = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_del);
        // itemsOnClick1 is an instance field initializer. Java runs it after super(context) and
        // before this body, so it is already non-null when it is assigned here.
        pay_keyboard_one.setOnClickListener(itemsOnClick1);
        pay_keyboard_two.setOnClickListener(itemsOnClick1);
        pay_keyboard_three.setOnClickListener(itemsOnClick1);
        pay_keyboard_four.setOnClickListener(itemsOnClick1);
        pay_keyboard_five.setOnClickListener(itemsOnClick1);
        pay_keyboard_sex.setOnClickListener(itemsOnClick1);
        pay_keyboard_seven.setOnClickListener(itemsOnClick1);
        pay_keyboard_eight.setOnClickListener(itemsOnClick1);
        pay_keyboard_nine.setOnClickListener(itemsOnClick1);
        pay_keyboard_space.setOnClickListener(itemsOnClick1);
        pay_keyboard_zero.setOnClickListener(itemsOnClick1);
        pay_keyboard_del.setOnClickListener(itemsOnClick1);

        box1 = (TextView) mMenuView.findViewById(R.id.pay_box1);
        box2 = (TextView) mMenuView.findViewById(R.id.pay_box2);
        box3 = (TextView) mMenuView.findViewById(R.id.pay_box3);
        box4 = (TextView) mMenuView.findViewById(R.id.pay_box4);
        box5 = (TextView) mMenuView.findViewById(R.id.pay_box5);
        box6 = (TextView) mMenuView.findViewById(R.id.pay_box6);

        // 设置视图
        this.setContentView(mMenuView);
        // 设置 窗口宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置 窗口高度
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // 设置 可获取焦点
        this.setFocusable(true);

        // 点击密码输入区域以上部分时关闭弹窗
        mMenuView.setOnTouchListener(new OnTouchListener() {
            // Dismisses the window when a touch that reaches the root view is released above the
            // pay_input area. For example, if pay_input's top is at 400 px, releasing at y = 120
            // closes the window and releasing at y = 600 does not.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The threshold is re-read on each event from the laid-out child, so it follows
                // the layout's actual position rather than a fixed height.
                int height = mMenuView.findViewById(R.id.pay_input).getTop();
                int y = (int) event.getY();
                // Acting only on ACTION_UP keeps a drag that starts above the keypad from closing
                // the window until the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches this listener, including the
                // DOWN, so the UP for the same gesture is delivered here too.
                return true;
            }
        });

        // Closes the window without sending anything and without clearing the digits.
        close = (ImageView) mMenuView.findViewById(R.id.close_password);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }

    /**
     * Pay-code mode. There is no CardInfo and no network call; the keys go to itemsOnClick2, and
     * the six digits go straight to onResult(String).
     */
    public PasswordPayPopupWindow(Activity context,
                                  String payCode, PwdVerifyCallback callback) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_paypassword, null);
        mContext = context;
        mCallback = callback;


        pay_keyboard_one = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_one);
        pay_keyboard_two = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_two);
        pay_keyboard_three = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_three);
        pay_keyboard_four = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_four);
        pay_keyboard_five = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_five);
        pay_keyboard_sex = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_sex);
        pay_keyboard_seven = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_eight = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_nine = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_space = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_space);
        pay_keyboard_zero = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_del = (ImageView) mMenuView
                .findViewById(R.id.pay_keyboard_del);

        // Pay code "07" shows the lable_I_password title. "06" and every other code show the
        // consume-password title.
        if ("06".equals(payCode)) {
            ((TextView) mMenuView.findViewById(R.id.pay_title))
                    .setText(context
                            .getString(R.string.lable_consume_password));// 输入交易密码
        } else if ("07".equals(payCode)) {
            ((TextView) mMenuView.findViewById(R.id.pay_title))
                    .setText(context
                            .getString(R.string.lable_I_password));
        } else {
            ((TextView) mMenuView.findViewById(R.id.pay_title))
                    .setText(context.getString(R.string.lable_consume_password));// 输入交易密码
        }

        // Same field-initializer ordering as in the card constructor: itemsOnClick2 already exists
        // when this body runs.
        pay_keyboard_one.setOnClickListener(itemsOnClick2);
        pay_keyboard_two.setOnClickListener(itemsOnClick2);
        pay_keyboard_three.setOnClickListener(itemsOnClick2);
        pay_keyboard_four.setOnClickListener(itemsOnClick2);
        pay_keyboard_five.setOnClickListener(itemsOnClick2);
        pay_keyboard_sex.setOnClickListener(itemsOnClick2);
        pay_keyboard_seven.setOnClickListener(itemsOnClick2);
        pay_keyboard_eight.setOnClickListener(itemsOnClick2);
        pay_keyboard_nine.setOnClickListener(itemsOnClick2);
        pay_keyboard_space.setOnClickListener(itemsOnClick2);
        pay_keyboard_zero.setOnClickListener(itemsOnClick2);
        pay_keyboard_del.setOnClickListener(itemsOnClick2);

        box1 = (TextView) mMenuView.findViewById(R.id.pay_box1);
        box2 = (TextView) mMenuView.findViewById(R.id.pay_box2);
        box3 = (TextView) mMenuView.findViewById(R.id.pay_box3);
        box4 = (TextView) mMenuView.findViewById(R.id.pay_box4);
        box5 = (TextView) mMenuView.findViewById(R.id.pay_box5);
        box6 = (TextView) mMenuView.findViewById(R.id.pay_box6);

        // 设置视图
        this.setContentView(mMenuView);
        // 设置 窗口宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置 窗口高度
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // 设置 可获取焦点
        this.setFocusable(true);

        // 点击密码输入区域以上部分时关闭弹窗
        mMenuView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pay_input).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        close = (ImageView) mMenuView.findViewById(R.id.close_password);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Maps each key's view id to its KeyboardEnum constant and passes it to the card-mode handler.
     * The space key and unknown ids are ignored.
     */
    private OnClickListener itemsOnClick1 = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_keyboard_one:
                    parseActionType(KeyboardEnum.one);
                    break;
                case R.id.pay_keyboard_two:
                    parseActionType(KeyboardEnum.two);
                    break;
                case R.id.pay_keyboard_three:
                    parseActionType(KeyboardEnum.three);
                    break;
                case R.id.pay_keyboard_four:
                    parseActionType(KeyboardEnum.four);
                    break;
                case R.id.pay_keyboard_five:
                    parseActionType(KeyboardEnum.five);
                    break;
                case R.id.pay_keyboard_sex:
                    parseActionType(KeyboardEnum.sex);
                    break;
                case R.id.pay_keyboard_seven:
                    parseActionType(KeyboardEnum.seven);
                    break;
                case R.id.pay_keyboard_eight:
                    parseActionType(KeyboardEnum.eight);
                    break;
                case R.id.pay_keyboard_nine:
                    parseActionType(KeyboardEnum.nine);
                    break;
                // The space key is matched but produces no action, so it never adds a character.
                case R.id.pay_keyboard_space:
                    break;
                case R.id.pay_keyboard_zero:
                    parseActionType(KeyboardEnum.zero);
                    break;
                case R.id.pay_keyboard_del:
                    parseActionType(KeyboardEnum.del);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Same key-to-enum mapping as itemsOnClick1, but it feeds parseActionType2, so no request is
     * made.
     */
    private OnClickListener itemsOnClick2 = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_keyboard_one:
                    parseActionType2(KeyboardEnum.one);
                    break;
                case R.id.pay_keyboard_two:
                    parseActionType2(KeyboardEnum.two);
                    break;
                case R.id.pay_keyboard_three:
                    parseActionType2(KeyboardEnum.three);
                    break;
                case R.id.pay_keyboard_four:
                    parseActionType2(KeyboardEnum.four);
                    break;
                case R.id.pay_keyboard_five:
                    parseActionType2(KeyboardEnum.five);
                    break;
                case R.id.pay_keyboard_sex:
                    parseActionType2(KeyboardEnum.sex);
                    break;
                case R.id.pay_keyboard_seven:
                    parseActionType2(KeyboardEnum.seven);
                    break;
                case R.id.pay_keyboard_eight:
                    parseActionType2(KeyboardEnum.eight);
                    break;
                case R.id.pay_keyboard_nine:
                    parseActionType2(KeyboardEnum.nine);
                    break;
                case R.id.pay_keyboard_space:
                    break;
                case R.id.pay_keyboard_zero:
                    parseActionType2(KeyboardEnum.zero);
                    break;
                case R.id.pay_keyboard_del:
                    parseActionType2(KeyboardEnum.del);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pay-code input handler. An add action appends a digit, a delete action drops the last one
     * and a longClick action clears everything; the boxes are repainted after each change. Any
     * exception is caught and the handler returns without further action.
     */
    private void parseActionType2(KeyboardEnum action) {
        try {
            if (action.getType() == KeyboardEnum.ActionEnum.add) {
                // A seventh digit is refused, so the list never grows beyond six and the callback
                // fires once per full entry.
                if (mList.size() >= 6) {
                    return;
                } else if (mList.size() == 5) {
                    mList.add(action.getValue());
                    updateUi(mList);
                    StringBuffer buffer = new StringBuffer();
                    for (String temp : mList) {
                        buffer.append(temp);
                    }
                    // Concatenates the six digits in the order entered, for example [1,2,3,4,5,6]
                    // gives "123456". The digits stay in mList, so another add does nothing until
                    // a delete.
                    mCallback.onResult(buffer.toString());
                } else {
                    mList.add(action.getValue());
                    updateUi(mList);
                }
            } else if (action.getType() == KeyboardEnum.ActionEnum.delete) {
                // Delete on an empty entry does nothing, which avoids removing index -1.
                if (mList.size() <= 0) {
                    return;
                } else {
                    mList.remove(mList.size() - 1);
                    updateUi(mList);
                }
            } else if (action.getType() == KeyboardEnum.ActionEnum.longClick) {
                // A longClick-type action wipes all digits; the empty-list branch of updateUi also
                // resets password.
                mList.clear();
                updateUi(mList);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Card-mode input handler. It has the same add, delete and clear rules as parseActionType2,
     * but on the sixth digit it sends a verification or payment request chosen by the card type.
     */
    private void parseActionType(KeyboardEnum action) {
        try {
            if (action.getType() == KeyboardEnum.ActionEnum.add) {
                if (mList.size() >= 6) {
                    return;
                } else if (mList.size() == 5) {
                    mList.add(action.getValue());
                    updateUi(mList);
                    // Each verify method appends digits to password before encoding it, so it is
                    // reset here; otherwise a second attempt would append to the previous encoded
                    // value.
                    password = "";
                    // Card type "1" is checked online by account, "0" and "2" by card number, "3"
                    // by QR payment (the "zx" channel has its own endpoint), "4" by personal
                    // transfer and "5" by the utilities purchase. For any other type nothing is
                    // sent and the six digits stay entered.
                    String cardType = cardInfo.getCARDTYPE();
                    if (cardType.equals("1")) {
                        onLineVerifyPassword(mList);
                    } else
                    if (cardType.equals("0")
                            || cardType.equals("2")
                            ) {
                        verifyPassword(mList);
                    } else if (cardType.equals("3")) { // 3.统一二维码支付
                        // Saved in a field because checkQrPayResult reads it later, in the
                        // response callback, to choose how the "CAM0102" code is shown.
                        chanel = cardInfo.getPayChanel();
                        if ("zx".equals(chanel)) {
                            qrpayVerifyZX(mList);
                        } else {
                            qrpayVerify(mList);
                        }
                    } else if (cardType.equals("4")) {// 4.个人转账
                        qrPersonPayVerify(mList);
                    } else if (cardType.equals("5")) {// 5.购电缴费
                        qrPersonUtilities(mList);
                    }
                    // Repaints the six boxes after dispatch. The requests are asynchronous, so
                    // their results arrive later and clear the list themselves on failure.
                    updateUi(mList);
                } else {
                    mList.add(action.getValue());
                    updateUi(mList);
                }
            } else if (action.getType() == KeyboardEnum.ActionEnum.delete) {
                if (mList.size() <= 0) {
                    return;
                } else {
                    mList.remove(mList.size() - 1);
                    updateUi(mList);
                }
            } else if (action.getType() == KeyboardEnum.ActionEnum.longClick) {
                mList.clear();
                updateUi(mList);
            }
        } catch (Exception ex) {
            // Any exception while dispatching, such as one thrown while reading request fields,
            // discards the entry and shows the server-error toast so the user can type again.
            mList.clear();
            updateUi(mList);
            ToastUtil.showToast(mContext, R.string.error_server_error, 0);
        }
    }


    /**
     * zx渠道统一二维码支付
     *
     * @param mList
     */
    private void qrpayVerifyZX(ArrayList<String> mList) {
        // The mList parameter is the field list passed in by parseActionType, so this reads the
        // six digits just entered. password was emptied beforehand, so it ends up holding exactly
        // those digits.
        for (String str : mList) {
            password += str;
        }
        // NO_WRAP keeps the encoded value on one line for the JSON body. For example, "123456" is
        // encoded and then stored back in the same field.
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);
        cardInfo.isQrSweptOrder();
        // Takes the stored login UserInfo for the payer's account code and name.
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        String url;
        String jsonUpLoad;
        // 扫商户二维码
        url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "mainOrderPay4ZX_url");
        // Merchant QR payment request for the "zx" channel. It takes the amount, QR code, merchant
        // number and pay type from cardInfo and the payer from the stored login.
        MercQRPayReq req = new MercQRPayReq();
        req.setAmount(cardInfo.getPayMoney());
        req.setName(userInfo.getACCNAME());
        req.setPassword(password);
        req.setPayOrgId(HBApplication.getOrgId());
        req.setQrcode(cardInfo.getQrCode());
        req.setUserId(userInfo.getACCCODE());
        req.setMerchantNo(cardInfo.getMerchantNo());
        req.setQrcode(cardInfo.getQrCode());
        req.setPayType(cardInfo.getPayType());
        Gson gson = new Gson();
        jsonUpLoad = gson.toJson(req);
        // The keypad is closed before the request so that only the progress dialog is visible
        // while waiting. showErrorInfo can show it again if retry is offered.
        dismiss();

        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(mContext.getString(R.string.lable_paying));
        m_pDialog.show();
        // The response is parsed as MercQRPayRsp and handled on the callback. The progress dialog
        // is dismissed on both success and failure.
        AsyncHttpHelper.getInstance().post(mContext, url, jsonUpLoad, new HttpCallBack<MercQRPayRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, MercQRPayRsp mercQRPayRsp) {
                m_pDialog.dismiss();
                // A non-empty amount from the server replaces cardInfo's sale money, so the caller
                // sees the amount the server actually charged.
                String amount = mercQRPayRsp.getAmount();
                if (!TextUtils.isEmpty(amount)) {
                    cardInfo.setSaleMoney(amount);
                }
                checkQrPayResult(mercQRPayRsp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, MercQRPayRsp mercQRPayRsp) {
                super.onFailure(statusCode, headers, throwable, s, mercQRPayRsp);
                // On a transport or HTTP failure the entry is cleared, which also resets password
                // through updateUi. No dialog is shown here beyond what the base HttpCallBack
                // does.
                m_pDialog.dismiss();
                mList.clear();
                updateUi(mList);

            }
        });
    }

    /**
     * 统一二维码支付
     *
     * @param mList
     */
    private void qrpayVerify(ArrayList<String> mList) {
        // Same digit join and Base64 step as the other verify methods.
        for (String str : mList) {
            password += str;
        }
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);

        boolean qrSweptOrder = cardInfo.isQrSweptOrder();
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        String url;
        String jsonUpLoad;
        // A swept order is paid by trade number through the be-swept endpoint. Otherwise a
        // merchant QR request goes to the main-scan endpoint. Both replies are parsed as
        // MercQRPayRsp.
        if (qrSweptOrder) {
            // 扫交易单
            url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "userQRPay_beSwept_url");
            UserSweptCodePayReq req = new UserSweptCodePayReq();
            req.setPassword(password);
            req.setTradNo(cardInfo.getQrSweptTranNo());
            req.setUserId(userInfo.getACCCODE());
            Gson gson = new Gson();
            jsonUpLoad = gson.toJson(req);
        } else {
            // 扫商户二维码
            url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "userQRPay_mainScan_url");
            MercQRPayReq req = new MercQRPayReq();
            req.setAmount(cardInfo.getPayMoney());
            req.setName(userInfo.getACCNAME());
            req.setPassword(password);
            req.setPayOrgId(HBApplication.getOrgId());
            req.setQrcode(cardInfo.getQrCode());
            req.setUserId(userInfo.getACCCODE());
            req.setPayType(cardInfo.getPayType());
            Gson gson = new Gson();
            jsonUpLoad = gson.toJson(req);
        }
        // Hides the keypad before the progress dialog appears, as in the "zx" flow.
        dismiss();

        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(mContext.getString(R.string.lable_paying));
        m_pDialog.show();
        // Both branches share this callback: on success the reply goes to checkQrPayResult, and on
        // failure the entry is cleared.
        AsyncHttpHelper.getInstance().post(mContext, url, jsonUpLoad, new HttpCallBack<MercQRPayRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, MercQRPayRsp mercQRPayRsp) {
                m_pDialog.dismiss();
                checkQrPayResult(mercQRPayRsp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, MercQRPayRsp mercQRPayRsp) {
                super.onFailure(statusCode, headers, throwable, s, mercQRPayRsp);
                m_pDialog.dismiss();
                mList.clear();
                updateUi(mList);

            }
        });

    }

    /**
     * 个人转账
     *
     * @param mList
     */
    private void qrPersonPayVerify(ArrayList<String> mList) {
        // Joins and encodes the digits as the other verify methods do before building the transfer
        // request.
        for (String str : mList) {
            password += str;
        }
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "personQRPay_transfer_url");
        String jsonUpLoad;
        PersonQRTransferReq req = new PersonQRTransferReq();
        req.setAmount(cardInfo.getPayMoney());
        req.setPayeeId(cardInfo.getReceiveAccCode());
        req.setPassword(password);
        req.setRemarks(cardInfo.getRemarks());
        // The channel value "1" is sent with every transfer made from here.
        req.setChannel("1");
        req.setUserId(userInfo.getACCCODE());
        Gson gson = new Gson();
        jsonUpLoad = gson.toJson(req);

        dismiss();

        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(mContext.getString(R.string.lable_paying));
        m_pDialog.show();
        // The transfer reply is handled by the PersonQRTransferRsp overload of checkQrPayResult.
        AsyncHttpHelper.getInstance().post(mContext, url, jsonUpLoad, new HttpCallBack<PersonQRTransferRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, PersonQRTransferRsp rep) {
                m_pDialog.dismiss();
                checkQrPayResult(rep);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, PersonQRTransferRsp rep) {
                super.onFailure(statusCode, headers, throwable, s, rep);
                m_pDialog.dismiss();
                mList.clear();
                updateUi(mList);
            }
        });

    }

    /**
     * 购电缴费
     *
     * @param mList
     */
    private void qrPersonUtilities(ArrayList<String> mList) {
        // Encodes the digits; this request takes every field from cardInfo and not from the stored
        // login.
        for (String str : mList) {
            password += str;
        }
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "buyElec");
        String jsonUpLoad;
        // Copies the area, building, room, organisation, amount and customer id from cardInfo into
        // the purchase request.
        UtilitiesReq req = new UtilitiesReq();
        req.setAREAID(cardInfo.getAREAID());
        req.setAREANAME(cardInfo.getAREANAME());
        req.setBUILDID(cardInfo.getBUILDID());
        req.setBUILDNAME(cardInfo.getBUILDNAME());
        req.setROOMID(cardInfo.getROOMID());
        req.setROOMNAME(cardInfo.getROOMNAME());
        req.setORGID(cardInfo.getORGID());
        req.setTRANAMT(cardInfo.getTRANAMT());
        req.setPASSWORD(password);
        req.setCUSTOMERID(cardInfo.getCUSTOMERID());
        Gson gson = new Gson();
        jsonUpLoad = gson.toJson(req);

        dismiss();

        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(mContext.getString(R.string.lable_paying));
        m_pDialog.show();
        // The reply is read as AreaListRep and judged by its RETCODE in checkPersonUtilities.
        AsyncHttpHelper.getInstance().post(mContext, url, jsonUpLoad, new HttpCallBack<AreaListRep>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AreaListRep rep) {
                m_pDialog.dismiss();
                checkPersonUtilities(rep);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AreaListRep rep) {
                super.onFailure(statusCode, headers, throwable, s, rep);
                m_pDialog.dismiss();
                mList.clear();
                updateUi(mList);
                // A failed request here, unlike the other flows, offers a retry dialog. It shows
                // lable_pay_err1 when no network is available and lable_pay_err2 otherwise.
                if(!InternetUtil.isNetWorking(mContext)) {
                    showErrorInfo(mContext.getString(R.string.lable_pay_err1), true);
                }else{
                    showErrorInfo(mContext.getString(R.string.lable_pay_err2), true);
                }

            }
        });
    }

    /**
     * Handles the utilities purchase reply. "AAAAAAA" marks the payment successful and notifies
     * the caller. Any other code clears the entry and shows a dialog that finishes the activity.
     */
    private void checkPersonUtilities(AreaListRep rep) {
        String retCode = rep.getRETCODE();
        // Only this exact code counts as success; the password passed on is the encoded one stored
        // in the field.
        if ("AAAAAAA".equals(retCode)) {
            cardInfo.setPayStatus("success");
            mCallback.onResult(true, cardInfo, password);
        } else {
            mList.clear();
            updateUi(mList);
            // An empty code has no message to map, so the generic string_30 text is shown.
            if (TextUtils.isEmpty(rep.getRETCODE())) {
                showErrorInfo(mContext.getString(R.string.string_30), false);
                return;
            }
            String retcode = rep.getRETCODE();
            String retMsg = rep.getRETMSG();
            // A server message takes priority over the local lookup of the code.
            if(!StringUtil.isBlank(retMsg)) {
                showErrorInfo(retMsg, false);
                return;
            }
            if(!StringUtil.isBlank(retcode)) {
                // Converts the code into a stored message; when the lookup returns a blank result,
                // string_30 is shown instead.
                retcode = SharedPreferencesUtil.getErrorCode(retcode);
                if(StringUtil.isBlank(retcode)) {
                    showErrorInfo(mContext.getString(R.string.string_30), false);
                }else{
                    showErrorInfo(retcode + "", false);
                }

            }
        }
    }

    /**
     * Shows a notice dialog. With canRetry it has Cancel and Retry buttons, and Retry reopens this
     * keypad. Without it, the single confirm button finishes the activity.
     */
    private void showErrorInfo(String info, boolean canRetry) {

        if (canRetry) {
            // Cancel only closes the dialog, and the keypad stays hidden.
            IPhoneDialogUtil.showDialog(mContext, mContext.getString(R.string.lable_notice1), info,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IPhoneDialogUtil.dismissDialog();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IPhoneDialogUtil.dismissDialog();
                            // Reopens the keypad at the bottom centre, anchored to the activity's
                            // R.id.ll view. The digits were already cleared, so the user starts a
                            // fresh entry.
                            showAtLocation((View) 
                                    ((Activity) mContext)
                                            .findViewById(R.id.ll),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }, mContext.getString(R.string.cancel), mContext.getString(R.string.retry));
        } else {
            // A non-retryable error ends the payment screen: confirming closes the dialog and
            // finishes the activity.
            IPhoneDialogUtil.showDialog(mContext, mContext.getString(R.string.lable_notice1), info,
                    mContext.getString(R.string.string_dialog_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IPhoneDialogUtil.dismissDialog();
                            ((Activity) mContext).finish();
                        }
                    });
        }
    }



    /**
     * 返回二维码支付结果
     *
     * @param mercQRPayRsp
     */
    private void checkQrPayResult(MercQRPayRsp mercQRPayRsp) {
        // Status "1" is success and "3" is pending; both call back with true and set payStatus to
        // success or waitting. Status "2" shows a failure dialog that finishes the activity. Any
        // other status is explained from rspnInfo.
        String status = mercQRPayRsp.getStatus();
        // The null checks let a reply with no status fall through to the rspnInfo branch instead
        // of throwing.
        if (status != null && status.equals("1")) {
            //支付成功
            cardInfo.setPayStatus("success");
            mCallback.onResult(true, cardInfo, password);
        } else if (status != null && status.equals("3")) {//等待支付结果
            // A pending result is still reported as true; the payStatus "waitting" lets the caller
            // tell it apart from a completed payment.
            cardInfo.setPayStatus("waitting");
            mCallback.onResult(true, cardInfo, password);
        } else if (status != null && status.equals("2")) {
            //支付失败
            showErrorInfo(mContext.getString(R.string.lable_paying_failed), false);
        } else {
            // The entry is cleared before any dialog, so a retry starts with empty boxes and an
            // empty password.
            mList.clear();
            updateUi(mList);
            // Without rspnInfo there is no code or text to show, so the generic payment-failed
            // text is used.
            if (mercQRPayRsp.getRspnInfo() == null) {
                showErrorInfo(mContext.getString(R.string.lable_paying_failed), false);
                return;
            }
            String code = mercQRPayRsp.getRspnInfo().getCode();
            String info = mercQRPayRsp.getRspnInfo().getInfo();
            // A server text is shown as is and takes priority over the code lookup.
            if(!StringUtil.isBlank(info)) {
                showErrorInfo(info, false);
                return;
            }
            if(!StringUtil.isBlank(code)) {
                String errorCode = SharedPreferencesUtil.getErrorCode(code);
                // For code "CAM0102", the "merActive" and "zx" channels get a confirm dialog that
                // finishes the activity. Any other channel gets a retry dialog with the mapped
                // text plus string_24.
                if ("CAM0102".equals(code)) {
                    // chanel holds the value stored by parseActionType for card type "3"; the
                    // other flows leave it unchanged.
                    if("merActive".equals(chanel)) {
                        IPhoneDialogUtil.showDialog(mContext,
                                mContext.getString(R.string.lable_notice1), errorCode,
                                mContext.getString(R.string.lable_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        ((Activity) mContext).finish();
                                    }
                                });
                    }else if("zx".equals(chanel)) {
                        IPhoneDialogUtil.showDialog(mContext,
                                mContext.getString(R.string.lable_notice1), errorCode,
                                mContext.getString(R.string.lable_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        ((Activity) mContext).finish();
                                    }
                                });
                    }else {
                        // This is the only result in this overload that offers a retry; the user
                        // can re-enter the password on the reopened keypad.
                        showErrorInfo(errorCode + mContext.getString(R.string.string_24), true);
                    }
                } else {
                    // A code with no stored message falls back to the generic string_30 text.
                    if(StringUtil.isBlank(errorCode)) {
                        showErrorInfo(mContext.getString(R.string.string_30), false);
                    }else{
                        showErrorInfo(errorCode + "", false);
                    }

                }
            }

        }
    }

    /**
     * 返回二维码支付结果
     *
     * @param personQRTransferRsp
     */
    private void checkQrPayResult(PersonQRTransferRsp personQRTransferRsp) {
        // Handles the transfer reply the same way as the QR overload, but status "2" has no
        // separate branch and goes to the rspnInfo path.
        String status = personQRTransferRsp.getStatus();
        if (status != null && status.equals("1")) {
            //支付成功
            cardInfo.setPayStatus("success");
            mCallback.onResult(true, cardInfo, password);
        } else if (status != null && status.equals("3")) {//等待支付结果
            // A pending transfer is reported as true without changing payStatus, so cardInfo keeps
            // whatever status it had.
            mCallback.onResult(true, cardInfo, password);
        } else {
            // The entry is cleared before the error dialog so that a retried attempt begins empty.
            mList.clear();
            updateUi(mList);
            if (personQRTransferRsp.getRspnInfo() == null) {
                showErrorInfo(mContext.getString(R.string.lable_paying_failed), false);
                return;
            }
            String code = personQRTransferRsp.getRspnInfo().getCode();
            String info = personQRTransferRsp.getRspnInfo().getInfo();
            if(!StringUtil.isBlank(info)) {
                showErrorInfo(info, false);
                return;
            }
            if(!StringUtil.isBlank(code)) {
                String errorCode = SharedPreferencesUtil.getErrorCode(code);
                // Code "CAM0102" offers a retry here whatever the channel; other codes end with a
                // dialog that finishes the activity.
                if ("CAM0102".equals(code)) {
                    showErrorInfo(errorCode + mContext.getString(R.string.string_24), true);
                } else {
                    if(StringUtil.isBlank(errorCode)) {
                        showErrorInfo(mContext.getString(R.string.string_30), false);
                    }else{
                        showErrorInfo(errorCode + "", false);
                    }

                }
            }

        }
    }

    /**
     * 在线验证支付密码
     *
     * @param mList
     */
    private void onLineVerifyPassword(ArrayList<String> mList) {
        // Card type "1" path: it joins the digits, encodes them and pairs them with the account id
        // from HBApplication.
        for (String str : mList) {
            password += str;
        }
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);

        // The account comes from the application state rather than from cardInfo, so this check
        // works for the logged-in account.
        String accId = HBApplication.getAccId();

        AccVPwdReq req = new AccVPwdReq();
        req.setCONSUMEPWD(password);
        req.setACCID(accId);

        // The encoded password is passed along so that the result check can hand it to the
        // callback.
        onLineVerifyCard(req, password);
    }

    /**
     * 调用接口验证
     *
     * @param req
     * @param password
     */
    public void onLineVerifyCard(AccVPwdReq req, final String password) {
        // Posts to the online password-check endpoint. The keypad stays open and no progress
        // dialog is shown, unlike the payment flows.
        String json = new Gson().toJson(req);
        // password is final so the anonymous callback can capture it; the reply goes to
        // checkVerifyResult.
        AsyncHttpHelper
                .getInstance()
                .post(mContext,
                        HBApplication.REQURL
                                + ConfigUtil
                                .getPropertiesURL(mContext,
                                        "online_check_pwd_url"), json,
                        new HttpCallBack<CardVerRsp>() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers,
                                                  String responseString, CardVerRsp cvRsp) {
                                checkVerifyResult(cvRsp, password);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  String responseString, CardVerRsp object) {
                                super.onFailure(statusCode, headers, throwable,
                                        responseString, object);
                                // A failed request only clears the entry, so the user can type
                                // again on the same open keypad.
                                mList.clear();
                                updateUi(mList);
                            }
                        });
    }

    /**
     * 验证卡密码
     *
     * @param mList
     */
    private void verifyPassword(ArrayList<String> mList) {
        // Card types "0" and "2": the password is checked against the card number and the
        // customer's name.
        for (String str : mList) {
            password += str;
        }
        String cardno = cardInfo.getCARDNO();
        String customername = cardInfo.getCUSTOMERNAME();

        CardVerReq req = new CardVerReq();
        req.setACCNAME(customername);
        req.setCARDNO(cardno);

        // Encoded the same way as in the other flows before it is placed in the request.
        password = android.util.Base64.encodeToString(password.getBytes(),
                android.util.Base64.NO_WRAP);
        req.setCONSUMEPWD(password);
        req.setALLOWINIT("1");
        // verifyCard sends the request, and the reply is handled by the same checkVerifyResult
        // used for the online check.
        verifyCard(req, password);
    }

    /**
     * 调用接口验证
     *
     * @param req
     * @param password
     */
    public void verifyCard(CardVerReq req, final String password) {
        // Posts the card check to the cardV_url endpoint, with the keypad still open and no
        // progress dialog.
        String json = new Gson().toJson(req);
        // The reply is passed on with the captured encoded password, so the success callback
        // receives the same value that was sent.
        AsyncHttpHelper
                .getInstance()
                .post(mContext,
                        HBApplication.REQURL
                                + ConfigUtil
                                .getPropertiesURL(mContext,
                                        "cardV_url"), json,
                        new HttpCallBack<CardVerRsp>() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers,
                                                  String responseString, CardVerRsp cvRsp) {
                                checkVerifyResult(cvRsp, password);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  String responseString, CardVerRsp object) {
                                super.onFailure(statusCode, headers, throwable,
                                        responseString, object);
                                // Clearing on failure keeps the keypad usable for another attempt.
                                mList.clear();
                                updateUi(mList);
                            }
                        });
    }

    /**
     * Judges both password checks by RETCODE. "AAAAAAA" reports success; the window is not
     * dismissed here. Any other code shows a toast and clears the entry so the user can retry.
     */
    private void checkVerifyResult(CardVerRsp cvRsp, String password) {
        String retcode = cvRsp.getRETCODE();
        // An empty code is treated as a password problem and shows the null_card_pwd toast.
        if (TextUtils.isEmpty(retcode)) {
            ToastUtil.showToast(mContext, R.string.null_card_pwd, 0);
            mList.clear();
            updateUi(mList);

        } else {
            // On success the digits are left in place; the caller decides what happens to the
            // window.
            if (retcode.equals("AAAAAAA")) {
                mCallback.onResult(true, cardInfo, password);
            } else if (!TextUtils.isEmpty(retcode)) {

                // Maps the code to a stored message; when there is none, the generic server-error
                // toast is shown.
                retcode = SharedPreferencesUtil.getErrorCode(retcode);
                if (!TextUtils.isEmpty(retcode)) {
                    ToastUtil.showToast(mContext, retcode, 0);
                } else {
                    ToastUtil.showToast(mContext, R.string.error_server_error, 0);
                }
                mList.clear();
                updateUi(mList);
            } else {
                ToastUtil.showToast(mContext, R.string.error_server_error, 0);
                mList.clear();
                updateUi(mList);
            }
        }

    }

    /**
     * Shows the first size digits of the list in boxes one to six and blanks the rest. For
     * example, [4,7,1] fills boxes one to three and clears four to six. A list longer than six
     * changes nothing.
     */
    public void updateUi(ArrayList<String> mList) {
        // An empty list also resets password, so every path that clears mList also drops the
        // stored or encoded password.
        if (mList.size() == 0) {
            box1.setText("");
            box2.setText("");
            box3.setText("");
            box4.setText("");
            box5.setText("");
            box6.setText("");
            // This reset is what the failure handlers rely on to stop the next attempt from
            // appending to an old value.
            password = "";//密码

        } else if (mList.size() == 1) {
            box1.setText(mList.get(0));
            box2.setText("");
            box3.setText("");
            box4.setText("");
            box5.setText("");
            box6.setText("");

        } else if (mList.size() == 2) {
            box1.setText(mList.get(0));
            box2.setText(mList.get(1));
            box3.setText("");
            box4.setText("");
            box5.setText("");
            box6.setText("");

        } else if (mList.size() == 3) {
            box1.setText(mList.get(0));
            box2.setText(mList.get(1));
            box3.setText(mList.get(2));
            box4.setText("");
            box5.setText("");
            box6.setText("");

        } else if (mList.size() == 4) {
            box1.setText(mList.get(0));
            box2.setText(mList.get(1));
            box3.setText(mList.get(2));
            box4.setText(mList.get(3));
            box5.setText("");
            box6.setText("");

        } else if (mList.size() == 5) {
            box1.setText(mList.get(0));
            box2.setText(mList.get(1));
            box3.setText(mList.get(2));
            box4.setText(mList.get(3));
            box5.setText(mList.get(4));
            box6.setText("");

        } else if (mList.size() == 6) {
            box1.setText(mList.get(0));
            box2.setText(mList.get(1));
            box3.setText(mList.get(2));
            box4.setText(mList.get(3));
            box5.setText(mList.get(4));
            box6.setText(mList.get(5));

        }
    }

}
