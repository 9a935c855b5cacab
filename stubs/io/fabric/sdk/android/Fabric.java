/*
 * Stand-in for Fabric, the crash-reporting host that Crashlytics runs in; it is not served by any
 * registry here. Starting kits does nothing, as no crash is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
  private Fabric() {
  }

  /**
   * Ignores its arguments, whereas Fabric initializes each kit passed in.
   */
  public static void with(Context context, Object... started) {
  }
}
