/*
 * Bottom popup that lists the user's cards as payment choices and hands item clicks to the
 * listener the caller passes in. The adapter shows a label chosen from each card's account type.
 * The popup closes from its close icon or from a tap released above the content panel, over the
 * semi-transparent dark background.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;

import java.util.List;

/**
 * 选择支付方式
 */
@SuppressLint("InflateParams")
public class MallSelectPayTypeWindow extends PopupWindow {
    Button btn_gotopay;
    private View mMenuView;
    private ListView lv_pay_set;
    private SetPayTypeAdapter setPayTypeAdapter;
    private ImageView closeButton;

    public MallSelectPayTypeWindow(Activity context, List<CardInfo> cards,
                                   AdapterView.OnItemClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_popwindow_mall_pay_set, null);
        lv_pay_set = (ListView) mMenuView.findViewById(R.id.lv_pay_set);
        setPayTypeAdapter = new SetPayTypeAdapter(context, cards);
        lv_pay_set.setAdapter(setPayTypeAdapter);
        // Item clicks go straight to the caller's listener, which gets the list position and must
        // look up the card in its own list.
        lv_pay_set.setOnItemClickListener(listener);
        closeButton = (ImageView) mMenuView.findViewById(R.id.close_popw);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touches and the back key, which dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 点击弹框内容区域以上的位置时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout marks where the visible panel starts; releasing a touch
                // above it, on the dimmed area, closes the popup. The listener returns true in
                // every case, so it consumes each touch that reaches the root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole number: 10 dp at density 2.0 gives 10
     * × 2.0 + 0.5 = 20.5, truncated to 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }
    /**
     * Holds the views of one list row so they are found once per inflated row and stored as the
     * view's tag.
     */
    class Holde {
        private TextView card_name;
        private ImageView drag_handle;
        private View view;
    }

    public class SetPayTypeAdapter extends BaseAdapter {
        private Context mContext;
        private List<CardInfo> data;

        public SetPayTypeAdapter(Context context, List<CardInfo> data2) {
            mContext = context;
            data = data2;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return data.get(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            // The row position doubles as its id.
            return paramInt;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holde holde = null;
            // A new row is inflated on every call and convertView is never reused, so each row
            // gets a fresh holder.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_pay_set, null);
            if (convertView != null) {
                holde = new Holde();
                holde.card_name = (TextView) convertView
                        .findViewById(R.id.card_name);
                holde.drag_handle = (ImageView) convertView
                        .findViewById(R.id.drag_handle);
                holde.view = convertView.findViewById(R.id.view);
                convertView.setTag(holde);
            }
            holde = (Holde) convertView.getTag();
            // The drag handle and the divider view in the shared row layout are hidden in this
            // list.
            holde.drag_handle.setVisibility(View.GONE);
            holde.view.setVisibility(View.GONE);
            CardInfo card = data.get(position);
            // Account type "00" shows the card-account label, "06" and "07" show the two UnionPay
            // labels; any other type leaves the row text as the layout defines it.
            if ("00".equals(card.getACCOUNTTYPE())) {
                holde.card_name.setText(mContext.getString(R.string.lable_card_account));
            }
            else if ("06".equals(card.getACCOUNTTYPE())) {
                holde.card_name.setText(mContext.getString(R.string.lable_unipay_III));
            }
            else if ("07".equals(card.getACCOUNTTYPE())) {
                holde.card_name.setText(mContext.getString(R.string.lable_unipay_I));
            }
            return convertView;
        }

    }


}
