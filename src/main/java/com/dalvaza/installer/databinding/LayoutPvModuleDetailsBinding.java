/*
 * Wraps a view tree of nine AppCompatTextView children, headings and values for manufacturer,
 * model, power rating and module type plus one more, in one object with a final field for each.
 * bind is the only entry point, so the caller builds or includes the layout elsewhere and passes
 * its root in. bind resolves the children in a fixed order and either returns a complete holder or
 * throws. Because the constructor is private and only bind calls it, no field of a returned
 * instance is null.
 */
package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutPvModuleDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvManufacturerName;

  @NonNull
  public final AppCompatTextView tvManufacturerNameHeading;

  @NonNull
  public final AppCompatTextView tvModelName;

  @NonNull
  public final AppCompatTextView tvModelNameHeading;

  @NonNull
  public final AppCompatTextView tvModulePowerRating;

  @NonNull
  public final AppCompatTextView tvModulePowerRatingHeading;

  @NonNull
  public final AppCompatTextView tvModuleType;

  @NonNull
  public final AppCompatTextView tvModuleTypeHeading;

  @NonNull
  public final AppCompatTextView tvPVModule;

  /**
   * Private, so every instance comes from bind and every argument has already passed its null
   * check.
   */
  private LayoutPvModuleDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvManufacturerName,
      @NonNull AppCompatTextView tvManufacturerNameHeading,
      @NonNull AppCompatTextView tvModelName,
      @NonNull AppCompatTextView tvModelNameHeading,
      @NonNull AppCompatTextView tvModulePowerRating,
      @NonNull AppCompatTextView tvModulePowerRatingHeading,
      @NonNull AppCompatTextView tvModuleType,
      @NonNull AppCompatTextView tvModuleTypeHeading,
      @NonNull AppCompatTextView tvPVModule) {
    this.rootView = rootView;
    this.tvManufacturerName = tvManufacturerName;
    this.tvManufacturerNameHeading = tvManufacturerNameHeading;
    this.tvModelName = tvModelName;
    this.tvModelNameHeading = tvModelNameHeading;
    this.tvModulePowerRating = tvModulePowerRating;
    this.tvModulePowerRatingHeading = tvModulePowerRatingHeading;
    this.tvModuleType = tvModuleType;
    this.tvModuleTypeHeading = tvModuleTypeHeading;
    this.tvPVModule = tvPVModule;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the ConstraintLayout at the top of this layout; the children are searched for
   * below it.
   */
  @NonNull
  public static LayoutPvModuleDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Lookups run in the order written. For example, if both tv_model_name and tv_module_type are
    // absent, the tv_model_name check breaks out first and only that ID appears in the error.
    missingId: {
      id = R.id.tv_manufacturer_name;
      AppCompatTextView tvManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (tvManufacturerName == null) {
        break missingId;
      }

      id = R.id.tv_manufacturer_name_heading;
      AppCompatTextView tvManufacturerNameHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvManufacturerNameHeading == null) {
        break missingId;
      }

      id = R.id.tv_model_name;
      AppCompatTextView tvModelName = ViewBindings.findChildViewById(rootView, id);
      if (tvModelName == null) {
        break missingId;
      }

      id = R.id.tv_model_name_heading;
      AppCompatTextView tvModelNameHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvModelNameHeading == null) {
        break missingId;
      }

      id = R.id.tv_module_power_rating;
      AppCompatTextView tvModulePowerRating = ViewBindings.findChildViewById(rootView, id);
      if (tvModulePowerRating == null) {
        break missingId;
      }

      id = R.id.tv_module_power_rating_heading;
      AppCompatTextView tvModulePowerRatingHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvModulePowerRatingHeading == null) {
        break missingId;
      }

      id = R.id.tv_module_type;
      AppCompatTextView tvModuleType = ViewBindings.findChildViewById(rootView, id);
      if (tvModuleType == null) {
        break missingId;
      }

      id = R.id.tv_module_type_heading;
      AppCompatTextView tvModuleTypeHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvModuleTypeHeading == null) {
        break missingId;
      }

      // Last lookup; control reaches the return below only when this one also succeeds.
      id = R.id.tv_PVModule;
      AppCompatTextView tvPVModule = ViewBindings.findChildViewById(rootView, id);
      if (tvPVModule == null) {
        break missingId;
      }

      return new LayoutPvModuleDetailsBinding((ConstraintLayout) rootView, tvManufacturerName,
          tvManufacturerNameHeading, tvModelName, tvModelNameHeading, tvModulePowerRating,
          tvModulePowerRatingHeading, tvModuleType, tvModuleTypeHeading, tvPVModule);
    }
    // getResourceName turns the numeric ID into its full resource name for the message, so a
    // missing tv_module_type gives text ending in id/tv_module_type.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout lacks a required view; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
