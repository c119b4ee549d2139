/*
 * Requests an orientation for the enabled activity from the device's tilt, read through an
 * OrientationEventListener. enable ties the listener to an activity and starts it when the sensor
 * can report. disable stops it and drops the activity, after which callbacks do nothing.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Turns a screen with the device while the system's auto-rotate setting is on: portrait near 0
 * and 180 degrees, landscape near 90 and 270.
 */
public class OrientationHelper {
    private final OrientationEventListener listener;
    private Activity activity;

    private OrientationHelper(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Nothing changes while no activity is enabled, while the device lies flat
                // (ORIENTATION_UNKNOWN), or while auto-rotate is not 1.
                if (activity == null || degrees == ORIENTATION_UNKNOWN || getRotationSetting(activity) != 1) {
                    return;
                }
                // The bands leave gaps near the diagonals (30–60, 120–150, 210–240, 300–330
                // degrees), where the current orientation is kept. For example, 45 requests
                // nothing and 100 requests reverse landscape.
                if (degrees > 60 && degrees < 120) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (degrees > 240 && degrees < 300) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (degrees < 30 || degrees > 330) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (degrees > 150 && degrees < 210) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        };
    }

    public static OrientationHelper getInstance(Activity activity) {
        // Each call creates a separate helper with its own listener; nothing is shared between
        // them.
        return new OrientationHelper(activity);
    }

    public void enable(Activity activity) {
        this.activity = activity;
        // When the sensor cannot report, the activity is still stored but the listener stays off.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        listener.disable();
        activity = null;
    }

    /** The system's auto-rotate setting: 1 on, 0 off. */
    public int getRotationSetting(Context context) {
        // If the setting is missing, the default of 0 counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }
}
