/*
 * Gives typed access to the four required child views of the micro-inverter and array layout, so
 * callers need no repeated id lookups. inflate builds the view tree and hands its root to bind.
 * bind resolves each child id in a fixed order and builds the immutable holder only when every
 * view is present. Otherwise it throws, naming the first id it could not find. getRoot returns the
 * ConstraintLayout at the top of the tree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.tabs.TabLayout;

public final class FragmentMicroInverterAndArrayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final TabLayout tabInvertersAndArrays;

  @NonNull
  public final EnToolbar tbMicroInverters;

  @NonNull
  public final ViewPager vpInvertersAndArrays;

  private FragmentMicroInverterAndArrayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull TabLayout tabInvertersAndArrays, @NonNull EnToolbar tbMicroInverters,
      @NonNull ViewPager vpInvertersAndArrays) {
    this.rootView = rootView;
    this.connectionRibbonView = connectionRibbonView;
    this.tabInvertersAndArrays = tabInvertersAndArrays;
    this.tbMicroInverters = tbMicroInverters;
    this.vpInvertersAndArrays = vpInvertersAndArrays;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMicroInverterAndArrayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout parameters without adding
    // the view. Adding happens below only when requested, and a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_micro_inverter_and_array, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMicroInverterAndArrayBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup, so a break leaves id naming the view that was absent.
    // For example, if the tab layout is missing, id stays R.id.tabInvertersAndArrays and the
    // message reports that name.
    missingId: {
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.tabInvertersAndArrays;
      TabLayout tabInvertersAndArrays = ViewBindings.findChildViewById(rootView, id);
      if (tabInvertersAndArrays == null) {
        break missingId;
      }

      id = R.id.tbMicroInverters;
      EnToolbar tbMicroInverters = ViewBindings.findChildViewById(rootView, id);
      if (tbMicroInverters == null) {
        break missingId;
      }

      id = R.id.vpInvertersAndArrays;
      ViewPager vpInvertersAndArrays = ViewBindings.findChildViewById(rootView, id);
      if (vpInvertersAndArrays == null) {
        break missingId;
      }

      return new FragmentMicroInverterAndArrayBinding((ConstraintLayout) rootView,
          connectionRibbonView, tabInvertersAndArrays, tbMicroInverters, vpInvertersAndArrays);
    }
    // Converts the numeric id into its resource name so the exception shows a readable identifier
    // instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
