/*
 * Lets the user edit their nickname. onCreate loads the persisted UserInfo before initView, which
 * fills the field from it. Saving checks the trimmed text, posts an UpdateNickNameReq as JSON, and
 * on RETCODE "AAAAAAA" writes the new name back to both HBApplication and storage. The text that
 * was sent is held in user, so checkVerifyResult can apply that same value once the server accepts
 * it.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.UpdateNickNameReq;
import com.seltarix.icm.nczyxy.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 修改用户昵称
 */
public class UserUpdateNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set on every save tap and read later by checkVerifyResult. A second tap before the reply
     * arrives replaces it.
     */
    private  String user;
    private Button savedUser;
    private EditText userName;
    private ImageView btn_back;

    private ICMProgressDialog m_pDialog;
    /**
     * Read by initView, so it must be loaded before initView runs in onCreate.
     */
    private UserInfo userInfo = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_user);

        TextView title_top = (TextView) findViewById(R.id.header_white_title);
        title_top.setText(R.string.title_nick_update);
        btn_back=(ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);
        userInfo =(UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the activity's window; the callbacks
        // only hide it.
        m_pDialog.dismiss();
    }

    protected void initView(){
        userName=(EditText)findViewById(R.id.userName);
        userName.setText(userInfo.getNICKNAME());
        // Places the cursor at the end of the prefilled nickname.
        userName.setSelection(userName.getText().toString().length());

        savedUser=(Button)findViewById(R.id.savedUser);
        savedUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.savedUser:
                View focusView=null;
                boolean cancel = false;
                 // Because the text is trimmed, input made only of whitespace counts as empty.
                 user=userName.getText().toString().trim();
                if (TextUtils.isEmpty(user)) {
                    ToastUtil.showToast(this, R.string.error_empty_usrName,
                            Toast.LENGTH_SHORT);
                    focusView=userName;
                    cancel=true;

                }else if(!user.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$"))
                {
                    ToastUtil.showToast(this, getString(R.string.string_nickname_error), Toast.LENGTH_SHORT);
                    focusView=userName;
                    cancel=true;
                }

                if(cancel)
                {
                    // focusView is always set in a branch that sets cancel, so it is not null
                    // here.
                    focusView.requestFocus();
                }
                else
                {
                    final UpdateNickNameReq nickNameReq = new UpdateNickNameReq();
                    nickNameReq.setMOBILE(HBApplication.getMOBILENO());
                    nickNameReq.setNICKNAME(user);
                    hideSoftInput(new View[]{userName});
                    verifyCard(nickNameReq);
                }
                break;
        }
    }

    /**
     * Sends the nickname update as JSON. Both callbacks hide the dialog; only a success reply goes
     * on to checkVerifyResult.
     */
    public void verifyCard(UpdateNickNameReq nickNameReq) {
        m_pDialog.show();
        AsyncHttpHelper httpHelper = AsyncHttpHelper.getInstance();
        final Gson gson = new Gson();
        String req = gson.toJson(nickNameReq);

        httpHelper.post(this, HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(this, "updateUser_url"), req,
                new HttpCallBack<UpdateNickNameRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString,
                                          UpdateNickNameRsp response) {
                        // hide rather than dismiss, so the same dialog can be shown again on the
                        // next save.
                        m_pDialog.hide();
                        checkVerifyResult(response);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, Throwable arg2,
                                          String responseString, UpdateNickNameRsp response) {
                        super.onFailure(arg0, headers, arg2, responseString, response);
                        m_pDialog.hide();
                    }
                });

    }
    private void checkVerifyResult(UpdateNickNameRsp response) {

        String RESPCODE = response.getRETCODE();
        // Success updates the in-memory UserInfo, HBApplication and storage, in that order, and
        // then closes the screen.
        if (RESPCODE.equals("AAAAAAA")) {
            userInfo.setNICKNAME(user);
            HBApplication.setUserInfo(userInfo);//更新应用中的对象信息
            SharedPreferencesUtil.saveCLS1("login", "UserInfo", userInfo);

            ToastUtil.showToast(UserUpdateNameActivity.this, R.string.update_userName_success, Toast.LENGTH_SHORT);
            finish();
        } else {
            // An empty code, or one with no mapped message, gives no feedback and leaves the
            // screen open for another try.
            if (!TextUtils.isEmpty(RESPCODE)) {
                String msgDesc = SharedPreferencesUtil.getErrorCode(RESPCODE);
                if (!TextUtils.isEmpty(msgDesc)) {
                    ToastUtil.showToast(UserUpdateNameActivity.this, msgDesc, Toast.LENGTH_SHORT);
                }

            }
        }

    }
    /**
     * Hides the keyboard once for each given view, using that view's window token.
     */
    public void hideSoftInput(View[] views)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for(int i = 0; i < views.length; i++)
        {
            imm.hideSoftInputFromWindow(views[i].getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

}
