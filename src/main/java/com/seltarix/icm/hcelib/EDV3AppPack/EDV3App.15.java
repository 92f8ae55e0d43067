package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;
import android.util.Log;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import javacard.security.DesAlgorthm;
import com.seltarix.icm.hcelib.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.UtilTool;
import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

public class EDV3App extends HostApduService {

    public byte[] buffer;
    private Boolean hasDownloadQuancunKey = false;

    /**
     * 3DES ECB 加密或解密（desMode 为 0 时加密，否则解密），结果写回 data 的原位置
     */
    public byte[] DEA_Encrypt_tran(byte[] data, short offset, short keyLen, byte[] keyData, short pos, short desMode) {
        byte[] mKey = new byte[16];
        byte[] cmdBuffer = new byte[keyLen];
        byte[] encData = null;
        Util.arrayCopyNonAtomic(data, offset, cmdBuffer, (short) 0, keyLen);
        Util.arrayCopyNonAtomic(keyData, pos, mKey, (short) 0, (short) 16);
        if (desMode == 0) {
            encData = DesAlgorthm.encryptDESede(cmdBuffer, mKey, "DESede/ECB/NoPadding");
        } else {
            encData = DesAlgorthm.decryptDESede(cmdBuffer, mKey, "DESede/ECB/NoPadding");
        }
        return Util.arrayCopyNonAtomic(encData, (short) 0, data, offset, keyLen);
    }

    /**
     * 安装通道密钥
     */
    public void CMD_80F5(APDU apdu) {
        byte[] buf = apdu.getBuffer();
        byte secCLA = (byte) 0x80;
        byte secP1;
        byte secP2;

        byte bCla = buf[0];
        secP1 = buf[2];
        secP2 = buf[3];
        byte lc = buf[4];

        byte[] datakey = new byte[16];
        byte[] datakey12 = new byte[14];
        byte[] datakey3 = new byte[22];
        byte[] dataRegTime = new byte[6];

        if (bCla != secCLA) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        if (secP1 != 0x00) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        if (secP2 < 0x00 || secP2 > 0x03) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        apdu.setIncomingAndReceive();
        if (secP2 == 0x00) {
            if (lc != 0x10) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey, (short) 0x00, lc);
            updataSQL("tokenKey", datakey);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x01) {
            if (lc != 0x0E) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey12, (short) 0x00, lc);
            // 模5+1
            int num = Util.getShort(buf, (short) 5) & 0x0000FFFF;
            int loadNum = (num % (5)) + 1;
            switch (loadNum) {
                case 1:
                    updataSQL("load1", datakey12);
                    break;
                case 2:
                    updataSQL("load2", datakey12);
                    break;
                case 3:
                    updataSQL("load3", datakey12);
                    break;
                case 4:
                    updataSQL("load4", datakey12);
                    break;
                case 5:
                    updataSQL("load5", datakey12);
                    break;
            }
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x02) {
            if (lc != 0x14) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, datakey3, (short) 0x00, lc);
            updataSQL("purchase1", datakey3);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        } else if (secP2 == 0x03) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            Util.arrayCopyNonAtomic(buf, (short) 5, dataRegTime, (short) 0x00, lc);
            updataSQL("regTime", dataRegTime);
            ISOException.throwIt(ISO7816.SW_NO_ERROR);
        }

    }

    /**
     * 读取设备信息（P2=1 Mac地址，P2=2 IMEI）
     */
    public void CMD_80F6(APDU apdu) {
        byte[] buf = apdu.getBuffer();
        byte secCLA = (byte) 0x80;
        byte secP1;
        byte secP2;

        byte bCla = buf[0];
        secP1 = buf[2];
        secP2 = buf[3];
        byte lc = buf[4];

        if (bCla != secCLA) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        if (secP1 != 0x00) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        if (secP2 < 0x01 || secP2 > 0x03) {
            ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
        }
        apdu.setIncomingAndReceive();
        if (secP2 == 0x01) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            String mac = UtilTool.getMacAddress(EDV3App.this);// Mac地址6byte
            byte[] macHex = HandleData.HexString2Bytes(mac);
            return;
        } else if (secP2 == 0x02) {
            if (lc != 0x08) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
            String IMEI = UtilTool.getIMEI(EDV3App.this);// IMEI 8byte
            byte[] IMEIHEX = HandleData.HexString2Bytes(IMEI);
        } else if (secP2 == 0x03) {
            if (lc != 0x06) {
                ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
            }
        }
    }

    /**
     * 联机HCE密钥消耗通知回调
     */
    class LukStatesCallBack implements CallbackAggregation.DataCallBack {

        @Override
        public void onSuccess(String errormsg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送成功");
        }

        @Override
        public void onFailure(int code, String errormsg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送失败");
        }

    }

    /**
     * HCE圈存密钥下载回调
     */
    class HceCardKeyCallBack implements CallbackAggregation.DataCallBack {

        @Override
        public void onSuccess(String b) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onSuccess ------ " + "result = " + b);
            hasDownloadQuancunKey = true;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onFailure------ errorMsg = " + errorMsg);
            hasDownloadQuancunKey = false;
        }
    }
}
