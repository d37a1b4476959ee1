/*
 * Static helpers for window styling, resource lookup by name, internal-storage file checks, toasts
 * and switching a screen between content, loading and retry views. The helpers share no state:
 * INSTANCE is only a singleton holder, and each helper is static and takes its Context or Activity
 * as an argument.
 */
package com.dalleno.wallpapersgrizzly;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

/** Class with various utility functions. */
public final class AppUtils {
  public static final AppUtils INSTANCE = new AppUtils();

  private AppUtils() {}

  /**
   * Passing isDark true turns the light-status-bar appearance off, so icons draw light on a black
   * bar; false gives dark icons on white. A null activity or window makes this a no-op.
   */
  public static final void setStatusBarDark(Activity activity, boolean isDark) {
    Window window;
    if (activity == null || (window = activity.getWindow()) == null) {
      return;
    }
    WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
    windowInsetsController.setAppearanceLightStatusBars(!isDark);
    window.setStatusBarColor(isDark ? Color.BLACK : Color.WHITE);
  }

  /**
   * Looks the array up by name in this package's resources. An unknown name yields id 0, which
   * getStringArray rejects with Resources.NotFoundException.
   */
  public static final String[] getStringArrayByName(Context context, String name) {
    int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
    return context.getResources().getStringArray(resId);
  }

  /**
   * Uses the same by-name lookup for a string resource, so an unknown name fails the same way.
   */
  public static final String getStringByName(Context context, String name) {
    int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
    return context.getString(resId);
  }

  /**
   * Only the status bar is hidden or shown. API 30 and above go through the window's insets
   * controller, and older versions toggle FLAG_FULLSCREEN. Unlike setStatusBarDark, activity must
   * be non-null here.
   */
  public static final void setFullscreen(Activity activity, boolean enabled) {
    if (enabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        final WindowInsetsController insetsController =
            activity.getWindow().getInsetsController();
        if (insetsController != null) {
          insetsController.hide(WindowInsets.Type.statusBars());
        }
      } else {
        activity
            .getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        final WindowInsetsController insetsController =
            activity.getWindow().getInsetsController();
        if (insetsController != null) {
          insetsController.show(WindowInsets.Type.statusBars());
        }
      } else {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  /**
   * Names resolve against the app's internal files directory, the same place
   * ImageHelper.loadFileImage reads from.
   */
  public static final boolean fileExists(Context context, String fileName) {
    File file = new File(context.getFilesDir().getAbsolutePath(), fileName);
    return file.exists();
  }

  /**
   * Checks every name without stopping at the first missing one. An empty array returns true.
   */
  public static final boolean allFilesExist(Context context, String[] array) {
    boolean res = true;
    for (String fileName : array) {
      if (!fileExists(context, fileName)) {
        res = false;
      }
    }
    return res;
  }

  /**
   * message is a string resource id, not literal text.
   */
  public static final void showToast(Context context, int message) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Status is matched case-sensitively: loading shows only the loading views, failure only the
   * retry views, and loaded or loaded_all only the content views. Any other value leaves all views
   * untouched, and a null status throws NullPointerException from the string switch.
   */
  public static final void showLoadState(String status, View[] content, View[] loading, View[] retry) {

    switch (status) {
      case "loading":
        for (View view : content) {
          view.setVisibility(View.GONE);
        }
        for (View view : loading) {
          view.setVisibility(View.VISIBLE);
        }
        for (View view : retry) {
          view.setVisibility(View.GONE);
        }
        break;
      case "failure":
        for (View view : content) {
          view.setVisibility(View.GONE);
        }
        for (View view : loading) {
          view.setVisibility(View.GONE);
        }
        for (View view : retry) {
          view.setVisibility(View.VISIBLE);
        }
        break;
      case "loaded":
      case "loaded_all":
        for (View view : content) {
          view.setVisibility(View.VISIBLE);
        }
        for (View view : loading) {
          view.setVisibility(View.GONE);
        }
        for (View view : retry) {
          view.setVisibility(View.GONE);
        }
        break;
    }
  }
}
