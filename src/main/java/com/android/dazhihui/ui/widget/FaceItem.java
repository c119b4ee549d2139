package com.android.dazhihui.ui.widget;

/**
 * One key of the emoji grid: its picture and the text code it stands for in a message ("[微笑]").
 * The delete key has the picture face_delete_select and no name.
 */
public class FaceItem {
	private final int resId;
	private final String name;

	public FaceItem(int resId, String name) {
		this.resId = resId;
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public String getName() {
		return name;
	}
}
