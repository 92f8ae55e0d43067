/*
 * Shows the card tab: the organisation name as title, the main account's balance and card number,
 * a list of secondary cards and bank accounts, and buttons to the scan and collect-money QR
 * screens. Each resume, loadData first fills the header from a cached "balance&=cardNo" string,
 * then posts a card-list request. Its success callback restyles each card, shows the main account,
 * rewrites that cache, publishes all cards to HBApplication and rebuilds the list through
 * setCardList. Alongside this, onResume checks the saved UserInfo and hides the banner either at
 * once or after checkToken answers through initView.
 */
package com.seltarix.icm.nczyxy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.QRCollectMoneyActivity;
import com.seltarix.icm.nczyxy.activity.ScanQRcodeActivity;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CheckAccountOneBackInfo;
import com.seltarix.icm.nczyxy.bean.OpenAccountOneInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View references are bound in onCreateView and read later by onResume and the network callbacks,
 * so they rely on the lifecycle having run onCreateView first.
 */
public class CardFragment extends Fragment {
    private View view;
    ImageView mImae;
    RelativeLayout mRelativeLayout;
    TextView tv_title;
    TextView cardMoney;
    TextView cardNO;

    public int clickPosition = -1;
    private ICMProgressDialog m_pDialog;
    /**
     * Replaced wholesale by the response list on a successful card-list call; setCardList reads it
     * to build rows for secondary cards.
     */
    private List<CardInfo> cardList = new ArrayList<CardInfo>();
    /**
     * Main accounts (ACCTTYPE "1") taken from the latest response; setCardList shows a
     * bank-account row for each one that has CARDBANKACCOUNT.
     */
    private List<CardInfo> maincCardList = new ArrayList<CardInfo>();
    private LinearLayout llCardList;
    /**
     * Set to "yes" when any returned entry has ACCTOLTYPE "06"; nothing in this class sets it back
     * to "no".
     */
    private String isHaveThird = "no";//是否有三类户



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_card, container, false);
        TextView tvCity = (TextView) view.findViewById(R.id.tab_title_text);
        tvCity.setTextSize(20);
        tvCity.setText(HBApplication.getOrgName());
        tvCity.setVisibility(View.VISIBLE);
        // A new dialog is made with each view; the card-list callbacks hide it on both success and
        // failure.
        m_pDialog = new ICMProgressDialog(getActivity());
        m_pDialog.setTitle(R.string.progress_dialog_card_list);
        cardMoney = (TextView) view.findViewById(R.id.cardMoney);
        cardNO = (TextView) view.findViewById(R.id.cardNo);
        TextView infoText = (TextView) view.findViewById(R.id.info);
        infoText.setText(getString(R.string.string_fragment_card));
        mImae = (ImageView) view.findViewById(R.id.iv_card);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        llCardList = (LinearLayout) view.findViewById(R.id.llCardList);
        tv_title.setText(getResources().getString(R.string.string_fragment_card_money));
        final View saoYiSao = view.findViewById(R.id.card_saoyisao);
        // Both buttons pass a localized "operate" label to the QR screen they open.
        saoYiSao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent tempIntent = new Intent(getActivity(), ScanQRcodeActivity.class);
                tempIntent.putExtra("operate", getResources().getString(R.string.string_scan_code));
                startActivity(tempIntent);
            }
        });
        View skm = view.findViewById(R.id.card_skm);
        skm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent tempIntent = new Intent(getActivity(), QRCollectMoneyActivity.class);
                tempIntent.putExtra("operate", getResources().getString(R.string.string_pay_code));
                startActivity(tempIntent);
            }
        });

        return this.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //检测是否开通本地账户
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");

        // loadData runs on every resume, before and regardless of the account check below, so the
        // card list refreshes even when no UserInfo is cached.
        loadData();
        // With no cached UserInfo the banner and image keep their layout visibility and
        // setLayoutParams is not called.
        if (userInfo != null) {
            String ownFlag = userInfo.getACCOUNTCLS1();
            // Any ACCOUNTCLS1 other than "0", null included, skips the server check and hides the
            // banner straight away.
            if (!"0".equals(ownFlag)) {
                mRelativeLayout.setVisibility(View.GONE);
                mImae.setVisibility(View.GONE);
                setLayoutParams();
            } else {
                checkToken(userInfo);
            }
        }

    }

    /**
     * 加载本地缓存数据，并请求卡列表
     */
    private void loadData() {
        //判断view是否存在
        if (this.isAdded() && getActivity() != null) {
            // The cache holds the raw balance in cents and the card number joined by "&=", as
            // written by the success callback below; e.g. "12345&=6217001" shows 123.45 and the
            // labelled number 6217001.
            String cardInfo = SharedPreferencesUtil.getCardSomeInfo();
            if (!TextUtils.isEmpty(cardInfo) && cardInfo.contains("&=")) {
                // Only the first "&=" splits the value: the balance is everything before it and
                // the card number everything after it.
                String cardBalance = cardInfo.substring(0, cardInfo.indexOf("&="));
                String cardNO = cardInfo.substring(cardInfo.indexOf("&=") + 2, cardInfo.length());
                if (!TextUtils.isEmpty(cardBalance)) {

                    if (cardBalance.equals("")) {
                        cardBalance = "0";
                    }
                    // Converts cents to yuan with two decimals. Double.valueOf throws
                    // NumberFormatException if the cached balance is not numeric.
                    cardBalance = new DecimalFormat("0.00").format(Double.valueOf(cardBalance) / 100);
                    setBalance(cardBalance);
                }
                if (!TextUtils.isEmpty(cardNO)) {
                    if (cardNO.equals("")) {
                        cardNO = "";
                    }
                    cardNO = getResources().getString(R.string.string_card_no) + "  " + cardNO;
                    this.cardNO.setText(cardNO);
                }

            }
        }

        //执行网络请求，获取信息
        cardList.clear();
        maincCardList.clear();
        String accId = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();

        req.setACCID(accId);
        req.setORGID(HBApplication.getOrgId());
        req.setQUERYHCEPARAM(false);
        String jsonStr = gson.toJson(req);
        // The URL is the base REQURL plus the "cardList_url" property, and the callback receives
        // the reply as a CardListInfoRsp.
        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "cardList_url"), jsonStr, new HttpCallBack<CardListInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, java.lang.String result, CardListInfoRsp data) {
                // The dialog is hidden before the isAdded check so it closes even when the
                // fragment has left its activity; the early return keeps getResources and the
                // views from being used while detached, where getResources would throw.
                m_pDialog.hide();
                if (!CardFragment.this.isAdded()) {
                    return;
                }
                String retcode = data.getRETCODE();
                CardInfo cardInfo = new CardInfo();
                // Only RETCODE "AAAAAAA" counts as success; any other code shows a failure toast
                // and leaves the previous rows on screen.
                if (retcode.equals("AAAAAAA")) {
                    cardList = data.getRESLIST();
                    Map<String, CardInfo> maps = new HashMap<String, CardInfo>();
                    for (CardInfo info : cardList) {
                        String cardType = info.getCARDMEDIA();
                        String accttype = info.getACCTTYPE();
                        String acctoltype = info.getACCTOLTYPE();

                        if ("06".equals(info.getACCTOLTYPE())) {
                            isHaveThird = "yes";
                        }
                        // ACCTTYPE "1" marks the main account: it fills the header balance and
                        // number and gets no restyling. With several such entries, the last one
                        // processed wins both on screen and in the cache.
                        if ("1".equals(accttype)) {
                            //主账户
                            String allMoney = info.getCARDBALANCE();
                            if (allMoney.equals("")) {
                                allMoney = "0";
                            }
                            // The balance is in cents, so "2500" becomes 25.00.
                            allMoney = new DecimalFormat("0.00").format(Double.valueOf(allMoney) / 100);
                            setBalance(allMoney);
                            // An empty card number shows an empty line, without the "card no"
                            // label.
                            String cardNo = info.getCARDNO().equals("") ? "" : getResources().getString(R.string.string_card_no) + "  " + info.getCARDNO();
                            cardNO.setText(cardNo);
                            // The raw cents value, not the formatted one, is cached so that
                            // loadData can divide by 100 again on the next resume.
                            SharedPreferencesUtil.setCardSomeInfo(info.getCARDBALANCE() + "&=" + info.getCARDNO());

                            maincCardList.add(info);

                        } else {
                            // The account type "07" or "06" decides the icon, background and
                            // display name first; only other types fall back to the CARDMEDIA
                            // text.
                            if ("07".equals(acctoltype)) {
                                info.setFlag(false);
                                info.setIcon(R.drawable.logo_card_bracelet);
                                info.setBack_img(R.drawable.bg_yilei);
                                info.setCARDNNAME(getResources().getString(R.string.string_account_type1));
                            } else if ("06".equals(acctoltype)) {
                                info.setFlag(false);
                                info.setIcon(R.drawable.icon_sanlei);
                                info.setBack_img(R.drawable.bg_sanlei);
                                info.setCARDNNAME(getResources().getString(R.string.string_account_type2));
                            } else {
                                if ("大卡".equals(cardType)) {
                                    info.setFlag(false);
                                    info.setIcon(R.drawable.logo_card_ic);
                                    info.setBack_img(R.drawable.kabao_bg_shitika);
                                } else if ("手环".equals(cardType)) {
                                    info.setFlag(false);
                                    info.setIcon(R.drawable.logo_card_bracelet);
                                    info.setBack_img(R.drawable.kabao_bg_zhinengchuandai);
                                } else if ("云卡".equals(cardType)) {
                                    info.setFlag(false);
                                    info.setIcon(R.drawable.logo_card_hce);
                                    info.setBack_img(R.drawable.kabao_bg_yunka);
                                } else if ("主账户".equals(cardType)) {
                                    info.setFlag(false);
                                    info.setIcon(R.drawable.logo_card_mainaccount);
                                    info.setBack_img(R.drawable.kabao_bg_zhuzhanghu);
                                } else {
                                    info.setIcon(R.drawable.logo_card_mainaccount);
                                    info.setBack_img(R.drawable.kabao_bg_zhuzhanghu);
                                }
                            }
                        }

                        // Keyed by card number, so entries that share a number overwrite earlier
                        // ones; main accounts go into the map as well.
                        maps.put(info.getCARDNO(), info);
                    }
                    // 放入全局变量
                    HBApplication.setMap(maps);
                    setCardList();

                } else {
                    ToastUtil.showToast(getActivity(), R.string.error_search_card_failure, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, java.lang.String content, CardListInfoRsp data) {
                super.onFailure(statusCode, headers, throwable, content, data);
                // On failure only the dialog is hidden; the cached header values and any earlier
                // rows stay visible.
                m_pDialog.hide();
                if (CardFragment.this.isAdded()) {
                    getActivity();
                }
            }
        });
    }

    /**
     * 检测本地是否开通账户
     *
     * @param userInfo
     */
    public void checkToken(UserInfo userInfo) {
        Gson gson = new Gson();
        OpenAccountOneInfo requestParam = new OpenAccountOneInfo();
        requestParam.setAcodeId(userInfo.getACCCODE());

        String jsonStr = gson.toJson(requestParam);

        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "checktoken"), jsonStr, new HttpCallBack<CheckAccountOneBackInfo>() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String str, CheckAccountOneBackInfo info) {
                String rsCode = info.getRsCode();
                String result = info.getResult();
                if ("AAAAAAA".equals(rsCode)) {
                    //有开通本地账户
                    initView(result);
                } else {
                    //用户本地未开户，状态为1
                    initView("1");
                }
            }

            @Override
            public void onFailure(int StatusCode, Header[] headers, Throwable throwable, String errorStr, CheckAccountOneBackInfo info) {
                super.onFailure(StatusCode, headers, throwable, errorStr, info);
                if (CardFragment.this.isAdded()) {
                    getActivity();
                }
                //当检测失败时当作本地未开通处理
                initView("1");
            }
        });
    }

    /**
     * 检测开户结果后处理界面逻辑
     *
     * @param result
     */
    public void initView(String result) {

        if ("0".equals(result)) {
            //开户成功
            mImae.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.GONE);

            setLayoutParams();
        } else {
            mRelativeLayout.setVisibility(View.GONE);
            mImae.setVisibility(View.GONE);

            setLayoutParams();
        }
    }

    /**
     * Sizes the card image to the screen width minus 40dp at a 1.59 width-to-height ratio, leaving
     * the width as the layout sets it. E.g. a 1080 px screen where dip2px returns 120 gives
     * (1080-120)/1.59 ≈ 603.8, truncated to 603 px. The cast assumes the image sits in a
     * RelativeLayout; any exception, a bad cast included, is printed and ignored.
     */
    public void setLayoutParams() {
        try {
            if (this.isAdded() && getActivity() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImae.getLayoutParams();
                int width = DensityUtil.getScreenWidthNew(getActivity());
                int px = DensityUtil.dip2px(getActivity(), 40f);
                int height = (int) ((width - px) / 1.59);
                layoutParams.height = height;
                mImae.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setCardList() {
        // The container is hidden only when both lists are null or empty.
        if ((cardList == null || cardList.size() <= 0) && (maincCardList == null || maincCardList.size() <= 0)) {
            llCardList.setVisibility(View.GONE);
            return;
        }
        // Old rows are removed first because this runs after every successful refresh, that is, on
        // each resume.
        llCardList.removeAllViews();
        llCardList.setVisibility(View.VISIBLE);
        if (cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                CardInfo info = cardList.get(i);
                // Rows are made only for ACCTTYPE "0" entries whose ISREALCARD is not "0", shown
                // as "name（number）" with full-width brackets; main accounts are handled by the
                // loop below.
                if ("0".equals(info.getACCTTYPE()) && !"0".equals(info.getISREALCARD())) {
                    // Inflated without a parent, so the item root's XML layout params are dropped
                    // and addView supplies LinearLayout defaults.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_card_fragment, null);
                    TextView cardName = (TextView) view.findViewById(R.id.card_name);
                    llCardList.addView(view);
                    cardName.setText(info.getCARDNNAME() + "（" + info.getCARDNO() + "）");
                }
            }
        }
        if (maincCardList.size() > 0) {
            for (int i = 0; i < maincCardList.size(); i++) {
                CardInfo info = maincCardList.get(i);
                // A main account gets a row only if it has a bank account number, which is
                // formatted through string_bank_account_txt.
                if (!TextUtils.isEmpty(info.getCARDBANKACCOUNT())) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_card_fragment, null);
                    TextView cardName = (TextView) view.findViewById(R.id.card_name);
                    llCardList.addView(view);
                    String innerText = getString(R.string.string_bank_account_txt, info.getCARDBANKACCOUNT());
                    cardName.setText(innerText);
                }
            }
        }
    }

    /**
     * Decides whether to prefix "¥": language setting 1 adds it and 2 omits it. Any other setting
     * falls back to the locale and omits it only for country "CN"; e.g. setting 0 with a US locale
     * shows "¥25.00".
     */
    public void setBalance(String balance){
        if(LocalManageUtil.getSetLanguageLocaleInt(HBApplication.mContext)==1){
            cardMoney.setText("¥"+balance);
        }else if(LocalManageUtil.getSetLanguageLocaleInt(HBApplication.mContext)==2){
            cardMoney.setText(balance);
        } else if ("CN".equals(LocalManageUtil.getLocale().getCountry())) {
            cardMoney.setText(balance);
        } else {
            cardMoney.setText("¥"+balance);
        }

    }
}
