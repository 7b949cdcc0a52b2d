/*
 * Binds the views of the fragment_location_access layout to typed fields: six child views, two of
 * them buttons, found in a fixed order under a ConstraintLayout root. inflate builds the tree and
 * passes its root to bind, and bind may also be called on a root inflated elsewhere. A binding
 * exists only if every lookup succeeds; otherwise bind throws and names the first absent id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class FragmentLocationAccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btAllow;

  @NonNull
  public final AppCompatButton btSkip;

  @NonNull
  public final AppCompatImageView ivLocationIllustration;

  @NonNull
  public final LinearLayout llOptions;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final AppCompatTextView tvLocationAccess;

  /**
   * Called only from bind once all six views are found, and it stores each reference as given.
   */
  private FragmentLocationAccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btAllow, @NonNull AppCompatButton btSkip,
      @NonNull AppCompatImageView ivLocationIllustration, @NonNull LinearLayout llOptions,
      @NonNull RelativeLayout rlContainer, @NonNull AppCompatTextView tvLocationAccess) {
    this.rootView = rootView;
    this.btAllow = btAllow;
    this.btSkip = btSkip;
    this.ivLocationIllustration = ivLocationIllustration;
    this.llOptions = llOptions;
    this.rlContainer = rlContainer;
    this.tvLocationAccess = tvLocationAccess;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then adds the root itself when asked, so the view that gets bound is
    // the layout root, not the parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_location_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationAccessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be named in the exception.
    int id;
    // A break leaves this block with id still set to the failing lookup. For example, a missing
    // llOptions stops the search there, and rlContainer and tvLocationAccess are never looked up.
    missingId: {
      id = R.id.btAllow;
      // The lookup result is cast to AppCompatButton, so a view with this id of another class
      // fails with a ClassCastException instead of the missing-view error.
      AppCompatButton btAllow = ViewBindings.findChildViewById(rootView, id);
      if (btAllow == null) {
        break missingId;
      }

      id = R.id.btSkip;
      AppCompatButton btSkip = ViewBindings.findChildViewById(rootView, id);
      if (btSkip == null) {
        break missingId;
      }

      id = R.id.ivLocationIllustration;
      AppCompatImageView ivLocationIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationIllustration == null) {
        break missingId;
      }

      id = R.id.llOptions;
      LinearLayout llOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOptions == null) {
        break missingId;
      }

      id = R.id.rlContainer;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.tvLocationAccess;
      AppCompatTextView tvLocationAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationAccess == null) {
        break missingId;
      }

      // Casts the root, so a layout whose root is not a ConstraintLayout fails here, after the
      // child lookups have passed.
      return new FragmentLocationAccessBinding((ConstraintLayout) rootView, btAllow, btSkip,
          ivLocationIllustration, llOptions, rlContainer, tvLocationAccess);
    }
    // Turns the numeric id of the failed lookup back into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
