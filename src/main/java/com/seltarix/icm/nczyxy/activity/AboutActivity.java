/*
 * Shows the about screen: a header with a back button, a two-row list built by init that opens the
 * help or version screen, and a logout link. The logout link opens a ConfirmPopWindow and hands it
 * logOutListener. That listener wipes the default shared preferences except the mobile number and
 * two notice values, and tells PushService to log out. It then finishes this screen and the
 * current MainActivity, if one is set, and starts LoginActivity.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.AboutListViewAdapter;
import com.seltarix.icm.nczyxy.control.ConfirmPopWindow;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.seltarix.icm.push.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity {

    private ImageView btnBack;

    private MyListView myListView;

    /**
     * Rows for the list, one map per row with the label under "iconName" and a drawable id under
     * "iconx"; rebuilt by init and handed to AboutListViewAdapter.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(R.string.about);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvLogOut = (TextView) findViewById(R.id.tv_logout);
        tvLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup receives logOutListener instead of logging out here, so this click
                // alone changes no stored data.
                ConfirmPopWindow mPopWindow = new ConfirmPopWindow(AboutActivity.this, logOutListener, getResources().getString(R.string.lable_exist));
                // Anchored to the root layout at bottom centre with zero offsets.
                mPopWindow.showAtLocation((View) findViewById(R.id.about_activity_root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Runs after setContentView because init looks up the list view in the inflated layout.
        init();


    }

    public void onResume(){
        super.onResume();
    }

    //退出按钮点击事件
    View.OnClickListener logOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(AboutActivity.this);

            // Both notice values are read before the clear below would erase them; absent keys
            // fall back to "0" and "false".
            String noticeNum = sp.getString(HBApplication.getTAG_NOTICENUM(), "0");

            String noticeFlag = sp.getString(HBApplication.getTAG_NOTICEFLAG(), "false");

            // Clearing removes every key; the three separate edits after it are applied in order,
            // so the mobile number and the two saved notice values survive the wipe.
            sp.edit().clear().apply();

            sp.edit().putString("MOBILE", HBApplication.getMOBILENO()).apply();
            sp.edit().putString(HBApplication.getTAG_NOTICEFLAG(), noticeFlag).apply();
            sp.edit().putString(HBApplication.getTAG_NOTICENUM(), noticeNum).apply();


            // Both PushService logout calls get the default preferences after the three keys have
            // been restored.
            PushService
                    .getInstance().processLogoutV(PreferenceManager
                    .getDefaultSharedPreferences(AboutActivity.this));


            PushService.getInstance().processLogout(PreferenceManager
                    .getDefaultSharedPreferences(AboutActivity.this));

            finish();
            // MainActivity is closed through its static reference as well, so after logout only
            // LoginActivity is left from this flow.
            if (MainActivity.instance != null) MainActivity.instance.finish();
            Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
            startActivity(intent);

        }
    };

    private void init() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        list.clear();
        String[] iconName = {getResources().getString(R.string.lable_help), getResources().getString(R.string.lable_version)};
        // Two labels give two rows, each using the same ico_more drawable.
        for (int i = 0; i < iconName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("iconName", iconName[i]);
            map.put("iconx", R.drawable.ico_more);
            list.add(map);
        }
        myListView = (MyListView) findViewById(R.id.about_listview);
        myListView.setAdapter(new AboutListViewAdapter(AboutActivity.this, list));
        // 点击监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the iconName order: 0 opens the help screen and 1 the version
                // screen.
                switch (position) {
                    case 0:
                        Intent intent2 = new Intent(AboutActivity.this, UseHelpActivity.class);
                        startActivity(intent2);
                        break;
                    case 1:
                        Intent intent3 = new Intent(AboutActivity.this, AppVersionActivity.class);
                        startActivity(intent3);
                        break;
                    case 2:
                        Intent intent4 = new Intent(AboutActivity.this, FeedBackActivity.class);
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }

            }
        });
    }

}
