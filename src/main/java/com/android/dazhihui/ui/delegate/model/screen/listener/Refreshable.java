/*
 * Contract for anything that can reload its content on demand.
 */
package com.android.dazhihui.ui.delegate.model.screen.listener;

public interface Refreshable {
	public void refresh();
}
