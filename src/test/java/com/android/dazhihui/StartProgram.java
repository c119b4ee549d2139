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

import com.android.dazhihui.testing.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.http.StubHttpServer;
import stubs.quote.QuoteServer;
import stubs.trade.TradeStubServer;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher
 * activity under Robolectric with the stand-in servers running, prints the texts the screen
 * shows and saves a screenshot to target/start-screen.png.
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
		try {
			DzhApplication app = (DzhApplication) RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			System.out.println("launcher activity: " + info.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
			Stand.until(() -> shownDialog(activity) != null || activity.isFinishing(), 10000);
			Stand.until(() -> false, 500);

			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			System.out.println("--- screen texts ---");
			printTexts(screen);
			Dialog dialog = shownDialog(activity);
			if (dialog != null) {
				View dv = dialog.getWindow().getDecorView();
				System.out.println("--- dialog texts ---");
				printTexts(dv);
				canvas.save();
				canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
			File out = new File("target/start-screen.png");
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("screenshot: " + out.getAbsolutePath());
		} finally {
			trade.stop();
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
