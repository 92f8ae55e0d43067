/*
 * Lets the user pick one image from the device's image list shown in a grid and upload it as their
 * profile photo. createView loads the image list from AlbumNewHelper and wires the header and
 * buttons, and init then hands that list to the adapter and attaches the listeners. Grid clicks
 * toggle an "isSelect" flag in the list's maps and keep at most one entry in dataListSelected. The
 * done button sends that entry's "path" to UploadImages, which posts the scaled image with the
 * user's mobile number and, on success, records the new photo path and closes the screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.ImageAdapter;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.util.AlbumNewHelper;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ImageUtil;
import com.seltarix.icm.nczyxy.util.ImageWorker;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class GridImageActivity extends FragmentActivity {
	/**
	 * 显示手机里的所有图片的列表控件
	 */
	private GridView gridView;
	/**
	 * 确认上传的按钮
	 */
	private Button doneBtn;
	/**
	 * 选择的图片的数量
	 */
	private TextView selectedNum;
	/**
	 * gridView的adapter
	 */
	private ImageAdapter adapter;

	private View loadView;
	/**
	 * Image entries built by the helper; the same list instance is given to the adapter, so
	 * changing a map's "isSelect" value and calling notifyDataSetChanged is how the grid learns of
	 * a selection.
	 */
	private ArrayList<Map<String, String>> dataList;
	private AlbumNewHelper helper;

	private ImageWorker imageWorker;
	private ArrayList<Uri> uriArray = new ArrayList<Uri>();

	private TreeMap<Long, Uri> selectedTree = new TreeMap<Long, Uri>();

	/**
	 * Holds at most one map, the very object stored in dataList, so indexOf can find the
	 * previously selected position again.
	 */
	private ArrayList<Map<String, String>> dataListSelected = new ArrayList<Map<String, String>>();

	private ImageView btn_back;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip the
		// translucent, tinted status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);// 通知栏所需颜色
		}
		createView();
		init();
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	private void createView() {

		progressDialog = new ProgressDialog(this);
		helper = AlbumNewHelper.getHelper();
		// The helper must be initialised with a context before buildImagesBucketList can query
		// images.
		helper.init(getApplicationContext());

		dataList = helper.buildImagesBucketList();
		gridView = (GridView) findViewById(R.id.sdcard);
		loadView = findViewById(R.id.load_layout);
		doneBtn = (Button) findViewById(R.id.ok_btn);
		selectedNum = (TextView) findViewById(R.id.selected_num);
		TextView title = (TextView) findViewById(R.id.header_white_title);
		title.setText(getString(R.string.lable_upload_iamge));
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridImageActivity.this.finish();
			}
		});
		// The upload stays disabled until the first image is picked; the item click listener
		// enables it.
		doneBtn.setEnabled(false);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// Runs after createView, which must already have filled dataList and found gridView, or
		// the adapter and listeners would get null.
		adapter = new ImageAdapter(dataList, this);
		gridView.setAdapter(adapter);
		onItemClick();
		onScroll();
		doneClick();
	}

	/**
	 * GridView 的监听事件
	 */
	private void onItemClick() {
		gridView.setOnItemClickListener(new 	AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.select_btn);
				// A missing "isSelect" key reads as false, because Boolean.valueOf(null) returns
				// false.
				boolean oldCheck = Boolean.valueOf(dataList.get(position).get("isSelect"));
				if (oldCheck) {

					// Only one item can be selected, so deselecting it empties the selection and
					// hides the done button.
					doneBtn.setVisibility(View.GONE);
					dataList.get(position).put("isSelect", "false");
					dataListSelected.clear();

				} else if (!oldCheck) {
					doneBtn.setEnabled(true);
					doneBtn.setVisibility(View.VISIBLE);
					// Switching selection: e.g. with item 3 selected, clicking item 7 marks 7
					// true, finds map 3 by indexOf and marks it false, then leaves [map 7] as the
					// only selected entry.
					if (dataListSelected != null && dataListSelected.size() > 0) {
						dataList.get(position).put("isSelect", "true");
						int oldSelectedItem = dataList.indexOf(dataListSelected.get(0));
						dataList.get(oldSelectedItem).put("isSelect", "false");
						dataListSelected.clear();
						dataListSelected.add(dataList.get(position));
					} else {
						dataList.get(position).put("isSelect", "true");
						dataListSelected.add(dataList.get(position));
					}

				}

				adapter.notifyDataSetChanged();
				// The label is blank when nothing is selected; otherwise it is the formatted
				// string with the count, which can only be 1 here.
				String selectedString = dataListSelected.size() == 0 ? "" : String.format(
						getResources().getString(R.string.string_select_photo),
						dataListSelected.size());
				selectedNum.setText(selectedString);
			}
		});
	}

	/**
	 * GridView 的滚动事件
	 */
	private void onScroll() {
		gridView.setOnScrollListener(new 	AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void doneClick() {
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dataListSelected != null && dataListSelected.size() > 0) {
					Map<String, String> map = dataListSelected.get(0);
					// Nothing is uploaded if the selected entry has no "path" key.
					if (map.containsKey("path")) {
						String content = map.get("path");
						UploadImages(content);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void UploadImages(final String content) {
		// The progress dialog stays up until one of the HTTP callbacks dismisses it.
		progressDialog.setMessage(getText(R.string.uploading_photos));
		progressDialog.show();
		UserInfo user = (UserInfo) SharedPreferencesUtil.getCLS1("login",
				"UserInfo");
		// The upload name is the organisation id plus "/" plus a generated file name; the success
		// handler later cuts it at the last '/'.
		final String imgName = HBApplication.getOrgId() + "/"
				+ ImageUtil.getUpLoadFileName();

		// The image file at content is re-encoded into bytes by ImageUtil.transImage and sent from
		// memory as a stream.
		final byte[] mainText = ImageUtil.transImage(content, 245, 245, 70);

		final InputStream mains = new ByteArrayInputStream(mainText);

		RequestParams rp = new RequestParams();
		rp.put("MOBILE", user.getMOBILE());
		rp.put("IMGHEX", mains, imgName, "mutilpart/form-data");
		AsyncHttpHelper http = AsyncHttpHelper.getInstance();
		String partUrl = ConfigUtil.getPropertiesURL(this, "updatePhoto_url");
		http.post(this, HBApplication.REQURL + partUrl, rp,
				new HttpCallBack<BaseRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String response, BaseRsp t) {

						progressDialog.dismiss();
						String retCode = t.getRETCODE();
						// 处理返回的信息
						if (retCode.equals("AAAAAAA")) {
							ToastUtil.showToast(GridImageActivity.this, getString(R.string.lable_modifyimg_success),Toast.LENGTH_SHORT);
							// E.g. "12/abc.jpg" gives "abc.jpg": the full name is stored as the
							// photo path, while the user record keeps only the file name.
							String fileName = imgName.substring(imgName.lastIndexOf('/') + 1);
							SharedPreferencesUtil.storagePhotoPath(imgName);
							UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login","UserInfo");
							userInfo.setPHOTOPATH(fileName);
							// The user is re-read from preferences, updated, and set on the
							// application so other screens see the new photo.
							HBApplication.setUserInfo(userInfo);
							GridImageActivity.this.finish();

						} else if (!TextUtils.isEmpty(retCode)) {
							String toastInfo = SharedPreferencesUtil
									.getErrorCode(retCode);
							// Codes with no stored message are dropped without a toast.
							if (!TextUtils.isEmpty(toastInfo)) {
								ToastUtil.showToast(GridImageActivity.this, toastInfo,Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String errString, BaseRsp t) {
						super.onFailure(statusCode, headers, throwable,
								errString, t);
						// On a network failure the user is sent to UserInfoActivity with a failure
						// toast, and this screen is closed.
						progressDialog.dismiss();
						Intent intent = new Intent(GridImageActivity.this,
								UserInfoActivity.class);
						GridImageActivity.this.startActivity(intent);
						ToastUtil.showToast(GridImageActivity.this,
								getString(R.string.lable_modifyimg_faild));
						GridImageActivity.this.finish();
					}
				});
	}

}
