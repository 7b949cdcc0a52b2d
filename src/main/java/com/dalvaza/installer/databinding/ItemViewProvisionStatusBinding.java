/*
 * View binding for item_view_provision_status: a root ConstraintLayout with seven required
 * children, namely a button-like text view, a spinner interop view, a guideline, a status icon and
 * three status text views. inflate creates the layout without attaching it, adds it to parent only
 * on request, and passes the root to bind. bind resolves the children in declaration order and
 * builds the binding only when every one exists. The first absent id ends the lookup with a
 * NullPointerException that names that id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.compose.interop.EnSpinnerInteropView;

public final class ItemViewProvisionStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnView;

  /**
   * Typed as the app's EnSpinnerInteropView, so the view under this id must be that class or a
   * subclass.
   */
  @NonNull
  public final EnSpinnerInteropView enSpinnerInterop;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final AppCompatTextView tvStatusColon;

  @NonNull
  public final AppCompatTextView tvStatusValue;

  /**
   * Private; bind is the only path in, and it guarantees every argument is non-null.
   */
  private ItemViewProvisionStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnView, @NonNull EnSpinnerInteropView enSpinnerInterop,
      @NonNull Guideline guideline, @NonNull ImageView statusIcon,
      @NonNull AppCompatTextView tvStatus, @NonNull AppCompatTextView tvStatusColon,
      @NonNull AppCompatTextView tvStatusValue) {
    this.rootView = rootView;
    this.btnView = btnView;
    this.enSpinnerInterop = enSpinnerInterop;
    this.guideline = guideline;
    this.statusIcon = statusIcon;
    this.tvStatus = tvStatus;
    this.tvStatusColon = tvStatusColon;
    this.tvStatusValue = tvStatusValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewProvisionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching while still letting parent supply layout params for
    // the root.
    View root = inflater.inflate(R.layout.item_view_provision_status, parent, false);
    // With attachToParent true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewProvisionStatusBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // Every break leaves the block with id set to the failing lookup, skipping the return.
    missingId: {
      id = R.id.btnView;
      AppCompatTextView btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      id = R.id.enSpinnerInterop;
      EnSpinnerInteropView enSpinnerInterop = ViewBindings.findChildViewById(rootView, id);
      if (enSpinnerInterop == null) {
        break missingId;
      }

      // This id comes from the Material library's R class rather than the app's, so the layout's
      // guideline must carry exactly that int id.
      id = com.google.android.material.R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.tv_status;
      // Each find is checked before the next, so two missing views report only the earlier one,
      // here tv_status ahead of the colon and value views.
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_colon;
      AppCompatTextView tvStatusColon = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusColon == null) {
        break missingId;
      }

      id = R.id.tv_status_value;
      AppCompatTextView tvStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusValue == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ItemViewProvisionStatusBinding((ConstraintLayout) rootView, btnView,
          enSpinnerInterop, guideline, statusIcon, tvStatus, tvStatusColon, tvStatusValue);
    }
    // getResourceName renders the id as package:type/entry, giving a readable name in the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
