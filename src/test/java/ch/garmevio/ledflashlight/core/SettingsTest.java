/*
 * Checks that what the settings screen writes is what Settings' static getters and Home's
 * requested orientation read back, and the rule by which the first start fixes a phone's
 * orientation. Every test starts with new singletons and a back camera with a torch.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.view.Surface;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        Phone.freshStart();
        Phone.backCameraWithTorch();
    }

    private int homeOrientation() {
        // The requested orientation is already set once setup() has run, so the window need not be
        // made visible.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        return home.getRequestedOrientation();
    }

    @Test
    public void whatTheUserSetsIsWhatHomeReads() {
        // The first start fixes this portrait phone to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, homeOrientation()); // the first start's
        Settings settings = Robolectric.buildActivity(Settings.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView options = settings.getListView();
        // Five rows: the positions clicked below depend on this order.
        assertEquals(5, options.getAdapter().getCount());
        // From the top: light on start-up, auto turn-off, sound, always portrait, always landscape
        options.performItemClick(null, 0, 0);
        ListPreference autoOff = (ListPreference) settings.findPreference("LightAutoTurnOff");
        // The fourth entry value makes getLightAutoTurnOff return 5.
        autoOff.setValue(autoOff.getEntryValues()[3].toString()); // "5 minutes" chosen in its list
        // Sound goes from on to off, portrait from the first start's on to off, and landscape from
        // off to on, so Home turns landscape.
        options.performItemClick(null, 2, 2);
        options.performItemClick(null, 3, 3);
        options.performItemClick(null, 4, 4);
        assertTrue(Settings.getLightOnStartup(mContext));
        assertEquals(5, Settings.getLightAutoTurnOff(mContext));
        assertFalse(Settings.getEnableSound(mContext));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, homeOrientation());

        // Portrait wins where both are set; with neither, the sensor decides
        options.performItemClick(null, 3, 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, homeOrientation());
        options.performItemClick(null, 3, 3);
        options.performItemClick(null, 4, 4);
        // Both now off, so the sensor decides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, homeOrientation());
    }

    @Test
    public void theFirstStartFixesAPhonesOrientationOnce() {
        homeOrientation();
        // The first start stored portrait as a setting.
        assertTrue(Settings.getAlwaysPortrait(mContext));
        Settings.setAlwaysPortrait(mContext, false);
        // Once cleared it is not set again, so a later start uses the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, homeOrientation());
        assertFalse(Settings.getAlwaysPortrait(mContext));
    }

    @Test
    @Config(qualifiers = "land")
    public void aPhoneThatIsLandscapeWhenUnturnedIsFixedToLandscape() {
        // Landscape with rotation 0 means the phone is landscape when unturned.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        homeOrientation();
        assertTrue(Settings.getAlwaysLandscape(mContext));
        assertFalse(Settings.getAlwaysPortrait(mContext));
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void aPhoneWithAKeyboardKeepsTheSensor() {
        // With a keyboard the first start fixes no orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, homeOrientation());
    }
}
