/*
 * Opens AboutActivity, checks the version it shows, then follows its instructions entry into
 * InstructionsActivity and checks that two of the instruction texts are on screen.
 */
package com.telroro.chinesepoker.ui;

import static com.telroro.chinesepoker.ui.SignInActivityTest.click;
import static com.telroro.chinesepoker.ui.SignInActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheInstructions() throws Exception {
        // setup drives the activity through its create, start and resume steps, so its views are
        // filled before they are read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.text_side)).getText().toString());

        // Robolectric starts no activity itself, so the intent recorded by the click is built by
        // hand into the next screen.
        click(about, R.string.layout_instructions);
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, next)
                .setup().get();
        View root = instructions.getWindow().getDecorView();
        // findText walks the decor view for a view showing the given string and returns null when
        // none does.
        assertNotNull(findText(root, instructions.getString(R.string.instructions_goal_title)));
        assertNotNull(findText(root, instructions.getString(R.string.instructions_scoring)));
    }
}
