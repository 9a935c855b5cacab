/*
 * Checks ads end to end: ad ids are fetched on a first start or when outdated, and they then drive
 * the bottom banner, the list's ad slots and an exit interstitial. Tests call firstStart so that
 * the next launch acts as a restart with the ids already in storage. They switch the emulated
 * network through AppRunner.network to cover offline starts and a network coming back.
 */
package com.music.ringtones;

import static com.music.ringtones.AppRunner.launch;
import static com.music.ringtones.AppRunner.network;
import static com.music.ringtones.AppRunner.prefs;
import static com.music.ringtones.AppRunner.row;
import static com.music.ringtones.AppRunner.settle;
import static com.music.ringtones.AppRunner.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import common.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import digital.ringtones.free.download.com.R;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  /**
   * The emulated network the app starts with, kept so that a test can restore it after taking the
   * network away.
   */
  private final NetworkInfo online = org.robolectric.RuntimeEnvironment.getApplication()
      .getSystemService(ConnectivityManager.class).getActiveNetworkInfo();

  private static String banner(Activity main) {
    // Ads show up here as a TextView inside bottom_ad, and an empty container reads as no banner.
    ViewGroup bottom = main.findViewById(R.id.bottom_ad);
    return bottom.getChildCount() == 0 ? "" : ((TextView) bottom.getChildAt(0)).getText().toString();
  }

  /** A first start loads the ad ids; the main screen is then closed as a restart would. */
  private static void firstStart() {
    launch().pause().stop().destroy();
  }

  @Test
  public void loadedAdIdsShowBannerAndFillSlotsWithoutApp() {
    firstStart();
    // With no promoted apps, the ad slot at position 4, after the four ringtones, must show its
    // loaded ad, held by child 2 of the row.
    storage().replaceAll("apps", Collections.emptyList());
    Activity main = launch().get();
    assertEquals("Ad · bottom-banner", banner(main));
    TextView ad = (TextView) ((ViewGroup) row(main, 4)).getChildAt(2);
    assertEquals("Ad · list-native-1", ad.getText().toString());
  }

  @Test
  public void backShowsLoadedExitAdOnceThenLeaves() {
    Activity fresh = launch().get();
    fresh.onBackPressed();
    // On the first start, back finishes the screen at once without showing an exit ad.
    assertTrue(fresh.isFinishing());

    Activity main = launch().get();
    main.onBackPressed();
    settle();
    assertFalse(main.isFinishing());
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    assertEquals("Ad · exit-interstitial", ((TextView) content.getChildAt(0)).getText().toString());
    // Counting the dialogs here proves that the second back leaves without showing the ad again.
    int shown = ShadowDialog.getShownDialogs().size();
    main.onBackPressed();
    settle();
    assertTrue(main.isFinishing());
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void adIdsFetchedWhenForcedOrOutdatedAndNeverOffline() {
    network(null);
    firstStart();
    assertEquals(0, storage().getAds().size());
    // An offline first start stores 0 as the fetch time; the -1 default would be read if nothing
    // had been stored.
    assertEquals(0L, prefs().getLong("ad_ids_json_fetched_on", -1));

    network(online);
    // Clearing app_initialized makes the next start fetch the ids as a first start would.
    prefs().edit().putBoolean("app_initialized", false).commit();
    firstStart();
    assertEquals(5, storage().getAds().size());
    assertEquals(PrefsHelper.assetsVersion(), prefs().getLong("ad_ids_json_fetched_on", 0));

    storage().replaceAll("ads", Collections.emptyList());
    // The stored fetch time now equals assetsVersion, so the emptied ads are not fetched again.
    firstStart();
    assertEquals(0, storage().getAds().size());
    // A fetch time one below assetsVersion counts as outdated and triggers a new fetch.
    prefs().edit().putLong("ad_ids_json_fetched_on", PrefsHelper.assetsVersion() - 1).commit();
    firstStart();
    assertEquals(5, storage().getAds().size());
  }

  @Test
  public void networkComingBackLoadsBanner() {
    firstStart();
    network(null);
    Activity main = launch().get();
    assertEquals("", banner(main));
    network(online);
    ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
    // Calls every network callback the main screen registered, as the platform does when a network
    // appears.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
      callback.onAvailable(ShadowNetwork.newInstance(1));
    }
    settle();
    assertEquals("Ad · bottom-banner", banner(main));
  }
}
