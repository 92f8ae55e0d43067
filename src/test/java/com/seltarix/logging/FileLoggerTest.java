package com.seltarix.logging;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    @Test
    public void writeLineAppendsToTodaysLogFile() throws Exception {
        FileLogger.writeLine("first line");
        FileLogger.writeLine("second line");
        File log = new File(Environment.getExternalStorageDirectory(), "TerminalLog/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "TerminalLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("first line\r\nsecond line\r\n"));
    }
}
