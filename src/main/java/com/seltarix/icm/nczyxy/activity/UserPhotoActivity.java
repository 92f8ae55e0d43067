/*
 * Lets the user replace the profile photo, either by taking a picture with the camera or by
 * handing off to a gallery screen. A camera shot is written into a new MediaStore row whose Uri is
 * kept in imageFilePath, and that Uri is carried through the saved-instance bundle so
 * onActivityResult can read it back. When the camera returns no Intent, the Uri goes to
 * UploadImages, which shrinks it through ImageUtil and posts it with the shared async helper.
 * Otherwise the image is decoded with downsampling to screen size, re-encoded as JPEG and posted
 * from a worker thread by UpLoadImgeByByte. Both upload paths show progressDialog, treat RETCODE
 * "AAAAAAA" as success and close the screen afterwards.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ImageUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 修改用户头像
 */
public class UserPhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final int RESULT_CODE = 1;
    private ImageView icon, iconx_1, iconx_2;
    private TextView take_photo,choice_photo;
    /**
     * Shared by both upload paths and created in initView, so any upload must come after initView
     * has run in onCreate.
     */
    private ProgressDialog progressDialog;
    /**
     * Uri of the MediaStore row the camera writes into; it is replaced on every camera launch and
     * read in onActivityResult, so it has to survive the round trip to the camera app.
     */
    private Uri imageFilePath;
   private ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) // the camera's result may come to a screen made anew
            imageFilePath = savedInstanceState.getParcelable("imageFilePath");
        setContentView(R.layout.user_photo);
        TextView title_top = (TextView) findViewById(R.id.header_white_title);
        title_top.setText(getString(R.string.string_27));
        btn_back=(ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate, or a recreated screen loses the Uri
        // and the result cannot be read.
        outState.putParcelable("imageFilePath", imageFilePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initView() {
        // 图片dialog
        progressDialog = new ProgressDialog(this);
        icon = (ImageView) findViewById(R.id.icon);
        iconx_1 = (ImageView) findViewById(R.id.iconx_1);
        iconx_2 = (ImageView) findViewById(R.id.iconx_2);
        take_photo = (TextView) findViewById(R.id.take_photo);
        choice_photo = (TextView) findViewById(R.id.choice_photo);

        take_photo.setText(R.string.takePhoto);
        choice_photo.setText(R.string.choicePhoto);

        // The text label and the icon for each action share a case in onClick, so either one
        // starts the same flow.
        take_photo.setOnClickListener(this);
        choice_photo.setOnClickListener(this);
        iconx_1.setOnClickListener(this);
        iconx_2.setOnClickListener(this);
        

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            // Before the camera starts, an empty image row is inserted so the camera writes to a
            // Uri this screen already knows.
            case R.id.take_photo:
            case R.id.iconx_1:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.string_50), Toast.LENGTH_SHORT);
                Intent it2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values2 = new ContentValues(3);
                // The display name follows the pattern IMG_yyyyMMdd_HHmmss.jpg from
                // getUpLoadFileName.
                values2.put(MediaStore.Images.Media.DISPLAY_NAME, getUpLoadFileName());
                values2.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
                values2.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                imageFilePath = this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values2);
                it2.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                // Request code 1 is sent, but onActivityResult does not check requestCode, so any
                // RESULT_OK reply is handled as a camera result.
                startActivityForResult(it2, 1);

                break;

            case R.id.choice_photo:
            case R.id.iconx_2:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.string_51), Toast.LENGTH_SHORT);
                // Picking from the gallery is left entirely to GridImageActivity; this screen
                // finishes, so no result comes back here.
                Intent intent = new Intent(UserPhotoActivity.this, GridImageActivity.class);
                startActivity(intent);
                finish();
                break;
            case 2:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed capture is not RESULT_OK and does nothing here.
        if (resultCode == RESULT_OK) {
            // A null Intent is taken to mean the camera wrote straight to imageFilePath. Both
            // branches read the image from that same Uri.
            if (intent == null)
                UploadImages(imageFilePath);
            else
            {
                try {
                    Bitmap bitmap;
                    // 获取屏幕的宽和高
                    Display currentDisplay = getWindowManager().getDefaultDisplay();
                    int dw = currentDisplay.getWidth();
                    int dh = currentDisplay.getHeight();

                    // 为了节约内存，使用BitmapFactory.Options加载Bitmap到内存中
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size into options; decodeStream returns
                    // no bitmap in this mode, so the value assigned here is not used.
                    options.inJustDecodeBounds = true;

                    // 获取这个图片的宽和高
                    InputStream in = getContentResolver().openInputStream(imageFilePath);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    // Example: a 4000x3000 photo on a 1080x1920 display gives widthRatio
                    // ceil(3.70)=4 and heightRatio ceil(1.56)=2, so the larger value, 4, becomes
                    // inSampleSize.
                    int widthRatio = (int) Math.ceil(options.outWidth / (float) dw);
                    int heightRatio = (int) Math.ceil(options.outHeight / (float) dh);

                    // 如果超过指定大小的话就缩小它
                    if (widthRatio > 1 || heightRatio > 1) {
                        if (widthRatio > heightRatio) {
                            options.inSampleSize = widthRatio;
                        } else {
                            options.inSampleSize = heightRatio;
                        }
                    }

                    // 下面开始真正读取
                    options.inJustDecodeBounds = false;
                    in = getContentResolver().openInputStream(imageFilePath);
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bytes sent are the downsampled bitmap re-encoded at quality 100, not the
                    // original file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] datas = baos.toByteArray();

                    // Returns at once; the upload itself runs on a new thread.
                    UpLoadImgeByByte(datas);

                } catch (Exception e) {
                    // Any failure before the upload, such as a stream that cannot be opened or a
                    // decode that returns null, is only logged. The dialog has not been shown yet,
                    // and the screen stays open with no message.
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Builds names like IMG_ followed by the date and time to the second, plus ".jpg". The quotes
     * make IMG a literal. Two calls in the same second return the same name.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getUpLoadFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 上传 Uri 指向的图片
     * @param file
     */
    public void UploadImages(Uri file) {
        // Uploads the image at the given Uri through AsyncHttpHelper; the dialog stays up until
        // one of the callbacks dismisses it.
        progressDialog.setTitle(R.string.uploading_photos);
        progressDialog.show();

        // The name uses ImageUtil's own file-name method, not this class's, and is prefixed with
        // the org id and a slash.
        final String imgName = HBApplication.getOrgId() + "/" + ImageUtil.getUpLoadFileName();
        // The file path is first resolved from the content Uri, and ImageUtil.transImage turns
        // that file into the bytes sent.
        byte[] bytes = ImageUtil.transImage(ImageUtil.getRealFilePath(this, file), 245, 245, 70);

        RequestParams param = new RequestParams();
        param.put("MOBILE", HBApplication.getMOBILENO());
        param.put("IMGHEX", new ByteArrayInputStream(bytes), imgName, "mutilpart/form-data");

        AsyncHttpHelper.getInstance().post(
                this,
                HBApplication.REQURL+ ConfigUtil.getPropertiesURL(this, "updatePhoto_url"),
                param,

                new HttpCallBack<BaseRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseRsp response) {
                        progressDialog.dismiss();
                        String RESPCODE = response.getRETCODE();
                        if (RESPCODE.equals("AAAAAAA")) {
                            ToastUtil.showToast(UserPhotoActivity.this, R.string.lable_modifyimg_success, Toast.LENGTH_SHORT);
                            progressDialog.dismiss();
                            // Only the part after the last '/' is kept, so "org/IMG_x.jpg" becomes
                            // "IMG_x.jpg", and PHOTOPATH holds the name without the org prefix.
                            int start = imgName.lastIndexOf('/');
                            String imageNameStr = imgName.substring(start + 1);
                            // Updates both the copy held by HBApplication and the one persisted
                            // under "login"/"UserInfo", so later reads from either see the new
                            // photo.
                            UserInfo userInfo = (UserInfo)SharedPreferencesUtil.getCLS1("login", "UserInfo");
                            userInfo.setPHOTOPATH(imageNameStr);
                            HBApplication.setUserInfo(userInfo);
                            SharedPreferencesUtil.saveCLS1("login", "UserInfo", userInfo);

                            finish();
                        } else {
                            // An empty code, or a code with no mapped message, shows nothing and
                            // leaves the screen open.
                            if (!TextUtils.isEmpty(RESPCODE)) {
                                String msgDesc = SharedPreferencesUtil.getErrorCode(RESPCODE);
                                if (!TextUtils.isEmpty(msgDesc)) {
                                    ToastUtil.showToast(UserPhotoActivity.this, msgDesc, Toast.LENGTH_SHORT);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, Throwable arg2, String responseString, BaseRsp response) {
                        super.onFailure(arg0, headers, arg2, responseString, response);
                        progressDialog.dismiss();
                        // On a transport failure the user is sent to UserInfoActivity and this
                        // screen closes.
                        Intent intent = new Intent(UserPhotoActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });

    }

    /**
     * 相机拍照
     * @param imgBytes
     */
    public void UpLoadImgeByByte(final byte[] imgBytes) {
        // Posts the camera bytes with a blocking client on a new thread. Every UI step goes back
        // through runOnUiThread.
        progressDialog.setTitle(R.string.uploading_photos);
        progressDialog.show();
        new Thread() {
            public void run() {

                // Unlike UploadImages, this name has no org prefix.
                final String imgName = getUpLoadFileName();

                SyncHttpClient client = new SyncHttpClient();
                client.setTimeout(30);

                // 向服务器上传图片
                RequestParams params = new RequestParams();
                params.put("MOBILE", HBApplication.getMOBILENO());
                params.put("IMGHEX", new ByteArrayInputStream(imgBytes), imgName, "mutilpart/form-data");

                String strUrl = HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(UserPhotoActivity.this, "updatePhoto_url");
                // SyncHttpClient answers on this worker thread; the dialog, toast and screens are the UI thread's.
                client.post(strUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int I, Header[] headers, String s, Throwable throwable) {
                        runOnUiThread(new Runnable() { @Override public void run() {
                        progressDialog.dismiss();
                        ToastUtil.showToast(UserPhotoActivity.this, getString(R.string.lable_modifyimg_faild), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(UserPhotoActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                        finish();
                        }});
                    }

                    @Override
                    public void onSuccess(final int I, final Header[] arg1, final String arg3) {
                        // The body is parsed with Gson. A body that cannot be parsed leaves code
                        // null, because the catch swallows the RuntimeException.
                        String code = null;
                        try { code = new Gson().fromJson(arg3, BaseRsp.class).getRETCODE(); } catch (RuntimeException e) { }
                        // Any code other than "AAAAAAA" is sent through onFailure with a null
                        // Throwable, so a refused upload shows the failure toast and goes to
                        // UserInfoActivity.
                        if (!"AAAAAAA".equals(code)) { // a refused upload
                            onFailure(I, arg1, arg3, null);
                            return;
                        }
                        runOnUiThread(new Runnable() { @Override public void run() {
                        progressDialog.dismiss();
                        ToastUtil.showToast(UserPhotoActivity.this, getString(R.string.lable_modifyimg_success), Toast.LENGTH_SHORT);
                        // On success this path opens LoginActivity and updates no stored UserInfo,
                        // unlike the Uri path.
                        Intent intent = new Intent(UserPhotoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        }});
                    }
                });
            }
        }.start();
    }

}
