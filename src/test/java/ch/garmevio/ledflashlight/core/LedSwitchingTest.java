/*
 * Drives Home on a simulated phone and checks how LedLightManager switches the LED: taps on the
 * LED button, device-group detection, the dialogs that explain why the LED stays off, lighting at
 * start-up or from the widget, auto turn-off, and releasing the camera when Home is left. Each
 * test first drops the app's singletons and clears the camera flags, then sets up the camera and
 * model through Phone, and only then starts Home. Assertions read the manager from its static
 * mInstance field, so they see the same object Home uses. ShadowPhoneCamera is active only in the
 * tests whose @Config names it.
 */
package ch.garmevio.ledflashlight.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import ch.garmevio.ledflashlight.core.managers.CameraPreview;
import ch.garmevio.ledflashlight.core.managers.DeviceDetector;
import ch.garmevio.ledflashlight.core.managers.LedLightManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LedSwitchingTest {

    /** A phone's camera service: no camera without a back camera, a busy one can't be opened, a failing one refuses parameters. */
    @Implements(Camera.class)
    public static class ShadowPhoneCamera extends ShadowCamera {
        /**
         * When set, open(int) throws the way a camera held by another app does; it is static so a
         * test can set it before Home opens the camera, and freshStart clears it.
         */
        static boolean sBusy;
        /**
         * When set, setParameters throws, so a test can make switching the torch off fail after it
         * has been lit.
         */
        static boolean sFailing;

        @Implementation
        protected static Camera open() {
            // Delegating keeps the no-camera and busy rules the same for both ways of opening.
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            // Without a Phone.backCamera call no CameraInfo exists, the count is 0 and null comes
            // back; ledButtonTellsWhyTheLedStaysOff expects NO_CAMERA for this case.
            if (getNumberOfCameras() == 0) {
                return null;
            }
            // The busy check comes after the count, so a phone with no camera reports no camera
            // even while sBusy is set.
            if (sBusy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            if (sFailing) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /**
     * Application context, used to write settings and to read the expected resource strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        // Without this, the manager from an earlier test would carry over its device group and
        // camera.
        Phone.freshStart();
        ShadowPhoneCamera.sBusy = false;
        ShadowPhoneCamera.sFailing = false;
        // Runs each AsyncTask on the calling thread, so background work has ended by the time
        // execute returns; the auto-off tests replace this executor with their own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() runs create, start and resume; idling afterwards runs the messages Home posts while
     * it starts.
     */
    private Home startHome(Intent intent) {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The manager as Home holds it (it keeps the latest caller's context). */
    private LedLightManager manager() throws Exception {
        // Reads the private static field by reflection; it is null until Home has created the
        // manager.
        Field instance = LedLightManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        return (LedLightManager) instance.get(null);
    }

    @Test
    public void ledSwitchesOnEachDeviceGroupWithATorch() throws Exception {
        // Each row holds a manufacturer, a model and the device group that model must be detected
        // as.
        String[][] phones = {{"samsung", "gt-i9300", "0"}, {"lge", "lg-p970", "2"},
                {"samsung", "gt-i9100", "4"}, {"samsung", "yp-g70", "11"}};
        Phone.backCameraWithTorch();
        for (String[] phone : phones) {
            // A new manager per row makes the group be detected again for this model; the camera
            // info from the line above stays in place across rows.
            Phone.freshStart();
            Phone.model(phone[0], phone[1]);
            Home home = startHome(null);
            View led = home.findViewById(R.id.mLedButton);
            Phone.tap(led);
            // The model is the assertion message, so a failure names the row.
            assertEquals(phone[1], Integer.parseInt(phone[2]), manager().getDeviceGroup());
            // Group 2 lights the torch only once its preview surface exists; no real surface is
            // ever created here, so the test calls surfaceCreated on each registered callback by
            // hand.
            if (manager().getDeviceGroup() == 2) {
                // The preview group lights the torch once the preview surface is ready
                assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
                CameraPreview preview = CameraPreview.getInstance(home);
                SurfaceHolder holder = preview.getHolder();
                for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
            // From here every group must behave alike: the torch is on and the manager reports it.
            assertEquals(phone[1], Camera.Parameters.FLASH_MODE_TORCH, Phone.flashMode());
            assertTrue(phone[1], manager().getLedLightState());
            // A second tap on the same button switches the torch off again.
            Phone.tap(led);
            assertEquals(phone[1], Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
            assertFalse(phone[1], manager().getLedLightState());
        }
    }

    /**
     * Starts a new Home, taps its LED button and returns the text of the newest alert dialog.
     */
    private String tapLedForMessage() {
        Phone.tap(startHome(null).findViewById(R.id.mLedButton));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    @Config(shadows = ShadowPhoneCamera.class)
    public void ledButtonTellsWhyTheLedStaysOff() throws Exception {
        // No back camera has been added yet, so opening finds no camera.
        assertEquals(LedLightManager.NO_CAMERA, tapLedForMessage());

        Phone.freshStart();
        Phone.backCameraWithTorch();
        // The camera info added above stays, so only the busy flag makes opening fail.
        ShadowPhoneCamera.sBusy = true;
        assertEquals(LedLightManager.CAMERA_BUSY, tapLedForMessage());

        Phone.freshStart();
        ShadowPhoneCamera.sBusy = false;
        // The camera still offers a torch, yet this model gets the no-LED message: for it the
        // model decides over the camera's flash modes.
        Phone.model("samsung", "gt-i9000");
        assertEquals(mContext.getString(R.string.no_led_body), tapLedForMessage());
        // The light must stay off after that message.
        assertFalse(manager().getLedLightState());

        // A flash without torch on an FIH phone is Motorola's LED interface, which this phone lacks
        Phone.freshStart();
        // A flash that offers only off and on, with no torch mode.
        Phone.backCamera(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON);
        Phone.model("fih", "a phone");
        assertEquals(mContext.getString(R.string.no_led_body), tapLedForMessage());
        // Group 8 is checked after the dialog, showing the message comes from that group's path.
        assertEquals(8, manager().getDeviceGroup());
    }

    @Test
    public void deviceTablesPassTheirSelfCheck() {
        // The detector's self-check reports its result in a dialog; the test expects the exact
        // success text.
        DeviceDetector.test(startHome(null));
        assertEquals("All tests successfully passed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lightOnStartupSwitchesTheLedOnShortlyAfterTheStart() throws Exception {
        Phone.backCameraWithTorch();
        // Stored before the start, so Home finds the setting while it starts.
        Settings.setLightOnStartup(mContext, true);
        startHome(null);
        // Advances the main looper's clock by 100 ms and runs what falls due, so the delayed
        // switch-on must come within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(manager().getLedLightState());
    }

    @Test
    public void theWidgetSwitchesTheLedOnAfter500msOnGroup6AndWarns() throws Exception {
        Phone.backCameraWithTorch();
        // A model detected as group 6, as the last assertion checks.
        Phone.model("samsung", "sph-p100");
        // The extras a widget start carries, including the request for the warning dialog.
        startHome(new Intent(mContext, Home.class).putExtra(Home.EXTRA_STARTED_BY_WIDGET, true)
                .putExtra(Home.EXTRA_WIDGET_TURNS_LIGHT_MODEL_WARNING, true));
        assertEquals(mContext.getString(R.string.widget_turns_light_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // At 100 ms the LED is still off and at 500 ms it is on, so the widget's delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(manager().getLedLightState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(manager().getLedLightState());
        assertEquals(6, manager().getDeviceGroup());
    }

    @Test
    public void aFailedStartupLightIsSwitchedOffTheFirstTimeAndLightsTheScreenLater() throws Exception {
        // No flash modes are given, so the start-up light cannot be lit.
        Phone.backCamera(); // a camera without a flash
        Settings.setLightOnStartup(mContext, true);
        startHome(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first failure clears the start-up setting.
        assertFalse(Settings.getLightOnStartup(mContext));

        // Second start, again with the setting on and the same flashless camera.
        Phone.freshStart();
        Settings.setLightOnStartup(mContext, true);
        Home home = startHome(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This time the setting survives and the screen light is shown in place of the LED.
        assertTrue(Settings.getLightOnStartup(mContext));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mFrame_ScreenLight).getVisibility());
    }

    @Test
    public void autoOffSwitchesTheLightsOffAndClosesHome() throws Exception {
        Phone.backCameraWithTorch();
        // One minute of auto turn-off, stored as a string the way the settings list keeps it.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("LightAutoTurnOff", "1").commit();
        // The minutes pass at once: the timers' sleep is interrupted
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread.currentThread().interrupt();
            task.run();
            Thread.interrupted();
        });
        Home home = startHome(null);
        Phone.tap(home.findViewById(R.id.mLedButton));
        assertTrue(manager().getLedLightState());
        // Runs what the finished timer posted back to the main thread: the LED goes off and Home
        // finishes.
        ShadowLooper.idleMainLooper();
        assertFalse(manager().getLedLightState());
        assertTrue(home.isFinishing());

        // Second case: the screen light ends the same way under its own timer.
        home = startHome(null);
        Phone.tap(home.findViewById(R.id.mScreenLightButton));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.mFrame_ScreenLight).getVisibility());
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPhoneCamera.class)
    public void aCameraFailingAtSwitchOffStillLetsTheCpuSleep() throws Exception {
        Phone.backCameraWithTorch();
        Home home = startHome(null);
        Phone.tap(home.findViewById(R.id.mLedButton));
        // The manager's private CPU wake lock, read by reflection; it is held while the LED is
        // lit.
        Field wakeLock = LedLightManager.class.getDeclaredField("mWakeLockCpu");
        wakeLock.setAccessible(true);
        assertTrue(((PowerManager.WakeLock) wakeLock.get(manager())).isHeld());
        // From now on switching off makes setParameters throw.
        ShadowPhoneCamera.sFailing = true;
        Phone.tap(home.findViewById(R.id.mLedButton));
        assertFalse(manager().getLedLightState());
        // The wake lock must be released even though setting the parameters failed.
        assertFalse(((PowerManager.WakeLock) wakeLock.get(manager())).isHeld());
    }

    /** Gives background work up to five seconds to get done. */
    private static boolean soon(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, so five seconds; each round idles the main looper so results
        // posted from background threads get run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout returns false.
        return done.getAsBoolean();
    }

    @Test
    public void leavingHomeIsNotHeldBackByTheAutoOffTimers() throws Exception {
        Phone.backCameraWithTorch();
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("LightAutoTurnOff", "1").commit();
        // Timers now run on background threads and really sleep their minute; if leaving Home
        // waited for them, soon's five-second limit would fail.
        ShadowPausedAsyncTask.overrideExecutor(null); // the phone's own executors: each timer sleeps its minute
        Home home = startHome(null);
        Phone.tap(home.findViewById(R.id.mLedButton));
        home.onBackPressed();
        assertTrue(soon(() -> Camera.Parameters.FLASH_MODE_OFF.equals(Phone.flashMode())));

        Phone.freshStart();
        // The controller is kept so the test can send userLeaving later.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup().visible();
        Phone.tap(controller.get().findViewById(R.id.mLedButton));
        Phone.tap(controller.get().findViewById(R.id.mLedButton));
        // Read after the LED has been switched on and off again; this camera object must be
        // released once the user leaves.
        Camera camera = camera();
        Phone.tap(controller.get().findViewById(R.id.mScreenLightButton));
        // Leaving through the user-leave hint with the screen light and its timer running.
        controller.userLeaving();
        assertTrue(soon(() -> shadowOf(camera).isReleased()));
    }

    private Camera camera() throws Exception {
        // The manager's private camera field, read by reflection.
        Field camera = LedLightManager.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(manager());
    }

    @Test
    public void leavingHomeSwitchesTheLedOffAndReleasesTheCamera() throws Exception {
        Phone.backCameraWithTorch();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup().visible();
        Phone.tap(controller.get().findViewById(R.id.mLedButton));
        Camera camera = camera();
        // No looper idling follows: the LED goes off and the camera is released within the back
        // press.
        controller.get().onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
        assertTrue(shadowOf(camera).isReleased());
        // The manager also clears its field once the camera is released.
        assertNull(camera());

        // The same check for a user leaving Home in place of pressing back.
        controller = Robolectric.buildActivity(Home.class).setup().visible();
        Phone.tap(controller.get().findViewById(R.id.mLedButton));
        camera = camera();
        controller.userLeaving();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.flashMode());
        assertTrue(shadowOf(camera).isReleased());
    }
}
