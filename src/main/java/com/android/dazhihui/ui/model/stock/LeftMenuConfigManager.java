package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;

/**
 * The drawer menu's config as the app holds it: its header, which also decides the 我的 tab's
 * page; no header until a config has been given.
 */
public class LeftMenuConfigManager {
    private static LeftMenuConfigManager instance;
    private LeftMenuConfigVo.Header leftMenuHeader;

    /** Told when the drawer menu's header changes. */
    public interface LeftMenuHeaderChangedListener {
        void leftMenuHeaderChanged();
    }

    public static synchronized LeftMenuConfigManager getInstace() {
        if (instance == null) {
            instance = new LeftMenuConfigManager();
        }
        return instance;
    }

    public LeftMenuConfigVo.Header getLeftMenuHeader() {
        return leftMenuHeader;
    }
}
