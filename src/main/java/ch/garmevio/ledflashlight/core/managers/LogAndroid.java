/*
 * A lazily built singleton that writes one info line per report under the tag LedStatistics,
 * combining build fields with the outcome passed in; the context argument is not used.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * The statistics of each switch-on, written to the log.
 */
public class LogAndroid
{
  private static final String TAG = "LedStatistics";

  private static LogAndroid mInstance = null;
  public static synchronized LogAndroid getInstance(Context ctx)
  {
    if (mInstance == null) mInstance = new LogAndroid();
    return mInstance;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void report(int supportsTorch, int deviceGroup, int numberOfCams, boolean camBusy, boolean success)
  {
    // Fields are space-separated key=value pairs; HomeTest looks for an exact run such as
    // "deviceGroup=0 cams=1 camBusy=false success=true".
    Log.i(TAG, "make=" + Build.MANUFACTURER + " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT
        + " supportsTorch=" + supportsTorch + " deviceGroup=" + deviceGroup + " cams=" + numberOfCams
        + " camBusy=" + camBusy + " success=" + success);
  }
}
