/*
 * Binds the views of the fragment_encharge_detail layout to typed public fields, so a screen can
 * reach each widget without searching for it by ID. Callers either call inflate, which inflates
 * the layout and hands the new root to bind, or call bind directly on a root they already have.
 * bind looks up every required child by ID in a fixed order and stops at the first one it cannot
 * find, throwing an exception that names that ID. Two entries, layoutStrength and
 * layoutZigbeeDongle, are nested bindings built from their own sub-layouts. Every other entry is a
 * plain widget reference. All fields are final and set once by the private constructor, so an
 * instance never changes after bind returns it.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.StatusIndicatorView;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Instances come only from bind, because the constructor is private, and inflate goes through bind
 * as well. A non-null binding therefore means that every field below was found in the layout.
 */
public final class FragmentEnchargeDetailBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot. This is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteEncharge;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ImageView ivGridConnection;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * This holds a LayoutSignalStrengthBinding rather than a View. Reach the included layout's root
   * through its getRoot, and its children through that binding's own fields.
   */
  @NonNull
  public final LayoutSignalStrengthBinding layoutStrength;

  /**
   * Like layoutStrength, this wraps an included layout in its own binding type,
   * ItemViewZigbeeBinding, built from the view found under this ID.
   */
  @NonNull
  public final ItemViewZigbeeBinding layoutZigbeeDongle;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final ConstraintLayout phaseSelectionLayout;

  @NonNull
  public final RelativeLayout rlGridConnectivityStatus;

  @NonNull
  public final RelativeLayout rlZalleRioContainer;

  @NonNull
  public final RelativeLayout rlTempContainer;

  @NonNull
  public final RecyclerView rvInverters;

  @NonNull
  public final StatusIndicatorView siEnchargeStatus;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvAvgTemp;

  @NonNull
  public final TextView tvChangeEnvoy;

  @NonNull
  public final TextView tvChargePercentage;

  @NonNull
  public final TextView tvDataNotAvailable;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvGridConnectionStatus;

  @NonNull
  public final TextView tvGridConnectivity;

  @NonNull
  public final TextView tvZalleRio;

  @NonNull
  public final TextView tvIntervter;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvLedStatusHeader;

  @NonNull
  public final TextView tvLedStatusInfo;

  @NonNull
  public final TextView tvPhaseSelected;

  @NonNull
  public final TextView tvPhaseSelectionTitle;

  @NonNull
  public final TextView tvSelectPhase;

  @NonNull
  public final TextView tvSerialNo;

  @NonNull
  public final TextView tvSerialNoTitle;

  @NonNull
  public final TextView tvTempTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvViewLiveDetails;

  /**
   * The view1 to view10 fields follow name order as strings, so view10 sits between view1 and
   * view2. The constructor parameters and the argument list in bind use the same order.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view10;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  @NonNull
  public final View view8;

  @NonNull
  public final View view9;

  @NonNull
  public final View viewLedDivider;

  @NonNull
  public final View viewPhaseDivider;

  /**
   * The arguments are matched by position. Many share the type TextView or View, so swapping two
   * of them still compiles but binds the wrong widget. When adding a view, put it at the same
   * place in this signature, in the assignments and in the call at the end of bind.
   */
  private FragmentEnchargeDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteEncharge, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ImageView ivGridConnection, @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull LayoutSignalStrengthBinding layoutStrength,
      @NonNull ItemViewZigbeeBinding layoutZigbeeDongle, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llItemContainer, @NonNull ConstraintLayout phaseSelectionLayout,
      @NonNull RelativeLayout rlGridConnectivityStatus,
      @NonNull RelativeLayout rlZalleRioContainer, @NonNull RelativeLayout rlTempContainer,
      @NonNull RecyclerView rvInverters, @NonNull StatusIndicatorView siEnchargeStatus,
      @NonNull ImageView subStatusIcon, @NonNull EnToolbar tbDetails, @NonNull TextView tvAvgTemp,
      @NonNull TextView tvChangeEnvoy, @NonNull TextView tvChargePercentage,
      @NonNull TextView tvDataNotAvailable, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvGridConnectionStatus, @NonNull TextView tvGridConnectivity,
      @NonNull TextView tvZalleRio, @NonNull TextView tvIntervter, @NonNull TextView tvLastUpdate,
      @NonNull TextView tvLedStatusHeader, @NonNull TextView tvLedStatusInfo,
      @NonNull TextView tvPhaseSelected, @NonNull TextView tvPhaseSelectionTitle,
      @NonNull TextView tvSelectPhase, @NonNull TextView tvSerialNo, @NonNull TextView tvSerialNoTitle,
      @NonNull TextView tvTempTitle, @NonNull TextView tvTitle,
      @NonNull TextView tvViewLiveDetails, @NonNull View view1, @NonNull View view10,
      @NonNull View view2, @NonNull View view3, @NonNull View view4, @NonNull View view5,
      @NonNull View view6, @NonNull View view7, @NonNull View view8, @NonNull View view9,
      @NonNull View viewLedDivider, @NonNull View viewPhaseDivider) {
    // This only stores references and creates no views. Each value was already checked for null in
    // bind before this constructor runs.
    this.rootView = rootView;
    this.btDeleteEncharge = btDeleteEncharge;
    this.connectionRibbonView = connectionRibbonView;
    this.ivGridConnection = ivGridConnection;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutStrength = layoutStrength;
    this.layoutZigbeeDongle = layoutZigbeeDongle;
    this.linearLayout2 = linearLayout2;
    this.llItemContainer = llItemContainer;
    this.phaseSelectionLayout = phaseSelectionLayout;
    this.rlGridConnectivityStatus = rlGridConnectivityStatus;
    this.rlZalleRioContainer = rlZalleRioContainer;
    this.rlTempContainer = rlTempContainer;
    this.rvInverters = rvInverters;
    this.siEnchargeStatus = siEnchargeStatus;
    this.subStatusIcon = subStatusIcon;
    this.tbDetails = tbDetails;
    this.tvAvgTemp = tvAvgTemp;
    this.tvChangeEnvoy = tvChangeEnvoy;
    this.tvChargePercentage = tvChargePercentage;
    this.tvDataNotAvailable = tvDataNotAvailable;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvGridConnectionStatus = tvGridConnectionStatus;
    this.tvGridConnectivity = tvGridConnectivity;
    this.tvZalleRio = tvZalleRio;
    this.tvIntervter = tvIntervter;
    this.tvLastUpdate = tvLastUpdate;
    this.tvLedStatusHeader = tvLedStatusHeader;
    this.tvLedStatusInfo = tvLedStatusInfo;
    this.tvPhaseSelected = tvPhaseSelected;
    this.tvPhaseSelectionTitle = tvPhaseSelectionTitle;
    this.tvSelectPhase = tvSelectPhase;
    this.tvSerialNo = tvSerialNo;
    this.tvSerialNoTitle = tvSerialNoTitle;
    this.tvTempTitle = tvTempTitle;
    this.tvTitle = tvTitle;
    this.tvViewLiveDetails = tvViewLiveDetails;
    this.view1 = view1;
    this.view10 = view10;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
    this.view8 = view8;
    this.view9 = view9;
    this.viewLedDivider = viewLedDivider;
    this.viewPhaseDivider = viewPhaseDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The narrower ConstraintLayout return type is allowed because the cast in bind guarantees the
    // root is one.
    return rootView;
  }

  /**
   * This inflates the layout and binds it in one step. With attachToParent set to false, parent
   * may be null, and the caller attaches getRoot later.
   */
  @NonNull
  public static FragmentEnchargeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so it returns the layout's own root rather than parent.
    // Passing parent still lets the inflater build layout params that suit that parent. Passing
    // true would return parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_encharge_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw here, after the root was already added to parent in the
    // case above.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding every ID listed below. A missing ID gives a
   * NullPointerException that names it. A root of another type gives a ClassCastException at the
   * final cast, but only after every lookup has succeeded.
   */
  @NonNull
  public static FragmentEnchargeDetailBinding bind(@NonNull View rootView) {
    // This holds the ID of the lookup in progress. After a break it still names the view that was
    // not found, and the error message is built from it.
    int id;
    // The labeled block lets every null check jump straight to the throw at the end. Reaching the
    // return inside the block means that all lookups succeeded.
    missingId: {
      // findChildViewById searches the views below rootView for the ID and returns null when none
      // matches. The generic return type lets each result be assigned without a cast.
      id = R.id.btDeleteEncharge;
      AppCompatButton btDeleteEncharge = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteEncharge == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.ivGridConnection;
      ImageView ivGridConnection = ViewBindings.findChildViewById(rootView, id);
      if (ivGridConnection == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.layoutStrength;
      // An included layout is looked up as a plain View first, because the binding types below
      // wrap a view rather than extend one.
      View layoutStrength = ViewBindings.findChildViewById(rootView, id);
      if (layoutStrength == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own children. If one of them is missing, the
      // exception comes from LayoutSignalStrengthBinding, not from the labeled block here.
      LayoutSignalStrengthBinding binding_layoutStrength = LayoutSignalStrengthBinding.bind(layoutStrength);

      id = R.id.layoutZigbeeDongle;
      View layoutZigbeeDongle = ViewBindings.findChildViewById(rootView, id);
      if (layoutZigbeeDongle == null) {
        break missingId;
      }
      // This works like layoutStrength: the found view is wrapped by its own binding class, which
      // may throw for its own missing children.
      ItemViewZigbeeBinding binding_layoutZigbeeDongle = ItemViewZigbeeBinding.bind(layoutZigbeeDongle);

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.phaseSelectionLayout;
      ConstraintLayout phaseSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (phaseSelectionLayout == null) {
        break missingId;
      }

      id = R.id.rlGridConnectivityStatus;
      RelativeLayout rlGridConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlGridConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.rlZalleRioContainer;
      RelativeLayout rlZalleRioContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlZalleRioContainer == null) {
        break missingId;
      }

      id = R.id.rlTempContainer;
      RelativeLayout rlTempContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlTempContainer == null) {
        break missingId;
      }

      // Only the RecyclerView widget is bound here. This class sets no adapter or layout manager
      // on it.
      id = R.id.rvInverters;
      RecyclerView rvInverters = ViewBindings.findChildViewById(rootView, id);
      if (rvInverters == null) {
        break missingId;
      }

      id = R.id.siEnchargeStatus;
      StatusIndicatorView siEnchargeStatus = ViewBindings.findChildViewById(rootView, id);
      if (siEnchargeStatus == null) {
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

      id = R.id.tvAvgTemp;
      TextView tvAvgTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvAvgTemp == null) {
        break missingId;
      }

      id = R.id.tvChangeEnvoy;
      TextView tvChangeEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeEnvoy == null) {
        break missingId;
      }

      id = R.id.tvChargePercentage;
      TextView tvChargePercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvChargePercentage == null) {
        break missingId;
      }

      // Each lookup runs only if every one before it found its view. Views are checked in this
      // source order, not in layout order, so an error message names the first missing ID in this
      // list.
      id = R.id.tvDataNotAvailable;
      TextView tvDataNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotAvailable == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvGridConnectionStatus;
      TextView tvGridConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvGridConnectivity;
      TextView tvGridConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (tvGridConnectivity == null) {
        break missingId;
      }

      id = R.id.tvZalleRio;
      TextView tvZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRio == null) {
        break missingId;
      }

      id = R.id.tvIntervter;
      TextView tvIntervter = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervter == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvLedStatusHeader;
      TextView tvLedStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLedStatusHeader == null) {
        break missingId;
      }

      id = R.id.tvLedStatusInfo;
      TextView tvLedStatusInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLedStatusInfo == null) {
        break missingId;
      }

      id = R.id.tvPhaseSelected;
      TextView tvPhaseSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelected == null) {
        break missingId;
      }

      id = R.id.tvPhaseSelectionTitle;
      TextView tvPhaseSelectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelectionTitle == null) {
        break missingId;
      }

      id = R.id.tvSelectPhase;
      TextView tvSelectPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectPhase == null) {
        break missingId;
      }

      id = R.id.tvSerialNo;
      TextView tvSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNo == null) {
        break missingId;
      }

      id = R.id.tvSerialNoTitle;
      TextView tvSerialNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNoTitle == null) {
        break missingId;
      }

      id = R.id.tvTempTitle;
      TextView tvTempTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTempTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The lookups never stop early on success. A layout that matches in full costs one search
      // per field, 48 in all.
      id = R.id.tvViewLiveDetails;
      TextView tvViewLiveDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvViewLiveDetails == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // view10 is looked up right after view1, matching the field order, so fixing view1 in a
      // layout missing both view1 and view10 changes the message to name view10 next.
      id = R.id.view10;
      View view10 = ViewBindings.findChildViewById(rootView, id);
      if (view10 == null) {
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

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view6;
      View view6 = ViewBindings.findChildViewById(rootView, id);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.view7;
      View view7 = ViewBindings.findChildViewById(rootView, id);
      if (view7 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      id = R.id.view9;
      View view9 = ViewBindings.findChildViewById(rootView, id);
      if (view9 == null) {
        break missingId;
      }

      id = R.id.viewLedDivider;
      View viewLedDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewLedDivider == null) {
        break missingId;
      }

      // This is the last lookup. Only after it succeeds does control reach the constructor call
      // below.
      id = R.id.viewPhaseDivider;
      View viewPhaseDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewPhaseDivider == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, so a root of the wrong type is detected
      // only after all 48 lookups pass. The nested bindings are passed in as binding objects, not
      // as the raw views found for them.
      return new FragmentEnchargeDetailBinding((ConstraintLayout) rootView, btDeleteEncharge,
          connectionRibbonView, ivGridConnection, layoutPullToRefresh, binding_layoutStrength,
          binding_layoutZigbeeDongle, linearLayout2, llItemContainer, phaseSelectionLayout,
          rlGridConnectivityStatus, rlZalleRioContainer, rlTempContainer, rvInverters,
          siEnchargeStatus, subStatusIcon, tbDetails, tvAvgTemp, tvChangeEnvoy, tvChargePercentage,
          tvDataNotAvailable, tvDeviceStatus, tvGridConnectionStatus, tvGridConnectivity,
          tvZalleRio, tvIntervter, tvLastUpdate, tvLedStatusHeader, tvLedStatusInfo,
          tvPhaseSelected, tvPhaseSelectionTitle, tvSelectPhase, tvSerialNo, tvSerialNoTitle,
          tvTempTitle, tvTitle, tvViewLiveDetails, view1, view10, view2, view3, view4, view5, view6,
          view7, view8, view9, viewLedDivider, viewPhaseDivider);
    }
    // Control reaches this line only through a break, so id is the first ID whose view was not
    // found. For example, if only tvSerialNo is absent, the 33 lookups before it succeed, id stays
    // at R.id.tvSerialNo, and getResourceName turns it into its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carries the error rather than a return of null, so callers never
    // receive a binding with an unset field. The message gives the readable resource name rather
    // than the bare integer ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
