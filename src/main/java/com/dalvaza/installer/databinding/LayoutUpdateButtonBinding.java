/*
 * Binds a LinearLayout-rooted tree that holds a progress indicator and a title text view,
 * resolving both children by id once so callers get typed, non-null references. bind looks them up
 * in order and throws naming the first missing id; the private constructor runs only after both
 * are found.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class LayoutUpdateButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final TextView tvButtonTitle;

  private LayoutUpdateButtonBinding(@NonNull LinearLayout rootView,
      @NonNull SpinKitView progressIndicator, @NonNull TextView tvButtonTitle) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.tvButtonTitle = tvButtonTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUpdateButtonBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // id always holds the last id tried, so after a break it names the missing child. If both
    // children are missing, only progressIndicator is reported because it is looked up first.
    missingId: {
      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.tvButtonTitle;
      TextView tvButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonTitle == null) {
        break missingId;
      }

      return new LayoutUpdateButtonBinding((LinearLayout) rootView, progressIndicator,
          tvButtonTitle);
    }
    // Converts the failing numeric id into its full resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
