package com.iflytek.sunflower;

import android.content.Context;

/**
 * Stand-in for iFlytek's usage statistics (outside code no registry serves): nothing is recorded
 * or sent.
 */
public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
