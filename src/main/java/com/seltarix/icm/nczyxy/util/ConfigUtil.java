/*
 * Lazily reads the properties asset once into a static cache that getPropertiesURL queries by key.
 * It fetches version data through one package lookup that has a blank fallback, and it checks the
 * ActivityManager lists for a running service or a top activity. The first call to getProperties
 * or getPropertiesURL does the asset read.
 */
package com.seltarix.icm.nczyxy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltarix.icm.push.DeviceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/** Server paths from assets/url.properties, the app's version and what of it runs. */
public class ConfigUtil {
    /**
     * Shared cache: null until the first getProperties call, and never replaced after that.
     */
    private static Properties properties;

    /**
     * Synchronized so that two first calls cannot both load the file.
     */
    public static synchronized Properties getProperties(Context context) {
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open("url.properties")) {
                p.load(in);
            } catch (IOException e) {
                // A failed read still caches the empty Properties below, so later calls never
                // retry and every key lookup returns null.
                LogUtil.e("ConfigUtil", "url.properties: " + e);
            }
            properties = p;
        }
        return properties;
    }

    /** The server path of key, to append to HBApplication.REQURL. */
    public static String getPropertiesURL(Context context, String key) {
        // Returns null for a key that is absent from the file.
        return getProperties(context).getProperty(key);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A blank PackageInfo has versionCode 0 and versionName null, which the getters below
            // turn into 0 and "".
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    private static boolean isRunning(Context context, String service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8, this lists only the calling app's own services.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(service)) return true;
        }
        return false;
    }

    /** Whether the push service (DeviceService) runs. */
    public static boolean isServiceRunning(Context context) {
        return isRunning(context, DeviceService.class.getName());
    }

    public static boolean isServiceVersionHandlerRunning(Context context) {
        // Matched by a name string, so renaming that service class means changing this literal
        // too.
        return isRunning(context, "com.seltarix.icm.nczyxy.service.AppVersionUpdateHandlerService");
    }

    /** Whether the top activity of the task is cls. */
    public static boolean isMainActivityTop(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && cls.getName().equals(tasks.get(0).topActivity.getClassName());
    }
}
