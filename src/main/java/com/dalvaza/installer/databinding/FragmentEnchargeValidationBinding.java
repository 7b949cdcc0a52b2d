/*
 * Gives typed access to the views of the fragment_encharge_validation layout: two buttons, a
 * toolbar, a RecyclerView, a heading container, six text views and eight plain divider views.
 * Callers either use inflate, which builds the tree and passes its root on, or call bind on a root
 * that is already inflated. bind resolves every child by ID in a fixed order and constructs the
 * object only when all are present, so every public field on any instance is non-null. If one is
 * absent, it throws a NullPointerException naming that ID rather than returning a partial binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * Only the static factories can create instances, since the constructor is private. The object
 * holds no state beyond view references fixed at construction.
 */
public final class FragmentEnchargeValidationBinding implements ViewBinding {
  /**
   * This is exposed through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btContinue;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * A ConstraintLayout found by ID beneath the root, distinct from rootView itself.
   */
  @NonNull
  public final ConstraintLayout layoutHeading;

  @NonNull
  public final RecyclerView rvEncharges;

  @NonNull
  public final EnToolbar tbEnchargeValidation;

  @NonNull
  public final AppCompatTextView tvBatterySerial;

  @NonNull
  public final AppCompatTextView tvMainInfo;

  @NonNull
  public final AppCompatTextView tvOtherInfo;

  @NonNull
  public final AppCompatTextView tvPhaseDetected;

  @NonNull
  public final AppCompatTextView tvPhaseSelected;

  @NonNull
  public final AppCompatTextView tvStatus;

  /**
   * The divider fields are typed as plain View, so only View methods such as setVisibility are
   * available without a cast.
   */
  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDivider0;

  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider2;

  @NonNull
  public final View viewDivider3;

  @NonNull
  public final View viewDivider4;

  @NonNull
  public final View viewDividerBottom;

  @NonNull
  public final View viewDividerTop;

  /**
   * The parameter order must match the argument order in bind's return statement. Many
   * neighbouring parameters share a type, so a swap would still compile but store the wrong view
   * in a field.
   */
  private FragmentEnchargeValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCancel, @NonNull Button btContinue,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull ConstraintLayout layoutHeading,
      @NonNull RecyclerView rvEncharges, @NonNull EnToolbar tbEnchargeValidation,
      @NonNull AppCompatTextView tvBatterySerial, @NonNull AppCompatTextView tvMainInfo,
      @NonNull AppCompatTextView tvOtherInfo, @NonNull AppCompatTextView tvPhaseDetected,
      @NonNull AppCompatTextView tvPhaseSelected, @NonNull AppCompatTextView tvStatus,
      @NonNull View viewDivider, @NonNull View viewDivider0, @NonNull View viewDivider1,
      @NonNull View viewDivider2, @NonNull View viewDivider3, @NonNull View viewDivider4,
      @NonNull View viewDividerBottom, @NonNull View viewDividerTop) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btContinue = btContinue;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutHeading = layoutHeading;
    this.rvEncharges = rvEncharges;
    this.tbEnchargeValidation = tbEnchargeValidation;
    this.tvBatterySerial = tvBatterySerial;
    this.tvMainInfo = tvMainInfo;
    this.tvOtherInfo = tvOtherInfo;
    this.tvPhaseDetected = tvPhaseDetected;
    this.tvPhaseSelected = tvPhaseSelected;
    this.tvStatus = tvStatus;
    this.viewDivider = viewDivider;
    this.viewDivider0 = viewDivider0;
    this.viewDivider1 = viewDivider1;
    this.viewDivider2 = viewDivider2;
    this.viewDivider3 = viewDivider3;
    this.viewDivider4 = viewDivider4;
    this.viewDividerBottom = viewDividerBottom;
    this.viewDividerTop = viewDividerTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnchargeValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params for the
    // root. The attach, if requested, is done by hand below.
    View root = inflater.inflate(R.layout.fragment_encharge_validation, parent, false);
    // A true attachToParent with a null parent throws from addView, so callers that pass true must
    // also pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnchargeValidationBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in a fixed order, and the first absent view ends the search. If both tvStatus
    // and viewDivider3 are absent, only tvStatus is reported because it is checked first.
    // Reordering these steps changes which ID appears in the message.
    missingId: {
      id = R.id.btCancel;
      // findChildViewById is generic, so its result is cast to the declared type of the variable.
      // A view with this ID but of another class fails here with a ClassCastException.
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btContinue;
      Button btContinue = ViewBindings.findChildViewById(rootView, id);
      if (btContinue == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutHeading;
      ConstraintLayout layoutHeading = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeading == null) {
        break missingId;
      }

      id = R.id.rvEncharges;
      RecyclerView rvEncharges = ViewBindings.findChildViewById(rootView, id);
      if (rvEncharges == null) {
        break missingId;
      }

      id = R.id.tbEnchargeValidation;
      EnToolbar tbEnchargeValidation = ViewBindings.findChildViewById(rootView, id);
      if (tbEnchargeValidation == null) {
        break missingId;
      }

      id = R.id.tvBatterySerial;
      AppCompatTextView tvBatterySerial = ViewBindings.findChildViewById(rootView, id);
      if (tvBatterySerial == null) {
        break missingId;
      }

      id = R.id.tvMainInfo;
      AppCompatTextView tvMainInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainInfo == null) {
        break missingId;
      }

      id = R.id.tvOtherInfo;
      AppCompatTextView tvOtherInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherInfo == null) {
        break missingId;
      }

      id = R.id.tvPhaseDetected;
      AppCompatTextView tvPhaseDetected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseDetected == null) {
        break missingId;
      }

      id = R.id.tvPhaseSelected;
      AppCompatTextView tvPhaseSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseSelected == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.viewDivider0;
      View viewDivider0 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider0 == null) {
        break missingId;
      }

      id = R.id.viewDivider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = R.id.viewDivider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      id = R.id.viewDivider3;
      View viewDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider3 == null) {
        break missingId;
      }

      id = R.id.viewDivider4;
      View viewDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider4 == null) {
        break missingId;
      }

      id = R.id.viewDividerBottom;
      View viewDividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerBottom == null) {
        break missingId;
      }

      id = R.id.viewDividerTop;
      View viewDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerTop == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The cast requires the layout's root to be
      // a ConstraintLayout.
      return new FragmentEnchargeValidationBinding((ConstraintLayout) rootView, btCancel,
          btContinue, connectionRibbonView, layoutHeading, rvEncharges, tbEnchargeValidation,
          tvBatterySerial, tvMainInfo, tvOtherInfo, tvPhaseDetected, tvPhaseSelected, tvStatus,
          viewDivider, viewDivider0, viewDivider1, viewDivider2, viewDivider3, viewDivider4,
          viewDividerBottom, viewDividerTop);
    }
    // id still holds the ID that failed, and getResourceName converts it into a readable name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
