/*
 * Lets the user reorder their payment accounts by dragging and saves the new order. onCreate
 * disables the save text and calls loadAccountData, which posts the account ID to the "payordqr"
 * endpoint. On the success code it hands the returned list to init, which binds it to a
 * DragSortListView through JazzAdapter. Each drop moves an item inside the adapter and enables
 * saving. setAccountSort then numbers the list in its current order and posts it to "payordst",
 * closing the screen on success. The field list is shared by loading, the adapter and saving.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.dslv.DragSortListView;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * @说明：卡排序的类
 */
public class PaySetActivity extends BaseActivity {
    private ImageView btnBack;
    private TextView header_white_right_txt;
    private Context context;
    private TextView noCard;
    private List<CardInfo> list;
    private ICMProgressDialog save_data_Dialog;
    private ICMProgressDialog get_data_Dialog;
    private DragSortListView drag_listview;
    private JazzAdapter JazzAdapter;
    /**
     * Header title, taken from the intent extra "operate".
     */
    private String operate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_set);
        context = this;
        TextView tv_title_center_name = (TextView) findViewById(R.id.header_white_title);
        header_white_right_txt = (TextView) findViewById(R.id.header_white_right_txt);
        header_white_right_txt.setVisibility(View.VISIBLE);
        header_white_right_txt.setText(getString(R.string.string_52));
        noCard = (TextView) findViewById(R.id.no_card);
        operate = getIntent().getStringExtra("operate");
        tv_title_center_name.setText(operate);
        // Save stays disabled and grey until a drop changes the order, so an untouched list is not
        // submitted.
        header_white_right_txt.setEnabled(false);
        header_white_right_txt.setTextColor(getResources().getColor(R.color.color_text_darkgray));
        save_data_Dialog = new ICMProgressDialog(context);
        save_data_Dialog.setTitle(R.string.progress_dialog_payset_save_data);
        get_data_Dialog = new ICMProgressDialog(context);
        // 保存卡排序事件
        header_white_right_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAccountSort();

            }
        });

        // 返回
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadAccountData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both progress dialogs here keeps them from staying on screen after the
        // activity ends, for example while a request is still running.
        save_data_Dialog.cancel();
        get_data_Dialog.cancel();

    }


    /**
     * @说明：加载账户数据
     */
    private void loadAccountData() {
        get_data_Dialog.show();

        String account = HBApplication.getAccId();
        CardListInfoReq infoReq = new CardListInfoReq();
        Gson gson = new Gson();
        infoReq.setACCID(account);
        String msg = gson.toJson(infoReq);
        AsyncHttpHelper.getInstance()
                .post(PaySetActivity.this,
                        HBApplication.REQURL + ConfigUtil.getPropertiesURL(PaySetActivity.this, "payordqr"), msg,
                        new HttpCallBack<CardListInfoRsp>() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString, CardListInfoRsp cardListInfoRsp) {
                                // The dialog is closed before the code is checked so it goes away
                                // on either outcome; only "AAAAAAA" counts as a successful read.
                                String retcode = cardListInfoRsp.getRETCODE();
                                get_data_Dialog.cancel();

                                if (retcode.equals("AAAAAAA")) {
                                    list = cardListInfoRsp.getRESLIST();
                                    init(list);// 初始化拖拽列表

                                } else {
                                    ToastUtil.showToast(context, R.string.account_sort_read_failure, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CardListInfoRsp cardListInfoRsp) {
                                super.onFailure(statusCode, headers, throwable, responseString, cardListInfoRsp);
                                // A failed request only closes the dialog; no list is bound, so
                                // the screen stays empty and saving stays disabled.
                                get_data_Dialog.cancel();
                            }
                        });
    }

    /**
     * @说明：保存卡排序
     */
    private void setAccountSort() {
        save_data_Dialog.show();

        String account = HBApplication.getAccId();
        CardListInfoReq infoReq = new CardListInfoReq();
        Gson gson = new Gson();
        infoReq.setACCID(account);
        // The adapter wraps this same list object, so drops have already reordered it in place;
        // positions are written as 1-based strings. Example: after dragging so the order is B, A,
        // C, B gets "1", A gets "2" and C gets "3".
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CardInfo cardInfo = list.get(i);
                cardInfo.setPAYORDER((i + 1) + "");
            }
        }

        infoReq.setREQLIST(list);
        String msg = gson.toJson(infoReq);
        AsyncHttpHelper.getInstance()
                .post(PaySetActivity.this,
                        HBApplication.REQURL + ConfigUtil.getPropertiesURL(PaySetActivity.this, "payordst"), msg,
                        new HttpCallBack<CardListInfoRsp>() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString, CardListInfoRsp cardListInfoRsp) {
                                String retcode = cardListInfoRsp.getRETCODE();
                                save_data_Dialog.cancel();
                                // On success the screen closes; on any other code it stays open
                                // with the current order so the user can try again.
                                if (retcode.equals("AAAAAAA")) {
                                    ToastUtil.showToast(context, R.string.account_sort_set, Toast.LENGTH_SHORT);
                                    finish();

                                } else {
                                    ToastUtil.showToast(context, R.string.account_sort_set_failure, Toast.LENGTH_SHORT);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CardListInfoRsp cardListInfoRsp) {
                                super.onFailure(statusCode, headers, throwable, responseString, cardListInfoRsp);
                                save_data_Dialog.cancel();
                            }
                        });
    }

    /**
     * @说明：初始化控件
     */
    private void init(List<CardInfo> list) {
        // An empty list shows the no-card notice but still binds the adapter, leaving an empty
        // list view.
        if (list.size() == 0) {
            noCard.setVisibility(View.VISIBLE);
        }
        drag_listview = (DragSortListView) findViewById(R.id.drag_listview);
        JazzAdapter = new JazzAdapter(list);
        drag_listview.setAdapter(JazzAdapter);
        drag_listview.setDropListener(onDrop);

    }

    /**
     * from and to are adapter positions, and removing then inserting moves one item. Example: [A,
     * B, C] with from 0 and to 2 becomes [B, C], then [B, C, A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (JazzAdapter != null) {
                CardInfo item = JazzAdapter.getItem(from);
                JazzAdapter.remove(item);
                JazzAdapter.insert(item, to);
                // Any drop enables save, even one that puts an item back where it was.
                header_white_right_txt.setEnabled(true);
                header_white_right_txt.setTextColor(getResources().getColor(R.color.color_text_white));
            }
        }
    };

    private class JazzAdapter extends ArrayAdapter<CardInfo> {
        public JazzAdapter(List<CardInfo> cheeseList) {
            super(PaySetActivity.this, R.layout.item_pay_set, R.id.card_name, cheeseList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter inflates item_pay_set when needed and puts the item's toString text
            // into card_name. A new holder is attached only when a fresh view was inflated, while
            // recycled views keep theirs.
            View v = super.getView(position, convertView, parent);
            if (v != convertView && v != null) {
                ViewHolder holder = new ViewHolder();
                holder.card_name = (TextView) v.findViewById(R.id.card_name);
                v.setTag(holder);
            }
            // set the item name here
            ViewHolder holder = (ViewHolder) v.getTag();
            CardInfo cardInfo = getItem(position);

            // Account types "00", "06" and "07" replace that text with a fixed label; other types
            // keep the default text.
            if ("00".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_card_account));
            } else if ("06".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_unipay_III));
            } else if ("07".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_unipay_I));
            } else {
                return v;
            }

            return v;
        }
    }

    /**
     * Caches the card_name view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView card_name;
    }
}
