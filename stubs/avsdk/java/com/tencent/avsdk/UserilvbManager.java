/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: holds the
 * live-room login (user name, signature, group) that the app hands over before entering a room.
 * Only the members the app calls.
 */
package com.tencent.avsdk;

import android.view.WindowManager;

public class UserilvbManager {
    private static UserilvbManager instance;
    private int roomId;
    private String userName;
    private String userSig;
    private String groupId;
    private String backImgUrl;
    private int soundMode;
    /** The window parameters of the SDK's floating player window. */
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public static synchronized UserilvbManager getInstance() {
        if (instance == null) {
            instance = new UserilvbManager();
        }
        return instance;
    }

    public void setIlvbSoundMode(int roomId, String userName, String userSig, String groupId, String backImgUrl, int soundMode) {
        this.roomId = roomId;
        this.userName = userName;
        this.userSig = userSig;
        this.groupId = groupId;
        this.backImgUrl = backImgUrl;
        this.soundMode = soundMode;
    }

    /** Forgets the audio-only room data once the app plays other sound. */
    public void clearIlvbOnlySound() {
        roomId = 0;
        groupId = null;
        backImgUrl = null;
        soundMode = 0;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return userSig;
    }

    public String getNickName() {
        return userName;
    }

    public WindowManager.LayoutParams getWindowManagerLayoutParams() {
        return windowParams;
    }
}
