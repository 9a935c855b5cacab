/*
 * Shows a dialog with a spinner layout and an optional title that the user cannot cancel.
 * setDialogTitle has to be called before the dialog is first shown, because the title is copied
 * into the view only in onCreate.
 */
package com.music.ringtones.functions.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import digital.ringtones.free.download.com.R;

public final class SpinnerDialog extends Dialog {

  private String title = "";
  private String subtitle = "";

  private TextView titleView;

  public SpinnerDialog(Context context) {
    super(context);
  }

  public void setDialogTitle(String str) {
    title = str;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_spinner);

    titleView = findViewById(R.id.dialog_title);
    // An empty title leaves the layout's own text as it is.
    if (!title.isEmpty()) {
      if (titleView != null) {
        titleView.setText(title);
      }
    }

    // Back presses and outside touches do not close it, so the owner must dismiss it.
    setCancelable(false);
  }
}
