/*
 * Shows a paged list of system notices fetched from the server and opens a detail screen when one
 * is tapped. onCreate builds the list and sends the first page request through getNoteList, and
 * onLoadMore and onRefresh later call getNoteList again after a two-second delay. Each request
 * uses the current pageNo. The caller increments pageNo as soon as the request is sent, so the
 * network callbacks decrement it again when a page fails. The success callback appends each page
 * to the shared data list, which NoticesAdapter renders.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.NoticesAdapter;
import com.seltarix.icm.nczyxy.bean.NoteListItem;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.nczyxy.entity.req.NoteListQryReq;
import com.seltarix.icm.nczyxy.entity.resp.NoteListQryResp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoticesActivity extends BaseActivity implements LoadingMoreListView.IXListViewListener{

    private ImageView btnBack;
    private LoadingMoreListView noticesListView;
    private ArrayList<NoteListItem> data;
    private NoticesAdapter adapter;
    private Handler mHandler;
    /**
     * 1-based page number that the next getNoteList call will request; once a request has been
     * sent it already points at the following page.
     */
    private int pageNo = 1;
    /**
     * Page size sent to the server; onSuccess also compares the returned page against it to decide
     * the footer state.
     */
    private int pageSize = 10;
    private ICMProgressDialog dialog;
    /**
     * Stays true until the first refresh or load-more runs. While it is true, getNoteList shows
     * the progress dialog and the callbacks hide it, so the dialog appears only for the initial
     * load.
     */
    boolean flag  = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        TextView titleNotice = (TextView) findViewById(R.id.header_white_title);
        titleNotice.setText(getString(R.string.title_system_notification));
        noticesListView = (LoadingMoreListView) findViewById(R.id.notice_listview);

        // 设置下拉允许和上拉允许
        noticesListView.setPullLoadEnable(true);
        noticesListView.setPullRefreshEnable(false);
        noticesListView.setXListViewListener(this);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        data = new ArrayList<>();
        mHandler = new Handler();
        //加载网络数据
        getNoteList();

        // Moves to page 2 before the first response arrives, so the first load-more requests page
        // 2; the callbacks undo this by decrementing if page 1 fails.
        pageNo++;

        // The adapter holds the same data list that onSuccess appends to, so notifyDataSetChanged
        // is enough to show new pages.
        adapter = new NoticesAdapter(NoticesActivity.this, data);

        noticesListView.setAdapter(adapter);
        noticesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list view wraps the adapter in a HeaderViewListAdapter, so the
                // NoticesAdapter is taken out to count and index only the notice rows.
                NoticesAdapter adapter = (NoticesAdapter) ((HeaderViewListAdapter) noticesListView.getAdapter()).getWrappedAdapter();
                int after = adapter.getCount();
                // Rejects positions past the last notice, such as the footer row; with 10 notices,
                // position 11 fails the check.
                if (position < after + 1) {
                    // 根据position获取值
                    NoteListItem info = (NoteListItem) adapter.getItem(position - 1);
                    Intent intent = new Intent(NoticesActivity.this, NoticesDetailActivity.class);
                    // 传递值
                    intent.putExtra("infoId", info.getINFOID());
                    intent.putExtra("infoType", info.getINFOTYPE());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts a JSON notice-list query for pageNo and pageSize, together with the account id and the
     * last stored notice id, and merges the reply into data on the main thread callback.
     */
    private void getNoteList(){

        if (flag) {
            dialog = new ICMProgressDialog(this, getString(R.string.lable_notice_loading));
            dialog.setCancelable(true);
            dialog.show();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "0" when no notice id has been stored yet, as before the first successful
        // page.
        String lastInfoId = sp.getString(HBApplication.getTAG_LATEST_NOTIFICATION(),"0");
        NoteListQryReq req = new NoteListQryReq();
        req.setLASTINFOID(lastInfoId);
        req.setACCID(HBApplication.getAccId());
        req.setPAGESIZE(String.valueOf(pageSize));
        req.setCURRENTPAGENO(String.valueOf(pageNo));
        String reqData = new Gson().toJson(req);

        // The endpoint is the shared base URL plus a path read from the app's properties under
        // "notelist_query_url".
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"notelist_query_url");
        AsyncHttpHelper.getInstance().post(this, url, reqData, new HttpCallBack<NoteListQryResp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, NoteListQryResp obj) {
                String statu = obj.getRETCODE();
                if(flag){
                    dialog.hide();
                }
                // Only this return code counts as success. Any other code shows an error toast and
                // rolls pageNo back by one.
                if(statu.equals("AAAAAAA")){
                    if(obj.getRESLIST().size()>0){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NoticesActivity.this);
                        // The first item of the first page (the newest notice) is stored as the latest
                        // notification id and start date. The next request sends it as LASTINFOID.
                        if (data.isEmpty()) {
                        sp.edit().putString(HBApplication.getTAG_LATEST_NOTIFICATION(),obj.getRESLIST().get(0).getINFOID()).apply();
                        sp.edit().putString(HBApplication.getTAG_STARTDATE(), obj.getRESLIST().get(0).getSTARTDATE()).apply();
                        }
                        data.addAll(obj.getRESLIST());
                    }else{
                        // A successful reply with no items leaves data unchanged and shows a toast
                        // instead.
                        ToastUtil.showToast(NoticesActivity.this,R.string.null_get_notices,Toast.LENGTH_SHORT);
                    }
                }else{
                    ToastUtil.showToast(NoticesActivity.this, R.string.error_get_notices, Toast.LENGTH_SHORT);
                    // Undoes the increment the caller made right after sending, so the same page
                    // is requested again next time.
                    pageNo--;
                }
                // Runs after every successful reply, even when nothing was added.
                adapter.notifyDataSetChanged();
                // This compares the size of the last page returned. With pageSize 10, a page of
                // 7 items passes true; a full page of 10 passes false.
                if(obj.getRESLIST() != null && obj.getRESLIST().size() < pageSize)
                {
                    noticesListView.setFooterData(true);
                }
                else
                {
                    noticesListView.setFooterData(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String content, NoteListQryResp obj) {

                super.onFailure(statusCode, headers, error, content, obj);
                // Same rollback as for an error code. For example, after a request for page 3, the
                // caller moves pageNo to 4, and this sets it back to 3.
                pageNo--;
                if(flag){
                    dialog.hide();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null)
        {
            // Closes the progress dialog so it does not outlive the activity's window.
            dialog.dismiss();
        }
    }
    @Override
    public void onRefresh() {
        // After two seconds, reloads from page 1 without a progress dialog, since flag is cleared.
        // pageNo then becomes 2 right after the request is sent, matching the sequence in
        // onCreate.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                flag = false;
                pageNo =1;
                getNoteList();

                pageNo++;
                onLoad();
            }
        }, 2000);
    }


    @Override
    public void onLoadMore() {
        // After two seconds, requests the page pageNo points at and advances it, for example page
        // 2 and then pageNo 3, with no progress dialog.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                flag = false;
                getNoteList();
                pageNo++;
                onLoad();
            }
        }, 2000);
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {

        noticesListView.stopRefresh();
        noticesListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        noticesListView.setRefreshTime(str);
    }
}
