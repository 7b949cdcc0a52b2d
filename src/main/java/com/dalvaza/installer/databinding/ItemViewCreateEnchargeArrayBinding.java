/*
 * Wraps the create Encharge array prompt: a ConstraintLayout root holding the bCreateEnchargeArray
 * RelativeLayout and the tvDoItLater text view. bind resolves both children from a root the caller
 * has already inflated and returns a holder whose fields cannot be reassigned.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewCreateEnchargeArrayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bCreateEnchargeArray;

  @NonNull
  public final TextView tvDoItLater;

  private ItemViewCreateEnchargeArrayBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bCreateEnchargeArray, @NonNull TextView tvDoItLater) {
    this.rootView = rootView;
    this.bCreateEnchargeArray = bCreateEnchargeArray;
    this.tvDoItLater = tvDoItLater;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewCreateEnchargeArrayBinding bind(@NonNull View rootView) {
    int id;
    // bCreateEnchargeArray is checked before tvDoItLater. If both are missing, the exception names
    // bCreateEnchargeArray, because the block exits at the first null while id still holds that
    // ID.
    missingId: {
      id = R.id.bCreateEnchargeArray;
      RelativeLayout bCreateEnchargeArray = ViewBindings.findChildViewById(rootView, id);
      if (bCreateEnchargeArray == null) {
        break missingId;
      }

      id = R.id.tvDoItLater;
      TextView tvDoItLater = ViewBindings.findChildViewById(rootView, id);
      if (tvDoItLater == null) {
        break missingId;
      }

      return new ItemViewCreateEnchargeArrayBinding((ConstraintLayout) rootView,
          bCreateEnchargeArray, tvDoItLater);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
