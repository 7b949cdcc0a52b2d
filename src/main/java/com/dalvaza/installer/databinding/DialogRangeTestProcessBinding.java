/*
 * Binds the dialog_range_test_process layout: a header text, a ConstraintLayout container and six
 * step views, each wrapped in its own LayoutRangeTestProcessItemBinding. Either inflate overload
 * builds the tree and passes its root to bind. bind checks each id in order, wraps each step as
 * soon as it is found, and throws on the first absent id. The step bindings are built before the
 * header is looked up, so a missing header is reported only after all six steps have been bound.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogRangeTestProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up and typed as a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout llProcessContainer;

  /**
   * Holds the binding for the included step rather than the view itself; it is built from the view
   * found under R.id.step1, as are the other steps from their own ids.
   */
  @NonNull
  public final LayoutRangeTestProcessItemBinding step1;

  @NonNull
  public final LayoutRangeTestProcessItemBinding step2;

  @NonNull
  public final LayoutRangeTestProcessItemBinding step3;

  @NonNull
  public final LayoutRangeTestProcessItemBinding step4;

  @NonNull
  public final LayoutRangeTestProcessItemBinding step5;

  @NonNull
  public final LayoutRangeTestProcessItemBinding step6;

  @NonNull
  public final AppCompatTextView tvHeader;

  private DialogRangeTestProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout llProcessContainer, @NonNull LayoutRangeTestProcessItemBinding step1,
      @NonNull LayoutRangeTestProcessItemBinding step2,
      @NonNull LayoutRangeTestProcessItemBinding step3,
      @NonNull LayoutRangeTestProcessItemBinding step4,
      @NonNull LayoutRangeTestProcessItemBinding step5,
      @NonNull LayoutRangeTestProcessItemBinding step6, @NonNull AppCompatTextView tvHeader) {
    this.rootView = rootView;
    this.llProcessContainer = llProcessContainer;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.step4 = step4;
    this.step5 = step5;
    this.step6 = step6;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRangeTestProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRangeTestProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching is done by addView below, so
    // bind always gets the layout's root.
    View root = inflater.inflate(R.layout.dialog_range_test_process, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRangeTestProcessBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.llProcessContainer;
      ConstraintLayout llProcessContainer = ViewBindings.findChildViewById(rootView, id);
      if (llProcessContainer == null) {
        break missingId;
      }

      id = R.id.step1;
      // The step is first fetched as a plain View, so its presence is checked through the same
      // break before it is handed to the nested bind.
      View step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }
      // Any exception thrown by LayoutRangeTestProcessItemBinding.bind for this view propagates
      // out of this method directly and does not pass through the missing-id path below.
      LayoutRangeTestProcessItemBinding binding_step1 = LayoutRangeTestProcessItemBinding.bind(step1);

      id = R.id.step2;
      View step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }
      LayoutRangeTestProcessItemBinding binding_step2 = LayoutRangeTestProcessItemBinding.bind(step2);

      id = R.id.step3;
      View step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }
      LayoutRangeTestProcessItemBinding binding_step3 = LayoutRangeTestProcessItemBinding.bind(step3);

      id = R.id.step4;
      View step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }
      LayoutRangeTestProcessItemBinding binding_step4 = LayoutRangeTestProcessItemBinding.bind(step4);

      id = R.id.step5;
      View step5 = ViewBindings.findChildViewById(rootView, id);
      if (step5 == null) {
        break missingId;
      }
      LayoutRangeTestProcessItemBinding binding_step5 = LayoutRangeTestProcessItemBinding.bind(step5);

      id = R.id.step6;
      View step6 = ViewBindings.findChildViewById(rootView, id);
      if (step6 == null) {
        break missingId;
      }
      LayoutRangeTestProcessItemBinding binding_step6 = LayoutRangeTestProcessItemBinding.bind(step6);

      id = R.id.tvHeader;
      AppCompatTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogRangeTestProcessBinding((ConstraintLayout) rootView, llProcessContainer,
          binding_step1, binding_step2, binding_step3, binding_step4, binding_step5, binding_step6,
          tvHeader);
    }
    // If step1 through step5 are present and step6 is missing, id holds R.id.step6 here and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
