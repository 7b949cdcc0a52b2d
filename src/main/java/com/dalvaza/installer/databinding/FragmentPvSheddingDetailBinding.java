/*
 * Gives a screen typed access to sixteen child views: a Button, a ConstraintLayout, a
 * ConnectionRibbonView, a ReloadFrameLayout, a RecyclerView, an EnToolbar, six AppCompatTextViews
 * and four plain Views. inflate creates the tree detached and hands it to bind, which looks each
 * id up in a fixed order; the constructor only stores what bind found. Every field is final, and
 * an instance exists only after all lookups succeed, so callers never need to null-check the
 * fields.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public final class FragmentPvSheddingDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind requires the root to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btDisablePv;

  @NonNull
  public final ConstraintLayout clStatusPV;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvMicroInverterList;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final AppCompatTextView tvConfigHeader;

  @NonNull
  public final AppCompatTextView tvContractor;

  @NonNull
  public final AppCompatTextView tvObteRenStatus;

  @NonNull
  public final AppCompatTextView tvObteRenStatusHeader;

  @NonNull
  public final AppCompatTextView tvMicroinverterSN;

  @NonNull
  public final AppCompatTextView tvSheddingType;

  @NonNull
  public final View viewDevider;

  @NonNull
  public final View viewDivideOne;

  @NonNull
  public final View viewDividerThree;

  @NonNull
  public final View viewDividerTwo;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument can be null
   * here.
   */
  private FragmentPvSheddingDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btDisablePv, @NonNull ConstraintLayout clStatusPV,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull RecyclerView rvMicroInverterList, @NonNull EnToolbar tbDetails,
      @NonNull AppCompatTextView tvConfigHeader, @NonNull AppCompatTextView tvContractor,
      @NonNull AppCompatTextView tvObteRenStatus,
      @NonNull AppCompatTextView tvObteRenStatusHeader,
      @NonNull AppCompatTextView tvMicroinverterSN, @NonNull AppCompatTextView tvSheddingType,
      @NonNull View viewDevider, @NonNull View viewDivideOne,
      @NonNull View viewDividerThree, @NonNull View viewDividerTwo) {
    this.rootView = rootView;
    this.btDisablePv = btDisablePv;
    this.clStatusPV = clStatusPV;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvMicroInverterList = rvMicroInverterList;
    this.tbDetails = tbDetails;
    this.tvConfigHeader = tvConfigHeader;
    this.tvContractor = tvContractor;
    this.tvObteRenStatus = tvObteRenStatus;
    this.tvObteRenStatusHeader = tvObteRenStatusHeader;
    this.tvMicroinverterSN = tvMicroinverterSN;
    this.tvSheddingType = tvSheddingType;
    this.viewDevider = viewDevider;
    this.viewDivideOne = viewDivideOne;
    this.viewDividerThree = viewDividerThree;
    this.viewDividerTwo = viewDividerTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPvSheddingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the tree, while the parent's layout
    // parameters still apply; attaching is done by hand below, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pv_shedding_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPvSheddingDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run inside a labeled block, and the first null breaks out with id still set to the
    // failed id, so later ids are never checked. For example, if tvContractor is absent, the first
    // seven lookups succeed, the break leaves id as R.id.tvContractor, and the thrown message
    // names that resource.
    missingId: {
      id = R.id.btDisablePv;
      // Searches rootView's descendants rather than rootView itself; the result is cast to the
      // declared type, so a view of another class under this id fails with ClassCastException.
      Button btDisablePv = ViewBindings.findChildViewById(rootView, id);
      if (btDisablePv == null) {
        break missingId;
      }

      id = R.id.clStatusPV;
      ConstraintLayout clStatusPV = ViewBindings.findChildViewById(rootView, id);
      if (clStatusPV == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.rvMicroInverterList;
      RecyclerView rvMicroInverterList = ViewBindings.findChildViewById(rootView, id);
      if (rvMicroInverterList == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvConfigHeader;
      AppCompatTextView tvConfigHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigHeader == null) {
        break missingId;
      }

      id = R.id.tvContractor;
      AppCompatTextView tvContractor = ViewBindings.findChildViewById(rootView, id);
      if (tvContractor == null) {
        break missingId;
      }

      id = R.id.tvObteRenStatus;
      AppCompatTextView tvObteRenStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvObteRenStatus == null) {
        break missingId;
      }

      id = R.id.tvObteRenStatusHeader;
      AppCompatTextView tvObteRenStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvObteRenStatusHeader == null) {
        break missingId;
      }

      id = R.id.tvMicroinverterSN;
      AppCompatTextView tvMicroinverterSN = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroinverterSN == null) {
        break missingId;
      }

      id = R.id.tvSheddingType;
      AppCompatTextView tvSheddingType = ViewBindings.findChildViewById(rootView, id);
      if (tvSheddingType == null) {
        break missingId;
      }

      id = R.id.viewDevider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      id = R.id.viewDivideOne;
      View viewDivideOne = ViewBindings.findChildViewById(rootView, id);
      if (viewDivideOne == null) {
        break missingId;
      }

      id = R.id.viewDividerThree;
      View viewDividerThree = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerThree == null) {
        break missingId;
      }

      // This is the last lookup; because the order is fixed, only the earliest missing id in this
      // sequence is reported when several are absent.
      id = R.id.viewDividerTwo;
      View viewDividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerTwo == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root cast throws ClassCastException
      // if the layout's root is not a ConstraintLayout.
      return new FragmentPvSheddingDetailBinding((ConstraintLayout) rootView, btDisablePv,
          clStatusPV, connectionRibbonView, layoutPullToRefresh, rvMicroInverterList, tbDetails,
          tvConfigHeader, tvContractor, tvObteRenStatus, tvObteRenStatusHeader,
          tvMicroinverterSN, tvSheddingType, viewDevider, viewDivideOne, viewDividerThree,
          viewDividerTwo);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and
    // the NullPointerException signals a layout that lacks a required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
