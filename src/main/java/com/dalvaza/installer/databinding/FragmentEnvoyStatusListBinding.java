/*
 * Binds the fragment_envoy_status_list layout, a button, a RecyclerView, a toolbar and a divider,
 * into typed fields. inflate builds the layout and hands its root to bind. bind finds the four
 * children in a fixed order and builds the instance only if all of them are present; otherwise it
 * throws a NullPointerException naming the first id it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnvoyStatusListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final RecyclerView rvEnvoyList;

  @NonNull
  public final EnToolbar toolbarEnovyList;

  @NonNull
  public final View viewDivider;

  private FragmentEnvoyStatusListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnNext, @NonNull RecyclerView rvEnvoyList,
      @NonNull EnToolbar toolbarEnovyList, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.rvEnvoyList = rvEnvoyList;
    this.toolbarEnovyList = toolbarEnovyList;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnvoyStatusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here, so the returned view is always this layout's root and
    // never the parent.
    View root = inflater.inflate(R.layout.fragment_envoy_status_list, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnvoyStatusListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error message.
    int id;
    // Lookups run btnNext, rvEnvoyList, toolbarEnovyList, viewDivider; if several are absent, the
    // earliest in this order is reported.
    missingId: {
      id = R.id.btnNext;
      AppCompatButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.rvEnvoyList;
      RecyclerView rvEnvoyList = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvoyList == null) {
        break missingId;
      }

      id = R.id.toolbarEnovyList;
      EnToolbar toolbarEnovyList = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEnovyList == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast is reached only after all four children were
      // found.
      return new FragmentEnvoyStatusListBinding((ConstraintLayout) rootView, btnNext, rvEnvoyList,
          toolbarEnovyList, viewDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
