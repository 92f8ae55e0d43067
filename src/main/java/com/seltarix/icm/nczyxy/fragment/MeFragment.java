/*
 * Builds the personal settings tab: a header entry with the cached user's name, nickname, phone
 * and organisation, then menu entries for personal settings, system notifications and about, each
 * of which opens its own screen. onCreateView only inflates the layout and sets the title.
 * onResume rebuilds the whole menu through initView, including a new adapter and click listener,
 * so changes to the saved UserInfo or organisation show each time the tab comes back.
 */
package com.seltarix.icm.nczyxy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.AboutActivity;
import com.seltarix.icm.nczyxy.activity.NoticesActivity;
import com.seltarix.icm.nczyxy.activity.UserInfoActivity;
import com.seltarix.icm.nczyxy.adapter.MyListViewAdapter;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class MeFragment extends Fragment {

    private View view;
    private MyListView mylistView;
    public MyListViewAdapter adapter;
    /**
     * Shared with the adapter; initView clears and refills it, and index 0 is always the header
     * map.
     */
    LinkedList<HashMap> menuList = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me, container, false);
        view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tab_title_text)).setText(R.string.personal_settings);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
        // Index 0 always exists because initView adds the header first in both the null and
        // non-null UserInfo branches. The orgName is written again here, which replaces the
        // fetch-failed text when no user is cached.
        menuList.get(0).put("orgName", HBApplication.getOrgName());
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        menuList.clear();
        // Looked up from the view inflated in onCreateView, which the lifecycle runs before
        // onResume.
        mylistView = (MyListView) view.findViewById(R.id.my_listview);
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // Without cached login data, every header text shows the fetch-failed string and the
        // default picture.
        if (userInfo == null) {
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("userName", getString(R.string.fetch_info_failed));
            map1.put("nickName", getString(R.string.fetch_info_failed));
            map1.put("icon", R.drawable.ico_default_pic);
            map1.put("phone", getString(R.string.fetch_info_failed));
            map1.put("orgName", getString(R.string.fetch_info_failed));
            menuList.add(map1);
        } else {
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("userName", userInfo.getACCNAME());
            // A null or empty nickname falls back to the string_nickname placeholder.
            if (userInfo.getNICKNAME() != null && !"".equals(userInfo.getNICKNAME())) {
                map1.put("nickName", userInfo.getNICKNAME());
            } else {
                map1.put("nickName", getResources().getString(R.string.string_nickname));
            }

            map1.put("icon", R.drawable.ico_default_pic);
            map1.put("phone", userInfo.getMOBILE());
            String orgName = HBApplication.getOrgName();
            map1.put("orgName", orgName);
            menuList.add(map1);

        }

        // Each menu row carries its label under "iconName", a left icon under "icon" and a
        // trailing arrow under "iconx".
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("iconName", getString(R.string.title_person_setting));
        map2.put("icon", R.drawable.my_device_m);
        map2.put("iconx", R.drawable.ico_more);
        menuList.add(map2);

        //设备设置
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("iconName", getString(R.string.title_device_setting));
        map3.put("icon", R.drawable.my_device_m);
        map3.put("iconx", R.drawable.ico_more);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("iconName", getString(R.string.title_system_notification));
        map4.put("icon", R.drawable.my_message);
        map4.put("iconx", R.drawable.ico_more);
        menuList.add(map4);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("iconName", getString(R.string.title_device_langue));
        map6.put("icon", R.drawable.my_device_m);
        map6.put("iconx", R.drawable.ico_more);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("iconName", getString(R.string.about));
        map7.put("icon", R.drawable.my_about);
        map7.put("iconx", R.drawable.ico_more);
        menuList.add(map7);

        // A fresh adapter and listener are set on every resume and replace the previous ones.
        adapter = new MyListViewAdapter(getActivity(), menuList);
        mylistView.setAdapter(adapter);

        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the entries were added: 0 (header) and 1 (personal
                // settings) both open UserInfoActivity, 2 opens notifications and 3 opens about;
                // any other position does nothing.
                if (position == 0) {
                    Intent tempIntent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(tempIntent);
                }
                if (position == 1) {
                    Intent tempIntent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(tempIntent);
                }
                if (position == 2) {
                    Intent tempIntent = new Intent(getActivity(), NoticesActivity.class);
                    startActivity(tempIntent);
                }
                if (position == 3) {
                    Intent tempIntent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(tempIntent);
                }
            }
        });


    }

}
