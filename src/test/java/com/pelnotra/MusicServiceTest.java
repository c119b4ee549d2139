/*
 * Creates MusicService under Robolectric with a shadow media player that knows one stream. Each
 * test drives the service through openFile, command intents passed to onStartCommand, or
 * broadcasts from its notification buttons and a headset key. Each change of play state is
 * broadcast with a status extra, which the tests read: 3 while playing, 2 after a pause and 4
 * after stopPlayback.
 */
package com.pelnotra;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.dazhihui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final String STREAM = "http://fm.example/live/morning.mp3";
    private MusicService service;

    @Before
    public void setUp() {
        // The stream is registered before each test, before the service opens it, with a 60000 ms
        // duration and no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    /** The "status" of the last com.android.dazhihui.MUSIC broadcast, -1 when none was sent. */
    private static int lastStatus() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scanning from the newest broadcast back makes the first match the latest state.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.android.dazhihui.MUSIC".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("status", -1);
            }
        }
        return -1;
    }

    private void command(String command) {
        Intent intent = new Intent(service, MusicService.class).putExtra("command", command);
        // The intent goes straight to onStartCommand, and the looper is then idled so any work the
        // service posts has finished before the checks.
        service.onStartCommand(intent, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the stream; it starts once the player reports it prepared. */
    private void open() {
        service.openFile(STREAM, "早间FM");
        // Idling lets the prepared callback run; without it the stream would not be playing yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedStreamPlaysInTheForegroundAndBroadcastsPlaying() {
        assertTrue(service.openFile(STREAM, "早间FM"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isPlaying());
        assertEquals(3, lastStatus());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // While playing, the service runs in the foreground with a notification built on the FM
        // notification layout.
        assertEquals(R.layout.fm_notification_layout, notification.contentView.getLayoutId());
    }

    @Test
    public void togglePauseCommandPausesThenResumes() {
        open();
        command("togglepause");
        assertFalse(service.isPlaying());
        assertEquals(2, lastStatus());

        command("togglepause");
        assertTrue(service.isPlaying());
        assertEquals(3, lastStatus());
    }

    @Test
    public void stopCommandStopsPlaybackAndTheService() {
        open();
        command("stop");

        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping also removes the foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void playCommandWithoutStreamReopensTheLastOne() {
        open();
        service.stopPlayback();
        assertEquals(4, lastStatus());
        // stopPlayback clears the path, yet the service still remembers the last stream.
        assertNull(service.getPath());

        // A play command with no stream in the intent reopens the remembered stream.
        command("play");
        assertEquals(STREAM, service.getPath());
        assertTrue(service.isPlaying());
    }

    /** Hands the service the command intent the receiver started, as the system would. */
    private void deliverStartedCommand() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start intent from the receiver instead of delivering it, so the
        // test fetches it here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        service.onStartCommand(started, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationButtonsPauseAndClose() {
        open();
        // The play/pause notification action pauses the stream once its started command is
        // handled.
        service.sendBroadcast(new Intent("com.pelnotra.MusicService.PLAY_PAUSE_ACTION"));
        deliverStartedCommand();
        assertFalse(service.isPlaying());

        // The stop action makes the service stop itself.
        service.sendBroadcast(new Intent("com.pelnotra.MusicService.STOP_SERVICE"));
        deliverStartedCommand();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void headsetKeyTogglesAndReleasesTheWakeLock() {
        open();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // A headset-hook key down arrives as a media button broadcast.
        service.sendBroadcast(key);
        shadowOf(Looper.getMainLooper()).idle();
        // A wake lock is held between the key broadcast and the delivery of its command, so the
        // device stays awake until the service handles it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        deliverStartedCommand();
        assertFalse(service.isPlaying());
        // Handling the command pauses playback and releases that wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
