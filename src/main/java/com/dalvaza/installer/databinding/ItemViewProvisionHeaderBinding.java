/*
 * View binding for item_view_provision_header, a layout whose root is itself a single
 * AppCompatTextView, so rootView and label hold the same object. inflate builds it unattached and
 * optionally adds it to the parent. bind looks up no children and just wraps the given view after
 * casting it.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.dalvaza.installer.R;

public final class ItemViewProvisionHeaderBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView label;

  private ItemViewProvisionHeaderBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewProvisionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_view_provision_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewProvisionHeaderBinding bind(@NonNull View rootView) {
    // bind makes no child lookup that would reject a null root, so this explicit check does.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView fails here with ClassCastException.
    AppCompatTextView label = (AppCompatTextView) rootView;

    return new ItemViewProvisionHeaderBinding((AppCompatTextView) rootView, label);
  }
}
