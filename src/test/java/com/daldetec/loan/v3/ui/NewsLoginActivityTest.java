package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login in the new-user flow: after login the new-user check picks the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoginActivityTest {

    @Test
    public void newUserLandsOnTheNewUserMainScreen() throws Exception {
        LoanTestSupport.start();
        NewsLoginActivity activity = Robolectric.buildActivity(NewsLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit_text)).setText("13900139000");
        ((EditText) activity.findViewById(R.id.psd_edit_text)).setText("xyz67890");
        activity.findViewById(R.id.login_btn).performClick();

        // Login answers asynchronously. Peek leaves the started intent queued, so
        // getNextStartedActivity below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsMainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen closes itself after routing, so back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
