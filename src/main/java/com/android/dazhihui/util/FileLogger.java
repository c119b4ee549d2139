/*
 * Appends timestamped text entries to files in an app-named folder on external storage, and builds
 * and creates folder paths there. The static initializer resolves the folder and error file only
 * if storage reports "mounted". Every write method checks that same flag, so with no storage all
 * writes do nothing. logError turns a message and throwable into text for log_error.txt, while
 * writeLog and writeDebugLog append to log.txt. Write failures go to Functions.printException
 * instead of being thrown.
 */
package com.android.dazhihui.util;

import android.os.Environment;
import android.text.format.DateFormat;


import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileLogger {

    /**
     * Read once at class load, so later mounts or removals go unnoticed; while false, logDir and
     * errorLogFile stay null.
     */
    private static boolean sdCardMounted = Environment.getExternalStorageState().equals("mounted");
    private static File errorLogFile = null;
    private static File logDir = null;

    static {
        if (sdCardMounted) {
            String logDirPath = getLogDir();
            logDir = new File(logDirPath);
            errorLogFile = new File(logDirPath, "log_error.txt");
        }
    }

    // fileType 1 appends to log_error.txt, any other value to the log directory path
    private static void writeLogToFile(String content, int fileType) {
        if (sdCardMounted) {
            PrintWriter printWriter = null;
            BufferedWriter bufWriter = null;

            try {
                // Only type 1 selects log_error.txt. Both files open in append mode, so entries
                // accumulate across calls.
                if (fileType != 1) {
                    bufWriter = new BufferedWriter(new FileWriter(new File(logDir, "log.txt"), true));
                } else {
                    bufWriter = new BufferedWriter(new FileWriter(errorLogFile, true));
                }
                printWriter = new PrintWriter(bufWriter);
                // Each entry is a separator line, then a timestamp line, then the content.
                printWriter.print("************************************************\n");
                printWriter.print(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\n");
                printWriter.print(content + "\n");
            } catch (FileNotFoundException e) {
                Functions.printException(e);
            } catch (IOException e) {
                Functions.printException(e);
            } finally {
                // Closing the buffered writer flushes the printed text to disk.
                IoUtils.closeQuietly(bufWriter);
                IoUtils.closeQuietly(printWriter);
            }
        }

    }

    public static void writeDebugLog(String content) {
        // In non-test builds the content is dropped.
        if (AppConfig.isTestBuild()) {
            writeLog(content);
        }
    }

    public static void writeLog(String content) {
        if (sdCardMounted) {
            PrintWriter printWriter = null;
            BufferedWriter bufWriter = null;

            try {
                bufWriter = new BufferedWriter(new FileWriter(new File(logDir, "log.txt"), true));
                printWriter = new PrintWriter(bufWriter);
                // Unlike writeLogToFile, these entries have no separator line.
                printWriter.print(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\n");
                printWriter.print(content + "\n");
            } catch (FileNotFoundException e) {
                Functions.printException(e);
            } catch (IOException e) {
                Functions.printException(e);
            } finally {
                IoUtils.closeQuietly(bufWriter);
                IoUtils.closeQuietly(printWriter);
            }
        }

    }

    public static void logError(String message, Throwable throwable) {
        // For example, message "x" with a throwable gives "\nx\n", then two newlines, then the
        // trace. With both arguments null, only "\n" is written.
        String content = "\n";
        if (message != null) {
            content = content + message + "\n";
        }

        if (throwable != null) {
            content = content + "\n\n" + getStackTraceText(throwable);
        }

        writeLogToFile(content, 1);
    }

    public static String getStackTraceText(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);

        // printStackTrace already includes "Caused by" sections, so each cause's trace appears
        // again after the full trace.
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }

        printWriter.close();
        return stringWriter.toString();
    }

    public static String getLogDir() {
        // mkdir creates only the last folder level and its result is ignored, so the path is
        // returned even if creation failed.
        String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        logDirPath = logDirPath + AppConfig.getAppDirName();
        File dir = new File(logDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return logDirPath;
    }

    public static String getApkDir() {
        String apkDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        apkDirPath = apkDirPath + AppConfig.getAppDirName();

        File dir = new File(apkDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The parent is created first because mkdir does not create missing parents.
        apkDirPath = dir.getAbsolutePath() + "/apk";
        dir = new File(apkDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return apkDirPath;
    }

    public static String getTestApkDir() {
        String testapkDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        testapkDirPath = testapkDirPath + AppConfig.getAppDirName();
        File dir = new File(testapkDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // This uses the same two-step creation as getApkDir, but with a testapk subfolder.
        testapkDirPath = dir.getAbsolutePath() + "/testapk";
        dir = new File(testapkDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return testapkDirPath;
    }
}
