package com.android.dazhihui.ui.screen;

/**
 * The app's font size setting, stored as "dzh_type_face": 0 normal, 1 large.
 */
public enum FontSizeMode {
	NORMAL(0), LARGE(1);

	private final int value;

	FontSizeMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
