/*
 * Binds a LinearLayout root and keeps references to a divider, two text views and a nested
 * LinearLayout. The root itself also fills the loadContainer field. bind casts the root, finds the
 * four children by id, and builds the object. The result exposes the same root object through
 * getRoot and through loadContainer.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutAuxContactConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as rootView, because bind passes the one cast root into both
   * constructor parameters.
   */
  @NonNull
  public final LinearLayout loadContainer;

  @NonNull
  public final View tpaDivider;

  @NonNull
  public final TextView tvLoadKitInfo;

  @NonNull
  public final TextView tvScanDevice;

  @NonNull
  public final LinearLayout viewInfo;

  private LayoutAuxContactConfigureBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loadContainer, @NonNull View tpaDivider,
      @NonNull TextView tvLoadKitInfo, @NonNull TextView tvScanDevice,
      @NonNull LinearLayout viewInfo) {
    this.rootView = rootView;
    this.loadContainer = loadContainer;
    this.tpaDivider = tpaDivider;
    this.tvLoadKitInfo = tvLoadKitInfo;
    this.tvScanDevice = tvScanDevice;
    this.viewInfo = viewInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAuxContactConfigureBinding bind(@NonNull View rootView) {
    // The root view itself is the load container.
    LinearLayout loadContainer = (LinearLayout) rootView;

    // Holds the id of the lookup being tried, so the error path after the labeled block can name
    // the first child that was not found.
    int id;
    missingId: {
      id = R.id.tpaDivider;
      View tpaDivider = ViewBindings.findChildViewById(rootView, id);
      if (tpaDivider == null) {
        break missingId;
      }

      id = R.id.tvLoadKitInfo;
      TextView tvLoadKitInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadKitInfo == null) {
        break missingId;
      }

      id = R.id.tvScanDevice;
      TextView tvScanDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvScanDevice == null) {
        break missingId;
      }

      id = R.id.viewInfo;
      LinearLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewInfo == null) {
        break missingId;
      }

      // The root is cast a second time here. Both arguments refer to one view, so changing
      // loadContainer's layout changes the root.
      return new LayoutAuxContactConfigureBinding((LinearLayout) rootView, loadContainer, tpaDivider,
          tvLoadKitInfo, tvScanDevice, viewInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
