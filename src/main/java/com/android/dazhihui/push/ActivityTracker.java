package com.android.dazhihui.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.AppRestoreAdvertScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of live activities. The application registers the single instance for the
 * lifecycle callbacks; an activity is pushed when it is created and dropped when it is destroyed.
 * Also holds the push message beans that DatabaseManager stores.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    /** Live activities in creation order; the last one is on top. */
    private final List<Activity> activities = new ArrayList<Activity>();
    /** The app screen most recently resumed, or null once it is destroyed. */
    private BaseActivity currentActivity;
    /** The activity most recently resumed (any kind). */
    private Activity frontActivity;
    /**
     * True once the screen in front has been stopped with no other screen resumed in its place:
     * the app is in the background.
     */
    private boolean inBackground;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /** The activity the user last brought to the front, null when none is alive. */
    public synchronized BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /** Makes activity the one the user is on, as its coming to the front does. */
    public synchronized void track(BaseActivity activity) {
        currentActivity = activity;
    }

    /** The most recently created activity that is still alive, null when none is. */
    public synchronized Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /** Finishes every tracked activity, top first. */
    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<Activity>(activities);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** True while one of the app's screens is in front. */
    public synchronized boolean isForeground() {
        return frontActivity != null && !inBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            if (!inBackground) {
                return;
            }
            inBackground = false;
        }
        // back from the background: the splash advert, once the wait has passed
        AppRestoreAdvertScreen.showIfDue(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        frontActivity = activity;
        if (activity instanceof BaseActivity) {
            currentActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            if (activity != frontActivity) {
                return;
            }
            inBackground = true;
            if (activity.isFinishing()) {
                return;
            }
        }
        // the app went to the background: the time is recorded for the splash advert
        AppRestoreAdvertScreen.refreshShowDate(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if (frontActivity == activity) {
            frontActivity = null;
        }
    }

    /** Told when stored messages of a type were read or changed. */
    public interface AppStateListener {
        void onMessageRead(byte type);

        void onMessageChanged(byte type);
    }

    private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();

    public synchronized void register(AppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(AppStateListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that messages of the type (0 warnings, 2 public, else a template type) changed. */
    private void notifyChanged(int type) {
        List<AppStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<AppStateListener>(listeners);
        }
        for (AppStateListener listener : copy) {
            listener.onMessageChanged((byte) type);
        }
    }

    /** Messages that came as pushes since their kind was last loaded, by type. */
    private final android.util.SparseIntArray newCounts = new android.util.SparseIntArray();

    private synchronized void countNew(int type) {
        newCounts.put(type, newCounts.get(type) + 1);
    }

    public synchronized int getWarnMessageCount() {
        return newCounts.get(0);
    }

    public synchronized int getSelfStockMessageCount() {
        return newCounts.get(1);
    }

    public synchronized int getCloudStrategyMessageCount() {
        return newCounts.get(6);
    }

    /** Tells the listeners to show the stored messages of the type again (-1: of every type). */
    public void refreshByType(byte type) {
        notifyChanged(type);
    }

    /** The messages of the type have been shown: none of them counts as new any more. */
    private void markLoaded(int type) {
        List<AppStateListener> copy;
        synchronized (this) {
            newCounts.delete(type);
            copy = new ArrayList<AppStateListener>(listeners);
        }
        for (AppStateListener listener : copy) {
            listener.onMessageRead((byte) type);
        }
    }

    public void loadType0Messages() {
        markLoaded(0);
    }

    public void loadType1Messages() {
        markLoaded(1);
    }

    public void loadType2Messages() {
        markLoaded(2);
    }

    public void loadType3Messages() {
        markLoaded(3);
    }

    public void loadType6Messages() {
        markLoaded(6);
    }

    public void loadType10Messages() {
        markLoaded(10);
    }

    public void loadType11Messages() {
        markLoaded(11);
    }

    /** Stores a message of the message centre's list; a push is also shown by PushNotifier. */
    public void addMessageItem(MessageItem item, boolean notify) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().insertPushAll(item);
        if (notify) {
            PushNotifier.getInstance().addMessageNotification(item);
        }
        notifyChanged(item.messageType);
    }

    /** Stores a news message (types 11 to 14) in the table of its type. */
    public void addPushNewsItem(MessageItem item, boolean notify) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().insertPushByType(item);
        notifyChanged(item.messageType);
    }

    /**
     * Stores a stock warning; a push (notify) also counts as new and is shown by PushNotifier.
     */
    public void addStockMessage(StockMessage message, boolean notify) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().insertWarnPush(message);
        if (notify) {
            countNew(0);
            PushNotifier.getInstance().addWarnMessageNotification(message);
        }
        notifyChanged(0);
    }

    /** Stores a template message in the list of its messageType (0 self-stock, 3 trade, 6 strategy, 10 new stock); a push is also shown by PushNotifier. */
    public void addExtraMessage(ExtraMessage message, boolean notify) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().insertPushTemplate(message);
        if (notify) {
            if (message.messageType == 6) {
                countNew(6);
                PushNotifier.getInstance().addCloudStrategyMessageNotification(message);
            } else {
                countNew(1);
                PushNotifier.getInstance().addSelfStockMessageNotification(message);
            }
        }
        notifyChanged(message.messageType);
    }

    /** Stores a public message; a push is also shown by PushNotifier (when the public switch is on). */
    public void addPublicMessage(PublicMessage message, boolean notify) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().insertPublicPush(message);
        if (notify) {
            PushNotifier.getInstance().addPublicMessageNotification(message);
        }
        notifyChanged(2);
    }

    /** A stored template message came again with a new time: its time is updated. */
    public void notifyMessageUpdated(ExtraMessage message) {
        com.android.dazhihui.data.cache.DatabaseManager.getInstance().updatePushTemplateTime(message);
        notifyChanged(message.messageType);
    }

    /** The application context, for code that has no screen at hand. */
    public Context getContext() {
        return DzhApplication.getInstance().getApplicationContext();
    }

    /** A pushed message of the general kinds (all, investment secretary, trading assistant, new tips, system news). */
    public static class MessageItem {
        public int messageId;
        /** 11 to 14 select the per-kind table. */
        public int messageType;
        public int messageSonType;
        public String res;
        public String ct;
        /** Push time in milliseconds. */
        public long pushTime;
        public String des;
        public String exp;
        /** 1 while unread, 0 once read (the message screens set 0 when they show it). */
        public int isRead;
        public String title;
    }

    /** A public push about a stock. */
    public static class PublicMessage {
        public int messageId;
        public String name;
        public String code;
        public byte type;
        public String param;
        public String message;
        /** Push time in milliseconds. */
        public long pushTime;
    }

    /** A stock warning push. */
    public static class StockMessage {
        public int messageId;
        public String name;
        public String code;
        public String message;
        /** Push time in milliseconds. */
        public long time;
    }

    /** A template push, grouped by message type. */
    public static class ExtraMessage {
        public int messageId;
        public String redirect;
        public int type;
        public String url;
        public String code;
        public String message;
        public int messageType;
        /** Push time in milliseconds. */
        public long time;
        /** The stock's name (self-stock messages of kind 10); not stored. */
        public String name;
    }

    /**
     * The "exp" JSON of a pushed message: where a tap on it leads. GroupSubType names the target
     * page, RedirectParam carries its parameters (a JSON object, or a list of JSON object texts),
     * WarnTip is a note shown above the message and LinkText the text of the tappable link after
     * it. A missing or malformed text gives an empty content.
     */
    public static class MessageContent {
        private int GroupSubType;
        private Object RedirectParam;
        private String WarnTip;
        private String LinkText;

        public static MessageContent parse(String json) {
            MessageContent content = null;
            try {
                content = new com.google.gson.Gson().fromJson(json, MessageContent.class);
            } catch (RuntimeException e) {
                com.android.dazhihui.util.Functions.printException(e);
            }
            return content != null ? content : new MessageContent();
        }

        public int getGroupSubType() {
            return GroupSubType;
        }

        /** A Gson map for an object, an ArrayList of texts for a list, null when absent. */
        public Object getRedirectData() {
            return RedirectParam;
        }

        public String getWarnTip() {
            return WarnTip;
        }

        public String getLinkText() {
            return LinkText;
        }
    }
}
