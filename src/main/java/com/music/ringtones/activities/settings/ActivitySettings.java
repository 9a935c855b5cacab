/*
 * Shows the app's preference screen, inflated from an XML resource, with its theme and locale read
 * from shared preferences. onCreate first loads the night-mode flag and the UI language, applies
 * the theme and pushes the locale into this activity's resources, and only then calls super. It
 * then starts crash reporting, adds the preferences and puts a custom title view in the support
 * action bar, which it gets through a lazily created AppCompat delegate. Both the back key and the
 * action-bar up arrow finish the activity.
 */
package com.music.ringtones.activities.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.music.ringtones.items.helper.MyApplication;

import common.PrefsHelper;

import digital.ringtones.free.download.com.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public final class ActivitySettings extends PreferenceActivity {

  private AppCompatDelegate delegate;

  private TextView titleView;

  private String language = "";
  private String contentLanguage = "";

  private boolean darkTheme;

  private SharedPreferences preferences = MyApplication.Companion.getInstance().getPreferences();
  private FirebaseAnalytics analytics;

  /**
   * Created on first call and reused afterwards, so every action-bar lookup goes through the same
   * delegate.
   */
  private AppCompatDelegate getDelegate() {
    if (delegate == null) {
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }

  /**
   * Sets the JVM default locale and updates this activity's resources with a copy of the current
   * configuration that carries the new locale; an empty language gives a Locale with an empty
   * language code.
   */
  private void applyLocale(String language) {
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    Configuration conf = new Configuration(res.getConfiguration());
    Locale locale = new Locale(language);
    Locale.setDefault(locale);

    // Before N only the public locale field is available; from N on setLocale is used.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      conf.locale = locale;
    } else {
      conf.setLocale(locale);
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      res.updateConfiguration(conf, dm);
    } else {
      res.updateConfiguration(conf, dm);
      createConfigurationContext(conf);
    }
  }

  /**
   * Must run before super.onCreate so that setTheme and the resource locale are in place before
   * any view is inflated.
   */
  private void loadSettings() {
    darkTheme = PrefsHelper.isNightMode(preferences);
    applyTheme();

    language = PrefsHelper.getUiLanguage(preferences, "");

    contentLanguage = PrefsHelper.getContentLanguage(preferences, "");

    applyLocale(language);
  }

  private void applyTheme() {
    setTheme(darkTheme ? R.style.DarkNight : R.style.ClearDay);
  }

  /** Lifecycle methods */
  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    loadSettings();
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    addPreferencesFromResource(R.xml.preferences);
    analytics = FirebaseAnalytics.getInstance(this);

    // The action bar can be null, so the custom title is set up only when one exists.
    ActionBar ab = getDelegate().getSupportActionBar();
    if (ab != null) {
      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      ab.setCustomView(R.layout.titlebar_custom_title);
      ab.setDisplayHomeAsUpEnabled(true);
      titleView = ab.getCustomView().findViewById(R.id.title);
      if (titleView != null) {
        titleView.setText(R.string.settings);
      }
    }
  }

  /** Activity options methods */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled above is treated as a back press, which finishes the activity.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
