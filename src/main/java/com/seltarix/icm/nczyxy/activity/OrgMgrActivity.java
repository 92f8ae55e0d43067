/*
 * Shows the account's organizations fetched from the server and lets the user add one, make one
 * the default, or delete one, keeping the current-organization fields on HBApplication in step
 * with the choice. Each resume rebinds the buttons and posts a query whose callback rebuilds
 * orgList, moves the organization matching the stored name to the top, marks it default and
 * reloads account details through getUserInfo. Tapping a row opens a menu popup whose listener
 * also serves the confirm popup, so the delete confirmation posts a delete request for the same
 * position. If the list ends up empty, preferences are wiped, prefsCleared stops onPause from
 * writing them back, and the login screen opens. onPause saves the selection, sets the default
 * payment card and cancels pending requests.
 */
package com.seltarix.icm.nczyxy.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.OrgListAdapter;
import com.seltarix.icm.nczyxy.bean.AccountOrg;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ConfirmPopWindow;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.OrgMgrPopWindow;
import com.seltarix.icm.nczyxy.entity.req.AccInfoReq;
import com.seltarix.icm.nczyxy.entity.req.ORGID;
import com.seltarix.icm.nczyxy.entity.req.OrgDelReq;
import com.seltarix.icm.nczyxy.entity.req.OrgQueryReq;
import com.seltarix.icm.nczyxy.entity.resp.AccInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.entity.resp.OrgQueryRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 机构管理 类
 */
public class OrgMgrActivity extends BaseActivity implements OrgListAdapter.OrgItemClickCallback {

	/**
	 * The adapter holds this same list, so every change made here or in the HTTP callbacks must be
	 * followed by adapter.notifyDataSetChanged() before the ListView shows it.
	 */
	LinkedList<AccountOrg> orgList = new LinkedList<AccountOrg>(); // 列表数据
	private OrgListAdapter adapter;
	private ListView lvOrgList;
	private ImageView ivAdd;
	/**
	 * Shown before each request and hidden in that request's success and failure callbacks.
	 */
	private ICMProgressDialog m_pDialog; // 进度条
	/**
	 * Created in the menu's delete case and dismissed in the confirm case of the same listener.
	 */
	ConfirmPopWindow confirmWindow;
	OrgMgrPopWindow menuWindow;
	/**
	 * Organization id at creation time, compared with the current one when the back button is
	 * pressed.
	 */
	private String initOrgId ="";
	/**
	 * Set to true just before preferences are cleared, so that the onPause triggered by finish()
	 * does not write the default keys back.
	 */
	private boolean prefsCleared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_org_mgr);
		((TextView)findViewById(R.id.tab_title_text)).setText(R.string.title_agency_setting);

		m_pDialog = new ICMProgressDialog(this);


		ivAdd = (ImageView) findViewById(R.id.btn_add);
		ivAdd.setVisibility(View.VISIBLE);

		// Passing this as the callback sends row taps to onClick(int).
		adapter = new OrgListAdapter(this, orgList, this);

		lvOrgList = (ListView) findViewById(R.id.org_list);
		lvOrgList.setAdapter(adapter);
		// Captured in onCreate rather than onResume, so returning from OrgAddActivity does not
		// move the baseline used by the back button.
		initOrgId=HBApplication.getOrgId();


	}

	@Override
	public void onResume() {
		super.onResume();

		bindView();

		// Refetched on every resume, so an organization added in OrgAddActivity shows up when the
		// user comes back.
		getOrgList();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onPause() {
		super.onPause();

		// Saves the current selection as the startup default each time the screen is left, unless
		// the preferences were cleared. Each key is written with its own apply().
		if (!prefsCleared) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("DEFAULT_ORGID", HBApplication.getOrgId()).apply();
		prefs.edit().putString("DEFAULT_ORG_NAME", HBApplication.getOrgName()).apply();
		prefs.edit().putString("DEFAULT_ACCID", HBApplication.getAccId()).apply();
		prefs.edit().putString("DEFAULT_ORG_OL_AID", HBApplication.getOrgOnLineAID()).apply();
		prefs.edit().putString("DEFAULT_ORG_OFF_AID", HBApplication.getOrgOfflineAID()).apply();
		prefs.edit().putString("ACCNAME",HBApplication.getUserInfo().getACCNAME()).apply();
		}

		// hceClient start
		DBContents.getInstance();
		// The table-creation statement runs before the token lookup so that getTokenPan has a
		// table to read.
		DBManager.openDB(OrgMgrActivity.this);
		DBManager.db.execSQL(DBContents.TABLE_CREATE);
		// Any exception from the lookup or the card client is printed and swallowed, so onPause
		// still reaches the request cancellation below.
		try {
			String tokenPan = DBContents.getTokenPan(this);
			if (tokenPan!=null){
				// The value is lowercased before the comparison, and a value equal to the literal
				// 000000 is not passed to the card client.
				tokenPan = tokenPan.toLowerCase();
				if (!tokenPan.equals("000000")) {
					YikatongClient.setDefaultPaymentCard(this, tokenPan);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//hceClient end

		AsyncHttpHelper asyncHttpHelper = AsyncHttpHelper.getInstance();
		// Cancels the requests posted with this activity as their context, which covers the query,
		// delete and account-info calls made here.
		asyncHttpHelper.cancelRequest(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity.
		m_pDialog.dismiss();
	}

	/**
	 * 初始化控件
	 */
	private void bindView() {
		// Adding happens in OrgAddActivity; the list here refreshes when onResume runs on return.
		ivAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrgMgrActivity.this, OrgAddActivity.class);
				startActivity(intent);
			}
		});

		((ImageView)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newOrgId = HBApplication.getOrgId();
				// The flag is true only when the selection changed during this visit, e.g. "A" at
				// creation and "B" now gives true, while "A" and "A" gives false.
				HBApplication.setNewNoticeTag(!initOrgId.equals(newOrgId));
				finish();
			}
		});
	}

	/**
	 * 删除机构信息
	 * 
	 * @param reqBean
	 *            请求数据
	 * @param position
	 *            列表 位置
	 * @param defaultOrg
	 *            被删除的机构
	 */
	private void deleteOrgs(OrgDelReq reqBean, final int position, final AccountOrg defaultOrg) {
		// Posts a delete for one organization and, on success, removes it from the list by index,
		// choosing a new default if needed.
		final Gson gson = new Gson();
		String req_content = gson.toJson(reqBean);
		m_pDialog.show();
		// 构造请求参数

		AsyncHttpHelper asyncHttpHelper = AsyncHttpHelper.getInstance();
		// The endpoint is HBApplication.REQURL followed by the path configured under the key
		// delOrg_url.
		asyncHttpHelper.post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(OrgMgrActivity.this, "delOrg_url"), req_content,
				new HttpCallBack<BaseRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseRsp responseObject) {

						BaseRsp result = responseObject;
						String retcode = result.getRETCODE();
						m_pDialog.hide();
						// Only this return code counts as success; any other code just hides the
						// dialog and leaves the list untouched.
						if (retcode.equals("AAAAAAA")) {
							ToastUtil.showToast(OrgMgrActivity.this, R.string.success_del_org_account,
									Toast.LENGTH_SHORT);

							// Removal is by index, so it relies on the list not having been
							// rebuilt since the menu was opened for this position.
							orgList.remove(position);

							// If the deleted entry was the default and others remain, the new
							// first entry becomes default, e.g. deleting A from [A*, B, C] leaves
							// [B*, C] with the application fields pointing at B.
							if (orgList.size() > 0 && defaultOrg.isISDEFAULT()) {

								AccountOrg firstOrg = orgList.get(0);
								firstOrg.setISDEFAULT(true);
								HBApplication.setOrgId(firstOrg.getORGID());
								HBApplication.setOrgName(firstOrg.getORGNAME());
								HBApplication.setAccId(firstOrg.getACCID());
								HBApplication.setOrgOfflineAID(firstOrg.getAPPIDOF());
								HBApplication.setOrgOnLineAID(firstOrg.getAPPIDOL());

								getUserInfo();
							}
							adapter.notifyDataSetChanged();

                            // When the last organization is gone, preferences are cleared, this
                            // screen and the main screen close, and the login screen starts.
                            if (orgList.size() == 0) {
                                prefsCleared = true;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OrgMgrActivity.this);
                                prefs.edit().clear().apply();
                                finish();

                                if (MainActivity.instance != null) MainActivity.instance.finish();

                                startActivity(new Intent(OrgMgrActivity.this, LoginActivity.class));

                            }
                            
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseRsp errorResponse) {
						m_pDialog.hide();
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}
				});
	}

	/**
	 * 异步方式 从服务获取机构列表
	 */
	private void getOrgList() {
		// Queries the organizations linked to the user's mobile number and token, then rebuilds
		// the list.
		m_pDialog.show();

		OrgQueryReq reqBody = new OrgQueryReq();
		reqBody.setMOBILE(HBApplication.getMOBILENO());
		reqBody.setToken(HBApplication.getToken());

		Gson gson = new Gson();
		String reqContent = gson.toJson(reqBody);

		AsyncHttpHelper asyncHttpHelper = AsyncHttpHelper.getInstance();
		asyncHttpHelper.post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(OrgMgrActivity.this, "queryOrg_url"), reqContent,
				new HttpCallBack<OrgQueryRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, OrgQueryRsp response) {

						checkQueryResult(response);

						m_pDialog.hide();
					}

					/**检查返回数据
					 * @param response
					 */
					private void checkQueryResult(OrgQueryRsp response) {
						// Cleared first so a repeated query does not append duplicates; on an
						// error code the list stays empty while the activity finishes.
						orgList.clear();

						String retcode = response.getRETCODE();

						// Records whether any returned organization matched the stored
						// organization name.
						Boolean moveToZero = false;
						if (retcode.equals("AAAAAAA")) {
							List<AccountOrg> rsplist = response.getRESLIST();

							if (rsplist.size() > 0) { // 有数据返回

								for (AccountOrg org : rsplist) { // 将默认机构放置在第一位
									// Matching is by ORGNAME, not ORGID. Each match goes to index
									// 0 and triggers getUserInfo, so with several matches the last
									// one ends up first. Example: [X, Y, Z] with stored name Y
									// gives [Y*, X, Z].
									if (org.getORGNAME().equals(HBApplication.getOrgName())) {
										org.setISDEFAULT(true);
										orgList.add(0, org);
										moveToZero = true;

										HBApplication.setOrgId(org.getORGID());
										HBApplication.setOrgName(org.getORGNAME());
										HBApplication.setAccId(org.getACCID());
										HBApplication.setOrgOfflineAID( org.getAPPIDOF());
										HBApplication.setOrgOnLineAID( org.getAPPIDOL());


										getUserInfo();
									} else {
										org.setISDEFAULT(false);
										orgList.add(org);
									}

									// Notified inside the loop, once per added entry.
									adapter.notifyDataSetChanged();
								}

								if (!moveToZero) {
									 // 如果并没有找到存储的机构ID，选择列表中第一位做为新的默认值；
									AccountOrg firstOrg = rsplist.get(0);
									firstOrg.setISDEFAULT(true);
									HBApplication.setOrgId(firstOrg.getORGID());
									HBApplication.setOrgName(firstOrg.getORGNAME());
									HBApplication.setAccId(firstOrg.getACCID());
									HBApplication.setOrgOfflineAID( firstOrg.getAPPIDOF());
									HBApplication.setOrgOnLineAID( firstOrg.getAPPIDOL());

									getUserInfo();

								}

							} else if (rsplist.size() == 0) {
                                // An empty response triggers the same clear-and-log-in path as
                                // deleting the last organization.
                                prefsCleared = true;

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OrgMgrActivity.this);
                                prefs.edit().clear().apply();
                                finish();

                                if (MainActivity.instance != null) MainActivity.instance.finish();

                                startActivity(new Intent(OrgMgrActivity.this, LoginActivity.class));

							}

						} else {
							// Any other return code shows a toast and closes the screen.
							ToastUtil.showToast(OrgMgrActivity.this, R.string.fetch_org_info_failed, Toast.LENGTH_SHORT);
							finish();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, OrgQueryRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

						// The dialog is hidden after the base class's failure handling has run.
						m_pDialog.hide();
					}
				});
	}

	/**
	 * 从列表中删除某条记录， 同时以动画的方式删除item
	 * 
	 * @param position
	 */
	public void deleteOrg(final int position) {

		/** 获取某个 listView 中的item */
		final int firstVisibleItemPos = lvOrgList.getFirstVisiblePosition();
		// Fades the removed row and slides every visible row below it up by one row's height; the
		// data changes only when the animation ends.
		List<Animator> animations = new ArrayList<Animator>();

		// 设置移除元素 渐隐的动画
		View removal = lvOrgList.getChildAt(position - firstVisibleItemPos);
		// The negative offset is one row plus one divider, e.g. a 120 px row and a 2 px divider
		// give -122.
		int topMargin = -removal.getHeight() - lvOrgList.getDividerHeight();
		animations.add(ObjectAnimator.ofFloat(removal, "alpha", 1f, 0f));

		// 设置其他元素向上平移的动画
		for (int i = position - firstVisibleItemPos + 1; i < lvOrgList.getChildCount(); i++) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(lvOrgList.getChildAt(i), "translationY", 0, topMargin);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setStartDelay(0);
			animations.add(animator);
		}

		AnimatorSet delAllAnimators = new AnimatorSet();
		delAllAnimators.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 从数据中移除该项
				orgList.remove(position);

				// 恢复所有视图的状态
				for (int i = 0; i < lvOrgList.getChildCount(); i++) {
					View child = lvOrgList.getChildAt(i);
					child.setAlpha(1);
					child.setTranslationY(0);
				}

				// If the removed row was the default, the first remaining row gets the default
				// flag. Only the flag changes here; the HBApplication fields are not touched.
				Boolean hasDefaultOrg = false;
				for (AccountOrg org : orgList) {
					if (org.isISDEFAULT())
						hasDefaultOrg = true;
				}
				if (!hasDefaultOrg && orgList.size() > 0)
					orgList.get(0).setISDEFAULT(true);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		delAllAnimators.playTogether(animations);
		delAllAnimators.start();
	}

	/**
	 * Called by the adapter with the tapped row's position. The listener built here captures that
	 * position and is shared by the menu popup and the confirm popup it opens.
	 */
	@Override
	public void onClick(final int position) {

		// 为弹出窗口实现监听类
		View.OnClickListener itemsOnClick = new View.OnClickListener() {

			public void onClick(View v) {
				// The menu is dismissed first for every button, including the confirm button,
				// whose click also arrives here.
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.ll_menu1: // 设置默认
				{
					// Makes the tapped organization current on the application and marks it as the
					// only default.
					AccountOrg defaultOrg = orgList.get(position);
					HBApplication.setOrgId(defaultOrg.getORGID());
					HBApplication.setOrgName(defaultOrg.getORGNAME());
					HBApplication.setAccId(defaultOrg.getACCID());
					HBApplication.setOrgOfflineAID( defaultOrg.getAPPIDOF());
					HBApplication.setOrgOnLineAID(defaultOrg.getAPPIDOL());
					defaultOrg.setISDEFAULT(true);

					for (AccountOrg org : orgList) {
						// Every entry other than the chosen one is cleared.
						if (org != defaultOrg)
							org.setISDEFAULT(false);
					}

					// Reloads account details for the newly chosen organization.
					getUserInfo();
					adapter.notifyDataSetChanged();

					break;
				}
				case R.id.ll_menu2: // 删除
				{

					AccountOrg org = orgList.get(position);
					final String message;

					// Deleting the last remaining organization adds string_20 to the prompt;
					// otherwise the prompt is string_19, the name and "?".
					if (orgList.size() == 1) {
						message = getString(R.string.string_19) + org.getORGNAME() + getString(R.string.string_20) + "?";
						// The confirm popup gets this same listener, so its confirm button lands
						// in the ll_confirm case below with the same position.
						confirmWindow = new ConfirmPopWindow(OrgMgrActivity.this, this, message);
					} else {
						message = getString(R.string.string_19) + org.getORGNAME() + "?";
						confirmWindow = new ConfirmPopWindow(OrgMgrActivity.this, this, message);
					}

					confirmWindow.showAtLocation((View) findViewById(R.id.layout_orgMgr_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;
				}
				case R.id.ll_confirm: // 确认删除
				{

					AccountOrg org = orgList.get(position);

					OrgDelReq reqBody = new OrgDelReq();
					reqBody.setMOBILE(HBApplication.getMOBILENO());

					List<ORGID> orgs = new ArrayList<ORGID>(); // 需要删除的机构

					// The request names exactly one organization id, together with the mobile
					// number.
					ORGID odelorg = new ORGID(org.getORGID());
					orgs.add(odelorg);
					reqBody.setORGLIST(orgs);

					deleteOrgs(reqBody, position, org);

					confirmWindow.dismiss();

					break;
				}
				default:
					break;
				}
			}
		};

		menuWindow = new OrgMgrPopWindow(OrgMgrActivity.this, itemsOnClick);

		menuWindow.showAtLocation((View) findViewById(R.id.layout_orgMgr_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 获取用户信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void getUserInfo() {
		final Gson gson = new Gson();

		AccInfoReq reqBean = new AccInfoReq();
		reqBean.setToken(HBApplication.getToken());
		reqBean.setACCID(HBApplication.getAccId());
		reqBean.setORGID(HBApplication.getOrgId()); // 选中的机构
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OrgMgrActivity.this);
		// Sends the last stored notification id, or "0" if none is stored.
		reqBean.setINFOID(prefs.getString( HBApplication.getTAG_LATEST_NOTIFICATION(), "0"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// The default start date is the epoch formatted as yyyyMMdd in the device time zone,
		// giving 19700101 at UTC or east of it and 19691231 west of it.
		reqBean.setSTARTDATE(prefs.getString(HBApplication.getTAG_STARTDATE(), format.format(new Date(0))));

		final String req_content = gson.toJson(reqBean);
		m_pDialog.show();

		AsyncHttpHelper asyncHttpHelper = AsyncHttpHelper.getInstance();
		asyncHttpHelper.post(OrgMgrActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(OrgMgrActivity.this, "queryAccInfo_url"), req_content,
				new HttpCallBack<AccInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonData, AccInfoRsp responseObject) {

						AccInfoRsp rsp = responseObject;

						String retcode = rsp.getRETCODE();

						if (retcode.equals("AAAAAAA")) {

							UserInfo userInfo = new UserInfo();
							userInfo.setACCID(rsp.getACCID());
							userInfo.setCERTNO(rsp.getCERTNO());
							userInfo.setCERTTYPEID(rsp.getCERTTYPEID());
							userInfo.setCERTTYPENAME(rsp.getCERTTYPENAME());
							userInfo.setSEX(rsp.getSEX());
							userInfo.setMOBILE(rsp.getMOBILE());
							userInfo.setACCNAME(rsp.getACCNAME());
							userInfo.setNICKNAME(rsp.getNICKNAME());
							// An account state of "0" maps to string_21; any other value maps to
							// string_22.
							if (rsp.getACCSTATE().equals("0"))
								userInfo.setACCSTATE(getString(R.string.string_21));
							else
								userInfo.setACCSTATE(getString(R.string.string_22));
							userInfo.setACCCODE(rsp.getACCCODE());
							userInfo.setINFONUM(rsp.getINFONUM());
							String infonum = rsp.getINFONUM(); // 通知标识
							String oldnum = prefs.getString(HBApplication.getTAG_NOTICENUM(), "0");


							// The notice flag becomes "true" and the new count is stored only when
							// the count changed, e.g. stored "3" and received "5" gives "true" and
							// stores "5", while "5" and "5" gives "false".
							if (!infonum.equals(oldnum)) {
								prefs.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "true").apply();
								prefs.edit().putString(HBApplication.getTAG_NOTICENUM(), infonum).apply();
							} else {
								prefs.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "false").apply();
							}
							HBApplication.setUserInfo(userInfo);

							String photoPath = rsp.getPHOTOPATH();
							// Only the part after the last '/' is kept, e.g. "a/b/c.jpg" becomes
							// "c.jpg", and a path with no '/' is kept whole. The full path is
							// passed to storagePhotoPath.
							userInfo.setPHOTOPATH(photoPath.substring(photoPath.lastIndexOf('/') + 1));
							Gson gson = new Gson();
							String user_json = gson.toJson(userInfo);
							prefs.edit().putString("USER_INFO", user_json).apply();
							prefs.edit().putString("ACCNAME", userInfo.getACCNAME()).apply();
							prefs.getString("USER_PIC_NAME", "");
							SharedPreferencesUtil.storagePhotoPath(photoPath);
						}

						// The dialog is hidden on any response, whatever the return code.
						m_pDialog.hide();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AccInfoRsp errorResponse) {
						m_pDialog.hide();
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}
				});

	}

	public void setBackgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window, where 1 is fully opaque and lower values
		// fade it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
