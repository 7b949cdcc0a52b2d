/*
 * Wraps a LinearLayout root and keeps typed references to a divider, two text views and a nested
 * LinearLayout. These are found by id in bind and exposed as public final fields. Callers supply
 * an already-inflated view, because this class has no inflate method.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutAssignDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so the layout may use any widget under this id without breaking the
   * lookup.
   */
  @NonNull
  public final View tpaDivider;

  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final TextView tvScanDevice;

  @NonNull
  public final LinearLayout viewInfo;

  private LayoutAssignDevicesBinding(@NonNull LinearLayout rootView, @NonNull View tpaDivider,
      @NonNull TextView tvDeviceTitle, @NonNull TextView tvScanDevice,
      @NonNull LinearLayout viewInfo) {
    this.rootView = rootView;
    this.tpaDivider = tpaDivider;
    this.tvDeviceTitle = tvDeviceTitle;
    this.tvScanDevice = tvScanDevice;
    this.viewInfo = viewInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssignDevicesBinding bind(@NonNull View rootView) {
    // Each lookup stores its id before searching, so when the labeled block is left early, id
    // names the view that was not found. The lookups after it never run.
    int id;
    missingId: {
      id = R.id.tpaDivider;
      View tpaDivider = ViewBindings.findChildViewById(rootView, id);
      if (tpaDivider == null) {
        break missingId;
      }

      id = R.id.tvDeviceTitle;
      TextView tvDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTitle == null) {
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

      // The root must be a LinearLayout or this cast throws. viewInfo is the same type but is a
      // separate child found by id.
      return new LayoutAssignDevicesBinding((LinearLayout) rootView, tpaDivider, tvDeviceTitle,
          tvScanDevice, viewInfo);
    }
    // Turns the numeric id into its resource name so the exception text shows which layout entry
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
