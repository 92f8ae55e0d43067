/*
 * Shows a payment code as both a QR image and a barcode, drawn from a code string held in
 * QRPaymentManager's store, and refreshes it on a one-minute timer while the screen is resumed.
 * onResume calls checkApplyCode, which asks the server for new codes when none are stored and then
 * starts the timer; onPause cancels the timer. Each tick posts to the main thread, takes a stored
 * code into contentQRCode and redraws. When online, each tick also requests more codes once five
 * or fewer remain. Tapping the QR image, or rotating to landscape, opens a full-screen PopupWindow
 * with an enlarged QR or barcode, and isShowQR records which one so refreshes redraw the same
 * kind.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.OnMultiClickListener;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.DoorRsp;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.nczyxy.util.IPhoneDialogUtil;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 银联二维码
 */
public class UnipayQRcodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "QRPaymentActivity";

    private ImageView qrcodeImg;
    private ImageView barcode_img;
    private TextView mark_text;
    private TextView code_update_text;
    private LinearLayout qr_layout;
    // 二维码
    private String contentQRCode = "";

    /**
     * The timer and its task are created together in initUpdateCodeTimer and cleared together in
     * onPause.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * The handler is built while the activity is constructed on the main thread, so Runnables
     * posted from the Timer thread run there and may touch views.
     */
    private Handler handler = new Handler();

    private ICMProgressDialog m_pDialog;

    private Context mContext;

    private Bitmap mNewQrImage;
    /**
     * Loaded from shared preferences in onCreate; its account code goes into every code request.
     */
    private UserInfo userInfo = null;

    private ImageView ivAdd;
    private TextView tvName, tvLimitTime;
    private TextView titleRight;
    private PopupWindow fullImageWindow;

    private ImageView winImgView;
    private TextView winTextView, tvTitle, tvBottom;
    /**
     * True when the full-screen window last showed the QR code, false after it showed the barcode.
     */
    private boolean isShowQR;

    private RelativeLayout rlVisitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_unipay);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 绑定颜色
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);
        }

        mContext = this;

        qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
        barcode_img = (ImageView) findViewById(R.id.barcode_img);
        mark_text = (TextView) findViewById(R.id.mark_text);
        code_update_text = (TextView) findViewById(R.id.code_update_text);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        // The code area stays hidden until makeQrCode draws a first code.
        qr_layout.setVisibility(View.GONE);

        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle("正在加载");
        mark_text.setText("点击可查看银联码数字");
        code_update_text.setText("银联码每分钟更新,请当面使用勿泄漏");

        ((TextView) findViewById(R.id.header_white_title)).setText("银联码");

        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");

        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UnipayQRcodeActivity.this.finish();
            }
        });

        // Tapping the hint text or the barcode only requests landscape. The full-screen barcode
        // itself appears from onConfigurationChanged once the rotation happens.
        mark_text.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View m) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        barcode_img.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View m) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });


        // The popup is built in onCreate, ahead of onResume, because the timer's redraws, the
        // click handler and onDestroy all use fullImageWindow.
        initPopWindow();
        qrcodeImg.setOnClickListener(this);
    }

    /**
     * 保存照片
     */
    public static boolean saveImg(Context context, Bitmap bmp, String fileName) {
        FileOutputStream fos = null;
        try {
            if (bmp == null) {
                return false;
            }
            fos = new FileOutputStream(fileName);
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return true;
            } else {
                return false;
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
     * Runs on every resume and every retry. With zero stored codes it hides the code area, shows
     * the loading dialog and requests a batch. Success starts the timer; failure offers cancel,
     * which closes the screen, or retry, which calls this method again. With any other count it
     * starts the timer at once.
     */
    private void checkApplyCode() {
        // 检测是否有可用的User付款码
        int count = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
        if (count == 0) {
            qr_layout.setVisibility(View.GONE);
            m_pDialog.show();

            UserPayCodeCreateReq req = new UserPayCodeCreateReq();
            req.setAcodeId(userInfo.getACCCODE());

            QRPaymentManager.getInstance().applyUnipayUserPayCode(mContext, req, new AsyncCallBack() {

                @Override
                public void onCompleted(boolean ret, Object obj) {
                    // hide, not dismiss, keeps the dialog for a later show; onDestroy dismisses
                    // it.
                    m_pDialog.hide();
                    if (ret) {
                        initUpdateCodeTimer();
                    } else {
                        String errorMsg = "";
                        // The message depends on connectivity at the moment of failure: offline
                        // asks the user to check the network, and online reports a server error.
                        if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
                            errorMsg = "暂无可用银联码，请检查网络！";
                        } else {
                            errorMsg = "服务器请求异常";
                        }
                        IPhoneDialogUtil.showDialog(mContext, "错误提示", errorMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        UnipayQRcodeActivity.this.finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        checkApplyCode();
                                    }
                                }, "取消",
                                "重试");
                    }
                }
            }, false);
        } else {
            initUpdateCodeTimer();
        }
    }

    /**
     * Fills the visitor name and validity date from data, shows the title action and visitor
     * block, hides the add icon, and retitles the view as an invitation code with a save-to-album
     * button.
     */
    public void refreshUi(DoorRsp data) {
        titleRight.setVisibility(View.VISIBLE);
        rlVisitor.setVisibility(View.VISIBLE);
        tvBottom.setText("保存到相册");
        tvName.setText(data.getVISITORNAME());
        tvLimitTime.setText(data.getVALIDDATE());
        ivAdd.setVisibility(View.GONE);
        tvTitle.setText("邀请码");
    }

    private void initUpdateCodeTimer() {
        // Any earlier schedule is cancelled first, so repeated calls from checkApplyCode or its
        // retry do not leave two timers running.
        if (mTimer != null && mTimerTask != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                synchUpdateCodeImg();
            }
        };

        // 1分钟执行一次
        mTimer.schedule(mTimerTask, 0, 60 * 1000);
    }

    private void synchUpdateCodeImg() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Offline branch: with zero stored codes it hides the code area and shows the
                // cancel/retry dialog. It then still reads a stored code and redraws only when the
                // result is non-empty.
                if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
                    int count = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
                    if (count == 0) {
                        qr_layout.setVisibility(View.GONE);
                        IPhoneDialogUtil.showDialog(mContext, "错误提示", "暂无可用银联码，请检查网络！", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        UnipayQRcodeActivity.this.finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IPhoneDialogUtil.dismissDialog();
                                        checkApplyCode();
                                    }
                                }, "取消",
                                "重试");
                    }
                    String qrStr = QRPaymentManager.getInstance().getUnipayUserPayCode(mContext);
                    if ((qrStr == null || qrStr.equals(""))) {
                        return;
                    }
                    contentQRCode = qrStr;
                    updateCodeImg();
                } else {
                    // Online branch: it redraws with a stored code when one is available, then
                    // tops up the store when five or fewer remain. For example, a count of 5
                    // triggers a request and a count of 6 does not. A failed top-up hides the code
                    // area and shows the same dialog as checkApplyCode.
                    String qrStr = QRPaymentManager.getInstance().getUnipayUserPayCode(mContext);
                    if ((qrStr != null && !qrStr.equals(""))) {
                        contentQRCode = qrStr;
                        updateCodeImg();
                    }
                    // 判断码个数，如果不超过5个就重新申请
                    int count = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
                    if (count <= 5) {
                        // 重新申请
                        UserPayCodeCreateReq req = new UserPayCodeCreateReq();
                        req.setAcodeId(userInfo.getACCCODE());
                        QRPaymentManager.getInstance().applyUnipayUserPayCode(mContext, req, new AsyncCallBack() {

                            @Override
                            public void onCompleted(boolean ret, Object obj) {
                                // 申请银联码成功
                                if (ret) {
                                    Log.i(TAG, "银联码申请成功");
                                } else {
                                    Log.e(TAG, "银联码申请失败");
                                    qr_layout.setVisibility(View.GONE);
                                    String errorMsg = "";
                                    if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
                                        errorMsg = "暂无可用银联码，请检查网络！";
                                    } else {
                                        errorMsg = "服务器请求异常";
                                    }
                                    IPhoneDialogUtil.showDialog(mContext, "错误提示", errorMsg, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    IPhoneDialogUtil.dismissDialog();
                                                    UnipayQRcodeActivity.this.finish();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    IPhoneDialogUtil.dismissDialog();
                                                    checkApplyCode();
                                                }
                                            }, "取消",
                                            "重试");
                                }

                            }
                        }, true);
                    }

                }
            }
        });
    }

    /**
     * Draws both inline codes from contentQRCode after making the area visible. The barcode is 95%
     * of screen width by 15% of screen height, so 1080×1920 gives 1026×288, and its view is
     * resized to match. The QR view is sized to a square of half DensityUtil's screen width, while
     * its bitmap is drawn at 60% of ViewUtils's width. Any exception is printed and drawing stops
     * at the failing step.
     */
    private void makeQrCode() {
        if (qr_layout.getVisibility() == View.GONE) {
            qr_layout.setVisibility(View.VISIBLE);
        }

        try {
            int sw = ViewUtils.getScreenWidth(mContext);
            int sh = ViewUtils.getScreenHeight(mContext);

            Bitmap barbit = null;

            int barWidth = (int) (sw * 0.95);
            int barHeight = (int) (sh * 0.15);
            barbit = QRCodeUtil.creatBarcode(mContext, contentQRCode, barWidth, barHeight, false);
            barcode_img.setImageBitmap(barbit);

            //调整条形码大小
            ViewGroup.LayoutParams qrparams = barcode_img.getLayoutParams();
            qrparams.height = barHeight;
            qrparams.width = barWidth;
            barcode_img.setLayoutParams(qrparams);

            android.widget.LinearLayout.LayoutParams qrcodeParam = (android.widget.LinearLayout.LayoutParams) qrcodeImg.getLayoutParams();
            qrcodeParam.height = DensityUtil.getScreenWidthNew(this) / 2;
            qrcodeParam.width = DensityUtil.getScreenWidthNew(this) / 2;
            qrcodeImg.setLayoutParams(qrcodeParam);

            Bitmap bitmap = QRCodeUtil.createQRCode(contentQRCode, (int) (sw * 0.6));
            qrcodeImg.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While the full-screen window is up, a refresh redraws the kind it is showing, so a new code
     * never swaps QR and barcode. Otherwise the inline area is redrawn.
     */
    private void updateCodeImg() {
        if (fullImageWindow != null && fullImageWindow.isShowing()) {
            if (isShowQR) {
                fullShowQrImg();
            } else {
                fullShowBarImg();
            }
        } else {
            makeQrCode();
        }
    }

    /**
     * Builds the full-screen white window once. A tap anywhere on its content requests portrait
     * and dismisses it.
     */
    @SuppressLint("InflateParams")
    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_image_full, null);
        // TextView
        winTextView = (TextView) view.findViewById(R.id.code_text);
        winTextView.setTextColor(Color.parseColor("#e0483e"));
        // 条码
        winImgView = (ImageView) view.findViewById(R.id.code_img);

        // MatchParent
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置宽高，背景颜色
        fullImageWindow = new PopupWindow(view, width, height);
        fullImageWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // PopupWindow里面组件的点击事件
        view.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                // 返回竖屏
                UnipayQRcodeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullImageWindow.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_img:
                fullShowQrImg();
                break;
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the QR code at 75% of screen width with the caption hidden. If encoding throws, the
     * window still opens with whatever image it held. isShowQR is set before showing, so a refresh
     * during display redraws a QR code.
     */
    private void fullShowQrImg() {
        winTextView.setVisibility(View.GONE);

        // 生成二维码的过程
        Bitmap mQrImage = null;
        int qrWidth = (int) (ViewUtils.getScreenWidth(mContext) * 0.75);
        try {
            mQrImage = QRCodeUtil.createQRCode(contentQRCode, qrWidth);
            winImgView.setImageBitmap(mQrImage);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        isShowQR = true;
        fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
    }

    /**
     * Barcode counterpart of fullShowQrImg: the caption is shown and the barcode is 75% of width
     * by 45% of height, so a 1000×600 screen gives 750×270.
     */
    private void fullShowBarImg() {
        winTextView.setVisibility(View.VISIBLE);
        winTextView.setText(getString(R.string.lable_nick_notice1));

        int height = ViewUtils.getScreenHeight(mContext);
        int width = ViewUtils.getScreenWidth(mContext);

        winImgView.setImageBitmap(
                QRCodeUtil.creatBarcode(
                        mContext,
                        contentQRCode,
                        (int) (width * 0.75),
                        (int) (height * 0.45),
                        true)
        );

        isShowQR = false;
        fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横屏时全屏显示条形码，竖屏时显示普通的二维码和条形码
        boolean landScape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landScape) {
            fullShowBarImg();
        } else {
            makeQrCode();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the full-screen window and returns to portrait; only a later
        // press leaves the screen.
        if (fullImageWindow != null && fullImageWindow.isShowing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullImageWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume checks the stored codes again and restarts the timer, which onPause stopped.
        checkApplyCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fields are nulled so the next initUpdateCodeTimer builds fresh objects, since a
        // cancelled Timer cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and the full-screen window so they do not outlive the activity.
        if (m_pDialog != null) {
            m_pDialog.dismiss();

        }
        fullImageWindow.dismiss();
    }
}
