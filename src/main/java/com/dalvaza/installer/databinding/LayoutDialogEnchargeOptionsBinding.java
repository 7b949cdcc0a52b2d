/*
 * Holds the three AppCompatButton children of the layout_dialog_encharge_options layout under a
 * ConstraintLayout root. inflate creates the tree from the layout resource, attaches it to parent
 * when asked, and passes the root to bind. bind resolves btnCancel, btnCreateStorageArray and
 * btnScanEnc in that order and either returns a holder or throws NullPointerException naming the
 * first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutDialogEnchargeOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnCreateStorageArray;

  @NonNull
  public final AppCompatButton btnScanEnc;

  private LayoutDialogEnchargeOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnCreateStorageArray,
      @NonNull AppCompatButton btnScanEnc) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCreateStorageArray = btnCreateStorageArray;
    this.btnScanEnc = btnScanEnc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogEnchargeOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than parent, while parent, if
    // given, still shapes the root's layout parameters; a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.layout_dialog_encharge_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogEnchargeOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each check breaks to the throwing code with the id it just searched for, so reaching the
    // constructor proves that all three buttons exist.
    missingId: {
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, R.id.btnCancel);
      if (btnCancel == null) {
        id = R.id.btnCancel;
        break missingId;
      }

      AppCompatButton btnCreateStorageArray = ViewBindings.findChildViewById(rootView, R.id.btnCreateStorageArray);
      if (btnCreateStorageArray == null) {
        id = R.id.btnCreateStorageArray;
        break missingId;
      }

      AppCompatButton btnScanEnc = ViewBindings.findChildViewById(rootView, R.id.btnScanEnc);
      if (btnScanEnc == null) {
        id = R.id.btnScanEnc;
        break missingId;
      }

      return new LayoutDialogEnchargeOptionsBinding((ConstraintLayout) rootView, btnCancel,
          btnCreateStorageArray, btnScanEnc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
