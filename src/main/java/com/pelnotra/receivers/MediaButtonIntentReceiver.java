package com.pelnotra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.pelnotra.MusicService;

/**
 * Headset and media keys, and the buttons of the player's notification, for the FM player. A key
 * press becomes a command intent for MusicService (extra "command", marked "frommediabutton"); the
 * audio output becoming noisy (headphones pulled) pauses. A wake lock is held from the key press
 * until the service has handled the command. The notification's play/pause button toggles, its
 * close button stops.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String PLAY_PAUSE_ACTION = "com.pelnotra.MusicService.PLAY_PAUSE_ACTION";
    private static final String STOP_SERVICE_ACTION = "com.pelnotra.MusicService.STOP_SERVICE";
    private static final String CMD_TOGGLEPAUSE = "togglepause";
    private static final String CMD_PAUSE = "pause";
    private static final String CMD_PLAY = "play";
    private static final String CMD_STOP = "stop";
    private static final String CMD_NEXT = "next";
    private static final String CMD_PREVIOUS = "previous";
    /** Upper bound for the wake lock, in case the service never reports back. */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000;

    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            sendCommand(context, CMD_PAUSE, true);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            MediaButtonHandler.handle(context, intent);
        } else if (PLAY_PAUSE_ACTION.equals(action)) {
            sendCommand(context, CMD_TOGGLEPAUSE, false);
        } else if (STOP_SERVICE_ACTION.equals(action)) {
            sendCommand(context, CMD_STOP, false);
        }
    }

    /**
     * Starts MusicService with the command; for a key press the wake lock is held until the
     * service finishes it.
     */
    private static void sendCommand(Context context, String command, boolean fromMediaButton) {
        Intent serviceIntent = new Intent(context, MusicService.class);
        serviceIntent.putExtra("command", command);
        if (fromMediaButton) {
            serviceIntent.putExtra("frommediabutton", true);
            acquireWakeLock(context);
        }
        context.startService(serviceIntent);
    }

    private static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dzh:MediaButton");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    /** Called by the service once it has handled a command sent from a media key. */
    public static synchronized void finishMediaButtonIntent(Intent intent) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Maps a media key (on key down) to a player command. */
    public static class MediaButtonHandler {

        /** Returns true when the event was a media key this player answers. */
        public static boolean handle(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            String command;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = CMD_TOGGLEPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = CMD_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = CMD_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = CMD_STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = CMD_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = CMD_PREVIOUS;
                    break;
                default:
                    return false;
            }
            sendCommand(context, command, true);
            return true;
        }
    }
}
