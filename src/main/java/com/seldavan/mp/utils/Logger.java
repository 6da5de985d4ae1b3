/*
 * Gates SDK log output behind one static switch that is off by default. log maps the level to the
 * matching android.util.Log call under the tag XxBeiAPI, and nothing is printed until
 * setEnabled(true) is called.
 */
package com.seldavan.mp.utils;

import android.util.Log;

public class Logger
{
  private static boolean enabled = false;

  public static boolean isEnabled()
  {
    return enabled;
  }

  // level follows android.util.Log priorities; anything unknown is logged as an error
  public static void log(int level, String message)
  {
    if (enabled)
      switch (level)
      {
      default:
        Log.e("XxBeiAPI", message);
        return;
      case Log.WARN:
        Log.w("XxBeiAPI", message);
        return;
      case Log.INFO:
        Log.i("XxBeiAPI", message);
        return;
      case Log.DEBUG:
        Log.d("XxBeiAPI", message);
        return;
      case Log.VERBOSE:
        Log.v("XxBeiAPI", message);
        return;
      }
  }

  public static void setEnabled(boolean isEnabled)
  {
    enabled = isEnabled;
  }
}
