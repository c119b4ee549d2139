/*
 * Tests the two sources of FMAudioManager: a live room joined through AVRoomControl, and a web
 * stream played by a bound MusicService. The manager is a singleton whose play state moves between
 * loading, playing, paused and idle. Each test drives it, then idles the Robolectric main looper
 * to run the steps it queued. The teardown unbinds, stops and resets the manager so no state
 * carries into the next test.
 */
package com.pelnotra;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.tencent.avsdk.control.AVRoomControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMAudioManagerTest {
    private static final String STREAM = "http://fm.example/live/evening.mp3";

    @After
    public void leave() {
        FMAudioManager.getInstance().unbindService();
        FMAudioManager.getInstance().stopLive();
        FMAudioManager.getInstance().reset();
        // Idling runs anything the teardown calls queued, before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveRoomIsEnteredThroughTheSdkStepsAndLeftOnStop() {
        FMAudioManager manager = FMAudioManager.getInstance();
        // Room entry is queued rather than done inside this call, which is why the state is
        // LOADING until the looper is idled.
        manager.startLive("13800000000", 1001, "listener", "sig-1", "group-1", null, 1, 7);
        assertEquals(FMAudioManager.STATE_LOADING, manager.getPlayState());
        idle();

        // start context (320) -> enter room (321) -> entered (339): the room is audio-silenced
        assertEquals(AVRoomControl.RoomState.ROOM_ENTER_OK, AVRoomControl.getInstance().getmRoomState());
        assertEquals(AVRoomControl.AudioState.AUDIO_SILENT, AVRoomControl.getInstance().getAudioState());

        manager.stopLive();
        // stopLive leaves the room at once, with no idling, and returns the state to IDLE.
        assertEquals(AVRoomControl.RoomState.ROOM_EXIT_OK, AVRoomControl.getInstance().getmRoomState());
        assertEquals(FMAudioManager.STATE_IDLE, manager.getPlayState());
    }

    @Test
    public void webFmBindsThePlayerServicePlaysAndPauses() {
        // Robolectric's player needs media info registered for this URL, here a 60000 ms duration
        // with no prepare delay, before it can use the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Binding returns this service's binder, so the manager drives the same instance the test
        // inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));

        FMAudioManager manager = FMAudioManager.getInstance();
        // The second argument ends up as the suffix of the click-statistics key checked below.
        manager.playFromWeb(STREAM, 8, "晚间FM");
        idle();

        assertTrue(service.isPlaying());
        assertEquals(FMAudioManager.STATE_PLAYING, manager.getPlayState());
        assertEquals(STREAM, service.getPath());
        // One play adds one click under key 20386_8 in the click_statistics preferences.
        assertEquals(1, app.getSharedPreferences("click_statistics", Context.MODE_PRIVATE).getInt("20386_8", 0));

        // playOrPause toggles: from PLAYING it pauses, and the next call resumes.
        manager.playOrPause(app);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(FMAudioManager.STATE_PAUSED, manager.getPlayState());

        manager.playOrPause(app);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(FMAudioManager.STATE_PLAYING, manager.getPlayState());

        // 退出 on the floating view: the stream stops and so does the play state
        manager.unbindService();
        idle();
        assertEquals(FMAudioManager.STATE_IDLE, manager.getPlayState());
    }
}
