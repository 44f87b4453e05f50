/*
 * Reaches the system hardware service through reflection, since ServiceManager and
 * IHardwareService are not public API. It caches the service object and its two flashlight methods
 * in one lazily built instance. Every reflection failure propagates to the caller as an exception.
 */
package ch.garmevio.ledflashlight.core.hardware;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The LED of old Motorola phones, switched through the hidden flashlight calls of the system's
 * hardware service. Where the phone has no such service, getInstance throws.
 */
public class MotorolaDroidLed {

	private static MotorolaDroidLed mInstance;

	private Object mHardwareService;
	private Method mSetFlashlightEnabled;
	private Method mGetFlashlightEnabled;

	public static synchronized MotorolaDroidLed getInstance() throws Exception {
		if (mInstance == null)
			mInstance = new MotorolaDroidLed();
		return mInstance;
	}

	private MotorolaDroidLed() throws Exception {
		Class<?> serviceManager = Class.forName("android.os.ServiceManager");
		// getService is static, hence the null receiver; a null binder means no service is
		// registered by that name.
		Object binder = serviceManager.getMethod("getService", String.class).invoke(null, "hardware");
		if (binder == null)
			throw new Exception("No hardware service");
		Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
		// asInterface wraps the binder in a proxy whose class carries the flashlight methods
		// looked up next.
		mHardwareService = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
		mSetFlashlightEnabled = mHardwareService.getClass().getMethod("setFlashlightEnabled", boolean.class);
		mGetFlashlightEnabled = mHardwareService.getClass().getMethod("getFlashlightEnabled");
	}

	public boolean isEnabled() throws Exception {
		// The Object result of invoke is cast to Boolean and unboxed.
		return (Boolean) mGetFlashlightEnabled.invoke(mHardwareService);
	}

	public void enable(boolean on) throws Exception {
		mSetFlashlightEnabled.invoke(mHardwareService, on);
	}
}
