/*
 * Maps the micro-inverter validation list layout onto typed fields: a recycler view, a
 * pull-to-refresh container, a toolbar, a note text, a connection ribbon and two plain views.
 * inflate creates the tree and calls bind. bind resolves each id in order and builds the immutable
 * binding only when none is missing. The first absent view causes an exception that names its id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentMicroInverterValidationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Kept as a plain View, like view1, so only generic View properties are available without
   * casting.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvMicroInverters;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final AppCompatTextView tvNotePv;

  @NonNull
  public final View view1;

  private FragmentMicroInverterValidationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull View divider,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull RecyclerView rvMicroInverters,
      @NonNull EnToolbar tbDetails, @NonNull AppCompatTextView tvNotePv, @NonNull View view1) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.divider = divider;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvMicroInverters = rvMicroInverters;
    this.tbDetails = tbDetails;
    this.tvNotePv = tvNotePv;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMicroInverterValidationListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters during inflation. Attachment happens through
    // addView when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_micro_inverter_validation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMicroInverterValidationListBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id ahead of every search means a break carries the failing id to the error path.
    // An absent divider, for example, leaves id at R.id.divider.
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.rvMicroInverters;
      RecyclerView rvMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (rvMicroInverters == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvNotePv;
      AppCompatTextView tvNotePv = ViewBindings.findChildViewById(rootView, id);
      if (tvNotePv == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Constructed only after all seven child lookups returned non-null views, so every public
      // field is set.
      return new FragmentMicroInverterValidationListBinding((ConstraintLayout) rootView,
          connectionRibbonView, divider, layoutPullToRefresh, rvMicroInverters, tbDetails, tvNotePv,
          view1);
    }
    // Reports the missing view by resource name rather than by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
