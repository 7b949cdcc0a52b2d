/*
 * Holds typed references to the views of a form section rooted at a ConstraintLayout: six edit
 * texts, six TextInputLayouts and one text view, plus a public alias of the root. The static bind
 * method is the only way to get an instance. It looks up thirteen child ids in field order and
 * throws on the first one missing. The root itself is never looked up; it is cast from the view
 * passed to bind and stored twice, privately for getRoot and publicly as root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutEditSystemDetailsPvModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomEditText etManufacturerName;

  @NonNull
  public final CustomEditText etModelName;

  /**
   * Only the first three edit texts are CustomEditText; etModulePower and the two "other" fields
   * are AppCompatEditText, so each one exposes a different set of members.
   */
  @NonNull
  public final CustomEditText etModule;

  @NonNull
  public final AppCompatEditText etModulePower;

  @NonNull
  public final AppCompatEditText etOtherManufacturer;

  @NonNull
  public final AppCompatEditText etOtherModel;

  /**
   * Refers to the same object as the private rootView. It is public so callers can reach the root
   * through a field as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextInputLayout tilManufacturerName;

  @NonNull
  public final TextInputLayout tilModelName;

  @NonNull
  public final TextInputLayout tilModule;

  @NonNull
  public final TextInputLayout tilModulePower;

  @NonNull
  public final TextInputLayout tilOtherManufacturer;

  @NonNull
  public final TextInputLayout tilOtherModel;

  @NonNull
  public final AppCompatTextView tvPVModule;

  /**
   * Private so that instances come only from bind, after every lookup has returned non-null.
   */
  private LayoutEditSystemDetailsPvModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomEditText etManufacturerName, @NonNull CustomEditText etModelName,
      @NonNull CustomEditText etModule, @NonNull AppCompatEditText etModulePower,
      @NonNull AppCompatEditText etOtherManufacturer, @NonNull AppCompatEditText etOtherModel,
      @NonNull ConstraintLayout root, @NonNull TextInputLayout tilManufacturerName,
      @NonNull TextInputLayout tilModelName, @NonNull TextInputLayout tilModule,
      @NonNull TextInputLayout tilModulePower, @NonNull TextInputLayout tilOtherManufacturer,
      @NonNull TextInputLayout tilOtherModel, @NonNull AppCompatTextView tvPVModule) {
    this.rootView = rootView;
    this.etManufacturerName = etManufacturerName;
    this.etModelName = etModelName;
    this.etModule = etModule;
    this.etModulePower = etModulePower;
    this.etOtherManufacturer = etOtherManufacturer;
    this.etOtherModel = etOtherModel;
    this.root = root;
    this.tilManufacturerName = tilManufacturerName;
    this.tilModelName = tilModelName;
    this.tilModule = tilModule;
    this.tilModulePower = tilModulePower;
    this.tilOtherManufacturer = tilOtherManufacturer;
    this.tilOtherModel = tilOtherModel;
    this.tvPVModule = tvPVModule;
  }

  /**
   * Returns the same object as the public root field.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditSystemDetailsPvModuleBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a failed lookup it holds the id of the view that was
    // missing.
    int id;
    // Any break leaves the block and reaches the throw below. The only normal way out is the
    // return at its end.
    missingId: {
      id = R.id.etManufacturerName;
      // findChildViewById returns null when nothing beneath rootView has this id. A match of the
      // wrong class fails with a ClassCastException at this assignment instead.
      CustomEditText etManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (etManufacturerName == null) {
        break missingId;
      }

      id = R.id.etModelName;
      CustomEditText etModelName = ViewBindings.findChildViewById(rootView, id);
      if (etModelName == null) {
        break missingId;
      }

      id = R.id.etModule;
      CustomEditText etModule = ViewBindings.findChildViewById(rootView, id);
      if (etModule == null) {
        break missingId;
      }

      id = R.id.etModulePower;
      AppCompatEditText etModulePower = ViewBindings.findChildViewById(rootView, id);
      if (etModulePower == null) {
        break missingId;
      }

      id = R.id.etOtherManufacturer;
      AppCompatEditText etOtherManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (etOtherManufacturer == null) {
        break missingId;
      }

      id = R.id.etOtherModel;
      AppCompatEditText etOtherModel = ViewBindings.findChildViewById(rootView, id);
      if (etOtherModel == null) {
        break missingId;
      }

      // This cast sits in the middle of the sequence. If rootView is not a ConstraintLayout, a
      // ClassCastException is thrown here after the six edit texts are found, before any
      // TextInputLayout is searched for.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tilManufacturerName;
      TextInputLayout tilManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (tilManufacturerName == null) {
        break missingId;
      }

      id = R.id.tilModelName;
      TextInputLayout tilModelName = ViewBindings.findChildViewById(rootView, id);
      if (tilModelName == null) {
        break missingId;
      }

      id = R.id.tilModule;
      TextInputLayout tilModule = ViewBindings.findChildViewById(rootView, id);
      if (tilModule == null) {
        break missingId;
      }

      id = R.id.tilModulePower;
      TextInputLayout tilModulePower = ViewBindings.findChildViewById(rootView, id);
      if (tilModulePower == null) {
        break missingId;
      }

      id = R.id.tilOtherManufacturer;
      TextInputLayout tilOtherManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tilOtherManufacturer == null) {
        break missingId;
      }

      id = R.id.tilOtherModel;
      TextInputLayout tilOtherModel = ViewBindings.findChildViewById(rootView, id);
      if (tilOtherModel == null) {
        break missingId;
      }

      // The text view is the last lookup; if it is absent, the whole bind still fails.
      id = R.id.tvPVModule;
      AppCompatTextView tvPVModule = ViewBindings.findChildViewById(rootView, id);
      if (tvPVModule == null) {
        break missingId;
      }

      // The repeated cast cannot fail here because the same cast already succeeded above. rootView
      // and root therefore receive one and the same ConstraintLayout.
      return new LayoutEditSystemDetailsPvModuleBinding((ConstraintLayout) rootView,
          etManufacturerName, etModelName, etModule, etModulePower, etOtherManufacturer,
          etOtherModel, root, tilManufacturerName, tilModelName, tilModule, tilModulePower,
          tilOtherManufacturer, tilOtherModel, tvPVModule);
    }
    // getResourceName produces the package:type/name form of the failed id. For example, an absent
    // tvPVModule gives a message ending in ":id/tvPVModule".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown for any absent view, and the message alone identifies which
    // one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
