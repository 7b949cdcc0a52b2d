/*
 * Wraps the envoy_wiring_dialog layout, whose LinearLayoutCompat root holds the tvOk text view and
 * an included sub-layout exposed as its own LayoutIqSystemControllerWithGeneratorBinding. inflate
 * builds the tree and hands it to bind. bind finds both children by ID, wraps the included one,
 * and builds the instance only if both are present; otherwise it throws with the first missing ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class EnvoyWiringDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView tvOk;

  @NonNull
  public final LayoutIqSystemControllerWithGeneratorBinding withOrWithoutGeneratorLayout;

  private EnvoyWiringDialogBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView tvOk,
      @NonNull LayoutIqSystemControllerWithGeneratorBinding withOrWithoutGeneratorLayout) {
    this.rootView = rootView;
    this.tvOk = tvOk;
    this.withOrWithoutGeneratorLayout = withOrWithoutGeneratorLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static EnvoyWiringDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnvoyWiringDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view to the parent afterwards so that bind gets the layout
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.envoy_wiring_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnvoyWiringDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_ok;
      AppCompatTextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.with_or_without_generator_layout;
      // Found as a plain View because only its subtree is needed: it is handed to the nested
      // binding's bind just below.
      View withOrWithoutGeneratorLayout = ViewBindings.findChildViewById(rootView, id);
      if (withOrWithoutGeneratorLayout == null) {
        break missingId;
      }
      LayoutIqSystemControllerWithGeneratorBinding binding_withOrWithoutGeneratorLayout = LayoutIqSystemControllerWithGeneratorBinding.bind(withOrWithoutGeneratorLayout);
      return new EnvoyWiringDialogBinding((LinearLayoutCompat) rootView, tvOk,
          binding_withOrWithoutGeneratorLayout);
    }
    // id still holds whichever lookup broke out first, checked in the order tv_ok then
    // with_or_without_generator_layout. It is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
