/*
 * Lets a user pick a campus, building and room, see that room's remaining balance, enter an amount
 * and pay through a password popup; a second tab pages through payment records. One WheelView
 * backed by stDataList serves all three pickers. wheelViewType records which level the open wheel
 * belongs to: getSelectData fills the list, and closing the wheel copies the chosen row into
 * areaInfoRepCompus, areaInfoRepBuiling or areaInfoRepRoom. Picking a higher level clears the
 * lower ones. saveAreaInfoRep mirrors the selection; it is restored in onCreate and written back
 * by setDataLocal on key presses, the back button, or finishing after payment. The records tab
 * loads pages through getPaidRecord into dataUtlityList, which the adapter, pull-to-refresh and
 * load-more all share.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.BaseInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.nczyxy.control.wheel.widget.OnWheelChangedListener;
import com.seltarix.icm.nczyxy.control.wheel.widget.WheelView;
import com.seltarix.icm.nczyxy.control.wheel.widget.adapters.ArrayWheelUtilityAdapter;
import com.seltarix.icm.nczyxy.entity.req.UtilitiesRecordReq;
import com.seltarix.icm.nczyxy.entity.resp.AreaInfoRep;
import com.seltarix.icm.nczyxy.entity.resp.AreaListRep;
import com.seltarix.icm.nczyxy.entity.resp.UtilitiesInfo;
import com.seltarix.icm.nczyxy.entity.resp.UtilitiesRecordRep;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.NumberValidationUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the list's refresh and load-more listener, the click listener for the picker rows and
 * buttons, and the wheel change listener.
 */
public class UtilitiesRecordActivity extends BaseActivity implements
		LoadingMoreListView.IXListViewListener, View.OnClickListener, OnWheelChangedListener {

	/**
	 * Static and assigned in onCreate, so it holds the most recently created instance.
	 */
	public static UtilitiesRecordActivity mContext;
	private RadioGroup radiogroup_parent;
	private RadioButton radioUtility, radioUtilityDetails;
	private ImageView btnBack;
	private LoadingMoreListView listview_paid;
	private TextView tv_car_nodata;

	/**
	 * Sent as PAGESIZE; the literal 10 that getPaidRecord compares against to decide whether more
	 * pages exist equals this value.
	 */
	private int pageSize = 10;
	/**
	 * Page numbers start at 1: onCreate, a tab switch and refresh set it to 1, load-more
	 * increments it, and a failed or rejected page load steps it back.
	 */
	private int paidCurrentPage = 0;
	private Handler mCarHandler;

	private PaidAdapter paidAdapter;
	private View mHeaderViewPaid;

	private ICMProgressDialog m_pDialog;

	private RelativeLayout rl_paid;
	private LinearLayout llUtility;
	private Button btnUtility;

	private RelativeLayout rlCompus, rlStoriedbuilding, rlRoomNum,
			rlUtilityType, rlUtilityAmount;
	private ImageView imageCompus, imageStoriedbuilding, imageCloseWh;
	private Button btnQuery;
	private TextView tvCamous, tvStoriedbuilding, tvUtilityType,
			tvResidualElectricity;
	private EditText tvRoomNum, tvUtilityAmount;
	private RelativeLayout rlWheelViewSelect;
	private TextView tvWhTitle;
	private WheelView wheelViewContext;
	/**
	 * Names the level the shared wheel serves: "compus", "building" or "roomNum". The close branch
	 * of onClick treats any value other than the first two as the room level.
	 */
	private String wheelViewType = "";
	private ArrayList<String> list = new ArrayList<String>();
	private LinearLayout llUtilityResult;

	/**
	 * Rows shown by the wheel. It is cleared at the start of every getSelectData response, so it
	 * always matches the most recent picker request.
	 */
	private ArrayList<AreaInfoRep> stDataList = new ArrayList<AreaInfoRep>();
	/**
	 * In-memory choice for each level, where null means not chosen in this session; the saved
	 * record may still hold that level. When restored in onCreate, each object carries only its
	 * own level's id and name; when picked on the wheel, it is the whole response row.
	 */
	private AreaInfoRep areaInfoRepCompus = null;
	private AreaInfoRep areaInfoRepBuiling = null;
	private AreaInfoRep areaInfoRepRoom = null;

	/**
	 * Becomes true when the payment callback fires; after that, btnUtility saves and closes
	 * instead of validating and paying. Every tab change resets it to false.
	 */
	private boolean utilitySuccess = false;

	/**
	 * Persisted selection from SharedPreferencesUtil. It is the fallback for any level whose
	 * in-memory choice is null, and its lower levels are emptied whenever a higher level's picker
	 * opens.
	 */
	private AreaInfoRep saveAreaInfoRep = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities_record);

		// Status bar tinting is applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}
		mContext = this;
		// Inflated before init(), because init() adds this view to the records list as a header.
		mHeaderViewPaid = View.inflate(this,
				R.layout.header_view_visitor_record, null);
		mHeaderViewPaid.setVisibility(View.VISIBLE);

		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		radiogroup_parent = (RadioGroup) findViewById(R.id.radiogroup_parent);
		radioUtility = (RadioButton) findViewById(R.id.radio_person_invite);
		radioUtilityDetails = (RadioButton) findViewById(R.id.radio_car_invite);
		llUtility = (LinearLayout) findViewById(R.id.rl_visitor);
		rl_paid = (RelativeLayout) findViewById(R.id.rl_car);
		btnUtility = (Button) findViewById(R.id.btnUtility);

		rlCompus = (RelativeLayout) findViewById(R.id.rlCompus);
		rlStoriedbuilding = (RelativeLayout) findViewById(R.id.rlStoriedbuilding);
		rlRoomNum = (RelativeLayout) findViewById(R.id.rlRoomNum);
		rlUtilityType = (RelativeLayout) findViewById(R.id.rlUtilityType);
		rlUtilityAmount = (RelativeLayout) findViewById(R.id.rlUtilityAmount);
		imageCompus = (ImageView) findViewById(R.id.imageCompus);
		imageStoriedbuilding = (ImageView) findViewById(R.id.imageStoriedbuilding);
		btnQuery = (Button) findViewById(R.id.btnQuery);
		tvCamous = (TextView) findViewById(R.id.tvCamous);
		tvStoriedbuilding = (TextView) findViewById(R.id.tvStoriedbuilding);
		tvRoomNum = (EditText) findViewById(R.id.tvRoomNum);
		tvUtilityType = (TextView) findViewById(R.id.tvUtilityType);
		tvUtilityAmount = (EditText) findViewById(R.id.tvUtilityAmount);
		rlWheelViewSelect = (RelativeLayout) findViewById(R.id.rlWheelViewSelect);
		tvWhTitle = (TextView) findViewById(R.id.tvWhTitle);
		imageCloseWh = (ImageView) findViewById(R.id.imageCloseWh);
		wheelViewContext = (WheelView) findViewById(R.id.wheelViewContext);
		llUtilityResult = (LinearLayout) findViewById(R.id.llUtilityResult);
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);

		tvResidualElectricity = (TextView) findViewById(R.id.tvResidualElectricity);

		rlCompus.setOnClickListener(this);
		rlStoriedbuilding.setOnClickListener(this);
		rlUtilityType.setOnClickListener(this);
		rlUtilityAmount.setOnClickListener(this);

		imageCompus.setOnClickListener(this);
		imageStoriedbuilding.setOnClickListener(this);
		imageCloseWh.setOnClickListener(this);
		btnUtility.setOnClickListener(this);
		rlWheelViewSelect.setOnClickListener(this);
		btnQuery.setOnClickListener(this);

		// init() needs mHeaderViewPaid already inflated, and it creates paidAdapter, which the tab
		// listener below calls notifyDataSetChanged on.
		init();
		paidCurrentPage = 1;
		radiogroup_parent.setVisibility(View.VISIBLE);
		btnUtility.setVisibility(View.VISIBLE);
		// Created on the main thread in onCreate; refresh and load-more use it to delay their work
		// by two seconds.
		mCarHandler = new Handler();

		// Saves the current selection before closing so the next launch can restore it.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDataLocal();
				finish();
			}
		});

		// Setting both buttons by hand keeps them exclusive; the group listener does the panel
		// switching.
		radioUtility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioUtility.setChecked(true);
				radioUtilityDetails.setChecked(false);
			}
		});

		radioUtilityDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the records before the switch; the group listener also resets the page
				// and reloads.
				dataUtlityList.clear();
				radioUtility.setChecked(false);
				radioUtilityDetails.setChecked(true);
				setRadioButton(radioUtilityDetails);
			}
		});

		radiogroup_parent
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						// Payment tab: shows the form, hides the records and the result panel, and
						// resets utilitySuccess so btnUtility validates and pays again.
						case R.id.radio_person_invite:
							llUtility.setVisibility(View.VISIBLE);
							rl_paid.setVisibility(View.GONE);
							radioUtility.setTextColor(getResources().getColor(
									R.color.color_d31625));
							radioUtilityDetails.setTextColor(getResources()
									.getColor(R.color.color_cfcfcf));
							btnUtility.setText(getResources().getString(
									R.string.string_payment));
							btnUtility.setVisibility(View.VISIBLE);
							llUtilityResult.setVisibility(View.GONE);
							utilitySuccess = false;
							break;
						// Records tab: restarts from page 1 with an emptied list, and notifies the
						// adapter so old rows disappear before the request returns.
						case R.id.radio_car_invite:
							paidCurrentPage = 1;
							dataUtlityList.clear();
							paidAdapter.notifyDataSetChanged();
							llUtility.setVisibility(View.GONE);
							rl_paid.setVisibility(View.VISIBLE);
							getPaidRecord();
							radioUtility.setTextColor(getResources().getColor(
									R.color.color_cfcfcf));
							radioUtilityDetails.setTextColor(getResources()
									.getColor(R.color.color_d31625));
							btnUtility.setVisibility(View.GONE);
							llUtilityResult.setVisibility(View.GONE);
							utilitySuccess = false;
							break;
						default:
							break;
						}
					}
				});

		// The title is set to 13 text size and then used to measure the width of radioUtility.
		tvTitle.setTextSize(13);
		setRadioButton(tvTitle);

		// Restores the last saved selection. A level is copied only when both its id and name are
		// non-empty, so a level emptied by a picker stays unchosen.
		saveAreaInfoRep = (AreaInfoRep) SharedPreferencesUtil.getCLS1("login",
				"AreaInfoRep");
		if (saveAreaInfoRep != null) {
			if (!TextUtils.isEmpty(saveAreaInfoRep.getAREAID())
					&& !TextUtils.isEmpty(saveAreaInfoRep.getAREANAME())) {
				tvCamous.setText(saveAreaInfoRep.getAREANAME());
				AreaInfoRep areaInfoRep = new AreaInfoRep();
				areaInfoRep.setAREAID(saveAreaInfoRep.getAREAID());
				areaInfoRep.setAREANAME(saveAreaInfoRep.getAREANAME());
				areaInfoRepCompus = areaInfoRep;
				tvCamous.setTextColor(getResources().getColor(
						R.color.color_text_font));
			}
			if (!TextUtils.isEmpty(saveAreaInfoRep.getBUILDID())
					&& !TextUtils.isEmpty(saveAreaInfoRep.getBUILDNAME())) {
				tvStoriedbuilding.setText(saveAreaInfoRep.getBUILDNAME());
				AreaInfoRep areaInfoRep = new AreaInfoRep();
				areaInfoRep.setBUILDID(saveAreaInfoRep.getBUILDID());
				areaInfoRep.setBUILDNAME(saveAreaInfoRep.getBUILDNAME());
				areaInfoRepBuiling = areaInfoRep;
				tvStoriedbuilding.setTextColor(getResources().getColor(
						R.color.color_text_font));
			}
			if (!TextUtils.isEmpty(saveAreaInfoRep.getROOMID())
					&& !TextUtils.isEmpty(saveAreaInfoRep.getROOMNAME())) {
				// The room TextWatcher is registered below, after this restore, so setting the
				// restored name here does not clear areaInfoRepRoom or the saved room.
				tvRoomNum.setText(saveAreaInfoRep.getROOMNAME());
				AreaInfoRep areaInfoRep = new AreaInfoRep();
				areaInfoRep.setROOMID(saveAreaInfoRep.getROOMID());
				areaInfoRep.setROOMNAME(saveAreaInfoRep.getROOMNAME());
				areaInfoRepRoom = areaInfoRep;

				tvRoomNum.setSelection(tvRoomNum.getText().toString().length());
			}

			// The balance is fetched only when all three saved ids exist; otherwise the
			// placeholder stays.
			if (!TextUtils.isEmpty(saveAreaInfoRep.getAREAID())
					&& !TextUtils.isEmpty(saveAreaInfoRep.getBUILDID())
					&& !TextUtils.isEmpty(saveAreaInfoRep.getROOMID())) {
				getResidualElectricity(saveAreaInfoRep.getAREAID(),
						saveAreaInfoRep.getBUILDID(),
						saveAreaInfoRep.getROOMID());
			}

		}

		tvRoomNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// a typed room number invalidates the selected room
				if (areaInfoRepRoom != null) {
					areaInfoRepRoom = null;
				}

				if (saveAreaInfoRep != null) {
					saveAreaInfoRep.setROOMNAME("");
					saveAreaInfoRep.setROOMID("");
				}
				// The shown balance belonged to the previous room, so it is reset to the
				// placeholder.
				tvResidualElectricity.setText("--");
			}
		});

	}

	/**
	 * Sets radioUtility's width to the result of Utils.getTextViewLength for the given view and
	 * the fixed label, plus 25 dp converted to pixels by DensityUtil.dip2px. The text is centered
	 * in that width.
	 */
	public void setRadioButton(TextView tv) {
		int length = Utils.getTextViewLength(tv, "缴费明细");
		RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radioUtility.getLayoutParams();
		params.width = length + (DensityUtil.dip2px(this, 25));
		radioUtility.setLayoutParams(params);
		radioUtility.setGravity(Gravity.CENTER);
	}

	/**
	 * Copies every level chosen in memory over the saved record, creating the record when absent,
	 * and stores it under "login"/"AreaInfoRep". A level with a null in-memory choice keeps
	 * whatever the saved record holds, which may already have been emptied by a picker.
	 */
	public void setDataLocal() {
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
		if (saveAreaInfoRep != null)
			SharedPreferencesUtil.saveCLS1("login", "AreaInfoRep",
					saveAreaInfoRep);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening the campus picker resets building and room, both in memory and in the saved
		// record, right away and before any campus is confirmed, because both depend on the
		// campus.
		case R.id.rlCompus:
		case R.id.imageCompus:
			wheelViewType = "compus";
			hideSoftInput(new View[] { tvRoomNum, tvUtilityAmount });
			tvWhTitle.setText(getResources().getString(
					R.string.string_utility_campus1));
			wheelViewContext.addChangingListener(this);
			// The current campus is passed only for preselecting the wheel; the campus request
			// itself sends an empty body.
			getSelectData(
					ConfigUtil.getPropertiesURL(
							UtilitiesRecordActivity.this, "areaInfo"),
					wheelViewType, areaInfoRepCompus);
			tvStoriedbuilding.setText(getResources().getString(
					R.string.string_utility_select2));
			tvStoriedbuilding.setTextColor(getResources().getColor(
					R.color.color_text_date_gray));
			tvRoomNum.setHint(getResources().getString(
					R.string.string_utility_select3));
			// Clearing the text also fires the room TextWatcher.
			tvRoomNum.setText("");
			areaInfoRepBuiling = null;
			areaInfoRepRoom = null;
			if (saveAreaInfoRep != null) {
				saveAreaInfoRep.setBUILDID("");
				saveAreaInfoRep.setBUILDNAME("");
				saveAreaInfoRep.setROOMID("");
				saveAreaInfoRep.setROOMNAME("");
			}
			tvResidualElectricity.setText("--");
			break;
		// Building picker: requires a campus, loads the buildings of that campus, and resets only
		// the room level.
		case R.id.rlStoriedbuilding:
		case R.id.imageStoriedbuilding:
			hideSoftInput(new View[] { tvRoomNum, tvUtilityAmount });
			if (areaInfoRepCompus == null) {
				ToastUtil.showToast(
						UtilitiesRecordActivity.this,
						getResources().getString(
								R.string.string_utility_select7));
				return;
			}
			wheelViewType = "building";
			tvWhTitle.setText(getResources().getString(
					R.string.string_utility_storied_building1));
			getSelectData(
					ConfigUtil.getPropertiesURL(
							UtilitiesRecordActivity.this, "buildInfo"),
					wheelViewType, areaInfoRepCompus);
			wheelViewContext.addChangingListener(this);
			tvRoomNum.setHint(getResources().getString(
					R.string.string_utility_select3));
			tvRoomNum.setText("");
			areaInfoRepRoom = null;
			if (saveAreaInfoRep != null) {
				saveAreaInfoRep.setROOMID("");
				saveAreaInfoRep.setROOMNAME("");
			}
			tvResidualElectricity.setText("--");
			break;
		// Room search: requires a campus, a building and some typed text. It sends the building id
		// and the typed text to the "likeRoomInfo" endpoint, and the wheel then offers the
		// matching rooms.
		case R.id.btnQuery:
			hideSoftInput(new View[] { tvRoomNum, tvUtilityAmount });
			if (areaInfoRepCompus == null) {
				ToastUtil.showToast(
						UtilitiesRecordActivity.this,
						getResources().getString(
								R.string.string_utility_select7));
				return;
			} else if (areaInfoRepBuiling == null) {
				ToastUtil.showToast(
						UtilitiesRecordActivity.this,
						getResources().getString(
								R.string.string_utility_select8));
				return;
			} else if (TextUtils.isEmpty(tvRoomNum.getText().toString())) {
				ToastUtil
						.showToast(
								UtilitiesRecordActivity.this,
								getResources().getString(
										R.string.string_utility_select3));
				return;
			}
			wheelViewType = "roomNum";
			tvWhTitle.setText(getResources().getString(
					R.string.string_utility_room_num1));
			getSelectData(
					ConfigUtil.getPropertiesURL(
							UtilitiesRecordActivity.this, "likeRoomInfo"),
					wheelViewType, areaInfoRepBuiling);
			wheelViewContext.addChangingListener(this);
			break;
		case R.id.btnUtility:
			// The first press validates and opens payment; after the payment callback, the same
			// button saves and finishes.
			if (!utilitySuccess) {
				String amountUtility = tvUtilityAmount.getText().toString();
				
				String compus = tvCamous.getText().toString();
				String storiedbuilding = tvStoriedbuilding.getText()
						.toString();
				String roomNum = tvRoomNum.getText().toString();

				// A label that still contains 选择 counts as an unchosen level; confirming the wheel
				// replaces that text with the picked name.
				if (compus.contains("选择")) {
					ToastUtil.showToast(
							UtilitiesRecordActivity.this,
							getResources().getString(
									R.string.string_utility_select7));
					return;
				} else if (storiedbuilding.contains("选择")) {
					ToastUtil.showToast(
							UtilitiesRecordActivity.this,
							getResources().getString(
									R.string.string_utility_select8));
					return;
				} else if (TextUtils.isEmpty(roomNum)) {
					ToastUtil.showToast(
							UtilitiesRecordActivity.this,
							getResources().getString(
									R.string.string_utility_select9));
					return;
				} else if (areaInfoRepRoom == null && saveAreaInfoRep == null) {
					ToastUtil
							.showToast(
									UtilitiesRecordActivity.this,
									getResources()
											.getString(
													R.string.string_utility_select6));
					return;
				} else if (saveAreaInfoRep != null
						&& TextUtils.isEmpty(saveAreaInfoRep.getROOMID())
						&& TextUtils.isEmpty(saveAreaInfoRep.getROOMNAME())) {
					ToastUtil
							.showToast(
									UtilitiesRecordActivity.this,
									getResources()
											.getString(
													R.string.string_utility_select6));
					return;
				} else if (TextUtils.isEmpty(amountUtility)) {
					ToastUtil.showToast(
							UtilitiesRecordActivity.this,
							getResources().getString(
									R.string.lable_account_limit1));
					return;
				} else if (!TextUtils.isEmpty(amountUtility.trim())
						&& "0".equals(amountUtility.trim())) {
					ToastUtil.showToast(
							UtilitiesRecordActivity.this,
							getResources().getString(
									R.string.string_utility_select10));
					return;

				} else {
					StringUtil.yuanToFen(amountUtility);
					boolean IsNumber = NumberValidationUtils
							.isRealNumber(amountUtility);
					if (!IsNumber) {

						ToastUtil.showToast(
								UtilitiesRecordActivity.this,
								getResources().getString(
										R.string.string_utility_select10));
						return;
					}
					if (Float.valueOf(amountUtility) < 1) {
						ToastUtil.showToast(
								UtilitiesRecordActivity.this,
								getResources().getString(
										R.string.string_utility_select11));
						return;
					}

					// Each level's id and name come from the in-memory choice when it is set, and
					// otherwise from saveAreaInfoRep.
					CardInfo utilityBean = new CardInfo();
					if (areaInfoRepCompus == null) {
						utilityBean.setAREAID(saveAreaInfoRep.getAREAID());
						utilityBean.setAREANAME(saveAreaInfoRep.getAREANAME());
					} else {
						utilityBean.setAREAID(areaInfoRepCompus.getAREAID());
						utilityBean
								.setAREANAME(areaInfoRepCompus.getAREANAME());
					}
					if (areaInfoRepBuiling == null) {
						utilityBean.setBUILDID(saveAreaInfoRep.getBUILDID());
						utilityBean
								.setBUILDNAME(saveAreaInfoRep.getBUILDNAME());
					} else {
						utilityBean.setBUILDID(areaInfoRepBuiling.getBUILDID());
						utilityBean.setBUILDNAME(areaInfoRepBuiling
								.getBUILDNAME());
					}
					if (areaInfoRepRoom == null) {
						utilityBean.setROOMID(saveAreaInfoRep.getROOMID());
						utilityBean.setROOMNAME(saveAreaInfoRep.getROOMNAME());
					} else {
						utilityBean.setROOMID(areaInfoRepRoom.getROOMID());
						utilityBean.setROOMNAME(areaInfoRepRoom.getROOMNAME());
					}

					utilityBean.setORGID(HBApplication.getOrgId());
					utilityBean.setCUSTOMERID(HBApplication.getAccId());
					utilityBean.setCARDTYPE("5");
					// The amount is sent as TRANAMT after StringUtil.yuanToFen; the records list
					// converts stored amounts back with StringUtil.fenToYuan.
					utilityBean.setTRANAMT(StringUtil.yuanToFen(amountUtility));
					// The popup reports its outcome through pwdVerifyCallbackNew.
					passWindow = new PasswordPayPopupWindow(this, utilityBean ,
							pwdVerifyCallbackNew);
					passWindow.showAtLocation((View) findViewById(R.id.ll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			} else {
				setDataLocal();
				finish();
			}

			break;
		// Tapping the overlay or its close icon confirms the wheel's current row. The wheel is
		// shown only after getSelectData has filled stDataList, so the index points into that
		// list.
		case R.id.rlWheelViewSelect:
		case R.id.imageCloseWh:
			rlWheelViewSelect.setVisibility(View.GONE);
			int item = wheelViewContext.getCurrentItem();
			AreaInfoRep areaInfoRep = stDataList.get(item);

			if ("compus".equals(wheelViewType)) {
				tvCamous.setText(areaInfoRep.getAREANAME());
				tvCamous.setTextColor(getResources().getColor(
						R.color.color_text_font));
				areaInfoRepCompus = areaInfoRep;
			} else if ("building".equals(wheelViewType)) {
				tvStoriedbuilding.setText(areaInfoRep.getBUILDNAME());
				tvStoriedbuilding.setTextColor(getResources().getColor(
						R.color.color_text_font));
				areaInfoRepBuiling = areaInfoRep;
			} else {
				// setText fires the room TextWatcher, which nulls areaInfoRepRoom and empties the
				// saved room. That is why the room is assigned only after setText, and why the
				// saved room id and name are written back.
				tvRoomNum.setText(areaInfoRep.getROOMNAME());
				tvRoomNum.setSelection(tvRoomNum.getText().toString().length());
				areaInfoRepRoom = areaInfoRep;
				
				if (saveAreaInfoRep != null) {
					saveAreaInfoRep.setROOMID(areaInfoRepRoom.getROOMID());
					saveAreaInfoRep.setROOMNAME(areaInfoRepRoom.getROOMNAME());
				}
				// Each id comes from the in-memory choice, and otherwise from the saved record.
				getResidualElectricity(areaInfoRepCompus == null ? saveAreaInfoRep
						.getAREAID() : areaInfoRepCompus.getAREAID(),
						areaInfoRepBuiling == null ? saveAreaInfoRep
								.getBUILDID() : areaInfoRepBuiling.getBUILDID(),
						areaInfoRepRoom == null ? saveAreaInfoRep.getROOMID()
								: areaInfoRepRoom.getROOMID());
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds the records list. The header is added before setAdapter, which ListView requires on
	 * older Android versions.
	 */
	private void init() {
		listview_paid = (LoadingMoreListView) findViewById(R.id.listview_paid);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		listview_paid.addHeaderView(mHeaderViewPaid);
		listview_paid.setPullLoadEnable(true);
		listview_paid.setPullRefreshEnable(true);
		listview_paid.setXListViewListener(this);
		listview_paid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as header rows, so position 2 opens adapter item
				// 0; the p < count check ignores positions past the last record.
				if (position > 1) {
					PaidAdapter adapter = (PaidAdapter) ((HeaderViewListAdapter) listview_paid
							.getAdapter()).getWrappedAdapter();
					int count = adapter.getCount();
					int p = position - 2;
					if (p < count) {
						UtilitiesInfo bean = (UtilitiesInfo) adapter
								.getItem(p);
						Intent intent = new Intent(UtilitiesRecordActivity.this,
								UtilitiesDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("UtilitiesInfo", bean);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}

				}
			}
		});
		// The adapter keeps this same list reference, so changes to dataUtlityList appear after
		// notifyDataSetChanged.
		paidAdapter = new PaidAdapter(UtilitiesRecordActivity.this,
				dataUtlityList);
		listview_paid.setAdapter(paidAdapter);
	}

	/**
	 * Initialized when the instance is constructed, before onCreate runs, so init() can hand it to
	 * the adapter.
	 */
	private ArrayList<UtilitiesInfo> dataUtlityList = new ArrayList<UtilitiesInfo>();

	/**
	 * Requests one page for the current user using pageSize and paidCurrentPage, and appends the
	 * returned rows to dataUtlityList. Callers clear the list first when starting over.
	 */
	public void getPaidRecord() {
		UtilitiesRecordReq utilityRecordReq = new UtilitiesRecordReq();
		utilityRecordReq.setCUSTOMERID(HBApplication.getAccId());
		utilityRecordReq.setORGID(HBApplication.getOrgId());
		utilityRecordReq.setPAGESIZE(pageSize + "");
		utilityRecordReq.setPAGENO(paidCurrentPage + "");

		Gson gson = new Gson();
		String json = gson.toJson(utilityRecordReq);
		AsyncHttpHelper.getInstance()
				.post(UtilitiesRecordActivity.this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(
										UtilitiesRecordActivity.this,
										"queryBuyElec"), json,
						new HttpCallBack<UtilitiesRecordRep>() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									UtilitiesRecordRep messageBean) {
								if (messageBean != null) {
									// Rows are used only when RETCODE equals "AAAAAAA"; any other
									// code shows RETMSG as a toast.
									if (messageBean.getRETCODE().equals(
											"AAAAAAA")) {
										List<UtilitiesInfo> list = messageBean
												.getRESLIST();
										if (list != null && list.size() > 0) {
											// While flagPaid is true, the header is shown and the
											// footer is decided from the whole list after
											// notifying. Otherwise a page under 10 rows marks the
											// end; for example, a load-more returning 4 rows calls
											// setFooterData(true).
											if (flagPaid) {
												mHeaderViewPaid
														.setVisibility(View.VISIBLE);
											} else {
												if (list != null
														&& list.size() < 10) {
													listview_paid
															.setFooterData(true);
												} else {
													listview_paid
															.setFooterData(false);
												}
											}
											dataUtlityList.addAll(messageBean
													.getRESLIST());
											listview_paid
													.setVisibility(View.VISIBLE);
											tv_car_nodata
													.setVisibility(View.GONE);
										} else {
											// Empty page: on a first load, the list is replaced by
											// the no-data text; on later loads, the list is only
											// marked as ended.
											if (flagPaid) {
												listview_paid
														.setVisibility(View.GONE);
												tv_car_nodata
														.setVisibility(View.VISIBLE);
											} else {
												listview_paid
														.setFooterData(true);
											}
										}
									} else {
										// Steps the page back so the next load-more asks for the
										// same page again. For example, a failed page 3 resets the
										// counter to 2, and the next load-more requests 3. The > 1
										// check keeps refresh at page 1.
										if (!flagPaid && paidCurrentPage > 1) {
											paidCurrentPage = paidCurrentPage - 1;
										}
										ToastUtil.showToast(
												UtilitiesRecordActivity.this,
												messageBean.getRETMSG());
									}

									if (paidAdapter != null) {
										paidAdapter.notifyDataSetChanged();
									} else {
										paidAdapter = new PaidAdapter(
												UtilitiesRecordActivity.this,
												dataUtlityList);
										listview_paid.setAdapter(paidAdapter);
									}
									if (flagPaid) {
										if (dataUtlityList != null
												&& dataUtlityList.size() < 10) {
											listview_paid.setFooterData(true);
										} else {
											listview_paid.setFooterData(false);
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String responseString,
									UtilitiesRecordRep messageBean) {
								super.onFailure(statusCode, headers, error,
										responseString, messageBean);
								if (!flagPaid && paidCurrentPage > 1) {
									paidCurrentPage = paidCurrentPage - 1;
								}
								// The message shown depends on whether InternetUtil reports a
								// working network.
								if (InternetUtil
										.isNetWorking(UtilitiesRecordActivity.this)) {
									ToastUtil
											.showToast(
													UtilitiesRecordActivity.this,
													getResources()
															.getString(
																	R.string.string_server_error));
								} else {
									ToastUtil
											.showToast(
													UtilitiesRecordActivity.this,
													getResources()
															.getString(
																	R.string.error_server_error));
								}

							}
						});
	}

	/**
	 * True only until the first refresh or load-more, both of which set it false. Nothing sets it
	 * back, so later tab switches take the paging branches.
	 */
	private boolean flagPaid = true;

	/**
	 * Acts only while the records panel is visible, and waits two seconds before doing so.
	 */
	@Override
	public void onRefresh() {
		if (rl_paid.getVisibility() == View.VISIBLE) {
			mCarHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Refresh goes back to page 1 and refills dataUtlityList with the returned
					// rows.
					paidCurrentPage = 1;
					dataUtlityList.clear();
					paidAdapter.notifyDataSetChanged();
					flagPaid = false;
					getPaidRecord();
					// onLoadCar stops the indicators as soon as the request is sent, without
					// waiting for its response.
					onLoadCar();
				}
			}, 2000);
		}
	}

	@Override
	public void onLoadMore() {
		if (rl_paid.getVisibility() == View.VISIBLE) {
			mCarHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					paidCurrentPage = paidCurrentPage + 1;
					flagPaid = false;
					getPaidRecord();
					onLoadCar();
				}
			}, 2000);
		}
	}

	/**
	 * Stops the refresh and load-more indicators and stamps the refresh time with the current
	 * local time in yyyy-MM-dd HH:mm:ss.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoadCar() {
		String text = "";
		listview_paid.stopRefresh();
		listview_paid.stopLoadMore();
		text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		listview_paid.setRefreshTime(text);
	}

	/**
	 * 缴费明细
	 * 
	 */
	public class PaidAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<UtilitiesInfo> data;

		/**
		 * Stores the passed list itself, so the activity and the adapter share dataUtlityList.
		 */
		public PaidAdapter(Context con,
				ArrayList<UtilitiesInfo> uicesCarBeans) {
			mContext = con;
			data = uicesCarBeans;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through a ViewHolder stored as the view's tag. The amount is shown via
		 * lable_coin using StringUtil.fenToYuan of TRANAMT.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_paid, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (data.get(position) != null) {
				UtilitiesInfo uicesCarBean = data.get(position);
				holder.tv_type.setText(getString(R.string.lable_coin, StringUtil.fenToYuan(uicesCarBean.getTRANAMT())));
				holder.tv_name.setText(getResources().getString(R.string.lable_utility_type));
				try {
					String time = uicesCarBean.getBUYTIME();
					// A BUYTIME longer than 8 characters is split: the first 8 get dashes after
					// the 4th and 6th character, and the rest goes to the lower line. For example,
					// "12345678xyz" shows "1234-56-78" above "xyz". Shorter or empty values leave
					// both time views as they were.
					if (!TextUtils.isEmpty(time) && time.length() > 8) {
						String time1 = time.substring(0, 8);
						String time2 = time.substring(time1.length(), time.length());
						StringBuilder time11 = new StringBuilder(time1);
						StringBuilder time22 = new StringBuilder(time2);
						time11.insert(4, "-").insert(7, "-");
						holder.tv_time_top.setText(time11.toString());
						holder.tv_time_bottom.setText(time22.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		/**
		 * Holds the row's four views so that findViewById runs once per inflated row.
		 */
		public class ViewHolder {
			public View itemView;
			public TextView tv_time_top;
			public TextView tv_type;
			public TextView tv_name;
			public TextView tv_time_bottom;

			public ViewHolder(View view) {
				itemView = view;
				tv_time_top = (TextView) itemView.findViewById(R.id.tv_time_top);
				tv_type = (TextView) itemView.findViewById(R.id.tv_type);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_time_bottom = (TextView) itemView.findViewById(R.id.tv_time_bottom);
			}

		}
	}

	/**
	 * Left empty, because the choice is read from the wheel only when it is closed.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	/**
	 * Shared loader for all three pickers. type decides the request body, which list is read from
	 * the response, and which id is used to preselect a row.
	 */
	public void getSelectData(final String endURl, final String type,
			AreaInfoRep areaInfoRepTemp) {

		Gson gson = new Gson();
		String json = "";
		// Campus request: an empty BaseInfo. Building request: AREAID only. Any other type:
		// BUILDID plus the typed room text as ROOMNAME.
		if ("compus".equals(type)) {
			BaseInfo req = new BaseInfo();
			json = gson.toJson(req);
		} else if ("building".equals(type)) {

			AreaInfoRep req = new AreaInfoRep();
			req.setAREAID(areaInfoRepTemp.getAREAID());
			json = gson.toJson(req);
		} else {
			AreaInfoRep req = new AreaInfoRep();
			req.setBUILDID(areaInfoRepTemp.getBUILDID());
			req.setROOMNAME(tvRoomNum.getText().toString());

			json = gson.toJson(req);
		}

		AsyncHttpHelper.getInstance().post(UtilitiesRecordActivity.this,
				HBApplication.REQURL + endURl, json,
				new HttpCallBack<AreaListRep>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, AreaListRep messageBean) {
						// Cleared before the response is checked, so a rejected or empty reply
						// leaves the wheel list empty.
						stDataList.clear();
						ArrayList<AreaInfoRep> list = null;
						if (messageBean == null) {
							list = null;
						} else if ("compus".equals(type)) {
							list = messageBean.getAREALIST();
						} else if ("building".equals(type)) {
							list = messageBean.getBUILDLIST();
						} else {
							list = messageBean.getROOMLIST();
						}

						// Only an "AAAAAAA" reply with rows opens the wheel, showing 7 rows at a
						// time.
						if (messageBean != null
								&& "AAAAAAA".equals(messageBean.getRETCODE())) {
							if (list != null && list.size() > 0) {
								stDataList.addAll(list);
								try {
									rlWheelViewSelect.setVisibility(View.VISIBLE);
									wheelViewContext
											.setViewAdapter(new ArrayWheelUtilityAdapter<AreaInfoRep>(
													UtilitiesRecordActivity.this,
													stDataList, type));
									wheelViewContext.setVisibleItems(7);
									// preselect the current or saved entry on the wheel
									AreaInfoRep areaInfoRepLocal = null;
									if ("compus".equals(type)) {
										if (UtilitiesRecordActivity.this.areaInfoRepCompus != null) {
											areaInfoRepLocal = UtilitiesRecordActivity.this.areaInfoRepCompus;
										} else {
											if (saveAreaInfoRep != null
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getAREAID())
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getAREANAME())) {
												areaInfoRepLocal = saveAreaInfoRep;
											}
										}

										if (areaInfoRepLocal == null) {
											wheelViewContext.setCurrentItem(0);
										} else {
											// The loop does not stop at a match, so the last row
											// with the same id wins; if nothing matches, row 0 is
											// selected.
											boolean isAREAID = false;
											int item = 0;
											for (int i = 0; i < UtilitiesRecordActivity.this.stDataList
													.size(); i++) {
												if (UtilitiesRecordActivity.this.stDataList
														.get(i)
														.getAREAID()
														.equals(areaInfoRepLocal
																.getAREAID())) {
													isAREAID = true;
													item = i;
												}
											}
											if (isAREAID) {
												wheelViewContext
														.setCurrentItem(item);
											} else {
												wheelViewContext
														.setCurrentItem(0);
											}
										}
									} else if ("building".equals(type)) {
										if (UtilitiesRecordActivity.this.areaInfoRepBuiling != null) {
											areaInfoRepLocal = UtilitiesRecordActivity.this.areaInfoRepBuiling;
										} else {
											if (saveAreaInfoRep != null
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getBUILDID())
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getBUILDNAME())) {
												areaInfoRepLocal = saveAreaInfoRep;
											}
										}

										if (areaInfoRepLocal != null) {

											boolean isAREAID = false;
											int item = 0;
											for (int i = 0; i < UtilitiesRecordActivity.this.stDataList
													.size(); i++) {
												if (UtilitiesRecordActivity.this.stDataList
														.get(i)
														.getBUILDID()
														.equals(areaInfoRepLocal
																.getBUILDID())) {
													isAREAID = true;
													item = i;
												}
											}
											if (isAREAID) {
												wheelViewContext
														.setCurrentItem(item);
											} else {
												wheelViewContext
														.setCurrentItem(0);
											}
										} else {
											wheelViewContext.setCurrentItem(0);
										}
									} else {
										if (UtilitiesRecordActivity.this.areaInfoRepRoom != null) {
											areaInfoRepLocal = UtilitiesRecordActivity.this.areaInfoRepRoom;
										} else {
											if (saveAreaInfoRep != null
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getROOMID())
													&& !TextUtils
															.isEmpty(saveAreaInfoRep
																	.getROOMNAME())) {
												areaInfoRepLocal = saveAreaInfoRep;
											}
										}

										if (areaInfoRepLocal == null) {
											wheelViewContext.setCurrentItem(0);
										} else {

											boolean isAREAID = false;
											int item = 0;
											for (int i = 0; i < UtilitiesRecordActivity.this.stDataList
													.size(); i++) {
												if (UtilitiesRecordActivity.this.stDataList
														.get(i)
														.getROOMID()
														.equals(areaInfoRepLocal
																.getROOMID())) {
													isAREAID = true;
													item = i;
												}
											}
											if (isAREAID) {
												wheelViewContext
														.setCurrentItem(item);
											} else {
												wheelViewContext
														.setCurrentItem(0);
											}
										}
									}

								} catch (Exception e) {
									// Exceptions while building or preselecting the wheel, such as
									// a null id in a row, are printed, and the wheel stays as far
									// as it got.
									e.printStackTrace();
								}
							} else {
								// Empty list: the room search shows select13, and the other
								// pickers show no_data1. Replies other than "AAAAAAA" show
								// nothing.
								if ("roomNum".equals(type)) {
									ToastUtil
											.showToast(
													UtilitiesRecordActivity.this,
													getResources()
															.getString(
																	R.string.string_utility_select13));
								} else {
									ToastUtil
											.showToast(
													UtilitiesRecordActivity.this,
													getResources()
															.getString(
																	R.string.string_no_data1));
								}

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String responseString,
							AreaListRep messageBean) {
						super.onFailure(statusCode, headers, error,
								responseString, messageBean);

						// The message shown depends on whether InternetUtil reports a working
						// network.
						if (InternetUtil
								.isNetWorking(UtilitiesRecordActivity.this)) {
							ToastUtil
									.showToast(
											UtilitiesRecordActivity.this,
											getResources()
													.getString(
															R.string.string_server_error));
						} else {
							ToastUtil
									.showToast(
											UtilitiesRecordActivity.this,
											getResources()
													.getString(
															R.string.error_server_error));
						}

					}
				});
	}

	
	/**
	 * Created each time payment passes validation in onClick.
	 */
	private PasswordPayPopupWindow passWindow;
	/**
	 * 密码验证界面回调
	 */
	private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallbackNew = new PasswordPayPopupWindow.PwdVerifyCallback() {
		@Override
		public void onResult(String smsCode) {
		}
		// Switches to the result panel, relabels btnUtility, and sets utilitySuccess. isSuccess,
		// rechargeBean and smsCode are not read here.
		@Override
		public void onResult(boolean isSuccess, CardInfo rechargeBean, String smsCode) {

			llUtilityResult.setVisibility(View.VISIBLE);
			llUtility.setVisibility(View.GONE);
			btnUtility.setText(UtilitiesRecordActivity.this
					.getResources().getString(R.string.lable_confirm));
			utilitySuccess = true;
		}
	};
	
	
	/**
	 * Saves the selection on every key press before the default handling, so leaving with the back
	 * key also persists it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setDataLocal();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the three ids to "queryResidueElec" and shows RESIDUEELEC through string_yuan1. Any
	 * exception, such as one from a null messageBean, is caught and the field keeps its previous
	 * text. On failure, only the base handler runs.
	 */
	public void getResidualElectricity(final String areaID, final String buildId, final String roomId) {
		Gson gson = new Gson();
		AreaInfoRep baseInfo = new AreaInfoRep();
		baseInfo.setAREAID(areaID);
		baseInfo.setBUILDID(buildId);
		baseInfo.setROOMID(roomId);
		String json = gson.toJson(baseInfo);

		AsyncHttpHelper.getInstance().post(UtilitiesRecordActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(UtilitiesRecordActivity.this, "queryResidueElec"), json, new HttpCallBack<AreaListRep>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, AreaListRep messageBean) {

				try {
					tvRoomNum.getText().toString();
					tvResidualElectricity.setText(getString(R.string.string_yuan1, messageBean.getRESIDUEELEC()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString, AreaListRep messageBean) {
				super.onFailure(statusCode, headers, error, responseString, messageBean);
			}
		});
	}

	/**
	 * Hides the keyboard for each view's window; exceptions from the lookup or from hiding are
	 * printed and ignored.
	 */
	public void hideSoftInput(View[] views) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			for (int i = 0; i < views.length; i++) {
				if (views != null) {
					imm.hideSoftInputFromWindow(views[i].getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
