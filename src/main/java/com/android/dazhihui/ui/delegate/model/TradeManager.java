package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.android.dazhihui.DzhApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Static entry to the trade side: launch hooks and the device facts that trade requests carry.
 */
public class TradeManager {

	/**
	 * Lets the trade side take over the launch; true means it did and the caller stops.
	 * No trade screen waits to be opened at launch, so the launch goes on.
	 */
	public static boolean interceptLaunch(Activity activity) {
		return false;
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(DzhApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The first IPv4 address of this device that is not loopback, or "" when there is none. */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			com.android.dazhihui.util.Functions.printException(e);
		}
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}
}
