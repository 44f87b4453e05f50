/*
 * getInstance hands out one preview surface per context and couples it to a camera. Whichever of
 * setCamera and surfaceCreated comes second starts the preview, so callers may do them in either
 * order. A one-shot ReadyCallback tells the caller when the surface exists. Destroying the surface
 * stops the preview but keeps the camera reference, so a new surface restarts it; camera errors
 * while starting or stopping are swallowed.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The camera preview that some device groups need before the torch lights. It hands the camera
 * its preview display and starts the preview once both exist.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
  // The preview holds its context, so the map holds the preview weakly: the context can go
  private static WeakHashMap<Context, WeakReference<CameraPreview>> mInstances =
      new WeakHashMap<Context, WeakReference<CameraPreview>>();

  private Camera mCamera;
  private boolean mSurfaceCreated;
  private ReadyCallback mReadyCallback;

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static synchronized CameraPreview getInstance(Context ctx)
  {
    WeakReference<CameraPreview> ref = mInstances.get(ctx);
    // The weak reference may already be cleared once nothing else holds the preview, and then a
    // new one replaces it.
    CameraPreview cp = (ref != null) ? ref.get() : null;
    if (cp == null) {
      cp = new CameraPreview(ctx);
      // The context key is weak as well, so the entry goes once the context is collected.
      mInstances.put(ctx, new WeakReference<CameraPreview>(cp));
    }
    return cp;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public CameraPreview(Context ctx)
  {
    super(ctx);
    getHolder().addCallback(this);
    // Push buffers were required for camera previews before Android 3.0; later versions set the
    // type themselves and ignore this call.
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void setCamera(Camera camera)
  {
    mCamera = camera;
    // If the surface does not exist yet, surfaceCreated starts the preview later.
    if (mSurfaceCreated) startPreview();
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public boolean isSurfaceCreated()
  {
    return mSurfaceCreated;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Called once, when the surface exists
  public void setOnReadyCallback(ReadyCallback callback)
  {
    mReadyCallback = callback;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void startPreview()
  {
    // Without a camera there is nothing to start; setCamera calls this again once one arrives.
    if (mCamera == null) return;
    try {
      // The display must be set before startPreview; a failure in either leaves the preview off
      // without notice.
      mCamera.setPreviewDisplay(getHolder());
      mCamera.startPreview();
    } catch (Exception e) {}
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    mSurfaceCreated = true;
    startPreview();
    ReadyCallback callback = mReadyCallback;
    // Cleared before the call, so it fires only once, and a callback registered inside onReady is
    // kept for the next surface.
    mReadyCallback = null;
    if (callback != null) callback.onReady();
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // The flag goes false first, so a later setCamera does not try to preview on the destroyed
    // surface.
    mSurfaceCreated = false;
    try { if (mCamera != null) mCamera.stopPreview(); } catch (Exception e) {}
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public interface ReadyCallback {
    void onReady();
  }
}
