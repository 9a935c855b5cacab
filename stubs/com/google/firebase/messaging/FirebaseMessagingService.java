/*
 * Stand-in for Firebase Cloud Messaging's service. FCM hands the app's service a new token or a
 * message; here an intent started at the service does: the extra "token" is a new token, otherwise
 * the intent's string extras are the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

  public void onNewToken(String token) {
  }

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent == null ? null : intent.getExtras();
    if (extras != null && extras.containsKey("token")) {
      onNewToken(extras.getString("token"));
    } else if (extras != null) {
      Map<String, String> data = new HashMap<>();
      for (String key : extras.keySet()) {
        data.put(key, extras.getString(key));
      }
      // Runs on the main thread here, whereas Firebase calls onMessageReceived and onNewToken on a
      // background thread.
      onMessageReceived(new RemoteMessage(data));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
