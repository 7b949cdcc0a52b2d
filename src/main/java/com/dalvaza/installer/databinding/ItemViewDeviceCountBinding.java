/*
 * Binds the device count card item, whose root is a CardView rather than a ConstraintLayout, and
 * exposes seven children, including the rvDeviceCount RecyclerView and a ConstraintLayout named
 * rvMain. inflate creates the card detached, attaches it when asked and calls bind. bind resolves
 * each child in declaration order and either returns a complete binding or throws with the
 * resource name of the first child it cannot find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewDeviceCountBinding implements ViewBinding {
  /**
   * This CardView is returned by getRoot and is the view under which all seven children were
   * searched.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout expandableLayout;

  @NonNull
  public final AppCompatImageView ivHelp;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RecyclerView rvDeviceCount;

  /**
   * The lookup's generic result is cast to ConstraintLayout on assignment. A view of another type
   * under R.id.rvMain therefore raises ClassCastException in bind rather than a missing-ID error.
   */
  @NonNull
  public final ConstraintLayout rvMain;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSwap;

  private ItemViewDeviceCountBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout expandableLayout, @NonNull AppCompatImageView ivHelp,
      @NonNull LinearLayout linearLayout, @NonNull RecyclerView rvDeviceCount,
      @NonNull ConstraintLayout rvMain, @NonNull TextView tvName, @NonNull TextView tvSwap) {
    this.rootView = rootView;
    this.expandableLayout = expandableLayout;
    this.ivHelp = ivHelp;
    this.linearLayout = linearLayout;
    this.rvDeviceCount = rvDeviceCount;
    this.rvMain = rvMain;
    this.tvName = tvName;
    this.tvSwap = tvSwap;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewDeviceCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated with attachment off and added by hand when attachToParent is true. This
    // keeps the returned root as the card itself rather than the parent.
    View root = inflater.inflate(R.layout.item_view_device_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewDeviceCountBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in order from expandableLayout to tvSwap. If ivHelp is missing, the block
    // exits at the second check, id stays R.id.ivHelp, and the exception reads "Missing required
    // view with ID:" followed by that resource's full name.
    missingId: {
      id = R.id.expandableLayout;
      RelativeLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.ivHelp;
      AppCompatImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.rvDeviceCount;
      RecyclerView rvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceCount == null) {
        break missingId;
      }

      id = R.id.rvMain;
      ConstraintLayout rvMain = ViewBindings.findChildViewById(rootView, id);
      if (rvMain == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSwap;
      TextView tvSwap = ViewBindings.findChildViewById(rootView, id);
      if (tvSwap == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView. Any other ViewGroup root that holds
      // all seven children fails here with ClassCastException instead of at a lookup.
      return new ItemViewDeviceCountBinding((CardView) rootView, expandableLayout, ivHelp,
          linearLayout, rvDeviceCount, rvMain, tvName, tvSwap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
