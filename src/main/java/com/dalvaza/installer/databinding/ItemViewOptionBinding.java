/*
 * View binding for the item_view_option layout: it holds the root ConstraintLayout and nine
 * required children (three name text views, two icons, a Wi-Fi signal view, a divider, and state
 * and subtitle text views). inflate builds the layout unattached, optionally adds it to the
 * parent, then hands it to bind. bind finds each child by id in field order and creates the
 * instance only if all nine are present. Otherwise it throws a NullPointerException naming the
 * first absent id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.WifiSignalView;

public final class ItemViewOptionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as ConstraintLayout instead of a plain
   * View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cbItemName;

  @NonNull
  public final TextView cbItemNameFilter;

  @NonNull
  public final TextView cbItemNameTitle;

  @NonNull
  public final ImageView currentIcon;

  @NonNull
  public final WifiSignalView currentNetworkWifiView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView secondaryIcon;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvSubTitle;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ItemViewOptionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cbItemName,
      @NonNull TextView cbItemNameFilter, @NonNull TextView cbItemNameTitle,
      @NonNull ImageView currentIcon, @NonNull WifiSignalView currentNetworkWifiView,
      @NonNull View divider, @NonNull ImageView secondaryIcon, @NonNull TextView tvState,
      @NonNull TextView tvSubTitle) {
    this.rootView = rootView;
    this.cbItemName = cbItemName;
    this.cbItemNameFilter = cbItemNameFilter;
    this.cbItemNameTitle = cbItemNameTitle;
    this.currentIcon = currentIcon;
    this.currentNetworkWifiView = currentNetworkWifiView;
    this.divider = divider;
    this.secondaryIcon = secondaryIcon;
    this.tvState = tvState;
    this.tvSubTitle = tvSubTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater does not attach the view, but it still uses parent for the
    // root's layout params; the returned view is the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.item_view_option, parent, false);
    // A true attachToParent needs a non-null parent even though parent is @Nullable; with null,
    // addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewOptionBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // id is reassigned before each lookup, so after any break it holds the id that was not found.
    missingId: {
      id = R.id.cb_item_name;
      // The result type is inferred from the variable, so a view of the wrong class under this id
      // fails with ClassCastException rather than breaking out.
      TextView cbItemName = ViewBindings.findChildViewById(rootView, id);
      if (cbItemName == null) {
        break missingId;
      }

      id = R.id.cb_item_name_filter;
      TextView cbItemNameFilter = ViewBindings.findChildViewById(rootView, id);
      if (cbItemNameFilter == null) {
        break missingId;
      }

      id = R.id.cb_item_name_title;
      TextView cbItemNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (cbItemNameTitle == null) {
        break missingId;
      }

      id = R.id.current_icon;
      ImageView currentIcon = ViewBindings.findChildViewById(rootView, id);
      if (currentIcon == null) {
        break missingId;
      }

      id = R.id.currentNetworkWifiView;
      WifiSignalView currentNetworkWifiView = ViewBindings.findChildViewById(rootView, id);
      if (currentNetworkWifiView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.secondary_icon;
      ImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIcon == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; any other root
      // type throws ClassCastException.
      return new ItemViewOptionBinding((ConstraintLayout) rootView, cbItemName, cbItemNameFilter,
          cbItemNameTitle, currentIcon, currentNetworkWifiView, divider, secondaryIcon, tvState,
          tvSubTitle);
    }
    // getResourceName turns the int id into package:type/entry form for the message, for example
    // "<package>:id/divider".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
