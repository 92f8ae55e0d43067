/*
 * Builds the home tab: a title with the organization name, four shortcut buttons, a single-row
 * menu grid, a banner image and up to three notices. onCreateView inflates the layout and loads
 * notices, first from a preference cache and then from the server. onResume and refreshData both
 * end in init, which picks a menu set from the saved page type, menu type, third-party flag and
 * the openAccountOne flag, then wires the grid clicks. refreshData goes through checkTokenNew,
 * which asks the server about the account, sets openAccountOne, deletes one kind of stored pay
 * code and then re-runs init on success or failure. A grid click either opens an activity
 * directly, fetches payment SDK parameters through getData, or first looks up a card through
 * loadData.
 */
package com.seltarix.icm.nczyxy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cgnb.tfpay.api.imp.TFPayFactory;
import com.google.gson.Gson;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.AccountOneOpenActivity;
import com.seltarix.icm.nczyxy.activity.CardChangePwdActivity;
import com.seltarix.icm.nczyxy.activity.CardChgCosumeLimitActivity;
import com.seltarix.icm.nczyxy.activity.CardChoiceActivity;
import com.seltarix.icm.nczyxy.activity.NoticesDetailActivity;
import com.seltarix.icm.nczyxy.activity.QRPaymentActivity;
import com.seltarix.icm.nczyxy.activity.UnipayQRcodeActivity;
import com.seltarix.icm.nczyxy.activity.UtilitiesRecordActivity;
import com.seltarix.icm.nczyxy.adapter.MenuGridAdapter;
import com.seltarix.icm.nczyxy.adapter.MenuGridAdapterV2;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CheckAccountOneBackInfo;
import com.seltarix.icm.nczyxy.bean.GridItemBean;
import com.seltarix.icm.nczyxy.bean.NoteListItem;
import com.seltarix.icm.nczyxy.bean.OpenAccountOneInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.req.NoteListQryReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.NoteListQryResp;
import com.seltarix.icm.nczyxy.entity.resp.SdkRsp;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.UnipayUserPayCodeDbBase;
import com.seltarix.icm.nczyxy.qrpay.UserPayCodeDbBase;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HomeViewDeliver;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.PhoneInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment {

	public static MainFragment instance;

	private final String AVD_FRAGMENT_TAG = "com.seltarix.icm.nczyxy.fragment.AVDFragment";

	/**
	 * 顶部按钮
	 */
	Button btnSaoyisao;
	Button btnReceivePay;
	Button btnRecharge;
	Button btnAccess;

	private View view;

	private RelativeLayout rl_middle_menu;
	private GridView myGridView;



	private ImageView image_default;
	private LinearLayout ll_top;

	/**
	 * Progress dialog built in onCreate; getData shows it and both of its callbacks hide it, so
	 * getData needs onCreate to have run.
	 */
	ICMProgressDialog dialog;
	String[] menuNames = null;
	int[] menuIcons = {};

	/**
	 * Both are re-read from preferences on every init call; only the values "01" and "02" steer
	 * the menu choice.
	 */
	String menuType;
	String pageType;

	/**
	 * Sent as strings in the notice query and not changed anywhere in this class, so the request
	 * always asks for page 1 with 10 items, of which setNoticesList shows at most three.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Notice list shared by the cache load, the server reply and setNoticesList; it is mirrored to
	 * preferences under the key "page_main_notices".
	 */
	private ArrayList<NoteListItem> data = new ArrayList<>();
	private LinearLayout fragment_notice_ll;

	public MenuGridAdapterV2 adapter;



	// 为true时使用一类账户对应的菜单
	private boolean openAccountOne;





	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in a field because init later looks up the grid from it, so init only works after
		// this method has run.
		view = inflater.inflate(R.layout.fragment_main, container, false);

		TextView tabTitleText = (TextView) view.findViewById(R.id.tab_title_text);
		fragment_notice_ll = (LinearLayout) view.findViewById(R.id.fragment_notice_ll);
		String oName = HBApplication.getOrgName();
		tabTitleText.setText(oName);
		btnSaoyisao = (Button) view.findViewById(R.id.bt_saoyisao);
		btnReceivePay = (Button) view.findViewById(R.id.bt_receivepay);
		btnRecharge = (Button) view.findViewById(R.id.bt_recharge);
		btnAccess = (Button) view.findViewById(R.id.bt_access);
		rl_middle_menu = (RelativeLayout) view.findViewById(R.id.rl_middle_menu);
		image_default = (ImageView) view.findViewById(R.id.image_default);
		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);

		// Glide loads the local default banner into image_default; init later sets its height.
		Glide.with(getActivity()).load(R.drawable.image_default).into(image_default);
		// The static reference points at the fragment whose view was created last, until it is destroyed.
		instance = this;
		// Runs on every view creation, so a recreated view reloads notices from the cache and the
		// server.
		getNoteList();
		return view;
	}



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isAdded() && getActivity()!=null && !data.isEmpty()){
			// The cache is written only when the data list holds notices, so cached notices are
			// not overwritten with an empty list before onCreateView reads them back.
			SharedPreferencesUtil.setTabListNotices(getActivity(),data,"page_main_notices");
		}
		// getActivity is available here because onCreate runs after the fragment is attached.
		dialog = new ICMProgressDialog(getActivity(),getString(R.string.lable_hold));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only when the static handle still points at this fragment, so destroying an
		// older fragment does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
	}



	@Override
	public void onResume() {
		super.onResume();

		// The logged-in user is stored as a serialized object in the "login" preferences; it is
		// null when nothing is stored, and init still runs with that null value.
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil
				.getCLS1("login", "UserInfo");
		if (userInfo != null) {
			// Both branches reset the flag to false, so each resume builds the standard menu until
			// checkTokenNew sets the flag.
			openAccountOne = false;
			init(userInfo);
		} else {
			openAccountOne = false;
			init(userInfo);
		}
	}

	/**
	 * checkTokenNew calls getACCCODE on the user, so this needs a stored logged-in user.
	 */
	public void refreshData(){
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login","UserInfo");
		checkTokenNew(userInfo);
	}


	/**
	 * Rebuilds the menu grid for the current openAccountOne flag; called from onResume and from
	 * both checkTokenNew callbacks, so it must cope with arriving after the fragment has been
	 * detached.
	 */
	private void init(final UserInfo userInfo) {
		// Network callbacks can call this after the fragment has left its activity; resources and
		// getActivity would then be unavailable.
		if (!isAdded() || getActivity() == null) {
			return;
		}
		// Re-run on every init; each setOnClickListener call replaces the previous listener, so
		// handlers do not pile up.
		initListener();
		rl_middle_menu.setVisibility(View.VISIBLE);
		myGridView = (GridView) view.findViewById(R.id.main_gridview);
		myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		SparseArray<GridItemBean> sparseArray ;

		pageType = SharedPreferencesUtil.getPageType("login","pageType");
		menuType = SharedPreferencesUtil.getMenuType();
		String flag = SharedPreferencesUtil.isHaveThird();

		// With the account-one flag set, the access button gets a new label and top icon, and the
		// menu sets whose getter names end in 1 are used.
		if(openAccountOne) {

			btnAccess.setText(getResources().getString(R.string.string_access_code));
			Drawable drawable= getResources().getDrawable(R.drawable.icon_txm);
			// setCompoundDrawables uses the bounds already on the drawable, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnAccess.setCompoundDrawables(null, drawable, null, null);

			// pageType "01" with menuType "02" or flag "yes" gives the short set; pageType "01"
			// otherwise gives the full set; any other pageType gives the short set. flag must not
			// be null here.
			if ("01".equals(pageType)) {
				if ("02".equals(menuType)) {
					sparseArray = HomeViewDeliver.getGridData1();
				} else {
					if (flag.equals("yes")) {
						sparseArray = HomeViewDeliver.getGridData1();
					} else {
						sparseArray = HomeViewDeliver.getGridAllData1();
					}
				}
			} else {
				if ("02".equals(pageType)) {
					sparseArray = HomeViewDeliver.getGridData1();
				} else {
					sparseArray = HomeViewDeliver.getGridData1();
				}
			}

		}else {
			// Same selection as above, using the sets without the 1 suffix.
			if ("01".equals(pageType)) {
				if ("02".equals(menuType)) {
					sparseArray = HomeViewDeliver.getGridData();
				} else {
					if (flag.equals("yes")) {
						sparseArray = HomeViewDeliver.getGridData();
					} else {
						sparseArray = HomeViewDeliver.getGridAllData();
					}
				}
			} else {
				if ("02".equals(pageType)) {
					sparseArray = HomeViewDeliver.getGridData();
				} else {
					sparseArray = HomeViewDeliver.getGridData();
				}
			}
		}
		// Kept in a field so the click listener reads the same items the adapter shows.
		mSparseArray = sparseArray;
		MenuGridAdapter adapter = new MenuGridAdapter(getActivity(), sparseArray);
		ViewGroup.LayoutParams linearParams = myGridView.getLayoutParams(); //取控件myGridView当前的布局参数
		// Total width is the screen width minus 60dp, divided by 3.5 and times the item count.
		// With a 1080px screen at density 3, (1080 - 180) / 3.5 = 257.14, and 6 items give 1542px.
		linearParams.width = (int) (((DensityUtil.getScreenWidthNew(HBApplication.mContext) - DensityUtil.dip2px(getActivity(), 60)) / 3.5) * sparseArray.size());// 每屏显示3.5列，按列数计算总宽度
		myGridView.setLayoutParams(linearParams);
		// One column per item puts every menu entry in a single row.
		myGridView.setNumColumns(sparseArray.size());
		// The column width uses the full screen width over 3.5 without the 60dp margin; for 1080px
		// that is 308px.
		myGridView.setColumnWidth((int) (DensityUtil.getScreenWidthNew(getActivity()) / 3.5));

		myGridView.setAdapter(adapter);

		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// SparseArray.get looks up by key, so the keys of the menu set must match the grid
				// positions 0..n-1.
				final Intent intent = new Intent(
						getActivity(), mSparseArray.get(position).getItemClass());
				String operate = mSparseArray.get(position).getItemName();
				Class itemClass = mSparseArray.get(position).getItemClass();

				// The branches are tested in order. The bind-card item opens the payment SDK page
				// through getData. The password and limit items, when paired with their own
				// activities, first fetch a default card through loadData. Any other item not
				// aimed at AccountOneOpenActivity opens directly with an "operate" extra. The
				// account-one item gets the user in a bundle, plus type "opened_token" when the
				// flag is set.
				if (getResources().getString(R.string.string_bind_card).equals(operate)) {
					getData();
				} else if(getResources().getString(R.string.string_bind_card).equals(operate)
						&& !(AccountOneOpenActivity.class==itemClass)){
					loadData(intent, operate);
				} else if (getResources().getString(R.string.update_password).equals(operate)
						&& CardChangePwdActivity.class == itemClass) {
					loadData(intent, operate);
				} else if (getResources().getString(R.string.update_limit).equals(operate)
						&& CardChgCosumeLimitActivity.class == itemClass) {
					loadData(intent, operate);
				} else if (!(AccountOneOpenActivity.class == itemClass)) {
					intent.putExtra("operate", operate);
					startActivity(intent);
				} else {
					if (openAccountOne) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("userInfo", userInfo);
						bundle.putString("type", "opened_token");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("userInfo", userInfo);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		});
		// Height is half the screen width, so the banner keeps a 2:1 shape, for example 540px on a
		// 1080px screen.
		ViewGroup.LayoutParams linearParams2 = image_default.getLayoutParams();
		linearParams2.height = DensityUtil.getScreenWidth(getActivity()) / 2;
		image_default.setLayoutParams(linearParams2);

	}


	/**
	 * Posts outlet type "2", customer, organization, token and mobile as JSON to the "getsdkpara"
	 * address. The dialog stays up until either callback. On success the returned SDK parameter
	 * string is passed to payOrder.
	 */
	public void getData() {
		String custId = HBApplication.getAccId();
		PhoneInfo phoneInfo = new PhoneInfo(getActivity());
		Map<String, Object> mapObj = new HashMap<>();
		mapObj.put("outletType", "2");
		mapObj.put("custId",custId);
		mapObj.put("orgId", HBApplication.getOrgId());
		mapObj.put("token", HBApplication.getToken());
		mapObj.put("mobile", HBApplication.getMOBILENO());
		dialog.show();

		Gson gson = new Gson();
		String json = gson.toJson(mapObj);
		AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "getsdkpara"), json, new HttpCallBack<SdkRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SdkRsp sdkRsp) {
				Log.i("TAG",sdkRsp.getSdkParaStr()+ " rawJsonResponse");
				if(rawJsonResponse == null){
					dialog.hide();
					ToastUtil.showToast(getActivity(),getString(R.string.lable_info1),Toast.LENGTH_SHORT);
					return;
				}
				dialog.hide();
				payOrder(sdkRsp.getSdkParaStr());
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, SdkRsp b) {
				super.onFailure(statusCode, headers, e, rawJsonData, b);

				dialog.hide();

			}
		});



	}

	/**
	 * Hands the server-supplied parameter string to the pay SDK, which opens its own page over the
	 * hosting activity.
	 */
	public void payOrder(String sdkParam){
		TFPayFactory tfPayFactory = TFPayFactory.getInstance();
		Log.i("TAG",sdkParam + " rawJsonResponse");
		tfPayFactory.openPage(getActivity(),sdkParam );
	}


	/**
	 * Shows the cached notices at once, then asks the server for newer ones; the reply replaces
	 * both the list and the cache.
	 */
	private void getNoteList() {
		data.clear();
		if(isAdded() && getActivity()!=null){
			ArrayList<NoteListItem> dataCache = SharedPreferencesUtil.getTabListNotices(getActivity(),"page_main_notices");
			if(dataCache!=null){
				data.addAll(dataCache);
			}
			setNoticesList();
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The ID of the latest notification comes from default preferences and falls back to "0"
		// when none has been stored.
		String lastInfoId = sp.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0");
		NoteListQryReq noteListQryReq = new NoteListQryReq();
		noteListQryReq.setLASTINFOID(lastInfoId);
		noteListQryReq.setACCID(HBApplication.getAccId());
		noteListQryReq.setPAGESIZE(pageSize+"");
		noteListQryReq.setCURRENTPAGENO(pageNo+"");
		Gson gson = new Gson();
		AsyncHttpHelper.getInstance().post(getActivity(),
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "notelist_query_url"),
				gson.toJson(noteListQryReq), new HttpCallBack<NoteListQryResp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NoteListQryResp response) {
						if (getActivity() == null) {
							return;
						}
						// Only the success code "AAAAAAA" changes anything; other codes and
						// network failures leave the cached notices on screen.
						if (response.getRETCODE().equals("AAAAAAA")) {
							data.clear();
							// The cache is emptied first, so an empty server list is also
							// persisted and setNoticesList hides the notice area.
							SharedPreferencesUtil.setTabListNotices(getActivity(),data,"page_main_notices");
							if(response.getRESLIST().size()>0) {
								data.addAll(response.getRESLIST());
								if(isAdded() && getActivity()!=null){
									SharedPreferencesUtil.setTabListNotices(getActivity(),data,"page_main_notices");
								}
							}
							setNoticesList();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, NoteListQryResp errorResponse) {
						super.onFailure(statusCode, headers, e, rawJsonData, errorResponse);

					}

				});

	}

	/**
	 * Rebuilds the notice rows from data each time; removeAllViews keeps repeated calls from
	 * stacking rows.
	 */
	private void setNoticesList() {
		if(data !=null && data.size()>0){
			fragment_notice_ll.removeAllViews();
			fragment_notice_ll.setVisibility(View.VISIBLE);
			for (int i = 0; i < data.size(); i++) {
				// Only the first three notices get a row; later ones are skipped.
				if (i<3) {
					final NoteListItem item = data.get(i);
					View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_notice, null);
					TextView notice_title = (TextView) viewItem.findViewById(R.id.notice_title);
					TextView notice_date = (TextView) viewItem.findViewById(R.id.notice_date);
					TextView notice_type = (TextView) viewItem.findViewById(R.id.notice_type);
					RelativeLayout rl_parent = (RelativeLayout) viewItem.findViewById(R.id.rl_parent);
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rl_parent.getLayoutParams();
					// Each row is fixed at 50dp, which is 150px at density 3.
					lp1.height = dip2px(getActivity(), 50);
					rl_parent.setLayoutParams(lp1);
					fragment_notice_ll.addView(viewItem);
					notice_title.setText(item.getINFOSUBJECT());
					notice_type.setText("【"+item.getINFOTYPE() + "】 ");
					String data = item.getSTARTDATE();
					// STARTDATE must have at least eight characters; the first four, next two and
					// next two are joined with hyphens.
					notice_date.setText(data.substring(0, 4) +"-" +data.substring(4, 6) +"-" +data.substring(6, 8));
					rl_parent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The detail page receives the notice ID and type, taken from this
							// row's item.
							Intent intent = new Intent(getActivity(), NoticesDetailActivity.class);
							intent.putExtra("infoId",item.getINFOID());
							intent.putExtra("infoType",item.getINFOTYPE());
							startActivity(intent);
						}
					});
				}

			}
		}else{
				fragment_notice_ll.setVisibility(View.GONE);
		}
	}


	/**
	 * Each of the four top buttons opens an activity with an "operate" extra from string
	 * resources; the access and receive-pay buttons both open the card chooser and differ only in
	 * that extra.
	 */
	public void initListener() {

		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QRPaymentActivity.class);
				intent.putExtra("operate", getResources().getString(R.string.string_pay_code));
				startActivity(intent);
			}
		});

		btnSaoyisao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), UtilitiesRecordActivity.class);
				intent.putExtra("operate", getResources().getString(R.string.string_payment1));
				startActivity(intent);
			}
		});

		btnReceivePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CardChoiceActivity.class);
				intent.putExtra("operate", getResources().getString(R.string.trade_list));
				startActivity(intent);
			}
		});

		btnAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CardChoiceActivity.class);
				intent.putExtra("operate", getResources().getString(R.string.lable_card_charge));
				startActivity(intent);
			}
		});
	}

	private List<CardInfo> cardList = new ArrayList<CardInfo>();// 卡的列表信息
	private CardInfo cardInfo = null;// 需设置为默认的卡片信息

	/**
	 * Converts density-independent pixels to pixels, adding 0.5 so the cast rounds to the nearest
	 * value: 50dp at density 2.75 gives 137.5 + 0.5, so 138.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private SparseArray<GridItemBean> mSparseArray = null;

	/**
	 * Fetches the customer's card list without HCE parameters; on a success reply with a matching
	 * card it adds the card and operate extras to the caller's intent and starts it.
	 */
	public void loadData(final Intent intent, final String operate) {
		cardList.clear();
		String custId = HBApplication.getAccId();
		final CardListInfoReq cardListInfo = new CardListInfoReq();
		Gson gson = new Gson();
		cardListInfo.setACCID(custId);
		cardListInfo.setORGID(HBApplication.getOrgId());
		cardListInfo.setQUERYHCEPARAM(false);
		String json = gson.toJson(cardListInfo);
		AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL
						+ ConfigUtil.getPropertiesURL(getActivity(), "cardList_url"),
				json, new com.seltarix.icm.nczyxy.util.HttpCallBack<CardListInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
						if (getActivity() == null) {
							return;
						}
						String retcode = response.getRETCODE();
							if (retcode.equals("AAAAAAA")) {
								cardList = response.getRESLIST();
								cardInfo = null;
								for (int i = 0; i < cardList.size(); i++) {
									CardInfo card = cardList.get(i);
									// The last card whose ACCTTYPE is "1" wins. cardInfo is reset
									// on each reply, so a match from an earlier call does not
									// persist. With no match found, the click opens nothing.
									if ("1".equals(card.getACCTTYPE())) {
										cardInfo = card;
									}
								}
								if (cardInfo != null) {
									// The target activity receives pay_set "yes", the chosen card
									// and the menu operation name.
									intent.putExtra("pay_set", "yes");
									intent.putExtra("cardInfo", cardInfo);
									intent.putExtra("operate", operate);
									startActivity(intent);
									return;
								}

							}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, CardListInfoRsp errorResponse) {
						super.onFailure(statusCode, headers, e, rawJsonData, errorResponse);
						if(isAdded()){
							getActivity();
						}

					}
				});
	}


	/**
	 * Checks the account code at the "checktoken" address. With type "top_menu" it opens the
	 * account-one page (result "1") or the Unipay QR page (other results); with any other type it
	 * starts the caller's intent with the user and, for other results, "opened_token". userInfo
	 * must not be null.
	 */
	public void checkToken(final UserInfo userInfo, final Intent in, final String type) {
		Gson gson = new Gson();
		OpenAccountOneInfo info = new OpenAccountOneInfo();
		info.setAcodeId(userInfo.getACCCODE());
		String json = gson.toJson(info);

		AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL
						+ ConfigUtil.getPropertiesURL(getActivity(), "checktoken"),
				json, new com.seltarix.icm.nczyxy.util.HttpCallBack<CheckAccountOneBackInfo>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CheckAccountOneBackInfo response) {
						String retcode = response.getRsCode();
						String result = response.getResult();
						if ("AAAAAAA".equals(retcode)) {
							if ("1".equals(result)) {
								if ("top_menu".equals(type)) {
									Intent intent = new Intent(getActivity(),
											AccountOneOpenActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("userInfo", userInfo);
									intent.putExtra("bundle", bundle);
									startActivity(intent);
								} else {
									Bundle bundle = new Bundle();
									bundle.putSerializable("userInfo", userInfo);
									in.putExtra("bundle", bundle);
									startActivity(in);
								}
							} else {
								if ("top_menu".equals(type)) {
									Intent intent = new Intent(getActivity(),
											UnipayQRcodeActivity.class);
									startActivity(intent);
								} else {
									Bundle bundle = new Bundle();
									bundle.putSerializable("userInfo", userInfo);
									bundle.putString("type", "opened_token");
									in.putExtra("bundle", bundle);
									startActivity(in);
								}
							}
						} else {
							// When the check does not succeed, dead Unipay codes for the account
							// are removed before the failure toast; any exception from the store
							// is only printed.
							try {
								UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(userInfo.getACCCODE());
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtil.showToast(getActivity(), getResources().getString(R.string.string_check_token_fail), Toast.LENGTH_SHORT);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
										  CheckAccountOneBackInfo errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						// After a network failure the top-menu path still opens the Unipay QR
						// page, but only when at least one stored Unipay pay code is available.
						if ("top_menu".equals(type) && isAdded() && getActivity() != null && QRPaymentManager.getInstance().getAvailUnipayUserPayCode(getActivity()) > 0) {
							Intent intent = new Intent(getActivity(),
									UnipayQRcodeActivity.class);
							startActivity(intent);
						}

					}
				});
	}

	/**
	 * 检测token，据结果设置openAccountOne并清理对应的付款码，之后刷新菜单
	 */
	public void checkTokenNew(final UserInfo userInfo) {
		Gson gson = new Gson();
		OpenAccountOneInfo info = new OpenAccountOneInfo();
		info.setAcodeId(userInfo.getACCCODE());
		String json = gson.toJson(info);

		AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL
						+ ConfigUtil
						.getPropertiesURL(getActivity(), "checktoken"),

				json, new com.seltarix.icm.nczyxy.util.HttpCallBack<CheckAccountOneBackInfo>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse,
										  CheckAccountOneBackInfo checkAccountOneBackInfo) {
						String retcode = checkAccountOneBackInfo.getRsCode();
						String result = checkAccountOneBackInfo.getResult();
						if ("AAAAAAA".equals(retcode)) {
							// Result "1" clears the flag and removes dead Unipay codes; any other
							// result sets the flag and removes all ordinary user pay codes for the
							// account.
							if ("1".equals(result)) {
								openAccountOne = false;
								try {
									UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(
											userInfo.getACCCODE());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								openAccountOne = true;
								try {
									UserPayCodeDbBase.getInstance().deleteCodeAll(userInfo.getACCCODE());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// A code other than "AAAAAAA" is handled like result "1": the flag is
							// cleared and dead Unipay codes are removed.
							openAccountOne = false;
							try {
								UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(
										userInfo.getACCCODE());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Store exceptions are caught above, so the menu is always rebuilt with
						// the new flag.
						init(userInfo);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, CheckAccountOneBackInfo checkAccountOneBackInfo) {
						super.onFailure(statusCode, headers, e, rawJsonData, checkAccountOneBackInfo);
						// On a network failure the menu is rebuilt with the flag left unchanged
						// from before.
						init(userInfo);
					}


				});
	}


}
