package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CounterView;

/**
 * An item view system counts binding.
 */
public final class ItemViewSystemCountsBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the root to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Must be a CounterView (or subclass) in the layout, or the typed lookup fails.
   */
  @NonNull
  public final CounterView counterView;

  @NonNull
  public final AppCompatImageView ivExtenderHelp;

  @NonNull
  public final TextView tvDeviceAction;

  @NonNull
  public final TextView tvDeviceType;

  private ItemViewSystemCountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CounterView counterView, @NonNull AppCompatImageView ivExtenderHelp,
      @NonNull TextView tvDeviceAction, @NonNull TextView tvDeviceType) {
    this.rootView = rootView;
    this.counterView = counterView;
    this.ivExtenderHelp = ivExtenderHelp;
    this.tvDeviceAction = tvDeviceAction;
    this.tvDeviceType = tvDeviceType;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate item view system counts.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the item view system counts binding
   */
  @NonNull
  public static ItemViewSystemCountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so layout params come from the parent. Attaching happens below
    // only when asked, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_view_system_counts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind item view system counts binding.
   *
   * @param rootView the root view
   * @return the item view system counts binding
   */
  @NonNull
  public static ItemViewSystemCountsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block exits early on the first missing view, leaving id on that view for the
    // error below.
    missingId: {
      id = R.id.counter_view;
      CounterView counterView = ViewBindings.findChildViewById(rootView, id);
      if (counterView == null) {
        break missingId;
      }

      id = R.id.iv_extender_help;
      AppCompatImageView ivExtenderHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivExtenderHelp == null) {
        break missingId;
      }

      id = R.id.tv_device_action;
      TextView tvDeviceAction = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAction == null) {
        break missingId;
      }

      id = R.id.tv_device_type;
      TextView tvDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceType == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemViewSystemCountsBinding((ConstraintLayout) rootView, counterView,
          ivExtenderHelp, tvDeviceAction, tvDeviceType);
    }
    // Resolving the name throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
