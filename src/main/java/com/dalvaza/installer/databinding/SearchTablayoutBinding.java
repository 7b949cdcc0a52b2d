/*
 * Wraps a view that is itself a TabLayout, with no child lookups; bind throws NullPointerException
 * for a null root and otherwise casts, so a root of another class throws ClassCastException.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

public final class SearchTablayoutBinding implements ViewBinding {
  @NonNull
  private final TabLayout rootView;

  private SearchTablayoutBinding(@NonNull TabLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TabLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTablayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SearchTablayoutBinding((TabLayout) rootView);
  }
}
