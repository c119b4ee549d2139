package com.android.dazhihui.util;

/**
 * Which variant of a screen this build of the app uses.
 */
public class VersionSettings {

    /** True: push taps and the drawer's message rows open the grouped message centre (MessageListScreen), and no in-app dialog follows. */
    public static boolean useMessageListScreen() {
        return true;
    }
}
