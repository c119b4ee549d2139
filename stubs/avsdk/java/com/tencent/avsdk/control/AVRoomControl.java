/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the live room.
 * enterRoom enters at once and reports it to the app's handler as message 339 (arg1 = 0, no
 * error), as the SDK does; no audio is carried. Only the members the app calls.
 */
package com.tencent.avsdk.control;

import android.os.Handler;

public class AVRoomControl {
    private static final int MSG_ROOM_ENTERED = 339;
    private static AVRoomControl instance;

    public enum RoomState {
        ROOM_EXIT_OK, ROOM_ENTER_OK
    }

    public enum AudioState {
        AUDIO_NORMAL, AUDIO_SILENT
    }

    private Handler handler;
    private RoomState roomState = RoomState.ROOM_EXIT_OK;
    private AudioState audioState = AudioState.AUDIO_NORMAL;
    private int roomId;
    private int audioCat;
    private int netType;

    public static synchronized AVRoomControl getInstance() {
        if (instance == null) {
            instance = new AVRoomControl();
        }
        return instance;
    }

    public AVRoomControl init(Handler handler) {
        this.handler = handler;
        return this;
    }

    public void setAudioCat(int audioCat) {
        this.audioCat = audioCat;
    }

    public RoomState getmRoomState() {
        return roomState;
    }

    public void enterRoom(int roomId) {
        this.roomId = roomId;
        roomState = RoomState.ROOM_ENTER_OK;
        audioState = AudioState.AUDIO_NORMAL;
        if (handler != null) {
            handler.obtainMessage(MSG_ROOM_ENTERED, 0, 0).sendToTarget();
        }
    }

    public void exitRoom() {
        roomState = RoomState.ROOM_EXIT_OK;
        roomId = 0;
    }

    public AudioState getAudioState() {
        return audioState;
    }

    public void setAudioSilent() {
        audioState = AudioState.AUDIO_SILENT;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
