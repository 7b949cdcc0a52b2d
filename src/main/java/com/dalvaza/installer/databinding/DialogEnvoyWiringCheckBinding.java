/*
 * Gives typed access to the views of the dialog_envoy_wiring_check layout. inflate builds that
 * layout and hands its root to bind. bind resolves each required child by id, wraps three of them
 * in nested LayoutLoaderCheckmarkWithTextBinding objects, and only then calls the private
 * constructor. If any child is absent, bind throws a NullPointerException naming its id, so every
 * view the binding holds directly was found non-null.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate.
 */
public final class DialogEnvoyWiringCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Wraps the child found under ll_der_state; llProvEnp and llResentEnp use the same nested
   * binding type.
   */
  @NonNull
  public final LayoutLoaderCheckmarkWithTextBinding llDERState;

  @NonNull
  public final LayoutLoaderCheckmarkWithTextBinding llProvEnp;

  @NonNull
  public final LayoutLoaderCheckmarkWithTextBinding llResentEnp;

  @NonNull
  public final LinearLayout llStatusLayout;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  @NonNull
  public final AppCompatTextView tvNote;

  private DialogEnvoyWiringCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutLoaderCheckmarkWithTextBinding llDERState,
      @NonNull LayoutLoaderCheckmarkWithTextBinding llProvEnp,
      @NonNull LayoutLoaderCheckmarkWithTextBinding llResentEnp,
      @NonNull LinearLayout llStatusLayout, @NonNull AppCompatTextView tvDialogTitle,
      @NonNull AppCompatTextView tvNote) {
    this.rootView = rootView;
    this.llDERState = llDERState;
    this.llProvEnp = llProvEnp;
    this.llResentEnp = llResentEnp;
    this.llStatusLayout = llStatusLayout;
    this.tvDialogTitle = tvDialogTitle;
    this.tvNote = tvNote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnvoyWiringCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // only supplies layout parameters for the root; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_envoy_wiring_check, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnvoyWiringCheckBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ll_der_state;
      View llDERState = ViewBindings.findChildViewById(rootView, id);
      if (llDERState == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, so a failure inside it surfaces
      // before the later ids are checked.
      LayoutLoaderCheckmarkWithTextBinding binding_llDERState = LayoutLoaderCheckmarkWithTextBinding.bind(llDERState);

      id = R.id.ll_prov_enp;
      View llProvEnp = ViewBindings.findChildViewById(rootView, id);
      if (llProvEnp == null) {
        break missingId;
      }
      LayoutLoaderCheckmarkWithTextBinding binding_llProvEnp = LayoutLoaderCheckmarkWithTextBinding.bind(llProvEnp);

      id = R.id.ll_resent_enp;
      View llResentEnp = ViewBindings.findChildViewById(rootView, id);
      if (llResentEnp == null) {
        break missingId;
      }
      LayoutLoaderCheckmarkWithTextBinding binding_llResentEnp = LayoutLoaderCheckmarkWithTextBinding.bind(llResentEnp);

      id = R.id.ll_status_layout;
      LinearLayout llStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (llStatusLayout == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      AppCompatTextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_note;
      AppCompatTextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException here.
      return new DialogEnvoyWiringCheckBinding((ConstraintLayout) rootView, binding_llDERState,
          binding_llProvEnp, binding_llResentEnp, llStatusLayout, tvDialogTitle, tvNote);
    }
    // getResourceName turns the stored id into its full name, so a missing tv_note gives a message
    // ending in id/tv_note.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
