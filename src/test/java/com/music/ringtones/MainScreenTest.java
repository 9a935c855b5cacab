/*
 * Checks the main screen of a fresh install: the views it builds, and the list seeded on a first
 * start with a promoted app in the ad slot at position 4. It also covers search, bookmarks, the
 * drawer's bookmark filter, and how tapping the promoted app opens its store page or the installed
 * app. Rows are read back through AppRunner.titles, which tags ad slots with ad:, and storage is
 * checked directly through AppDatabase.
 */
package com.music.ringtones;

import static com.music.ringtones.AppRunner.launch;
import static com.music.ringtones.AppRunner.row;
import static com.music.ringtones.AppRunner.settle;
import static com.music.ringtones.AppRunner.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.ringtones.activities.ActivityMain;
import com.music.ringtones.functions.database.AppDatabase;

import common.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import digital.ringtones.free.download.com.R;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private static final String[] SEEDED = {"Bell", "Chime", "Old Phone", "Beeper", "Morning", "Alarm"};

  @Test
  public void launcherOpensMainScreenWithItsViews() {
    // The toolbar and the list are set up on the UI thread by the time the screen has resumed.
    ActivityMain resumed = Robolectric.buildActivity(ActivityMain.class).create().start().resume().get();
    assertNotNull(resumed.getSupportActionBar());
    assertNotNull(((RecyclerView) resumed.findViewById(R.id.list_view)).getAdapter());
    // Lets the first activity's background threads end before a second one is launched from the
    // launcher intent.
    settle();
    Activity main = launch().get();
    for (int id : new int[] {R.id.drawer_layout, R.id.toolbar, R.id.nav_view, R.id.list_view, R.id.bottom_ad,
        R.id.notificationButton, R.id.more_app_btn, R.id.rate_app_btn, R.id.share_app_btn}) {
      assertNotNull(main.findViewById(id));
    }
  }

  @Test
  public void firstStartSeedsListWithAppInAdSlot() {
    Activity main = launch().get();
    // The six seeded ringtones plus one ad slot make seven rows.
    assertEquals(7, titles(main).size());
    assertEquals(Arrays.asList("Bell", "Chime", "Old Phone", "Beeper"), titles(main).subList(0, 4));
    // Either of the two promoted apps may fill the slot, so both titles are accepted.
    assertTrue(titles(main).get(4).matches("ad:(Wallpapers|Nature Sounds)"));
    assertEquals(Arrays.asList("Morning", "Alarm"), titles(main).subList(5, 7));
    assertEquals(View.GONE, main.findViewById(R.id.default_text).getVisibility());
  }

  @Test
  public void emptyStorageShowsDefaultText() {
    // Marking the app initialized before its first launch skips the seeding, so storage stays
    // empty.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("app_initialized", true).commit();
    Activity main = launch().get();
    assertEquals(0, titles(main).size());
    assertEquals(View.VISIBLE, main.findViewById(R.id.default_text).getVisibility());
  }

  @Test
  public void searchMatchesTitleOrSubtitleIgnoringCase() {
    Activity main = launch().get();
    Toolbar toolbar = main.findViewById(R.id.toolbar);
    SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    // Filtering follows the text change alone, without submitting the query.
    search.setQuery("BELL", false);
    settle();
    // BELL matches Bell by its title regardless of case, and Morning, whose title lacks the word,
    // through its subtitle; search results leave out the ad slot.
    assertEquals(Arrays.asList("Bell", "Morning"), titles(main));
    search.setQuery("", false);
    settle();
    // Clearing the query brings back every row, the ad slot included.
    assertEquals(7, titles(main).size());
  }

  @Test
  public void bookmarkTogglesStorageIconAndBadgeAndSurvivesRestart() {
    Activity main = launch().get();
    NavigationView drawer = main.findViewById(R.id.nav_view);
    // The bookmarks item's action view is the badge that shows the bookmark count.
    TextView badge = (TextView) drawer.getMenu().findItem(R.id.menu_bookmarks).getActionView();
    // Row 1 is Chime, the second seeded ringtone.
    ImageView icon = row(main, 1).findViewById(R.id.bookmark_view);
    icon.performClick();
    // The icon is checked by the resource it was created from, the filled one once bookmarked.
    assertEquals(R.mipmap.bookmarked_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());
    assertEquals("1", badge.getText().toString());
    assertEquals(1, bookmarks(main));
    icon.performClick();
    assertEquals(R.mipmap.bookmark_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // With no bookmarks, the badge is empty rather than showing 0.
    assertEquals("", badge.getText().toString());
    assertEquals(0, bookmarks(main));

    // Bookmarking again before relaunching shows that the stored bookmark survives a restart and
    // is drawn on the new screen.
    icon.performClick();
    Activity again = launch().get();
    assertEquals(1, bookmarks(again));
    assertEquals(R.mipmap.bookmarked_blue,
        shadowOf(((ImageView) row(again, 1).findViewById(R.id.bookmark_view)).getDrawable()).getCreatedFromResId());
  }

  @Test
  public void drawerBookmarksShowsBookmarkedAndBackShowsAll() {
    Activity main = launch().get();
    row(main, 2).findViewById(R.id.bookmark_view).performClick();
    NavigationView drawer = main.findViewById(R.id.nav_view);
    drawer.getMenu().performIdentifierAction(R.id.menu_bookmarks, 0);
    settle();
    // The filter shows only Old Phone, the row bookmarked above, with no ad slot.
    assertEquals(Arrays.asList("Old Phone"), titles(main));
    // Back leaves the filter and restores the full list.
    main.onBackPressed();
    settle();
    assertEquals(7, titles(main).size());
  }

  @Test
  public void promotedAppOpensStorePageOrInstalledApp() {
    Activity main = launch().get();
    String title = titles(main).get(4);
    // The package follows from whichever app filled the slot.
    String pkg = title.equals("ad:Wallpapers") ? "com.example.wallpapers" : "com.example.sounds";
    row(main, 4).performClick();
    // While the app is not installed, it is offered through its store page address.
    assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    info.activityInfo.packageName = pkg;
    info.activityInfo.name = pkg + ".Main";
    // Installing the package makes it count as installed, and the resolve info lets its launcher
    // intent resolve; the next click then starts that app.
    shadowOf(main.getPackageManager()).installPackage(packageInfo(pkg));
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, info);
    row(main, 4).performClick();
    assertEquals(pkg, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
  }

  /**
   * A bare PackageInfo with only the package name is enough to install the package.
   */
  private static android.content.pm.PackageInfo packageInfo(String pkg) {
    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
    info.packageName = pkg;
    return info;
  }

  /**
   * Counts bookmarked ringtones straight from storage rather than from the list.
   */
  private static int bookmarks(Activity activity) {
    return new AppDatabase(activity).getRingtones(PrefsHelper.Filter.bookmarks, "").size();
  }
}
