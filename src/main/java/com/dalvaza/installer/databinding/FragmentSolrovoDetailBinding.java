/*
 * Declares the typed view fields of the fragment_solrovo_detail data-binding layout and the static
 * inflate entry points that produce its concrete implementation. The constructor receives every
 * view already resolved, together with the binding component, the root and a local field count. It
 * hands the last three to ViewDataBinding before storing the views. Two of the fields are nested
 * bindings for included layouts rather than views. The three-argument inflate forwards to the
 * four-argument form with the default component, and that form hands inflation and binding to
 * ViewDataBinding.inflateInternal.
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
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Data binding base class for fragment_solrovo_detail. The concrete subclass comes from the data
 * binding library and fills these fields. Unlike a view binding, it is created through
 * ViewDataBinding, so it can hold variables and expressions bound to the layout.
 */
public abstract class FragmentSolrovoDetailBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Group changes the visibility of all the views it references at once, so
   * those views can be shown or hidden together through this single field.
   */
  @NonNull
  public final Group backUpTypeGroup;

  @NonNull
  public final AppCompatButton btDeleteSolrovo;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ImageView ivGridConnection;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * A nested binding for an included layout, not a view. The views inside that layout are reached
   * through its own fields, and its root sits inside this tree.
   */
  @NonNull
  public final LayoutSignalStrengthBinding layoutStrength;

  /**
   * Also a nested binding rather than a view, so the views of the included layout are reached
   * through this object's fields.
   */
  @NonNull
  public final ItemViewZigbeeBinding layoutZigbeeDongle;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final RelativeLayout rlGridConnectivityStatus;

  @NonNull
  public final RelativeLayout rlZalleRioContainer;

  @NonNull
  public final RelativeLayout rlMIDContainer;

  @NonNull
  public final RelativeLayout rlTempContainer;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvAvgTemp;

  @NonNull
  public final TextView tvBackUpTitle;

  @NonNull
  public final TextView tvBackupType;

  @NonNull
  public final TextView tvBackupTypeChange;

  @NonNull
  public final TextView tvChangeEnvoy;

  @NonNull
  public final TextView tvChargePercentage;

  @NonNull
  public final TextView tvDer1;

  @NonNull
  public final TextView tvDer2;

  @NonNull
  public final TextView tvDer3;

  @NonNull
  public final TextView tvDerMappingTitle;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvSolrovoConnectivity;

  @NonNull
  public final TextView tvGridConnectionStatus;

  @NonNull
  public final TextView tvGridConnectivity;

  @NonNull
  public final TextView tvZalleRio;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvMIDInstruction;

  @NonNull
  public final TextView tvMIDStatus;

  @NonNull
  public final TextView tvMIDTitle;

  @NonNull
  public final TextView tvPartialBackupConsumptionCt;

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
   * The numbered view fields are typed as plain View, so only View methods apply to them without a
   * cast.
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
  public final View viewBackUpDivider;

  @NonNull
  public final View viewDerMappingDivider;

  @NonNull
  public final View viewMID;

  /**
   * _localFieldCount tells ViewDataBinding how many observable local fields this layout tracks,
   * and the base class sizes its listener storage from it. The implementing subclass supplies
   * every view argument. Its call must keep this parameter order, because many neighbouring
   * parameters share a type and a swap would still compile.
   */
  public FragmentSolrovoDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Group backUpTypeGroup, AppCompatButton btDeleteSolrovo,
      ConnectionRibbonView connectionRibbonView, ImageView ivGridConnection,
      ReloadFrameLayout layoutPullToRefresh, LayoutSignalStrengthBinding layoutStrength,
      ItemViewZigbeeBinding layoutZigbeeDongle, LinearLayout linearLayout2,
      LinearLayout llItemContainer, RelativeLayout rlGridConnectivityStatus,
      RelativeLayout rlZalleRioContainer, RelativeLayout rlMIDContainer,
      RelativeLayout rlTempContainer, ImageView subStatusIcon, EnToolbar tbDetails,
      TextView tvAvgTemp, TextView tvBackUpTitle, TextView tvBackupType,
      TextView tvBackupTypeChange, TextView tvChangeEnvoy, TextView tvChargePercentage,
      TextView tvDer1, TextView tvDer2, TextView tvDer3, TextView tvDerMappingTitle,
      TextView tvDeviceStatus, TextView tvSolrovoConnectivity, TextView tvGridConnectionStatus,
      TextView tvGridConnectivity, TextView tvZalleRio, TextView tvLastUpdate,
      TextView tvMIDInstruction, TextView tvMIDStatus, TextView tvMIDTitle,
      TextView tvPartialBackupConsumptionCt, TextView tvSerialNo, TextView tvSerialNoTitle,
      TextView tvTempTitle, TextView tvTitle, TextView tvViewLiveDetails, View view1, View view10,
      View view2, View view3, View view4, View view5, View view6, View view7, View view8,
      View viewBackUpDivider, View viewDerMappingDivider, View viewMID) {
    // The base class is set up with the component, root and field count before any view field is
    // assigned. These fields are final, so each one gets exactly one value here.
    super(_bindingComponent, _root, _localFieldCount);
    this.backUpTypeGroup = backUpTypeGroup;
    this.btDeleteSolrovo = btDeleteSolrovo;
    this.connectionRibbonView = connectionRibbonView;
    this.ivGridConnection = ivGridConnection;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutStrength = layoutStrength;
    this.layoutZigbeeDongle = layoutZigbeeDongle;
    this.linearLayout2 = linearLayout2;
    this.llItemContainer = llItemContainer;
    this.rlGridConnectivityStatus = rlGridConnectivityStatus;
    this.rlZalleRioContainer = rlZalleRioContainer;
    this.rlMIDContainer = rlMIDContainer;
    this.rlTempContainer = rlTempContainer;
    this.subStatusIcon = subStatusIcon;
    this.tbDetails = tbDetails;
    this.tvAvgTemp = tvAvgTemp;
    this.tvBackUpTitle = tvBackUpTitle;
    this.tvBackupType = tvBackupType;
    this.tvBackupTypeChange = tvBackupTypeChange;
    this.tvChangeEnvoy = tvChangeEnvoy;
    this.tvChargePercentage = tvChargePercentage;
    this.tvDer1 = tvDer1;
    this.tvDer2 = tvDer2;
    this.tvDer3 = tvDer3;
    this.tvDerMappingTitle = tvDerMappingTitle;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvSolrovoConnectivity = tvSolrovoConnectivity;
    this.tvGridConnectionStatus = tvGridConnectionStatus;
    this.tvGridConnectivity = tvGridConnectivity;
    this.tvZalleRio = tvZalleRio;
    this.tvLastUpdate = tvLastUpdate;
    this.tvMIDInstruction = tvMIDInstruction;
    this.tvMIDStatus = tvMIDStatus;
    this.tvMIDTitle = tvMIDTitle;
    this.tvPartialBackupConsumptionCt = tvPartialBackupConsumptionCt;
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
    this.viewBackUpDivider = viewBackUpDivider;
    this.viewDerMappingDivider = viewDerMappingDivider;
    this.viewMID = viewMID;
  }

  @NonNull
  public static FragmentSolrovoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // getDefaultComponent returns whatever was last stored through
    // DataBindingUtil.setDefaultComponent, which may be null. Callers of this overload therefore
    // bind with the app-wide component and never pass one themselves.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSolrovoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns the generated
    // subclass typed as this class. The explicit type argument fixes the return type, so no cast
    // is needed at the call site. The deprecation applies only to this overload that takes an
    // explicit component.
    return ViewDataBinding.<FragmentSolrovoDetailBinding>inflateInternal(inflater, R.layout.fragment_solrovo_detail, parent, attachToParent, component);
  }
}
