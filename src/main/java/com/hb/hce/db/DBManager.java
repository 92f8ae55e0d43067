/*
 * Opens one shared SQLCipher database for the app. Before the first open, it copies the native
 * libraries out of the assets into the files directory, loads them, and points SQLCipher at ICU
 * data, either the system copy or one extracted from a zipped asset. DBOpenCloseHelper keeps the
 * open database in static fields under one lock and counts its holders. Every openDB call must
 * therefore be matched by one closeDB call, and the database closes only when the count returns to
 * zero.
 */
package com.hb.hce.db;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import com.hb.hce.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库访问
 */
public class DBManager {

    /**
     * 获取数据库口令
     */
    private static final String getDbPassword(Context context){
        return "1";
    }

    /**
     * 加载数据库库
     */
    private final static void loadSqlCipherLibs(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            // fromSo and targetSo are parallel arrays: asset i is written under the file name at
            // the same index.
            String[] fromSo = { "sqlcipher/libstlport_shared_so",
                    "sqlcipher/libsqlcipher_android_so",
                    "sqlcipher/libdatabase_sqlcipher_so" };
            String[] targetSo = { "libstlport_shared.so",
                    "libsqlcipher_android.so", "libdatabase_sqlcipher.so" };
            File storeDir = new File(appContext.getFilesDir(), "sqlcipher");
            if (!storeDir.exists()) {
                storeDir.mkdirs();
            }

            byte[] buff = new byte[2048];
            for (int i = 0; i < fromSo.length; i++) {
                File targetFile = new File(storeDir, targetSo[i]);
                // A library already on disk is reused as-is. Otherwise it is streamed to a .tmp
                // file and renamed afterwards, so the target name appears only after the copy loop
                // has finished.
                if (!targetFile.exists()) {
                    InputStream in = appContext.getAssets().open(fromSo[i]);
                    File tmpFile = new File(storeDir, targetSo[i] + ".tmp");
                    OutputStream out = new FileOutputStream(tmpFile);
                    int r;
                    while ((r = in.read(buff)) != -1) {
                        out.write(buff, 0, r);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    tmpFile.renameTo(targetFile);
                }

                // A load failure is logged for that library alone, and the loop goes on to the
                // next library and then to the ICU setup.
                try {
                    System.load(targetFile.getAbsolutePath());
                }catch(Throwable t){
                    Logger.error("[sqlcipherLoadLibs]System.load 异常", t);
                }
            }
            File dataDir = appContext.getFilesDir();
            // If the system ICU file exists, /system/usr becomes the ICU root and nothing is
            // extracted. Otherwise the root is the app files directory, where extractIcuData
            // places icu/icudt46l.dat.
            boolean isExternal = new File("/system/usr/icu/icudt46l.dat").exists();
            String icuRoot = isExternal ? "/system/usr" : dataDir.getAbsolutePath();
            SQLiteDatabase.setICURoot(icuRoot);
            if (!isExternal) {
                extractIcuData(appContext, dataDir);
            }
        } catch (Exception e) {
            // Copy or setup failures are logged and swallowed, so openDB still goes on to open the
            // database.
            Logger.error("[sqlcipherLoadLibs]异常", e);
        }
    }

    /**
     * 解压icu库
     */
    private static void extractIcuData(Context context,File dataDir) {
        Context appContext = context.getApplicationContext();

        try {
            File icuDir = new File(dataDir, "icu");
            if (!icuDir.exists()) {
                icuDir.mkdirs();
            }
            File icuFile = new File(icuDir, "icudt46l.dat");
            // An existing icudt46l.dat skips the step. Otherwise only the first entry of the zip
            // asset is read, written to a temp file and renamed into place.
            if (!icuFile.exists()) {
                ZipInputStream in = new ZipInputStream(appContext.getAssets().open("icudt46l.zip"));
                in.getNextEntry();
                File tmpFile = new File(icuDir, "icudt46l.dat.tmp");
                OutputStream out = new FileOutputStream(tmpFile);
                byte[] buff = new byte[1024];
                int r;
                while ((r = in.read(buff)) > 0) {
                    out.write(buff, 0, r);
                }
                in.close();
                out.flush();
                out.close();
                tmpFile.renameTo(icuFile);
            }
        } catch (Exception e) {
            Log.e("Database", "Error copying icu data file", e);
        }
    }

    /**
     * 数据库打开/关闭帮助类
     */
    public static final class DBOpenCloseHelper{
        /**
         * These fields are static, so every helper instance shares the one database handle and one
         * holder count.
         */
        private static final Object lock = new Object();
        private static SQLiteDatabase db;
        private static int dbHolderCount=0;
        
        public SQLiteDatabase openDB(Context context){
            synchronized (lock) {
                // Libraries are loaded and the database is opened with the passphrase from
                // getDbPassword only when no shared handle exists; later calls just add a holder.
                if(db==null){
                    loadSqlCipherLibs(context);
                    DatabaseHelper h = new DatabaseHelper(context, "hb_hce");     
                    db = h.getWritableDatabase(getDbPassword(context));
                }
                
                dbHolderCount++;
                return db;
            }
        }
        
        public void closeDB(){
            synchronized (lock) {
                dbHolderCount--;
                // Extra closeDB calls cannot push the count below zero; it is clamped back to
                // zero.
                if(dbHolderCount<0)
                    dbHolderCount = 0;
                if(dbHolderCount==0 && db!=null){
                    // db is reset to null even if close throws, so the next openDB reloads the
                    // libraries and reopens the database.
                    try{db.close();}catch(Exception e){Logger.error(e);}finally{db=null;}
                }
            }

        }
    }
}
