/*
 * Binds the views of the breaker-location-check layout to typed fields so callers reach each
 * widget without repeated lookups. inflate builds the view tree from
 * R.layout.fragment_iq_gateway_breaker_location_check and hands its root to bind. bind looks up
 * each of the 22 required child views by id, in the order the fields are declared, and passes them
 * with the root to the private constructor. If any lookup fails, bind throws instead of returning
 * a partial binding, so every public field of a returned instance refers to a view that was found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * {@link ViewBinding} implementation for {@code fragment_iq_gateway_breaker_location_check.xml}.
 * This class provides binding logic for inflating and binding views and includes root view reference.
 */
public final class FragmentIqGatewayBreakerLocationCheckBinding implements ViewBinding {
  /**
   * Root of the bound layout, the same object bind received; it stays private and is reached only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final LinearLayout btnNextAction;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout firstItem;

  @NonNull
  public final AppCompatImageView ivWarning;

  @NonNull
  public final ConstraintLayout layoutWarning;

  @NonNull
  public final ConstraintLayout secondItem;

  @NonNull
  public final EnToolbar tbEnvoyIQBLC;

  @NonNull
  public final ConstraintLayout thirdItem;

  @NonNull
  public final TableLayout tlTable;

  @NonNull
  public final AppCompatTextView tvFollowSteps;

  @NonNull
  public final AppCompatTextView tvNumber;

  @NonNull
  public final AppCompatTextView tvNumber2;

  @NonNull
  public final AppCompatTextView tvNumber3;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final AppCompatTextView tvStatus2;

  @NonNull
  public final AppCompatTextView tvStatus3;

  @NonNull
  public final AppCompatTextView tvStatus3Note;

  @NonNull
  public final AppCompatTextView tvWarning;

  @NonNull
  public final AppCompatTextView tvWarningDesc;

  /**
   * Private, so instances come only from bind, after every argument has been found; it stores the
   * references and does no checking of its own.
   */
  private FragmentIqGatewayBreakerLocationCheckBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnImage, @NonNull LinearLayout btnNextAction, @NonNull TextView btnText,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull View divider,
      @NonNull ConstraintLayout firstItem, @NonNull AppCompatImageView ivWarning,
      @NonNull ConstraintLayout layoutWarning, @NonNull ConstraintLayout secondItem,
      @NonNull EnToolbar tbEnvoyIQBLC, @NonNull ConstraintLayout thirdItem,
      @NonNull TableLayout tlTable, @NonNull AppCompatTextView tvFollowSteps,
      @NonNull AppCompatTextView tvNumber, @NonNull AppCompatTextView tvNumber2,
      @NonNull AppCompatTextView tvNumber3, @NonNull AppCompatTextView tvStatus,
      @NonNull AppCompatTextView tvStatus2, @NonNull AppCompatTextView tvStatus3,
      @NonNull AppCompatTextView tvStatus3Note, @NonNull AppCompatTextView tvWarning,
      @NonNull AppCompatTextView tvWarningDesc) {
    this.rootView = rootView;
    this.btnImage = btnImage;
    this.btnNextAction = btnNextAction;
    this.btnText = btnText;
    this.connectionRibbonView = connectionRibbonView;
    this.divider = divider;
    this.firstItem = firstItem;
    this.ivWarning = ivWarning;
    this.layoutWarning = layoutWarning;
    this.secondItem = secondItem;
    this.tbEnvoyIQBLC = tbEnvoyIQBLC;
    this.thirdItem = thirdItem;
    this.tlTable = tlTable;
    this.tvFollowSteps = tvFollowSteps;
    this.tvNumber = tvNumber;
    this.tvNumber2 = tvNumber2;
    this.tvNumber3 = tvNumber3;
    this.tvStatus = tvStatus;
    this.tvStatus2 = tvStatus2;
    this.tvStatus3 = tvStatus3;
    this.tvStatus3Note = tvStatus3Note;
    this.tvWarning = tvWarning;
    this.tvWarningDesc = tvWarningDesc;
  }

  /**
   * Returns the root with its concrete LinearLayout type, which Java allows as a narrower return
   * type than the interface declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so a given parent only supplies layout parameters; with
   * attachToParent true the parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentIqGatewayBreakerLocationCheckBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_iq_gateway_breaker_location_check, parent, false);
    // Attaching by hand keeps root as the inflated view itself; inflating with attach true would
    // return the parent instead, and bind needs the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the inflated tree whether or not it was attached.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all 22 ids, for example one a fragment already inflated.
   * The lookups search below rootView, and the cast to LinearLayout comes only after every id is
   * found, so a root of another type fails with ClassCastException rather than with the
   * missing-view message.
   */
  @NonNull
  public static FragmentIqGatewayBreakerLocationCheckBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup so that, when the block is left, it still holds the id that
    // failed; the break skips every later assignment, so the first missing view is the one
    // reported.
    missingId: {
      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnNextAction;
      LinearLayout btnNextAction = ViewBindings.findChildViewById(rootView, id);
      if (btnNextAction == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.firstItem;
      ConstraintLayout firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = R.id.ivWarning;
      AppCompatImageView ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.layoutWarning;
      ConstraintLayout layoutWarning = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarning == null) {
        break missingId;
      }

      id = R.id.secondItem;
      ConstraintLayout secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = R.id.tbEnvoyIQBLC;
      EnToolbar tbEnvoyIQBLC = ViewBindings.findChildViewById(rootView, id);
      if (tbEnvoyIQBLC == null) {
        break missingId;
      }

      id = R.id.thirdItem;
      ConstraintLayout thirdItem = ViewBindings.findChildViewById(rootView, id);
      if (thirdItem == null) {
        break missingId;
      }

      id = R.id.tlTable;
      TableLayout tlTable = ViewBindings.findChildViewById(rootView, id);
      if (tlTable == null) {
        break missingId;
      }

      id = R.id.tvFollowSteps;
      AppCompatTextView tvFollowSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowSteps == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      AppCompatTextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvNumber2;
      AppCompatTextView tvNumber2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber2 == null) {
        break missingId;
      }

      id = R.id.tvNumber3;
      AppCompatTextView tvNumber3 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber3 == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvStatus2;
      AppCompatTextView tvStatus2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus2 == null) {
        break missingId;
      }

      id = R.id.tvStatus3;
      AppCompatTextView tvStatus3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus3 == null) {
        break missingId;
      }

      id = R.id.tvStatus3Note;
      AppCompatTextView tvStatus3Note = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus3Note == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      AppCompatTextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      id = R.id.tvWarningDesc;
      AppCompatTextView tvWarningDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningDesc == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded.
      return new FragmentIqGatewayBreakerLocationCheckBinding((LinearLayout) rootView, btnImage,
          btnNextAction, btnText, connectionRibbonView, divider, firstItem, ivWarning, layoutWarning,
          secondItem, tbEnvoyIQBLC, thirdItem, tlTable, tvFollowSteps, tvNumber, tvNumber2,
          tvNumber3, tvStatus, tvStatus2, tvStatus3, tvStatus3Note, tvWarning, tvWarningDesc);
    }
    // Turns the numeric id into its full resource name for the message; for example, if
    // tvStatus3Note is absent, the 19 earlier lookups succeed, the block is left with id =
    // R.id.tvStatus3Note, and the name returned is com.dalvaza.installer:id/tvStatus3Note.
    String missingId = rootView.getResources().getResourceName(id);
    // Because of this unchecked exception, a layout that drops or renames a view fails at bind
    // time and names the offending id, rather than failing later when a null field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
