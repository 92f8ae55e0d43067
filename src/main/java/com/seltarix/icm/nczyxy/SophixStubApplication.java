package com.seltarix.icm.nczyxy;

/**
 * The hot-patch entry of the app: where a loaded patch asks for a restart, the message goes to the
 * screen registered here (MainActivity shows its restart dialog). The patch SDK itself is the
 * SophixManager stand-in in stubs/, which never loads a patch, so no message comes.
 */
public class SophixStubApplication {

    /** Set by MainActivity; handle may be called from any thread. */
    public static MsgDisplayListener msgDisplayListener = null;

    public interface MsgDisplayListener {
        void handle(String msg);
    }
}
