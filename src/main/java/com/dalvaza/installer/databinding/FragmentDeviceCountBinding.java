/*
 * Holds direct references to every view of the device count fragment layout, each found once by id
 * so callers avoid repeated lookups. inflate creates the view tree and delegates to bind. bind
 * looks up each required view in a fixed order, wraps four included rows in
 * ItemViewSystemCountsBinding, and passes everything to the private constructor. A missing view
 * aborts the whole bind with an exception naming that id, and all fields are final, so an instance
 * reflects exactly one inflated tree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentDeviceCountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bDone;

  @NonNull
  public final EditText etClear;

  @NonNull
  public final View selreRoDivider;

  @NonNull
  public final View hemsdivider;

  @NonNull
  public final View integratorInfoDivider;

  @NonNull
  public final View maindivider;

  @NonNull
  public final RecyclerView rvEnvoyCount;

  @NonNull
  public final RecyclerView rvTotalDeviceCount;

  @NonNull
  public final EnToolbar tbDeviceNArray;

  @NonNull
  public final AppCompatTextView tvChangeResidentialInfo;

  /**
   * This and the next three fields are nested bindings for included rows, not plain views, so the
   * rows' children are reached through them.
   */
  @NonNull
  public final ItemViewSystemCountsBinding tvSelreRoInfo;

  @NonNull
  public final ItemViewSystemCountsBinding tvGatewayInfo;

  @NonNull
  public final ItemViewSystemCountsBinding tvHemsInfo;

  @NonNull
  public final ItemViewSystemCountsBinding tvIntegratorInfo;

  @NonNull
  public final TextView tvName;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here.
   */
  private FragmentDeviceCountBinding(@NonNull ConstraintLayout rootView, @NonNull Button bDone,
      @NonNull EditText etClear, @NonNull View selreRoDivider, @NonNull View hemsdivider,
      @NonNull View integratorInfoDivider, @NonNull View maindivider,
      @NonNull RecyclerView rvEnvoyCount, @NonNull RecyclerView rvTotalDeviceCount,
      @NonNull EnToolbar tbDeviceNArray, @NonNull AppCompatTextView tvChangeResidentialInfo,
      @NonNull ItemViewSystemCountsBinding tvSelreRoInfo,
      @NonNull ItemViewSystemCountsBinding tvGatewayInfo,
      @NonNull ItemViewSystemCountsBinding tvHemsInfo,
      @NonNull ItemViewSystemCountsBinding tvIntegratorInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.bDone = bDone;
    this.etClear = etClear;
    this.selreRoDivider = selreRoDivider;
    this.hemsdivider = hemsdivider;
    this.integratorInfoDivider = integratorInfoDivider;
    this.maindivider = maindivider;
    this.rvEnvoyCount = rvEnvoyCount;
    this.rvTotalDeviceCount = rvTotalDeviceCount;
    this.tbDeviceNArray = tbDeviceNArray;
    this.tvChangeResidentialInfo = tvChangeResidentialInfo;
    this.tvSelreRoInfo = tvSelreRoInfo;
    this.tvGatewayInfo = tvGatewayInfo;
    this.tvHemsInfo = tvHemsInfo;
    this.tvIntegratorInfo = tvIntegratorInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the tree while still letting parent supply
    // layout parameters, so the attach below happens once; when attachToParent is true parent must
    // be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_device_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceCountBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, and id is assigned
    // before every lookup, so after a break it still holds the id that was not found; e.g. if
    // bDone is found but etClear is not, id equals R.id.etClear and the message names that
    // resource.
    missingId: {
      // Lookups run in field order, so when several views are absent only the first one is
      // reported.
      id = R.id.bDone;
      Button bDone = ViewBindings.findChildViewById(rootView, id);
      if (bDone == null) {
        break missingId;
      }

      id = R.id.etClear;
      EditText etClear = ViewBindings.findChildViewById(rootView, id);
      if (etClear == null) {
        break missingId;
      }

      id = R.id.selreRoDivider;
      View selreRoDivider = ViewBindings.findChildViewById(rootView, id);
      if (selreRoDivider == null) {
        break missingId;
      }

      id = R.id.hemsdivider;
      View hemsdivider = ViewBindings.findChildViewById(rootView, id);
      if (hemsdivider == null) {
        break missingId;
      }

      id = R.id.integratorInfoDivider;
      View integratorInfoDivider = ViewBindings.findChildViewById(rootView, id);
      if (integratorInfoDivider == null) {
        break missingId;
      }

      id = R.id.maindivider;
      View maindivider = ViewBindings.findChildViewById(rootView, id);
      if (maindivider == null) {
        break missingId;
      }

      id = R.id.rvEnvoyCount;
      RecyclerView rvEnvoyCount = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvoyCount == null) {
        break missingId;
      }

      id = R.id.rvTotalDeviceCount;
      RecyclerView rvTotalDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (rvTotalDeviceCount == null) {
        break missingId;
      }

      id = R.id.tbDeviceNArray;
      EnToolbar tbDeviceNArray = ViewBindings.findChildViewById(rootView, id);
      if (tbDeviceNArray == null) {
        break missingId;
      }

      id = R.id.tvChangeResidentialInfo;
      AppCompatTextView tvChangeResidentialInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeResidentialInfo == null) {
        break missingId;
      }

      id = R.id.tvSelreRoInfo;
      // Looked up as a plain View and then wrapped, so the row's own children become reachable
      // through binding_tvSelreRoInfo.
      View tvSelreRoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelreRoInfo == null) {
        break missingId;
      }
      ItemViewSystemCountsBinding binding_tvSelreRoInfo = ItemViewSystemCountsBinding.bind(tvSelreRoInfo);

      id = R.id.tvGatewayInfo;
      View tvGatewayInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayInfo == null) {
        break missingId;
      }
      ItemViewSystemCountsBinding binding_tvGatewayInfo = ItemViewSystemCountsBinding.bind(tvGatewayInfo);

      id = R.id.tvHemsInfo;
      View tvHemsInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvHemsInfo == null) {
        break missingId;
      }
      ItemViewSystemCountsBinding binding_tvHemsInfo = ItemViewSystemCountsBinding.bind(tvHemsInfo);

      id = R.id.tvIntegratorInfo;
      View tvIntegratorInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvIntegratorInfo == null) {
        break missingId;
      }
      ItemViewSystemCountsBinding binding_tvIntegratorInfo = ItemViewSystemCountsBinding.bind(tvIntegratorInfo);

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentDeviceCountBinding((ConstraintLayout) rootView, bDone, etClear,
          selreRoDivider, hemsdivider, integratorInfoDivider, maindivider, rvEnvoyCount,
          rvTotalDeviceCount, tbDeviceNArray, tvChangeResidentialInfo, binding_tvSelreRoInfo,
          binding_tvGatewayInfo, binding_tvHemsInfo, binding_tvIntegratorInfo, tvName);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
