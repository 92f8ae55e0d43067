/*
 * Lets the user pick a payee for a transfer, either by typing an account code or by tapping a
 * recent payee, and then opens ScanPayPersonActivity with a PersonQRData built for that payee. On
 * create it asks QRPaymentManager for recent transfers and keeps one entry per payee code. It then
 * fetches each payee's photo on a worker thread and posts the finished list to the UI through
 * handler. Typed or tapped codes go to getAcctInfo, which sends 14-character codes to
 * queryAcctByCustNo and 11-character codes to queryAcctByMobile. A mobile lookup that returns
 * several accounts opens menuDialog so the user can choose one; m_pDialog is the loading indicator
 * shared by all these requests.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.AccountListAdapter;
import com.seltarix.icm.nczyxy.bean.GetPhotoRsp;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.AccountInfoRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.AccountListRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.PersonQRData;
import com.seltarix.icm.nczyxy.qrpay.bean.TransferInfo;
import com.seltarix.icm.nczyxy.qrpay.bean.TransferInfoRsp;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.nczyxy.util.IPhoneDialogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;
import com.seltarix.icm.nczyxy.view.UIAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转账付款
 */

public class AccountTransferActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private ImageView iv_back;
    private EditText acctEdit;
    private Button btn_next;
    private LinearLayout recent_layout;
    private ListView listView;

    /**
     * Rows for the recent-payee list, each a map with "name", "code" and, once its photo is
     * fetched, "icon". It is filled on the worker thread in getRecentTransfer and handed to the
     * adapter in updateList.
     */
    private List<Map<String,String>> recentList = new ArrayList<Map<String, String>>();

    // 扩展：系统菜单
    private UIAlertDialog menuDialog;
    private AccountListAdapter listAdapter;
    /**
     * Base URL for photo requests; getAcctPhoto appends "?CUSTNO=" and the payee code to it.
     */
    private String GET_PHOTO_URL;
    private ICMProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_account_transfer);
        mContext = this;

        // Combines the application request root with the "getPicByCustNO_url" entry read by
        // ConfigUtil.
        GET_PHOTO_URL = HBApplication.REQURL+ ConfigUtil.getPropertiesURL(this, "getPicByCustNO_url");

        ((TextView)findViewById(R.id.header_white_title)).setText(getString(R.string.lable_account_trans));
        iv_back=(ImageView)findViewById(R.id.header_white_btn_back);
        acctEdit = (EditText)findViewById(R.id.edit_account);
        btn_next = (Button)findViewById(R.id.btn_next);

        recent_layout = (LinearLayout)findViewById(R.id.recent_layout);
        listView = (ListView)findViewById(R.id.listView);

        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // Reused as the list dialog when a mobile number matches more than one account.
        menuDialog = new UIAlertDialog(this);

        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(getString(R.string.lable_loading));

        // Starts the recent-payee load as soon as the views are bound, so the list appears without
        // user action.
        loadRecentTransfer();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.btn_next:
                // 隐藏输入键盘
                ViewUtils.hideInputMethod(mContext, acctEdit);
                // Trims the input and removes hyphens before the length check, so "138-0000-0000"
                // reaches getAcctInfo as 11 characters.
                getAcctInfo(acctEdit.getText().toString().trim().replace("-",""));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog together with the activity, since it is owned by this
        // activity's context.
        m_pDialog.cancel();
    }

    // 获取最近的转账对象
    private void loadRecentTransfer(){
        m_pDialog.show();
        // 获取当前登陆人,以及组织机构代码
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // With no stored login user, no query is sent and the recent list stays hidden.
        if (userInfo != null) {
            String COMPECUSTCODE = userInfo.getACCCODE();
            String PAYERCODE = HBApplication.getOrgId();

            QRPaymentManager.getInstance().queryRecentTransfer(this, COMPECUSTCODE, PAYERCODE, new AsyncCallBack() {
                @Override
                public void onCompleted(boolean success, Object result) {
                    // Any outcome dismisses the loader; a failed request or an unmatched RETCODE
                    // leaves infoList empty, which gives an empty recent list.
                    m_pDialog.dismiss();
                    List<TransferInfo> infoList = new ArrayList<TransferInfo>();
                    if(success) {
                        String strRsp = (String) result;

                        Gson gson = new Gson();
                        TransferInfoRsp infoRsp = gson.fromJson(strRsp, TransferInfoRsp.class);
                        if (infoRsp.getRETCODE().equals("T0000")) {
                            infoList = infoRsp.getLIST();
                        }
                    } else {
                        infoList = new ArrayList<TransferInfo>();
                    }

                    List<String> codeList = new ArrayList<String>();
                    List<TransferInfo> filterList = new ArrayList<TransferInfo>();

                    // Keeps only the first transfer for each COMPECUSTCODE, in server order; codes
                    // A, B, A give the entries for A and B.
                    for (TransferInfo info : infoList) {
                        if(!codeList.contains(info.getCOMPECUSTCODE())){
                            codeList.add(info.getCOMPECUSTCODE());
                            filterList.add(info);
                        }
                    }

                    getRecentTransfer(filterList);
                }
            });
        }
    }

    // 获取最近的转账对象头像
    private void getRecentTransfer(final List<TransferInfo> infoList){
        m_pDialog.show();
        // Photo requests run off the main thread, one payee at a time, and updateList is called
        // only after the whole loop ends.
        new Thread(){
            public void run(){
                for(TransferInfo info :infoList){
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("name",info.getCOMPECUSTNAME());
                    map.put("code",info.getCOMPECUSTCODE());
                    // Adds the "icon" entry to this same map when the photo request succeeds.
                    getAcctPhoto(map);
                    recentList.add(map);
                }
                updateList();
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it can touch the views.
     */
    private Handler handler = new Handler();
    private void updateList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                m_pDialog.dismiss();
                // The recent section is shown only when at least one payee was loaded; the adapter
                // is set in every case.
                if (recentList != null && recentList.size() > 0) {
                    recent_layout.setVisibility(View.VISIBLE);
                }
                listAdapter = new AccountListAdapter(mContext, recentList);
                listView.setAdapter(listAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the payee code back from the tapped row's code_text view and runs
                        // it through the same lookup as typed input.
                        TextView codeTV = (TextView) view.findViewById(R.id.code_text);
                        String code =  codeTV.getText().toString().trim();
                        getAcctInfo(code);
                    }

                });
            }
        });
    }

    private void getAcctInfo(final String accCode) {
        // Only 11- or 14-character codes are looked up; any other length shows a toast and stops.
        if (accCode.length() != 11 && accCode.length() != 14) {
            ToastUtil.showToast(AccountTransferActivity.this,
                    AccountTransferActivity.this.getResources().getString(R.string.lable_pre_phoneno), 1);
            return;
        }

        if (accCode.length() == 14) {

            m_pDialog.show();
            QRPaymentManager.getInstance().queryAcctByCustNo(AccountTransferActivity.this, accCode, new AsyncCallBack() {
                @Override
                public void onCompleted(boolean success, Object result) {
                    m_pDialog.hide();

                    if (success) {
                        String ret = (String)result;

                        Gson gson = new Gson();
                        AccountInfoRsp infoRsp = gson.fromJson(ret, AccountInfoRsp.class);

                        // Only this RETCODE value opens the payment screen; any other value is
                        // mapped to a message by ExceptionMsgUtil and shown in an error dialog.
                        if (infoRsp.getRETCODE().equals("AAAAAAA")) {
                            PersonQRData person = new PersonQRData();
                            // The payee starts with a zero amount, an empty remark and hasAmount
                            // false, so the next screen does not carry a preset amount.
                            person.setFlag("00");
                            person.setAccCode(accCode);
                            person.setAccName(infoRsp.getCUSTNAME());
                            person.setAmount("0");
                            person.setMark("");
                            person.setHasAmount(false);

                            // The payee goes to ScanPayPersonActivity as the serializable "person"
                            // extra, and this screen then finishes so Back does not return to it.
                            Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("person", person);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            String msg = ExceptionMsgUtil.getMsg(infoRsp.getRETCODE().trim());
                            showQueryAcctError(msg);
                            return;
                        }
                    }

                    // 请求失败，提示查询失败
                    showQueryAcctError(AccountTransferActivity.this.getResources().getString(R.string.lable_pre_phonefail));
                }
            });
        }else if (accCode.length() == 11) {
            m_pDialog.show();

            QRPaymentManager.getInstance().queryAcctByMobile(AccountTransferActivity.this, accCode, new AsyncCallBack() {
                @Override
                public void onCompleted(boolean success, Object result) {
                    m_pDialog.hide();

                    if (success) {
                        String ret = (String)result;

                        Gson gson = new Gson();
                        AccountListRsp infoRsp = gson.fromJson(ret, AccountListRsp.class);

                        if (infoRsp.getRETCODE().equals("AAAAAAA")) {
                            // An empty RESLIST skips the return and falls through to the generic
                            // query-failed message below.
                            if (!infoRsp.getRESLIST().isEmpty()) {
                                // A single matching account opens the payment screen directly; two
                                // or more open the chooser through showAcctList.
                                if (infoRsp.getRESLIST().size() == 1) {
                                    Map<String, String> res = infoRsp.getRESLIST().get(0);
                                    PersonQRData person = new PersonQRData();
                                    person.setFlag("00");
                                    person.setAccCode(res.get("CUSTOMERCODE"));
                                    person.setAccName(res.get("CUSTOMERNAME"));
                                    person.setAmount("0");
                                    person.setMark("");
                                    person.setHasAmount(false);

                                    Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("person", person);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    showAcctList(infoRsp);
                                }
                                return;
                            }
                        } else {
                            String msg = ExceptionMsgUtil.getMsg(infoRsp.getRETCODE().trim());
                            showQueryAcctError(msg);
                            return;
                        }
                    }

                    // 请求失败或无账户，提示查询失败
                    showQueryAcctError(AccountTransferActivity.this.getResources().getString(R.string.lable_pre_phonefail));
                }
            });
        }
    }

    private void showAcctList(final AccountListRsp rsp) {
        // Builds the chooser rows on a worker thread because each row waits for its photo request.
        new Thread() {
            public void run() {
                final List<Map<String, String>> accList = rsp.getRESLIST();
                List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

                for (Map<String, String> res : accList) {
                    Map<String, String> item = new HashMap<String, String>();
                    // Each row's title is "NAME(CODE)" and its subtitle is NODENAME; "code" is the
                    // key getAcctPhoto reads.
                    item.put("title", res.get("CUSTOMERNAME") + "(" +  res.get("CUSTOMERCODE") + ")");
                    item.put("subtitle", res.get("NODENAME"));
                    item.put("code", res.get("CUSTOMERCODE"));
                    getAcctPhoto(item);
                    itemList.add(item);
                }
                // itemList and accList are built in the same order, so a row's position also
                // indexes its account.
                showMenuList(itemList, accList);
            }
        }.start();
    }

    private void showMenuList(final List<Map<String, String>> itemList, final List<Map<String, String>> accList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                menuDialog.setTtileMsg(getString(R.string.lable_pre_xxx), "");
                menuDialog.setListDialog(true);
                menuDialog.setItems(itemList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Looks up the chosen account by list position in accList, which relies on
                        // the row order built in showAcctList.
                        Map<String, String> res = accList.get(position);
                        PersonQRData person = new PersonQRData();
                        person.setFlag("00");
                        person.setAccCode(res.get("CUSTOMERCODE"));
                        person.setAccName(res.get("CUSTOMERNAME"));
                        person.setAmount("0");
                        person.setMark("");
                        person.setHasAmount(false);

                        Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("person", person);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        ((Activity)mContext).finish();
                    }
                });
                menuDialog.show();
            }
        });
    }

    /**
     * Shows a notice dialog with one confirm button that only closes it.
     */
    private void showQueryAcctError(String msg) {
        IPhoneDialogUtil.showDialog(mContext, getString(R.string.lable_notice1), msg, getString(R.string.lable_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IPhoneDialogUtil.dismissDialog();
                    }
                });
    }

    private void getAcctPhoto(final Map<String,String> map) {
        String custNo = map.get("code");

        // The map is passed to the callback's constructor and read back in onCompleted through
        // getArgs()[0]. The callers run on worker threads and read the map only after this call
        // returns.
        QRPaymentManager.getInstance().synchHttpRequest(AccountTransferActivity.this, GET_PHOTO_URL+"?CUSTNO="+custNo,
                "", false, new AsyncCallBack(map){
                    @Override
                    public void onCompleted(boolean success, Object result) {

                        if (success) {
                            String strRsp = (String) result;
                            Gson gson = new Gson();
                            GetPhotoRsp getPhotoRsp = gson.fromJson(strRsp, GetPhotoRsp.class);
                            if (getPhotoRsp.getRETCODE().equals("AAAAAAA")) {
                                // Stores the image hex string under "icon" in the caller's map; a
                                // failed request leaves the map without an icon.
                                Map<String,String> data = (Map<String,String>)getArgs()[0];
                                data.put("icon", getPhotoRsp.getIMGHEX());
                            } else {
                                // The callback can run on a worker thread, so the toast is posted
                                // to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(AccountTransferActivity.this, R.string.string_get_data);
                                    }
                                });
                            }
                        }
                    }
                });
    }

}
