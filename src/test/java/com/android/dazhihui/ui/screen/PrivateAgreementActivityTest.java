/*
 * Launches PrivateAgreementActivity as the main entry with a local HTTP server set as proxy, and
 * follows the privacy-agreement gate. The activity asks the server for the agreement's latest
 * version; when no matching version is stored under YSXY_VERSION in DatabaseManager it shows an
 * AgreementDialog fragment with the fetched text, where agreeing stores a version and starts the
 * launcher entry while refusing only finishes. An unreachable server or a reply lacking the app's
 * entry skips the gate. Tests wait with Stand.until because the dialog appears only after the
 * reply, and read dialog texts by walking the window's views.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.widget.AgreementDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateAgreementActivityTest {
	/**
	 * Started before each test and stopped after it; some tests start a second server on top.
	 */
	private StubHttpServer server;

	@Before
	public void startStub() throws Exception {
		// a first start: no agreement agreed to yet (the database outlives a test)
		DatabaseManager.getInstance().deleteConfig("YSXY_VERSION");
		// Port 0 takes a free port, and useAsProxy points the HTTP proxy at this server so
		// requests to the agreement host are answered from the default data directory.
		server = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		server.start();
		server.useAsProxy();
	}

	@After
	public void stopStub() {
		server.stop();
	}

	private static AgreementDialog agreement(Activity activity) {
		// The dialog fragment is found by an empty tag; the instanceof check gives null both when
		// nothing is shown and when a different dialog, such as the update notice, holds that tag.
		android.app.Fragment shown = activity.getFragmentManager().findFragmentByTag("");
		return shown instanceof AgreementDialog ? (AgreementDialog) shown : null;
	}

	private static Activity launch() {
		// An ACTION_MAIN Intent launches the screen as the app's entry; setup runs create, start
		// and resume.
		ActivityController<PrivateAgreementActivity> controller = Robolectric.buildActivity(PrivateAgreementActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		return controller.get();
	}

	@Test
	public void newerAgreementIsFetchedAndAgreeingGoesOn() throws Exception {
		Activity activity = launch();
		// Both the fragment and its Dialog must exist, since getDialog returns null until the
		// fragment has built it.
		assertTrue("agreement shown", Stand.until(() -> agreement(activity) != null && agreement(activity).getDialog() != null, 10000));
		Dialog dialog = agreement(activity).getDialog();
		// the server's version (1.01) differs from the asset's, so its text replaced the shipped one
		assertTrue(viewTexts(dialog).contains("隐私政策（2026年修订）"));

		Button agree = dialog.findViewById(R.id.confirm);
		assertEquals("同意", agree.getText().toString());
		agree.performClick();

		assertEquals("0.00", DatabaseManager.getInstance().getString("YSXY_VERSION"));
		// Agreeing leads on to the launcher entry and finishes the gate.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAgreedAgreementGoesStraightOnAndANewerOneShowsTheGateAgain() throws Exception {
		Activity first = launch();
		assertTrue(Stand.until(() -> agreement(first) != null && agreement(first).getDialog() != null, 10000));
		// Agreeing on the first start stores the version the next start compares against.
		agreement(first).getDialog().findViewById(R.id.confirm).performClick();

		// the next start: the server's version is the one agreed to
		Activity again = launch();
		// With the version already agreed, the screen finishes on its own and shows no dialog.
		assertTrue(Stand.until(again::isFinishing, 10000));
		assertNull(agreement(again));
		assertEquals(Intent.ACTION_MAIN, shadowOf(again).getNextStartedActivity().getAction());

		// the server names a newer agreement: the update notice, then the new text
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("agreement");
		// Files are laid out by host and then path, matching the addresses the version reply and
		// its downloadUrl name.
		java.nio.file.Path api = dir.resolve("agreement.example/api");
		java.nio.file.Files.createDirectories(api.resolve("getLastVersionByName"));
		java.nio.file.Files.createDirectories(api.resolve("downloadJsonByName"));
		// The version reply names 1.02 and where its text can be downloaded.
		java.nio.file.Files.write(api.resolve("getLastVersionByName/8600.json"), ("{\"error\":\"0\",\"data\":{\"8600.json\":{\"vs\":\"1.02\","
				+ "\"downloadUrl\":\"http://agreement.example:8411/api/downloadJsonByName/8600.json\"}}}").getBytes("UTF-8"));
		// The downloaded text is a JSON array whose header carries the same version and whose
		// yshy1 entry holds the new title and body.
		java.nio.file.Files.write(api.resolve("downloadJsonByName/8600.json"),
				"[{\"header\":{\"vs\":\"1.02\"},\"data\":{\"yshy1\":[{\"flag_id\":\"隐私政策（2027年修订）\",\"info\":\"新增条款。\"}]}}]".getBytes("UTF-8"));
		// A second server on a new port; useAsProxy moves the proxy to it, so the newer files
		// answer while it runs.
		StubHttpServer newer = new StubHttpServer(dir, 0);
		newer.start();
		newer.useAsProxy();
		try {
			Activity third = launch();
			// The first fragment under the empty tag is the update notice rather than an
			// AgreementDialog, so it is read as a plain DialogFragment.
			assertTrue(Stand.until(() -> third.getFragmentManager().findFragmentByTag("") != null, 10000));
			Dialog notice = ((android.app.DialogFragment) third.getFragmentManager().findFragmentByTag("")).getDialog();
			assertTrue(viewTexts(notice).contains("隐私政策内容有更新，请重新阅读并接受协议！"));
			// Confirming the notice brings up the agreement dialog with the newer text.
			notice.findViewById(R.id.confirm).performClick();
			assertTrue(Stand.until(() -> agreement(third) != null && agreement(third).getDialog() != null, 10000));
			assertTrue(viewTexts(agreement(third).getDialog()).contains("隐私政策（2027年修订）"));
			// The gate stays open while waiting for an answer to the newer text.
			assertFalse(third.isFinishing());
			// left without 同意, the newer text is not agreed to: the next start shows it again
			Activity fourth = launch();
			// The newer version was never stored, so a fresh start shows the agreement again.
			assertTrue(Stand.until(() -> agreement(fourth) != null && agreement(fourth).getDialog() != null, 10000));
		} finally {
			// Only this server is stopped here; the one from startStub is stopped in stopStub.
			newer.stop();
		}
	}

	@Test
	public void refusingLeavesTheProgram() throws Exception {
		Activity activity = launch();
		assertTrue(Stand.until(() -> agreement(activity) != null && agreement(activity).getDialog() != null, 10000));
		// The cancel button is the refuse choice.
		Button refuse = agreement(activity).getDialog().findViewById(R.id.cancel);
		assertEquals("拒绝", refuse.getText().toString());
		refuse.performClick();

		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Refusing finishes without starting anything and stores no version.
		assertNull(DatabaseManager.getInstance().getString("YSXY_VERSION"));
	}

	@Test
	public void unreachableServerSkipsTheAgreementAndGoesOn() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket leaves a port number that nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// The proxy now points at the closed port, so the version request fails and the activity
		// goes on without the gate.
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		Activity activity = launch();
		assertTrue(Stand.until(activity::isFinishing, 10000));
		assertNull(agreement(activity));
		assertEquals(Intent.ACTION_MAIN, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void versionReplyWithoutTheAppsEntryGoesOn() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("agreement");
		// The reply holds an entry for 8601.json only, not 8600.json, the name that was asked for,
		// so there is nothing to show and the app goes on.
		java.nio.file.Path reply = dir.resolve("agreement.example/api/getLastVersionByName/8600.json");
		java.nio.file.Files.createDirectories(reply.getParent());
		java.nio.file.Files.write(reply, "{\"error\":\"0\",\"data\":{\"8601.json\":{\"vs\":\"1.01\"}}}".getBytes("UTF-8"));
		StubHttpServer other = new StubHttpServer(dir, 0);
		other.start();
		other.useAsProxy();
		try {
			Activity activity = launch();
			assertTrue(Stand.until(activity::isFinishing, 10000));
			assertNull(agreement(activity));
			assertEquals(Intent.ACTION_MAIN, shadowOf(activity).getNextStartedActivity().getAction());
		} finally {
			other.stop();
		}
	}

	/**
	 * Collects every TextView's text in the dialog's window, newline-separated, so a title can be
	 * found wherever the layout puts it.
	 */
	private static String viewTexts(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Depth-first, a view's own text before its children's; other views add nothing.
	 */
	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
