package com.seltarix.icm.nczyxy.nfc;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.EnumDeviceType;

/**
 * Base of the screens that read the campus card by a tap: while shown, a tapped card comes to this
 * screen (foreground dispatch); it is connected through HBApplication.mIcmLib on a worker thread and
 * NFChandler gets 1000 when the card is open, 1001 when it could not be opened.
 */
public class NFCBaseActivity extends FragmentActivity {

    protected Handler NFChandler;
    protected TextView tvTip;
    protected ImageView ivTip;
    private AlertDialog nfcDialog;

    /** The pay terminal when the user switched it on, else NFC when the phone has it, else neither. */
    public EnumDeviceType getSupportDeviceType() {
        if (HBApplication.getIsSupportPayDevice()) {
            return EnumDeviceType.isDevice;
        }
        return NfcAdapter.getDefaultAdapter(this) != null ? EnumDeviceType.isNFC : EnumDeviceType.isNotNFCDevice;
    }

    public void showNFCdialog() {
        if (nfcDialog == null) {
            nfcDialog = new AlertDialog.Builder(this).setMessage(R.string.swipe_card_tip).create();
        }
        nfcDialog.show();
    }

    public void closeNFCdialog() {
        if (nfcDialog != null) {
            nfcDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            Intent self = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            adapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, self, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null || NFChandler == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HBApplication.mIcmLib.connect(NFCBaseActivity.this, 0x80000, 10, tag,
                        new IUKeyInterface_HB.OnSafeCallback<String>() {
                            @Override
                            public void onResult(int result, String data) {
                                NFChandler.sendEmptyMessage(result == 0 ? 1000 : 1001);
                            }
                        });
            }
        }.start();
    }
}
