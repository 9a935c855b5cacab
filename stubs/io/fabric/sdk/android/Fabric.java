/*
 * Stand-in for Fabric, the crash-reporting host that Crashlytics runs in; it is not served by any
 * registry here. It only keeps the kits that the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
  private static final List<Object> kits = new ArrayList<>();

  private Fabric() {
  }

  public static synchronized void with(Context context, Object... started) {
    kits.addAll(Arrays.asList(started));
  }
}
