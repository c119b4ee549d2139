package com.android.dazhihui.ui.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;

/**
 * Loads pictures from their addresses (through the app's HTTP requests) into image views, keeping
 * the decoded pictures in memory. A view that has been given another address meanwhile keeps
 * that one.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final LruCache<String, Bitmap> cache = new LruCache<>(64);
	/** The loaded bytes of pictures that are shown undecoded (GIFs), by address. */
	private final LruCache<String, byte[]> byteCache = new LruCache<>(16);

	/** Told the bytes of a loaded picture, or null when it could not be loaded. */
	public interface LoadCallback {
		void loadOver(String uri, byte[] bitmap);
	}

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** Shows the picture at url in view, from memory when it was loaded before. */
	public void loadImage(final String url, final ImageView view) {
		if (TextUtils.isEmpty(url) || view == null) {
			return;
		}
		view.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		load(url, new LoadCallback() {
			@Override
			public void loadOver(String uri, byte[] data) {
				if (data == null || data.length == 0) {
					return;
				}
				Bitmap loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				if (url.equals(view.getTag())) {
					view.setImageBitmap(loaded);
				}
			}
		});
	}

	/** The bytes of the picture at url when it was loaded before, else null. */
	public byte[] getCache(String url) {
		return TextUtils.isEmpty(url) ? null : byteCache.get(url);
	}

	/** Loads the bytes of the picture at url and hands them to callback (null on failure). */
	public void load(final String url, final LoadCallback callback) {
		if (TextUtils.isEmpty(url)) {
			callback.loadOver(url, null);
			return;
		}
		HttpRequest request = new HttpRequest();
		request.setUrl(url);
		request.setResponseListener(new ResponseListener() {
			@Override
			public void handleResponse(Request request, Response response) {
				byte[] data = response instanceof BinaryResponse ? ((BinaryResponse) response).getData() : null;
				if (data != null && data.length > 0) {
					byteCache.put(url, data);
				}
				callback.loadOver(url, data);
			}

			@Override
			public void netException(Request request, Exception ex) {
				callback.loadOver(url, null);
			}

			@Override
			public void handleTimeout(Request request) {
				callback.loadOver(url, null);
			}
		});
		NetworkManager.getInstance().sendRequest(request);
	}
}
