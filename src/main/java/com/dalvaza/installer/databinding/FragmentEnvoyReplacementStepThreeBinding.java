/*
 * Gives typed access to the views of the fragment_envoy_replacement_step_three layout, so screen
 * code can use them without its own id lookups. A caller gets an instance from inflate, which
 * builds the layout from its resource, or from bind, which works on a view tree that already
 * exists; inflate always finishes by calling bind. bind looks up twenty-one children by id and
 * wraps the two included sub-layouts in their own binding types. It then passes everything to the
 * private constructor, so an instance exists only when every view was found. The first missing
 * view stops the lookup with a NullPointerException that names its resource.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionType;
import com.dalvaza.installer.view.custom.EnvoyStatusView;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Every field is final and set once by the constructor, so a binding stays tied to the one view
 * tree it was built from; a newly inflated tree needs a new binding.
 */
public final class FragmentEnvoyReplacementStepThreeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers cannot swap the root independently
   * of the child references.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A binding rather than a view: the included sub-layout is wrapped so its own children are
   * reached as apInfoLayout's fields.
   */
  @NonNull
  public final LayoutApModeInfoBinding apInfoLayout;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final LinearLayout btnNext;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final LinearLayout btnUpgrade;

  /**
   * A ConstraintLayout Group; changing its visibility applies to all the views it references in
   * the layout.
   */
  @NonNull
  public final Group connectivityOptions;

  @NonNull
  public final EnvoyStatusView envoyStatusView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LayoutSoftwareUptodateBinding layoutSoftwareUptodate;

  @NonNull
  public final LinearLayout layoutUpgradeInfo;

  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final RecyclerView rvFirmwareUpdateStatus;

  /**
   * Typed as a ScrollView despite the tv prefix, so it has no setText; text has to go to a view
   * inside it.
   */
  @NonNull
  public final ScrollView tvConnectivityStatus;

  @NonNull
  public final TextView tvEnvoyConnection;

  @NonNull
  public final TextView tvEnvoyConnectionStatus;

  @NonNull
  public final TextView tvFirmwareStatus;

  @NonNull
  public final TextView tvUpgradeText;

  @NonNull
  public final View view2;

  @NonNull
  public final ConnectionType viewCellular;

  @NonNull
  public final ConnectionType viewEthernet;

  @NonNull
  public final ConnectionType viewWifi;

  /**
   * Private, so bind is the only way to create an instance; its parameters follow the field order.
   */
  private FragmentEnvoyReplacementStepThreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutApModeInfoBinding apInfoLayout, @NonNull ImageView btnImage,
      @NonNull LinearLayout btnNext, @NonNull TextView btnText, @NonNull LinearLayout btnUpgrade,
      @NonNull Group connectivityOptions, @NonNull EnvoyStatusView envoyStatusView,
      @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull LayoutSoftwareUptodateBinding layoutSoftwareUptodate,
      @NonNull LinearLayout layoutUpgradeInfo, @NonNull SpinKitView progressIndicator,
      @NonNull RecyclerView rvFirmwareUpdateStatus, @NonNull ScrollView tvConnectivityStatus,
      @NonNull TextView tvEnvoyConnection, @NonNull TextView tvEnvoyConnectionStatus,
      @NonNull TextView tvFirmwareStatus, @NonNull TextView tvUpgradeText, @NonNull View view2,
      @NonNull ConnectionType viewCellular, @NonNull ConnectionType viewEthernet,
      @NonNull ConnectionType viewWifi) {
    this.rootView = rootView;
    this.apInfoLayout = apInfoLayout;
    this.btnImage = btnImage;
    this.btnNext = btnNext;
    this.btnText = btnText;
    this.btnUpgrade = btnUpgrade;
    this.connectivityOptions = connectivityOptions;
    this.envoyStatusView = envoyStatusView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutSoftwareUptodate = layoutSoftwareUptodate;
    this.layoutUpgradeInfo = layoutUpgradeInfo;
    this.progressIndicator = progressIndicator;
    this.rvFirmwareUpdateStatus = rvFirmwareUpdateStatus;
    this.tvConnectivityStatus = tvConnectivityStatus;
    this.tvEnvoyConnection = tvEnvoyConnection;
    this.tvEnvoyConnectionStatus = tvEnvoyConnectionStatus;
    this.tvFirmwareStatus = tvFirmwareStatus;
    this.tvUpgradeText = tvUpgradeText;
    this.view2 = view2;
    this.viewCellular = viewCellular;
    this.viewEthernet = viewEthernet;
    this.viewWifi = viewWifi;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, matching the cast
   * done in bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyReplacementStepThreeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the parent supply layout params for the
    // root, and inflate returns the layout's own root rather than the parent. Returning the parent
    // would make bind search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_envoy_replacement_step_three, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree built from this layout, whether it came from inflate or from another
   * inflater call.
   */
  @NonNull
  public static FragmentEnvoyReplacementStepThreeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error message.
    int id;
    // Every path that breaks out assigns id first, so the compiler sees id as definitely assigned
    // where it is read after the block.
    missingId: {
      id = R.id.apInfoLayout;
      // Searches the views below rootView and returns null when none has this id. The lookups run
      // in field order, so the first id that is absent decides the error.
      View apInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (apInfoLayout == null) {
        break missingId;
      }
      // The included view is found as a plain View and then handed to the sub-layout's own bind,
      // which gives it a typed wrapper.
      LayoutApModeInfoBinding binding_apInfoLayout = LayoutApModeInfoBinding.bind(apInfoLayout);

      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnNext;
      LinearLayout btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      LinearLayout btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.connectivityOptions;
      Group connectivityOptions = ViewBindings.findChildViewById(rootView, id);
      if (connectivityOptions == null) {
        break missingId;
      }

      id = R.id.envoyStatusView;
      EnvoyStatusView envoyStatusView = ViewBindings.findChildViewById(rootView, id);
      if (envoyStatusView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.layoutSoftwareUptodate;
      View layoutSoftwareUptodate = ViewBindings.findChildViewById(rootView, id);
      if (layoutSoftwareUptodate == null) {
        break missingId;
      }
      LayoutSoftwareUptodateBinding binding_layoutSoftwareUptodate = LayoutSoftwareUptodateBinding.bind(layoutSoftwareUptodate);

      id = R.id.layoutUpgradeInfo;
      LinearLayout layoutUpgradeInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpgradeInfo == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.rvFirmwareUpdateStatus;
      RecyclerView rvFirmwareUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvFirmwareUpdateStatus == null) {
        break missingId;
      }

      id = R.id.tvConnectivityStatus;
      ScrollView tvConnectivityStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivityStatus == null) {
        break missingId;
      }

      id = R.id.tvEnvoyConnection;
      TextView tvEnvoyConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyConnection == null) {
        break missingId;
      }

      id = R.id.tvEnvoyConnectionStatus;
      TextView tvEnvoyConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvFirmwareStatus;
      TextView tvFirmwareStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareStatus == null) {
        break missingId;
      }

      id = R.id.tvUpgradeText;
      TextView tvUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeText == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.viewCellular;
      ConnectionType viewCellular = ViewBindings.findChildViewById(rootView, id);
      if (viewCellular == null) {
        break missingId;
      }

      id = R.id.viewEthernet;
      ConnectionType viewEthernet = ViewBindings.findChildViewById(rootView, id);
      if (viewEthernet == null) {
        break missingId;
      }

      id = R.id.viewWifi;
      ConnectionType viewWifi = ViewBindings.findChildViewById(rootView, id);
      if (viewWifi == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a missing child is reported before a
      // root of the wrong type, which would throw ClassCastException.
      return new FragmentEnvoyReplacementStepThreeBinding((ConstraintLayout) rootView,
          binding_apInfoLayout, btnImage, btnNext, btnText, btnUpgrade, connectivityOptions,
          envoyStatusView, layoutPullToRefresh, binding_layoutSoftwareUptodate, layoutUpgradeInfo,
          progressIndicator, rvFirmwareUpdateStatus, tvConnectivityStatus, tvEnvoyConnection,
          tvEnvoyConnectionStatus, tvFirmwareStatus, tvUpgradeText, view2, viewCellular,
          viewEthernet, viewWifi);
    }
    // Turns the numeric id into its resource name for the message. For example, if both btnNext
    // and viewWifi were absent, only btnNext is named, because the lookup stops at the first
    // failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
