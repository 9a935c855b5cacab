/*
 * Checks each screen reached from the main one: the player, night mode, language choice, settings,
 * the notifications list, disclaimer, about, more apps, rating and sharing. Screens are opened
 * through AppRunner.open, which takes the intent the main screen started. Results are handed back
 * with receiveResult, the way the platform delivers them. drawer taps a navigation item and
 * settles, and content returns the view a screen set as its content.
 */
package com.music.ringtones;

import static com.music.ringtones.AppRunner.launch;
import static com.music.ringtones.AppRunner.open;
import static com.music.ringtones.AppRunner.row;
import static com.music.ringtones.AppRunner.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.ringtones.activities.ActivityAbout;
import com.music.ringtones.activities.ActivityDisclaimer;
import com.music.ringtones.activities.ActivityLanguage;
import com.music.ringtones.activities.ActivityMoreApps;
import com.music.ringtones.activities.ActivityNotifications;
import com.music.ringtones.activities.ActivityPlay;
import com.music.ringtones.activities.settings.ActivitySettings;
import com.music.ringtones.functions.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import digital.ringtones.free.download.com.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  private static void drawer(Activity main, int item) {
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    settle();
  }

  private static View content(Activity screen) {
    return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void playerPlaysBookmarksAndSetsRingtoneAndMainListShowsIt() {
    // Every sound reports a 500 ms duration with no preparation delay, so the shadow player can
    // prepare and start.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    Activity main = launch().get();
    // Row 0 is Bell, the first seeded ringtone.
    row(main, 0).performClick();
    ActivityController<ActivityPlay> player = open(main, ActivityPlay.class);
    Activity play = player.get();
    assertEquals("Bell", ((TextView) play.findViewById(R.id.row_title)).getText().toString());
    Button playButton = play.findViewById(R.id.play_button);
    playButton.performClick();
    // Playing switches the button to the stop label.
    assertEquals(play.getString(R.string.stop), playButton.getText().toString());
    play.findViewById(R.id.bookmark_view).performClick();
    play.findViewById(R.id.set_ringtone_button).performClick();
    play.finish();
    // The player's result is parcelled before it reaches the main screen, so its extras go through
    // Parcelable code as they would across processes.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
        shadowOf(play).getResultCode(), AppRunner.parcelled(shadowOf(play).getResultIntent()));
    settle();
    // Row 0 now shows the bookmark and the status marker of the phone's ringtone.
    assertEquals(R.mipmap.bookmarked_blue,
        shadowOf(((ImageView) row(main, 0).findViewById(R.id.bookmark_view)).getDrawable()).getCreatedFromResId());
    assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.row_status).getVisibility());
    // Row 1 stays unchanged, which shows that only the played ringtone was updated.
    assertEquals(R.mipmap.bookmark_blue,
        shadowOf(((ImageView) row(main, 1).findViewById(R.id.bookmark_view)).getDrawable()).getCreatedFromResId());
    assertEquals(View.GONE, row(main, 1).findViewById(R.id.row_status).getVisibility());
  }

  @Test
  public void nightModeRecreatesWithDarkThemeAndBack() {
    ActivityController<Activity> controller = launch();
    drawer(controller.get(), R.id.menu_night_mode);
    Activity dark = controller.get();
    // The dark theme is checked through the theme resource the activity was given.
    assertEquals(R.style.MainActivityDarkNight, (int) shadowOf(dark).callGetThemeResId());
    drawer(dark, R.id.menu_night_mode);
    // Choosing night mode a second time goes back to the day theme.
    assertEquals(R.style.MainActivityClearDay, (int) shadowOf(controller.get()).callGetThemeResId());
  }

  @Test
  public void languageChoiceRestartsMainInThatLanguage() {
    ActivityController<Activity> controller = launch();
    Activity main = controller.get();
    drawer(main, R.id.menu_language);
    Activity language = open(main, ActivityLanguage.class).get();
    ListView list = (ListView) content(language);
    // Picking the first entry leaves the result cancelled.
    shadowOf(list).performItemClick(0);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(language).getResultCode());
    shadowOf(list).performItemClick(1);
    // The second entry's result, passed back to main, restarts it in Spanish, which shows on the
    // more apps button.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
        shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
    settle();
    assertEquals("Más apps", ((Button) controller.get().findViewById(R.id.more_app_btn)).getText().toString());
  }

  @Test
  public void settingsShowsCustomTitleAndStoresNotificationStatus() {
    ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    // The settings screen puts its title in a view with the id title inside the window decor.
    TextView title = settings.getWindow().getDecorView().findViewById(R.id.title);
    assertEquals("Settings", title.getText().toString());
    shadowOf(settings.getListView()).performItemClick(0);
    // The first preference turns notification_status, which defaults to true, to false.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notification_status", true));
  }

  @Test
  public void notificationsScreenListsNewestFirstAndClearsBadge() {
    AppDatabase storage = new AppDatabase(RuntimeEnvironment.getApplication());
    // The rows are inserted in this order, so New is the later row and must be listed first.
    for (String title : new String[] {"Old", "New"}) {
      ContentValues values = new ContentValues();
      values.put("title", title);
      values.put("message", "text");
      storage.insert("notifications", values);
    }
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putInt("new_notifications", 2).commit();
    ActivityController<Activity> controller = launch();
    Activity main = controller.get();
    TextView button = main.findViewById(R.id.notificationButton);
    assertEquals("Notifications 2", button.getText().toString());
    button.performClick();
    ListView list = (ListView) content(open(main, ActivityNotifications.class).get());
    // Each entry shows the title and the message on separate lines.
    assertEquals("New\ntext", list.getAdapter().getItem(0));
    assertEquals("Old\ntext", list.getAdapter().getItem(1));
    // Pausing and resuming main after the list was opened resets the badge to show no count.
    controller.pause().resume();
    settle();
    assertEquals("Notifications", button.getText().toString());
  }

  @Test
  public void disclaimerAboutAndMoreAppsShowTheirContent() {
    Activity main = launch().get();
    drawer(main, R.id.menu_disclaimer);
    // Each drawer item opens its own screen, whose class open checks.
    assertEquals(main.getString(R.string.disclaimer_text),
        ((TextView) content(open(main, ActivityDisclaimer.class).get())).getText().toString());
    drawer(main, R.id.nav_about);
    // About shows the app name and the version on two lines.
    assertEquals("Ringtones\nVersion 1.0", ((TextView) content(open(main, ActivityAbout.class).get())).getText().toString());
    main.findViewById(R.id.more_app_btn).performClick();
    Activity more = open(main, ActivityMoreApps.class).get();
    ListView list = (ListView) content(more);
    // More apps lists the two promoted apps, and tapping one opens its store page.
    assertEquals(2, list.getAdapter().getCount());
    shadowOf(list).performItemClick(0);
    assertTrue(shadowOf(more).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
  }

  @Test
  public void rateOpensStorePageAndShareOpensChooserWithStoreLink() {
    Activity main = launch().get();
    drawer(main, R.id.nav_rating);
    // Rating opens the store page of this app's own package.
    assertEquals("market://details?id=digital.ringtones.free.download.com",
        shadowOf(main).getNextStartedActivity().getDataString());
    main.findViewById(R.id.share_app_btn).performClick();
    Intent chooser = shadowOf(main).getNextStartedActivity();
    // Sharing goes through a chooser whose wrapped intent carries the web store address as its
    // text.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=digital.ringtones.free.download.com",
        ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
  }
}
