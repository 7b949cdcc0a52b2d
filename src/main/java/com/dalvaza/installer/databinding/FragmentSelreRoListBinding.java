/*
 * Binds the fragment_ev_charger_list layout resource to a progress bar, a RecyclerView, a toolbar,
 * a loading text view and one plain View. inflate creates the tree, and bind resolves the five
 * children in order. It constructs the binding only when each child is found, and otherwise
 * throws, naming the first absent id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentSelreRoListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar selreRoProgressBar;

  /**
   * Only the RecyclerView itself is held; bind sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView selreRoRecyclerView;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final View view1;

  private FragmentSelreRoListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar selreRoProgressBar, @NonNull RecyclerView selreRoRecyclerView,
      @NonNull EnToolbar tbDetails, @NonNull TextView tvLoading, @NonNull View view1) {
    this.rootView = rootView;
    this.selreRoProgressBar = selreRoProgressBar;
    this.selreRoRecyclerView = selreRoRecyclerView;
    this.tbDetails = tbDetails;
    this.tvLoading = tvLoading;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelreRoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so it can supply layout params; attaching
    // waits for the next step.
    View root = inflater.inflate(R.layout.fragment_ev_charger_list, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelreRoListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.selreRoProgressBar;
      ProgressBar selreRoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (selreRoProgressBar == null) {
        break missingId;
      }

      id = R.id.selreRoRecyclerView;
      RecyclerView selreRoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selreRoRecyclerView == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // bind assumes the root view is a ConstraintLayout; any other type throws ClassCastException
      // here.
      return new FragmentSelreRoListBinding((ConstraintLayout) rootView, selreRoProgressBar,
          selreRoRecyclerView, tbDetails, tvLoading, view1);
    }
    // id holds the first missing child's id when a break lands here; for example, a missing
    // tbDetails is reported even if tvLoading and view1 are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
