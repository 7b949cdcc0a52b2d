/*
 * Binds the view tree of the fragment_ev_charger_detail layout resource to thirteen typed, final
 * fields plus the root. inflate loads that resource and passes it to bind. bind finds every child
 * by id in a fixed order and builds the binding only once all thirteen are found; the first absent
 * one aborts with an exception naming it. The fields include a ReloadFrameLayout, an EnToolbar, a
 * nested ConstraintLayout and three plain View fields.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentSelreRoDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar selreRoProgressBar;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbDetails;

  /**
   * troubleshootInfo is a ConstraintLayout like the root, but it is a separate child found by id,
   * not the view returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout troubleshootInfo;

  @NonNull
  public final AppCompatTextView troubleshootInfoText;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvLoading;

  /**
   * view1, view2 and view3 are typed as plain View, so any view class under those ids satisfies
   * bind.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  /**
   * Called only from bind once all thirteen children are found. The argument order must match that
   * call exactly, since several parameters share the types TextView and View and a swap would
   * still compile.
   */
  private FragmentSelreRoDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar selreRoProgressBar,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout llItemContainer,
      @NonNull ImageView subStatusIcon, @NonNull EnToolbar tbDetails,
      @NonNull ConstraintLayout troubleshootInfo,
      @NonNull AppCompatTextView troubleshootInfoText, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvLastUpdate, @NonNull TextView tvLoading, @NonNull View view1,
      @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.selreRoProgressBar = selreRoProgressBar;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llItemContainer = llItemContainer;
    this.subStatusIcon = subStatusIcon;
    this.tbDetails = tbDetails;
    this.troubleshootInfo = troubleshootInfo;
    this.troubleshootInfoText = troubleshootInfoText;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvLastUpdate = tvLastUpdate;
    this.tvLoading = tvLoading;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelreRoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Loads fragment_ev_charger_detail. The parent is passed with attach set to false so it can
    // supply layout params, while attaching is deferred to the next step.
    View root = inflater.inflate(R.layout.fragment_ev_charger_detail, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelreRoDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.selreRoProgressBar;
      ProgressBar selreRoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (selreRoProgressBar == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.ll_item_container;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.subStatusIcon;
      ImageView subStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (subStatusIcon == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      // Lookup order decides which id is reported when several are missing; with both
      // troubleshootInfo and view3 absent, for example, the message names troubleshootInfo.
      id = R.id.troubleshootInfo;
      ConstraintLayout troubleshootInfo = ViewBindings.findChildViewById(rootView, id);
      if (troubleshootInfo == null) {
        break missingId;
      }

      id = R.id.troubleshootInfoText;
      AppCompatTextView troubleshootInfoText = ViewBindings.findChildViewById(rootView, id);
      if (troubleshootInfoText == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // The view given to bind must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentSelreRoDetailBinding((ConstraintLayout) rootView, selreRoProgressBar,
          layoutPullToRefresh, llItemContainer, subStatusIcon, tbDetails, troubleshootInfo,
          troubleshootInfoText, tvDeviceStatus, tvLastUpdate, tvLoading, view1, view2,
          view3);
    }
    // Reached only by a break, with id holding the first missing child's id; getResourceName turns
    // it into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
