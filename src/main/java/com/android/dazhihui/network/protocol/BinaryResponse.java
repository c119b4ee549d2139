package com.android.dazhihui.network.protocol;

/**
 * A reply carried as raw bytes (an HTTP body).
 */
public class BinaryResponse implements Response {
	private final byte[] data;

	public BinaryResponse(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
