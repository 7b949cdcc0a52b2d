/*
 * Binds the views of the fragment_load_shedding_detail layout to typed fields, so callers reach
 * each child without doing their own id lookups. A caller either inflates the layout through
 * inflate, which then passes the new root to bind, or passes a root inflated elsewhere straight to
 * bind. bind looks up eighteen child views in a fixed order. It either builds the binding from all
 * of them or throws an exception naming the first id it could not find. Every field is final, so a
 * binding holds the view references of one tree only.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentLoadSheddingDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and reached only through getRoot, which narrows the
   * return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btDisableLoad;

  @NonNull
  public final ConstraintLayout clStatusLoad;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final AppCompatTextView tvConfigHeader;

  @NonNull
  public final AppCompatTextView tvContractor;

  /**
   * This field is filled from the id tv_dry_contact_status, not from an id matching the field
   * name, and the header field below works the same way.
   */
  @NonNull
  public final AppCompatTextView tvObteRenStatus;

  @NonNull
  public final AppCompatTextView tvObteRenStatusHeader;

  @NonNull
  public final AppCompatTextView tvHomeOwner;

  @NonNull
  public final AppCompatTextView tvLoadName;

  @NonNull
  public final AppCompatTextView tvMicroinverterSN;

  @NonNull
  public final AppCompatTextView tvOperationMode;

  @NonNull
  public final AppCompatTextView tvSheddingType;

  /**
   * The four divider fields are typed as plain View, so any view class with the matching id is
   * accepted.
   */
  @NonNull
  public final View viewDevider;

  @NonNull
  public final View viewDivideOne;

  @NonNull
  public final View viewDividerThree;

  @NonNull
  public final View viewDividerTwo;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null.
   * Each argument is stored in the field of the same name.
   */
  private FragmentLoadSheddingDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btDisableLoad, @NonNull ConstraintLayout clStatusLoad,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull EnToolbar tbDetails,
      @NonNull AppCompatTextView tvConfigHeader, @NonNull AppCompatTextView tvContractor,
      @NonNull AppCompatTextView tvObteRenStatus,
      @NonNull AppCompatTextView tvObteRenStatusHeader, @NonNull AppCompatTextView tvHomeOwner,
      @NonNull AppCompatTextView tvLoadName, @NonNull AppCompatTextView tvMicroinverterSN,
      @NonNull AppCompatTextView tvOperationMode, @NonNull AppCompatTextView tvSheddingType,
      @NonNull View viewDevider, @NonNull View viewDivideOne, @NonNull View viewDividerThree,
      @NonNull View viewDividerTwo) {
    this.rootView = rootView;
    this.btDisableLoad = btDisableLoad;
    this.clStatusLoad = clStatusLoad;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.tbDetails = tbDetails;
    this.tvConfigHeader = tvConfigHeader;
    this.tvContractor = tvContractor;
    this.tvObteRenStatus = tvObteRenStatus;
    this.tvObteRenStatusHeader = tvObteRenStatusHeader;
    this.tvHomeOwner = tvHomeOwner;
    this.tvLoadName = tvLoadName;
    this.tvMicroinverterSN = tvMicroinverterSN;
    this.tvOperationMode = tvOperationMode;
    this.tvSheddingType = tvSheddingType;
    this.viewDevider = viewDevider;
    this.viewDivideOne = viewDivideOne;
    this.viewDividerThree = viewDividerThree;
    this.viewDividerTwo = viewDividerTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same root object that bind received, and inflate passes its freshly inflated
    // view to bind.
    return rootView;
  }

  @NonNull
  public static FragmentLoadSheddingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so the inflater returns the layout's own root
    // rather than the parent, while the parent still supplies layout parameters. When
    // attachToParent is true, the root is added afterwards with addView, which needs a non-null
    // parent. Binding happens after attaching, so a missing view is reported only once the root is
    // already in the parent.
    View root = inflater.inflate(R.layout.fragment_load_shedding_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, because the final constructor call casts it. Any other
   * root type fails with a ClassCastException, but only after all the child lookups have passed.
   */
  @NonNull
  public static FragmentLoadSheddingDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so control falls
    // through to the exception while id still holds the id that failed. For example, if
    // tv_contractor is absent, the six views found before it are dropped, the message names
    // tv_contractor, and the later ids are never checked.
    missingId: {
      id = R.id.bt_disable_load;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // id. The result is cast to the declared type, so a view of the wrong class ends as a
      // ClassCastException here instead of the missing-view error.
      Button btDisableLoad = ViewBindings.findChildViewById(rootView, id);
      if (btDisableLoad == null) {
        break missingId;
      }

      id = R.id.clStatusLoad;
      ConstraintLayout clStatusLoad = ViewBindings.findChildViewById(rootView, id);
      if (clStatusLoad == null) {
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

      id = R.id.tb_details;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tv_config_header;
      AppCompatTextView tvConfigHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigHeader == null) {
        break missingId;
      }

      id = R.id.tv_contractor;
      AppCompatTextView tvContractor = ViewBindings.findChildViewById(rootView, id);
      if (tvContractor == null) {
        break missingId;
      }

      id = R.id.tv_dry_contact_status;
      AppCompatTextView tvObteRenStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvObteRenStatus == null) {
        break missingId;
      }

      id = R.id.tv_dry_contact_status_header;
      AppCompatTextView tvObteRenStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvObteRenStatusHeader == null) {
        break missingId;
      }

      id = R.id.tv_home_owner;
      AppCompatTextView tvHomeOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeOwner == null) {
        break missingId;
      }

      id = R.id.tv_load_name;
      AppCompatTextView tvLoadName = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadName == null) {
        break missingId;
      }

      id = R.id.tv_microinverter_SN;
      AppCompatTextView tvMicroinverterSN = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroinverterSN == null) {
        break missingId;
      }

      id = R.id.tv_operation_mode;
      AppCompatTextView tvOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationMode == null) {
        break missingId;
      }

      id = R.id.tv_shedding_type;
      AppCompatTextView tvSheddingType = ViewBindings.findChildViewById(rootView, id);
      if (tvSheddingType == null) {
        break missingId;
      }

      // The divider lookups come last. Because the checks stop at the first gap, a layout missing
      // both a text view and a divider reports only the text view.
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

      id = R.id.viewDividerTwo;
      View viewDividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerTwo == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups have returned non-null.
      return new FragmentLoadSheddingDetailBinding((ConstraintLayout) rootView, btDisableLoad,
          clStatusLoad, connectionRibbonView, layoutPullToRefresh, tbDetails, tvConfigHeader,
          tvContractor, tvObteRenStatus, tvObteRenStatusHeader, tvHomeOwner, tvLoadName,
          tvMicroinverterSN, tvOperationMode, tvSheddingType, viewDevider, viewDivideOne,
          viewDividerThree, viewDividerTwo);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // ends in a form such as id/tv_contractor.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
