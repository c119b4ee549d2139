package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * One entry of the ChiNext / NEEQ home config (SanbanConfigManager): menus ("name&callurl") and
 * index codes of each board.
 */
public class CybAndSanBan {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<DetailData> xsblm;
		private List<DetailData> xsbzs;
		private List<DetailData> cyblm;
		private List<DetailData> cybzs;

		public List<DetailData> getXsblm() {
			return xsblm;
		}

		public List<DetailData> getXsbzs() {
			return xsbzs;
		}

		public List<DetailData> getCyblm() {
			return cyblm;
		}

		public List<DetailData> getCybzs() {
			return cybzs;
		}
	}

	public static class DetailData {
		private String flag_id;
		private String info;

		public String getFlag_id() {
			return flag_id;
		}

		public String getInfo() {
			return info;
		}
	}
}
