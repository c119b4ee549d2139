package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.strategy.robot.NewRobotMain;

/** The IPO robot (新股申购机器人) the trade menus open once its agreement is signed: the robot's screen, NewRobotMain. */
public class NewRobotTabActivity extends NewRobotMain {
}
