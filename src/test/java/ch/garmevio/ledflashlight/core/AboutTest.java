/*
 * Robolectric tests of the free edition's About screen. Each test starts the activity with a "Tab"
 * extra, then checks the selected tab or that tab's content and reads the intents its clicks
 * start. Store and list links are compared as whole strings.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private About start(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), About.class).putExtra("Tab", tab);
        // setup runs create, start and resume, so onCreate has built all tabs before the test
        // looks at them.
        return Robolectric.buildActivity(About.class, intent).setup().visible().get();
    }

    private void assertOpens(About about, String link) {
        // getNextStartedActivity takes the oldest recorded intent, so each assertOpens consumes
        // the intent of one click.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void opensOnTheTabThatHomeNames() {
        for (int tab = 0; tab < 3; tab++) {
            TabHost tabs = start(tab).findViewById(android.R.id.tabhost);
            assertEquals(tab, tabs.getCurrentTab());
            // After opening on each tab, switching to the next one, with 2 wrapping to 0, checks
            // that the tabs stay selectable.
            tabs.setCurrentTab((tab + 1) % 3);
            assertEquals((tab + 1) % 3, tabs.getCurrentTab());
        }
    }

    @Test
    public void feedbackOpensThisAppsStorePage() {
        About about = start(0);
        TextView feedback = about.findViewById(R.id.aboutbox_feedback_button);
        // The label carries the store name through the format argument of its string.
        assertTrue(feedback.getText().toString().contains("Google Play"));
        feedback.performClick();
        assertOpens(about, "http://go.applist-host.example/aledflashfree");
    }

    @Test
    public void moreAppsShowsTheListForThisLanguageAndDevice() {
        WebView list = start(1).findViewById(R.id.aboutbox_more_apps);
        // The language placeholder becomes "en" under the test's default locale; brand and device
        // are compared unencoded, so they must contain nothing Uri.encode would escape.
        assertEquals("http://www.applist-host.example/applist_en?android=1&bra=" + Build.BRAND + "&dev=" + Build.DEVICE,
                shadowOf(list).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheFreeEditionAndGetsThePro() {
        About about = start(2);
        assertEquals("LED Flashlight Free", ((TextView) about.findViewById(R.id.aboutbox_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutbox_version)).getText().toString());
        // Credits are matched by substring because the format string wraps the names in other
        // text.
        assertTrue(((TextView) about.findViewById(R.id.aboutbox_credits)).getText().toString().contains("Alex Marwood / Dana Kovrin"));
        assertEquals(View.GONE, about.findViewById(R.id.aboutbox_pro_thanks).getVisibility());
        View getPro = about.findViewById(R.id.aboutbox_get_pro);
        assertEquals(View.VISIBLE, getPro.getVisibility());
        // Clicking get-pro is expected to open the pro edition's store page.
        getPro.performClick();
        assertOpens(about, "http://go.applist-host.example/aledflashpro");
    }
}
