/*
 * Exercises the BBSCommentActivity editor opened for SH600000, with no server involved. Phrases
 * and the face grid build the text, the grid's delete key removes text, and send returns the
 * result to the caller. open idles the main looper for 300 ms after setup, so delayed UI work has
 * run before a test touches the views. The face grid is the first child of add_tool_ll, and its
 * last item is the delete key.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BBSCommentActivityTest {

	private static BBSCommentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSCommentActivity.class);
		intent.putExtra("code", "SH600000");
		intent.putExtra("name", "浦发银行");
		BBSCommentActivity screen = Robolectric.buildActivity(BBSCommentActivity.class, intent).setup().get();
		// 300 ms of idle time lets delayed posts from setup run before the views are used.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		return screen;
	}

	@Test
	public void phraseAndEmojiMakeTheCommentThatIsReturned() {
		BBSCommentActivity screen = open();
		EditText edit = screen.findViewById(R.id.comment_edittext);

		screen.findViewById(R.id.menu_add_iv).performClick();
		// The phrase list appears only after a delay, so the looper is idled 200 ms before
		// checking it.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.phrase_list_ll).getVisibility());
		screen.findViewById(R.id.phrase_2).performClick();

		screen.findViewById(R.id.menu_biaoqing_iv).performClick();
		LinearLayout panel = screen.findViewById(R.id.add_tool_ll);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The grid is found by position because it is added to the panel in code rather than by
		// id.
		GridView faces = (GridView) panel.getChildAt(0);
		// Faces 0 and 6 are added, then delete removes face 6 as one token. That leaves phrase_2's
		// text followed by face 0, as the assertion spells out.
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 6, 6);
		// the delete key (last) takes back the whole last face
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("逢低吸纳[微笑]", edit.getText().toString());

		screen.findViewById(R.id.send).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The text is returned under send_text with RESULT_OK, and the screen finishes.
		assertEquals("逢低吸纳[微笑]", shadowOf(screen).getResultIntent().getStringExtra("send_text"));
	}

	@Test
	public void theDeleteKeyAfterALoneBracketTakesOnlyThatBracket() {
		BBSCommentActivity screen = open();
		EditText edit = screen.findViewById(R.id.comment_edittext);
		// The trailing "]" opens no face token, so delete must treat it as a single character.
		edit.setText("[微笑]目标价10]");
		edit.setSelection(edit.length());
		screen.findViewById(R.id.menu_biaoqing_iv).performClick();
		GridView faces = (GridView) ((LinearLayout) screen.findViewById(R.id.add_tool_ll)).getChildAt(0);
		// The cursor is at the end, so delete removes only the last "]" and leaves the leading
		// face intact.
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("[微笑]目标价10", edit.getText().toString());
	}

	@Test
	public void blankCommentIsRefusedAndTheEditorStays() {
		BBSCommentActivity screen = open();
		((EditText) screen.findViewById(R.id.comment_edittext)).setText("   ");
		screen.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
