/*
 * Declares one operation that turns an int index into another int index.
 */
package com.android.dazhihui.ui.widget;

public interface IndexMapper {
	public int mapIndex(int index);
}
