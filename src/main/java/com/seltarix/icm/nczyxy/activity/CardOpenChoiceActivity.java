/*
 * Lets the user pick a card medium and, when the screen was opened for card opening, sends them on
 * to the cloud-card (HCE) account application or to the band-binding screen. onCreate wires the
 * confirm button, starts an asynchronous request for the account's existing cards, and then fills
 * the choice list. The adapter callback stores the picked entry in cardInfo, and the confirm
 * handler reads it. cardList is replaced only when the server answers with the success code, so a
 * tap before the response arrives sees an empty list.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.activity.HceAcountApply;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.CardOpenChoiceListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardOpenChoiceActivity extends BaseActivity {

    private ICMProgressDialog m_pDialog;
    /**
     * Cards the account already holds. It starts empty, and loadData's response replaces it as a
     * whole rather than adding to it. The confirm handler scans it for an existing cloud card.
     */
    private List<CardInfo> cardList =new  ArrayList<>();
    private MyListView myListView;
    private ImageView btnBack;
    private String operate;
    /**
     * Map of the entry last picked in the list, with keys cardMedia and cardType. It is set
     * through callBack.
     */
    private Map<String ,String > cardInfo;
    private Context context;
    private Button confirm;
    PasswordPopupWindow1 passWindow;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_open_choice);
        context = this;
        ((TextView)findViewById(R.id.header_white_title)).setText(R.string.card_open_choice);
        m_pDialog = new ICMProgressDialog(context);
        m_pDialog.setTitle(R.string.progress_dialog_card_report_loss);
        // The confirm handler compares this extra against the lable_card_open string.
        operate = getIntent().getStringExtra("operate");
        confirm = (Button) findViewById(R.id.card_choice_yes);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the open-card operation is handled; for any other value of operate the
                // button does nothing.
                if (getString(R.string.lable_card_open).equals(operate)){
                    // The medium 云卡 selects the cloud-card path; every other medium goes to
                    // CardOpenBandActivity.
                    if(cardInfo.get("cardMedia").equals("云卡")){
                        boolean b = false;
                        // Sets b when any fetched card has medium 云卡. The loop does not stop
                        // early, but the result is the same.
                        for (CardInfo info : cardList){
                            if("云卡".equals(info.getCARDMEDIA())){
                                b = true;
                            }
                        }
                        if (b){
                            // A cloud card is already on the account, so a failure result is shown
                            // instead of opening a second one.
                            startActivity(OperationResultActivity.getIntent(CardOpenChoiceActivity.this,"云卡开卡",false,"云卡已存在，不可重复开通"));
                        }else {
                            // Opens the local database, runs the table-creation statement, and
                            // deletes data through DBOftenMethod with argument 1, all before the
                            // HCE check below.
                            DBManager.openDB(CardOpenChoiceActivity.this);
                            DBManager.db.execSQL(DBContents.TABLE_CREATE);
                            DBOftenMethod.DeleteAllData(context, 1);
                            ReadHceCardOperatorImpl readHceCardOperator = new ReadHceCardOperatorImpl(CardOpenChoiceActivity.this);
                            boolean result = readHceCardOperator.hasCloudCardOnCurrentOrgID("00000000");
                            // When the check returns true the HCE account application opens; when
                            // it returns false the result page reports that a same-organization
                            // cloud card exists and asks to clear app data.
                            if(result){
                                Intent intent = new Intent(CardOpenChoiceActivity.this, HceAcountApply.class);
                                startActivity(intent);
                            }else{
                                startActivity(OperationResultActivity.getIntent(CardOpenChoiceActivity.this,"云卡开卡",false,"同机构云卡已存在，请清除应用数据后重试"));
                            }
                        }
                    }else {
                        Intent intent = new Intent(CardOpenChoiceActivity.this,CardOpenBandActivity.class);
                        startActivity(intent);
                    }
                    // Runs after each of the three launches above, so pressing back from the next
                    // screen does not return here.
                    finish();
                }
            }
        });
        // The request is asynchronous, so init below fills the list before any card data has
        // arrived.
        loadData();
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a CardListInfoReq from the account and organization IDs held by HBApplication, with
     * QUERYHCEPARAM false. It serialises the request with Gson and posts it to REQURL plus the
     * cardList_url path read from config.
     */
    private void loadData() {
        cardList.clear();
        String accId = HBApplication.getAccId();
        CardListInfoReq cardListInfoReq = new CardListInfoReq();
        Gson gson = new Gson();
        cardListInfoReq.setACCID(accId);
        cardListInfoReq.setORGID(HBApplication.getOrgId());
        cardListInfoReq.setQUERYHCEPARAM(false);
        String jsonStr = gson.toJson(cardListInfoReq);

        String url = ConfigUtil.getPropertiesURL(this, "cardList_url");
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + url, jsonStr,
                new HttpCallBack<CardListInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String resultJsonStr,
                                          CardListInfoRsp t) {
                        // Only this return code counts as success; any other code shows a toast
                        // and leaves cardList as cleared.
                        if (t.getRETCODE().equals("AAAAAAA")) {
                            cardList = t.getRESLIST();
                        } else {
                            ToastUtil.showToast(context, R.string.error_search_card_failure, 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String errorJsonStr, CardListInfoRsp t) {
                        // Failures go to HttpCallBack's default handling, and cardList stays
                        // empty.
                        super.onFailure(statusCode, headers, throwable, errorJsonStr, t);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    /**
     * The choice entries are plain maps whose cardMedia value is what the confirm handler checks.
     * The adapter receives a one-entry list holding the cloud-card choice.
     */
    private void init() {
        myListView = (MyListView)findViewById(R.id.card_open_choice_listview);
        List<Map<String ,String >> list = new ArrayList<>();
        Map<String,String> map0 = new HashMap<>();
        map0.put("cardMedia","云卡");
        map0.put("cardType","云卡");
        Map<String,String> map1 = new HashMap<>();
        map1.put("cardMedia","手环");
        map1.put("cardType","手环");
        list.add(map0);
        CardOpenChoiceListViewAdapter adapter = new CardOpenChoiceListViewAdapter(this,list,callBack);
        myListView.setAdapter(adapter);

    }

    /**
     * The adapter calls onResult with the picked map; storing it here is what lets the confirm
     * handler know the selection.
     */
    private CardOpenChoiceListViewAdapter.CardOpenChoiceCallBack callBack = new CardOpenChoiceListViewAdapter.CardOpenChoiceCallBack() {
        @Override
        public void onResult(Map<String, String> map) {
            cardInfo = map;
        }
    };
}
