/*
 * Drives the app under Robolectric for the other tests. launch and open build activities, row and
 * titles read the list, and prefs, storage and network reach app state. settle and waitFor advance
 * the main looper until the background work has finished. Every helper that starts an activity
 * ends with settle, so the test sees the screen after its background threads have posted their
 * results.
 */
package com.music.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.music.ringtones.functions.database.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import digital.ringtones.free.download.com.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as a phone does and lets its main looper and background threads settle. */
public final class AppRunner {
  private AppRunner() {
  }

  /** The MAIN/LAUNCHER activity of the manifest, started and resumed. */
  public static ActivityController<Activity> launch() {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Takes the first launcher activity that the package manager resolves for this package; get(0)
    // throws if the manifest declares none.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    try {
      @SuppressWarnings("unchecked")
      Class<Activity> type = (Class<Activity>) Class.forName(info.activityInfo.name);
      // setup runs create, start, postCreate, resume and visible, as a real launch would.
      ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
      settle();
      return controller;
    } catch (ClassNotFoundException e) {
      // Reached when the manifest names a class that is not on the test classpath.
      throw new AssertionError(e);
    }
  }

  /** Opens the activity that the given one started last, checking that it is of the given type. */
  public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
    // getNextStartedActivity removes the intent it returns, so each started activity can be opened
    // only once; with none started, the intent is null.
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (!type.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("started " + intent);
    }
    // Building from the parcelled copy makes the extras go through their Parcelable code, as they
    // would across processes.
    ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(intent)).setup();
    settle();
    return controller;
  }

  /** The intent as another process receives it: written to a parcel and read back. */
  public static Intent parcelled(Intent intent) {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    // Rewinding is needed before reading, because writing left the position at the end.
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    // Lets the copy's extras find the app's Parcelable classes through the test class loader.
    copy.setExtrasClassLoader(AppRunner.class.getClassLoader());
    parcel.recycle();
    return copy;
  }

  /** The view of the list row at the adapter position, scrolled into view. */
  public static View row(Activity activity, int position) {
    RecyclerView list = activity.findViewById(R.id.list_view);
    list.scrollToPosition(position);
    // Running the main looper lets the scroll lay out the row; without that, the view holder
    // lookup returns null.
    shadowOf(Looper.getMainLooper()).idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The titles of the list's rows; an ad slot shows as "ad:" and its app's title. */
  public static List<String> titles(Activity activity) {
    List<String> titles = new ArrayList<>();
    RecyclerView list = activity.findViewById(R.id.list_view);
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      String title = ((TextView) row(activity, i).findViewById(R.id.row_title)).getText().toString();
      // View type 0 marks an ad slot.
      titles.add(list.getAdapter().getItemViewType(i) == 0 ? "ad:" + title : title);
    }
    return titles;
  }

  public static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  public static AppDatabase storage() {
    // Each call builds a new AppDatabase over the application context.
    return new AppDatabase(RuntimeEnvironment.getApplication());
  }

  /** Takes this machine's network away (null) or gives it back. */
  public static void network(NetworkInfo info) {
    ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // A null active network makes MyApplication.isOnline report offline.
    shadowOf(manager).setActiveNetworkInfo(info);
  }

  /** Runs the main looper until the app's background threads have ended, then 2 s more. */
  public static void settle() {
    // Java names threads created without a name Thread- followed by a number, so this waits for
    // the app's unnamed background threads to end.
    waitFor(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t.isAlive() && t.getName().startsWith("Thread-")));
    // Advancing 2 s more runs work that the app posted with a delay after its threads ended.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
  }

  /** Runs the main looper, delayed work included, until the condition holds (10 s at most). */
  public static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 10000;
    do {
      // Each pass advances the main looper clock by 100 ms, so the condition is first checked
      // after posted work has run.
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        // The short real-time sleep gives background threads time to run between passes.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    } while (System.currentTimeMillis() < deadline);
    // The 10 s deadline is wall-clock time, not looper time.
    throw new AssertionError("timed out");
  }
}
