package com.taobao.sophix;

/**
 * Stand-in for Aliyun's Sophix hot-patch SDK (not served by any registry): there is never a patch
 * to load, and killProcessSafely ends the process.
 */
public class SophixManager {
    private static final SophixManager instance = new SophixManager();

    public static SophixManager getInstance() {
        return instance;
    }

    /** Asks for a new patch: there is none. */
    public void queryAndLoadNewPatch() {
        android.util.Log.i("SophixManager", "no patch");
    }

    public void killProcessSafely() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
