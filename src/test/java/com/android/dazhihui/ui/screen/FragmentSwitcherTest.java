package com.android.dazhihui.ui.screen;

import com.android.dazhihui.ui.screen.stock.NewsListRight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** FragmentSwitcher's chains: ids split into group and index, lookups move the group's end. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSwitcherTest {
	/** Pages past the five tab heads (a sub-page opened inside a tab) are plain pages here. */
	private static FragmentSwitcher switcher() {
		return new FragmentSwitcher() {
			@Override
			protected BaseFragment createFragment(int index) {
				BaseFragment f = super.createFragment(index);
				if (f == null) {
					f = new BaseFragment();
					f.setFragmentId(index);
				}
				return f;
			}
		};
	}

	@Test
	public void anIdSplitsIntoGroupAndIndex() {
		assertEquals(FragmentSwitcher.GROUP_NEWS, FragmentSwitcher.getGroup(0x20000007));
		assertEquals(7, FragmentSwitcher.getIndex(0x20000007));
	}

	@Test
	public void subPagesChainAfterTheHeadAndTheGroupFollowsTheOneUsed() {
		FragmentSwitcher switcher = switcher();
		BaseFragment head = switcher.getFragment(FragmentSwitcher.GROUP_NEWS);
		assertTrue(head instanceof NewsListRight);
		assertSame(head, switcher.getFragment(FragmentSwitcher.GROUP_NEWS));

		BaseFragment seven = switcher.getFragment(FragmentSwitcher.GROUP_NEWS | 7);
		assertSame(head, seven.getPrevious());
		assertSame(seven, head.getNext());
		assertSame(seven, switcher.getFragment(FragmentSwitcher.GROUP_NEWS));

		// chain head, 7, 8: asking for 7 (neighbours on both sides) moves it after 8
		BaseFragment eight = switcher.getFragment(FragmentSwitcher.GROUP_NEWS | 8);
		assertSame(seven, switcher.getFragment(FragmentSwitcher.GROUP_NEWS | 7));
		assertSame(eight, head.getNext());
		assertSame(head, eight.getPrevious());
		assertSame(seven, eight.getNext());
		assertSame(eight, seven.getPrevious());
		assertNull(seven.getNext());

		// the group's own base index walks back to the head
		assertSame(head, switcher.getFragment(FragmentSwitcher.GROUP_NEWS | 3));
		assertSame(head, switcher.getFragment(FragmentSwitcher.GROUP_NEWS));
	}
}
