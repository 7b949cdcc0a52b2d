/*
 * Gives typed access to the views of the dialog_change_ensemble_gateway layout: a RecyclerView and
 * four text views. inflate builds the views from the layout, and bind finds each one by ID in a
 * fixed order. bind throws as soon as one is absent; otherwise it passes them to the private
 * constructor with the root cast to ConstraintLayout. All fields are final, so a binding always
 * refers to the one view tree it was built from.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogChangeEnsembleGatewayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the view reference is held; nothing in this class sets an adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView rvChangeEnvoyList;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvDone;

  @NonNull
  public final AppCompatTextView tvTitle;

  private DialogChangeEnsembleGatewayBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvChangeEnvoyList, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvDone,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.rvChangeEnvoyList = rvChangeEnvoyList;
    this.tvCancel = tvCancel;
    this.tvDesc = tvDesc;
    this.tvDone = tvDone;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, which is the same as calling the three-argument
   * overload with null and false.
   */
  @NonNull
  public static DialogChangeEnsembleGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater is told not to attach, so it returns the layout's own root for bind. If
   * attachToParent is true, the root is added to parent by hand, and parent must then be non-null.
   */
  @NonNull
  public static DialogChangeEnsembleGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_ensemble_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeEnsembleGatewayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is assigned before each lookup, breaking out on a null result leaves the missing
    // view's ID in id for the error message below.
    missingId: {
      id = R.id.rvChangeEnvoyList;
      RecyclerView rvChangeEnvoyList = ViewBindings.findChildViewById(rootView, id);
      if (rvChangeEnvoyList == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvDone;
      AppCompatTextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must be a ConstraintLayout, or the
      // cast throws ClassCastException.
      return new DialogChangeEnsembleGatewayBinding((ConstraintLayout) rootView, rvChangeEnvoyList,
          tvCancel, tvDesc, tvDone, tvTitle);
    }
    // Resolves the ID still held in id to its package:type/entry resource name, so the message
    // shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
