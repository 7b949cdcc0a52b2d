/*
 * Binds an already inflated view whose root is a LinearLayout: bind looks up a divider View, two
 * TextViews and a nested LinearLayout by id and keeps them with the root. With no inflate helper,
 * the caller supplies the root. If any of the four views is missing, binding stops with a
 * NullPointerException naming it.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutAddMoreDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View tpaDivider;

  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final TextView tvScanDevice;

  @NonNull
  public final LinearLayout viewInfo;

  private LayoutAddMoreDeviceBinding(@NonNull LinearLayout rootView, @NonNull View tpaDivider,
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
  public static LayoutAddMoreDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. For example, if tvScanDevice is missing, id holds
    // R.id.tvScanDevice when the block breaks and viewInfo is never searched.
    missingId: {
      id = R.id.tpa_divider;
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

      // The cast means rootView must itself be a LinearLayout.
      return new LayoutAddMoreDeviceBinding((LinearLayout) rootView, tpaDivider, tvDeviceTitle,
          tvScanDevice, viewInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
