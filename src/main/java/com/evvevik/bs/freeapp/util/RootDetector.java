/*
 * Reports whether the device looks rooted. It returns true as soon as one of three checks passes:
 * su can be started, Superuser.apk exists under /system/app, or the build tags contain test-keys.
 */
package com.evvevik.bs.freeapp.util;

import android.os.Build;

import java.io.File;
import java.io.IOException;

public final class RootDetector
{
  // Starting "su" only succeeds where a su binary is available
  private static final boolean canRunSu()
  {
    Process process = null;
    try
    {
      process = new ProcessBuilder(new String[] { "su" }).start();
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
    finally
    {
      // The started process is destroyed at once, because only whether it could start matters.
      if (process != null)
        process.destroy();
    }
  }

  public static final boolean isDeviceRooted()
  {
    if ((canRunSu()) || (new File("/system/app/Superuser.apk").exists()))
      return true;
    String tags = Build.TAGS;
    return (tags != null) && (tags.contains("test-keys"));
  }
}
