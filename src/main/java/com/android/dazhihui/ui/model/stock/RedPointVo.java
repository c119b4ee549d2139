package com.android.dazhihui.ui.model.stock;

/**
 * A red point the server shows on a tab (read from its JSON, {"vs": ...}): its version; a point
 * seen at one version stays off until the version changes.
 */
public class RedPointVo {
	private String vs;

	public String getVs() {
		return vs;
	}
}
