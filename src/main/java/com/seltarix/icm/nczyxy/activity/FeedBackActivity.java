/*
 * Lets the user write feedback in a text input set up with setLength(200), attach pictures, and
 * send everything as one JSON request. The picture grid reads the shared selection in
 * Bimp.tempSelectBitmap. Tapping the trailing add cell checks read-storage permission and opens
 * FeedBackAllPActivity; tapping a picture opens FeedBackPreviewActivity with that picture's
 * position. Returning to this screen calls adapter.update(), which refreshes the grid after the
 * selection was changed elsewhere. On submit, each picture is shrunk and Base64-encoded into a
 * FeedBackReq that submitFeedBack posts; leaving with the back button or after a successful submit
 * clears the selection, resets Bimp.max and sends the "data.broadcast.action" broadcast before
 * finishing.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.AnFQNumEditText;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.FeedBackReq;
import com.seltarix.icm.nczyxy.entity.resp.FeedBackRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ImageUtil;
import com.seltarix.icm.nczyxy.util.PermissionAbstractUtils;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.feedback.Bimp;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 意见反馈主界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private GridView add_picture;
    private ImageView btn_back;
    private AnFQNumEditText writeIdea;
    private TextView tvSubmit;
    /**
     * Sent as the PROBLEMTYPE value; nothing on this screen changes it, so every request carries
     * "0".
     */
    private byte problemType = 0;
    /**
     * Shown by submitFeedBack, hidden in both request callbacks, and dismissed in onDestroy.
     */
    private ICMProgressDialog m_pDialog;

    private FeedBackGridAdapter adapter;// 自定义的适配器

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon1);
        setContentView(R.layout.activity_feed_back);
        TextView title = findViewById(R.id.header_white_title);
        title.setText(R.string.feed_back);
        tvSubmit = findViewById(R.id.header_white_right_txt);
        tvSubmit.setText(getString(R.string.submit_feed_back));
        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setOnClickListener(this);

        context = this;
        writeIdea = findViewById(R.id.write_idea);
        writeIdea.setLength(200).setType("Percentage").show();
        btn_back = findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the shared selection before leaving, so the next feedback screen starts
                // with no pictures, then sends the broadcast for any receiver registered for this
                // action.
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                Intent intent = new Intent("data.broadcast.action");
                sendBroadcast(intent);
                FeedBackActivity.this.finish();
            }
        });

        add_picture = findViewById(R.id.add_picture);
        add_picture.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new FeedBackGridAdapter(this);
        // Starts the background refresh once the adapter exists; the refresh posts its messages to
        // the adapter's handler.
        adapter.update();
        add_picture.setAdapter(adapter);
        add_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cell just after the last picture is the add cell, so a tap there opens the
                // picker once permission is granted, and a tap on any earlier cell opens that
                // picture. With four pictures there is no add cell, so this branch is not reached.
                if (position == Bimp.tempSelectBitmap.size()) {
                    String[] mPermissionList = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    PermissionsUtils.getInstance().chekPermissions(FeedBackActivity.this, mPermissionList, new PermissionAbstractUtils() {
                        @Override
                        public void PassPermissons() {
                            Intent intent = new Intent(FeedBackActivity.this, FeedBackAllPActivity.class);
                            FeedBackActivity.this.startActivity(intent);
                        }

                        @Override
                        public void ForbitPermissons() {
                            ToastUtil.showToast(FeedBackActivity.this,
                                    FeedBackActivity.this.getString(R.string.lable_open_permission), 0);
                        }
                    });
                } else {
                    Intent intent = new Intent(FeedBackActivity.this, FeedBackPreviewActivity.class);
                    // The position is passed as a String extra, not as an int.
                    intent.putExtra("position", String.valueOf(position));
                    startActivity(intent);
                }
            }
        });
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_submit);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to PermissionsUtils, the same singleton used for the
        // grid's permission check.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public static Bitmap bimap;



    /**
     * Shows one cell per selected picture, followed by an add cell while fewer than four are
     * selected.
     */
    public class FeedBackGridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器

        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public FeedBackGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // Example: two pictures give three cells (two pictures and the add cell), while four
            // pictures give exactly four cells with no add cell.
            if (Bimp.tempSelectBitmap.size() == 4) {
                return 4;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses the holder tagged on a recycled cell, so the image view is looked up only when
         * the cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.feed_back_grid_item,
                        parent, false);
                holder = new ViewHolder();
                holder.image = convertView
                        .findViewById(R.id.item_grid_image_feed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell at index size is the add cell and gets the add icon; every other cell shows
            // the picture at its index.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 4) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {

                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the main thread together with the adapter, so
                // notifyDataSetChanged runs there even though the messages come from the loading
                // thread.
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * On a new thread, raises Bimp.max one step at a time until it equals the selection size,
         * sending a refresh message for each step and one more at the end. Example: with max at 0
         * and two pictures, three refreshes are sent and max ends at 2.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_right_txt:
                // The text is trimmed, so input of only whitespace counts as empty and stops the
                // submit with a toast.
                String idea = writeIdea.getText().toString().trim();
                if (idea.equals("")) {
                    ToastUtil.showToast(this, R.string.feed_back_idea_none, 0);
                    break;
                }
                hideSoftInput(new View[]{writeIdea});
                int picSize = Bimp.tempSelectBitmap.size();        // 选择图片的数目
                List<FeedBackReq.PicItem> items = new ArrayList<FeedBackReq.PicItem>();
                FeedBackReq feedBackReq = new FeedBackReq();

                // The try encloses the whole loop, so an exception on one picture skips it and
                // every later one, but the request is still sent with the pictures already
                // encoded.
                try {
                    for (int i = 0; i < picSize; i++) {
                        // Each picture is read again from its imagePath and passed with 600, 600
                        // and 70; a null result is skipped.
                        byte[] datas = ImageUtil.transImage(Bimp.tempSelectBitmap.get(i).imagePath, 600, 600, 70);
                        if(datas != null){
                            // NO_WRAP keeps the Base64 text on a single line inside the JSON.
                            String picBase64 = Base64.encodeToString(datas, Base64.NO_WRAP);
                            FeedBackReq.PicItem picItem = feedBackReq.new PicItem();
                            picItem.setITEM(picBase64);
                            items.add(picItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                feedBackReq.setPROBLEMTYPE(String.valueOf(problemType));
                feedBackReq.setPROBLEMDESC(idea);
                feedBackReq.setREQLIST(items);
                // The channel is always "1"; the version, account id and phone number are read
                // from the app at submit time.
                feedBackReq.setCHANNEL("1");
                feedBackReq.setAPPVERSION(ConfigUtil.getVersionName(this));
                feedBackReq.setACCID(HBApplication.getAccId());
                feedBackReq.setPHONE(HBApplication.getMOBILENO());
                submitFeedBack(feedBackReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // m_pDialog is created in onCreate, so it exists by the time the screen is destroyed.
        m_pDialog.dismiss();
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid on return from the picker or preview screen, where the selection may
        // have changed.
        adapter.update();
        super.onRestart();
    }

    /**
     * Serializes the request with Gson, posts it to HBApplication.REQURL plus the feed_back_url
     * property, and keeps the progress dialog up until a callback hides it.
     */
    public void submitFeedBack(final FeedBackReq req) {
        m_pDialog.show();
        Gson gson = new Gson();
        String requestBodyJson = gson.toJson(req);
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "feed_back_url");
        AsyncHttpHelper.getInstance().post(this, url, requestBodyJson, new HttpCallBack<FeedBackRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rspText, FeedBackRsp resp) {
                // AAAAAAA为交易成功
                if (resp.getRETCODE().equals("AAAAAAA")) {
                    // The selection is cleared only on this success path, so a rejected or failed
                    // submit keeps the pictures for another try.
                    m_pDialog.hide();
                    Intent intent = OperationResultActivity.getIntent(FeedBackActivity.this, context.getString(R.string.lable_fadeback), true, context.getString(R.string.feed_back_submit_success));
                    FeedBackActivity.this.startActivity(intent);
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    Intent intentFin = new Intent("data.broadcast.action");
                    sendBroadcast(intentFin);
                    FeedBackActivity.this.finish();
                } else {
                    // Any other return code keeps the screen and its selection and shows an error
                    // toast.
                    m_pDialog.hide();
                    ToastUtil.showToast(context,
                            R.string.feed_back_submit_error, 0);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rspText, FeedBackRsp resp) {
                // Hides the dialog after the base failure handling, leaving the text and selection
                // as they are.
                super.onFailure(statusCode, headers, throwable, rspText, resp);
                m_pDialog.hide();
            }
        });
    }

    // 隐藏键盘
    private void hideSoftInput(View[] views) {

        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each view's window token is used to close the soft keyboard for that view's window.
        for (View v : views) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
