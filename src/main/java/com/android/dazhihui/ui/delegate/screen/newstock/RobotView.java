package com.android.dazhihui.ui.delegate.screen.newstock;

/** The screen the IPO robot's check reports to. */
public interface RobotView {
    void onRobotEvent(NewRobotChecker.RobotEvent event);
}
