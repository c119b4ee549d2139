package com.android.dazhihui.ui.model.stock;

/**
 * A red point the server shows on a tab: its version (vs); a point seen at one version stays off
 * until the version changes.
 */
public class RedPointVo {
	private String vs;

	public RedPointVo(String vs) {
		this.vs = vs;
	}

	public String getVs() {
		return vs;
	}
}
