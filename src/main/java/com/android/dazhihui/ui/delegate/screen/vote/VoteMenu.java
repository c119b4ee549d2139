package com.android.dazhihui.ui.delegate.screen.vote;

import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;

/** 网络投票 of the builds whose vote is a menu of its own (AppConfig.isVoteMenuEnabled): the same vote screen. */
public class VoteMenu extends VoteListMenu {
}
