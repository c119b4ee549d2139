/*
 * Exercises a BaseDialog with a title, text, two buttons and an unchecked agreement line. Confirm
 * is held back until the agreement is opened, the left button calls its listener and closes, and a
 * dialog requested after the host has saved its state and stopped appears once the host resumes.
 * show builds the same dialog for each test and idles the main looper so it is on screen, and
 * calls records listener invocations in order.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	private BaseDialog show(Activity host) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("风险揭示");
		dialog.setContentText("请确认已知晓风险");
		dialog.setLeftButton("取消", () -> calls.add("cancel"));
		dialog.setRightButton("确定", () -> calls.add("confirm"));
		dialog.setProtocol("《风险揭示书》", "投资有风险，入市需谨慎。", false, true);
		dialog.showInActivity(host);
		// Runs the posted work so that getDialog returns the shown window.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void uncheckedAgreementHoldsConfirmUntilTheAgreementIsOpened() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDialog dialog = show(host);
		Dialog window = dialog.getDialog();

		// With the box unticked, confirm neither calls its listener nor closes the window.
		window.findViewById(R.id.confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(calls.isEmpty());
		assertTrue(window.isShowing());

		// opening the agreement shows it full screen as text, and ticks the box
		TextView hint = window.findViewById(R.id.tv_hint);
		Spanned text = (Spanned) hint.getText();
		// The first clickable span in the hint is the agreement link; calling its onClick stands
		// in for a tap.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(hint);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(FullScreenDialogActivity.class.getName(), page.getComponent().getClassName());
		// The full-screen page gets type "0" and the agreement body passed to setProtocol as its
		// content.
		assertEquals("0", page.getStringExtra("type"));
		assertEquals("投资有风险，入市需谨慎。", page.getStringExtra("content"));

		// Once the agreement has been opened, confirm calls its listener exactly once and closes
		// the window.
		window.findViewById(R.id.confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[confirm]", calls.toString());
		assertFalse(window.isShowing());
	}

	@Test
	public void leftButtonCallsTheCancelListenerAndCloses() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog window = show(host).getDialog();
		assertNotNull(window);
		// The left button is bound to R.id.cancel in the dialog's layout.
		window.findViewById(R.id.cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[cancel]", calls.toString());
		assertFalse(window.isShowing());
	}

	@Test
	public void dialogAskedForAfterTheScreenSavedItsStateComesWhenItReturns() {
		// The activity is paused, saves its state and stops before the dialog is asked for, so the
		// dialog cannot show yet.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup().pause().saveInstanceState(new Bundle()).stop();
		BaseDialog dialog = show(screen.get());
		// Restarting and resuming the host lets the held-back dialog show.
		screen.start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.getDialog().isShowing());
	}
}
