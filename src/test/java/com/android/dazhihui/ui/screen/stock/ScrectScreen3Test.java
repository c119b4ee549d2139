/*
 * Types an installer address into ScrectScreen3 and follows the chain of screens it starts. The
 * test button opens TestBulletScreen with screenId 2. That notice shows the typed address, and its
 * confirm button starts an ACTION_VIEW intent for the same address. Each activity is built by
 * Robolectric from the intent the previous one started, because the shadow only records a start
 * and does not launch anything.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrectScreen3Test {

	@Test
	public void typedInstallerAddressOpensTheNewVersionNotice() {
		ScrectScreen3 screen = Robolectric.buildActivity(ScrectScreen3.class,
				new Intent(RuntimeEnvironment.getApplication(), ScrectScreen3.class)).setup().get();
		((EditText) screen.findViewById(R.id.url_et)).setText("http://update.example/app/dzh-8600.apk");
		screen.findViewById(R.id.test_btn).performClick();

		Intent notice = shadowOf(screen).getNextStartedActivity();
		assertEquals(TestBulletScreen.class.getName(), notice.getComponent().getClassName());
		// The default of 0 makes a missing screenId extra fail the check instead of passing by
		// chance.
		assertEquals(2, notice.getIntExtra("screenId", 0));

		TestBulletScreen bullet = Robolectric.buildActivity(TestBulletScreen.class, notice).setup().get();
		assertEquals("http://update.example/app/dzh-8600.apk", ((TextView) bullet.findViewById(R.id.content)).getText().toString());
		View download = bullet.findViewById(R.id.confirm);
		// The confirm button has to be visible on this notice, because its click is what passes
		// the address on to a viewer.
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		Intent view = shadowOf(bullet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://update.example/app/dzh-8600.apk", view.getDataString());
	}
}
