/*
 * Switches a camera-flash LED on and off through one shared manager, choosing a driving strategy
 * by a device group that is either detected or given by the caller. setLedLightState is the
 * central path: it restarts the auto-off timer, opens the camera on a helper thread that
 * supportsTorch waits for, and probes the flash modes. It then picks the group, drives the camera
 * or vendor LED, records mState, holds or drops a partial CPU wake lock and notifies the change
 * listener. The camera, state, group and last error are instance fields shared by the public
 * methods, the autofocus and preview-ready callbacks, the auto-off task and the open thread.
 * Several groups call release() on switch-off, and the others keep the camera open until release()
 * is called.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.hardware.HtcLed;
import ch.garmevio.ledflashlight.core.hardware.MotorolaDroidLed;

import java.util.List;

public class LedLightManager
{
  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static final String NO_CAMERA = "Your device has no camera";
  /**
   * Both messages are stored as mLastError when no usable camera is found; any other failure falls
   * back to the no_led_body string resource.
   */
  public static final String CAMERA_BUSY = "Your camera is busy, perhaps another App uses it";

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static final int OPTION_REJECT_NOFLASHMODES_PHONES = 1;
  /**
   * These option values are bit flags and combine with |; for example OPTION_FORCE_CAMERA_RELEASE
   * | OPTION_NO_CALLBACK_EVENTS = 10 frees the camera on switch-off and skips the change listener.
   */
  public static final int OPTION_FORCE_CAMERA_RELEASE		  = 2;
  public static final int	OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT = 4;
  public static final int	OPTION_NO_CALLBACK_EVENTS		  = 8;

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static final int TORCH_SUPPORTED = 1;
  /**
   * Results of supportsTorch(): TORCH_NO_FLASH_MODES when the camera lists no flash modes at all,
   * and TORCH_NOT_SUPPORTED when the list lacks torch or the probe throws.
   */
  public static final int TORCH_NOT_SUPPORTED = 2;
  public static final int TORCH_NO_FLASH_MODES = 3;
  public String supportsTorchAsString()
  {
    // Runs a fresh probe rather than reading the cached value that getSupportsTorch returns, so it
    // may open the camera and block for up to five seconds.
    switch(supportsTorch())
    {
    case TORCH_SUPPORTED: return "TORCH_SUPPORTED";
    case TORCH_NOT_SUPPORTED: return "TORCH_NOT_SUPPORTED";
    case TORCH_NO_FLASH_MODES: return "TORCH_NO_FLASH_MODES";
    }
    return "...";
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private	boolean mState;
  /**
   * Last result of supportsTorch(); 0 until the first probe.
   */
  private int mSupportsTorch;
  /**
   * Group last chosen by setLedLightState; it holds the default 0 until the first call.
   */
  private int mDeviceGroup;
  /**
   * Camera count from Camera.getNumberOfCameras(), or -1 when that call throws.
   */
  private int	mNumberOfCams;
  private boolean mCamBusy;

  private	ViewGroup mPreviewLayout;
  private Context	mContext;
  private String	mLastError;
  /**
   * Written by the open thread and read on the caller's thread, hence volatile; null while no
   * camera is held.
   */
  private volatile Camera	mCamera;

  /**
   * Non-null only while an open attempt runs; the thread clears it itself when done, which is what
   * supportsTorch polls for.
   */
  private volatile OpenCameraThread mOpenCameraThread;
  private AutoTurnOffTask mAtotInstance;
  private LedLightStateChangeListener mChangeListener;
  private OnAutoOffListener mOnAutoOffListener;
  private PowerManager.WakeLock mWakeLockCpu;

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private static LedLightManager mInstance = null;
  public static LedLightManager getInstance(Context ctx)
  {
    // Double-checked creation of the shared instance. The context is replaced on every call, so
    // later resource lookups and preview creation use the most recent caller's context.
    if (mInstance == null) {
      synchronized (LedLightManager.class) {
        if (mInstance == null) {
          mInstance = new LedLightManager(ctx);
        }
      }
    }
    mInstance.mContext = ctx;

    return mInstance;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public LedLightManager(Context ctx)
  {
    // Only the wake lock is prepared here, using ctx directly; mContext is assigned only by
    // getInstance.
    initWakeLock(ctx);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void setPreviewLayout(ViewGroup layout)
  {
    // Moves the shared CameraPreview into the given layout. For the two preview groups with the
    // light on, the state is reapplied with OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT, which keeps
    // setLedLightState from calling back into this method.
    mPreviewLayout = layout;

    CameraPreview cp = CameraPreview.getInstance(mContext);
    // A view may have only one parent, so it is detached before addView; adding it while still
    // attached elsewhere would throw.
    removeCameraPreview();	// remove
    layout.addView(cp);		// and add again
    if ((mDeviceGroup == DeviceDetector.PREVIEW || mDeviceGroup == DeviceDetector.PREVIEW_RELEASE))
      if (mState)
        setLedLightState(mState, mDeviceGroup, OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void removeCameraPreview()
  {
    CameraPreview cp = CameraPreview.getInstance(mContext);
    try
    {
      if (cp != null) {
        ViewGroup parent = ((ViewGroup)cp.getParent());
        if (null!=parent && parent instanceof ViewGroup)
          parent.removeView(cp);
      }
    } catch (Exception e) {}
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean getLedLightState()
  {
    // Any exception, such as no open camera or a null flash mode, ends in false. Both torch and on
    // modes count as lit, since some groups use FLASH_MODE_ON.
    try {
      // Motorola Droid LED reports its own state
      if (mDeviceGroup == DeviceDetector.MOTOROLA)
        return MotorolaDroidLed.getInstance().isEnabled();
      // These groups cannot read the light state back from the camera
      if (mDeviceGroup == DeviceDetector.PREVIEW ||
          mDeviceGroup == DeviceDetector.PREVIEW_RELEASE ||
          mDeviceGroup == DeviceDetector.LOOP_AUTOFOCUS ||
          mDeviceGroup == DeviceDetector.LOOP_AUTOFOCUS_CANCEL ||
          mDeviceGroup == DeviceDetector.HTC_OLD)
        return mState;
      // Return camera's FlashMode
      Camera.Parameters params	= mCamera.getParameters();
      String mode	= params.getFlashMode();
      return mode.equals(Camera.Parameters.FLASH_MODE_TORCH) || mode.equals(Camera.Parameters.FLASH_MODE_ON);
    } catch (Exception e) {}

    return false;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private int supportsTorch()
  {
    // Opens the camera if needed and classifies its flash support, storing the result in
    // mSupportsTorch. If the camera is still null after the wait, getParameters throws and the
    // result is TORCH_NOT_SUPPORTED.
    try {
      if (mCamera == null)
      {
        openCameraAsync();
        for (int ii=0; ii < 100; ++ii)	// Max. 5 second, wait till the camera is opened on another thread
        {   if (mOpenCameraThread == null) break;
        // 100 polls of 50 ms give the five-second limit; the loop ends early once OpenCameraThread
        // has cleared its field.
        Thread.sleep(50);
        }
      }

      Camera.Parameters params = mCamera.getParameters();
      List<String> modes = params.getSupportedFlashModes();
      // A null or empty list marks a camera that reports no flash modes, kept apart from one that
      // only lacks torch.
      if (modes == null || modes.size() == 0) {
        mSupportsTorch = TORCH_NO_FLASH_MODES;
        return mSupportsTorch;
      }
      boolean supports = false;
      for (String s : modes)
        if (s.equals(Camera.Parameters.FLASH_MODE_TORCH)) supports = true;
      mSupportsTorch = supports ? TORCH_SUPPORTED : TORCH_NOT_SUPPORTED;
    }
    catch (Exception e) {
      mSupportsTorch = TORCH_NOT_SUPPORTED;
    }
    return mSupportsTorch;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public	int getSupportsTorch() {
    return mSupportsTorch;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public int getDeviceGroup() {
    return mDeviceGroup;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public int getNumberOfCams() {
    return mNumberOfCams;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean getCamBusy() {
    return mCamBusy;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean setLedLightState(boolean state) {
    // Default entry: the device group is detected and no options are set.
    return setLedLightState(state, DeviceDetector.PLEASE_DETECT, 0);
  }
  /**
   * Switches the LED and returns true when no error was recorded; getLastError gives the message
   * otherwise. Example: on a NORMAL device whose flash modes lack torch, detection turns the group
   * into AUTOFOCUS_RELEASE, so the light is driven by preview plus autofocus and the camera is
   * freed on switch-off.
   */
  public boolean setLedLightState(boolean state, int deviceType, int options)
  {
    // Notify AutoOff
    onLightTurned_forAutoOff(state);

    // Cleared first so the return value reflects this call only.
    mLastError = null;

    try
    {
      // Call supportsTorch() also to set mSupportsTorch
      int supports_torch_int = supportsTorch();

      // Throwable is caught so any failure of the count leaves -1, which matches neither branch
      // below; with no camera, the getParameters call then throws and the generic error applies.
      try { mNumberOfCams = Camera.getNumberOfCameras(); } catch (Throwable e) { mNumberOfCams = -1; }
      mCamBusy = false;

      // A null camera after the probe means the open failed. With cameras present that is read as
      // busy; with none, the device has no camera.
      if (mCamera == null)
      {
        if(mNumberOfCams > 0){	// if we've found cams, but open fails, then it is busy
          mCamBusy = true;
          mLastError = CAMERA_BUSY;
          throw new Exception();
        } else if(mNumberOfCams == 0) {
          mLastError = NO_CAMERA;
          throw new Exception();
        }
      }

      Camera.Parameters params	= mCamera.getParameters();
      int dev;
      if (deviceType == DeviceDetector.PLEASE_DETECT) {
        // OPTION_REJECT_NOFLASHMODES_PHONES makes a phone with no flash modes fail at once, with
        // the generic error message.
        if((options&OPTION_REJECT_NOFLASHMODES_PHONES) != 0 && supports_torch_int == TORCH_NO_FLASH_MODES)
          throw new Exception();

        // determine appropriate devicegroup
        dev = DeviceDetector.getDeviceGroup();

        // Detection is refined by the probe: NORMAL without torch takes the autofocus route, and
        // FIH_CHOICE becomes MOTOROLA without torch and PREVIEW otherwise, including when no flash
        // modes are listed.
        if (dev == DeviceDetector.NORMAL && supports_torch_int == TORCH_NOT_SUPPORTED )
          dev = DeviceDetector.AUTOFOCUS_RELEASE;

        if (dev == DeviceDetector.FIH_CHOICE)
            if(supports_torch_int == TORCH_NOT_SUPPORTED )
              dev = DeviceDetector.MOTOROLA;
            else dev = DeviceDetector.PREVIEW;
      } else {
        dev = deviceType; }

      // Stored before the hardware is driven, so getLedLightState and setPreviewLayout see the new
      // group even if the switch below throws.
      mDeviceGroup = dev;

      switch(dev)
      {
        case DeviceDetector.NORMAL:
        case DeviceDetector.NORMAL_RELEASE:
        case DeviceDetector.SGH_T589:
          if (state) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.startPreview();
            mCamera.setParameters(params); }
          else {
            // SGH_T589 clears the flash mode with null instead of FLASH_MODE_OFF, then both it and
            // NORMAL_RELEASE free the camera.
            if(dev==DeviceDetector.SGH_T589)
              params.setFlashMode(null); else
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            if(dev==DeviceDetector.NORMAL_RELEASE ||
                dev==DeviceDetector.SGH_T589) { release(); } }
          break;

        case DeviceDetector.PREVIEW:
        case DeviceDetector.PREVIEW_RELEASE:
          // Without a preview layout nothing is switched here, but mState still takes the
          // requested value below.
          if (mPreviewLayout != null)
          {
            // Reattaches the preview before switching on, unless this call already comes from
            // setPreviewLayout; mState still holds the old value there, so setPreviewLayout
            // recurses only when the light was already on.
            if (state && (options & OPTION_CALLED_FROM_SET_PREVIEW_LAYOUT) == 0)
              setPreviewLayout(mPreviewLayout);
            CameraPreview cp = CameraPreview.getInstance(mContext);
            cp.setCamera(mCamera);

            if (state)
            {
              // Torch mode is set directly only on a live surface; otherwise it is deferred to the
              // preview's ready callback.
              if (cp.isSurfaceCreated())
              {
                params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
              }
              else
              {
                // Set early because mCameraPreviewReadyOn lights the torch only while mState is
                // true.
                mState = true;	//overwrite later
                cp.setOnReadyCallback(mCameraPreviewReadyOn);
              }
            }
            else
            {
              // Switch-off errors are swallowed so that PREVIEW_RELEASE still frees the camera in
              // the finally block.
              try {
                if (cp.isSurfaceCreated())
                {
                  params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                  mCamera.setParameters(params);
                }
                else
                  cp.setOnReadyCallback(mCameraPreviewReadyOff);
              }
              catch (Exception e2) {}
              finally
              {
                if (dev == DeviceDetector.PREVIEW_RELEASE) release();
              }
            }
          }
          break;

        case DeviceDetector.AUTOFOCUS:
        case DeviceDetector.AUTOFOCUS_RELEASE:
          if(state)
          {	params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            mCamera.startPreview();
            mCamera.autoFocus(mEmpty);
          } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            // Errors from cancelAutoFocus are ignored so the preview still stops and the flash-off
            // parameters are applied.
            try{mCamera.cancelAutoFocus();}
            catch (Exception e) {}
            mCamera.stopPreview();
            mCamera.setParameters(params);
            if(dev == DeviceDetector.AUTOFOCUS_RELEASE) release(); }
          break;

        case DeviceDetector.LOOP_AUTOFOCUS:
          if(state)
          {
            // The loop groups use FLASH_MODE_ON rather than torch; the callback re-arms autofocus
            // while mState is true, and the chain stops once mState turns false.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(params);
            mCamera.startPreview();
            mCamera.autoFocus(mLoopFocus); }
          else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try{mCamera.cancelAutoFocus();}catch(Exception e){}
            mCamera.stopPreview();
            mCamera.setParameters(params); }
          break;

        case DeviceDetector.LOOP_AUTOFOCUS_CANCEL:
          if(state)
          {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(params);
            mCamera.startPreview();
            mCamera.autoFocus(mLoopFocusCancel); }
          else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try{mCamera.cancelAutoFocus();}catch(Exception e){}
            mCamera.stopPreview();
            mCamera.setParameters(params); }
          break;

        case DeviceDetector.MOTOROLA:
          // The Motorola LED is driven directly, without the camera parameters fetched above.
          MotorolaDroidLed droidled = MotorolaDroidLed.getInstance();
          droidled.enable(state);
          break;

        case DeviceDetector.THREAD_TRICK:
          // Switching on asks getInstance for a new thread bound to this camera, which also stops
          // any earlier loop. Switching off reuses the running thread, waits for its loop to end,
          // turns the flash off and then frees the camera.
          if (state)	// on
          {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(params);
            mCamera.startPreview();					// And we start the preview
            ThreadTrick.getInstance(mCamera, true).start();				// Start Autofocus loop
          }
          else { ThreadTrick.getInstance(mCamera, false).stopLight(); release(); }

          break;

        case DeviceDetector.INFINITY_FOCUS:
          if (state) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            // The current focus mode is kept so it can be restored if the camera rejects infinity
            // focus.
            String focusMode = params.getFocusMode();
            try {
              params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
              mCamera.setParameters(params);
            }catch(Exception e){
              params.setFocusMode(focusMode);
              mCamera.setParameters(params);
            }
            mCamera.startPreview();
            mCamera.autoFocus(mEmpty);
          }
          else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try{mCamera.cancelAutoFocus();}catch(Exception e){}
            mCamera.stopPreview();
            mCamera.setParameters(params);
            release(); }
          break;

        case DeviceDetector.NO_THREAD:
          if (state) {
            release();
            // This group reopens the camera synchronously on every switch-on and uses fresh
            // parameters from that instance.
            mCamera = Camera.open();
            params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.startPreview();
            mCamera.setParameters(params); }
          else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            release(); }
          break;

        case DeviceDetector.HTC_OLD:
          // A new HtcLed object is made per call; no camera is needed.
          HtcLed htcLed = new HtcLed();
          if (state) { htcLed.ledon(); } else { htcLed.ledoff(); }
          break;

        case DeviceDetector.NO_PHYSICAL_LED:
          // The message is set only when detection itself reports no LED, not when the caller
          // forced this group; without it the call returns true.
          if (DeviceDetector.getDeviceGroup() == DeviceDetector.NO_PHYSICAL_LED)
            mLastError = mContext.getString(R.string.no_led_body);
          break;

        default:
          break;
      }

      // OPTION_FORCE_CAMERA_RELEASE frees the camera on switch-off for groups that otherwise keep
      // it open.
      if(!state)
        if((options&OPTION_FORCE_CAMERA_RELEASE) != 0) release();
      // Recorded only after the hardware call succeeded; the catch below forces false instead.
      mState = state;

      // CPU Wakelock
      wakeLockCpu(mState);

    } catch (Exception e) {
      // A specific message set earlier is kept; otherwise the generic no-LED text is used. The
      // camera is freed only on a switch-off attempt, and the wake lock is dropped either way.
      if(mLastError == null) mLastError = mContext.getString(R.string.no_led_body);
      if(!state) release();
      mState = false;
      wakeLockCpu(false);
    }

    // Runs on both the success and the failure path and reports mState, unless
    // OPTION_NO_CALLBACK_EVENTS is set.
    if (mChangeListener != null && (options&OPTION_NO_CALLBACK_EVENTS) == 0) mChangeListener.onChanged(mState);

    return mLastError == null;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public String getLastError() {
    return mLastError;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void openCameraAsync() {
    // Starts at most one open attempt at a time, and none while a camera is held.
    if ((mCamera == null) && (mOpenCameraThread == null))
    {
      mOpenCameraThread = new OpenCameraThread();
      mOpenCameraThread.start(); }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private class OpenCameraThread extends Thread {
    /**
     * A failed Camera.open leaves mCamera null; clearing mOpenCameraThread afterwards signals the
     * waiting supportsTorch loop in either case.
     */
    @Override
    public void run() {
      if(mCamera == null) try {
        mCamera = Camera.open(); }
      catch (Exception e) { }

      mOpenCameraThread = null; }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void release()
  {
    // A second call does nothing, since mCamera is null after the first.
    if (mCamera != null)
    {
      try { mCamera.release(); } catch (Exception e) {}
      mCamera = null;
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void restartTimer_forAutoOff()
  {
    // Cancels the pending timer and starts a new full-length one from the current setting.
    onLightTurned_forAutoOff(false);
    onLightTurned_forAutoOff(true);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void onLightTurned_forAutoOff(boolean state)
  {
    // Switching on replaces any pending timer with a new one of the configured length; a setting
    // of 0 or less starts none and leaves a pending timer alone. Switching off cancels the pending
    // timer.
    if (state)
    {
      int minutes = Settings.getLightAutoTurnOff(mContext);
      if (minutes > 0)
      {
        // A previous task is flagged, so its onPostExecute does nothing, and its sleep is
        // interrupted. The timers run beside other tasks, which do not wait for them.
        if (mAtotInstance != null)
        {
          mAtotInstance.mCancelled = true;
          mAtotInstance.cancel(true);
        }
        mAtotInstance = new AutoTurnOffTask();
        mAtotInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, minutes);
      }
    }
    else if (mAtotInstance != null)
    {
      mAtotInstance.mCancelled = true;
      mAtotInstance.cancel(true);
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void setLedLightStateChangeListener(LedLightStateChangeListener l) {
    mChangeListener = l;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void setOnAutoOffListener(OnAutoOffListener l) {
    mOnAutoOffListener = l;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void initWakeLock(Context ctx)
  {
    // Without a PowerManager the lock stays null and wakeLockCpu does nothing.
    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    if (pm != null)
    {
      mWakeLockCpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LedTorch.WakeLock.Partial");
      // Not reference counted, so a single release undoes any number of acquires from repeated
      // switch-ons.
      mWakeLockCpu.setReferenceCounted(false);
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void wakeLockCpu(boolean lock)
  {
    if (mWakeLockCpu != null)
    {
      // Acquired with no timeout. It is held until the light is switched off or fails.
      if (lock) mWakeLockCpu.acquire();
      else mWakeLockCpu.release();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private Camera.AutoFocusCallback mEmpty = new Camera.AutoFocusCallback()
  {
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
      // nothing to do, the autofocus call itself is what matters
    }
  };

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback()
  {
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
      if (mState)	// keep refocusing while the light is on
        try{ mCamera.autoFocus(mLoopFocus); }catch(Exception e){}
    }
  };

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private Camera.AutoFocusCallback mLoopFocusCancel = new Camera.AutoFocusCallback()
  {
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
      if (mState)	// keep cancelling and refocusing while the light is on
      {
        // Any error ends the loop, since the callback is then not re-armed; the same holds for
        // mLoopFocus.
        try{
          mCamera.cancelAutoFocus();
          mCamera.autoFocus(mLoopFocusCancel);
        }catch(Exception e){}
      }
    }
  };

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private CameraPreview.ReadyCallback mCameraPreviewReadyOn = new CameraPreview.ReadyCallback()
  {  @Override
  public void onReady()
  {
    // Fires once the preview surface exists; the torch is lit only if the light was not switched
    // off in the meantime.
    try {
      if (mState) {
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(params); }}
    catch(Exception ex) { }
  }
  };
  /**
   * Turns the flash off once the surface is ready, with no mState check; any error is ignored.
   */
  private CameraPreview.ReadyCallback mCameraPreviewReadyOff = new CameraPreview.ReadyCallback()
  {  @Override
  public void onReady()
  {
    try {
      Camera.Parameters params	= mCamera.getParameters();
      params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      mCamera.setParameters(params); }
    catch(Exception ex) { }
  }
  };

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private class AutoTurnOffTask extends AsyncTask<Integer, Void, Void>
  {
    /**
     * Set before cancel so a task whose sleep ends anyway does not switch the light off.
     */
    public boolean mCancelled;

    @Override
    protected Void doInBackground(Integer... minutes)
    {
      // Example: 5 minutes sleeps 5 * 60000 = 300000 ms. An interrupt from cancel(true) ends the
      // sleep early and is ignored.
      try { Thread.sleep(minutes[0] * 60000); } catch (Exception e) {}
      return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
      // Runs on the main thread. setLedLightState(false) also flags this task through
      // onLightTurned_forAutoOff, and the listener learns that the light went off by timeout.
      if (!mCancelled)
      {
        setLedLightState(false);
        release();
        if (mOnAutoOffListener != null) mOnAutoOffListener.onAutoOff();
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public interface LedLightStateChangeListener {
    /**
     * Called after each setLedLightState with the resulting state, unless
     * OPTION_NO_CALLBACK_EVENTS is set.
     */
    void onChanged(boolean state);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public interface OnAutoOffListener {
    /**
     * Called only when the auto-off timer has switched the light off.
     */
    void onAutoOff();
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Keeps calling autoFocus on its own thread so the flash stays lit
  static class ThreadTrick extends Thread
  {
    /**
     * One shared instance; getInstance replaces it on each switch-on.
     */
    private static ThreadTrick mInstance;
    private volatile boolean mStop;
    private volatile boolean mStopped;
    /**
     * Set by getInstance on every call, so stopLight acts on the camera passed last.
     */
    public Camera mThreadTrickCamera;

    /**
     * With newInstance false the existing thread is returned, and an unstarted one is created only
     * if none exists.
     */
    public static ThreadTrick getInstance(Camera camera, boolean newInstance)
    {
      if (mInstance == null) {
        synchronized (ThreadTrick.class) {
          if (mInstance == null) {
            mInstance = new ThreadTrick();
          }
        }
      } else if (newInstance) {
        synchronized (ThreadTrick.class) {
          mInstance.mStop = true;	// ends the old autofocus loop
          mInstance = new ThreadTrick();
        }
      }
      mInstance.mThreadTrickCamera = camera;
      return mInstance;
    }

    @Override
    public void run()
    {
      // Calls autoFocus back to back with no pause until mStop is set; errors are ignored so the
      // loop keeps going.
      while (!mStop)
      {
        try { mThreadTrickCamera.autoFocus(null); } catch (Exception e) {}
      }
      mStopped = true;
    }

    /**
     * If the thread was never started, isAlive is false and the wait ends at once.
     */
    public void stopLight()
    {
      mStop = true;
      while (!mStopped && isAlive()) {}	// wait for the autofocus loop to finish
      Camera.Parameters params = mThreadTrickCamera.getParameters();
      params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      try { mThreadTrickCamera.cancelAutoFocus(); } catch (Exception e) {}
      mThreadTrickCamera.stopPreview();
      mThreadTrickCamera.setParameters(params);
    }
  }
}
