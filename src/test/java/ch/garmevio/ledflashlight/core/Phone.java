package ch.garmevio.ledflashlight.core;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone that TryIt and the tests run on: Robolectric's camera set up as a phone's back camera.
 */
public final class Phone {

    private Phone() {}

    /** A back camera whose flash has a torch mode. */
    public static void backCameraWithTorch() {
        backCamera(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void backCamera(String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes);
        camera.release();
    }

    /** The flash mode that the phone's camera holds now. */
    public static String flashMode() {
        Camera camera = Camera.open();
        String mode = camera.getParameters().getFlashMode();
        camera.release();
        return mode;
    }

    public static void model(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
    }

    /** The app's singletons outlive a test in Robolectric's class loader: a new start drops them. */
    public static void freshStart() throws Exception {
        for (String name : new String[] {"ch.garmevio.ledflashlight.core.managers.LedLightManager",
                "ch.garmevio.common.reviewpopup.ReviewPopupManager"}) {
            Field instance = Class.forName(name).getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A finger put down and lifted in the middle of the view. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
