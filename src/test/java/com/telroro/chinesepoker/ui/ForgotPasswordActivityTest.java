/*
 * Opens the forgot-password screen through the sign-in form's link and fills it with the form
 * helpers of the sign-in tests. One test requests the password once by e-mail and once by user
 * name, each answered by a toast; the other checks the alerts shown for an empty field and for an
 * unknown account, and that neither of them shows a toast.
 */
package com.telroro.chinesepoker.ui;

import static com.telroro.chinesepoker.ui.SignInActivityTest.assertResolvesTo;
import static com.telroro.chinesepoker.ui.SignInActivityTest.click;
import static com.telroro.chinesepoker.ui.SignInActivityTest.followLink;
import static com.telroro.chinesepoker.ui.SignInActivityTest.shownAlert;
import static com.telroro.chinesepoker.ui.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Compared only against the first request; the second success is checked by the toast count
     * reaching 2.
     */
    private static final String SENT = "Password sent to your email account.";

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.register("alice", "secret1", null);
    }

    @Test
    public void sendsThePasswordByEmailOrByUsername() throws Exception {
        ForgotPasswordActivity screen = openFromSignIn();

        type(screen, R.id.text_username, "alice@example.com");
        click(screen, R.string.layout_submit);
        assertEquals(SENT, ShadowToast.getTextOfLatestToast());
        type(screen, R.id.text_username, "alice");
        click(screen, R.string.layout_submit);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anEmptyFieldAndAnUnknownAccountGetTheirMessages() throws Exception {
        ForgotPasswordActivity screen = openFromSignIn();

        type(screen, R.id.text_username, "");
        click(screen, R.string.layout_submit);
        assertEquals(screen.getString(R.string.error_forgot_password), shownAlert());
        type(screen, R.id.text_username, "nobody");
        click(screen, R.string.layout_submit);
        // The unknown name is echoed back inside the alert's text.
        assertEquals("No account has the name or email nobody", shownAlert());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Through the sign-in form's "Forgot your password?" link. */
    private static ForgotPasswordActivity openFromSignIn() throws Exception {
        Intent link = followLink(SignInActivityTest.launch(), R.id.forgot_password);
        // The link's intent must resolve to the screen before the screen is built from that same
        // intent, so a link pointing elsewhere fails here.
        assertResolvesTo(ForgotPasswordActivity.class, link);
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, link)
                .setup().get();
        TestServer.settle();
        return screen;
    }
}
