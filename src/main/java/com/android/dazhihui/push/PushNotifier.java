/*
 * Shows incoming push messages in two ways: as system notifications on the "dzh" channel, and,
 * when ActivityTracker reports a current activity and showDialog is set, as an in-app dialog whose
 * positive button marks the push read and navigates. init must run before any add or cancel
 * method, because it sets the context and NotificationManager that those methods use. Each add
 * method builds an Intent, wraps it in a PendingIntent and posts it. Warnings, cloud-strategy,
 * self-stock and message-center items use fixed ids, so a newer one replaces the older one.
 * Announcements use time-based ids, so they stack. Two static helpers check whether notifications
 * are allowed and open the app's settings page.
 */
package com.android.dazhihui.push;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.ui.screen.dialog.DialogConfig;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MessageCenterList;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.VersionSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 推送消息显示的方法
 * 类似Presenter层
 */
public class PushNotifier {
    /**
     * The single shared instance, created on demand by getInstance. The context and manager set by
     * init live here for every later caller.
     */
    private static PushNotifier instance;
    private Context context;
    /**
     * Null until init runs. Every notify call and cancelAll go through this manager.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced with a freshly built notification on each warning, and also assigned in
     * addCloudStrategyMessageNotification. The template from buildDefaultNotifications is only its
     * starting value.
     */
    private Notification warnNotification;//预警信息通知
    private Notification publicNotification;//公告推送通知
    private Notification cloudStrategyNotification;//优选大师通知
    private Notification selfStockNotification;//自选股资讯通知
    private Notification defaultNotification;
    private Notification messageNotification;//首页消息中心通知
    private int iconResId;
    /**
     * Supplies the pending-message counts that decide whether a notification title shows a count.
     */
    private ActivityTracker pushManager = ActivityTracker.getInstance();
    private String appName;
    /**
     * Every dialog branch checks this together with a non-null current activity. It starts true,
     * and this class never changes it.
     */
    private boolean showDialog = true;

    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private PushNotifier() {
    }

    /**
     * Lazy creation on first call. Later calls return the same object whether or not init has run
     * yet.
     */
    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    /**
     * Must run before any add method or cancelNotifications. Those methods dereference context and
     * notificationManager, which stay null until this runs.
     */
    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //设置渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every builder in this class names the channel id "dzh", so it must match the id
            // registered here. On versions before O, NotificationCompat ignores the channel id.
            NotificationChannel channel = new NotificationChannel("dzh", "push", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Must be set before buildDefaultNotifications, because each template reads iconResId as
        // its small icon.
        iconResId = R.drawable.icon;
        buildDefaultNotifications();
        // appName is the title of every notification and the prefix of every ticker.
        appName = context.getString(R.string.app_name);
    }

    /**
     * Builds five template notifications with identical settings: app icon, default vibration, the
     * same vibration pattern and auto-cancel. The add methods below build their own notifications,
     * so these act only as initial field values.
     */
    private void buildDefaultNotifications() {
        //预警信息用到的功能
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconResId);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 100, pause
        // 200, vibrate 300. The same pattern is reassigned on most notifications posted later.
        long[] vibrates = {0, 100, 200, 300};
        builder.setVibrate(vibrates);
        builder.setAutoCancel(true);
        warnNotification = builder.build();
        //公告推送
        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconResId);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setVibrate(vibrates);
        builder.setAutoCancel(true);
        publicNotification = builder.build();
        //优选大师
        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconResId);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setVibrate(vibrates);
        builder.setAutoCancel(true);
        cloudStrategyNotification = builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconResId);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setVibrate(vibrates);
        builder.setAutoCancel(true);
        selfStockNotification = builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconResId);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setVibrate(vibrates);
        builder.setAutoCancel(true);
        defaultNotification = builder.build();
    }


    /**
     * 添加一条预警消息的推送
     */
    public void addWarnMessageNotification(ActivityTracker.StockMessage entry) {
        // Flow: build the title from the pending warning count, post notification id 1 whose tap
        // opens NotificationActivity, then, unless the message list screen is in use, show a
        // dialog that opens the stock page.
        Functions.logDebug("DzhNotificationManager", "addWarnMessageNotification: " + entry.toString());
        String tickerText = entry.name + "(" + entry.code + ")" + entry.message;
        String titleText = this.appName;
        // The count is read twice from ActivityTracker. For example, with 3 pending warnings the
        // title becomes the app name followed by （3条新预警信息）; with 0 or 1 it is just the app name.
        if (pushManager.getWarnMessageCount() > 1) {
            titleText = titleText + "（" + pushManager.getWarnMessageCount() + "条新预警信息）";
        }
        //点击消息后调转到相关界面
        Intent intent = new Intent(context, NotificationActivity.class);
        // Id 1 is used here as the extra, the request code and the notify id, which keeps the tap
        // action tied to the notification it belongs to.
        intent.putExtra("notificationId", 1);
        intent.putExtra("code", entry.code);
        intent.putExtra("name", entry.name);
        intent.putExtra("BUNDLE_PUSH_ID", entry.messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stored as a byte, so the receiver must read it back as a byte extra; an int getter would
        // not find it.
        intent.putExtra("type", (byte) 1);
        // Request code 1 with NotificationActivity is used only by the warning notification, so
        // FLAG_CANCEL_CURRENT cancels only the previous warning's tap action, whose notification
        // is replaced below as well.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //用notification来负责具体的显示预警消息标题-内容
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "dzh");
        // A new builder is used instead of the template, so content, ticker and time come only
        // from this entry.
        warnNotification = notificationCompatBuilder.setContentIntent(contentIntent)
                .setSmallIcon(iconResId)
                .setTicker(appName + ":" + entry.message)
                .setWhen(entry.time)
                .setAutoCancel(true)
                .setContentTitle((CharSequence) titleText)
                .setContentText(entry.message).build();
        // These fields are set on the built Notification object, after build() has run.
        warnNotification.defaults = Notification.DEFAULT_VIBRATE;
        warnNotification.vibrate = new long[]{0, 100, 200, 300};
        // Fixed id 1: a new warning replaces the one already in the shade rather than adding a
        // second row.
        notificationManager.notify(1, warnNotification);
        // When the message list screen is in use, only the system notification appears and no
        // dialog is shown.
        if (VersionSettings.useMessageListScreen()) {
            return;
        }
        //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
        final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current != null && showDialog) {
            DialogConfig config = new DialogConfig("预警消息", entry.message);
            // Final copies, because the click listener below is an anonymous class and can only
            // capture final locals.
            final String code = entry.code;
            final String name = entry.name;
            config.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    bundle.putString("name", name);
                    bundle.putBoolean("isWarn", true);
                    StockVo stkVo = new StockVo(name, code, -1, false);
                    //点击该按钮的时候,跳转到走势页面
                    if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
                        SelfSelectedStockManager.getInstance().loadDataFromLocal();
                    }
                    StockNavigator.openStock(current, stkVo, bundle);
                }
            };
            current.showPushDialog(config);
        }
    }

    /**
     * 优选大师
     */
    public void addCloudStrategyMessageNotification(ActivityTracker.ExtraMessage entry) {
        // Posts only a system notification with id 6 and request code 6; there is no dialog
        // branch. The title gains a count once more than one cloud-strategy message is pending.
        Functions.logDebug("DzhNotificationManager", "addCloudStrategyMessageNotification: " + entry.toString());
        String titleText = this.appName;
        if (pushManager.getCloudStrategyMessageCount() > 1) {
            titleText = titleText + "（" + pushManager.getCloudStrategyMessageCount() + "条优选大师信息）";
        }
        //点击消息后调转到相关界面
        Intent intent = new Intent(context, NotificationActivity.class);
        // The url travels as "nexturl" together with the code and push id. The receiver can
        // distinguish this notification by type byte 6.
        intent.putExtra("notificationId", 6);
        intent.putExtra("code", entry.code);
        intent.putExtra("nexturl", entry.url);
        intent.putExtra("BUNDLE_PUSH_ID", entry.messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", (byte) 6);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "dzh");
        warnNotification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + entry.message)
                .setWhen(entry.time).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(entry.message).build();
        warnNotification.defaults = Notification.DEFAULT_VIBRATE;
        warnNotification.vibrate = new long[]{0, 100, 200, 300};
        // Fixed id 6, so each new cloud-strategy message replaces the previous one.
        notificationManager.notify(6, warnNotification);
    }


    /**
     * 添加一条公告消息的推送
     */
    public void addPublicMessageNotification(ActivityTracker.PublicMessage pm) {
        // Logs even a null message, then returns for null.
        Functions.logDebug("DzhNotificationManager", "addPublicMessageNotification: " + (pm == null ? "pm is null" : pm.toString()));
        if (pm == null) {
            return;
        }
        //如果当前不显示并且不是新股申购的消息类型话不显示公告消息
        if (!AppConfig.getInstance().isSystemNewsPush()) {
            if (pm.type != 11) {
                Functions.logDebug("DzhNotificationManager", "receive a public message but not show in notification and dialog");
                return;
            }
        }
        if (pm != null) {
            // Types 0, 2, 3 and 11 compare this value with 11, the API level. Below it they post
            // no system notification but still show the dialog.
            int version = Build.VERSION.SDK_INT;
            if (pm.type == 0) {
                String titleText = this.appName;
                //点击消息后调转到相关界面
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this.context, NotificationActivity.class);
                // notificationId and the push id go into the Bundle merged by putExtras, while the
                // type byte is put on the Intent directly; both end up as extras of the same
                // Intent.
                bundle.putInt("notificationId", 2);
                bundle.putInt("BUNDLE_PUSH_ID", pm.messageId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", (byte) 2);
                intent.putExtras(bundle);
                // A time-based request code gives each announcement its own PendingIntent, so
                // earlier notifications keep their own push id and type.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (version >= 11) {
                    NotificationCompat.Builder notificationCompatBuilder =
                            new NotificationCompat.Builder(context, "dzh");
                    Notification notification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + pm.message).setWhen(pm.pushTime).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(pm.message).build();
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{0, 100, 200, 300};
                    //最新信息应该显示，并且置顶那条
                    notificationManager.notify((int) System.currentTimeMillis(), notification);
                }
                //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
                final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
                // Only shown while an activity is current. The button marks this push read and
                // opens the announcement list with type byte 2.
                if (current != null && showDialog) {
                    DialogConfig config = new DialogConfig("公告消息", pm.message);
                    final ActivityTracker.PublicMessage pm2 = pm;
                    config.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the push read in the database and notifies state listeners
                            // before leaving for the list, so the list opens with the updated
                            // state.
                            DatabaseManager.getInstance().updatePushAllRead(pm2.messageId, 0);
                            DatabaseManager.getInstance().notifyPushStateChanged();
                            //点击该按钮的时候,跳转到消息中心的公告消息列表
                            Intent intent = new Intent();
                            intent.putExtra("type", (byte) 2);
                            intent.setClass(current, MessageCenterList.class);
                            current.startActivity(intent);
                        }
                    };
                    current.showPushDialog(config);
                }
            } else if (pm.type == 1) {//打开指定的url界面
                // Type 1 posts its notification without the API level check that types 0, 2, 3 and
                // 11 apply, and its Intent carries the url with notificationId 4.
                NotificationCompat.Builder notificationCompatBuilder;
                notificationCompatBuilder =
                        new NotificationCompat.Builder(context, "dzh");
                String titleText = this.appName;
                //点击消息后调转到相关界面
                Intent intent = new Intent(this.context, NotificationActivity.class);
                intent.putExtra("notificationId", 4);
                intent.putExtra("url", pm.param);
                intent.putExtra("BUNDLE_PUSH_ID", pm.messageId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + pm.message).setWhen(pm.pushTime).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(pm.message).build();
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0, 100, 200, 300};
                // The assignment replaces the whole flags value from build() with FLAG_AUTO_CANCEL
                // alone, rather than adding to it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                //最新信息应该显示，并且置顶那条
                notificationManager.notify((int) System.currentTimeMillis(), notification);
                //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
                BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
                if (current != null && showDialog) {
                    DialogConfig config = new DialogConfig("公告消息", pm.message);
                    final ActivityTracker.PublicMessage pm2 = pm;
                    // Final copies of the activity and the url, captured by the click listener
                    // below.
                    final BaseActivity myActivity = current;
                    final String url = pm2.param;
                    config.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After marking the push read, navigation goes through
                            // StockNavigator.openUrl with the pushed url and the captured
                            // activity.
                            DatabaseManager.getInstance().updatePushAllRead(pm2.messageId, 0);
                            DatabaseManager.getInstance().notifyPushStateChanged();
                            Intent intent = new Intent(myActivity, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", url);
                            bundle.putBoolean("isToMain", false);
                            bundle.putString("names", myActivity.getResources().getString(R.string.com_name));
                            intent.putExtras(bundle);
                            StockNavigator.openUrl(url, myActivity, "", null);
                        }
                    };
                    current.showPushDialog(config);
                }
            } else if (pm.type == 2) {//新版资讯类型的url
                // Type 2 uses notificationId 12 and carries the url. Its dialog button opens
                // MainScreen on the tab id given below with sub-fragment 0, instead of opening the
                // url.
                String titleText = this.appName;
                //点击消息后调转到相关界面
                Intent intent = new Intent(this.context, NotificationActivity.class);
                intent.putExtra("notificationId", 12);
                intent.putExtra("url", pm.param);
                intent.putExtra("BUNDLE_PUSH_ID", pm.messageId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (version >= 11) {
                    NotificationCompat.Builder notificationCompatBuilder =
                            new NotificationCompat.Builder(context, "dzh");
                    Notification notification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + pm.message).setWhen(pm.pushTime).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(pm.message).build();
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{0, 100, 200, 300};
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    //最新信息应该显示，并且置顶那条
                    notificationManager.notify((int) System.currentTimeMillis(), notification);
                }
                //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
                final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
                if (current != null && showDialog) {
                    DialogConfig config = new DialogConfig("公告消息", pm.message);
                    final ActivityTracker.PublicMessage pm2 = pm;
                    config.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatabaseManager.getInstance().updatePushAllRead(pm2.messageId, 0);
                            DatabaseManager.getInstance().notifyPushStateChanged();
                            //点击该按钮的时候,跳转到资讯界面
                            Intent intent = new Intent(current, MainScreen.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("TAB_ID", 0x20000000); // FragmentSwitcher.GROUP_NEWS
                            bundle.putInt("fragment_index", 0);//选中哪项子Fragment
                            intent.putExtras(bundle);
                            current.startActivity(intent);
                        }
                    };
                    current.showPushDialog(config);
                }
            } else if (pm.type == 3) {//直接打开指定网页,通知栏推送一个公告消息
                // Type 3 uses notificationId 13. Its dialog opens the pushed url through
                // StockNavigator, like type 1.
                String titleText = this.appName;
                //点击消息后调转到相关界面
                Intent intent = new Intent(this.context, NotificationActivity.class);
                intent.putExtra("notificationId", 13);
                intent.putExtra("url", pm.param);
                intent.putExtra("BUNDLE_PUSH_ID", pm.messageId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this.context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (version >= 11) {
                    NotificationCompat.Builder notificationCompatBuilder =
                            new NotificationCompat.Builder(context, "dzh");
                    Notification notification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + pm.message).setWhen(pm.pushTime).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(pm.message).build();
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{0, 100, 200, 300};
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    //最新信息应该显示，并且置顶那条
                    try {
                        // Only this branch wraps notify in a try. If notify throws, the exception
                        // is logged and the dialog below is still offered.
                        notificationManager.notify((int) System.currentTimeMillis(), notification);
                    } catch (Exception e) {
                        Functions.printException(e);
                    }
                }
                //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
                final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
                if (current != null && showDialog) {
                    DialogConfig config = new DialogConfig("公告消息", pm.message);
                    final ActivityTracker.PublicMessage pm2 = pm;
                    final String url = pm2.param;
                    config.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatabaseManager.getInstance().updatePushAllRead(pm2.messageId, 0);
                            DatabaseManager.getInstance().notifyPushStateChanged();
                            Intent intent = new Intent(current, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", url);
                            bundle.putBoolean("isToMain", false);
                            bundle.putString("names", current.getResources().getString(R.string.com_name));
                            intent.putExtras(bundle);
                            // The page mark is set to true with 19 just for the openUrl call and
                            // reset to false with -100 right after, so the mark covers only this
                            // navigation.
                            StockNavigator.setPageMark(true, 19);
                            StockNavigator.openUrl(url, current, "", null);
                            StockNavigator.setPageMark(false, -100);
                        }
                    };
                    current.showPushDialog(config);
                }
            } else if (pm.type == 11) {//类似公告消息的信息推送机制
                // Type 11 is the only type that reaches this point while system news push is off.
                // Its Intent carries notificationId 22, the app name as "names" and the message
                // text.
                String titleText = this.appName;
                //点击消息后调转到相关界面
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this.context, NotificationActivity.class);
                bundle.putInt("notificationId", 22);
                bundle.putInt("BUNDLE_PUSH_ID", pm.messageId);
                bundle.putString("names", this.appName);
                bundle.putString("message", pm.message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (version >= 11) {
                    NotificationCompat.Builder notificationCompatBuilder =
                            new NotificationCompat.Builder(context, "dzh");
                    Notification notification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + pm.message).setWhen(pm.pushTime).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(pm.message).build();
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    notification.vibrate = new long[]{0, 100, 200, 300};
                    //最新信息应该显示，并且置顶那条
                    notificationManager.notify((int) System.currentTimeMillis(), notification);
                }
                //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
                BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
                if (current != null && showDialog) {
                    // This dialog does not mark the push read. Its button starts trading through
                    // TradeManager with the arguments shown.
                    DialogConfig config = new DialogConfig("新股申购提示", pm.message);
                    final BaseActivity myActivity = current;
                    config.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TradeManager.startTrade(myActivity, 1, null, null, 49);
                        }
                    };
                    current.showPushDialog(config);
                }
            }
        }
    }

    /**
     * 自选股资讯
     */
    public void addSelfStockMessageNotification(final ActivityTracker.ExtraMessage entry) {
        // Unlike the other kinds, the tap opens a message list directly instead of
        // NotificationActivity, and no vibration defaults are set on the built notification.
        Functions.logDebug("DzhNotificationManager", "addSelfStockMessageNotification: " + entry.toString());
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "dzh");
        //显示在通知栏的名字也是自选股名字
        String tickerText = entry.message;
        String titleText = this.appName;
        // Same counting rule as for warnings. For example, 2 pending self-stock messages give the
        // app name followed by （2条新自选股信息）.
        if (pushManager.getSelfStockMessageCount() > 1) {
            titleText = titleText + "（" + pushManager.getSelfStockMessageCount() + "条新自选股信息）";
        }
        //点击消息后调转到资讯列表
        Intent intent = new Intent(context, MessageCenterList.class);
        // When the message list screen is in use, the tap target becomes MessageListScreen; the
        // same flag also suppresses the dialog further down.
        if (VersionSettings.useMessageListScreen()) {
            intent.setClass(context, MessageListScreen.class);
        }
        intent.putExtra("BUNDLE_PUSH_ID", entry.messageId);
        // Type byte 0 selects the self-stock list for the screen opened by the tap, mirroring the
        // dialog button below.
        intent.putExtra("type", (byte) 0);
        // 0x16 is request code 22. With FLAG_CANCEL_CURRENT, the previous self-stock tap action is
        // cancelled and replaced together with notification id 5.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0x16, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        selfStockNotification = notificationCompatBuilder.setContentIntent(contentIntent).setSmallIcon(iconResId).setTicker(appName + ":" + tickerText)
                .setWhen(entry.time).setAutoCancel(true).setContentTitle((CharSequence) titleText).setContentText(entry.message).build();
        // Fixed id 5: each new self-stock message replaces the previous row.
        notificationManager.notify(5, selfStockNotification);
        if (VersionSettings.useMessageListScreen()) {
            return;
        }
        //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
        final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current != null && showDialog) {
            //根据消息类型决定点击后跳转到走势页面还是消息列表
            DialogConfig config = new DialogConfig("自选股消息", entry.message);
            // Entry type 10 sends the dialog button to the stock page for entry.code; any other
            // type sends it to the self-stock list in MessageCenterList. Both buttons mark the
            // push read first.
            if (entry.type == 10) {
                config.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseManager.getInstance().updatePushAllRead(entry.messageId, 0);
                        DatabaseManager.getInstance().notifyPushStateChanged();
                        Bundle bundle = new Bundle();
                        bundle.putString("code", entry.code);
                        bundle.putString("name", entry.name);
                        bundle.putBoolean("isWarn", true);
                        StockVo stkVo = new StockVo(entry.name, entry.code, -1, false);
                        //点击该按钮的时候,跳转到走势页面
                        if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
                            SelfSelectedStockManager.getInstance().loadDataFromLocal();
                        }
                        StockNavigator.openStock(current, stkVo, bundle);
                    }
                };
            } else {
                config.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseManager.getInstance().updatePushAllRead(entry.messageId, 0);
                        DatabaseManager.getInstance().notifyPushStateChanged();
                        //点击该按钮的时候,跳转到消息中心的自选股资讯消息列表
                        Intent intent = new Intent(current, MessageCenterList.class);
                        intent.putExtra("type", (byte) 0);
                        current.startActivity(intent);
                    }
                };
            }
            current.showPushDialog(config);
        }
    }

    /**
     * 首页消息中心的消息通知
     */
    public void addMessageNotification(final ActivityTracker.MessageItem messageItem) {
        // Posts message-center item with notify id 23 and request code 0x1e (30), then offers a
        // dialog whose button opens the message group and marks the item read.
        Functions.logDebug("DzhNotificationManager", "addMessageNotification: " + messageItem.toString());
        String titleText = this.appName;
        //点击消息后调转到相关界面
        Intent intent = new Intent(this.context, NotificationActivity.class);
        // Only message types 11 to 14 get a "type" extra, holding the same value as a byte. Any
        // other type sends none, while "mark_type" carries the int value in every case.
        switch (messageItem.messageType) {
            case 11:
                intent.putExtra("type", (byte) 11);
                break;
            case 12:
                intent.putExtra("type", (byte) 12);
                break;
            case 13:
                intent.putExtra("type", (byte) 13);
                break;
            case 14:
                intent.putExtra("type", (byte) 14);
                break;
            default:
                break;
        }
        intent.putExtra("notificationId", 23);
        intent.putExtra("BUNDLE_PUSH_RARAM", messageItem.exp);
        intent.putExtra("BUNDLE_PUSH_ID", messageItem.messageId);
        // mark_type is an int extra, unlike the byte "type" set above, so the receiver reads the
        // two with different getters.
        intent.putExtra("mark_type", messageItem.messageType);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", messageItem.title);
        // messageItem.pushTime is read as epoch milliseconds here and again when the notification time
        // is set.
        intent.putExtra("time", MessageUtils.DATE_TIME_FORMAT.format(new Date(messageItem.pushTime)));
        intent.putExtra("des", messageItem.des);

        // With FLAG_CANCEL_CURRENT on request code 0x1e, only the newest message-center item keeps
        // a live tap action, matching the single id 23 row.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0x1e, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "dzh");
        messageNotification = notificationCompatBuilder.setContentIntent(contentIntent)
                .setSmallIcon(iconResId)
                .setTicker(appName + ":" + messageItem.des)
                .setWhen(messageItem.pushTime)
                .setAutoCancel(true)
                .setContentTitle((CharSequence) titleText)
                .setContentText(messageItem.des).build();
        messageNotification.defaults = Notification.DEFAULT_VIBRATE;
        messageNotification.vibrate = new long[]{0, 100, 200, 300};
        // Fixed id 23, matching the notificationId extra, so each new message-center item replaces
        // the previous one.
        notificationManager.notify(23, messageNotification);
        // When the message list screen is in use, only the system notification appears.
        if (VersionSettings.useMessageListScreen()) {
            return;
        }
        //以弹窗的形式显示，当前界面处于Activity前台模式的时候才进行显示
        final BaseActivity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current != null && showDialog) {
            // The dialog title comes from the message type through MessageUtils; the same title is
            // passed on when the group is opened.
            final String title = MessageUtils.getTypeTitle(messageItem.messageType);
            DialogConfig config = new DialogConfig(title, messageItem.des);
            config.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the group first and marks the item read afterwards, the reverse of the
                    // order used by the announcement and self-stock dialogs.
                    MessageUtils.openGroupWithExtras(title, messageItem.title,
                            MessageUtils.DATE_TIME_FORMAT.format(new Date(messageItem.pushTime)), messageItem.des,
                            ActivityTracker.MessageContent.parse(messageItem.exp));
                    DatabaseManager.getInstance().updatePushAllRead(messageItem.messageId, 0);
                    DatabaseManager.getInstance().notifyPushStateChanged();
                }
            };
            current.showPushDialog(config);
        }
    }


    /**
     * 判断通知是否开启
     * 1.1 权限开启
     */
    public static boolean isNotificationEnabled(Context context) {
        // Starts as true and stays true whenever the app-ops service is missing or any reflective
        // step throws. A false result therefore means only that the check ran and returned a mode
        // other than MODE_ALLOWED.
        boolean bResult = true;
        try {
            Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
            if (systemService == null) {
                return bResult;
            }
            AppOpsManager appOpsManager = (AppOpsManager) systemService;
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            // checkOpNoThrow with an int op code and the OP_POST_NOTIFICATION constant are reached
            // by reflection, since neither is part of the public SDK.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument; Integer.class
            // only fills the parameter.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            if (appOpsManager != null) {
                // Invoked with this app's uid and package name; only MODE_ALLOWED counts as
                // enabled.
                return ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            }
            return bResult;
        } catch (Exception e) {
            Functions.printException(e);
        }
        return bResult;

    }

    /**
     * 1.2 开启权限
     */
    public static void openNotificationSettings(Activity activity) {
        // NEW_TASK is added so the settings screen opens in its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the system app-details page for this package. API 8 and earlier use
        // the older InstalledAppDetails activity with the package name as an extra. The two
        // conditions together cover every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        // Started from the given activity; this method does not check whether the target activity
        // exists.
        activity.startActivity(intent);
    }


    /**
     * 清除所有通知
     */
    public void cancelNotifications() {
        //清掉全部的通知
        notificationManager.cancelAll();
    }

}
