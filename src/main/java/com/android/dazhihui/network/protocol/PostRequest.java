package com.android.dazhihui.network.protocol;

import com.android.dazhihui.util.Functions;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An HTTP POST of one URL with a body (the entity); the reply body comes back as a BinaryResponse.
 */
public class PostRequest extends HttpRequest {
	private byte[] body = new byte[0];

	public void setEntity(HttpEntity entity) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);
		} catch (IOException e) {
			Functions.printException(e);
		}
		body = out.toByteArray();
	}

	public byte[] getBody() {
		return body;
	}
}
