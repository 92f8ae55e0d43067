/*
 * Starts logcat as a child process that writes to FileLogger.logFile, so it needs that field to be
 * set first.
 */
package com.seltarix.logging;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class LogcatThread extends Thread
{
    private Date startDate = new Date(System.currentTimeMillis());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String tag;

    public LogcatThread()
    {
        super("LogCollectorThread");
        String date_s = this.dateFormat.format(this.startDate);
    }

    @Override
    public final void run()
    {
        // Builds "logcat -f <path> -v time *:I", which logs every tag at Info level and above,
        // with timestamps.
        List cmdList = new ArrayList();
        cmdList.add("logcat");
        cmdList.add("-f");
        cmdList.add(FileLogger.logFile.getPath());
        cmdList.add("-v");
        cmdList.add("time");
        cmdList.add("*:I");
        try
        {
            // The thread ends right after exec; the process handle stays in
            // FileLogger.logcatProcess.
            FileLogger.logcatProcess = Runtime.getRuntime().exec((String[])cmdList.toArray(new String[cmdList.size()]));
        }
        catch (IOException ex)
        {
          ex.printStackTrace() ;
        }
    }
}
