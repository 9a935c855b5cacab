/*
 * Prints what a user would see once the app starts under Robolectric: the title, each list row's
 * visible text, whether the empty-list text shows, the notifications button label, the drawer's
 * bookmarks badge and the bottom banner. All text is gathered through texts, which walks the view
 * tree.
 */
package com.music.ringtones;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import digital.ringtones.free.download.com.R;

/** The start: mvn test -Dtest=StartApp. Opens the launcher activity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    Activity main = AppRunner.launch().get();
    System.out.println("Title: " + main.getTitle());
    RecyclerView list = main.findViewById(R.id.list_view);
    RecyclerView.Adapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      // Each position gets a newly created and bound holder, so every item is printed, not only
      // the rows the list has laid out.
      RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
      adapter.bindViewHolder(holder, i);
      System.out.println("Row " + i + ": " + texts(holder.itemView));
    }
    System.out.println("Empty text: " + (main.findViewById(R.id.default_text).getVisibility() == View.VISIBLE));
    System.out.println("Notifications button: " + ((TextView) main.findViewById(R.id.notificationButton)).getText());
    NavigationView drawer = main.findViewById(R.id.nav_view);
    System.out.println("Bookmarks badge: " + texts(drawer.getMenu().findItem(R.id.menu_bookmarks).getActionView()));
    System.out.println("Bottom banner: " + texts(main.findViewById(R.id.bottom_ad)));
  }

  /**
   * Walks the tree depth first. A hidden view gives nothing, even if its children are visible. A
   * TextView gives its text and a space, and a group joins its children in order. So a row with a
   * visible "A" and a gone "B" gives "A ".
   */
  private static String texts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    if (view instanceof TextView) {
      return ((TextView) view).getText() + " ";
    }
    StringBuilder out = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }
}
