/*
 * Gives typed access to nine required views under a ConstraintLayout root: a plain View, two
 * ConstraintLayout Group helpers and six text views. bind must be given an existing tree; it looks
 * up each id in a fixed order and builds the binding only when every lookup returns a view.
 * Otherwise it throws a NullPointerException carrying the resource name of the first missing id.
 * The two Group fields are ConstraintLayout helpers, so changing their visibility also changes the
 * visibility of the views each one references.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutThirdPartyStoragePresentBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind obtains it by casting its argument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so whatever view type sits under the divider id passes the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Group groupTPSManufacturerOther;

  @NonNull
  public final Group groupTPSManufacturerPresent;

  @NonNull
  public final AppCompatTextView tvIsAThirdPartyStoragePresent;

  @NonNull
  public final AppCompatTextView tvThirdPartyStorageManufacturerNameState;

  @NonNull
  public final AppCompatTextView tvThirdPartyStorageManufacturerNameText;

  @NonNull
  public final AppCompatTextView tvThirdPartyStorageManufacturerState;

  @NonNull
  public final AppCompatTextView tvThirdPartyStorageManufacturerText;

  @NonNull
  public final AppCompatTextView tvThirdPartyStorageState;

  private LayoutThirdPartyStoragePresentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull Group groupTPSManufacturerOther,
      @NonNull Group groupTPSManufacturerPresent,
      @NonNull AppCompatTextView tvIsAThirdPartyStoragePresent,
      @NonNull AppCompatTextView tvThirdPartyStorageManufacturerNameState,
      @NonNull AppCompatTextView tvThirdPartyStorageManufacturerNameText,
      @NonNull AppCompatTextView tvThirdPartyStorageManufacturerState,
      @NonNull AppCompatTextView tvThirdPartyStorageManufacturerText,
      @NonNull AppCompatTextView tvThirdPartyStorageState) {
    this.rootView = rootView;
    this.divider = divider;
    this.groupTPSManufacturerOther = groupTPSManufacturerOther;
    this.groupTPSManufacturerPresent = groupTPSManufacturerPresent;
    this.tvIsAThirdPartyStoragePresent = tvIsAThirdPartyStoragePresent;
    this.tvThirdPartyStorageManufacturerNameState = tvThirdPartyStorageManufacturerNameState;
    this.tvThirdPartyStorageManufacturerNameText = tvThirdPartyStorageManufacturerNameText;
    this.tvThirdPartyStorageManufacturerState = tvThirdPartyStorageManufacturerState;
    this.tvThirdPartyStorageManufacturerText = tvThirdPartyStorageManufacturerText;
    this.tvThirdPartyStorageState = tvThirdPartyStorageState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutThirdPartyStoragePresentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The checks run in declaration order and stop at the first miss. Example: if
    // group_t_p_s_manufacturer_other and tv_third_party_storage_state are both absent, the message
    // names group_t_p_s_manufacturer_other, the earlier check.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group_t_p_s_manufacturer_other;
      // A Group is found like any other child because a ConstraintLayout helper is itself a View
      // with an id in the hierarchy.
      Group groupTPSManufacturerOther = ViewBindings.findChildViewById(rootView, id);
      if (groupTPSManufacturerOther == null) {
        break missingId;
      }

      id = R.id.group_t_p_s_manufacturer_present;
      Group groupTPSManufacturerPresent = ViewBindings.findChildViewById(rootView, id);
      if (groupTPSManufacturerPresent == null) {
        break missingId;
      }

      id = R.id.tv_is_a_third_party_storage_present;
      AppCompatTextView tvIsAThirdPartyStoragePresent = ViewBindings.findChildViewById(rootView, id);
      if (tvIsAThirdPartyStoragePresent == null) {
        break missingId;
      }

      id = R.id.tv_third_party_storage_manufacturer_name_state;
      // The lookup is generic, so a view of another type under this id fails with
      // ClassCastException on assignment rather than returning null.
      AppCompatTextView tvThirdPartyStorageManufacturerNameState = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPartyStorageManufacturerNameState == null) {
        break missingId;
      }

      id = R.id.tv_third_party_storage_manufacturer_name_text;
      AppCompatTextView tvThirdPartyStorageManufacturerNameText = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPartyStorageManufacturerNameText == null) {
        break missingId;
      }

      id = R.id.tv_third_party_storage_manufacturer_state;
      AppCompatTextView tvThirdPartyStorageManufacturerState = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPartyStorageManufacturerState == null) {
        break missingId;
      }

      id = R.id.tv_third_party_storage_manufacturer_text;
      AppCompatTextView tvThirdPartyStorageManufacturerText = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPartyStorageManufacturerText == null) {
        break missingId;
      }

      id = R.id.tv_third_party_storage_state;
      AppCompatTextView tvThirdPartyStorageState = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdPartyStorageState == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; a root of any type other than
      // ConstraintLayout throws ClassCastException at this cast.
      return new LayoutThirdPartyStoragePresentBinding((ConstraintLayout) rootView, divider,
          groupTPSManufacturerOther, groupTPSManufacturerPresent, tvIsAThirdPartyStoragePresent,
          tvThirdPartyStorageManufacturerNameState, tvThirdPartyStorageManufacturerNameText,
          tvThirdPartyStorageManufacturerState, tvThirdPartyStorageManufacturerText,
          tvThirdPartyStorageState);
    }
    // Reached only through a break; id holds the first id not found, turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
