/*
 * Gives typed access to eight required views under a ConstraintLayout root: two radio buttons, a
 * radio group, a title text view, an AppCompatEditText, a CustomEditText and two TextInputLayout
 * containers. There is no inflate method, so the view tree must already exist and be passed to
 * bind. bind looks up each view by id in a fixed order, returns a binding only when all are
 * present, and otherwise throws a NullPointerException carrying the resource name of the first
 * missing id. The fields are final and assigned once in the private constructor.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LayoutThirdPartyStorageBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it comes from a cast in bind, not from an id
   * lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton cbNoThirdPartyStorage;

  @NonNull
  public final RadioButton cbYesThirdPartyStorage;

  @NonNull
  public final AppCompatEditText etOtherStorageManufacturer;

  @NonNull
  public final CustomEditText etThirdPartyStorage;

  @NonNull
  public final RadioGroup rgThirdPartyStorage;

  @NonNull
  public final AppCompatTextView thirdPartyStorageTitle;

  @NonNull
  public final TextInputLayout tilOtherStorageManufacturer;

  @NonNull
  public final TextInputLayout tilThirdPartyStorage;

  private LayoutThirdPartyStorageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton cbNoThirdPartyStorage, @NonNull RadioButton cbYesThirdPartyStorage,
      @NonNull AppCompatEditText etOtherStorageManufacturer,
      @NonNull CustomEditText etThirdPartyStorage, @NonNull RadioGroup rgThirdPartyStorage,
      @NonNull AppCompatTextView thirdPartyStorageTitle,
      @NonNull TextInputLayout tilOtherStorageManufacturer,
      @NonNull TextInputLayout tilThirdPartyStorage) {
    this.rootView = rootView;
    this.cbNoThirdPartyStorage = cbNoThirdPartyStorage;
    this.cbYesThirdPartyStorage = cbYesThirdPartyStorage;
    this.etOtherStorageManufacturer = etOtherStorageManufacturer;
    this.etThirdPartyStorage = etThirdPartyStorage;
    this.rgThirdPartyStorage = rgThirdPartyStorage;
    this.thirdPartyStorageTitle = thirdPartyStorageTitle;
    this.tilOtherStorageManufacturer = tilOtherStorageManufacturer;
    this.tilThirdPartyStorage = tilThirdPartyStorage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutThirdPartyStorageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The checks run in declaration order, so the first absent id wins. Example: if
    // et_third_party_storage and til_third_party_storage are both missing, the message names
    // et_third_party_storage because it is checked earlier.
    missingId: {
      id = R.id.cb_no_third_party_storage;
      RadioButton cbNoThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (cbNoThirdPartyStorage == null) {
        break missingId;
      }

      id = R.id.cb_yes_third_party_storage;
      RadioButton cbYesThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (cbYesThirdPartyStorage == null) {
        break missingId;
      }

      id = R.id.et_other_storage_manufacturer;
      AppCompatEditText etOtherStorageManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (etOtherStorageManufacturer == null) {
        break missingId;
      }

      id = R.id.et_third_party_storage;
      // findChildViewById returns a generic type, so a view under this id that is not a
      // CustomEditText fails with ClassCastException on this assignment instead of yielding null.
      CustomEditText etThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (etThirdPartyStorage == null) {
        break missingId;
      }

      id = R.id.rg_third_party_storage;
      RadioGroup rgThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (rgThirdPartyStorage == null) {
        break missingId;
      }

      id = R.id.third_party_storage_title;
      AppCompatTextView thirdPartyStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyStorageTitle == null) {
        break missingId;
      }

      id = R.id.til_other_storage_manufacturer;
      TextInputLayout tilOtherStorageManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tilOtherStorageManufacturer == null) {
        break missingId;
      }

      id = R.id.til_third_party_storage;
      TextInputLayout tilThirdPartyStorage = ViewBindings.findChildViewById(rootView, id);
      if (tilThirdPartyStorage == null) {
        break missingId;
      }

      // All eight lookups succeeded; the root is only cast, never searched for, so a root that is
      // not a ConstraintLayout throws ClassCastException here.
      return new LayoutThirdPartyStorageBinding((ConstraintLayout) rootView, cbNoThirdPartyStorage,
          cbYesThirdPartyStorage, etOtherStorageManufacturer, etThirdPartyStorage,
          rgThirdPartyStorage, thirdPartyStorageTitle, tilOtherStorageManufacturer,
          tilThirdPartyStorage);
    }
    // Reached only through a break; id then holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
