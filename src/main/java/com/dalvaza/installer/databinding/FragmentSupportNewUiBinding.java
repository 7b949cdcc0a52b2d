/*
 * Holds typed references to the views of the support screen layout so callers need not look them
 * up by id. A binding comes from `inflate`, which inflates the layout, optionally adds it to a
 * parent and passes the new root to `bind`, or from `bind` on a view that is already inflated.
 * `bind` resolves each required child in turn and throws, naming the first missing id, rather than
 * return a partly filled binding. The root is cast to `ConstraintLayout` and is used both as the
 * root and as `containerSupport`.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class FragmentSupportNewUiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerSupport;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recylerviewSupport;

  @NonNull
  public final RelativeLayout tbSupport;

  @NonNull
  public final AppCompatTextView tvSupportTitle;

  private FragmentSupportNewUiBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerSupport, @NonNull View divider,
      @NonNull RecyclerView recylerviewSupport, @NonNull RelativeLayout tbSupport,
      @NonNull AppCompatTextView tvSupportTitle) {
    this.rootView = rootView;
    this.containerSupport = containerSupport;
    this.divider = divider;
    this.recylerviewSupport = recylerviewSupport;
    this.tbSupport = tbSupport;
    this.tvSupportTitle = tvSupportTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSupportNewUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false so that the new view, not the parent, is
    // returned; attaching is then done by hand. When `attachToParent` is true, `parent` must be
    // non-null despite `@Nullable`, or `addView` throws.
    View root = inflater.inflate(R.layout.fragment_support_new_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupportNewUiBinding bind(@NonNull View rootView) {
    // The root view itself is the support container.
    int id;
    // Each step stores its id before the lookup, so a `break` leaves `id` holding the first
    // missing view's id for the message after the block.
    missingId: {
      // Throws `ClassCastException` if the layout's root is not a `ConstraintLayout`.
      ConstraintLayout containerSupport = (ConstraintLayout) rootView;

      id = R.id.divider;
      // The search covers descendants of `rootView`.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.recylerview_support;
      RecyclerView recylerviewSupport = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recylerviewSupport == null) {
        break missingId;
      }

      id = R.id.tb_support;
      RelativeLayout tbSupport = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (tbSupport == null) {
        break missingId;
      }

      id = R.id.tv_support_title;
      AppCompatTextView tvSupportTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSupportTitle == null) {
        break missingId;
      }

      // This is the same root object already held as `containerSupport`.
      return new FragmentSupportNewUiBinding((ConstraintLayout) rootView, containerSupport, divider,
          recylerviewSupport, tbSupport, tvSupportTitle);
    }
    // The numeric id becomes its full resource name, so the message says which view is absent from
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
