/*
 * Full-screen popup where the user enters an amount and a remark and gets them back through
 * MoneySettingCallback. The amount field is limited by CashierInputFilter. On confirm the value is
 * converted by StringUtil.yuanToFen and checked against a limit before the popup closes and the
 * callback runs. show() anchors the popup on the host activity and opens the soft keyboard after a
 * short delay.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.CashierInputFilter;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

@SuppressLint("InflateParams")
public class MoneySetupPopWindow extends PopupWindow {

    /**
     * Receives the raw amount text and remark text exactly as they stand in the fields when
     * confirm is accepted.
     */
    public interface MoneySettingCallback {
        void onResult(String money, String mark);
    }

    private Context mContext;
    private View rootView;
    private ImageView iv_back;
    private EditText edit_money, mark_edit;
    private Button btn_confirm;
    private MoneySettingCallback mCallback;
    /**
     * Created on the constructing thread and used only to delay the keyboard request in show().
     */
    private Handler handler = new Handler();

    public MoneySetupPopWindow(final Activity context, final MoneySettingCallback callback) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_money_setting, null);
        rootView.setPadding(0, 0, 0, 0);
        mContext = context;
        mContext = context;
        this.mCallback = callback;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView titletext = (TextView) rootView.findViewById(R.id.header_white_title);
        titletext.setText(context.getString(R.string.lable_account_Setting));
        iv_back = (ImageView) rootView.findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edit_money = (EditText) rootView.findViewById(R.id.edit_money);
        edit_money.setFocusable(true);
        edit_money.setFocusableInTouchMode(true);
        mark_edit = (EditText) rootView.findViewById(R.id.mark_edit);

        // CashierInputFilter restricts what can be typed into the amount field.
        edit_money.setFilters(new InputFilter[]{new CashierInputFilter()});
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed amount is converted by StringUtil.yuanToFen and parsed as a long
                // before it is compared with the limit.
                long amout = Long.parseLong(StringUtil.yuanToFen(edit_money.getText().toString()));
                //判断金额是否大于1000元
                if (amout > 100000) {
                    ToastUtil.showToast(context,
                            context.getString(R.string.lable_account_limit),
                            Toast.LENGTH_LONG);
                    return;
                } else {
                    dismiss();
                    // A zero amount clears both fields first, so the callback receives two empty
                    // strings rather than the typed text.
                    if (amout == 0) {
                        edit_money.setText("");
                        mark_edit.setText("");
                    }
                    String edit_text = edit_money.getText().toString();
                    String mark_text = mark_edit.getText().toString();
                    callback.onResult(edit_text, mark_text);
                }
            }
        });
    }

    /**
     * The context must be an Activity whose layout contains a view with id ll, since the popup is
     * anchored there at offset 0, 0.
     */
    public void show() {
        showAtLocation((View) ((Activity) mContext).findViewById(R.id.ll), Gravity.NO_GRAVITY,
                0, 0);
        edit_money.requestFocus();
        // 延时弹出软键盘
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_money, 0);

            }
        }, 200);

    }
}
