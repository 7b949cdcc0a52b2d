/*
 * Binds the connect-via-Wi-Fi info box: a divider and two text views. bind looks them up below the
 * root in a fixed order and returns the holder, or throws NullPointerException naming the first ID
 * it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutInfoConnectViaWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView infoHeader;

  @NonNull
  public final TextView infoMsg;

  private LayoutInfoConnectViaWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull TextView infoHeader, @NonNull TextView infoMsg) {
    this.rootView = rootView;
    this.divider = divider;
    this.infoHeader = infoHeader;
    this.infoMsg = infoMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInfoConnectViaWifiBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID tried, so after a break it names the missing view; for example, it
    // holds R.id.info_msg when divider and info_header were found.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The layout IDs are snake_case (info_header, info_msg) while the fields are camelCase; both
      // refer to the same view.
      id = R.id.info_header;
      TextView infoHeader = ViewBindings.findChildViewById(rootView, id);
      if (infoHeader == null) {
        break missingId;
      }

      id = R.id.info_msg;
      TextView infoMsg = ViewBindings.findChildViewById(rootView, id);
      if (infoMsg == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new LayoutInfoConnectViaWifiBinding((ConstraintLayout) rootView, divider, infoHeader,
          infoMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
