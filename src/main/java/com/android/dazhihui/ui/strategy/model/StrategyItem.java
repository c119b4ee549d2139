/*
 * One entry in the strategy menu, holding its title, description and an icon flag string.
 */
package com.android.dazhihui.ui.strategy.model;

import java.io.Serializable;

/**
 * Serializable, so a list of these can travel in a Bundle through putSerializable. StrategyMenu
 * opens the robot screen only for the icon value "1".
 */
public class StrategyItem implements Serializable {
    private String desc;
    private String icon;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
