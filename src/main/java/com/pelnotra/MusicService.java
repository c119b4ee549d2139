/*
 * Plays one audio file at a time through a single MediaPlayer, driven from four entry points: the
 * binder stub, start-command intents, media-session callbacks, and the notification's buttons,
 * which arrive as broadcasts. openFile saves the path and title, enters the foreground and
 * prepares the player; the prepared listener then calls play(), which asks for audio focus before
 * starting. Focus changes are forwarded to a background HandlerThread, where PlaybackHandler
 * pauses, resumes or ramps the volume under the service's lock. An AlarmManager alarm sends a
 * shutdown command back to onStartCommand after five idle minutes; binding cancels it, and
 * unbinding or any start command sets it again. The fields path, pausedForFocus, foreground, bound
 * and startId carry the state these paths share.
 */
package com.pelnotra;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.service.IMusicService;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawableUtils;
import com.pelnotra.receivers.MediaButtonIntentReceiver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class MusicService extends Service{

    /**
     * When this is null or empty, play() does not resume; it reloads the last file saved in
     * preferences.
     */
    private String path;				//当前正在播放的音乐路径
    /**
     * Filled only by setPlaylist; play() and openFile never read it.
     */
    private ArrayList<String> playlist = new ArrayList<String>();
    private MediaPlayer player;		//播报器
    /**
     * Looper thread that runs PlaybackHandler, so audio-focus work stays off the main thread.
     */
    private HandlerThread handlerThread;
    private PlaybackHandler handler;

    private PendingIntent alarmIntent;  //延时关闭服务的事件
    private AlarmManager alarmManager; // alarm manager for delayed shutdown
    /**
     * Set by scheduleShutdown and cleared on cancel or when the alarm fires, so cancelShutdown
     * only touches the AlarmManager when an alarm is pending.
     */
    private boolean alarmScheduled;

    private AudioManager audioManager;

    private NotificationCompat.Builder notificationBuilder;
    private String title = "示例FM";
    private int currentIndex=-1;
    /**
     * While true, releaseAndStop drops the notification and focus but skips stopSelf, keeping the
     * service alive for the bound client.
     */
    private boolean bound=false;

    /**
     * True only after a transient focus loss stopped audible playback. It makes an AUDIOFOCUS_GAIN
     * resume playback, and it blocks idle shutdown. Every user-initiated pause clears it so a
     * later focus gain will not restart audio the user stopped.
     */
    private boolean pausedForFocus=false;
    /**
     * Latest id from onStartCommand; stopSelf(startId) stops the service only if no newer start
     * request has arrived since.
     */
    private int startId=-1;
    private MediaSessionCompat mediaSession;
    /**
     * The layout resource id is reused as the notification id, which gives a fixed int shared by
     * startForeground, notify and cancel.
     */
    private final int notificationId = R.layout.fm_notification_layout;
    /**
     * Set by openFile and cleared by cancelNotification. refreshNotification reposts the
     * notification only while this is true and cancels it otherwise.
     */
    private boolean foreground=false;

    private ComponentName receiverComponent;  //线控事件监听

    /**
     * Any bound client keeps the service from idling out, so the pending shutdown alarm is
     * cancelled. Every client gets the same stub.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        Functions.logDebug("mediaPlayer", "onBind");
        bound=true;
        cancelShutdown();
        return binder;
	}

	/**
	 * Returning true makes the system call onRebind on the next bind. After the last unbind the
	 * idle alarm is set, unless playback is waiting to resume after a transient focus loss.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
        Functions.logDebug("mediaPlayer", "onUnbind  mServiceStartId="+startId);
        bound = false;
        if(pausedForFocus){
            return true;
        }
        scheduleShutdown();
        return true;
	}

	@Override
	public void onRebind(Intent intent) {
        bound = true;
        cancelShutdown();
        Functions.logDebug("mediaPlayer", "onRebind");
	}

    private MediaButtonIntentReceiver mediaButtonReceive = new MediaButtonIntentReceiver();

    /**
     * The setup order matters. The handler thread must exist before any focus callback can post to
     * it, and receiverComponent must be assigned before initMediaSession passes it to the session.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("MusicPlayerHandler",Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new PlaybackHandler(this,handlerThread.getLooper());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        player = new MediaPlayer();
        //准备监听
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Functions.logDebug("mediaPlayer", "onPrepared");
                updateMediaSession(MEDIA_META_CHANGED);
                play();
            }
        });

        //网络需要缓冲进度
        player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        // 播放完成监听
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Functions.logDebug("mediaPlayer", "onCompletion");
                broadcastStatus(STATUS_COMPLETED);
                // With path cleared, the next play reloads the last saved file from preferences
                // instead of resuming.
                path = null;
                updateMediaSession(MEDIA_PLAYSTATE_CHANGED);
                refreshNotification();
            }
        });

        // 错误监听
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Functions.logDebug("mediaPlayer","onError");
                broadcastStatus(STATUS_ERROR);
                updateMediaSession(MEDIA_PLAYSTATE_CHANGED);
                refreshNotification();
                return false;
            }
        });

        // The alarm fires this intent at the service itself. It arrives in onStartCommand as the
        // SHUTDOWN action and ends in releaseAndStop.
        Intent shutdownIntent = new Intent(this, MusicService.class);
        shutdownIntent.setAction(MUSIC_SERVICE_COMMAND + "shutdown");
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Scheduled immediately, so a service that is started but never used stops after
        // MESSAGE_DELAY_TIME.
        alarmIntent = PendingIntent.getService(this, 0, shutdownIntent, 0);
        scheduleShutdown();

        receiverComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        initMediaSession();
        // mediaButtonReceive gets headset unplug (becoming noisy), media-button presses and the
        // two actions fired by the notification's buttons. onDestroy unregisters it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        iFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // the notification's play/pause and close buttons
        iFilter.addAction("com.pelnotra.MusicService.PLAY_PAUSE_ACTION");
        iFilter.addAction("com.pelnotra.MusicService.STOP_SERVICE");
        registerReceiver(mediaButtonReceive, iFilter);

    }

    @SuppressWarnings("deprecation")
    private void initMediaSession(){
        // receiverComponent is passed as the media-button receiver for platforms whose session is
        // built on the legacy media-button API.
        mediaSession = new MediaSessionCompat(this, "exampleplayer", receiverComponent, null);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPause() {

                // A session pause is treated as a user pause, so pausedForFocus is cleared and a
                // later focus gain will not resume playback.
                pause();
                pausedForFocus = false;
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onSeekTo(long pos) {

            }

            @Override
            public void onSkipToNext() {
            }

            @Override
            public void onSkipToPrevious() {
            }

            @Override
            public void onStop(){
                Functions.logDebug("mediaPlayer","session onStop()");
                // pause() has to run first, because releaseAndStop returns without doing anything
                // while the player is still playing.
                pause();
                pausedForFocus = false;
                releaseAndStop();
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                // Returning true after delegating keeps the session's default button handling from
                // also acting on the same event.
                MediaButtonIntentReceiver.MediaButtonHandler.handle(MusicService.this, mediaButtonEvent);
                return true;
            }
        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The compat session returns a RemoteControlClient only where it is built on one; where it
        // does, the lock-screen controls are limited to play, pause and play/pause.
        Object obj = mediaSession.getRemoteControlClient();
        if(obj != null){
            RemoteControlClient remoteClient = (RemoteControlClient)obj;
            remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
        }
    }

    /**
     * Builds an empty notification and inflates the platform's default content layout for it,
     * which gives the text colour the current notification theme uses. The title view's colour is
     * preferred; otherwise findTextColor searches the layout. buildNotification uses the result to
     * tint its icons and title.
     */
    public static int getNotificationTextColor(Context context) {
        Notification notification = new NotificationCompat.Builder(context).build();
        // Apps targeting Android 7 and later get no contentView from build(); the platform builder
        // still makes the default one.
        RemoteViews contentView = notification.contentView != null ? notification.contentView
                : Notification.Builder.recoverBuilder(context, notification).createContentView();
        int layoutId = contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findTextColor(viewGroup);
    }

    /**
     * Breadth-first walk: children are appended at the end and the head is removed after each
     * pass, so the list acts as a queue despite its name. It returns the colour of the last
     * non-white TextView visited, or 0 when every TextView is white or none exists.
     */
    private static int findTextColor(ViewGroup group) {
        LinkedList<ViewGroup> stack = new LinkedList<ViewGroup>();
        stack.add(group);
        int textColor = 0;
        while (stack.size() > 0) {
            ViewGroup groupToSearch = stack.getFirst();
            for (int i = 0; i < groupToSearch.getChildCount(); i++) {
                if (groupToSearch.getChildAt(i) instanceof ViewGroup) {
                    stack.add((ViewGroup) groupToSearch.getChildAt(i));
                } else if (groupToSearch.getChildAt(i) instanceof TextView) {
                    if (((TextView) groupToSearch.getChildAt(i)).getCurrentTextColor() != Color.WHITE)
                        textColor = ((TextView) groupToSearch.getChildAt(i)).getCurrentTextColor();
                }
            }
            stack.remove(groupToSearch);
        }
        return textColor;
    }

    /**
     * Rebuilt from scratch on every refresh, so the play/pause icon always matches isPlaying() at
     * the moment of the call. For example, a call made while playing shows the pause icon.
     */
    private Notification buildNotification() {

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setSmallIcon(R.drawable.fm_small_icon);

        Intent notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);
        notificationIntent.putExtra("notificationId",21);
        notificationIntent.setFlags(notificationIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier content PendingIntent under request code 30
        // with this one.
        PendingIntent conentIntent = PendingIntent.getActivity(getApplicationContext(), 30, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(conentIntent);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.fm_notification_layout);
        // Play and pause buttons
        Intent playPauseIntent = new Intent();
        playPauseIntent.setAction("com.pelnotra.MusicService.PLAY_PAUSE_ACTION");
        // Both broadcast PendingIntents use request code 0. They stay separate because their
        // intents have different actions, and the service's own receiver filter matches both
        // actions.
        PendingIntent playPauseAction = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, 0);

        //close
        Intent closeIntent = new Intent();
        closeIntent.setAction("com.pelnotra.MusicService.STOP_SERVICE");
        PendingIntent closeAction = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, 0);

        // Tinting the bitmaps with the theme's text colour keeps the icons readable on both light
        // and dark notification backgrounds.
        final int color = getNotificationTextColor(getApplicationContext());
        if (isPlaying()) {
            Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_playback_pause);
            bp = DrawableUtils.tintBitmap(bp, color);
            views.setImageViewBitmap(R.id.notification_base_play, bp);
        } else {
            Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_playback_play);
            bp = DrawableUtils.tintBitmap(bp, color);
            views.setImageViewBitmap(R.id.notification_base_play, bp);
        }

        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_notification_close);
        bp = DrawableUtils.tintBitmap(bp, color);
        views.setImageViewBitmap(R.id.notification_base_collapse, bp);

        views.setTextViewText(R.id.notification_base_line_one, title);
        views.setTextColor(R.id.notification_base_line_one, color);

        views.setOnClickPendingIntent(R.id.notification_base_play, playPauseAction);
        views.setOnClickPendingIntent(R.id.notification_base_collapse, closeAction);

        views.setImageViewBitmap(R.id.notification_base_image, BitmapFactory.decodeResource(getResources(),R.drawable.fm_small_icon));
        notificationBuilder.setContent(views);

        Notification notification = notificationBuilder.build();
        // The flags are overwritten rather than OR-ed in, so this exact set (ongoing, foreground
        // service, not clearable) is what gets posted.
        notification.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR;

        return notification;
    }

    private Notification createForegroundNotification() {
        return buildNotification();
    }

    /**
     * When the service has left the foreground, for example after cancelNotification or an empty
     * reload, this removes the notification instead of reposting it.
     */
    public void refreshNotification() {

        if (foreground) {
            final Notification notification = buildNotification();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else {
            cancelNotification();
        }
    }

    /**
     * Only play, pause and toggle are advertised, which matches the session callbacks that do
     * something.
     */
    private long getPlaybackActions() {

        return PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE;
    }

    /**
     * Both recognized groups of values publish the same metadata (title, duration, large icon) and
     * a state with the current position at normal speed. Any other string changes nothing. The
     * state is PAUSED whenever the player is not playing, including after stop, completion or
     * error.
     */
    private void updateMediaSession(final String what) {

        int playState = player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        long playState2 = getPlaybackActions();
        if (what.equals(MEDIA_PLAYSTATE_CHANGED) || what.equals(MEDIA_POSITION_CHANGED)) {
            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(this.getResources(),R.drawable.fm_big_icon));
            mediaSession.setMetadata(metaData.build());
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(playState2)
                    .setState(playState, getCurrentPosition(), 1.0f).build());
        } else if (what.equals(MEDIA_META_CHANGED)) {
            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(this.getResources(),R.drawable.fm_big_icon));
            mediaSession.setMetadata(metaData.build());

            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(playState2)
                    .setState(playState, getCurrentPosition(), 1.0f).build());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        Functions.logDebug("mediaPlayer", "onDestroy");

        // Pending handler messages are removed and the thread is stopped before the player is
        // released and nulled. This ensures no queued focus or volume-ramp step runs against the
        // released player.
        mediaSession.setActive(false);
        mediaSession.release();
        cancelNotification();

        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();

        player.release();
        player = null;
        alarmManager.cancel(alarmIntent);
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager = null;

        receiverComponent = null;
        unregisterReceiver(mediaButtonReceive);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //START_STICKY 则在服务退出后会自动重新启动这个服务
        //START_NOT_STICKY 表示服务结束时就结束了，系统不会自己重启
        Functions.logDebug("mediaPlayer","onStartCommand startId=" + startId);
        // Kept so that releaseAndStop can call stopSelf with the id of the newest start request.
        this.startId = startId;

        if(intent != null){
            String action = intent.getAction();
            final String cmd = intent.getStringExtra("command");
            Functions.logDebug("mediaPlayer","onStartCommand cmd="+cmd + ";action="+action);

            // Next and previous commands are accepted but change nothing, because the service
            // plays a single file.
            if(NEXT.equals(cmd) || NEXT_ACTION.equals(action) || PREVIOUS.equals(cmd) || PREV_ACTION.equals(action)){
                // 上一首/下一首不做处理
            }else if(TOGGLEPAUSE_ACTION.equals(action) || TOGGLEPAUSE.equals(cmd)){
                // Toggle: a user pause also clears pausedForFocus. Starting playback goes through
                // play(), so it reloads the saved file if path is empty.
                if(isPlaying()){
                    pause();
                    pausedForFocus = false;
                }else{
                    play();
                }
            }else if(PAUSE_ACTION.equals(action) || PAUSE.equals(cmd)){
                pause();
                pausedForFocus = false;
            }else if(PLAY.equals(cmd)){
                play();
            }else if(STOP_ACTION.equals(action) || STOP.equals(cmd)){
                // Pausing first lets releaseAndStop's isPlaying() check pass, so the stop command
                // takes effect even during playback.
                pause();
                pausedForFocus = false;
                releaseAndStop();
            }else if(SHUTDOWN.equals(action)){
                // The alarm that delivered this intent has fired, so the flag is cleared and the
                // method returns without setting a new alarm. releaseAndStop still does nothing if
                // audio is playing or waiting to resume.
                alarmScheduled = false;
                releaseAndStop();
                return Service.START_NOT_STICKY;
            }
        }

        // Every other start command, including an intent that is null or unrecognized, restarts
        // the five-minute idle timer.
        scheduleShutdown();
        // Intents that the media-button receiver forwarded carry this extra and are handed back to
        // it once handled.
        if(intent != null && intent.getBooleanExtra("frommediabutton",false)){
            MediaButtonIntentReceiver.finishMediaButtonIntent(intent);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Broadcasts PLAYING (3) or PAUSED (2) from the player's live state, not from the command that
     * was just run.
     */
    private void broadcastPlayState() {

        if (isPlaying()) {
            broadcastStatus(STATUS_PLAYING);
        } else {
            broadcastStatus(STATUS_PAUSED);
        }
    }

    // 播放状态广播中的 status 取值
    private static final int STATUS_ERROR = 0;
    private static final int STATUS_COMPLETED = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_PLAYING = 3;
    private static final int STATUS_STOPPED = 4;

    /**
     * Broadcast on a fixed action with the int extra "status"; receivers tell the events apart
     * only by the values 0 to 4 above.
     */
    private void broadcastStatus(int status) {
        Functions.logDebug("mediaPlayer", "sendMusicStatusMessage status=" + status);
        Intent statusIntent = new Intent("com.android.dazhihui.MUSIC");
        statusIntent.putExtra("status", status);
        sendBroadcast(statusIntent);
    }

    /**
     * 300 * 1000 ms = 300 000 ms, which is five minutes of idle time before the shutdown alarm
     * fires.
     */
    private static final int MESSAGE_DELAY_TIME = 300 * 1000;

    private void scheduleShutdown() {

        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. Setting an alarm
        // with the same PendingIntent replaces the earlier one, so repeated calls only push the
        // deadline forward.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MESSAGE_DELAY_TIME, alarmIntent);
        alarmScheduled = true;
    }

    private void cancelShutdown() {
        if (alarmScheduled) {
            alarmManager.cancel(alarmIntent);
            alarmScheduled = false;
        }
    }

    /**
     * Does nothing while audio is playing or waiting to resume after a transient focus loss.
     * Otherwise it drops the notification, audio focus and active session state, and stops the
     * service only when no client is bound.
     */
    void releaseAndStop() {

        Functions.logDebug("mediaPlayer", "releaseServiceUiAndStop");
        if (isPlaying() || pausedForFocus) {
            return;
        }

        cancelNotification();
        audioManager.abandonAudioFocus(audioFocusListener);
        mediaSession.setActive(false);
        if (!bound) {
            stopSelf(startId);
        }
    }

    /**
     * Clears the foreground flag, then both leaves the foreground and cancels the notification by
     * id.
     */
    private void cancelNotification() {
        Functions.logDebug("mediaPlayer", "cancelNotification");
        foreground = false;
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    private  final String FILE_NAME = "MusicService";
    //保存播放信息
    private void savePlaybackInfo(String musicPath,String musicTitle){
        // commit() writes synchronously, so the saved entry is on disk before openFile goes on to
        // prepare the player. A path that then fails to prepare stays saved.
        getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE).edit().putString("path",musicPath).putString("title",musicTitle).commit();
    }

    /**
     * 加载保存的历史播放内容
     */
    private void openLatestFile() {
        SharedPreferences prefs = getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        String file = prefs.getString("path","");
        String title = prefs.getString("title","");
        // When nothing has been saved, nothing is opened and refreshNotification removes any stale
        // notification. A saved path goes through openFile, whose prepared callback calls play()
        // again.
        if (!TextUtils.isEmpty(file)) {
			openFile(file,title);
		} else {
            refreshNotification();
		}
        Functions.logDebug("mediaPlayer", "openLatestFile() path=" + file + ";title=" + title);
	}

    /**
     * These "what" codes are distinct: 5 carries a focus change in arg1, and 6 and 7 are steps of
     * the volume ramps.
     */
    private static final int AUDIO_FOCUS_CHANGE = 5;
    private static final int AUDIO_FOCUS_GAIN_TRANSIENT = 7;
    private static final int AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK = 6;

    private static final String MEDIA_META_CHANGED = "com.pelnotra.metachanged";
    private static final String MEDIA_PLAYSTATE_CHANGED = "com.pelnotra.playstatechanged";
    private static final String MEDIA_POSITION_CHANGED = "com.pelnotra.positionchanged";
    private static final String MUSIC_SERVICE_COMMAND = "com.pelnotra.music_service_command.";
    private static final String NEXT_ACTION = MUSIC_SERVICE_COMMAND+"next";
    private static final String TOGGLEPAUSE_ACTION = MUSIC_SERVICE_COMMAND+"togglepause";
    private static final String PAUSE_ACTION = MUSIC_SERVICE_COMMAND+"pause";
    private static final String SHUTDOWN = MUSIC_SERVICE_COMMAND+"shutdown";
    private static final String PREV_ACTION = MUSIC_SERVICE_COMMAND+"prev";
    private static final String STOP_ACTION = MUSIC_SERVICE_COMMAND+"stop";
    private static final String NEXT = "next";
    private static final String PREVIOUS = "previous";
    private static final String PAUSE = "pause";
    private static final String TOGGLEPAUSE = "togglepause";
    private static final String PLAY = "play";
    private static final String STOP = "stop";

    public int getAudioSessionId(){
        synchronized (this){
            return player.getAudioSessionId();
        }
    }

    /**
     * Empty input returns false with nothing changed. Otherwise the path and title are saved and
     * the service enters the foreground before the synchronous prepare. Any exception sends
     * STATUS_ERROR and returns false, leaving the new path and title stored in the fields and in
     * preferences.
     */
    public boolean openFile(final String file,String title) {
        synchronized (this) {
            if (TextUtils.isEmpty(file)) {
                return false;
            }
            savePlaybackInfo(file,title);
            this.title = title;
            this.path = file;

            foreground = true;
            startForeground(notificationId, createForegroundNotification());
            try {
                // reset() returns the player to its idle state, which setDataSource requires
                // whether the player was playing, stopped or errored.
                player.reset();
                player.setDataSource(this.path);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.prepare();
            } catch (IOException ioe) {
                Functions.logDebug("mediaPlayer", "openFile IOException");
                broadcastStatus(STATUS_ERROR);
                return false;
            }catch (IllegalArgumentException ile){
                Functions.logDebug("mediaPlayer", "openFile IllegalArgumentException");
                broadcastStatus(STATUS_ERROR);
                return false;
            }catch (Exception e){
                broadcastStatus(STATUS_ERROR);
                Functions.logDebug("mediaPlayer", "openFile Exception");
                return false;
            }
            return true;
        }
    }

    public String getPath() {
        return path;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * 外部播放controll接口
     * @param musicList
     * @param which
     */
    public void setPlaylist(List<String> musicList,int which){
        // The service lock here is the same one openFile and PlaybackHandler take. A negative
        // index is clamped to 0; for example, which = -1 gives currentIndex 0.
        synchronized (this){
            playlist.clear();
            for (String string :musicList){
                playlist.add(string);
            }
            if(which >= 0){
                currentIndex = which;
            }
            else {
                currentIndex = 0;
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback(){
        // seekTo has to come before stop, because MediaPlayer does not accept seekTo once stopped.
        // Clearing path makes the next play reload the saved file.
        player.seekTo(0);
        // After stop() the player must be prepared again before it can start, and the null path
        // makes play() go through openLatestFile, which does that.
        player.stop();
        this.path = null;
        updateMediaSession(MEDIA_PLAYSTATE_CHANGED);
        refreshNotification();
        // Listeners receive STATUS_STOPPED (4), after the session and notification have switched
        // to the paused state.
        broadcastStatus(STATUS_STOPPED);
        stopForeground(true);
    }

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only the focus code is passed on, in arg1. All decisions run later on the handler
            // thread, under the service lock.
            handler.obtainMessage(AUDIO_FOCUS_CHANGE, focusChange,0).sendToTarget();
        }
    };

    /**
     * 播放
     */
    public void play() {

        // Focus is requested on every call. If it is denied, STATUS_ERROR is broadcast and the
        // player is left as it is.
        int status = audioManager.requestAudioFocus(audioFocusListener,AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if(status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Functions.logDebug("mediaPlayer", "play()");

            // With no current path, the saved file is reopened and playback continues from its
            // prepared callback. That second call arrives with path set and reaches start().
            if(TextUtils.isEmpty(path)){
                openLatestFile();
            }else {
                player.start();
                if (mediaSession != null) {
                    if (!mediaSession.isActive()) {
                        // Activating the session lets it receive media buttons. Any failure to
                        // activate is ignored, so playback still starts.
                        try {
                            mediaSession.setActive(true);
                        } catch (Exception e) {

                        }
                    }
                }
                updateMediaSession(MEDIA_PLAYSTATE_CHANGED);
                refreshNotification();
                broadcastPlayState();
            }
        }else {
            broadcastStatus(STATUS_ERROR);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        Functions.logDebug("mediaPlayer","pause()");
        // player.pause() is called only while playing; the session, notification and status
        // broadcast are refreshed either way.
        if (player.isPlaying()) {
            player.pause();
        }
        updateMediaSession(MEDIA_PLAYSTATE_CHANGED);
        refreshNotification();
        broadcastPlayState();
    }

    /**
     * Created once per service instance and returned by every onBind.
     */
    private final IBinder binder = new RemoteStub(this);

    /**
     * Forwards each interface call to the service on the binder thread. It holds only a weak
     * reference, so the stub does not keep the service object reachable.
     */
    private static final class RemoteStub extends IMusicService.Stub {
        private final WeakReference<MusicService> serviceRef;

        private RemoteStub(MusicService service) {
            this.serviceRef = new WeakReference(service);
        }
        @Override
        public void openFile(String path,String title) throws RemoteException {
            serviceRef.get().openFile(path,title);
        }


        @Override
        public void setPlaylist(List<String> musicList,int index) throws RemoteException {
            serviceRef.get().setPlaylist(musicList,index);
        }

        @Override
        public void stop() throws RemoteException {
            serviceRef.get().stopPlayback();
        }

        @Override
        public void setFullMode(final boolean full) throws RemoteException {
        }

        @Override
        public void next() throws RemoteException {
        }

        @Override
        public void pause() throws RemoteException {
            serviceRef.get().pause();
        }

        @Override
        public void play() throws RemoteException {
            serviceRef.get().play();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return serviceRef.get().isPlaying();
        }

        @Override
        public long getDuration() throws RemoteException {
            return serviceRef.get().getDuration();
        }

        @Override
        public long getPosition() throws RemoteException {
            return serviceRef.get().getCurrentPosition();
        }

        @Override
        public String getPath() throws RemoteException {
            return serviceRef.get().getPath();
        }

        @Override
        public int getAudioSessionId() throws RemoteException {
            return serviceRef.get().getAudioSessionId();
        }
    }

    /**
     * Runs on handlerThread and handles each message under the service's lock. The volume field is
     * the current ramp level, and it is written only by this handler.
     */
    private static final class PlaybackHandler extends Handler{

        private final WeakReference<MusicService> serviceRef;

        private float volume = 1.0f;
        public PlaybackHandler(final MusicService service,final Looper looper){
            super(looper);
            this.serviceRef = new WeakReference<MusicService>(service);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            MusicService service = serviceRef.get();
            if(service == null){
                return;
            }
            synchronized (service){
                switch (msg.what){
                    case AUDIO_FOCUS_CHANGE:
                        switch (msg.arg1){
                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Playback resumes only after a transient loss actually stopped
                                // it: the volume goes back to full and play() runs. Any other
                                // gain, such as the end of ducking, ramps the volume up gradually
                                // instead.
                                if(!service.isPlaying() && service.pausedForFocus){
                                    service.pausedForFocus = false;
                                    volume = 1.0f;
                                    service.player.setVolume(volume, volume);
                                    service.play();
                                }else{
                                    removeMessages(AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK);
                                    sendEmptyMessage(AUDIO_FOCUS_GAIN_TRANSIENT);
                                }
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                // 暂时失去焦点时记下状态，重新获得焦点后恢复播放
                                if(service.isPlaying()){
                                    // pausedForFocus becomes true only for a transient loss while
                                    // audible. For example, a transient loss during playback sets
                                    // it to true; a permanent loss sets it to false, and nothing
                                    // resumes.
                                    service.pausedForFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                }
                                service.pause();
                                Functions.logDebug("mediaPlayer", "AUDIOFOCUS_LOSS");
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                // Each ramp removes the other's pending step, so only the most
                                // recent focus event keeps adjusting the volume.
                                removeMessages(AUDIO_FOCUS_GAIN_TRANSIENT);
                                sendEmptyMessage(AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK);
                                break;
                        }
                        break;
                    case AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // The volume drops by 0.05 every 10 ms and stops at 0.2. Starting from
                        // 1.0, that is about 16 steps, roughly 160 ms.
                        volume = volume - 0.05f;
                        if(volume > .2f){
                            sendEmptyMessageDelayed(AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK,10);
                        }else {
                            volume = .2f;
                        }
                        service.player.setVolume(volume, volume);
                        break;
                    case AUDIO_FOCUS_GAIN_TRANSIENT :
                        // The volume rises by 0.01 every 10 ms and is capped at 1.0. Starting from
                        // the ducked 0.2, that is about 80 steps, roughly 800 ms.
                        volume = volume + 0.01f;
                        if (volume < 1.0f) {
                            sendEmptyMessageDelayed(AUDIO_FOCUS_GAIN_TRANSIENT, 10);
                        } else {
                            volume = 1.0f;
                        }
                        service.player.setVolume(volume, volume);
                        break;
                }
            }
        }
    }
}
