/*
 * Binds a ConstraintLayout root that holds a ConnectionRibbonView, a RecyclerView and an EnToolbar
 * into one object with public final fields. inflate builds the fragment_p_c_s_export_limiting
 * layout and passes it to bind. bind finds three children by id and also exposes the root itself
 * as containerPCSExport.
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

public final class FragmentPCSExportLimitingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * This is the same object that getRoot returns, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout containerPCSExport;

  @NonNull
  public final RecyclerView rvPCSExport;

  @NonNull
  public final EnToolbar tbPCSExport;

  private FragmentPCSExportLimitingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout containerPCSExport, @NonNull RecyclerView rvPCSExport,
      @NonNull EnToolbar tbPCSExport) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.containerPCSExport = containerPCSExport;
    this.rvPCSExport = rvPCSExport;
    this.tbPCSExport = tbPCSExport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPCSExportLimitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_p_c_s_export_limiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPCSExportLimitingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Only three ids are looked up. containerPCSExport needs no lookup, so its name can never
      // appear in the missing-view message.
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // The container is the root layout itself.
      ConstraintLayout containerPCSExport = (ConstraintLayout) rootView;

      id = R.id.rvPCSExport;
      RecyclerView rvPCSExport = ViewBindings.findChildViewById(rootView, id);
      if (rvPCSExport == null) {
        break missingId;
      }

      id = R.id.tbPCSExport;
      EnToolbar tbPCSExport = ViewBindings.findChildViewById(rootView, id);
      if (tbPCSExport == null) {
        break missingId;
      }

      // rootView is cast twice, once here and once for containerPCSExport, so both fields refer to
      // one view. A root that is not a ConstraintLayout throws ClassCastException at the earlier
      // cast, but only after the ribbon lookup has succeeded.
      return new FragmentPCSExportLimitingBinding((ConstraintLayout) rootView, connectionRibbonView,
          containerPCSExport, rvPCSExport, tbPCSExport);
    }
    // id still holds the lookup that broke out of the block, so the message names the first
    // missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
