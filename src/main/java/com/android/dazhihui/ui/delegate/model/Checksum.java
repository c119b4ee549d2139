package com.android.dazhihui.ui.delegate.model;

import java.util.zip.CRC32;

/** Checksum of a trade frame: the CRC-32 of the bytes after the checksum field. */
public final class Checksum {
    private Checksum() {
    }

    public static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }
}
