package com.android.dazhihui.ui.model.stock.market;

/** The drawer menu's config. */
public class LeftMenuConfigVo {
    /** The menu's header: showTable holds the bits of the tabs the main screen shows. */
    public static class Header {
        public int showTable;
    }
}
