/*
 * Checks the review prompt on Home: it stays hidden for the first four starts, from the fifth it
 * takes the place of the more-apps button, tapping it opens a view intent, and after that it stays
 * hidden, also on later starts. Because start() drops the app's singletons every time, the start
 * count that reaches five is kept somewhere that outlives them.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewPopupTest {

    private ActivityController<Home> start() throws Exception {
        Phone.freshStart();
        return Robolectric.buildActivity(Home.class).setup().visible();
    }

    private void assertReviewButtonShows(Home home, boolean shows) {
        // The review button is shown when the container holds exactly one child; meanwhile the
        // more-apps button is INVISIBLE, so it keeps its space.
        assertEquals(shows ? 1 : 0, ((ViewGroup) home.findViewById(R.id.mForReviewPopup)).getChildCount());
        assertEquals(shows ? View.INVISIBLE : View.VISIBLE, home.findViewById(R.id.mBlackButtonMoreApps).getVisibility());
    }

    @Test
    public void fromTheFifthStartAReviewButtonStandsInForMoreAppsUntilTapped() throws Exception {
        // Starts one to four: no review button.
        for (int i = 1; i <= 4; i++) {
            assertReviewButtonShows(start().get(), false);
        }
        ActivityController<Home> controller = start();
        Home home = controller.get();
        assertReviewButtonShows(home, true);
        View review = ((ViewGroup) home.findViewById(R.id.mForReviewPopup)).getChildAt(0);
        assertEquals(R.drawable.review_popup_bg_gray, shadowOf(review.getBackground()).getCreatedFromResId());

        review.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://go.applist-host.example/aledflashfree", opened.getDataString());
        // Pausing and resuming stands for coming back from the store; the button must be gone
        // afterwards.
        controller.pause().resume(); // back from the store
        assertReviewButtonShows(home, false);
        // A sixth start does not bring the button back.
        assertReviewButtonShows(start().get(), false);
    }
}
