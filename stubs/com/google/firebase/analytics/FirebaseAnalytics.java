/*
 * Stand-in for Firebase Analytics: the served Firebase builds need AndroidX, which clashes with the
 * support library. It records each event in the log (tag FirebaseAnalytics).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) {
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    // Only writes to the log, whereas Firebase Analytics sends the event to its servers.
    Log.i("FirebaseAnalytics", name + " " + params);
  }
}
