/*
 * Shows a list of cards, each with a name, a type label and a balance, from a List of CardInfo.
 * getView reuses recycled rows through a view holder stored in the view's tag. The consume model
 * picks the wording: "0" shows a count, and any other value shows a money balance.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.util.StringUtil;

import java.util.List;

public class OnlineWalletListViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null; // 视图容器
    List<CardInfo> list;
    private Context mContext = null;// 当前页面对应的环境上下文，方便找到视图

    public OnlineWalletListViewAdapter(Context context, List<CardInfo> data) {
        mLayoutInflater = LayoutInflater.from(context);
        this.list = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineWalletItemViewHolder viewHolder = null;
        // A row is inflated and its views looked up only once; later calls read the holder back
        // from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.online_wallet_list_view, null);
            viewHolder = new OnlineWalletItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OnlineWalletItemViewHolder) convertView.getTag();
        }

        // A null entry skips the setters, so a recycled row keeps the text it was last given.
        if (list.get(position) != null) {
            CardInfo item = list.get(position);

            viewHolder.name.setText(item.getCARDNNAME());
            // The literal "0" goes first, so a null consume model falls into the money branch.
            if ("0".equals(item.getCONSUMEMODEL())) {//计次
                viewHolder.type.setText(mContext.getResources().getString(R.string.string_str));
                viewHolder.balance.setText(String.format(mContext.getResources().getString(R.string.string_str1), item.getCARDBALANCE()));
            } else {
                viewHolder.type.setText(mContext.getResources().getString(R.string.string_account_money1));
                // The money branch passes the balance through StringUtil.convertString before
                // formatting, while the count branch formats the raw value.
                viewHolder.balance.setText(String.format(mContext.getResources().getString(R.string.string_yuan1), StringUtil.convertString(item.getCARDBALANCE())));
            }

            return convertView;
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class OnlineWalletItemViewHolder {

        public View itemView;
        public TextView name;
        public TextView type;
        public TextView balance;
        public TableLayout layout;

        public OnlineWalletItemViewHolder(View itemView) {
            this.itemView = itemView;
            name =  itemView.findViewById(R.id.online_wallet_name);
            type =  itemView.findViewById(R.id.online_wallet_type);
            balance =  itemView.findViewById(R.id.online_wallet_balance);
            layout =  itemView.findViewById(R.id.online_wallet_table);
        }
    }
}
