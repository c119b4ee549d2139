package com.android.dazhihui;

/**
 * The signed-in user of the program. Only the avatar URL is read in the build so far (by the FM
 * live room, which shows it as the listener's picture); it is null until a login stores one.
 */
public class UserManager {
	private static UserManager instance;
	/** The avatar picture URL of the signed-in user, null when none. */
	private String userImgUrl;

	private UserManager() {
	}

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}
}
