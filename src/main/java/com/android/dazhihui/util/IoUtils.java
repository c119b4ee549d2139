package com.android.dazhihui.util;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class IoUtils {

    /** Closes the stream, if any; a failure to close is logged, not thrown. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Functions.printException(e);
        }
    }
}
