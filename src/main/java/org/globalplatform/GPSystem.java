/*
 * Exposes card lifecycle constants mapped onto OPSystem's values, plus static calls that pass
 * straight through to OPSystem for the card state, locking, termination and ATR historical bytes.
 * The secure channel is the session object held by the HBApplication passed in. Some constants
 * share a value, for example CARD_INITIALIZED and APPLICATION_SELECTABLE are both 7, so a state
 * byte alone cannot tell those two apart.
 */
package org.globalplatform;

import android.nfc.cardemulation.HostApduService;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.javacard.system.GSystem;

import visa.openplatform.OPSystem;

/**
 * 功能描述 : 智能卡系统类 主要用来切换安全信道获取和卡操作状态(生命周期)
 */

public class GPSystem {

    //对应 OPSystem.java

    /**
     * CMS 常量
     **/
    public static final byte CARD_OP_READY = OPSystem.CARD_OP_READY;
    public static final byte SECURITY_DOMAIN_PERSONALIZED = OPSystem.APPLET_PERSONALIZED;
    public static final byte CARD_SECURED      = OPSystem.CARD_SECURED;
    /**
     * OPSystem keeps its terminated value private, so the same -1 (0xFF) is written here directly.
     */
    public static final byte CARD_TERMINATED   = -1;
    public static final byte CARD_LOCKED       = OPSystem.CARD_LOCKED;

    /**
     * ISD 常量
     **/
    public static final byte APPLICATION_INSTALLED    = OPSystem.APPLET_INSTALLED;
    public static final byte CARD_INITIALIZED         = OPSystem.INITIALIZED;
    public static final byte APPLICATION_SELECTABLE   = OPSystem.APPLET_SELECTABLE;
    public static final byte CVM_GLOBAL_PIN           = 17;

    public static byte getCardState()
    {
        return OPSystem.getCardManagerState();
    }
    public static CVM getCVM(byte verifyMethod)
    {
        return null;
    }
    public static byte getCardContentState()
    {
        return 0;
    }
    /**
     * The channel comes from App.getSession(), so a null App throws NullPointerException.
     */
    public static SecureChannel getSecureChannel(HostApduService sender,HBApplication App)
    {
        return App.getSession();
    }
    public static boolean lockCard()
    {
        return OPSystem.lockCardManager();
    }
    public static boolean terminateCard()
    {
        return OPSystem.terminateCardManager();
    }
    public static boolean setATRHistBytes(byte[]data,short offset,byte length)
    {
        return OPSystem.setATRHistBytes(data,offset,length);
    }
    public static boolean setCardContentState(byte ContentState)
    {
        // Zero and negative states take the first branch. For positive ones, the test below needs
        // every bit of CARD_INITIALIZED (7): 0x0F passes, while 0x03 does not.
        if(ContentState <= 0)
        {
            byte temp = (byte) GSystem.isInstalling().getState(); //获得当前生命周期 中间的值
        }
        else if((ContentState &CARD_INITIALIZED) ==CARD_INITIALIZED)
        {
            byte temp = (byte) GSystem.isInstalling().getState();
        }
        return false;
    }




}
