package com.seltarix.icm.nczyxy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the device's pictures (the media store's external images) for the picture picker, newest
 * first. init(Context) must be called before buildImagesBucketList().
 */
public class AlbumNewHelper {

    private static AlbumNewHelper instance;
    private ContentResolver contentResolver;

    public static synchronized AlbumNewHelper getHelper() {
        if (instance == null) {
            instance = new AlbumNewHelper();
        }
        return instance;
    }

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * One map per picture file that exists: "path" is its file path and "isSelect" is "false"
     * (the picker marks its choice there).
     */
    public ArrayList<Map<String, String>> buildImagesBucketList() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                Map<String, String> map = new HashMap<>();
                map.put("path", path);
                map.put("isSelect", "false");
                list.add(map);
            }
        }
        cursor.close();
        return list;
    }
}
