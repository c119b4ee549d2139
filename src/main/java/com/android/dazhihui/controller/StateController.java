package com.android.dazhihui.controller;

/**
 * The app's request state: pages that show it implement AppStateListener and hear when requests of
 * one kind (activedType) start and end.
 */
public class StateController {
	public interface AppStateListener {
		void onRequestStart(byte activedType);

		void onRequestEnd(byte activedType);
	}
}
