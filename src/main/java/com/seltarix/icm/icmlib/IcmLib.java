/*
 * Wraps the inherited BankBase device handling as a singleton built on first use and offers the
 * IUKeyInterface_HB operations. connect opens a Bluetooth or an NFC link on hbdev, disConnect
 * closes it, and excuteAPDU hands commands to pbocProcess. On the Bluetooth path the outcome
 * arrives later through a result listener installed before connecting. The NFC path answers on the
 * calling thread.
 */
package com.seltarix.icm.icmlib;

import android.content.Context;
import android.nfc.Tag;
import android.util.Log;

import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;

public class IcmLib extends BankBase implements IUKeyInterface_HB, AppDataConstant,PubKeyTypes  {

    private static IcmLib mInstance;
    private Context mContext;

    public final static IcmLib getInstance() {
        if (mInstance == null) {
            mInstance = new IcmLib();
        }
        return mInstance;
    }

    /**
     * Forwards each BankBase result to callback with its error code and data, turning null data
     * into an empty string; strCommand and strDet are dropped.
     */
    private void currencySetReurnResultInfterface(final OnSafeCallback<String> callback){
        this.setReurnResultInfterface(new BankBase.ReurnResultInfterface() {
            @Override
            public void returnResult(int errorCode, String strCommand, String strDet, String strData) {

                Log.i("WYG","errorCode=" +errorCode);
                strData = strData == null ? "" :strData;
                callback.onResult(errorCode, strData);

            }
        });
    }

    @Override
    public void setProjectParams() {

    }

    public void disConnect(){
        disConnect(null);
    }
    
    public void disConnect(OnSafeCallback<String> callback){
        if ( hbdev == null)
            return;

        // 3: 已连接
        if (hbdev.iState == 3){

            // Only a device in state 3 is closed; on success it returns to state 1 and hbdev is
            // cleared so the next connect initializes again, while on failure hbdev stays as it
            // was.
            int errcode = asp.tsp.disConnectBth_2(hbdev);
            if ( errcode == 0 )
            {
                if(callback != null){
                    callback.onResult(0,"");

                }
                // 1: 空闲
                hbdev.iState = 1;
                Log.e("zzg","disConnect call on");
                hbdev = null;
            }else{
                if(callback != null){
                    callback.onResult(1,"");

                }
            }

        }
    }

    //设置连接通道和连接参数
    @Override
    public void connect(final Context context, int conChn, int conPara, Object addr, final OnSafeCallback<String> callback) {
        // Results of the inherited connect reach callback through the listener installed first,
        // and addr must be the device name String; the two channel checks are separate ifs, so any
        // other conChn returns without calling callback.
        if (conChn == 262144) {// 蓝牙通道
            currencySetReurnResultInfterface(callback);
            if (initializeDev(false)) {
                hbdev.strDeviceName = (String)addr;
                connect(context,conPara,hbdev.strDeviceName);
            }else{
                callback.onResult(1,"");
            }

        }

        if( conChn == 524288 )
        { // NFC通道
            if(!initializeDev(true)){
                callback.onResult(1, "");
                return;
            }

            hbdev.nfctag = (Tag) addr;
            // 连接
            Log.e("zzg", "connect()" + hbdev.iState);
            // OpenDevice returning 0 moves the device to state 3, the state disConnect checks
            // before closing.
            int errcode = asp.tsp.OpenDevice( hbdev, 0 );
            Log.e("zzg", "connect() OpenDevice " + hbdev.iState);
            if ( errcode == 0 )
            {
                hbdev.iState = 3;
                callback.onResult(0, "");
            } else {
                callback.onResult(1, "");
            }
        }
    }

    @Override
    public String excuteAPDU(String APDU) {
        return pbocProcess.adpuCommand(APDU);
    }

}
