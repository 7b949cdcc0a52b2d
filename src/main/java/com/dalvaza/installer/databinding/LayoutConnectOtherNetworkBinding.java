/*
 * Holds the views of a form with a network name, password, security choice and WPA algorithm
 * choice under a ConstraintLayout root. Each of the four inputs pairs an edit field with a
 * TextInputLayout, and both are kept so callers can set text and errors separately. bind finds all
 * nine children by id in a fixed order and fails with the first missing id. The returned holder
 * exposes the passed root through getRoot.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutConnectOtherNetworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final AppCompatEditText etNameEssid;

  @NonNull
  public final AppCompatEditText etPassword;

  /**
   * A CustomEditText rather than AppCompatEditText. The layout must declare that class under this
   * id, or the typed assignment fails when the view is found.
   */
  @NonNull
  public final CustomEditText etSecurity;

  @NonNull
  public final CustomEditText etWpaAlgorithm;

  /**
   * Wraps etNameEssid. Both are found by separate ids, so renaming one in the layout does not
   * rename the other.
   */
  @NonNull
  public final TextInputLayout tilNameEssid;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilSecurity;

  @NonNull
  public final TextInputLayout tilWpaAlgorithm;

  private LayoutConnectOtherNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider1, @NonNull AppCompatEditText etNameEssid,
      @NonNull AppCompatEditText etPassword, @NonNull CustomEditText etSecurity,
      @NonNull CustomEditText etWpaAlgorithm, @NonNull TextInputLayout tilNameEssid,
      @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilSecurity,
      @NonNull TextInputLayout tilWpaAlgorithm) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.etNameEssid = etNameEssid;
    this.etPassword = etPassword;
    this.etSecurity = etSecurity;
    this.etWpaAlgorithm = etWpaAlgorithm;
    this.tilNameEssid = tilNameEssid;
    this.tilPassword = tilPassword;
    this.tilSecurity = tilSecurity;
    this.tilWpaAlgorithm = tilWpaAlgorithm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectOtherNetworkBinding bind(@NonNull View rootView) {
    // The lookups follow field order: divider, the four edit fields, then the four input layouts.
    // A layout missing both etSecurity and tilSecurity reports etSecurity, because the block is
    // left at the first null.
    int id;
    missingId: {
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.etNameEssid;
      AppCompatEditText etNameEssid = ViewBindings.findChildViewById(rootView, id);
      if (etNameEssid == null) {
        break missingId;
      }

      id = R.id.etPassword;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etSecurity;
      CustomEditText etSecurity = ViewBindings.findChildViewById(rootView, id);
      if (etSecurity == null) {
        break missingId;
      }

      id = R.id.etWpaAlgorithm;
      CustomEditText etWpaAlgorithm = ViewBindings.findChildViewById(rootView, id);
      if (etWpaAlgorithm == null) {
        break missingId;
      }

      // The input layouts are searched by their own ids after all edit fields are found. Each edit
      // field and its wrapper are not linked in this code.
      id = R.id.tilNameEssid;
      TextInputLayout tilNameEssid = ViewBindings.findChildViewById(rootView, id);
      if (tilNameEssid == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tilSecurity;
      TextInputLayout tilSecurity = ViewBindings.findChildViewById(rootView, id);
      if (tilSecurity == null) {
        break missingId;
      }

      id = R.id.tilWpaAlgorithm;
      TextInputLayout tilWpaAlgorithm = ViewBindings.findChildViewById(rootView, id);
      if (tilWpaAlgorithm == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root. Any other root type throws a ClassCastException
      // after all nine lookups have succeeded.
      return new LayoutConnectOtherNetworkBinding((ConstraintLayout) rootView, divider1, etNameEssid,
          etPassword, etSecurity, etWpaAlgorithm, tilNameEssid, tilPassword, tilSecurity,
          tilWpaAlgorithm);
    }
    // Converts the failing id to its resource name, such as package:id/tilPassword, so the
    // exception message names the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
