package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * One entry of the agreement JSON (TIP_JSON): a header with its version and the agreement texts.
 */
public class TipJson {
	private Header header;
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Header {
		private String vs;
	}

	public static class Data {
		private List<Content> yshy1;
		private List<Content> mzsm1;
		private List<Content> ysfwxy;
		private List<Content> hyzq;

		/** The privacy policy. */
		public List<Content> getYshy1() {
			return yshy1;
		}

		/** The disclaimer. */
		public List<Content> getMzsm1() {
			return mzsm1;
		}

		/** The privacy service agreement. */
		public List<Content> getYsfwxy() {
			return ysfwxy;
		}

		/** The margin contract-extension rules. */
		public List<Content> getHyzq() {
			return hyzq;
		}
	}

	public static class Content {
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
