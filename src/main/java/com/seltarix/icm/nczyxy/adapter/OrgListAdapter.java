/*
 * Lists AccountOrg entries by name, marking the default one, and reports a tapped row to an
 * OrgItemClickCallback by its position. Each getView call inflates a new org_item view and
 * attaches its own click listener.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.AccountOrg;

import java.util.HashMap;
import java.util.LinkedList;

public class OrgListAdapter extends BaseAdapter {

    HashMap<String, Boolean> states = new HashMap<>();
    private Context mContext = null;
    private LinkedList<AccountOrg> data = null;
    private OrgItemClickCallback callback;

    public OrgListAdapter(Context context, LinkedList<AccountOrg> data, OrgItemClickCallback callback) {

        this.mContext = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The org is read before inflating; each row is built from scratch because convertView is
        // ignored.
        AccountOrg org = data.get(position);

        View v = LayoutInflater.from(mContext).inflate(R.layout.org_item, null);
        TextView tv_agency_name = v.findViewById(R.id.tv_agency_name);
        tv_agency_name.setText(org.getORGNAME());
        TextView tv_default_flag = v.findViewById(R.id.tv_default_flag);
        // INVISIBLE keeps the flag's space, so names line up whether or not a row is the default.
        tv_default_flag.setVisibility(org.isISDEFAULT() ? View.VISIBLE : View.INVISIBLE);
        //点击选择
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position is the row's index in data when the view was built.
                callback.onClick(position);
            }
        });

        return v;
    }

    public LinkedList<AccountOrg> getData() {
        return data;
    }

    /**
     * Only the reference changes; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(LinkedList<AccountOrg> data) {
        this.data = data;
    }

    @Override
    public long getItemId(int id) {

        return id;
    }

    /***
     * 选择一条数据
     */
    public interface OrgItemClickCallback {
        void onClick(int position);
    }
}
