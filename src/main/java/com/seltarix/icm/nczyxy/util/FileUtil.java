package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/** Files in the app's private folder (the certificates LaunchActivity downloads). */
public class FileUtil {

    public static void saveFile(String name, byte[] data, Context context) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.e("FileUtil", "save " + name + ": " + e);
        }
    }
}
