/*
 * Stand-in for Firebase Analytics: the served Firebase builds need AndroidX, which clashes with the
 * support library. It records each event in the log (tag FirebaseAnalytics) and in memory.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();
  private final List<String> events = new ArrayList<>();

  public static FirebaseAnalytics getInstance(Context context) {
    return instance;
  }

  public synchronized void logEvent(String name, Bundle params) {
    String event = name + " " + params;
    events.add(event);
    Log.i("FirebaseAnalytics", event);
  }

  public synchronized List<String> getEvents() {
    return new ArrayList<>(events);
  }
}
