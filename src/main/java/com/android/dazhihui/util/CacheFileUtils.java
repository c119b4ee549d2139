package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * Keeps a screen's last server data (version → JSON text) in a file of the app's files folder, so
 * the screen has something to show before the server answers. Path is the file's name under that
 * folder ("/moreFunctionDate.txt").
 */
public class CacheFileUtils {

	/** Writes map to the cache file path; a failure leaves the old file. */
	public static void saveCache(Context context, String path, LinkedHashMap map) {
		File file = new File(context.getFilesDir(), path);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(map);
		} catch (Exception e) {
			Functions.printException(e);
		}
	}

	/** The map kept in the cache file path, or null when there is none (or it cannot be read). */
	public static LinkedHashMap readCache(Context context, String path) {
		File file = new File(context.getFilesDir(), path);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (LinkedHashMap) in.readObject();
		} catch (Exception e) {
			Functions.printException(e);
			return null;
		}
	}
}
