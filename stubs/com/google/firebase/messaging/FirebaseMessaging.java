/*
 * Stand-in for Firebase Cloud Messaging (the served builds need AndroidX, which clashes with the
 * support library): it keeps the topics subscribed to.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();
  private final Set<String> topics = new LinkedHashSet<>();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public synchronized Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    // Succeeds at once without contacting any server, whereas Firebase completes the task only
    // after the subscription request.
    return new Task<>(true);
  }

  public synchronized Set<String> getTopics() {
    return new LinkedHashSet<>(topics);
  }
}
