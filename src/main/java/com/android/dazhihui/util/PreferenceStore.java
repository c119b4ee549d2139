/*
 * Keeps app settings in three private SharedPreferences files behind one lazily created instance,
 * with all shown reads and writes going to the "YYZ_PLUS" file or the "FUNCTION_SETTINGS" file.
 * Each method that touches one of those files, apart from remove, locks on that file's
 * SharedPreferences object, so calls on the same file run one at a time. Writes use commit, so
 * they are stored before the method returns. Lists are stored as Gson JSON strings, and
 * resetUserSelfData relies on getList and putList to keep one list across a wipe of the plus file.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore{
	/**
	 * Holds both the plain values and the JSON lists, and also serves as the lock for every method
	 * that uses it.
	 */
	private SharedPreferences plusPrefs;
	private SharedPreferences functionPrefs;
	private SharedPreferences customPrefs;
	private static PreferenceStore instance = null;

	private PreferenceStore(Context context) {
		this.plusPrefs = context.getSharedPreferences("YYZ_PLUS", Context.MODE_PRIVATE);
		this.functionPrefs = context.getSharedPreferences("FUNCTION_SETTINGS", Context.MODE_PRIVATE);
		this.customPrefs = context.getSharedPreferences("CUSTOM_SETTINGS", Context.MODE_PRIVATE);
	}

	/**
	 * The application context is stored, so the singleton does not hold the caller's Activity, and
	 * any later call returns the first instance whatever context it passes.
	 */
	public static PreferenceStore getInstance(Context context){
		if (instance == null) {
			synchronized(PreferenceStore.class) {
				instance = new PreferenceStore(context.getApplicationContext());
			}
		}
		return instance;
	}

	public void resetUserSelfData(){
		synchronized (this.plusPrefs){
			// The list is read before the clear and written back after it. If nothing is stored or
			// it cannot be parsed, getList gives an empty list, so the key comes back as "[]".
			List<FunctionItemInfo> result = getList("USER_SELF_DATE", FunctionItemInfo.class);
			plusPrefs.edit().clear().commit();
			putList("USER_SELF_DATE", result);
		}
	}

	public void setString(String key, String value) {
		synchronized (this.plusPrefs){
			plusPrefs.edit().putString(key, value).commit();
		}
	}

	public String getString(String key){
		synchronized (this.plusPrefs){
			// A missing key gives "" rather than null.
			return plusPrefs.getString(key, "");
		}
	}

	public void setBoolean(String key, boolean value){
		synchronized (this.plusPrefs){
			plusPrefs.edit().putBoolean(key, value).commit();
		}
	}

	public void setFunctionBoolean(String key, boolean value){
		synchronized (this.functionPrefs){
			functionPrefs.edit().putBoolean(key, value).commit();
		}
	}

	public boolean getFunctionBoolean(String key, boolean defValue){
		synchronized (this.functionPrefs){
			return functionPrefs.getBoolean(key, defValue);
		}
	}

	public boolean getBoolean(String key,boolean defValue){
		synchronized (this.plusPrefs){
			return plusPrefs.getBoolean(key, defValue);
		}
	}

	public <T> List<T> getList(String key, Class<T> cls) {
		List<T> result = null;
		synchronized (this.plusPrefs) {
			String listJson = this.plusPrefs.getString(key, "");
			if (!TextUtils.isEmpty(listJson)) {
				try {
					com.google.gson.Gson gson = new com.google.gson.Gson();
					// getParameterized builds the type List<cls>, so Gson creates elements of cls
					// instead of generic maps.
					result = (List) gson.fromJson(listJson, com.google.gson.reflect.TypeToken.getParameterized(List.class, cls).getType());
				} catch (Exception e) {
					// unparsable data yields an empty list
					result = null;
				}
			}
		}
		// A missing key, "", unparsable JSON or the literal "null" all end here, so callers get an
		// empty list rather than null.
		if (result == null) {
			result = new ArrayList<>();
		}
		return result;
	}

	public <T> void putList(String key, List<T> value) {
		synchronized (this.plusPrefs) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			this.plusPrefs.edit().putString(key, gson.toJson(value)).commit();
		}
	}

	public void remove(String key) {
		plusPrefs.edit().remove(key).commit();
	}
	

	/** A folder of the app's own files (created when missing), such as "download" for downloaded packages. */
	public static String getDirectoryPath(Context context, String name) {
		java.io.File dir = new java.io.File(context.getFilesDir(), name);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
