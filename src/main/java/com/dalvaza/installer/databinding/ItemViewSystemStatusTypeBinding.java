package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * An item view system status type binding.
 */
public final class ItemViewSystemStatusTypeBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the SpinKit library view, so the layout must use that class under this id.
   */
  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusValue;

  @NonNull
  public final TextView tvSubStatus;

  private ItemViewSystemStatusTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull SpinKitView progressIndicator, @NonNull ImageView statusIcon,
      @NonNull TextView tvStatus, @NonNull TextView tvStatusValue, @NonNull TextView tvSubStatus) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.statusIcon = statusIcon;
    this.tvStatus = tvStatus;
    this.tvStatusValue = tvStatusValue;
    this.tvSubStatus = tvSubStatus;
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate item view system status type.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the item view system status type binding
   */
  @NonNull
  public static ItemViewSystemStatusTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding manually keeps the parent's layout params while letting the caller
    // choose whether to attach. attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.item_view_system_status_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind item view system status type binding.
   *
   * @param rootView the root view
   * @return the item view system status type binding
   */
  @NonNull
  public static ItemViewSystemStatusTypeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup jumps past the constructor to the error path, with id naming the view that
    // was not found.
    missingId: {
      id = R.id.progress_indicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_value;
      TextView tvStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusValue == null) {
        break missingId;
      }

      id = R.id.tv_sub_status;
      TextView tvSubStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSubStatus == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root type differs.
      return new ItemViewSystemStatusTypeBinding((ConstraintLayout) rootView, progressIndicator,
          statusIcon, tvStatus, tvStatusValue, tvSubStatus);
    }
    // Only the first missing view is reported, even if later ones are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
