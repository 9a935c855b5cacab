/*
 * Checks the push notification path. AppMessagingService stores tokens and messages and queues
 * actions. A later launch of the main screen runs the queue: posting to a local web service,
 * subscribing to a topic, refreshing the promoted apps or showing stored notifications. Actions
 * that need the network stay queued while offline or while the service is down; the others are
 * removed once run, whether or not they changed anything.
 */
package com.music.ringtones;

import static com.music.ringtones.AppRunner.launch;
import static com.music.ringtones.AppRunner.network;
import static com.music.ringtones.AppRunner.prefs;
import static com.music.ringtones.AppRunner.settle;
import static com.music.ringtones.AppRunner.storage;
import static com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind.DisplayNewNotifications;
import static com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind.Revert;
import static com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind.SaveToken;
import static com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind.Subscribe;
import static com.music.ringtones.functions.notifications.NotificationTypes.NotificationKind.UpdateApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.music.ringtones.functions.notifications.AppMessagingService;
import com.music.ringtones.functions.notifications.NotificationAction;

import common.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import digital.ringtones.free.download.com.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

  private static void deliver(Intent intent) {
    // Starts the service with the intent and runs onStartCommand once, as a delivered push would.
    Robolectric.buildService(AppMessagingService.class, intent).create().startCommand(0, 1);
  }

  private static List<Object> queued() {
    return storage().getActions().stream().map(NotificationAction::getKind).collect(Collectors.toList());
  }

  @Test
  public void tokenAndMessageAreStoredQueuedAndRaiseBadge() {
    deliver(new Intent().putExtra("token", "abc"));
    assertEquals("abc", prefs().getString("notification_token", ""));
    // A new token queues saving it first and subscribing second.
    assertEquals(Arrays.asList(SaveToken, Subscribe), queued());
    network(null);
    Activity main = launch().get();
    // Both actions need the network, so an offline launch leaves them queued.
    assertEquals(Arrays.asList(SaveToken, Subscribe), queued());

    // The action extra holds the kind's name, which is queued after the token's actions.
    deliver(new Intent().putExtra("title", "Hi").putExtra("message", "New tones").putExtra("action", "UpdateApps"));
    settle();
    // The main screen, already open, shows the new count on its notification button.
    assertEquals("Notifications 1", ((TextView) main.findViewById(R.id.notificationButton)).getText().toString());
    assertEquals("Hi", storage().getNotifications().get(0).getTitle());
    assertEquals(Arrays.asList(SaveToken, Subscribe, UpdateApps), queued());
  }

  @Test
  public void tokenAndRevertArePostedAndStayQueuedWhileServiceIsDown() throws Exception {
    // A local web service whose received request bodies the test reads back; its address is stored
    // as the app's web service url.
    WebService service = new WebService(0);
    String url = "http://127.0.0.1:" + service.getPort() + "/web-services/index.php";
    prefs().edit().putString("notification_token", "abc").putString("web_service_url", url).commit();
    storage().addAction(SaveToken, "");
    // Revert carries the service address as its data.
    storage().addAction(Revert, url);
    launch();
    assertEquals(Collections.emptyList(), queued());
    // Each action is posted as JSON with its action name and the stored token, in queue order.
    assertEquals(Arrays.asList("{\"action\":\"save_token\",\"token\":\"abc\"}", "{\"action\":\"revert\",\"token\":\"abc\"}"),
        service.getReceived());

    // With the service stopped, posting fails and the SaveToken action stays queued for a later
    // try.
    service.stop();
    storage().addAction(SaveToken, "");
    launch();
    assertEquals(Arrays.asList(SaveToken), queued());
  }

  @Test
  public void subscribeAndAppUpdatesAreDeletedOnceDone() {
    storage().addAction(Subscribe, "");
    launch();
    // Subscribe signs up to the all topic, and the action is removed.
    assertTrue(FirebaseMessaging.getInstance().getTopics().contains("all"));
    assertEquals(Collections.emptyList(), queued());

    storage().replaceAll("apps", Collections.emptyList());
    storage().addAction(UpdateApps, "");
    launch();
    // UpdateApps refills the two promoted apps and stores assetsVersion as their fetch time.
    assertEquals(2, storage().getApps("", "", "").size());
    assertEquals(PrefsHelper.assetsVersion(), prefs().getLong("apps_json_fetched_on", 0));
    assertEquals(Collections.emptyList(), queued());

    storage().replaceAll("apps", Collections.emptyList());
    storage().addAction(UpdateApps, "");
    // With the fetch time current, the emptied apps stay empty, yet the action is still removed.
    launch();
    assertEquals(0, storage().getApps("", "", "").size());
    assertEquals(Collections.emptyList(), queued());
  }

  @Test
  public void displayPostsStoredNotificationsOnlyWhileEnabled() {
    ContentValues values = new ContentValues();
    values.put("title", "Hi");
    values.put("message", "New tones");
    storage().insert("notifications", values);
    storage().addAction(DisplayNewNotifications, "");
    // Queuing the same display action twice still posts only one system notification.
    storage().addAction(DisplayNewNotifications, "");
    Activity main = launch().get();
    NotificationManager manager = main.getSystemService(NotificationManager.class);
    assertEquals(1, shadowOf(manager).size());
    assertEquals("Hi", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    assertEquals(Collections.emptyList(), queued());

    manager.cancelAll();
    // With notifications turned off in preferences, the display action posts nothing but is still
    // removed.
    prefs().edit().putBoolean("notification_status", false).commit();
    storage().addAction(DisplayNewNotifications, "");
    launch();
    assertEquals(0, shadowOf(manager).size());
    assertEquals(Collections.emptyList(), queued());
  }
}
