/*
 * Binds five typed fields to the views of the layout that inflate loads,
 * fragment_load_control_kit_know_more, under a ConstraintLayout root; the class name does not
 * follow that layout name. inflate creates the tree and hands it to bind. bind looks the views up
 * in order and either returns a complete binding or throws on the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentQuaviLioKnowMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnPurchase;

  @NonNull
  public final AppCompatButton btnViewSpecifications;

  @NonNull
  public final AppCompatImageView ivScanAction;

  /**
   * Typed as the app's EnToolbar, so the view with id tb_control_kit must be of that class, or the
   * cast inside the lookup fails.
   */
  @NonNull
  public final EnToolbar tbControlKit;

  @NonNull
  public final AppCompatTextView tvLoaderKitDescription;

  private FragmentQuaviLioKnowMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnPurchase, @NonNull AppCompatButton btnViewSpecifications,
      @NonNull AppCompatImageView ivScanAction, @NonNull EnToolbar tbControlKit,
      @NonNull AppCompatTextView tvLoaderKitDescription) {
    this.rootView = rootView;
    this.btnPurchase = btnPurchase;
    this.btnViewSpecifications = btnViewSpecifications;
    this.ivScanAction = ivScanAction;
    this.tbControlKit = tbControlKit;
    this.tvLoaderKitDescription = tvLoaderKitDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuaviLioKnowMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This is the only place that names the layout resource. bind checks only ids, not which
    // layout they came from, so it accepts any root that holds these five ids under a
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_load_control_kit_know_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuaviLioKnowMoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be named in the exception.
    int id;
    // The checks run in field order. If btn_view_specifications is absent, btn_purchase has
    // already been found but is discarded, and the exception names btn_view_specifications.
    missingId: {
      id = R.id.btn_purchase;
      AppCompatButton btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btn_view_specifications;
      AppCompatButton btnViewSpecifications = ViewBindings.findChildViewById(rootView, id);
      if (btnViewSpecifications == null) {
        break missingId;
      }

      id = R.id.iv_scan_action;
      AppCompatImageView ivScanAction = ViewBindings.findChildViewById(rootView, id);
      if (ivScanAction == null) {
        break missingId;
      }

      id = R.id.tb_control_kit;
      EnToolbar tbControlKit = ViewBindings.findChildViewById(rootView, id);
      if (tbControlKit == null) {
        break missingId;
      }

      id = R.id.tv_loader_kit_description;
      AppCompatTextView tvLoaderKitDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvLoaderKitDescription == null) {
        break missingId;
      }

      // Reached only when all five lookups have returned non-null views.
      return new FragmentQuaviLioKnowMoreBinding((ConstraintLayout) rootView, btnPurchase,
          btnViewSpecifications, ivScanAction, tbControlKit, tvLoaderKitDescription);
    }
    // id still holds the failed lookup, so its resource name identifies the absent view in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
