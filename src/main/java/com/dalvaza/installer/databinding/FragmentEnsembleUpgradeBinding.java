/*
 * Exposes the views of the fragment_ensemble_upgrade layout as typed fields: buttons, status
 * texts, a device list, a toolbar, a connection ribbon and one included firmware-update layout.
 * inflate builds the tree, adds it to the parent only on request, and hands it to bind. bind looks
 * up thirteen children by id in field order, wraps the included layout in its own binding, and
 * returns an instance only when every lookup succeeds. Otherwise it throws an error that names the
 * first missing id. Unlike the live-details binding, the root is not also stored as a child field.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnsembleUpgradeBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind casts it only when it builds the instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final AppCompatButton btnUpdateAll;

  @NonNull
  public final ConstraintLayout clDataNotAvailable;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Holds the binding of an included layout, so its views are reached through that binding's own
   * fields.
   */
  @NonNull
  public final LayoutSolrovoFirmwareUpdateBinding solrovoFirmwareUpdateLayout;

  @NonNull
  public final TextView paddingBottom;

  @NonNull
  public final RecyclerView rvDeviceUpdateStatus;

  @NonNull
  public final EnToolbar tbEnsembleStatus;

  @NonNull
  public final TextView tvDataNotAvailable;

  @NonNull
  public final TextView tvEnsembleStatus;

  /**
   * This field and tvMsgEnchargeUpdate are typed as AppCompatTextView, so the views with their ids
   * must be that class or a subclass, or bind fails on the cast.
   */
  @NonNull
  public final AppCompatTextView tvErrMsgCommsLost;

  @NonNull
  public final TextView tvEstimatedTime;

  @NonNull
  public final AppCompatTextView tvMsgEnchargeUpdate;

  private FragmentEnsembleUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnRetry, @NonNull AppCompatButton btnUpdateAll,
      @NonNull ConstraintLayout clDataNotAvailable,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutSolrovoFirmwareUpdateBinding solrovoFirmwareUpdateLayout,
      @NonNull TextView paddingBottom, @NonNull RecyclerView rvDeviceUpdateStatus,
      @NonNull EnToolbar tbEnsembleStatus, @NonNull TextView tvDataNotAvailable,
      @NonNull TextView tvEnsembleStatus, @NonNull AppCompatTextView tvErrMsgCommsLost,
      @NonNull TextView tvEstimatedTime, @NonNull AppCompatTextView tvMsgEnchargeUpdate) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.btnUpdateAll = btnUpdateAll;
    this.clDataNotAvailable = clDataNotAvailable;
    this.connectionRibbonView = connectionRibbonView;
    this.solrovoFirmwareUpdateLayout = solrovoFirmwareUpdateLayout;
    this.paddingBottom = paddingBottom;
    this.rvDeviceUpdateStatus = rvDeviceUpdateStatus;
    this.tbEnsembleStatus = tbEnsembleStatus;
    this.tvDataNotAvailable = tvDataNotAvailable;
    this.tvEnsembleStatus = tvEnsembleStatus;
    this.tvErrMsgCommsLost = tvErrMsgCommsLost;
    this.tvEstimatedTime = tvEstimatedTime;
    this.tvMsgEnchargeUpdate = tvMsgEnchargeUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnsembleUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attach stays false so inflate returns the new root,
    // which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.fragment_ensemble_upgrade, parent, false);
    // A caller passing true must also pass a non-null parent, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // All view lookups and their checks happen in bind, so inflate and direct bind calls behave
    // the same.
    return bind(root);
  }

  @NonNull
  public static FragmentEnsembleUpgradeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the error
    int id;
    // A missing view breaks out to the error code after this block; the only normal exit is the
    // return at its end.
    missingId: {
      // Lookups run in field order and the first absent id stops the rest, so the error names one
      // view even when several are missing.
      id = R.id.btnRetry;
      // findChildViewById returns a generic type, so the cast happens on assignment and a view of
      // another class throws ClassCastException, not the missing-view error.
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnUpdateAll;
      AppCompatButton btnUpdateAll = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateAll == null) {
        break missingId;
      }

      id = R.id.clDataNotAvailable;
      ConstraintLayout clDataNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (clDataNotAvailable == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.solrovoFirmwareUpdateLayout;
      // The include's root is fetched as a plain View and handed to its binding class, which looks
      // up that layout's own children.
      View solrovoFirmwareUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (solrovoFirmwareUpdateLayout == null) {
        break missingId;
      }
      // This call can throw a missing-view error of its own for a view inside the included layout.
      LayoutSolrovoFirmwareUpdateBinding binding_solrovoFirmwareUpdateLayout = LayoutSolrovoFirmwareUpdateBinding.bind(solrovoFirmwareUpdateLayout);

      id = R.id.paddingBottom;
      TextView paddingBottom = ViewBindings.findChildViewById(rootView, id);
      if (paddingBottom == null) {
        break missingId;
      }

      id = R.id.rvDeviceUpdateStatus;
      RecyclerView rvDeviceUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceUpdateStatus == null) {
        break missingId;
      }

      id = R.id.tbEnsembleStatus;
      EnToolbar tbEnsembleStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbEnsembleStatus == null) {
        break missingId;
      }

      id = R.id.tvDataNotAvailable;
      TextView tvDataNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvDataNotAvailable == null) {
        break missingId;
      }

      id = R.id.tvEnsembleStatus;
      TextView tvEnsembleStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEnsembleStatus == null) {
        break missingId;
      }

      id = R.id.tvErrMsgCommsLost;
      AppCompatTextView tvErrMsgCommsLost = ViewBindings.findChildViewById(rootView, id);
      if (tvErrMsgCommsLost == null) {
        break missingId;
      }

      id = R.id.tvEstimatedTime;
      TextView tvEstimatedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedTime == null) {
        break missingId;
      }

      id = R.id.tvMsgEnchargeUpdate;
      AppCompatTextView tvMsgEnchargeUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvMsgEnchargeUpdate == null) {
        break missingId;
      }

      // The root is cast only here, after all the lookups, so a non-ConstraintLayout root fails
      // only once every child has been found.
      return new FragmentEnsembleUpgradeBinding((ConstraintLayout) rootView, btnRetry, btnUpdateAll,
          clDataNotAvailable, connectionRibbonView, binding_solrovoFirmwareUpdateLayout,
          paddingBottom, rvDeviceUpdateStatus, tbEnsembleStatus, tvDataNotAvailable,
          tvEnsembleStatus, tvErrMsgCommsLost, tvEstimatedTime, tvMsgEnchargeUpdate);
    }
    // The id from the failed step becomes the "package:type/name" form, such as
    // "com.dalvaza.installer:id/btnRetry" when the retry button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
