/*
 * Places an EditText and the inflated stock keyboard in one layout and drives KeyboardController
 * by clicking key views. The tests check typed text, deletion before the cursor, the "000" key
 * appending at the end, hiding, and the action button's label for each trade mode. calls records
 * callback methods in the order their keys are pressed, and keys that only type add nothing to it.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The in-screen stock-number keyboard typing into an EditText of an entrust screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardControllerTest {
    private View root;
    private EditText code;
    private KeyboardController keyboard;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(screen);
        code = new EditText(screen);
        layout.addView(code);
        // With attach set to true, inflate returns the parent layout, so root is the LinearLayout
        // and its lookups reach both the field and the keys.
        root = screen.getLayoutInflater().inflate(R.layout.stock_keyboard_layout, layout, true);
        screen.setContentView(layout);
        // The controller is bound to the code field, which receives the typed characters.
        keyboard = new KeyboardController(root, screen, code);
        keyboard.setCallback(new KeyboardController.KeyboardCallback() {
            public void onButton1() { calls.add("1"); }
            public void onButton2() { calls.add("2"); }
            public void onButton3() { calls.add("3"); }
            public void onButton4() { calls.add("4"); }
            public void onHide() { calls.add("hide"); }
            public void onAction() { calls.add("action"); }
        });
    }

    private void press(int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void keysTypeAStockCode() {
        keyboard.showKeyboard(code);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_keyboard).getVisibility());
        // Each key adds its text, so "6", "0", "000" and "1" build "600001".
        press(R.id.keyboard_middle_button_6);
        press(R.id.keyboard_middle_button_0);
        press(R.id.keyboard_middle_button_000);
        press(R.id.keyboard_middle_button_1);
        assertEquals("600001", code.getText().toString());
        // right_button_2 fires onAction and left_button_3 fires onButton3; the digits before them
        // called no callback.
        press(R.id.keyboard_right_button_2);
        press(R.id.keyboard_left_button_3);
        assertEquals("[action, 3]", calls.toString());
    }

    @Test
    public void deleteRemovesTheCharacterBeforeTheCursor() {
        code.setText("123");
        code.setSelection(2);
        // right_button_1 deletes the character before the cursor: at 2, "123" loses the "2".
        press(R.id.keyboard_right_button_1);
        assertEquals("13", code.getText().toString());
        // With the cursor at 0 there is nothing before it, so the text stays as it was.
        code.setSelection(0);
        press(R.id.keyboard_right_button_1);
        assertEquals("13", code.getText().toString());
        // digits and the dot go in at the cursor
        code.setSelection(1);
        // left_button_5 inserts "." at the cursor, between the 1 and the 3.
        press(R.id.keyboard_left_button_5);
        assertEquals("1.3", code.getText().toString());
    }

    @Test
    public void threeZerosGoAtTheEnd() {
        code.setText("12");
        code.setSelection(0);
        // The cursor is at 0, yet the three zeros land after "12".
        press(R.id.keyboard_middle_button_000);
        assertEquals("12000", code.getText().toString());
    }

    @Test
    public void closeHidesTheKeyboard() {
        keyboard.showKeyboard(code);
        press(R.id.keyboard_middle_button_close);
        assertEquals(View.GONE, root.findViewById(R.id.fl_keyboard).getVisibility());
        assertTrue(calls.contains("hide"));
    }

    @Test
    public void actionButtonNamesTheTradeMode() {
        Button action = (Button) root.findViewById(R.id.keyboard_right_button_2);
        // Index 0 is unused; null marks modes that leave the label alone, which the "?" preset
        // reveals.
        String[] expected = {null, "买入", "卖出", null, null, "担保买入", "担保卖出", "融资买入", "融券卖出", "买入", "卖出"};
        for (int mode = 1; mode <= 10; mode++) {
            action.setText("?");
            keyboard.setActionButtonMode(mode);
            assertEquals("mode " + mode, expected[mode] == null ? "?" : expected[mode], action.getText().toString());
        }
    }
}
