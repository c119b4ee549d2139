/*
 * Starts DeclareFragmentActivity under Robolectric with a "name_Mark" extra and checks its header
 * bar. Some text view in the header other than the back control must show that name, and clicking
 * the back control must finish the activity.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The corporate-action declaration holder: a trade page screen named by its extras. */
@RunWith(RobolectricTestRunner.class)
public class DeclareFragmentActivityTest {

    @Test
    public void showsItsNameAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeclareFragmentActivity.class);
        intent.putExtra("name_Mark", "行为申报");
        DeclareFragmentActivity screen = Robolectric.buildActivity(DeclareFragmentActivity.class, intent).setup().get();
        ViewGroup header = screen.findViewById(R.id.mainmenu_upbar);
        // findViewWithTag(0) boxes the 0 to an Integer and matches by equals, so only a view
        // tagged with Integer 0 counts. If no such view exists, back is null and the click further
        // down throws.
        View back = header.findViewWithTag(0);
        boolean titled = false;
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            // The |= keeps titled true once any child matched. Excluding back stops the back
            // control's own text from passing as the title.
            titled |= child != back && child instanceof TextView && "行为申报".contentEquals(((TextView) child).getText());
        }
        assertTrue(titled);
        back.performClick();
        assertTrue(screen.isFinishing());
    }
}
