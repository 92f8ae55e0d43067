/*
 * Downloads an app update from the URL in the "downloadURL" extra, shows its progress in a dialog,
 * and then opens the system installer on the saved file. onCreate asks PermissionsUtils for
 * write-storage permission. If it is granted, passPermissons starts AppUpdateRunnable on a new
 * thread and builds the progress dialog; if it is refused, the app closes after a delay. The
 * worker thread writes the file through downloadUpdateFile and reports back by sending
 * DOWN_PROCESS, DOWN_OK or DOWN_ERROR messages to handler, which updates the dialog's views on the
 * main thread. Both the runnable and getFileIntent build the file from HBApplication.APP_PATH and
 * APP_ND_NAME, so they always refer to the same file.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.HttpClientUtil;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.feedback.PublicWay;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class DialogShowUVProgressActivity extends BaseActivity {

    /**
     * Static handler that quitSys uses to run the delayed shutdown.
     */
    public static Handler versionUpdateHandler = new Handler();
    public Handler quitApp = new Handler();
    /**
     * Set from the intent extra in onCreate and read on the download thread by AppUpdateRunnable.
     */
    String downloadURL;

    private TextView textview;
    private ProgressBar content_view_progress;
    private TextView content_view_jin;
    /**
     * Message codes that the download thread sends and that handler switches on.
     */
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    private static final int DOWN_PROCESS = 2;

    /**
     * Callback passed to PermissionsUtils in onCreate; one of its two methods runs after the
     * storage permission check.
     */
    PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // The download starts before the dialog exists, and handler writes to textview and the
            // progress views assigned below, so those views must be set before it handles its
            // first message.
            new Thread(new AppUpdateRunnable()).start();
            pd = new ProgressDialog(DialogShowUVProgressActivity.this);
            String loading = getResources().getString(R.string.loading);
            pd.setMessage(loading);
            pd.setCancelable(false);
            pd.show();
            // 加载自定义的进度布局
            pd.setContentView(R.layout.notification_item);
            // These views are looked up on pd rather than on the activity, because the custom
            // progress layout was just set on the dialog.
            textview = pd.findViewById(R.id.content_view_text1);
            content_view_progress = pd.findViewById(R.id.content_view_progress);
            content_view_jin = pd.findViewById(R.id.content_view_jin);

            // Progress is kept as a whole percentage from 0 to 100, matching the counts sent in
            // DOWN_PROCESS messages.
            content_view_progress.setMax(100);
            content_view_jin.setText(0 + "%");
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.showToast(DialogShowUVProgressActivity.this,
                    DialogShowUVProgressActivity.this.getString(R.string.lable_open_permission), 0);
            // A refusal ends the app: quitApp finishes every tracked activity two seconds later.
            quitApp();
        }
    };

    private ProgressDialog pd; // 进度条对话框

    /**
     * 自定义一个Handler，绑定当前的线程（主线程）
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        // 接受消息并且去更新UI线程上的控件内容
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the handler is created with the activity; msg.obj
            // carries an Integer percentage, and only for DOWN_PROCESS.
            switch (msg.what) {
                case DOWN_OK:
                    // Builds the installer intent for the file the runnable saved, then fills the
                    // bar to 100 before handing off to the installer.
                    Intent intent = getFileIntent(HBApplication.APP_PATH);
                    textview.setText(getString(R.string.lable_download_success));
                    content_view_progress.setProgress(100);
                    content_view_jin.setText("100%");
                    startActivity(intent);
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case DOWN_ERROR:
                    textview.setText(getString(R.string.lable_download_fail));
                    // quitSys shows a failure toast and closes all tracked activities one second
                    // later.
                    quitSys();
                    break;
                case DOWN_PROCESS:
                    textview.setText(getString(R.string.lable_downloading));
                    // The cast relies on downloadUpdateFile putting an Integer percentage into
                    // msg.obj.
                    content_view_progress.setProgress((Integer) msg.obj);
                    content_view_jin.setText(msg.obj + "%");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version_progress);
        downloadURL = getIntent().getStringExtra("downloadURL");
        String[] mPermissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionsUtils.getInstance().chekPermissions(this, mPermissionList, permissionsResultStorage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Streams the body of a GET response into saveFile, overwriting it, and returns the number of
     * bytes written. Any failure, including a status outside 200 to 299, is caught below:
     * DOWN_ERROR is sent and 0 is returned, so callers treat 0 as failure.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int count = 0;
        // Starting at -10 lets the first computed percentage, even 0, pass the gap-of-10 check, so
        // an initial progress message is sent.
        int last_count = -10;
        long downloadSize = 0;
        HttpClient client = HttpClientUtil.getNewHttpClient();
        HttpGet get = new HttpGet(downloadUrl);
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("HTTP status " + statusCode);
            }
            HttpEntity entity = response.getEntity();
            // getContentLength returns -1 when the server sends no length; downloadSize is then
            // never <= length, so no progress messages are sent, although the file is still
            // written.
            int length = (int) entity.getContentLength();
            is = entity.getContent();
            fileOutputStream = new FileOutputStream(saveFile,
                    false);
            byte[] buffer = new byte[1024];
            int ch = -1;

            while ((ch = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, ch);
                downloadSize += ch;
                // Example with a length of 4096 and 1024-byte reads: the percentages are 25, 50,
                // 75 and 100. 25 - (-10) sends 25 and last_count becomes 0; 50 sends and it
                // becomes 10; 75 sends and it becomes 20; 100 sends and it becomes 30.
                if (downloadSize <= length) {
                    // Multiplying by 100 before dividing by a float keeps the fraction, and
                    // DecimalFormat("0") then rounds it to a whole number.
                    float baifenbi3 = downloadSize * 100L / (float) length;
                    DecimalFormat df = new DecimalFormat("0");
                    String p = df.format(baifenbi3);
                    count = Integer.parseInt(p);
                    // last_count rises by 10 per message instead of jumping to count, so after a
                    // large jump the following reads keep sending messages until it catches up.
                    if (count - last_count >= 10) {
                        // 下载进度
                        last_count += 10;
                        Message msg = new Message();
                        msg.what = DOWN_PROCESS;
                        msg.obj = count;
                        handler.sendMessage(msg);
                    }
                }
            }

            // Closing here flushes the file before the size is returned; the finally block closes
            // both streams again and ignores any errors.
            is.close();
            fileOutputStream.close();

            return downloadSize;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DOWN_ERROR);
            // 下载失败时不返回已下载的字节数，避免安装不完整的文件
            return 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 退出系统
     */
    public void quitSys() {
        // After one second, shows the failure toast, finishes every activity in
        // PublicWay.activityList, and then finishes this one.
        versionUpdateHandler.postDelayed(new Runnable() {
            public void run() {
                ToastUtil.showToast(DialogShowUVProgressActivity.this,
                        getString(R.string.lable_download_fail));

                List<Activity> activityList = PublicWay.activityList;
                if (activityList != null && activityList.size() > 0) {
                    for (Activity activity : activityList) {
                        activity.finish();
                    }
                }
                finish();
            }
        }, 1000);
    }
    /**
     * 退出系统(延时后退出)
     */
    public void quitApp() {
        // Same shutdown as quitSys, but after two seconds and without a toast, because
        // forbitPermissons shows its own toast just before calling this.
        quitApp.postDelayed(new Runnable() {
            public void run() {
                List<Activity> activityList = PublicWay.activityList;
                if (activityList != null && activityList.size() > 0) {
                    for (Activity activity : activityList) {
                        activity.finish();
                    }
                }
                finish();
            }
        }, 2000);
    }

    /**
     * 打开apk文件的Intent
     *
     * @param path apk所在目录
     * @return 安装apk的Intent
     */
    public Intent getFileIntent(String path) {
        Intent intent = null;
        // Uses the same directory and name that AppUpdateRunnable saves to, so the installer opens
        // the freshly downloaded file.
        File file = new File(path, HBApplication.APP_ND_NAME);
        intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = FileProvider.getUriForFile(this, "com.seltarix.icm.nczyxy.fileprovider", file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = Uri.fromFile(file);
        }
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        return intent;
    }

    /**
     * 获取文件的 MIME 类型
     * @param f 文件
     * @return MIME 类型
     */
    public static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }
        return type;
    }

    /**
     * 功能描述: 自动更新软件
     */
    public class AppUpdateRunnable implements Runnable {
        @Override
        public void run() {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath()+ File.separator + "seltarix"+ File.separator + "ICMApp";
            File saveFile = new File(HBApplication.APP_PATH, HBApplication.APP_ND_NAME);
            // Creates the parent directories when the file does not exist yet, so that
            // FileOutputStream can open it.
            if (!saveFile.exists()) {
                File dirFile=saveFile.getParentFile();
                dirFile.mkdirs();
            }
            try {
                long downloadSize = downloadUpdateFile(downloadURL, saveFile);
                // downloadUpdateFile has already sent DOWN_ERROR for any failure and returned 0,
                // so DOWN_OK is sent only for a positive size.
                if (downloadSize > 0) {
                    // down success
                    handler.sendEmptyMessage(DOWN_OK);
                }
            } catch (Exception e) {

                e.printStackTrace();
                handler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    }
}
