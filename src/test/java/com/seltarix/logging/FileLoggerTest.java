/*
 * Points FileLogger at this test's external storage, then checks that writeLine appends each line
 * with CRLF to a per-day file under TerminalLog.
 */
package com.seltarix.logging;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    /** FileLogger reads its root once, when its class loads, which may be in an earlier test of this JVM (the USB reader logs). */
    @Before
    public void logUnderThisTestsStorage() throws Exception {
        // The private static storageRoot is set through reflection, since the class may already
        // have loaded with another root.
        Field root = FileLogger.class.getDeclaredField("storageRoot");
        root.setAccessible(true);
        root.set(null, Environment.getExternalStorageDirectory().getPath());
        // Clearing logFile makes the logger open a file under the new root instead of reusing one
        // from an earlier test.
        FileLogger.logFile = null;
    }

    @Test
    public void writeLineAppendsToTodaysLogFile() throws Exception {
        FileLogger.writeLine("first line");
        FileLogger.writeLine("second line");
        // The yyyy-MM-dd date is followed directly by TerminalLog.txt, with no separator.
        File log = new File(Environment.getExternalStorageDirectory(), "TerminalLog/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "TerminalLog.txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        // A contains check, since the day's file may already hold lines from other tests.
        assertTrue(text, text.contains("first line\r\nsecond line\r\n"));
    }
}
