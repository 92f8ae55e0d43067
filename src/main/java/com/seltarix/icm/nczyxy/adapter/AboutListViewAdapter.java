/*
 * Binds a list of maps to rows of the about_list_item layout, each showing an icon resource from
 * key "iconx" and text from key "iconName". getView inflates a fresh row on each call. It then
 * reads the saved UserInfo from SharedPreferencesUtil under "login"/"UserInfo". For the row at
 * position 1 only, it attaches a "new" BadgeView to that row's label_new view when the user's
 * NEWAPPNUM parses above zero.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.BadgeView;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

/**
 * ListView的适配器
 *
 */
public class AboutListViewAdapter extends BaseAdapter {

    /**
     * 填充器
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * 数据list
     */
    private List<Map<String, Object>> list;
    /**
     * view控件
     */
    private ImageView iconx;
    private TextView iconName;

    /**
     * 构造器
     *
     * @param context
     *            上下文
     * @param list
     *            数据list
     */
    public AboutListViewAdapter(Context context, List<Map<String, Object>> list) {
        super();
        // mContext must be set before the next line, because the inflater is built from it.
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    private Context mContext;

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

    /**
     *
     * @param position
     *            填充位置
     * @param convertView
     *            填充view
     * @param parent
     *            父容器
     * @return 填充view
     */
    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so a badge added to
        // an earlier row never carries over to another position.
        convertView = mLayoutInflater.inflate(R.layout.about_list_item, null);
        iconx = convertView.findViewById(R.id.iconx);
        iconName = convertView.findViewById(R.id.iconName);

        if (list.get(position) != null) {
            Map<String, Object> map = list.get(position);
            // Each non-null map must hold an Integer under "iconx"; a missing value fails when it
            // is unboxed for setBackgroundResource.
            iconx.setBackgroundResource((Integer) map.get("iconx"));
            iconName.setText((String) map.get("iconName"));
        }
        // The stored UserInfo is read again for every row bound, so a changed NEWAPPNUM shows the
        // next time the list is redrawn.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (userInfo != null && position == 1) {
            // app中有更新版本的app
            int newAppNum = Integer.parseInt(
                    userInfo.getNEWAPPNUM() == null ? "0" : userInfo.getNEWAPPNUM());
            // A null NEWAPPNUM counts as "0" and gives no badge; "3" parses to 3 and shows it,
            // while a non-numeric value makes parseInt throw NumberFormatException.
            if (newAppNum > 0) {
                TextView labelNew = convertView.findViewById(R.id.label_new);
                BadgeView bvNewAppNum = new BadgeView(mContext, labelNew);
                bvNewAppNum.setText("new");
                bvNewAppNum.setTextSize(8);
                bvNewAppNum.setTextColor(Color.WHITE);
                bvNewAppNum.setBadgePosition(2);
                bvNewAppNum.setAlpha(1);
                bvNewAppNum.setBadgeMargin(0, 0);
                bvNewAppNum.show();
            }
        }
        return convertView;
    }

    public class AboutItemViewHolder {

        public View itemView;
        public ImageView iconx;
        public TextView iconName;
        public TextView labelNew;

        public AboutItemViewHolder(View itemView) {
            this.itemView = itemView;
            iconx = itemView.findViewById(R.id.iconx);
            iconName = itemView.findViewById(R.id.iconName);
            labelNew = itemView.findViewById(R.id.label_new);
        }
    }
}
