/*
 * Appends text lines to a daily file under TerminalLog on external storage. The file is created
 * lazily on the first writeLine call, and that call also starts a logcat process that writes into
 * the same file.
 */
package com.seltarix.logging;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class FileLogger
{
    private static String storageRoot = Environment.getExternalStorageDirectory().getPath();
    private static String LOG_DIR = "TerminalLog";
    private static String LOG_FILE_NAME = "TerminalLog.txt";
    static File logFile;
    public static Process logcatProcess;

    private static void createLogFile()
    {
        Date mSimpleDateFormat = new Date(System.currentTimeMillis());
        String date_now = new SimpleDateFormat("yyyy-MM-dd").format(mSimpleDateFormat);
        String time_now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mSimpleDateFormat);
        File fileDir = new File(storageRoot + "/" + LOG_DIR);
        if (!fileDir.exists())
            fileDir.mkdirs();
        // The name is the current date in yyyy-MM-dd form followed by TerminalLog.txt, so each day
        // gets a new file, but only when logFile is still null.
        logFile = new File(storageRoot + "/" + LOG_DIR, date_now + LOG_FILE_NAME);
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }  catch (IOException e)
            {
            	e.printStackTrace() ;
			}
        }
        // logFile is assigned before this thread starts because LogcatThread reads
        // FileLogger.logFile for its path.
        LogcatThread localLogcatThread = new LogcatThread();
        localLogcatThread.start();
    }
    
    public static void writeLine(String paramString)
    {
        // The lock makes the lazy creation run once when callers race; the write itself happens
        // outside the lock.
        synchronized (FileLogger.class)
        {
            if (logFile == null)
                createLogFile();
        }
        BufferedWriter bw = null;
        try
        {
            // Each call opens the file in append mode, writes one line ending in CRLF, and closes
            // the file in finally.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            bw.write(paramString + "\r\n");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bw != null)
                    bw.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
