/*
 * Marks the Robolectric external storage as mounted, writes one log line and one error with a
 * two-level cause chain through FileLogger's static methods, then reads log.txt and log_error.txt
 * back from the folder getLogDir reports.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    /**
     * Runs before each test, so the card is already mounted when FileLogger is first touched.
     */
    @Before
    public void mountCard() {
        // FileLogger samples the card state when it loads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logLinesAndErrorsGoToTheirFilesInTheAppFolder() throws Exception {
        FileLogger.writeLog("dispatch fetched");
        // The cause chain lets the test check that the error file holds both the outer exception
        // and its cause, each as class name and message.
        FileLogger.logError("upgrade failed", new IllegalStateException("no space", new RuntimeException("disk")));

        // the folder is fixed when FileLogger loads
        File dir = new File(FileLogger.getLogDir());
        // The trailing newline shows that writeLog ends each entry with one.
        assertTrue(read(new File(dir, "log.txt")).contains("dispatch fetched\n"));
        String errors = read(new File(dir, "log_error.txt"));
        assertTrue(errors.contains("upgrade failed"));
        assertTrue(errors.contains("IllegalStateException: no space"));
        assertTrue(errors.contains("RuntimeException: disk"));
    }
}
