/*
 * Lets the user pick a campus, then a building, then a room, each from a wheel picker filled by a
 * server request, and then opens a fee list screen for that room. onClick drives the flow. Each
 * picker action sets wheelViewType and calls getSelectData, whose callback fills stDataList and
 * shows the wheel. Closing the wheel writes the current item into areaInfoRepCompus,
 * areaInfoRepBuiling or areaInfoRepRoom. Choosing a campus clears the building and room, and
 * choosing a building clears the room, so the three selections stay a consistent chain. The last
 * selection is restored from SharedPreferences in onCreate and written back by setDataLocal.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.BaseInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.control.wheel.widget.OnWheelChangedListener;
import com.seltarix.icm.nczyxy.control.wheel.widget.WheelView;
import com.seltarix.icm.nczyxy.control.wheel.widget.adapters.ArrayWheelUtilityAdapter;
import com.seltarix.icm.nczyxy.entity.resp.AreaInfoRep;
import com.seltarix.icm.nczyxy.entity.resp.AreaListRep;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 公共费用查询
 */
public class UtilitiesQueryActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate, so other
     * classes can reach this activity through it.
     */
    public static UtilitiesQueryActivity mContext = null;
    private ImageView btnBack;// 返回按钮
    private LinearLayout llUtility;
    private Button btnUtility;// 单个缴费按钮
    private RelativeLayout rlCompus;// 校区
    private RelativeLayout rlStoriedbuilding;// 楼栋
    private RelativeLayout rlRoomNum;// 房间号
    private RelativeLayout rlUtilityType;// 缴费类别
    private ImageView imageCompus;
    private ImageView imageStoriedbuilding;
    private Button btnQuery;// 查询
    private TextView tvCamous;// 校区
    private TextView tvStoriedbuilding;//楼栋
    private EditText tvRoomNum;
    private RelativeLayout rlWheelViewSelect;
    private TextView tvWhTitle;
    private ImageView imageCloseWh;
    private WheelView wheelViewContext;
    private ICMProgressDialog mine_pDialog;
    /**
     * Holds "compus", "building" or "roomNum"; it is set before each request and read when the
     * wheel closes to decide which selection the picked item fills. Any value other than the first
     * two falls into the room branch.
     */
    private String wheelViewType = "";// 当前选择器类型
    /**
     * Items currently shown in the wheel; each successful response clears and refills it, and the
     * wheel's current item index points into it.
     */
    private ArrayList<AreaInfoRep> stDataList = new ArrayList<>();
    /**
     * Selections made on screen or restored in onCreate; null means that level is not chosen. A
     * restored object carries only its own level's id and name.
     */
    private AreaInfoRep areaInfoRepCompus = null;        //校区
    private AreaInfoRep areaInfoRepBuiling = null;    //楼栋
    private AreaInfoRep areaInfoRepRoom = null;        //房间号
    /**
     * Persisted copy of the last selection; onClick and the room TextWatcher blank its lower-level
     * fields so stale building or room ids are not saved again.
     */
    private AreaInfoRep saveAreaInfoRep = null;//使用SharedPreferences 记录用户选择的校区、楼栋、房间号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_query);
        // Status bar tinting is only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);
        }
        mContext = this;
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        llUtility = (LinearLayout) findViewById(R.id.rl_visitor);
        btnUtility = (Button) findViewById(R.id.btnUtility);// 单个缴费
        rlCompus = (RelativeLayout) findViewById(R.id.rlCompus); //校区
        rlStoriedbuilding = (RelativeLayout) findViewById(R.id.rlStoriedbuilding); //楼栋
        rlRoomNum = (RelativeLayout) findViewById(R.id.rlRoomNum); //房间号
        rlUtilityType = (RelativeLayout) findViewById(R.id.rlUtilityType); //公共费用类型
        imageCompus = (ImageView) findViewById(R.id.imageCompus);
        imageStoriedbuilding = (ImageView) findViewById(R.id.imageStoriedbuilding);
        btnQuery = (Button) findViewById(R.id.btnQuery);
        tvCamous = (TextView) findViewById(R.id.tvCamous);//校区
        tvStoriedbuilding = (TextView) findViewById(R.id.tvStoriedbuilding);//楼栋
        tvRoomNum = (EditText) findViewById(R.id.tvRoomNum);
        rlWheelViewSelect = (RelativeLayout) findViewById(R.id.rlWheelViewSelect);
        tvWhTitle = (TextView) findViewById(R.id.tvWhTitle);
        imageCloseWh = (ImageView) findViewById(R.id.imageCloseWh);
        wheelViewContext = (WheelView) findViewById(R.id.wheelViewContext);

        TextView title = (TextView) findViewById(R.id.header_white_title);
        title.setText(getString(R.string.string_utility_query_title));

        // The single-payment button is shown with a fixed label and handled in onClick like the
        // other controls.
        btnUtility.setText(getResources().getString(R.string.string_utility_select12));
        rlCompus.setOnClickListener(this);
        rlStoriedbuilding.setOnClickListener(this);
        rlUtilityType.setOnClickListener(this);
        imageCompus.setOnClickListener(this);
        imageStoriedbuilding.setOnClickListener(this);
        imageCloseWh.setOnClickListener(this);
        btnUtility.setOnClickListener(this);
        rlWheelViewSelect.setOnClickListener(this);
        btnQuery.setOnClickListener(this);


        btnUtility.setVisibility(View.VISIBLE);
        // Back saves the current selections before finishing, so the next visit restores them.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataLocal();
                finish();
            }
        });

        /**
         * 读取保存的用户输入信息
         */
        saveAreaInfoRep = (AreaInfoRep) SharedPreferencesUtil.getCLS1("login", "AreaInfoRepNew");
        // Each level is restored only when both its id and name are non-empty, into a fresh
        // AreaInfoRep holding just that level's fields; for example areaInfoRepBuiling gets
        // BUILDID and BUILDNAME but no AREAID.
        if(saveAreaInfoRep != null){
            if (!TextUtils.isEmpty(saveAreaInfoRep.getAREAID()) && !TextUtils.isEmpty(saveAreaInfoRep.getAREANAME())) {
                tvCamous.setText(saveAreaInfoRep.getAREANAME());
                AreaInfoRep areaInfoRep = new AreaInfoRep();
                areaInfoRep.setAREAID(saveAreaInfoRep.getAREAID());
                areaInfoRep.setAREANAME(saveAreaInfoRep.getAREANAME());
                areaInfoRepCompus = areaInfoRep;
                tvCamous.setTextColor(getResources().getColor(R.color.color_text_font));
            }
            if (!TextUtils.isEmpty(saveAreaInfoRep.getBUILDID()) && !TextUtils.isEmpty(saveAreaInfoRep.getBUILDNAME())) {
                tvStoriedbuilding.setText(saveAreaInfoRep.getBUILDNAME());
                AreaInfoRep areaInfoRep = new AreaInfoRep();
                areaInfoRep.setBUILDID(saveAreaInfoRep.getBUILDID());
                areaInfoRep.setBUILDNAME(saveAreaInfoRep.getBUILDNAME());
                areaInfoRepBuiling = areaInfoRep;
                tvStoriedbuilding.setTextColor(getResources().getColor(R.color.color_text_font));
            }
            if (!TextUtils.isEmpty(saveAreaInfoRep.getROOMID()) && !TextUtils.isEmpty(saveAreaInfoRep.getROOMNAME())) {
                // The room text is set here before the TextWatcher below is registered; if the
                // watcher were added first, this setText would immediately null areaInfoRepRoom
                // and blank the saved room.
                tvRoomNum.setText(saveAreaInfoRep.getROOMNAME());
                AreaInfoRep areaInfoRep = new AreaInfoRep();
                areaInfoRep.setROOMID(saveAreaInfoRep.getROOMID());
                areaInfoRep.setROOMNAME(saveAreaInfoRep.getROOMNAME());
                areaInfoRepRoom = areaInfoRep;
                // Puts the cursor after the restored room name.
                tvRoomNum.setSelection(tvRoomNum.getText().toString().length());
            }
        }


        tvRoomNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the room text, typed or set in code, drops the chosen room and
                // blanks the saved room id and name, so edited text is never paired with an
                // earlier ROOMID.
                if (areaInfoRepRoom != null) {
                    areaInfoRepRoom = null;
                }
                if (saveAreaInfoRep != null) {
                    saveAreaInfoRep.setROOMNAME("");
                    saveAreaInfoRep.setROOMID("");
                }
            }
        });

    }

    /**
     * 保存数据到本地
     */
    public void setDataLocal() {
        // Merges the on-screen selections into the saved object: a level whose selection is null
        // keeps whatever saveAreaInfoRep already holds, which onClick blanks when a higher level
        // changes.
        if (saveAreaInfoRep == null) {
            saveAreaInfoRep = new AreaInfoRep();
        }

        if (areaInfoRepCompus != null) {
            saveAreaInfoRep.setAREAID(areaInfoRepCompus.getAREAID());
            saveAreaInfoRep.setAREANAME(areaInfoRepCompus.getAREANAME());
        }

        if (areaInfoRepBuiling != null) {
            saveAreaInfoRep.setBUILDID(areaInfoRepBuiling.getBUILDID());
            saveAreaInfoRep.setBUILDNAME(areaInfoRepBuiling.getBUILDNAME());
        }

        if (areaInfoRepRoom != null) {
            saveAreaInfoRep.setROOMID(areaInfoRepRoom.getROOMID());
            saveAreaInfoRep.setROOMNAME(areaInfoRepRoom.getROOMNAME());
        }

        if (saveAreaInfoRep != null) {
            SharedPreferencesUtil.saveCLS1("login", "AreaInfoRepNew", saveAreaInfoRep);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCompus:// 校区
            case R.id.imageCompus:
                // Hides the keyboard from the room field before the picker overlay appears.
                hideSoftInput(new View[]{tvRoomNum});
                wheelViewType = "compus";
                tvWhTitle.setText(getResources().getString(R.string.string_utility_campus1));
                // The listener is added on every picker click; onChanged does nothing, so the
                // wheel's value is only read when it is closed.
                wheelViewContext.addChangingListener(this);
                final String areaInfo = ConfigUtil.getPropertiesURL(this, "areaInfo");
                // The request is asynchronous; the building and room resets below run at once,
                // before the wheel is shown.
                getSelectData(areaInfo, wheelViewType, areaInfoRepCompus);
                tvStoriedbuilding.setText(getResources().getString(R.string.string_utility_select2));
                tvStoriedbuilding.setTextColor(getResources().getColor(R.color.color_text_date_gray));
                tvRoomNum.setHint(getResources().getString(R.string.string_utility_select3));
                tvRoomNum.setText("");
                // A new campus invalidates the building and room, both in memory and in the saved
                // copy, so setDataLocal cannot write back a building from another campus.
                areaInfoRepBuiling = null;
                areaInfoRepRoom = null;
                if (saveAreaInfoRep != null) {
                    saveAreaInfoRep.setBUILDID("");
                    saveAreaInfoRep.setBUILDNAME("");
                    saveAreaInfoRep.setROOMID("");
                    saveAreaInfoRep.setROOMNAME("");
                }
                break;
            case R.id.rlStoriedbuilding:// 楼栋
            case R.id.imageStoriedbuilding:
                hideSoftInput(new View[]{tvRoomNum});
                // The building list is requested with the campus AREAID, so a campus must be
                // chosen first.
                if (null == areaInfoRepCompus) {
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.string_utility_select7));// 选择校区
                    return;
                }

                wheelViewType = "building";
                tvWhTitle.setText(getResources().getString(R.string.string_utility_storied_building1));
                final String buildInfo = ConfigUtil.getPropertiesURL(UtilitiesQueryActivity.this, "buildInfo");
                getSelectData(buildInfo, wheelViewType, areaInfoRepCompus);
                wheelViewContext.addChangingListener(this);
                tvRoomNum.setHint(getResources().getString(R.string.string_utility_select3));
                tvRoomNum.setText("");
                // A new building invalidates only the room; the campus is kept.
                areaInfoRepRoom = null;
                if (saveAreaInfoRep != null) {
                    saveAreaInfoRep.setROOMID("");
                    saveAreaInfoRep.setROOMNAME("");
                }
                break;
            case R.id.btnQuery:// 查询
                hideSoftInput(new View[]{tvRoomNum});
                if (null == areaInfoRepCompus) {// 校区　null
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.string_utility_select7));// 选择校区
                    return;
                }

                if (null == areaInfoRepBuiling) {// 楼栋 null
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.string_utility_select8));// 选择楼栋
                    return;
                }

                // The room request sends the typed text as the ROOMNAME filter, so empty text is
                // rejected before the call.
                if (TextUtils.isEmpty(tvRoomNum.getText().toString())) {
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.string_utility_select3));// 输入房间号
                    return;
                }
                // This button does not open the fee list; it fetches rooms under the chosen
                // building that match the typed text and shows them in the wheel for picking.
                wheelViewType = "roomNum";
                tvWhTitle.setText(getResources().getString(R.string.string_utility_room_num1));
                final String roomhdURL = ConfigUtil.getPropertiesURL(UtilitiesQueryActivity.this, "queryRoomHd");
                getSelectData(roomhdURL, wheelViewType, areaInfoRepBuiling);// 选择房间号
                wheelViewContext.addChangingListener(this);
            break;
            case R.id.btnUtility:// 单个缴费
                String title = tvCamous.getText().toString();//校区
                String memo = tvStoriedbuilding.getText().toString();//楼栋
                String name = tvRoomNum.getText().toString();//房间号
                // The labels are checked as text: a campus or building label that still contains
                // 选择 counts as not chosen, whether or not a selection was restored.
                if(title.contains("选择")){
                    ToastUtil.showToast(this, getResources().getString(R.string.string_utility_select7));//请选择校区
                    return;
                }
                if(memo.contains("选择")){
                    ToastUtil.showToast(this, getResources().getString(R.string.string_utility_select8));//请选择楼栋
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, getResources().getString(R.string.string_utility_select9));//房间号号不能为空
                    return;
                }
                // A room is accepted when either the on-screen selection or the saved copy exists;
                // the next check also requires the saved copy to have a room id or name, which the
                // TextWatcher blanks after any edit.
                if (null == areaInfoRepRoom && null == saveAreaInfoRep) {
                    ToastUtil.showToast(this, getResources().getString(R.string.string_utility_select6));// 选择房间号
                    return;
                }

                if (saveAreaInfoRep != null) {
                    if(TextUtils.isEmpty(saveAreaInfoRep.getROOMID()) && TextUtils.isEmpty(saveAreaInfoRep.getROOMNAME())){
                        ToastUtil.showToast(this, getResources().getString(R.string.string_utility_select6));// 选择房间号
                        return;
                    }
                }

                CardInfo cardInfo = new CardInfo();
                // Each level falls back to the saved copy when its on-screen selection is null,
                // for example when the user goes straight to payment after a restore.
                if(null == areaInfoRepCompus){
                    //如果界面校区为空　从本地取
                    cardInfo.setAREAID(saveAreaInfoRep.getAREAID());
                    cardInfo.setAREANAME(saveAreaInfoRep.getAREANAME());
                }else {
                    cardInfo.setAREAID(areaInfoRepCompus.getAREAID());
                    cardInfo.setAREANAME(areaInfoRepCompus.getAREANAME());
                }
                if(null == areaInfoRepBuiling){
                    //如果界面楼栋为空　从本地取
                    cardInfo.setBUILDID(saveAreaInfoRep.getBUILDID());
                    cardInfo.setBUILDNAME(saveAreaInfoRep.getBUILDNAME());
                }else {
                    cardInfo.setBUILDID(areaInfoRepBuiling.getBUILDID());
                    cardInfo.setBUILDNAME(areaInfoRepBuiling.getBUILDNAME());
                }
                if(null == areaInfoRepRoom){
                    //如果界面房间号为空　从本地取
                    cardInfo.setROOMID(saveAreaInfoRep.getROOMID());
                    cardInfo.setROOMNAME(saveAreaInfoRep.getROOMNAME());
                }else {
                    cardInfo.setROOMID(areaInfoRepRoom.getROOMID());
                    cardInfo.setROOMNAME(areaInfoRepRoom.getROOMNAME());
                }
                // The target screen receives the CardInfo under "UtilitiesInfo" and the room name
                // under "title", both inside a Bundle extra named "bundle".
                Intent intent = new Intent(UtilitiesQueryActivity.this, UtilitiesListQueryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("UtilitiesInfo",cardInfo);
                bundle.putString("title",areaInfoRepRoom.getROOMNAME());
                intent.putExtra("bundle",bundle);
                startActivity(intent);
                // Saved after the new screen is started, so returning here restores the same room.
                setDataLocal();
                break;
            case R.id.imageCloseWh:// 关闭
            case R.id.rlWheelViewSelect:
                // Tapping the overlay and tapping the close icon both commit the wheel's current
                // item; there is no path that closes the wheel without applying it.
                rlWheelViewSelect.setVisibility(View.GONE);
                // The wheel index maps directly to stDataList, which holds the same list given to
                // the adapter.
                int index = wheelViewContext.getCurrentItem();
                AreaInfoRep areaInfoRep = stDataList.get(index);
                if("compus".equals(wheelViewType)){
                    tvCamous.setText(areaInfoRep.getAREANAME());
                    tvCamous.setTextColor(getResources().getColor(R.color.color_text_font));
                    areaInfoRepCompus = areaInfoRep;
                }else if("building".equals(wheelViewType)){
                    tvStoriedbuilding.setText(areaInfoRep.getBUILDNAME());
                    tvStoriedbuilding.setTextColor(getResources().getColor(R.color.color_text_font));
                    areaInfoRepBuiling = areaInfoRep;
                }else {
                    // setText fires the TextWatcher, which nulls areaInfoRepRoom and blanks the
                    // saved room; the two following assignments run after it and restore both, so
                    // this order must be kept.
                    tvRoomNum.setText(areaInfoRep.getROOMNAME());
                    tvRoomNum.setSelection(tvRoomNum.getText().toString().length());
                    areaInfoRepRoom = areaInfoRep;
                    if (saveAreaInfoRep != null) {
                        saveAreaInfoRep.setROOMID(areaInfoRepRoom.getROOMID());
                        saveAreaInfoRep.setROOMNAME(areaInfoRepRoom.getROOMNAME());
                    }
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取校区、楼栋或房间号列表
     */
    public void getSelectData(String url, final String type, AreaInfoRep areaInfoRep) {

        Gson gson = new Gson();
        String requestParams = "";
        // The request body depends on type: an empty BaseInfo for campuses, only AREAID for
        // buildings, and otherwise BUILDID plus the typed text as ROOMNAME; for example building
        // id b and text 101 send BUILDID b with ROOMNAME 101.
        if("compus".equals(type)){
            BaseInfo baseInfo = new BaseInfo();
            requestParams = gson.toJson(baseInfo);
        }else if("building".equals(type)){
            AreaInfoRep areaInfoRep1 = new AreaInfoRep();
            areaInfoRep1.setAREAID(areaInfoRep.getAREAID());
            requestParams = gson.toJson(areaInfoRep1);
        } else {
            AreaInfoRep areaInfoRep1 = new AreaInfoRep();
            areaInfoRep1.setBUILDID(areaInfoRep.getBUILDID());
            areaInfoRep1.setROOMNAME(tvRoomNum.getText().toString());
            requestParams = gson.toJson(areaInfoRep1);
        }

        AsyncHttpHelper.getInstance().post(UtilitiesQueryActivity.this, HBApplication.REQURL + url, requestParams, new HttpCallBack<AreaListRep>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AreaListRep response) {
                // The list is cleared before the result is checked, so a response with another
                // return code or an empty list leaves the wheel's data empty.
                stDataList.clear();
                ArrayList<AreaInfoRep> areaInfoReps = null;
                // Reads the list matching the requested level: AREALIST, BUILDLIST or ROOMLIST.
                if("compus".equals(type)){
                    areaInfoReps = response.getAREALIST();
                }else if("building".equals(type)){
                    areaInfoReps = response.getBUILDLIST();
                }else {
                    areaInfoReps = response.getROOMLIST();
                }
                if (response != null) {
                    // Items are only shown when RETCODE equals this literal; any other code shows
                    // nothing and no message.
                    if ("AAAAAAA".equals(response.getRETCODE())) {
                        // The overlay and adapter are only set up when at least one item came
                        // back.
                        if (areaInfoReps != null && areaInfoReps.size() > 0) {
                            stDataList.addAll(areaInfoReps);
                            try {
                                rlWheelViewSelect.setVisibility(View.VISIBLE);
                                ArrayWheelUtilityAdapter adapter = new ArrayWheelUtilityAdapter(UtilitiesQueryActivity.this, stDataList,type);
                                wheelViewContext.setViewAdapter(adapter);
                                // Seven rows of the wheel are visible at once.
                                wheelViewContext.setVisibleItems(7);// 可见条目
                                if("compus".equals(type)){
                                    AreaInfoRep curmm = null;
                                    // Preselection prefers the on-screen selection, then the saved
                                    // copy if it has both id and name, and otherwise the first
                                    // item.
                                    if (areaInfoRepCompus != null) { //在界面选择初始化　以后优先级
                                        curmm = areaInfoRepCompus;
                                    }else if(saveAreaInfoRep != null && !TextUtils.isEmpty(saveAreaInfoRep.getAREAID()) &&
                                            !TextUtils.isEmpty(saveAreaInfoRep.getAREANAME())){ //界面首次加载　或者用户没有操作界面就查询　从SharedPreferences取
                                        curmm = saveAreaInfoRep;
                                    }
                                    if (curmm == null) {
                                        wheelViewContext.setCurrentItem(0);// 默认第一条
                                    } else {
                                        boolean hasIn = false;
                                        int selid = 0;
                                        // The loop does not stop at a match, so if ids repeat the
                                        // last matching index wins; an id missing from the new
                                        // list falls back to index 0.
                                        for (int i = 0; i < stDataList.size(); i++) {
                                            AreaInfoRep df = stDataList.get(i);
                                            if (df.getAREAID().equals(curmm.getAREAID())) {
                                                hasIn = true;
                                                selid = i;
                                            }
                                        }
                                        if (hasIn) {
                                            wheelViewContext.setCurrentItem(selid);
                                        } else {
                                            wheelViewContext.setCurrentItem(0);
                                        }
                                    }
                                }else if("building".equals(type)){
                                    AreaInfoRep curmm = null;
                                    // Same preselection as for campuses, matched on BUILDID.
                                    if (areaInfoRepBuiling != null) { //在界面选择初始化　以后优先级
                                        curmm = areaInfoRepBuiling;
                                    }else if(saveAreaInfoRep != null && !TextUtils.isEmpty(saveAreaInfoRep.getBUILDID()) &&
                                            !TextUtils.isEmpty(saveAreaInfoRep.getBUILDNAME())){ //界面首次加载　或者用户没有操作界面就查询　从SharedPreferences取
                                        curmm = saveAreaInfoRep;
                                    }
                                    if (curmm != null) {
                                        boolean hasIn = false;
                                        int selid = 0;
                                        for (int i = 0; i < stDataList.size(); i++) {
                                            AreaInfoRep df = stDataList.get(i);
                                            if (df.getBUILDID().equals(curmm.getBUILDID())) {
                                                hasIn = true;
                                                selid = i;
                                            }
                                        }
                                        if (hasIn) {
                                            wheelViewContext.setCurrentItem(selid);
                                        } else {
                                            wheelViewContext.setCurrentItem(0);
                                        }
                                    } else {
                                        wheelViewContext.setCurrentItem(0);
                                    }
                                }else {
                                    AreaInfoRep curmm = null;
                                    // Same preselection matched on ROOMID; after a room edit both
                                    // sources are blank, so the wheel starts at the first room.
                                    if (areaInfoRepRoom != null) { //在界面选择初始化　以后优先级
                                        curmm = areaInfoRepRoom;
                                    }else if(saveAreaInfoRep != null && !TextUtils.isEmpty(saveAreaInfoRep.getROOMID()) &&
                                            !TextUtils.isEmpty(saveAreaInfoRep.getROOMNAME())){ //界面首次加载　或者用户没有操作界面就查询　从SharedPreferences取
                                        curmm = saveAreaInfoRep;
                                    }
                                    if (curmm == null) {
                                        wheelViewContext.setCurrentItem(0);// 默认第一条
                                    } else {
                                        boolean hasIn = false;
                                        int selid = 0;
                                        for (int i = 0; i < stDataList.size(); i++) {
                                            AreaInfoRep df = stDataList.get(i);
                                            if (df.getROOMID().equals(curmm.getROOMID())) {
                                                hasIn = true;
                                                selid = i;
                                            }
                                        }
                                        if (hasIn) {
                                            wheelViewContext.setCurrentItem(selid);
                                        } else {
                                            wheelViewContext.setCurrentItem(0);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {// 没有数据区分
                            // An empty result shows a room-specific message for room queries and a
                            // general no-data message for the other levels.
                            if("roomNum".equals(type)){
                                ToastUtil.showToast(UtilitiesQueryActivity.this,getResources().getString(R.string.string_utility_select13));
                            }else {
                                ToastUtil.showToast(UtilitiesQueryActivity.this,getResources().getString(R.string.string_no_data1));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AreaListRep areaListRep) {
                super.onFailure(statusCode, headers, throwable, s, areaListRep);
                // The error message depends on whether a network connection exists: with one, the
                // server is reported as failing; without one, the network.
                if (InternetUtil.isNetWorking(UtilitiesQueryActivity.this)) {
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.string_server_error));//服务器出错
                } else {
                    ToastUtil.showToast(UtilitiesQueryActivity.this, getResources().getString(R.string.error_server_error));//网络出错
                }
            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on every key press, not only back, then leaves the default handling to finish the
        // activity on back.
        setDataLocal();
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides the soft keyboard for each given view's window; any exception is printed and ignored.
     */
    public void hideSoftInput(View[] v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            for (int i = 0; i < v.length; i++) {
                if (v != null) {
                    imm.hideSoftInputFromWindow(v[i].getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
