/*
 * Wraps an already-inflated view tree whose root is a ConstraintLayout and gives callers typed,
 * non-null references to nine of its children, so they need no lookups each time they use them.
 * The static bind method is the only way to build an instance. It finds each child by id in a
 * fixed order, stops at the first one that is absent, and throws with that id's resource name.
 * Every reference is final once built, so an instance stays tied to the one tree it was bound
 * against.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class LayoutTurnOnBluetoothRangeTestBinding implements ViewBinding {
  /**
   * Root of the bound tree: the same object passed to bind, cast to ConstraintLayout, and returned
   * unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout btRefresh;

  @NonNull
  public final AppCompatImageView ivBluetooth;

  @NonNull
  public final AppCompatImageView ivCommsKit;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final ConstraintLayout llImageContainer;

  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final AppCompatTextView tvBleTurnOn;

  @NonNull
  public final AppCompatTextView tvBleTurnOnDescription;

  @NonNull
  public final AppCompatTextView tvRefresh;

  private LayoutTurnOnBluetoothRangeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout btRefresh, @NonNull AppCompatImageView ivBluetooth,
      @NonNull AppCompatImageView ivCommsKit, @NonNull AppCompatImageView ivRefresh,
      @NonNull ConstraintLayout llImageContainer, @NonNull SpinKitView progressIndicator,
      @NonNull AppCompatTextView tvBleTurnOn,
      @NonNull AppCompatTextView tvBleTurnOnDescription, @NonNull AppCompatTextView tvRefresh) {
    this.rootView = rootView;
    this.btRefresh = btRefresh;
    this.ivBluetooth = ivBluetooth;
    this.ivCommsKit = ivCommsKit;
    this.ivRefresh = ivRefresh;
    this.llImageContainer = llImageContainer;
    this.progressIndicator = progressIndicator;
    this.tvBleTurnOn = tvBleTurnOn;
    this.tvBleTurnOnDescription = tvBleTurnOnDescription;
    this.tvRefresh = tvRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Either returns a binding holding all nine views or throws; there is never a partial result.
   * The caller must pass a tree that contains every child and whose root is a ConstraintLayout.
   */
  @NonNull
  public static LayoutTurnOnBluetoothRangeTestBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // id is reassigned before each lookup, so after a break leaves this block it still holds the
    // id that came back null. For example, if ivBluetooth and tvRefresh are both absent, the
    // lookups stop at ivBluetooth and only that one is reported.
    missingId: {
      id = R.id.btRefresh;
      ConstraintLayout btRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btRefresh == null) {
        break missingId;
      }

      id = R.id.ivBluetooth;
      AppCompatImageView ivBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.ivCommsKit;
      AppCompatImageView ivCommsKit = ViewBindings.findChildViewById(rootView, id);
      if (ivCommsKit == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      AppCompatImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.llImageContainer;
      ConstraintLayout llImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llImageContainer == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.tvBleTurnOn;
      AppCompatTextView tvBleTurnOn = ViewBindings.findChildViewById(rootView, id);
      if (tvBleTurnOn == null) {
        break missingId;
      }

      id = R.id.tvBleTurnOnDescription;
      AppCompatTextView tvBleTurnOnDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvBleTurnOnDescription == null) {
        break missingId;
      }

      id = R.id.tvRefresh;
      AppCompatTextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null. The root cast runs after them, so a
      // tree that has every child but a different root type fails with ClassCastException rather
      // than the missing-view message.
      return new LayoutTurnOnBluetoothRangeTestBinding((ConstraintLayout) rootView, btRefresh,
          ivBluetooth, ivCommsKit, ivRefresh, llImageContainer, progressIndicator, tvBleTurnOn,
          tvBleTurnOnDescription, tvRefresh);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
