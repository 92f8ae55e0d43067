/*
 * Shows a card's pending top-up records of two kinds, the QC records and the subsidy records, and
 * lets the user switch between them with two tab-like buttons. Before each inquiry, a Resend
 * method looks in SharedPreferences for a stored confirmation JSON keyed by org id and card
 * number. If one is found it posts that confirmation again and removes it once the server accepts;
 * the inquiry then runs. The isQC flag picks the active tab and lets callbacks drop responses for
 * the tab that is no longer shown. loadList is shared with the adapter and is handed to
 * ReloadActivity on confirm.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.SuppleRegisterAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CommonInfoReq;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.QCRetroInquiryReq;
import com.seltarix.icm.nczyxy.entity.req.SubsidyInquiryReq;
import com.seltarix.icm.nczyxy.entity.resp.QCRetroCollectionconfirmResp;
import com.seltarix.icm.nczyxy.entity.resp.QCRetroInquiryRsp;
import com.seltarix.icm.nczyxy.entity.resp.RetroInfo;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CardSupplementalRegisterActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SupplementalRegisterActivity";
    private Button supple_yes;
    Context mContext;
    private CardInfo  cardInfo;
    private TextView noSuppleRecord;
    private ImageView header_white_btn_back;

	private TextView header_white_title;
	String url;
    private TextView btnQCQuery;
    private TextView btnSubsidyQuery;
    // 补登记录列表
	private List<RetroInfo> loadList = new ArrayList<RetroInfo>();
	private SuppleRegisterAdapter qcListAdapter;

	private EmptyCircleOperator eco;

	/**
	 * True while the QC tab is active, false for the subsidy tab; every inquiry callback checks it
	 * before touching loadList.
	 */
	private boolean isQC = false;
	private ICMProgressDialog m_pDialog;
	/**
	 * Control number passed to getQCRetroJson for every QC inquiry; nothing in this class changes
	 * it from "0".
	 */
	private String cqControlNumber = "0";
	/**
	 * Control number for the subsidy inquiry, also left at "0" here.
	 */
	private String subsidyCtrlNo = "0";
	/**
	 * Read from the "isRecharge" extra; "1" opens the QC tab, any other value (including null)
	 * opens the subsidy tab.
	 */
	String isRecharge = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_supplemental_register);
		mContext = this;
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText(getString(R.string.lable_card_reload));
        header_white_btn_back.setOnClickListener(this);
        supple_yes = (Button) findViewById(R.id.supple_yes);
        supple_yes.setOnClickListener(this);
        supple_yes.setText(getString(R.string.lable_confirm1));
		btnQCQuery = (TextView) findViewById(R.id.btn_qc_query);
		btnQCQuery.setOnClickListener(this);
		btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));
		noSuppleRecord=(TextView)findViewById(R.id.no_supple_record);
		btnSubsidyQuery = (TextView) findViewById(R.id.btn_subsidy_query);
		btnSubsidyQuery.setOnClickListener(this);
		btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));
        // Builds the adapter over loadList; this must happen before any request, because the
        // callbacks call qcListAdapter.notifyDataSetChanged.
        initView();
		Intent intent = getIntent();
		// cardInfo must be set before the Resend calls below, since they read its card number to
		// build the preferences key.
		cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
		isRecharge = (String) intent.getSerializableExtra("isRecharge");
		eco = new EmptyCircleOperator(mContext);
		m_pDialog = new ICMProgressDialog(this);

		// isQC is still false at this point, so with isRecharge "1" only the first branch can run:
		// the QC tab is highlighted and the QC resend starts. For any other value the else path
		// runs the subsidy resend.
		if ("1".equals(isRecharge)){
			if (!isQC) {
				isQC = true;
				btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_selected));
				btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_blue));
				btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_unselected));
				btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_white));

				this.ResendQCReloadConfirm();
			} else {
				isQC = false;
				btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_selected));
				btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));
				btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_unselected));
				btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));

				this.ResendSubsidyReloadConfirm();
			}
		}else {
			if (this.isQC) {
				this.ResendQCReloadConfirm();
			} else {
				this.ResendSubsidyReloadConfirm();
			}
		}


    }
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.header_white_btn_back:
                finish();
                break;
			// Acts only when switching away from the subsidy tab; tapping the tab already selected
			// does nothing.
			case R.id.btn_qc_query:
				LogUtil.d("bd","isQC :"+isQC);
				if (!isQC) {
					isQC = true;
					btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_selected));
					btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_blue));
					btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_unselected));
					btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_white));

					// Empties the list at once so the previous tab's records don't stay on screen
					// while the new inquiry is in flight.
					loadList.clear();
					qcListAdapter.notifyDataSetChanged();
					this.ResendQCReloadConfirm();
				}
				break;
			case R.id.btn_subsidy_query:
				if (isQC) {
					isQC = false;
					btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_selected));
					btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));
					btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_unselected));
					btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));

					loadList.clear();
					qcListAdapter.notifyDataSetChanged();
					this.ResendSubsidyReloadConfirm();
				}
				break;
            // 下一步
            case R.id.supple_yes:
                // Nothing can be reloaded without records, so the user stays on this screen with a
                // toast.
                if (loadList.size() == 0) {
                    ToastUtil.showToast(this,getString(R.string.lable_no_reloaddata), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(this, ReloadActivity.class);
                intent.putExtra("cardInfo", cardInfo);
                // loadList is an ArrayList, so the cast to Serializable holds; isQC travels with
                // it so the next screen knows which kind of records it got.
                intent.putExtra("retrolist", (Serializable) loadList);
                intent.putExtra("isQC", isQC);
                startActivity(intent);
                finish();
                break;

        }
    }
	/**
	 * 重发重复通知
	 */
	private void ResendSubsidyReloadConfirm(){
		m_pDialog.show();
		// Pending subsidy confirmations are kept in the "SUBSIDY_LIST" file under the key
		// orgId_cardNo, for example "123_6200001". An empty default means nothing is pending, and
		// the method goes straight to the inquiry.
		SharedPreferences sp = CardSupplementalRegisterActivity.this.getSharedPreferences("SUBSIDY_LIST",MODE_PRIVATE);
		String reloadConfirmJson = sp.getString( HBApplication.getOrgId()+"_"+cardInfo.getCARDNO(),"");
		if(reloadConfirmJson.equals("")){
			this.loadSubsidyData();
			return;
		}
		final SharedPreferences finalSp = sp;
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				reloadConfirmJson, new HttpCallBack<QCRetroCollectionconfirmResp>(){

					@Override
					public void onSuccess(int i, Header[] headers, String s, QCRetroCollectionconfirmResp qcRetroCollectionconfirmResp) {
						m_pDialog.hide();
						String code = qcRetroCollectionconfirmResp.getRETCODE();
						LogUtil.e("bd","补登确认code ："+code);
						// Only "AAAAAAA" or "SUB0301" counts as accepted. Then the stored entry is
						// removed so it is not sent again, and the inquiry runs; on any other code
						// the inquiry is skipped and the list stays empty.
						if(code!=null && (code.equals("AAAAAAA") || code.equals("SUB0301"))){
							finalSp.edit().remove( HBApplication.getOrgId()+"_"+cardInfo.getCARDNO()).apply();
							loadSubsidyData();
						}else{
							Log.d("ReloadActivity","重复通知失败");
							ToastUtil.showToast(mContext,getString(R.string.lable_info1),Toast.LENGTH_SHORT);
						}
					}

					// On a transport failure the entry stays stored, so the next resend posts it
					// again; no inquiry is made.
					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

						super.onFailure(i, headers, bytes, throwable);
						m_pDialog.hide();
						Log.d("ReloadActivity","重复通知失败");

					}
				});
	}

	private void ResendQCReloadConfirm(){
		// Same pattern as the subsidy resend, but it reads the "LOAD_LIST" preferences file, and
		// the dialog is only shown once a stored confirmation is found.
		SharedPreferences sp = CardSupplementalRegisterActivity.this.getSharedPreferences("LOAD_LIST",MODE_PRIVATE);
		String reloadConfirmJson = sp.getString( HBApplication.getOrgId()+"_"+cardInfo.getCARDNO(),"");
		if(reloadConfirmJson.equals("")){
			this.loadQCData();
			return;
		}
		m_pDialog.show();
		final SharedPreferences finalSp = sp;
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				reloadConfirmJson, new HttpCallBack<QCRetroCollectionconfirmResp>(){

					@Override
					public void onSuccess(int i, Header[] headers, String s, QCRetroCollectionconfirmResp qcRetroCollectionconfirmResp) {
						m_pDialog.hide();
						if(s==null){
							Log.d("ReloadActivity","重复通知失败");
							ToastUtil.showToast(mContext,getString(R.string.lable_info1),Toast.LENGTH_SHORT);
						}else{
							// Success is judged by searching the raw response text for "B0000" or
							// "AAAAAAA" instead of using the parsed response object.
							int result = s.indexOf("B0000");
							int result1 = s.indexOf("AAAAAAA");
							if(result <= 0 && result1 <= 0){
								Log.d("ReloadActivity","重复通知失败");
								ToastUtil.showToast(mContext,getString(R.string.lable_info1),Toast.LENGTH_SHORT);
								return;
							}
							// The stored confirmation is removed only after acceptance, so a
							// rejected one is retried the next time this tab opens.
							finalSp.edit().remove(HBApplication.getOrgId()+"_"+cardInfo.getCARDNO()).apply();
							loadQCData();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						m_pDialog.hide();
						super.onFailure(i, headers, bytes, throwable);
						Log.d("ReloadActivity","重复通知失败");
					}
				});
	}
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "=== onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog so it does not outlive the activity's window when a
        // request is still running at destroy time.
        if (m_pDialog!=null) {
            m_pDialog.dismiss();
        }
    }

	/**
	 * 加载补登数据
	 */
	private void loadQCData() {
		// 显示dlg
		m_pDialog.setTitle(R.string.retrieving_load_record);
		m_pDialog.show();

		// 发送请求
		QCRetroInquiryReq req = eco
				.getQCRetroJson(cardInfo, cqControlNumber);
		CommonInfoReq cmRep = new CommonInfoReq();
		cmRep.setParams(req);
		cmRep.setUrl("passBookSearch");
		String reqJson = new Gson().toJson(cmRep);
		sendQCRetroInquiryReq(reqJson);
	}

	/**
	 * 发送补登记录请求
	 */
	private void sendQCRetroInquiryReq(String reqJson) {
		// 发送请求
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				reqJson, new HttpCallBack<QCRetroInquiryRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString, QCRetroInquiryRsp response) {
						LogUtil.e("bd","补登响应报文"+"response :"+response);
						m_pDialog.hide();
						// If the user switched to the subsidy tab while this request was pending,
						// the reply is dropped so it can't overwrite the subsidy list.
						if (!isQC) {
							return;
						}
						// Clearing before checking the code means a failed inquiry leaves the list
						// empty rather than stale.
						loadList.clear();
						// 请求成功后的处理
						if (response.getRspnInfo().getCode().equals("B0000")) {
							loadList.addAll(response.getLoadList());
							if(loadList.size()==0){
								noSuppleRecord.setVisibility(View.VISIBLE);
								noSuppleRecord.setText(getString(R.string.lable_info10));
							}else{
								noSuppleRecord.setVisibility(View.GONE);
							}
							// Tells the adapter the rows are QC records, so it can render them for
							// that kind.
							qcListAdapter.setQC(true);
							qcListAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(mContext,
									R.string.error_search_card_failure,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String responseString,
										  QCRetroInquiryRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								responseString, errorResponse);
						m_pDialog.hide();
					}

				});
	}

	/**
	 * 补贴查询
	 */
	private void loadSubsidyData() {
		// 显示dlg
		m_pDialog.setTitle(R.string.retrieving_subsidy_record);
		m_pDialog.show();

		// 发送补贴请求
		SubsidyInquiryReq req = eco.getSubsidyInquiryJson(cardInfo,
				subsidyCtrlNo);

		CommonInfoReq cmRep = new CommonInfoReq();
		cmRep.setParams(req);
		// Same wrapper as the QC inquiry, with the operation name "toRecSubSearch" and the subsidy
		// control number.
		cmRep.setUrl("toRecSubSearch");
		String reqJson = new Gson().toJson(cmRep);
		sendSubsidyInquiryReq(reqJson);
	}


	/**
	 * 发送补贴记录请求
	 */
	private void sendSubsidyInquiryReq(String reqJson) {
		// 发送请求
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				reqJson, new HttpCallBack<QCRetroInquiryRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString, QCRetroInquiryRsp response) {
						m_pDialog.hide();
						// The mirror of the QC guard: the reply is ignored once the QC tab has
						// become active.
						if (isQC) {
							return;
						}
						loadList.clear();
						// 请求成功后的处理
						if (response.getRspnInfo().getCode().equals("B0000")) {
							loadList.addAll(response.getLoadList());
							if (loadList.size() == 0) {
								noSuppleRecord.setVisibility(View.VISIBLE);
								noSuppleRecord.setText(getString(R.string.lable_info11));
							} else {
								noSuppleRecord.setVisibility(View.GONE);
							}
							// Marks the rows as subsidy records before the list is redrawn.
							qcListAdapter.setQC(false);
							qcListAdapter.notifyDataSetChanged();

						} else {
							ToastUtil.showToast(mContext,
									R.string.error_search_card_failure,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String responseString,
										  QCRetroInquiryRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								responseString, errorResponse);
						m_pDialog.hide();
					}

				});
	}

	public void initView() {
		ListView categoryList = (ListView) findViewById(R.id.categorylist);
		// The adapter holds the same loadList instance, so the clear, addAll and
		// notifyDataSetChanged calls elsewhere update the list view without building a new
		// adapter.
		qcListAdapter = new SuppleRegisterAdapter(this, loadList);
		categoryList.setAdapter(qcListAdapter);
	}
}
