/*
 * An Android screen where a resident invites either a person or a car, depending on two permission
 * flags passed in the launching Intent. onCreate reads the extras, shows one or both input panels,
 * and wires the radio group, date picker and submit buttons. On the person path, complete() checks
 * the name, phone and reason and hands them back to the caller as result extras. On the car path,
 * picking a start time fills in the end time. inviteCar() then checks the fields, turns both times
 * into yyyyMMddHHmmss, and invite() posts the record as JSON before opening the result screen.
 * onCreate sets now and CARPERIOD before it builds the pickers, because the start picker reads
 * both.
 */
package com.seltarix.icm.nczyxy.access;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.activity.InviteResultActivity;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.datepicker.CustomDatePicker;
import com.seltarix.icm.nczyxy.entity.req.InviteCar;
import com.seltarix.icm.nczyxy.entity.resp.LoginRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raised to API level N because android.icu.text.SimpleDateFormat, used for all date formatting
 * here, exists only from API 24.
 */
@TargetApi(Build.VERSION_CODES.N)
public class VisitorInputActivity extends BaseActivity {
    /**
     * Car-panel inputs; the person panel uses editText, et_visitor_phone and et_visite_reason
     * instead.
     */
    EditText edtCarName;//访客姓名
    EditText edtCarPhone;
    EditText edtCarNum;
    TextView edtStartTime;
    TextView edtEndTime;
    EditText edtCarReason;

    /**
     * customDatePicker1 fills the start time and derives the end; customDatePicker2 writes the end
     * time as chosen.
     */
    CustomDatePicker customDatePicker1;
    CustomDatePicker customDatePicker2;
    /**
     * Current time as yyyy-MM-dd HH:mm, set once in onCreate and used as the earliest selectable
     * time in both pickers.
     */
    String now;
    private EditText editText;
    private TextView tvSex;
    /**
     * Filled from string resources in onCreate; getSelectPostion compares the sex label against
     * them, so they must be loaded before the gender dialog or complete() runs.
     */
    public String STR_MALE= "";
    public String STR_FEMALE= "";
    private int whichSelect =0;
    private TextView tv_time;
    private int INVITE_TYPE = 0;

    @SuppressLint("NewApi")
    private String getNextDate(Date d){

        Date date = new Date( d.getTime()+1000*60*60*24);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nextDay = sdf.format(date);//把下一天赋值给String
        return nextDay;
    }

    private EditText et_visitor_phone;//访客电话
    private EditText et_visite_reason;
    private RelativeLayout rl_car_visit_parent;//车辆访问时装的控件
    private RelativeLayout rl_person_visit;//人员访问时装的控件
    private RadioGroup radiogroup_parent;
    private RadioButton radio_person_invite;
    private RadioButton radio_car_invite;
    private TextView header_white_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_input);
        // Status-bar tinting needs the translucent status flag, which exists only on KitKat and
        // later.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);//通知栏所需颜色
        }
        edtCarName=(EditText) findViewById(R.id.edt_car_name);
        edtCarPhone=(EditText) findViewById(R.id.edt_car_phone);
        edtCarNum=(EditText)findViewById(R.id.edt_car_num);
        edtCarReason=(EditText)findViewById(R.id.edt_car_reasons);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Captured before initDatePicker1/2 run, since both pass it as the picker's lower bound.
        now = sdf.format(new Date());
        STR_MALE = getResources().getString(R.string.string_eccess_man);
        STR_FEMALE = getResources().getString(R.string.string_eccess_woman);
        initTitle();
        Intent i=getIntent();
        TextView tv_room_number =(TextView)findViewById(R.id.tv_room_number);
        String str_room = i.getStringExtra("doorNumber");
        String str_time = i.getStringExtra("endTime");//访客时间
        String str_car_power=i.getStringExtra("CARPOWER");
        // Car visit duration in minutes; initDatePicker1 falls back to one hour when it is missing
        // or not a number.
        CARPERIOD = i.getStringExtra("CARPERIOD");
        String visitor_power = getIntent().getStringExtra("visitorPower");//访客权限
        tv_room_number.setText(str_room);

        tvSex = (TextView) findViewById(R.id.tv_sex_name);

        editText=(EditText)this.findViewById(R.id.edt);
        tv_time=(TextView) this.findViewById(R.id.tv_time);
        et_visitor_phone = (EditText)this.findViewById(R.id.et_visitor_phone);//访客电话用户输入
        et_visite_reason = (EditText)this.findViewById(R.id.et_visite_reason);//用户输入访客事由
        rl_car_visit_parent = (RelativeLayout)findViewById(R.id.rl_car_visit_parent);
        rl_person_visit = (RelativeLayout)findViewById(R.id.rl_person_visit);
        radiogroup_parent = (RadioGroup)findViewById(R.id.radiogroup_parent);
        radio_person_invite = (RadioButton)findViewById(R.id.radio_person_invite);
        radio_car_invite = (RadioButton)findViewById(R.id.radio_car_invite);
        header_white_title = (TextView)findViewById(R.id.header_white_title);
        // The endTime extra is substituted into a resource format string; with no value the line
        // is hidden entirely.
        if(!TextUtils.isEmpty(str_time)){
            tv_time.setText(String.format(getResources().getString(R.string.string_eccess_invite_title),str_time));
        }else{
            tv_time.setVisibility(View.GONE);
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        setEditTextInhibitInputSpace(editText);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        setEditTextInhibitInputSpace(editText);
        // Both flags "1" shows the radio group so the user can switch panels. Otherwise the static
        // header names the single allowed mode. With neither flag "1", the panels keep their
        // layout visibility.
        if("1".equals(str_car_power)&&"1".equals(visitor_power)){//全部显示
            radiogroup_parent.setVisibility(View.VISIBLE);
            header_white_title.setVisibility(View.GONE);
            radio_person_invite.setText(getResources().getString(R.string.string_visitor_invite));
            radio_car_invite.setText(getResources().getString(R.string.string_car_invite));
        }else{
            radiogroup_parent.setVisibility(View.GONE);
            header_white_title.setVisibility(View.VISIBLE);
            if("1".equals(str_car_power)){//显示车辆邀请
                header_white_title.setText(getResources().getString(R.string.string_car_invite));
                rl_car_visit_parent.setVisibility(View.VISIBLE);
                rl_person_visit.setVisibility(View.GONE);
            }
            // Checked after the car flag, so if this branch runs its title wins.
            if("1".equals(visitor_power)){//显示访客邀请
                header_white_title.setText(getResources().getString(R.string.string_visitor_invite));
                rl_person_visit.setVisibility(View.VISIBLE);
            }
        }

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        setEditTextInhibitInputSpace(editText);
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the visitor-name field right away.
        inputManager.showSoftInput(editText, 0);
        initDatePicker1();
        initDatePicker2();
        findViewById(R.id.rlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPickUserGendar();
            }
        });

        findViewById(R.id.qr_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete();
            }
        });

        radiogroup_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.radio_person_invite){
                    rl_car_visit_parent.setVisibility(View.GONE);
                    rl_person_visit.setVisibility(View.VISIBLE);
                    INVITE_TYPE = 0;
                }else if(i ==R.id.radio_car_invite){
                    rl_car_visit_parent.setVisibility(View.VISIBLE);
                    rl_person_visit.setVisibility(View.GONE);
                    INVITE_TYPE = 1;
                }
            }
        });
        //-----------车辆访问的逻辑-----start-------------
        edtStartTime = (TextView) findViewById(R.id.edt_car_start_time);
        edtEndTime = (TextView) findViewById(R.id.edt_car_end_time);
        // Only the start field opens a picker; the end time is always derived from it by the start
        // picker's handler.
        findViewById(R.id.edt_car_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDatePicker1.show(now);
            }
        });
        // Tapping the end field just shows a toast saying only the start time can be chosen.
        findViewById(R.id.edt_car_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast(VisitorInputActivity.this,"只能选择开始时间!");
            }
        });

        findViewById(R.id.tv_car_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteCar();
            }
        });
        //-----------车辆访问的逻辑-----end-------------
        radiogroup_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.radio_person_invite){
                    rl_car_visit_parent.setVisibility(View.GONE);
                    rl_person_visit.setVisibility(View.VISIBLE);
                    radio_person_invite.setTextColor(getResources().getColor(R.color.color_d31625));
                    radio_car_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
                }else if(i ==R.id.radio_car_invite){
                    rl_car_visit_parent.setVisibility(View.VISIBLE);
                    rl_person_visit.setVisibility(View.GONE);
                    radio_person_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
                    radio_car_invite.setTextColor(getResources().getColor(R.color.color_d31625));
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, whose message is shown as a toast. The
     * time comparison rejects codes 1 (end before start) and 2 (equal). Code 0, an unparseable
     * time, is not rejected here. Only when every check passes does the request go out, and the
     * early return skips the toast.
     */
    public void inviteCar(){
        String visitName =edtCarName.getText().toString();
        String visitPhone =  edtCarPhone.getText().toString();
        String carNo = edtCarNum.getText().toString();
        String carReason = edtCarReason.getText().toString();
        String startTime = edtStartTime.getText().toString();
        String endTime = edtEndTime.getText().toString();
        String showString="";
        if("".equals(visitName)){
            showString="访客姓名不能为空！";
        }else if("".equals(visitPhone)){
            showString="电话号码不能为空！";
        }else if(!isChinaPhoneLegal(visitPhone)){
            showString="请输入正确的手机号！";
        }else if("".equals(startTime)){
            showString="开始时间不能为空！";
        }else if("".equals(endTime)){
            showString="结束时间不能为空！";
        }else if(getTimeCompareSize(startTime,endTime)==1||getTimeCompareSize(startTime,endTime)==2){
            showString="结束时间必须大于开始时间！";
        }else if("".equals(carNo)){
            showString="车牌号不能为空！";
        }else if(!isCarnumberNO(carNo)){
            showString="请输入正确的车牌号！";
        }else if("".equals(carReason)){
            showString="访客事由不能为空！";
        } else{
            InviteCar inviteCar = new InviteCar();
            // The caller's account ID comes from the UserInfo object stored under
            // "login"/"UserInfo" in shared preferences and is sent as CUSTID.
            UserInfo userInfo_car = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            inviteCar.setVISITNAME(visitName);
            inviteCar.setVISITPHONE(visitPhone);
            inviteCar.setVISITEVENT(carReason);
            inviteCar.setCARNO(carNo);
            inviteCar.setCUSTID(userInfo_car.getACCID());
            // The fields hold yyyy-MM-dd HH:mm, so ":00" seconds is appended to match parse()'s
            // pattern. For example, a 10:30 start becomes a string ending in "103000".
            String beginDate = parse(startTime+":00");
            String endDate = parse(endTime+":00");
            inviteCar.setBEGINDATE(beginDate);
            inviteCar.setENDDATE(endDate);
            invite(inviteCar);
            return;
        }
        ToastUtil.showToast(VisitorInputActivity.this,showString);
    }
    /**
     *判断车牌号是否正确
     */
    public static boolean isCarnumberNO(String carnumber){
        if(TextUtils.isEmpty(carnumber)) return false;
        String carnumRegex = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}" +
                "(([0-9]{5}[DF])|([DF]([A-HJ-NP-Z0-9])[0-9]{4})))|" +
                "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}" +
                "[A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]{1})";
        if (carnumber.matches(carnumRegex)){
            return true;
        }else{
            return false;
        }
    }


    /**
     * @param beginTime :开始时间,格式yyyy-MM-dd HH:mm
     * @param endTime ：结束时间，格式yyyy-MM-dd HH:mm
     * @return 比较结果，int整型  1.开始时间大于结束时间 2.开始时间等于结束时间 3.开始时间小于结束时间 0.解析失败
     */
    public static int getTimeCompareSize(String beginTime,String endTime){
        int i = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt1=null;
        Date dt2=null;
        try {
            dt1 = sdf.parse(beginTime);
            dt2 = sdf.parse(endTime);
            if (dt2.getTime() < dt1.getTime()) {
                //开始时间大于结束时间
                return 1;
            } else if (dt2.getTime() == dt1.getTime()) {
                //开始时间等于结束时间
                return 2;
            } else if (dt2.getTime() > dt1.getTime()) {
                //开始时间小于结束时间
                return 3;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }


    /**
     *效验手机号码的正则表达式
     * @param mobileNum
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isChinaPhoneLegal(String mobileNum) throws PatternSyntaxException {
        String phoneRegex = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern p = Pattern.compile(phoneRegex);
        Matcher m = p.matcher(mobileNum);
        return m.matches();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.N)
    public static String parse(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date= sdf.parse(strDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Gson serialises the InviteCar and posts it to the server base URL plus trans/addRecordUrl.
     * Success is decided from the raw response body's RETCODE, not from the parsed LoginRsp. Any
     * other code shows a server-error toast. A body without RETCODE or not in JSON throws
     * JSONException, which is only printed, so the user sees nothing.
     */
    public void invite(final InviteCar inviteCar){
        String postStr = new Gson().toJson(inviteCar);

        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + "trans/addRecordUrl", postStr, new HttpCallBack<LoginRsp>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s, LoginRsp loginRsp) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if("AAAAAAA".equals(jsonObj.getString("RETCODE"))){//邀请成功
                        startActivity(new Intent(VisitorInputActivity.this,InviteResultActivity.class));
                        // Closing this screen after starting the result screen keeps the form off
                        // the back stack.
                        finish();
                    }else{
                        ToastUtil.showToast(VisitorInputActivity.this, "服务器异常！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, LoginRsp loginRsp) {
                // Failure handling is left entirely to the base callback.
                super.onFailure(i, headers, throwable, s, loginRsp);
            }
        });
    }
    /**
     * Minutes string from the Intent's CARPERIOD extra; empty until onCreate reads it.
     */
    String CARPERIOD = "";
    /**
     * 初始化时间控件
     */
    @SuppressLint("NewApi")
    private void initDatePicker1() {
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The start picker fills both fields: the end is the start plus the car period.
                // With CARPERIOD "30", period is 30*60*1000 = 1,800,000 ms, so a 10:00 start gives
                // a 10:30 end.
                edtStartTime.setText(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                int period = 3600000;
                try{
                    // Integer.parseInt throws on null or non-numeric text; the empty catch keeps
                    // the default of 3,600,000 ms (one hour).
                    period = Integer.parseInt(CARPERIOD)*60*1000;
                }catch(Exception e){

                }
                try {
                    Date date = sdf.parse(time);
                    String addTime = sdf.format(new Date(date.getTime() + period));//结束时间 = 开始时间 + 时长
                    edtEndTime.setText(addTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, now, getPickerEndDate()); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker1.showSpecificTime(true); // 显示时和分
        customDatePicker1.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Upper bound for the start picker: the later of a fixed cutoff and 23:59 tomorrow. Comparing
     * the strings works because both are zero-padded yyyy-MM-dd HH:mm, so text order matches time
     * order.
     */
    private String getPickerEndDate() {
        String fixedEnd = "2027-10-14 23:59";
        String nextDayEnd = getNextDate(new Date()) + " 23:59";
        return fixedEnd.compareTo(nextDayEnd) >= 0 ? fixedEnd : nextDayEnd;
    }
    /**
     * 初始化时间控件
     */
    @SuppressLint("NewApi")
    private void initDatePicker2() {
        // Sets the end field straight from the chosen time, without adding the period, and its
        // upper bound is only the fixed cutoff.
        customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                edtEndTime.setText(time);
            }
        }, now, "2027-10-14 23:59"); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker2.showSpecificTime(true); // 显示时和分
        customDatePicker2.setIsLoop(true); // 允许循环滚动
    }

    /**
     * setFilters replaces every filter on the field, so after this call the field has exactly
     * these three, including a 10-character cap. Returning "" from a filter drops the inserted
     * text; returning null keeps it as typed.
     */
    public static void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter=new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops only an insertion that is exactly one space; a pasted chunk with spaces
                // inside passes this filter.
                if(source.equals(" ")) return "";
                return null;
            }
        };
        InputFilter filter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern =Pattern.compile(speChat);
                Matcher matcher=pattern.matcher(charSequence.toString());//这个是对要检验的字符串进行匹配，返回一个matcher对象
                // If the inserted chunk contains any listed ASCII or full-width punctuation, the
                // whole chunk is rejected, not just the offending character.
                if(matcher.find()) {
                    return "";
                }
                return null;
            }
        };

        editText.setFilters(new InputFilter[]{filter,filter2,new InputFilter.LengthFilter(10)});//第三个过滤条件为限制最大字符长度的
    }
    /**
     * Person-invite path. It validates name, phone and reason in order, showing the first failure
     * as a toast. On success it returns the values as extras with RESULT_OK to whatever activity
     * started this one for a result, and closes the screen.
     */
    public void complete(){
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtil.showToast(this, getResources().getString(R.string.string_eccess_invite_name));
        } else if (TextUtils.isEmpty(et_visitor_phone.getText().toString().trim())) {
            ToastUtil.showToast(this, getResources().getString(R.string.error_empty_mobile));
        }else if (!Pattern.compile("^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$").matcher(et_visitor_phone.getText().toString())
                .matches()) {
            ToastUtil.showToast(this, getResources().getString(R.string.lable_pre_phone_error));
        } else if (TextUtils.isEmpty(et_visite_reason.getText().toString().trim())) {
            ToastUtil.showToast(this, getResources().getString(R.string.string_visitor_reason_error));
        }else{
            String reason= et_visite_reason.getText().toString();
            // Length is measured on the untrimmed reason, so surrounding spaces count toward the
            // 32-character limit.
            if(reason.length()>32||reason.length()<1){
                ToastUtil.showToast(this, getResources().getString(R.string.string_visitor_record_dialog));
                return;
            }
            Intent it = new Intent();
            it.putExtra("name", editText.getText().toString());
            // Sex is passed as the string "1" or "2" from getSelectPostion, not as the displayed
            // label.
            it.putExtra("sex",""+getSelectPostion(tvSex.getText().toString()));
            it.putExtra("phone",et_visitor_phone.getText().toString());
            it.putExtra("reason", reason);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

    private void doPickUserGendar() {

        // Preselects the dialog option from the current label. The chosen index from the gendar
        // array is then stored back in whichSelect.
        whichSelect = getSelectPostion(tvSex.getText().toString());
        SexOptionDialog.showAlert(this, getResources().getString(R.string.string_sex),
                getResources().getStringArray(R.array.gendar), null, new SexOptionDialog.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        tvSex.setText(getResources().getStringArray(R.array.gendar)[which]);
                        whichSelect = which;
                    }
                }, whichSelect);
    }

    /**
     * Maps the shown label to a code: the female label gives 2, and every other value, empty
     * included, gives 1.
     */
    private int getSelectPostion(String value){
        if(TextUtils.isEmpty(value)){
            return 1;
        }else if(value.equals(STR_MALE)){
            return 1;
        }else if(value.equals(STR_FEMALE)){
            return 2;
        }else{
            return 1;
        }
    }
    public void initTitle(){
        // Only the back button is wired; it closes the screen without returning a result.
        RelativeLayout title=(RelativeLayout) findViewById(R.id.title);
        ImageView iv_back=(ImageView) findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static final String STR_NONE="1";
}
