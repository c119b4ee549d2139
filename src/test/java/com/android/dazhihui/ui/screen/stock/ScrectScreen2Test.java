/*
 * Opens ScrectScreen2 with the application flagged debuggable and checks that its button toggles
 * the web check. At start the status says the check is not on and the button offers to turn it on.
 * One click flips both texts, and the choice is stored as "1" in the CHECK_C_BY_WEB_FLAG shared
 * preferences.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScrectScreen2Test {

	@Test
	public void testBuildTogglesTheWebCheckAndStoresIt() {
		Context app = RuntimeEnvironment.getApplication();
		// The flag is set on the shared ApplicationInfo before the activity is built, so it is
		// already in place when the screen starts.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ScrectScreen2 screen = Robolectric.buildActivity(ScrectScreen2.class, new Intent(app, ScrectScreen2.class)).setup().get();
		TextView status = screen.findViewById(R.id.tv);
		Button btn = screen.findViewById(R.id.btn);
		assertEquals("web校验功能未开启！", status.getText().toString());
		assertEquals("开启", btn.getText().toString());

		btn.performClick();
		assertEquals("web校验功能已开启！", status.getText().toString());
		assertEquals("关闭", btn.getText().toString());
		// The preferences file and the key have the same name; a null default makes a missing
		// value fail the check.
		assertEquals("1", app.getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0).getString("CHECK_C_BY_WEB_FLAG", null));
	}
}
