package com.android.dazhihui.ui.delegate.screen.trade.vote;

/** Network voting at shareholder meetings (网络投票) of the other channels: the same vote screen. */
public class VoteShareholderMeeting extends VoteListMenu {
}
