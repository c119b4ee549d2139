package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.Functions;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates the zlib-compressed payload of a trade packet whose compress flag is set. */
public final class Decompressor {
    private Decompressor() {
    }

    /** @param length the payload length before compression; null when the data does not inflate to it */
    public static byte[] decompress(byte[] data, int length) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            byte[] out = new byte[length];
            int n = 0;
            while (n < length && !inflater.finished()) {
                int read = inflater.inflate(out, n, length - n);
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += read;
            }
            return n == length ? out : null;
        } catch (DataFormatException e) {
            Functions.printException(e);
            return null;
        } finally {
            inflater.end();
        }
    }
}
