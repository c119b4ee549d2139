/*
 * Runs a background download of an advertised app's installer package that can be paused and
 * resumed, then prompts for its installation and launches it. Static startDownload sends a start
 * command, and onStartCommand queues message 4096 on a worker HandlerThread. That message resets
 * progress and queues 4097, whose handler runs downloadFile and then either finishes or waits for
 * the next trigger. Retries come from failed attempts, from wifi arriving via the connectivity
 * receiver, and from the notification's pause toggle. Url, byte counts and a downloading flag are
 * kept in DatabaseManager, so a recreated service resumes with an HTTP Range request; message 110
 * on the main-thread handler stops the service.
 */
package com.android.dazhihui.service;

import com.android.dazhihui.util.Functions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.ui.screen.stock.DialogActivity;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.ui.widget.adv.ssp.control.NativeMaterialTracker;
import com.android.dazhihui.util.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载服务类
 */
public class SSPDownloadService extends Service implements Handler.Callback {
    /**
     * Set by cancelService and cleared by startDownload; while true, every worker message and
     * start command ends the service instead of downloading, and onDestroy removes the
     * notification.
     */
    public static boolean cancelled = false; //是否被取消
    /**
     * Flipped on the main thread by togglePause and read by the download loop on the worker
     * thread, hence volatile; a pause makes the loop stop before its next read.
     */
    private static volatile boolean paused = false;    //是否被暂停
    /**
     * Shared with the static helpers, since getDownloadFilePath derives the local file name from
     * it; startDownload sets and persists it before the service starts, and onCreate restores it
     * from the database.
     */
    public static String downloadUrl = null;
    /**
     * Filled only in onCreate, so getDownloadFilePath returns null in a process where the service
     * has not yet been created.
     */
    public static String saveDirectory = null;

    /**
     * Per instance: the first start command sends 4096, which resets progress, and later ones only
     * try to continue.
     */
    private boolean started = false;    //服务是否开始运行
    /**
     * The service itself, passed to showDialog to launch the dialog activity.
     */
    private Context context = SSPDownloadService.this;
    public static String md5 = null;//安装包的MD5值

    /**
     * Full package size, taken from the Content-Length of a fresh 200 response and mirrored in
     * sspApkUpdateTotal; zero or below means unknown and never counts as complete.
     */
    private int totalBytes;
    /**
     * Bytes already on disk, mirrored in sspApkUpdatePrpgress after each attempt; it is the offset
     * for both the Range header and the file seek.
     */
    private int writtenBytes;
    /**
     * Non-null only while downloadFile holds an open request; downloadFile will not start another
     * while it is set, and the failure path and onDestroy clear it.
     */
    private HttpURLConnection connection;//http链接

    /**
     * Main-thread handler with this service as its callback; the only message it handles, 110,
     * stops the service.
     */
    private Handler mainHandler;
    /**
     * Runs downloads on handlerThread so that network and file I/O stay off the main thread.
     */
    private Handler workerHandler;
    private HandlerThread handlerThread;

    /**
     * Refreshed only by checkNetStatus; both flags start false, so canDownload refuses until a
     * check has seen a network.
     */
    private boolean netConnected = false;
    private boolean wifiConnected = false;
    /**
     * When set, notifications and every dialog except the completion one are suppressed.
     */
    private boolean silent = false;
    /**
     * Defaults to true, so a start intent without the extra limits downloading to wifi.
     */
    private boolean wifiOnly = true;

    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Tag and layout id together key the single notification, so each update replaces it and
     * onDestroy can cancel it.
     */
    private String notificationTag = SSPDownloadService.class.getSimpleName();
    private int notificationLayoutId = R.layout.download_notification_ssp;

    /**
     * 广播接收器，监听网络变化，以及相关操作
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes refresh the network flags and, on wifi, schedule a retry; the
            // custom action is the broadcast sent by the pause area that showNotification builds.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkNetStatus();
            } else if ("action_download_ssp_app".equals(intent.getAction())) {
                togglePause();//点击通知的暂停和恢复图标
            }
        }
    };

    //点击通知的暂停和恢复图标
    private void togglePause() {
        // Runs on the main thread. On pause, the worker's read loop exits at its next check and
        // the 4097 handler then shows the paused notification; on resume, an attempt is queued at
        // once if the network allows.
        paused = !paused;
        Log.i("SSP_AD", "pause status changed,pause=" + paused);
        showProgressNotification(writtenBytes, totalBytes, NativeMaterialTracker.getInstance().getAppName() + (paused ? "安装包下载暂停" : "安装包下载中"));
        if (!paused && canDownload()) {
            workerHandler.sendEmptyMessage(4097);
        }
    }

    /**
     * Restores the url and byte counts from the database so a restarted service can resume. It
     * clears the downloading flag until a start command sets it again, and builds both handlers
     * and the receiver.
     */
    @Override
    public void onCreate() {
        Log.i("SSP_AD", "DownloadService onCreate");
        super.onCreate();
        saveDirectory = PreferenceStore.getDirectoryPath(this, "download");
        Log.i("SSP_AD", "DownloadService onCreate mSaveDirectory=" + saveDirectory);
        DatabaseManager.getInstance().putInt("is_downloding", 0);
        downloadUrl = DatabaseManager.getInstance().getString("sspApkDownloadUrl");
        totalBytes = DatabaseManager.getInstance().getInt("sspApkUpdateTotal");
        writtenBytes = DatabaseManager.getInstance().getInt("sspApkUpdatePrpgress");
        paused = false;
        Log.i("SSP_AD", "DownloadService onCreate mTotalByte=" + totalBytes + " mAlreadyWrite=" + writtenBytes);
        Log.i("SSP_AD", "DownloadService onCreate mUrl=" + downloadUrl + " mMd5=" + md5);
        // Each DatabaseManager access in this class is followed by closeDatabase.
        DatabaseManager.getInstance().closeDatabase();

        mainHandler = new Handler(this);
        handlerThread = new HandlerThread("DownloadService_thread");
        handlerThread.start();
        // Worker handler: 4096 prepares a fresh download from the start intent, and 4097 runs one
        // download attempt and then reacts to its outcome.
        workerHandler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                // After a cancel, any queued message stops the service instead of doing its work.
                if (cancelled) {
                    finishService();
                    return;
                }
                switch (msg.what) {
                    case 4096: {
                        Intent intent = (Intent) msg.obj;
                        if (intent != null) {
                            String url = intent.getStringExtra("download_url");
                            String md5 = intent.getStringExtra("download_MD5");
                            // The branch runs whenever the url extra is non-empty, whatever the
                            // MD5 extra holds; it discards earlier progress so the package is
                            // fetched again from byte zero.
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) || !TextUtils.isEmpty(url)) {
                                totalBytes = writtenBytes = 0;
                                downloadUrl = url;
                                DatabaseManager.getInstance().putInt("sspApkUpdateTotal", 0);
                                DatabaseManager.getInstance().putInt("sspApkUpdatePrpgress", 0);
                                DatabaseManager.getInstance().putString("sspApkDownloadUrl", downloadUrl);
                                Log.i("SSP_AD", "Handler MSG_START_DOWNLOAD sspUrl=" + downloadUrl);
                                DatabaseManager.getInstance().closeDatabase();
                            }
                            // Queued even when the url extra is empty, in which case the attempt
                            // uses the url restored in onCreate.
                            workerHandler.sendEmptyMessageDelayed(4097, ((long) 1) * 1000);
                        }
                        break;
                    }
                    case 4097: {
                        try {
                            // Drops queued duplicates, since retries are scheduled from several
                            // places: a failure, wifi arrival and resume.
                            workerHandler.removeMessages(4097);
                            downloadFile(downloadUrl, saveDirectory);
                        } catch (Exception e) {
                            // The connection must be cleared because downloadFile will not open a
                            // new one while this field is set; the retry comes one second later,
                            // and only if the network still allows it.
                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }
                            Functions.printException(e);
                            if (canDownload()) {
                                workerHandler.sendEmptyMessageDelayed(4097, ((long) 1) * 1000);
                            }
                        }
                        //防止数据丢了
                        DatabaseManager.getInstance().putInt("sspApkUpdatePrpgress", writtenBytes);
                        // Progress is saved after every attempt, successful or not, so a killed
                        // process resumes from the last written byte.
                        DatabaseManager.getInstance().closeDatabase();

                        // On completion, dialog 11 also stops the service. Otherwise,
                        // checkNetStatus on wifi schedules the next attempt 15 seconds later, so
                        // an unfinished download on wifi keeps retrying.
                        if (checkDownloadComplete()) { //安装包下载完成
                            NativeMaterialTracker.getInstance().reportDownloadFinished(getDownloadFilePath());
                            workerHandler.removeMessages(4097);        //停止下载
                            showDialog(context, 11);
                            showProgressNotification(writtenBytes, totalBytes,
                                    NativeMaterialTracker.getInstance().getAppName()
                                            + "安装包下载完成");
                            DatabaseManager.getInstance().putInt("is_downloding", 0);
                            DatabaseManager.getInstance().closeDatabase();
                        } else {
                            checkNetStatus();
                            // Only the wifi-only setting on a non-wifi connection prompts the
                            // user; with no network at all, nothing beyond the paused notification
                            // is shown.
                            if (wifiOnly && (!wifiConnected) && netConnected) { //限制WiFi下载，但当前连接的是数据流量
                                showDialog(context, 12); //提示是否下载
                            }
                            showProgressNotification(writtenBytes, totalBytes,
                                    NativeMaterialTracker.getInstance().getAppName()
                                            + "安装包下载暂停");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("action_download_ssp_app");
        registerReceiver(receiver, filter);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * A start command first checks for a finished file, so a completed package is offered for
     * install instead of being downloaded again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getStringExtra("cmd");
        Log.i("SSP_AD", "DownloadService onStartCommand CMD=" + command + " flags=" + flags + " , startId=" + startId);
        if (cancelled) {
            finishService();
            return START_NOT_STICKY;
        }
        if ("cmd_start_download".equals(command)) {
            Native_Material material = intent.getParcelableExtra("ssp_native_material");
            if (material != null) {
                NativeMaterialTracker.getInstance().saveMaterial(material);
            }
            if (checkDownloadComplete()) { //检查下载完成
                showDialog(context, 11);
            } else { //下载未完成，开启下载
                DatabaseManager.getInstance().putInt("is_downloding", 1);
                DatabaseManager.getInstance().closeDatabase();
                silent = intent.getBooleanExtra("download_silent", false);
                wifiOnly = intent.getBooleanExtra("download_only_wifi", true);
                // The first start per instance goes through 4096 after three seconds; later starts
                // only queue another attempt, and only if canDownload passes.
                if (!started) { //未开启就开起来
                    started = true;
                    android.os.Message message = workerHandler.obtainMessage(4096, intent);
                    workerHandler.sendMessageDelayed(message, ((long) 3) * 1000);
                    Log.i("SSP_AD", "DownloadService onStartCommand send MSG_START_DOWNLOAD");
                } else if (canDownload()) { //符合下载条件，继续
                    workerHandler.sendEmptyMessageDelayed(4097, ((long) 3) * 1000);
                    Log.i("SSP_AD", "DownloadService onStartCommand send MSG_TRY_CONTINUE_DOWNLOAD");
                }
            }
        } else if ("cmd_install".equals(command)) { //点击通知栏安装
            Log.i("SSP_AD", "DownloadService onStartCommand CMD_INSTALL_APK");
            installApk(intent.getStringExtra("ssp_app_path"), intent.getStringExtra("ssp_download_url"));
        } else if (checkDownloadComplete()) {
            showDialog(context, 11);
        }
        // If the process is killed, the system restarts the service and redelivers this intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Releases the connection and the worker thread. The notification is removed only on
        // cancel, so after completion it stays and its install click can restart the service.
        Log.i("SSP_AD", "DownloadService onDestroy");
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        handlerThread.quit();
        unregisterReceiver(receiver);
        stopForeground(true);
        if (cancelled) {
            notificationManager.cancel(notificationTag, notificationLayoutId);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (msg.what != 110) {
            Log.w("SSP_AD", "un-handled message.");
            return false;
        }
        Log.i("SSP_AD", "finish DownloadService.");
        stopSelf();
        return true;
    }

    private boolean canDownload() {
        // Works out to: with wifiOnly, true only on wifi; otherwise true on any connected network.
        // For example, wifiOnly=true, netConnected=true and wifiConnected=false gives false.
        return (!wifiOnly || !wifiConnected) && (wifiOnly || !netConnected) ? false : true;
    }

    /**
     * Sets wifiConnected only when the active network is connected and of wifi type; each such
     * wifi detection also queues an attempt 15 seconds later.
     */
    private void checkNetStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            netConnected = false;
            wifiConnected = false;
            return;
        }
        netConnected = info.isConnected();
        if (netConnected) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
                Log.i("SSP_AD", "checkNetStatus mIsWifi=" + wifiConnected);
                workerHandler.sendEmptyMessageDelayed(4097, ((long) 15) * 1000);
            } else {
                wifiConnected = false;
            }
        } else {
            wifiConnected = false;
        }
    }

    //下载是否完成，只对自身起作用
    private boolean isDownloadComplete() {
        // Complete needs written equal to total with total above zero, a url and a path, and the
        // file present. For example, 5,000,000 of 5,000,000 with the file on disk is true, and
        // 4,000,000 of 5,000,000 is false.
        boolean complete = false;
        String why = "";
        if (writtenBytes != totalBytes || totalBytes <= 0) {
            why = "byte error write=" + writtenBytes + " total=" + totalBytes;
        } else if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(getDownloadFilePath())) {
            complete = new File(getDownloadFilePath()).exists();
            // The counts matched but the file is gone, so progress is zeroed and persisted and a
            // new attempt is queued at once to fetch the package again.
            if (!complete) {
                writtenBytes = 0;
                totalBytes = 0;
                DatabaseManager.getInstance().putInt("sspApkUpdateTotal", 0);
                DatabaseManager.getInstance().putInt("sspApkUpdatePrpgress", 0);
                DatabaseManager.getInstance().closeDatabase();
                workerHandler.sendEmptyMessage(4097);
            }
            why = "file not exists";
        }
        if (complete && workerHandler != null) { //下载完成
            workerHandler.removeMessages(4096);  //下载完成不能下载
        }
        Log.i("SSP_AD", "isDownloadComplete=" + complete + " why=" + why);
        return complete;
    }

    private boolean checkDownloadComplete() {
        // Callers go through this wrapper, which has the same side effects, including the reset
        // and the queued retry when the file is missing.
        return isDownloadComplete();
    }

    /**
     * Makes one transfer attempt and returns when the stream ends, on pause, or when the allowed
     * network is lost; failures propagate to the 4097 handler. The guard skips the attempt if a
     * connection is open, the network is not allowed, the url or path is empty, or the file is
     * already complete.
     */
    public void downloadFile(String urlPath, String localDir) throws Exception {
        String fileName;

        Log.i("SSP_AD", "downloadFile check url=" + downloadUrl);
        Log.i("SSP_AD", "downloadFile check isNetOk=" + canDownload() + "  httpConn=" + connection + " write=" + writtenBytes + " total=" + totalBytes);
        Log.i("SSP_AD", "downloadFile check mIsWifi=" + wifiConnected + " mWifiLimit=" + wifiOnly + " mIsNetConnected=" + netConnected);
        fileName = getDownloadFilePath();
        Log.i("SSP_AD", "downloadFile check fileName = " + fileName);
        if (!TextUtils.isEmpty(downloadUrl) && connection == null && canDownload() && !TextUtils.isEmpty(fileName) && !isDownloadComplete()) {
            int responseCode;
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            if (writtenBytes > 0) {
                //如果是断点续传，请求中需要包含分段传送的字节范围信息
                connection.addRequestProperty("Range", "bytes=" + writtenBytes + "-");
            }
            responseCode = connection.getResponseCode();//返回HTTP状态码，针对分段传送的请求会返回206
            // A 200 is accepted only for a fresh start and a 206 only for a resume. For example,
            // with 1,048,576 bytes written the request asks for bytes=1048576- and a plain 200
            // reply is ignored, leaving progress unchanged.
            boolean isNewDownload = responseCode == HttpURLConnection.HTTP_OK && writtenBytes == 0;
            boolean isContinue = responseCode == HttpURLConnection.HTTP_PARTIAL && writtenBytes > 0;
            if (isNewDownload || isContinue) {
                String aMess = connection.getContentType();
                int contentLength = connection.getContentLength(); // 返回要下载的文件大小
                Log.i("SSP_AD", "downloadFile Content-Type = " + aMess);
                Log.i("SSP_AD", "downloadFile Content-Length = " + contentLength);
                // Total is taken only on a fresh start, because a 206 reply's length covers just
                // the remaining bytes; an unknown length of -1 leaves total below zero, so the
                // download never reads as complete.
                if (writtenBytes == 0) {
                    if (totalBytes > 0 && totalBytes != contentLength) {
                        Log.i("SSP_AD", "mTotalByte != contentLength");
                    }
                    totalBytes = contentLength;
                    DatabaseManager.getInstance().putInt("sspApkUpdateTotal", totalBytes);
                    DatabaseManager.getInstance().closeDatabase();
                }
                InputStream is = connection.getInputStream();
                RandomAccessFile osavedfile = null;
                try {
                osavedfile = new RandomAccessFile(fileName, "rw");
                Log.i("SSP_AD", "osavedfile.length = " + osavedfile.length());
                // A length mismatch is only logged; writing continues at the saved offset either
                // way.
                if (osavedfile.length() != writtenBytes) {
                    Log.i("SSP_AD", "osavedfile.length() != mAlreadyWrite");
                }
                osavedfile.seek(writtenBytes);

                byte[] buf = new byte[4096];
                int len = 0;
                long nextReportTime = SystemClock.elapsedRealtime();
                // The pause and network checks run before each read, so either one stops the
                // transfer after at most one more 4096-byte chunk, with partial progress kept in
                // writtenBytes.
                while (true) {
                    if (paused) {
                        break;
                    }
                    if (!canDownload()) {
                        break;
                    }
                    if ((len = is.read(buf)) == -1) {
                        break;
                    }
                    osavedfile.write(buf, 0, len);
                    writtenBytes += len;
                    // Notification updates are throttled to about one every 1.5 seconds.
                    if (SystemClock.elapsedRealtime() > nextReportTime + 1500) {
                        nextReportTime = SystemClock.elapsedRealtime();
                        Log.i("SSP_AD", "download write= " + writtenBytes + " Total=" + totalBytes + " Content-Length = " + contentLength);
                        showProgressNotification(writtenBytes, totalBytes, String.format("%s安装包下载中", NativeMaterialTracker.getInstance().getAppName()));
                    }
                }
                Log.i("SSP_AD", "write file bytes= " + writtenBytes + " sTotalByte=" + totalBytes + " Content-Length = " + contentLength);
                } finally {
                    // The nested finally closes the input stream even if closing the file throws.
                    try {
                        if (osavedfile != null) {
                            osavedfile.close();
                        }
                    } finally {
                        is.close();
                    }
                }
                Log.i("SSP_AD", "downloadFile write file bytes= " + writtenBytes + " mTotalByte=" + totalBytes + " Content-Length = " + contentLength);
            } else {
                Log.i("SSP_AD", "downloadFile No file to download. Server replied HTTP code: " + responseCode);
            }
            // Clearing the field lets the next attempt open a fresh connection.
            connection.disconnect();
            connection = null;
        }
    }

    private void showProgressNotification(int progress, int total, String message) {
        if (silent) {
            return;
        }
        showNotification(progress, total, message, false);
    }

    /**
     * Both done=true and silent skip the update. Percent is 100 when progress equals total and is
     * truncated otherwise; for example, 3,000,000 of 12,000,000 gives 25, and a total of zero
     * gives 0.
     */
    private void showNotification(int progress, int total, String message, boolean done) {
        if (silent || done) {
            return;
        }
        int percent = 0;
        if (total > 0) {
            percent = total == progress ? 100 : (int) (100.0f * progress / total);
        }
        if (notification == null) {
            notification = new Notification();
            notification.icon = R.drawable.notification_icon_download;
            notification.tickerText = NativeMaterialTracker.getInstance().getAppName()+"安装包下载";
        }

        // The RemoteViews are rebuilt on every call, while the Notification object is reused.
        notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification_ssp);
        notification.contentView.setImageViewResource(R.id.update_notification_icon, R.drawable.notification_icon_download);
        notification.contentView.setProgressBar(R.id.update_notification_progress, 100, percent, false);
        notification.contentView.setTextViewText(R.id.update_notification_text, message);
        notification.contentView.setTextViewText(R.id.progress_text, percent + "%");
        notification.contentView.setTextViewText(R.id.tv_pause, paused ? "继续" : "暂停");
        notification.contentView.setImageViewResource(R.id.click_bg, paused ? R.drawable.notification_icon_continue : R.drawable.notification_icon_pause);
        PendingIntent contentIntent;
        if (progress == total && progress != 0) {//下载完成,点击安装
            notification.contentView.setViewVisibility(R.id.layout_click, View.INVISIBLE);
            notification.tickerText = NativeMaterialTracker.getInstance().getAppName()+"安装包下载完成";
            Intent intent = new Intent(this, SSPDownloadService.class);
            intent.putExtra("cmd", "cmd_install");
            intent.putExtra("ssp_app_path", getDownloadFilePath());
            intent.putExtra("ssp_download_url", downloadUrl);
            // Clicking the finished notification restarts the service with cmd_install.
            contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
        } else {//暂停or继续
            notification.contentView.setViewVisibility(R.id.layout_click, View.VISIBLE);
            // The broadcast reaches this service's receiver, which calls togglePause;
            // FLAG_UPDATE_CURRENT with request code 0 keeps a single PendingIntent.
            contentIntent = PendingIntent.getBroadcast(this, 0, new Intent("action_download_ssp_app"), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentView.setOnClickPendingIntent(R.id.layout_click, contentIntent);
        }
        notificationManager.notify(notificationTag, notificationLayoutId, notification);
    }

    /**
     * Screen 11 announces the finished package and also stops the service; screen 12 asks whether
     * to continue on mobile data. Silent mode suppresses 12 but not 11.
     */
    private void showDialog(Context context, int screenId) {
        if (context == null) {
            return;
        }
        if (silent && screenId != 11) {
            return;
        }
        String appName = NativeMaterialTracker.getInstance().getAppName();
        String title = String.format("%s安装包下载", appName);
        String message = "\n" + appName + "安装包下载完成.\n";
        if (screenId == 12) {
            message = String.format("当前没有连接WIFI网络, %s安装包下载需要较大流量， 是否继续更新?", appName);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("screenId", screenId);
        bundle.putString("title", title);
        bundle.putString("message", message);
        String path = getDownloadFilePath();
        bundle.putString("save_path", path);
        bundle.putBoolean("install_ssp_app", true);
        bundle.putString("ssp_app_name", appName);
        bundle.putString("ssp_app_path", path);
        bundle.putString("ssp_download_url", downloadUrl);
        intent.setClass(context, DialogActivity.class);
        // Needed because the activity is started from a service rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (screenId == 11) {
            workerHandler.removeMessages(4097);
            mainHandler.sendEmptyMessage(110);
        }
        Log.i("SSP_AD", "showDialog type=" + screenId);
    }

    /**
     * Cancels pending attempts and asks the main handler to stop the service, so stopping happens
     * on the main thread via message 110.
     */
    private void finishService() {
        workerHandler.removeMessages(4097);
        mainHandler.sendEmptyMessage(110);
    }

    /**
     * Opens the package installer for the file, then stops the service and reports the install
     * start with the url.
     */
    private void installApk(String path, String url) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        workerHandler.removeMessages(4097);
        mainHandler.sendEmptyMessage(110);
        NativeMaterialTracker.getInstance().reportInstallStarted(url);
    }

    /**
     * Static entry point that sends cmd_install to the service; it does nothing without a context.
     */
    public static void startInstall(Context context, String downloadPath, String downloadUrl) {
        if (context != null) {
            Intent intent = new Intent(context, SSPDownloadService.class);
            intent.putExtra("cmd", "cmd_install");
            intent.putExtra("ssp_app_path", downloadPath);
            intent.putExtra("ssp_download_url", downloadUrl);
            context.startService(intent);
        }
    }

    /**
     * Returns null unless both the url and the directory are set. The name is the url text after
     * the last slash, replaced by Md5Util.md5 of the url when longer than 127 characters; for
     * example, a url ending in /pkg/app.apk gives saveDirectory/app.apk, and a url with no slash
     * is used whole.
     */
    public static String getDownloadFilePath() {
        String fileName = null;
        String ssl = "";
        if (!(TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(saveDirectory))) {
            ssl = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
            if (ssl.length() > 127) {
                ssl = Md5Util.md5(downloadUrl);
            }
            fileName = saveDirectory + File.separator + ssl;
        }
        return fileName;
    }

    /**
     * Returns true only when a non-empty url survives stripping and the service is asked to start.
     * The url goes into the static field and the database before startService, and cancelled is
     * cleared so the new service does not shut itself down.
     */
    public static boolean startDownload(Context context, Ads ads, boolean silent, boolean wifiOnly) {
        String updateUrl = ads != null && ads.native_material != null ? ads.native_material.download_dest_url : "";
        boolean ret = false;
        if (context != null && !TextUtils.isEmpty(updateUrl)) {

            Intent intent = new Intent(context, SSPDownloadService.class);
            intent.putExtra("cmd", "cmd_start_download");
            String realUrl = stripMd5Suffix(updateUrl);
            if (!TextUtils.isEmpty(realUrl)) {
                Log.i("SSP_AD", "startDownloadService");
                intent.putExtra("download_silent", silent);
                intent.putExtra("download_url", realUrl);
                intent.putExtra("download_only_wifi", wifiOnly);
                intent.putExtra("ssp_native_material", ads.native_material);
                downloadUrl = realUrl;
                DatabaseManager.getInstance().putString("sspApkDownloadUrl", downloadUrl);
                DatabaseManager.getInstance().closeDatabase();
                cancelled = false;
                context.startService(intent);
                ret = true;
            }
        }
        Log.i("SSP_AD", "startDownloadService return=" + ret + " updateUrl=" + updateUrl + " silent=" + silent + " wifiLimit=" + wifiOnly);
        return ret;
    }

    /**
     * 去除url后面的?MD5
     */
    public static String stripMd5Suffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Cuts at the first occurrence of the exact text ?MD5=, so a url ending in app.apk?MD5=abc
        // becomes one ending in app.apk. Empty input returns null, and a url without the marker
        // comes back unchanged.
        int index = url.indexOf("?MD5=");
        if (index != -1) {
            url = url.substring(0, index);
        }
        return url;
    }

    public static void cancelService(Context context) {
        // Set before stopService so that onDestroy also removes the notification; it stays set
        // until the next startDownload, and meanwhile start commands end the service at once.
        cancelled = true; //设置是否被取消
        context.stopService(new Intent(context, SSPDownloadService.class));
    }

    public static boolean isDownloading() {
        // Reads the flag that onStartCommand sets to 1 when a download begins and that onCreate
        // and completion reset to 0; a missing value counts as not downloading.
        int downding = DatabaseManager.getInstance().getIntOrDefault("is_downloding", 0);
        DatabaseManager.getInstance().closeDatabase();
        return downding == 1;
    }
}
