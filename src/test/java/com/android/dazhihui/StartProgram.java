package com.android.dazhihui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.testing.Stand;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.http.StubHttpServer;
import stubs.push.PushServer;
import stubs.quote.QuoteServer;
import stubs.trade.TradeStubServer;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher
 * activity under Robolectric with the stand-in servers running, prints the agreement it shows,
 * presses 同意, opens the screen that follows (the main screen), prints the texts it shows and
 * saves a screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		StubHttpServer http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		// the quote servers of the dispatch (stubs/http/data/dispatch.example) and of R.string.MARKET_SERVER
		QuoteServer quote = new QuoteServer(22955, QuoteServer.defaultDataFile());
		// the trade server, reached through the trade.server setting
		TradeStubServer trade = new TradeStubServer(TradeStubServer.defaultDataFile(), new File("target/trade-stub-sms.txt").toPath(), 0);
		trade.start();
		System.setProperty("trade.server", trade.getAddress());
		// the push socket's server, at ServerUrls.PUSH_HOST (the push.host setting)
		String pushHost = ServerUrls.PUSH_HOST;
		PushServer push = new PushServer(Integer.parseInt(pushHost.substring(pushHost.lastIndexOf(':') + 1)), PushServer.defaultDataFile());
		push.start();
		try {
			DzhApplication app = (DzhApplication) RuntimeEnvironment.getApplication();
			// as a device does: the sticky broadcast of the network state
			app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			System.out.println("launcher activity: " + info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
			Stand.until(() -> shownDialog(activity) != null || activity.isFinishing(), 10000);
			Stand.until(() -> false, 500);
			Dialog dialog = shownDialog(activity);
			if (dialog != null) {
				System.out.println("--- dialog texts ---");
				printTexts(dialog.getWindow().getDecorView());
				// 同意: the gate stores the agreement version and goes on to the main screen
				View agree = dialog.findViewById(R.id.confirm);
				System.out.println("pressing " + ((TextView) agree).getText());
				agree.performClick();
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			System.out.println("next screen: " + (next != null && next.getComponent() != null ? next.getComponent().getClassName() : "none"));
			Activity screenActivity = activity;
			if (next != null && next.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screenActivity = Robolectric.buildActivity(nextCls, next).setup().get();
				// the pages load from the stand-ins meanwhile
				Stand.until(() -> false, 3000);
			}

			View screen = screenActivity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			System.out.println("--- screen texts (" + screenActivity.getClass().getSimpleName() + ") ---");
			printTexts(screen);
			File out = new File("target/start-screen.png");
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("screenshot: " + out.getAbsolutePath());
		} finally {
			trade.stop();
			push.stop();
			http.stop();
			quote.stop();
		}
	}

	private static Dialog shownDialog(Activity activity) {
		Fragment f = activity.getFragmentManager().findFragmentByTag("");
		return f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
