/*
 * Binds the site configuration layout to typed fields. inflate creates the tree from
 * R.layout.fragment_site_configuration, and bind checks the three looked-up children in order,
 * throwing a NullPointerException named after the first missing ID. containerSiteConfiguration is
 * not searched for but is the root itself, so it and getRoot return the same object.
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

public final class FragmentSiteConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Holds the same object as rootView, so changes made through either reference affect one view.
   */
  @NonNull
  public final ConstraintLayout containerSiteConfiguration;

  @NonNull
  public final RecyclerView rvSiteConfiguration;

  @NonNull
  public final EnToolbar tbSiteConfiguration;

  private FragmentSiteConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout containerSiteConfiguration,
      @NonNull RecyclerView rvSiteConfiguration, @NonNull EnToolbar tbSiteConfiguration) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.containerSiteConfiguration = containerSiteConfiguration;
    this.rvSiteConfiguration = rvSiteConfiguration;
    this.tbSiteConfiguration = tbSiteConfiguration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's root. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_site_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSiteConfigurationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // The root is reused as the container rather than found by ID. A root that is not a
      // ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout containerSiteConfiguration = (ConstraintLayout) rootView;

      id = R.id.rvSiteConfiguration;
      RecyclerView rvSiteConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (rvSiteConfiguration == null) {
        break missingId;
      }

      id = R.id.tbSiteConfiguration;
      EnToolbar tbSiteConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tbSiteConfiguration == null) {
        break missingId;
      }

      return new FragmentSiteConfigurationBinding((ConstraintLayout) rootView,
          connectionRibbonView, containerSiteConfiguration, rvSiteConfiguration,
          tbSiteConfiguration);
    }
    // id holds the ID from the step that failed. Because containerSiteConfiguration needs no
    // lookup, it can never be the view reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
