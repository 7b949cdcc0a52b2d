/*
 * Gives typed access to the views of the dialog_change_gateway_error layout: an image, a button
 * and two text views. inflate creates the views and passes the root to bind. bind finds each child
 * by ID and throws a NullPointerException naming the first one it cannot find; otherwise it builds
 * an immutable binding whose getRoot is the ConstraintLayout root.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogChangeGatewayErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCaution;

  /**
   * Typed as AppCompatButton; bind assigns the lookup result to that type, so a view of any other
   * class under this ID fails there with ClassCastException.
   */
  @NonNull
  public final AppCompatButton tvMove;

  @NonNull
  public final AppCompatTextView tvOkay;

  @NonNull
  public final AppCompatTextView tvRep;

  private DialogChangeGatewayErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCaution, @NonNull AppCompatButton tvMove,
      @NonNull AppCompatTextView tvOkay, @NonNull AppCompatTextView tvRep) {
    this.rootView = rootView;
    this.ivCaution = ivCaution;
    this.tvMove = tvMove;
    this.tvOkay = tvOkay;
    this.tvRep = tvRep;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and without attaching; the root's layout_* attributes are then not
   * applied until it is placed in a container.
   */
  @NonNull
  public static DialogChangeGatewayErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * False is always passed to LayoutInflater so that it returns the inflated root; attaching
   * happens afterwards through addView and needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static DialogChangeGatewayErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_gateway_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeGatewayErrorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so after a break it identifies the view that was not
    // found, and only the first failure is reported.
    missingId: {
      id = R.id.ivCaution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.tvMove;
      AppCompatButton tvMove = ViewBindings.findChildViewById(rootView, id);
      if (tvMove == null) {
        break missingId;
      }

      id = R.id.tvOkay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      id = R.id.tvRep;
      AppCompatTextView tvRep = ViewBindings.findChildViewById(rootView, id);
      if (tvRep == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout's root
      // has another type.
      return new DialogChangeGatewayErrorBinding((ConstraintLayout) rootView, ivCaution, tvMove,
          tvOkay, tvRep);
    }
    // Converts the failing numeric ID to its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
