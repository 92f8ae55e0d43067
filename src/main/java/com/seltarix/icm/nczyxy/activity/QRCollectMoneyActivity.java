/*
 * Shows a payment-collection QR code for the logged-in user and updates the screen as payers scan
 * it. The encoded payload is a pipe-separated string of account code, amount, account name and
 * remark, and the user's stored photo is drawn into it as the logo. The money popup rewrites the
 * payload and regenerates the code. Local broadcasts drive a paying-status row and a success popup
 * laid over the QR area. Saving merges the QR bitmap onto a background and writes a JPEG after a
 * storage-permission check.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.MyListViewAdapter;
import com.seltarix.icm.nczyxy.adapter.OnMultiClickListener;
import com.seltarix.icm.nczyxy.bean.GetPhotoRsp;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.QRPaidResult;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.TimerUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 扫码收钱
 */
public class QRCollectMoneyActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "QRCollectMoneyActivity";

    private ImageView iv_back;//返回按钮
    private TextView amount_text,//金额
            mark_text,//备注
            money_update_text,//金额设置
            save_qrimg_text;//保存二维码

    /**
     * Payload that makeQrCode encodes. Its third field is the amount, which is "0" until the popup
     * returns one, and its last field is the remark.
     */
    private String contentQRCode;
    private ImageView qrcodeImg;

    private MoneySetupPopWindow moneyWindow;//金额修改
    /**
     * Both stay null until the money popup's first result. After that, receiveMoney holds the
     * yuanToFen string, and "0" selects the no-amount layout.
     */
    private String receiveMark,//收款备注
            receiveMoney;//收款金额
    private Context mContext;
    private LinearLayout qr_layout;
    private ICMProgressDialog m_pDialog;
    /**
     * Stays hidden until an ACTION_TRANSFER_PAYING broadcast reaches showPayingInfo.
     */
    private RelativeLayout payStatusLayout;//扫码状态显示
    private TextView payPersonText;//扫码人
    private TextView payStatusText;//扫码状态
    private ImageView iv1;//头像
    private TransferPayBroadcastReceiver transferPayBroadcastReceiver;//广播
    /**
     * Posts the delayed popup construction; onDestroy clears it so the runnable cannot run after
     * the activity is gone.
     */
    private Handler winHandler = new Handler();
    /**
     * Null for the first second after onCreate; showSuccessWindow does nothing while it is null,
     * so a paid broadcast in that interval shows no popup.
     */
    private PopupWindow successWindow;
    /**
     * Assigned inside initPayOkWindow's delayed runnable together with successWindow, so they are
     * only usable once successWindow is non-null.
     */
    private TextView win_money_text, win_name_text, win_remarks_text;
    ImageView imgPhoto;
    /**
     * Read once in onCreate and dereferenced for every payload and for the saved caption, so login
     * data is expected to be stored before this screen opens.
     */
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_collect);
        // 设置沉浸式布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);
        }
        // Must be set before makeQrCode and the delayed popup runnable, both of which use
        // mContext.
        mContext = this;
        TextView header_text = $(R.id.header_text);
        ViewUtils.setDrawableLeft(mContext, header_text, 14);
        TextView title = (TextView) findViewById(R.id.header_white_title);
        title.setText(getString(R.string.string_i_collect_money));
        iv_back = (ImageView)findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(this);
        amount_text = (TextView)findViewById(R.id.amount_text);
        mark_text = (TextView) findViewById(R.id.mark_text);
        qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
        money_update_text = (TextView)findViewById(R.id.money_update_text);
        save_qrimg_text = (TextView)findViewById(R.id.save_qrimg_text);
        money_update_text.setText(getString(R.string.lable_account_Setting));
        save_qrimg_text.setText(getString(R.string.string_save_code));
        money_update_text.setOnClickListener(this);
        save_qrimg_text.setOnClickListener(this);
        // Amount and remark start hidden because the first code carries amount "0" and an empty
        // remark.
        amount_text.setVisibility(View.GONE);
        mark_text.setVisibility(View.GONE);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);

        // create loading dialog
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(getString(R.string.string_waitting));

        payStatusLayout = (RelativeLayout) findViewById(R.id.person_pay_status_layout);
        payPersonText = (TextView) findViewById(R.id.pay_person_text);
        iv1 = (ImageView) findViewById(R.id.iv_image);
        payStatusText = (TextView) findViewById(R.id.pay_status_text);

        // Revealed only by showPayingInfo.
        payStatusLayout.setVisibility(View.GONE);

        //注册广播接收组件
        setupBroadcastReceiver();

        // 获取存于本地的用户信息
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login","UserInfo");

        // Example: account code ACC1 and name N give "00|ACC1|0|N|", with the same five fields as
        // the rebuilt payload in the popup callback.
        contentQRCode = "00|" + userInfo.getACCCODE() + "|0|" + userInfo.getACCNAME() + "|";

        // Renders the zero-amount code immediately, so a usable code is on screen before any
        // amount is set.
        makeQrCode();

        // 金额设置
        moneyWindow = new MoneySetupPopWindow(this, new MoneySetupPopWindow.MoneySettingCallback() {
            @Override
            public void onResult(String money, String mark) {
                receiveMark = mark;
                // 金额转换
                receiveMoney = StringUtil.yuanToFen(money);
                //更新二维码内容
                if(receiveMoney.equals("0")){
                    money_update_text.setText(getString(R.string.lable_account_Setting));
                    amount_text.setText("");
                    amount_text.setVisibility(View.GONE);
                    if (StringUtil.isBlank(receiveMark)) {
                        mark_text.setText("");
                        mark_text.setVisibility(View.GONE);
                    } else {
                        mark_text.setText(receiveMark);
                        mark_text.setVisibility(View.VISIBLE);
                    }

                }else{
                    // A non-zero amount switches the label to the modify text and shows the amount
                    // converted back by fenToYuan with a ¥ prefix.
                    money_update_text.setText(getString(R.string.lable_modify_jine));
                    amount_text.setText("¥" + StringUtil.fenToYuan(receiveMoney));
                    amount_text.setVisibility(View.VISIBLE);
                    if (StringUtil.isBlank(receiveMark)) {
                        mark_text.setText("");
                        mark_text.setVisibility(View.GONE);
                    } else {
                        mark_text.setText(receiveMark);
                        mark_text.setVisibility(View.VISIBLE);
                    }

                }
                // Rebuilt for both branches. Example: a converted amount of 500 with remark "rent"
                // gives "00|ACC1|500|N|rent".
                contentQRCode = "00|" + userInfo.getACCCODE() + "|" + receiveMoney + "|" + userInfo.getACCNAME() + "|" + receiveMark;
                makeQrCode();
            }
        });

        initPayOkWindow();
    }

    /**
     * 初始化支付完成之后弹出的弹窗
     */
    @SuppressLint("InflateParams")
    private void initPayOkWindow() {
        // Views report zero width and height until layout has run, so the popup is built one
        // second later, when qr_layout can be measured. showSuccessWindow applies the current size
        // again before each show.
        winHandler.postDelayed(new Runnable() {
            public void run() {
                // Inflated without a parent because the view becomes the content of a PopupWindow.
                View vMenuView = LayoutInflater.from(mContext).inflate(R.layout.activity_collect_success_window, null);
                win_name_text = (TextView) vMenuView.findViewById(R.id.name_text);
                imgPhoto = (ImageView) vMenuView.findViewById(R.id.iv);
                win_money_text = (TextView) vMenuView.findViewById(R.id.money_text);
                win_remarks_text = (TextView) vMenuView.findViewById(R.id.remarks_text);

                // 头像
                final Drawable photoHead = QRCollectMoneyActivity.this.getResources().getDrawable(R.drawable.ico_default_usr_pic);
                photoHead.setBounds(0, 0, ViewUtils.dip2px(mContext, 70), ViewUtils.dip2px(mContext, 70));

                // Sized to cover the QR area exactly.
                successWindow = new PopupWindow(vMenuView, qr_layout.getWidth(), qr_layout.getHeight());

                vMenuView.setOnClickListener(new OnMultiClickListener() {

                    @Override
                    public void onMultiClick(View v) {
                        // 恢复成竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        successWindow.dismiss();
                    }
                });
            }
        }, 1000);
    }

    /**
     * 初始化广播接收组件
     */
    private void setupBroadcastReceiver(){
        // An inner class, so onReceive can reach this activity's views and helpers directly.
        transferPayBroadcastReceiver = new TransferPayBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // One filter carries both actions; onReceive tells them apart by action and payType.
        intentFilter.addAction(TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYING);
        intentFilter.addAction(TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYED);

        // In-app only: no other app can send this screen a payment result.
        LocalBroadcastManager.getInstance(this).registerReceiver(transferPayBroadcastReceiver, intentFilter);
    }

    /**
     * 显示被扫用户信息
     */
    private void showPayingInfo(String custNo, String name, String status){
        // Called for the paying step: the row shows the payer's name and the paying status, while
        // the avatar loads asynchronously.
        payStatusLayout.setVisibility(View.VISIBLE);
        payPersonText.setText(name);
        payStatusText.setText(status);
        //人员头像
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "getPicByCustNO_url") + "?CUSTNO=" + custNo;
        QRPaymentManager.getInstance().getHttpRequest(this,url, "", false, new AsyncCallBack() {
            @Override
            public void onCompleted(boolean isSuccess, Object rsp) {
                // A failed request and a non-matching RETCODE both fall back to the default avatar
                // in iv1.
                if (isSuccess) {
                    String ret = (String) rsp;
                    Gson gson = new Gson();
                    GetPhotoRsp	photoRsp = gson.fromJson(ret, GetPhotoRsp.class);
                    // Only when RETCODE equals this literal is IMGHEX appended to the attachment
                    // path and loaded.
                    if (photoRsp.getRETCODE().equals("AAAAAAA")) {
                        String urlPath = HBApplication.URL_IMAGE + "/attachment/" + photoRsp.getIMGHEX();
                        if(urlPath.contains("https")){
                            urlPath = urlPath.replaceAll("https","http");
                        }

                        // Uses the default avatar as placeholder, error and fallback image and
                        // crops the result to a circle.
                        Glide.with(QRCollectMoneyActivity.this).load(
                                urlPath).error(R.drawable.ico_default_usr_pic).placeholder(R.drawable.ico_default_usr_pic).fallback(R.drawable.ico_default_usr_pic)
                                .transform(new MyListViewAdapter.CircleTransform()).into(iv1);
                    } else {
                        Drawable photoHead = getResources().getDrawable(R.drawable.ico_default_usr_pic);
                        iv1.setImageDrawable(photoHead);
                    }
                } else {
                    Drawable photoHead = getResources().getDrawable(R.drawable.ico_default_usr_pic);
                    iv1.setImageDrawable(photoHead);
                }

            }
        });
    }


    private void makeQrCode(){
        try {
            // Encodes the payload with QRPaymentManager. The bitmap is generated at 60% of screen
            // width, e.g. 648 px on a 1080 px screen.
            final String encodeText = QRPaymentManager.getInstance().createCollectQrCode(contentQRCode);
            final int qrcodeW = (int) (ViewUtils.getScreenWidth(mContext) * 0.6);
            userInfo.getPHOTOPATH();
            // The logo comes from the photo path stored in shared preferences, not from userInfo.
            String urlPath = HBApplication.URL_IMAGE + "/attachment/" +SharedPreferencesUtil.takePhotoPath();
            if(urlPath.contains("https")){
                urlPath = urlPath.replaceAll("https","http");
            }
            // Glide loads the logo asynchronously, so qrcodeImg keeps the previous code until the
            // logo arrives or fails.
            Glide.with(mContext).asBitmap().load(urlPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Bitmap bitmap = null;
                    try {
                        // On WriterException, bitmap stays null and the image view is given no
                        // bitmap.
                        bitmap = QRCodeUtil.createQRCodeWithLogo(encodeText, qrcodeW, resource);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    m_pDialog.hide();
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) qrcodeImg.getLayoutParams(); //取控件当前的布局参数

                    // The view is made square at half the screen width, e.g. 540 by 540 on a 1080
                    // px screen, so the larger bitmap is scaled down.
                    linearParams.height = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;// 控件的宽高设为屏幕宽度的一半

                    linearParams.width = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;

                    qrcodeImg.setLayoutParams(linearParams);
                    qrcodeImg.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Reuses the success path with the default avatar as the logo, so a code is
                    // still drawn when the photo cannot load.
                    onResourceReady(BitmapFactory.decodeResource(getResources(), R.drawable.ico_default_usr_pic), null);
                }

            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered, pending popup setup is dropped and a visible popup is
        // dismissed, so none outlive the activity's window.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferPayBroadcastReceiver);
        winHandler.removeCallbacksAndMessages(null);
        if (successWindow != null) {
            successWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only external-storage write access is needed, for the JPEG written in saveImgToLocal.
        String[] mPermissionsStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
        switch (view.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.money_update_text://设置金额
                moneyWindow.show();
                break;
            case R.id.save_qrimg_text://保存二维码
                // Continues through permissionsResultStorage: granted leads to saveImgToLocal,
                // refused shows a toast.
                PermissionsUtils.getInstance().chekPermissions(this,mPermissionsStorage,permissionsResultStorage);
                break;
        }
    }


    /**
     * 请求权限结果回调
     */
    @TargetApi(Build.VERSION_CODES.M)//申请权限相关
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionsUtils can route the outcome to the IPermissionsResult passed to
        // chekPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when compress reports success. A null bitmap returns false without
     * touching the file system.
     */
    public static boolean saveImg(Context context, Bitmap icon, String path) {
        if (icon == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Writes JPEG at quality 100.
            if (icon.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 本地生成二维码图片
     */
    private void saveImgToLocal() {
        // Merges the background resource, the bitmap currently in qrcodeImg and a caption built
        // from the account name.
        Bitmap bitmap = ViewUtils.mergeBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.shoukuanma_bg),
                ((BitmapDrawable) qrcodeImg.getDrawable()).getBitmap(), getString(R.string.string_scan_code1,userInfo.getACCNAME()));
        // Named by the current millisecond time at the external storage root, so successive saves
        // get distinct names.
        String path = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
        if (saveImg(this, bitmap, path)) {
            // The media-scanner broadcast lets gallery apps index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
            ToastUtil.showToast(this,getString(R.string.string_scan_code2) + path );
        }
    }

    /**
     * Receives the result of the storage-permission check started in onClick.
     */
    PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            saveImgToLocal();
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.showToast(QRCollectMoneyActivity.this, getString(R.string.lable_open_permission), Toast.LENGTH_SHORT);
        }
    };

    public class TransferPayBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must use exactly these strings for the filter in setupBroadcastReceiver to
         * match.
         */
        public final static String ACTION_TRANSFER_PAYING = "com.seltarix.icm.nczyxy.actin.ACTION_TRANSFER_PAYING";
        public final static String ACTION_TRANSFER_PAYED = "com.seltarix.icm.nczyxy.actin.ACTION_TRANSFER_PAYED";

        /**
         * The payType extra must match its action's code: 5 with the paying action, 6 with the
         * paid action. Any other pairing is ignored.
         */
        public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5;
        public final int PUSH_MSG_ICMAPP_TRANSFER_PAYED = 6;

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // The payer's id, name, amount and remarks all come from this serialized QRPaidResult
            // extra.
            QRPaidResult paidResult = (QRPaidResult) bundle.getSerializable("paidResult");

            String action = intent.getAction();
            int payType = bundle.getInt("payType");

            // Both conditions must hold; the paying branch only fills the status row.
            if (TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYING.equals(action) && payType == PUSH_MSG_ICMAPP_TRANSFER_PAYING) {
                showPayingInfo(paidResult.getUserId(), paidResult.getName(), getString(R.string.string_scan_paying));
            } else if (TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYED.equals(action) && payType == PUSH_MSG_ICMAPP_TRANSFER_PAYED) {
                // The status line that showed the paying text is replaced by the paid amount.
                payStatusText.setText("¥" + StringUtil.fenToYuan(paidResult.getAmount()));     //设置显示支付金额
                // 显示支付完成的提示框
                showSuccessWindow(paidResult);
            }
        }
    }

    /**
     * Does nothing until initPayOkWindow's delayed runnable has created successWindow.
     */
    private void showSuccessWindow(QRPaidResult paidResult) {
        if (successWindow != null) {
            //人员头像
            QRPaymentManager.getInstance().getUserPhoto(this, paidResult.getUserId(), new AsyncCallBack() {
                @Override
                public void onCompleted(boolean isSuccess, Object rsp) {
                    // On failure, imgPhoto is left as it was.
                    if(isSuccess){
                        try{
                            String urlPath = HBApplication.URL_IMAGE + "/attachment/" + (String)rsp;
                            if(urlPath.contains("https")){
                                urlPath = urlPath.replaceAll("https","http");
                            }
                            Glide.with(QRCollectMoneyActivity.this).load(
                                    urlPath).error(R.drawable.ico_default_usr_pic).placeholder(R.drawable.ico_default_usr_pic).fallback(R.drawable.ico_default_usr_pic)
                                    .transform(new MyListViewAdapter.CircleTransform()).into(imgPhoto);

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            });

            // Re-applies the QR area's current size in case it changed after the popup was
            // created.
            successWindow.setHeight(qr_layout.getHeight());
            successWindow.setWidth(qr_layout.getWidth());
            // 配置支付结果数据
            win_name_text.setText(paidResult.getName());
            win_money_text.setText("¥ " + StringUtil.fenToYuan(paidResult.getAmount()));
            win_remarks_text.setText(paidResult.getRemarks());

            // Placed at qr_layout's left and top offsets relative to the R.id.ll view, so it lies
            // over the QR code.
            successWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.NO_GRAVITY, qr_layout.getLeft(), qr_layout.getTop());
            //设置几秒之后恢复
            TimerUtil timerUtil = new TimerUtil(new Runnable() {
                @Override
                public void run() {
                    successWindow.dismiss();
                }
            });
            timerUtil.schedule(3000);
        }
    }
}
