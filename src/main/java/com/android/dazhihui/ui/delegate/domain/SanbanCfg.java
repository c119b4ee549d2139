package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * One entry of the STAR-market / NEEQ home config (SanbanConfigManager): the NEEQ board types
 * (sbcfg: flag id and board type), the STAR menu (kcblm: "name&callurl") and the STAR indices
 * (kcbzs: index codes).
 */
public class SanbanCfg {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<DetailData> sbcfg;
		private List<DetailData> kcblm;
		private List<DetailData> kcbzs;

		public List<DetailData> getSbcfg() {
			return sbcfg;
		}

		public List<DetailData> getKcblm() {
			return kcblm;
		}

		public List<DetailData> getKcbzs() {
			return kcbzs;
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
