/*
 * Holds typed references to one image view and three text views that sit under a ConstraintLayout
 * root. A caller passes an already-inflated root to bind, which finds each child by id. The caller
 * then reads the public final fields, and getRoot returns the same root object that was passed in.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutApModeInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvApModeLink;

  @NonNull
  public final TextView tvConnectAPMode;

  @NonNull
  public final TextView tvDeviceTitle;

  private LayoutApModeInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView tvApModeLink, @NonNull TextView tvConnectAPMode,
      @NonNull TextView tvDeviceTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tvApModeLink = tvApModeLink;
    this.tvConnectAPMode = tvConnectAPMode;
    this.tvDeviceTitle = tvDeviceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up the four children in a fixed order. The labeled block lets any failed lookup jump to
   * the error path while id still holds the id that failed, so only the first missing view is
   * reported.
   */
  @NonNull
  public static LayoutApModeInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvApModeLink;
      TextView tvApModeLink = ViewBindings.findChildViewById(rootView, id);
      if (tvApModeLink == null) {
        break missingId;
      }

      id = R.id.tvConnectAPMode;
      TextView tvConnectAPMode = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectAPMode == null) {
        break missingId;
      }

      id = R.id.tvDeviceTitle;
      TextView tvDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTitle == null) {
        break missingId;
      }

      // The cast requires the passed root to be a ConstraintLayout. A root of any other type gets
      // through all four lookups and then fails here with a ClassCastException.
      return new LayoutApModeInfoBinding((ConstraintLayout) rootView, imageView, tvApModeLink,
          tvConnectAPMode, tvDeviceTitle);
    }
    // If tvApModeLink were absent, id would hold R.id.tvApModeLink, and getResourceName returns a
    // name of the form package:id/tvApModeLink, which ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
