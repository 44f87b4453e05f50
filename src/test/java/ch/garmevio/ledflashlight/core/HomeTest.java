/*
 * Robolectric tests that drive the Home screen through taps and touches and check the torch,
 * screen light, colour picker, lock and navigation. Every test starts from the same set-up: the
 * Phone helper's fresh start and torch-capable back camera, AsyncTasks run inline, and each
 * MediaPlayer created is recorded. The main looper is run after actions whose effects are posted,
 * and assertions then read views, window brightness, logs and started intents.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import ch.garmevio.common.components.ColorPicker;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;
import ch.garmevio.ledflashlight.core.managers.LedLightManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Filled by the create listener in creation order, so index 0 is the first player created.
     */
    private final List<ShadowMediaPlayer> mSounds = new ArrayList<>();
    private ActivityController<Home> mController;
    private Home mHome;

    @Before
    public void startHome() throws Exception {
        Phone.freshStart();
        Phone.backCameraWithTorch();
        // Runs each AsyncTask on the calling thread, so background work finishes within the action
        // that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mSounds.add(shadow));
        mController = Robolectric.buildActivity(Home.class).setup().visible();
        mHome = mController.get();
        // Runs the tasks posted during start-up before any test acts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ledButtonSwitchesTheTorchAndDarkensTheOtherControls() {
        LedButton led = mHome.findViewById(R.id.mLedButton);
        Phone.tap(led);
        // Lets any work posted by the tap finish before the torch state and views are read.
        ShadowLooper.idleMainLooper();
        assertTrue(LedLightManager.getInstance(mHome).getLedLightState());
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.mFrame_Darkness).getVisibility());
        assertFalse(mHome.findViewById(R.id.mColorPicker).isEnabled());
        assertFalse(mHome.findViewById(R.id.mBlackButtonSettings).isEnabled());
        // The first LedStatistics line is the one logged by this switch-on: device group 0, one
        // camera, camera free, success.
        assertTrue(ShadowLog.getLogsForTag("LedStatistics").get(0).msg.contains("deviceGroup=0 cams=1 camBusy=false success=true"));

        Phone.tap(led);
        ShadowLooper.idleMainLooper();
        assertFalse(LedLightManager.getInstance(mHome).getLedLightState());
        assertEquals(View.GONE, mHome.findViewById(R.id.mFrame_Darkness).getVisibility());
        assertTrue(mHome.findViewById(R.id.mColorPicker).isEnabled());
        // Switching on and off plays one sound each, and each is its own player.
        assertEquals(2, mSounds.size());
        assertEquals(R.raw.onoff, mSounds.get(0).getSourceResId());
    }

    private float brightness() {
        // A negative value means the window follows the system brightness; the screen light
        // overrides it.
        return mHome.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void screenLightFillsTheScreenDimsWithTheBarAndCloses() {
        float before = brightness();
        Phone.tap(mHome.findViewById(R.id.mScreenLightButton));
        ShadowLooper.idleMainLooper();
        View frame = mHome.findViewById(R.id.mFrame_ScreenLight);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) frame.getBackground()).getColor());
        // Opening the screen light sets the window to full brightness.
        assertEquals(1.0f, brightness(), 0f);

        SmartSeekBar bar = mHome.findViewById(R.id.mSmartSeekBar);
        // Clicks on the light frame toggle the brightness bar, hiding it and then showing it
        // again.
        frame.performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        frame.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Phone.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        // A touch in the middle of the bar gives half brightness.
        assertEquals(0.5f, brightness(), 0.001f);
        Phone.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2f);
        // Dragging to the right edge reaches 0.01, so brightness falls as the finger moves right,
        // and that end stays above zero.
        assertEquals(0.01f, brightness(), 0f);

        // A release outside the close image keeps the light on
        View close = mHome.findViewById(R.id.mScreenLightClose);
        Phone.touch(close, MotionEvent.ACTION_DOWN, 1, 1);
        // The release lands 5 pixels past the close image's right edge.
        Phone.touch(close, MotionEvent.ACTION_UP, close.getWidth() + 5, 1);
        assertEquals(View.VISIBLE, frame.getVisibility());
        Phone.tap(close);
        assertEquals(View.GONE, frame.getVisibility());
        // Closing restores the brightness the window had before the light opened.
        assertEquals(before, brightness(), 0f);

        Phone.tap(mHome.findViewById(R.id.mScreenLightButton));
        // Back closes an open screen light instead of finishing the activity.
        mHome.onBackPressed();
        assertEquals(View.GONE, frame.getVisibility());
        assertFalse(mHome.isFinishing());
    }

    /** Touches the palette's block (column, row) of three by three; the picker samples 0.8 cm left of and 0.3 cm above the finger. */
    private void touchPalette(int column, int row) {
        ColorPicker picker = mHome.findViewById(R.id.mColorPicker);
        // The palette is the centred square of the picker's shorter side, with a 10% inset on each
        // edge.
        int side = Math.min(picker.getWidth(), picker.getHeight());
        int inset = (int) (side * 0.1f);
        DisplayMetrics metrics = new DisplayMetrics();
        mHome.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Block centres lie at 1/6, 3/6 and 5/6 of the inner side; e.g. side 600 gives inset 60
        // and inner 480, so column 2 sits at 60 + 400 = 460, plus the 0.8 cm offset, about 50 px
        // at 160 dpi.
        float x = (picker.getWidth() - side) / 2f + inset + (side - 2 * inset) * (column * 2 + 1) / 6f + 0.8f / 2.54f * metrics.xdpi;
        float y = (picker.getHeight() - side) / 2f + inset + (side - 2 * inset) * (row * 2 + 1) / 6f + 0.3f / 2.54f * metrics.ydpi;
        Phone.touch(picker, MotionEvent.ACTION_DOWN, x, y);
        Phone.touch(picker, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void paletteColoursTheScreenLightButtonUnlessLocked() {
        ScreenLightButton screen = mHome.findViewById(R.id.mScreenLightButton);
        LockerButton locker = mHome.findViewById(R.id.mLockerButton);
        // Block (0,0) is expected to give red, (0,1) green and (2,0) yellow.
        touchPalette(0, 0);
        assertEquals(Color.RED, screen.getColor());

        Phone.tap(locker);
        assertEquals(2, locker.getState());
        touchPalette(0, 1);
        // Still red, because a locked picker ignores the palette.
        assertEquals(Color.RED, screen.getColor());

        // A tap on the locked picker unlocks it through the lock button
        Phone.tap(mHome.findViewById(R.id.mColorPicker));
        assertEquals(1, locker.getState());
        touchPalette(0, 1);
        assertEquals(Color.GREEN, screen.getColor());
    }

    @Test
    public void pickedColourLockAndSelectorSurviveARestartAndARotation() {
        touchPalette(2, 0);
        Phone.tap(mHome.findViewById(R.id.mLockerButton));
        PointF selector = ((ColorPicker) mHome.findViewById(R.id.mColorPicker)).getSelectorPosition();

        Configuration landscape = new Configuration(mHome.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        View oldPicker = mHome.findViewById(R.id.mColorPicker);
        // Across the orientation change the same Home instance must remain while its views are
        // rebuilt, so colour and lock have to survive that rebuild.
        mController.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        assertTrue(mController.get() == mHome && mHome.findViewById(R.id.mColorPicker) != oldPicker);
        assertEquals(Color.YELLOW, ((ScreenLightButton) mHome.findViewById(R.id.mScreenLightButton)).getColor());
        assertEquals(2, ((LockerButton) mHome.findViewById(R.id.mLockerButton)).getState());

        // A full teardown and a brand-new activity check that colour, lock and selector come back
        // from stored state.
        mController.pause().stop().destroy();
        mHome = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.YELLOW, ((ScreenLightButton) mHome.findViewById(R.id.mScreenLightButton)).getColor());
        assertEquals(2, ((LockerButton) mHome.findViewById(R.id.mLockerButton)).getState());
        PointF restored = ((ColorPicker) mHome.findViewById(R.id.mColorPicker)).getSelectorPosition();
        // The restored selector may differ by up to 0.02 in each coordinate.
        assertEquals(selector.x, restored.x, 0.02f);
        assertEquals(selector.y, restored.y, 0.02f);
    }

    private void assertStarted(Class<?> screen, int tab) {
        Intent started = shadowOf(mHome).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // -1 is the default when no "Tab" extra is set, so Settings launches are expected to carry
        // none.
        assertEquals(tab, started.getIntExtra("Tab", -1));
    }

    @Test
    public void smallButtonsAndMenuOpenTheirScreens() {
        Phone.tap(mHome.findViewById(R.id.mBlackButtonSettings));
        assertStarted(Settings.class, -1);
        Phone.tap(mHome.findViewById(R.id.mBlackButtonMoreApps));
        assertStarted(About.class, 0);

        Menu menu = new RoboMenu(mHome);
        assertTrue(mHome.onCreateOptionsMenu(menu));
        mHome.onPrepareOptionsMenu(menu);
        // Four items: feedback, more apps, about and settings.
        assertEquals(4, menu.size());
        assertTrue(menu.findItem(R.id.menu_home_feedback).isVisible());
        assertTrue(menu.findItem(R.id.menu_home_more_apps).isVisible());
        // Menu feedback and the more-apps black button both open About on tab 0, while the menu's
        // more apps opens tab 1.
        mHome.onOptionsItemSelected(menu.findItem(R.id.menu_home_feedback));
        assertStarted(About.class, 0);
        mHome.onOptionsItemSelected(menu.findItem(R.id.menu_home_more_apps));
        assertStarted(About.class, 1);
        mHome.onOptionsItemSelected(menu.findItem(R.id.menu_home_about));
        assertStarted(About.class, 2);
        mHome.onOptionsItemSelected(menu.findItem(R.id.menu_home_settings));
        assertStarted(Settings.class, -1);
    }
}
