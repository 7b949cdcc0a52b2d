/*
 * Binds the support screen layout: inflate builds it from R.layout.fragment_support, and bind
 * finds the RecyclerView and toolbar. bind throws a NullPointerException with the resource name of
 * the first of these that is missing. containerSupport is the root view itself, so it and getRoot
 * refer to one ConstraintLayout.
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
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentSupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerSupport;

  /**
   * Only the RecyclerView is bound; rows appear only after the caller sets its adapter and layout
   * manager.
   */
  @NonNull
  public final RecyclerView recylerviewSupport;

  @NonNull
  public final EnToolbar tbSupport;

  private FragmentSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerSupport, @NonNull RecyclerView recylerviewSupport,
      @NonNull EnToolbar tbSupport) {
    this.rootView = rootView;
    this.containerSupport = containerSupport;
    this.recylerviewSupport = recylerviewSupport;
    this.tbSupport = tbSupport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before id is assigned. A wrong root type therefore throws ClassCastException
      // instead of reaching the missing-view message, which needs id to be set.
      ConstraintLayout containerSupport = (ConstraintLayout) rootView;

      id = R.id.recylerviewSupport;
      RecyclerView recylerviewSupport = ViewBindings.findChildViewById(rootView, id);
      if (recylerviewSupport == null) {
        break missingId;
      }

      id = R.id.tbSupport;
      EnToolbar tbSupport = ViewBindings.findChildViewById(rootView, id);
      if (tbSupport == null) {
        break missingId;
      }

      return new FragmentSupportBinding((ConstraintLayout) rootView, containerSupport,
          recylerviewSupport, tbSupport);
    }
    // Reachable only after a break, so id is always one of the two lookup IDs here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
