package javacard.framework;

import com.seltarix.javacard.system.AppletReg;
import com.seltarix.javacard.system.GSystem;

public abstract class Applet {

    protected Applet() {
    }

    /** Records this applet under the AID at bArray[bOffset] in the registry and makes it the selected one. */
    protected final void register(byte[] bArray, short bOffset, byte bLength) {
        AppletReg oReg = new AppletReg(bArray, (short) (bOffset - 1), bLength);
        GSystem.oRegistry.recordApplet(oReg, this);
        GSystem.setCurrentApplet(oReg);
    }

    public abstract void process(APDU apdu) throws ISOException;

    public boolean select() {
        return true;
    }

    public void deselect() {
    }
}
