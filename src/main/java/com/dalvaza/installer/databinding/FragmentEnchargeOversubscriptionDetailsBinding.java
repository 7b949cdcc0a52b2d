/*
 * Binds the views of the fragment_encharge_oversubscription_details layout to typed final fields,
 * so callers need no further lookups. inflate builds the view tree and passes its root to bind.
 * bind looks up each required child by ID, stops at the first one that is absent, and reports that
 * view's resource name in a NullPointerException. The root ConstraintLayout fills both rootView
 * and containerSiteConfiguration.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnchargeOversubscriptionDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ConstraintLayout containerSiteConfiguration;

  @NonNull
  public final RecyclerView rvMpuDetails;

  @NonNull
  public final EnToolbar tbMpuDetails;

  private FragmentEnchargeOversubscriptionDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout containerSiteConfiguration, @NonNull RecyclerView rvMpuDetails,
      @NonNull EnToolbar tbMpuDetails) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.containerSiteConfiguration = containerSiteConfiguration;
    this.rvMpuDetails = rvMpuDetails;
    this.tbMpuDetails = tbMpuDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnchargeOversubscriptionDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent produce layout params for the
    // root, and the attach is then done explicitly below. When attachToParent is true, parent must
    // be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_encharge_oversubscription_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnchargeOversubscriptionDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the ID just tried. For
    // example, a layout that has connectionRibbonView but lacks rvMpuDetails reports rvMpuDetails.
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // The root layout doubles as the site configuration container.
      ConstraintLayout containerSiteConfiguration = (ConstraintLayout) rootView;

      id = R.id.rvMpuDetails;
      RecyclerView rvMpuDetails = ViewBindings.findChildViewById(rootView, id);
      if (rvMpuDetails == null) {
        break missingId;
      }

      id = R.id.tbMpuDetails;
      EnToolbar tbMpuDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbMpuDetails == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Any other root type fails this cast with a
      // ClassCastException rather than the missing-view error.
      return new FragmentEnchargeOversubscriptionDetailsBinding((ConstraintLayout) rootView,
          connectionRibbonView, containerSiteConfiguration, rvMpuDetails, tbMpuDetails);
    }
    // This is reached only through a break. getResourceName turns the numeric ID into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
