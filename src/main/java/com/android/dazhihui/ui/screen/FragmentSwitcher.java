/*
 * Maps an int id to a cached BaseFragment: the top four bits choose a tab group and the low 28
 * bits choose a fragment inside it. Each group keeps a head field with the fragment it last handed
 * out, and a group's fragments are joined in a doubly linked chain through setPrevious and
 * setNext. getFragment decodes the id, lazily builds the group's base fragment through
 * createFragment, then returns the head, appends a new fragment, or lets findInChain find, move or
 * create one, and stores the result as the new head. refreshMyFragment, called by the left-menu
 * header listener, swaps the MY head for a browser fragment.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.MyFragment;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.MarketMainFragment;
import com.android.dazhihui.ui.screen.stock.NewsListRight;
import com.android.dazhihui.util.AppConfig;

public class FragmentSwitcher {
    /**
     * A full id is group | index, e.g. GROUP_NEWS | 3 = 0x20000003; these masks are set in the
     * static block and compared with == when an id is decoded.
     */
    public static int GROUP_HOME;
    public static int GROUP_NEWS;

    public static int GROUP_MY;
    public static int GROUP_MARKET;
    public static int GROUP_DELEGATE;

    /**
     * Base ids of each group's first fragment; createFragment switches on 1 to 5, and findInChain
     * reads 1 to 6 as a request for the chain's first fragment rather than as a search key.
     */
    private static final int HOME = 1;
    private static final int MARKET = 2;
    private static final int NEWS_LIST = 3;
    private static final int DELEGATE = 4;
    private static final int MY = 5;

    static {
        GROUP_HOME = 0;
        GROUP_MARKET = 0x10000000;
        GROUP_NEWS = 0x20000000;
        GROUP_DELEGATE = 0x30000000;
        GROUP_MY = 0x40000000;
    }
    /**
     * Starts at 0x03 and is overwritten only by refreshMyFragment, and only when the left-menu
     * header is non-null.
     */
    private int showTable = 0x03;
    /**
     * Each head field holds the fragment last returned for its group, which is one node of that
     * group's linked chain and not necessarily its base fragment.
     */
    private BaseFragment homeHead;
    private BaseFragment marketHead;
    private BaseFragment newsHead;
    private BaseFragment delegateHead;
    private BaseFragment myHead;
    private BaseFragment extraHead;

    private HeaderListener headerListener;

    public FragmentSwitcher() {
        headerListener = new HeaderListener();

        // Each group constant carries index 0, so these calls go through getGroupHead and build
        // the base fragment of the five main groups up front; extraHead is left empty.
        homeHead = getFragment(GROUP_HOME);
        marketHead = getFragment(GROUP_MARKET);
        newsHead = getFragment(GROUP_NEWS);
        delegateHead = getFragment(GROUP_DELEGATE);
        myHead = getFragment(GROUP_MY);
    }

    /**
     * Returns a group's current head, creating and storing its base fragment first when the head
     * is null; a non-null head is returned as is, even when it is a later fragment of the chain,
     * and unknown groups give null.
     */
    private BaseFragment getGroupHead(int group) {
        BaseFragment f = null;

        if (group == GROUP_HOME) {
            if (homeHead == null) {
                homeHead = createFragment(HOME);
            }
            f = homeHead;
        } else if (group == GROUP_MARKET) {
            if (marketHead == null) {
                marketHead = createFragment(MARKET);
            }
            f = marketHead;
        } else if (group == GROUP_NEWS) {
            if (newsHead == null) {
                newsHead = createFragment(NEWS_LIST);
            }
            f = newsHead;
        } else if (group == GROUP_DELEGATE) {
            if (delegateHead == null) {
                delegateHead = createFragment(DELEGATE);
            }
            f = delegateHead;
        } else if (group == GROUP_MY) {
            if (myHead == null) {
                myHead = createFragment(MY);
            }
            f = myHead;
        } else if (group == 0x50000000) {
            if (extraHead == null) {
                extraHead = createFragment(6);
            }
            f = extraHead;
        }

        return f;
    }

    /**
     * Index 0 returns the group head; any other index is looked up or built in the group's chain
     * and becomes the new head. A group matching none of the six masks returns null.
     */
    public BaseFragment getFragment(int currIntent) {
        BaseFragment head = null;

        int xx = getGroup(currIntent);
        int index = getIndex(currIntent);

        if (index == 0) {
            head = getGroupHead(xx);
        } else if (xx == GROUP_HOME) {
            // First use of the group with a non-zero index: the base fragment is built and
            // returned directly when index equals its base id (e.g. 0x00000001); otherwise the
            // requested fragment is created, linked after the base and made the head.
            if (homeHead == null) {
                homeHead = createFragment(HOME);

                if (index == 1)
                {
                    head = homeHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(homeHead);
                    homeHead.setNext(head);
                    homeHead = head;
                }
            } else {
                // Head already exists: findInChain searches back from it, and whatever it returns,
                // found, moved or newly created, becomes the head.
                head = findInChain(homeHead, index);
                homeHead = head;
            }
        } else if (xx == GROUP_MARKET) {
            if (marketHead == null) {
                marketHead = createFragment(MARKET);

                if (index == 2)
                {
                    head = marketHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(marketHead);
                    marketHead.setNext(head);
                    marketHead = head;
                }
            } else {
                head = findInChain(marketHead, index);
                marketHead = head;
            }
        } else if (xx == GROUP_NEWS) {
            if (newsHead == null) {
                newsHead = createFragment(NEWS_LIST);

                if (index == 3)
                {
                    head = newsHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(newsHead);
                    newsHead.setNext(head);
                    newsHead = head;
                }
            } else {
                head = findInChain(newsHead, index);
                newsHead = head;
            }
        } else if (xx == GROUP_DELEGATE) {
            if (delegateHead == null) {
                delegateHead = createFragment(DELEGATE);

                if (index == 4)
                {
                    head = delegateHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(delegateHead);
                    delegateHead.setNext(head);
                    delegateHead = head;
                }
            } else {
                head = findInChain(delegateHead, index);
                delegateHead = head;
            }
        } else if (xx == GROUP_MY) {
            if (myHead == null) {
                myHead = createFragment(MY);

                if (index == 0x05)
                {
                    head = myHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(myHead);
                    myHead.setNext(head);
                    myHead = head;
                }
            } else {
                head = findInChain(myHead, index);
                myHead = head;
            }
        } else if (xx == 0x50000000) {
            if (extraHead == null) {
                extraHead = createFragment(6);

                if (index == 0x06)
                {
                    head = extraHead;
                }
                else
                {
                    head = createFragment(index);
                    head.setPrevious(extraHead);
                    extraHead.setNext(head);
                    extraHead = head;
                }
            } else {
                head = findInChain(extraHead, index);
                extraHead = head;
            }
        }

        return head;
    }

    /**
     * Gives the delegate group's current head, which after a non-zero delegate index can be a
     * later fragment rather than the DelegateMainFragment.
     */
    public BaseFragment getDelegateFragment() {
        return delegateHead;
    }

    /**
     * Builds a new fragment for ids 1 to 5 and stamps the id on it, which is what findInChain
     * matches through getFragmentId; any other id, and MY while the tab is disabled, returns null.
     */
    protected BaseFragment createFragment(int intent) {
        BaseFragment fragment = null;

        switch (intent) {
            case HOME:
                // HOME and MY come from ActivityLauncher.launch and are cast, so the launched
                // object has to be a BaseFragment.
                fragment = (BaseFragment) ActivityLauncher.launch(new DelegateRequest(10004, HomeFragment.class, ""));
                break;
            case MARKET:
                fragment = new MarketMainFragment();
                break;
            case NEWS_LIST:
                fragment = new NewsListRight();
                break;
            case DELEGATE:
                fragment = new DelegateMainFragment();
                break;
            case MY:
                if (AppConfig.isMyTabEnabled()) {
                    fragment = (BaseFragment) ActivityLauncher.launch(new DelegateRequest(10006, MyFragment.class));
                }
                break;
        }

        if (fragment != null) {
            fragment.setFragmentId(intent);
        }

        return fragment;
    }

    // the high four bits select the tab group
    public static int getGroup(int rId) {
        // E.g. 0x30000007 gives 0x30000000, the delegate group.
        return (rId & 0xf0000000);
    }

    // the low bits hold the fragment index inside the group
    public static int getIndex(int rId) {
        // E.g. 0x30000007 gives 7; an index of 0 means the group head itself.
        return (rId & 0x0fffffff);
    }

    /**
     * For a base id (1 to 6), walks back through getPrevious and returns the first fragment of the
     * chain. Otherwise it walks back from head looking for a matching id. A match with fragments
     * on both sides is unlinked and relinked at the end of the chain. A null head returns
     * null.
     */
    private BaseFragment findInChain(BaseFragment head, int currIntent) {
        BaseFragment prevFrag;
        BaseFragment currFrag;
        BaseFragment nextFrag;

        if (head == null) {
            return null;
        }

        if (currIntent == HOME || currIntent == MARKET || currIntent == NEWS_LIST || currIntent == DELEGATE || currIntent == MY || currIntent == 6) {
            // Base ids: follow previous links until a fragment has none and return that first
            // fragment, leaving the chain order unchanged.
            for (currFrag = head; currFrag.getPrevious() != null; currFrag = currFrag.getPrevious()) {
                if (currFrag == null) {
                    break;
                }
            }
        } else {
            // Other ids: search from head toward older fragments; when nothing matches, the loop
            // ends with currFrag null.
            for (currFrag = head; currFrag != null; currFrag = currFrag.getPrevious()) {
                if (currFrag.getFragmentId() == currIntent) {
                    prevFrag = currFrag.getPrevious();
                    nextFrag = currFrag.getNext();

                    // Only a match with neighbours on both sides is moved; a match that is the
                    // first fragment or already the last stays in place.
                    if (nextFrag != null && prevFrag != null) {
                        if (nextFrag != null) {
                            prevFrag.setNext(nextFrag);
                            nextFrag.setPrevious(prevFrag);
                        }
                        // Walk forward from the old neighbour to the tail and append the match
                        // there. E.g. chain A-B-C with head C, searching B: A links to C, C is the
                        // tail, so B goes after it, giving A-C-B with B returned.
                        BaseFragment lastFrag = nextFrag;
                        while (lastFrag.getNext() != null) {
                            lastFrag = lastFrag.getNext();
                        }
                        lastFrag.setNext(currFrag);
                        currFrag.setPrevious(lastFrag);
                        currFrag.setNext(null);
                    }
                    break;
                }
            }
        }

        // No match: create the fragment and link it after head, overwriting head's next link; the
        // caller then makes it the group head.
        if (currFrag == null) {
            currFrag = createFragment(currIntent);
            head.setNext(currFrag);
            currFrag.setPrevious(head);
        }

        return currFrag;
    }

    private class HeaderListener implements LeftMenuConfigManager.LeftMenuHeaderChangedListener {

        @Override
        public void leftMenuHeaderChanged() {
            refreshMyFragment();
        }
    }

    /**
     * Replaces myHead with a BrowserFragment built from the same fixed bundle in both branches, so
     * later MY-group lookups start from it instead of the previous chain; only a non-null header
     * also updates showTable.
     */
    private void refreshMyFragment() {
        LeftMenuConfigVo.Header header = LeftMenuConfigManager.getInstace().getLeftMenuHeader();
        if (header != null) {
            int table = header.showTable;
            Bundle bundle = new Bundle();
            bundle.putString("names", "我的");
            bundle.putBoolean("ISSHOWTITLE", true);
            bundle.putString("nexturl", "http://www.baidu.com");
            bundle.putBoolean("switchLeftMenu", true);
            myHead = BrowserFragment.newInstance(bundle);
            showTable = header.showTable;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("names", "我的");
            bundle.putBoolean("ISSHOWTITLE", true);
            bundle.putString("nexturl", "http://www.baidu.com");
            bundle.putBoolean("switchLeftMenu", true);
            myHead = BrowserFragment.newInstance(bundle);
        }
    }

}
