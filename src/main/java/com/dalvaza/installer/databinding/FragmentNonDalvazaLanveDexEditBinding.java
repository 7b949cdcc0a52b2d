/*
 * Wraps one inflated layout and exposes each of its named child views as a typed final field, so
 * callers never call findViewById themselves. The usual path is inflate, which loads the layout,
 * optionally attaches it to a parent, and hands the root to bind; bind can also be called on its
 * own with a root that was inflated elsewhere. bind looks up every view by resource id in a fixed
 * order and stops at the first one it cannot find, reporting that id by name. Only when every
 * lookup succeeds does it call the private constructor, which just stores the references. One
 * nested region is held as its own ItemViewSerialNumberScanNewBinding instead of as a plain view,
 * and instances share no state.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for the non-Dalvaza PV inverter edit layout. Every field is looked up once in bind
 * and never changes, so a field whose view is removed from the layout makes bind throw rather than
 * leave it null.
 */
public final class FragmentNonDalvazaLanveDexEditBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot; bind fills it by casting the view it was
   * given to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btDone;

  @NonNull
  public final AppCompatCheckBox cbConfirmZalleRio;

  @NonNull
  public final ConstraintLayout clAcCapacity;

  @NonNull
  public final ConstraintLayout clDcCapacity;

  @NonNull
  public final ConstraintLayout clImagePickedSection;

  @NonNull
  public final AppCompatEditText etAcCapacity;

  @NonNull
  public final AppCompatEditText etDcCapacity;

  /**
   * Fields typed CustomEditText or EnToolbar are project view classes, and bind assigns each
   * lookup result to that type without an explicit cast, so the layout must declare that class or
   * a subclass at the matching id.
   */
  @NonNull
  public final CustomEditText etFrequencyW;

  @NonNull
  public final CustomEditText etZalleRio;

  @NonNull
  public final AppCompatEditText etZalleRioOthers;

  @NonNull
  public final CustomEditText etManufacturerName;

  @NonNull
  public final AppCompatEditText etManufacturerNameCustom;

  @NonNull
  public final CustomEditText etModelName;

  @NonNull
  public final AppCompatEditText etModelName1;

  @NonNull
  public final AppCompatEditText etNumberOfPVs;

  /**
   * Field names do not always match the resource ids letter for letter: this field is looked up
   * under R.id.etPVContactor, and the Sku, Sku1 and PvContactor fields follow the same pattern, so
   * search the layout by the id spelling used in bind.
   */
  @NonNull
  public final CustomEditText etPvContactor;

  @NonNull
  public final CustomEditText etSku;

  @NonNull
  public final AppCompatEditText etSku1;

  @NonNull
  public final CustomEditText etVoltageVar;

  @NonNull
  public final CustomEditText etVoltageW;

  /**
   * Holds a nested binding for the included region rather than that region's root view, so the
   * included views are reached through this binding's own fields.
   */
  @NonNull
  public final ItemViewSerialNumberScanNewBinding includeScanSerialNumber;

  @NonNull
  public final ImageView ivRemoveImage;

  @NonNull
  public final ImageView ivSelectedImageIcon;

  @NonNull
  public final LinearLayout llAttachImage;

  @NonNull
  public final LinearLayout llImageSection;

  @NonNull
  public final LinearLayout llTakePhoto;

  @NonNull
  public final NestedScrollView nsvEditNEPVInverters;

  @NonNull
  public final EnToolbar tbNEPVInverter;

  /**
   * The TextInputLayout fields are looked up separately from the edit texts with similar names,
   * and bind never checks that an edit text actually sits inside the matching layout.
   */
  @NonNull
  public final TextInputLayout tilAcCapacity;

  @NonNull
  public final TextInputLayout tilDcCapacity;

  @NonNull
  public final TextInputLayout tilFrequencyW;

  @NonNull
  public final TextInputLayout tilZalleRio;

  @NonNull
  public final TextInputLayout tilZalleRioOthers;

  @NonNull
  public final TextInputLayout tilManufacturerName;

  @NonNull
  public final TextInputLayout tilManufacturerNameCustom;

  @NonNull
  public final TextInputLayout tilModelName;

  @NonNull
  public final TextInputLayout tilModelName1;

  @NonNull
  public final TextInputLayout tilNumberOfPVs;

  @NonNull
  public final TextInputLayout tilPvContactor;

  @NonNull
  public final TextInputLayout tilSku;

  @NonNull
  public final TextInputLayout tilSku1;

  @NonNull
  public final TextInputLayout tilVoltageVar;

  @NonNull
  public final TextInputLayout tilVoltageW;

  @NonNull
  public final AppCompatTextView tvAcUnit;

  @NonNull
  public final AppCompatTextView tvDcUnit;

  @NonNull
  public final TextView tvSelectedImageName;

  @NonNull
  public final TextView tvSelectedImageSize;

  @NonNull
  public final AppCompatTextView tvTotalCapacityProductionHead;

  /**
   * Private so that instances come only from bind, which has already made sure every argument is
   * non-null; the constructor does no checking of its own and only copies each reference into the
   * field of the same name.
   */
  private FragmentNonDalvazaLanveDexEditBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btDone, @NonNull AppCompatCheckBox cbConfirmZalleRio,
      @NonNull ConstraintLayout clAcCapacity, @NonNull ConstraintLayout clDcCapacity,
      @NonNull ConstraintLayout clImagePickedSection, @NonNull AppCompatEditText etAcCapacity,
      @NonNull AppCompatEditText etDcCapacity, @NonNull CustomEditText etFrequencyW,
      @NonNull CustomEditText etZalleRio, @NonNull AppCompatEditText etZalleRioOthers,
      @NonNull CustomEditText etManufacturerName,
      @NonNull AppCompatEditText etManufacturerNameCustom, @NonNull CustomEditText etModelName,
      @NonNull AppCompatEditText etModelName1, @NonNull AppCompatEditText etNumberOfPVs,
      @NonNull CustomEditText etPvContactor, @NonNull CustomEditText etSku,
      @NonNull AppCompatEditText etSku1, @NonNull CustomEditText etVoltageVar,
      @NonNull CustomEditText etVoltageW,
      @NonNull ItemViewSerialNumberScanNewBinding includeScanSerialNumber,
      @NonNull ImageView ivRemoveImage, @NonNull ImageView ivSelectedImageIcon,
      @NonNull LinearLayout llAttachImage, @NonNull LinearLayout llImageSection,
      @NonNull LinearLayout llTakePhoto, @NonNull NestedScrollView nsvEditNEPVInverters,
      @NonNull EnToolbar tbNEPVInverter, @NonNull TextInputLayout tilAcCapacity,
      @NonNull TextInputLayout tilDcCapacity, @NonNull TextInputLayout tilFrequencyW,
      @NonNull TextInputLayout tilZalleRio, @NonNull TextInputLayout tilZalleRioOthers,
      @NonNull TextInputLayout tilManufacturerName,
      @NonNull TextInputLayout tilManufacturerNameCustom, @NonNull TextInputLayout tilModelName,
      @NonNull TextInputLayout tilModelName1, @NonNull TextInputLayout tilNumberOfPVs,
      @NonNull TextInputLayout tilPvContactor, @NonNull TextInputLayout tilSku,
      @NonNull TextInputLayout tilSku1, @NonNull TextInputLayout tilVoltageVar,
      @NonNull TextInputLayout tilVoltageW, @NonNull AppCompatTextView tvAcUnit,
      @NonNull AppCompatTextView tvDcUnit, @NonNull TextView tvSelectedImageName,
      @NonNull TextView tvSelectedImageSize,
      @NonNull AppCompatTextView tvTotalCapacityProductionHead) {
    this.rootView = rootView;
    this.btDone = btDone;
    this.cbConfirmZalleRio = cbConfirmZalleRio;
    this.clAcCapacity = clAcCapacity;
    this.clDcCapacity = clDcCapacity;
    this.clImagePickedSection = clImagePickedSection;
    this.etAcCapacity = etAcCapacity;
    this.etDcCapacity = etDcCapacity;
    this.etFrequencyW = etFrequencyW;
    this.etZalleRio = etZalleRio;
    this.etZalleRioOthers = etZalleRioOthers;
    this.etManufacturerName = etManufacturerName;
    this.etManufacturerNameCustom = etManufacturerNameCustom;
    this.etModelName = etModelName;
    this.etModelName1 = etModelName1;
    this.etNumberOfPVs = etNumberOfPVs;
    this.etPvContactor = etPvContactor;
    this.etSku = etSku;
    this.etSku1 = etSku1;
    this.etVoltageVar = etVoltageVar;
    this.etVoltageW = etVoltageW;
    this.includeScanSerialNumber = includeScanSerialNumber;
    this.ivRemoveImage = ivRemoveImage;
    this.ivSelectedImageIcon = ivSelectedImageIcon;
    this.llAttachImage = llAttachImage;
    this.llImageSection = llImageSection;
    this.llTakePhoto = llTakePhoto;
    this.nsvEditNEPVInverters = nsvEditNEPVInverters;
    this.tbNEPVInverter = tbNEPVInverter;
    this.tilAcCapacity = tilAcCapacity;
    this.tilDcCapacity = tilDcCapacity;
    this.tilFrequencyW = tilFrequencyW;
    this.tilZalleRio = tilZalleRio;
    this.tilZalleRioOthers = tilZalleRioOthers;
    this.tilManufacturerName = tilManufacturerName;
    this.tilManufacturerNameCustom = tilManufacturerNameCustom;
    this.tilModelName = tilModelName;
    this.tilModelName1 = tilModelName1;
    this.tilNumberOfPVs = tilNumberOfPVs;
    this.tilPvContactor = tilPvContactor;
    this.tilSku = tilSku;
    this.tilSku1 = tilSku1;
    this.tilVoltageVar = tilVoltageVar;
    this.tilVoltageW = tilVoltageW;
    this.tvAcUnit = tvAcUnit;
    this.tvDcUnit = tvDcUnit;
    this.tvSelectedImageName = tvSelectedImageName;
    this.tvSelectedImageSize = tvSelectedImageSize;
    this.tvTotalCapacityProductionHead = tvTotalCapacityProductionHead;
  }

  /**
   * Narrows the ViewBinding return type from View to RelativeLayout, so callers can use
   * RelativeLayout methods without casting; it returns the same object that was passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNonDalvazaLanveDexEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout params suited to
    // that parent without adding the view yet; with a null parent, no parent-derived layout params
    // are built.
    View root = inflater.inflate(R.layout.fragment_non_dalvaza_p_v_inverter_edit, parent, false);
    // Attaching here instead of passing true to the inflater matters, because the inflater would
    // then return parent rather than the layout root, and bind would search and cast the wrong
    // view; parent must be non-null whenever attachToParent is true, because addView is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the root is already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNonDalvazaLanveDexEditBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed, which the code after the block turns into the error message.
    int id;
    // Every break leaves this block early, and the block ends in a return, so reaching the code
    // after it always means some view was missing.
    missingId: {
      // Lookups run in field order, and only the first missing id is reported; for example, if
      // both btDone and tvDcUnit were absent, the message would name btDone and tvDcUnit would
      // never be checked.
      id = R.id.btDone;
      // findChildViewById searches the descendants of rootView, not rootView itself, and its
      // generic result is cast on assignment, so a view of the wrong class at this id throws
      // ClassCastException here rather than taking the missing-view path.
      Button btDone = ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.cbConfirmZalleRio;
      AppCompatCheckBox cbConfirmZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (cbConfirmZalleRio == null) {
        break missingId;
      }

      id = R.id.clAcCapacity;
      ConstraintLayout clAcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (clAcCapacity == null) {
        break missingId;
      }

      id = R.id.clDcCapacity;
      ConstraintLayout clDcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (clDcCapacity == null) {
        break missingId;
      }

      id = R.id.clImagePickedSection;
      ConstraintLayout clImagePickedSection = ViewBindings.findChildViewById(rootView, id);
      if (clImagePickedSection == null) {
        break missingId;
      }

      id = R.id.etAcCapacity;
      AppCompatEditText etAcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (etAcCapacity == null) {
        break missingId;
      }

      id = R.id.etDcCapacity;
      AppCompatEditText etDcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (etDcCapacity == null) {
        break missingId;
      }

      id = R.id.etFrequencyW;
      CustomEditText etFrequencyW = ViewBindings.findChildViewById(rootView, id);
      if (etFrequencyW == null) {
        break missingId;
      }

      id = R.id.etZalleRio;
      CustomEditText etZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (etZalleRio == null) {
        break missingId;
      }

      id = R.id.etZalleRioOthers;
      AppCompatEditText etZalleRioOthers = ViewBindings.findChildViewById(rootView, id);
      if (etZalleRioOthers == null) {
        break missingId;
      }

      id = R.id.etManufacturerName;
      CustomEditText etManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (etManufacturerName == null) {
        break missingId;
      }

      id = R.id.etManufacturerNameCustom;
      AppCompatEditText etManufacturerNameCustom = ViewBindings.findChildViewById(rootView, id);
      if (etManufacturerNameCustom == null) {
        break missingId;
      }

      id = R.id.etModelName;
      CustomEditText etModelName = ViewBindings.findChildViewById(rootView, id);
      if (etModelName == null) {
        break missingId;
      }

      id = R.id.etModelName1;
      AppCompatEditText etModelName1 = ViewBindings.findChildViewById(rootView, id);
      if (etModelName1 == null) {
        break missingId;
      }

      id = R.id.etNumberOfPVs;
      AppCompatEditText etNumberOfPVs = ViewBindings.findChildViewById(rootView, id);
      if (etNumberOfPVs == null) {
        break missingId;
      }

      // Only the id constant has to match the layout; the local name is free, which is why it can
      // differ in case from R.id.etPVContactor.
      id = R.id.etPVContactor;
      CustomEditText etPvContactor = ViewBindings.findChildViewById(rootView, id);
      if (etPvContactor == null) {
        break missingId;
      }

      id = R.id.etSKU;
      CustomEditText etSku = ViewBindings.findChildViewById(rootView, id);
      if (etSku == null) {
        break missingId;
      }

      id = R.id.etSKU1;
      AppCompatEditText etSku1 = ViewBindings.findChildViewById(rootView, id);
      if (etSku1 == null) {
        break missingId;
      }

      id = R.id.etVoltageVar;
      CustomEditText etVoltageVar = ViewBindings.findChildViewById(rootView, id);
      if (etVoltageVar == null) {
        break missingId;
      }

      id = R.id.etVoltageW;
      CustomEditText etVoltageW = ViewBindings.findChildViewById(rootView, id);
      if (etVoltageW == null) {
        break missingId;
      }

      id = R.id.include_scanSerialNumber;
      // Typed as View because this step checks only that the included root exists; its typed
      // children come from the nested binding built next.
      View includeScanSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (includeScanSerialNumber == null) {
        break missingId;
      }
      // Any exception from ItemViewSerialNumberScanNewBinding.bind propagates out of this call,
      // and the views after this point are then never looked up.
      ItemViewSerialNumberScanNewBinding binding_includeScanSerialNumber = ItemViewSerialNumberScanNewBinding.bind(includeScanSerialNumber);

      id = R.id.ivRemoveImage;
      ImageView ivRemoveImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveImage == null) {
        break missingId;
      }

      id = R.id.ivSelectedImageIcon;
      ImageView ivSelectedImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedImageIcon == null) {
        break missingId;
      }

      id = R.id.llAttachImage;
      LinearLayout llAttachImage = ViewBindings.findChildViewById(rootView, id);
      if (llAttachImage == null) {
        break missingId;
      }

      id = R.id.llImageSection;
      LinearLayout llImageSection = ViewBindings.findChildViewById(rootView, id);
      if (llImageSection == null) {
        break missingId;
      }

      id = R.id.llTakePhoto;
      LinearLayout llTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (llTakePhoto == null) {
        break missingId;
      }

      id = R.id.nsvEditNEPVInverters;
      NestedScrollView nsvEditNEPVInverters = ViewBindings.findChildViewById(rootView, id);
      if (nsvEditNEPVInverters == null) {
        break missingId;
      }

      id = R.id.tbNEPVInverter;
      EnToolbar tbNEPVInverter = ViewBindings.findChildViewById(rootView, id);
      if (tbNEPVInverter == null) {
        break missingId;
      }

      id = R.id.tilAcCapacity;
      TextInputLayout tilAcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tilAcCapacity == null) {
        break missingId;
      }

      id = R.id.tilDcCapacity;
      TextInputLayout tilDcCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tilDcCapacity == null) {
        break missingId;
      }

      id = R.id.tilFrequencyW;
      TextInputLayout tilFrequencyW = ViewBindings.findChildViewById(rootView, id);
      if (tilFrequencyW == null) {
        break missingId;
      }

      id = R.id.tilZalleRio;
      TextInputLayout tilZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (tilZalleRio == null) {
        break missingId;
      }

      id = R.id.tilZalleRioOthers;
      TextInputLayout tilZalleRioOthers = ViewBindings.findChildViewById(rootView, id);
      if (tilZalleRioOthers == null) {
        break missingId;
      }

      id = R.id.tilManufacturerName;
      TextInputLayout tilManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (tilManufacturerName == null) {
        break missingId;
      }

      id = R.id.tilManufacturerNameCustom;
      TextInputLayout tilManufacturerNameCustom = ViewBindings.findChildViewById(rootView, id);
      if (tilManufacturerNameCustom == null) {
        break missingId;
      }

      id = R.id.tilModelName;
      TextInputLayout tilModelName = ViewBindings.findChildViewById(rootView, id);
      if (tilModelName == null) {
        break missingId;
      }

      id = R.id.tilModelName1;
      TextInputLayout tilModelName1 = ViewBindings.findChildViewById(rootView, id);
      if (tilModelName1 == null) {
        break missingId;
      }

      id = R.id.tilNumberOfPVs;
      TextInputLayout tilNumberOfPVs = ViewBindings.findChildViewById(rootView, id);
      if (tilNumberOfPVs == null) {
        break missingId;
      }

      id = R.id.tilPVContactor;
      TextInputLayout tilPvContactor = ViewBindings.findChildViewById(rootView, id);
      if (tilPvContactor == null) {
        break missingId;
      }

      id = R.id.tilSKU;
      TextInputLayout tilSku = ViewBindings.findChildViewById(rootView, id);
      if (tilSku == null) {
        break missingId;
      }

      id = R.id.tilSKU1;
      TextInputLayout tilSku1 = ViewBindings.findChildViewById(rootView, id);
      if (tilSku1 == null) {
        break missingId;
      }

      id = R.id.tilVoltageVar;
      TextInputLayout tilVoltageVar = ViewBindings.findChildViewById(rootView, id);
      if (tilVoltageVar == null) {
        break missingId;
      }

      id = R.id.tilVoltageW;
      TextInputLayout tilVoltageW = ViewBindings.findChildViewById(rootView, id);
      if (tilVoltageW == null) {
        break missingId;
      }

      id = R.id.tvAcUnit;
      AppCompatTextView tvAcUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvAcUnit == null) {
        break missingId;
      }

      id = R.id.tvDcUnit;
      AppCompatTextView tvDcUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvDcUnit == null) {
        break missingId;
      }

      id = R.id.tvSelectedImageName;
      TextView tvSelectedImageName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedImageName == null) {
        break missingId;
      }

      id = R.id.tvSelectedImageSize;
      TextView tvSelectedImageSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedImageSize == null) {
        break missingId;
      }

      // Last required lookup; adding a view means adding a field, a constructor parameter, an
      // assignment and a check like this one, with the arguments below kept in the same positional
      // order as the constructor.
      id = R.id.tvTotalCapacityProductionHead;
      AppCompatTextView tvTotalCapacityProductionHead = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCapacityProductionHead == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; a root of any other class throws
      // ClassCastException, and because the child checks run first, this happens only after every
      // child was found.
      return new FragmentNonDalvazaLanveDexEditBinding((RelativeLayout) rootView, btDone,
          cbConfirmZalleRio, clAcCapacity, clDcCapacity, clImagePickedSection, etAcCapacity,
          etDcCapacity, etFrequencyW, etZalleRio, etZalleRioOthers, etManufacturerName,
          etManufacturerNameCustom, etModelName, etModelName1, etNumberOfPVs, etPvContactor, etSku,
          etSku1, etVoltageVar, etVoltageW, binding_includeScanSerialNumber, ivRemoveImage,
          ivSelectedImageIcon, llAttachImage, llImageSection, llTakePhoto, nsvEditNEPVInverters,
          tbNEPVInverter, tilAcCapacity, tilDcCapacity, tilFrequencyW, tilZalleRio,
          tilZalleRioOthers, tilManufacturerName, tilManufacturerNameCustom, tilModelName,
          tilModelName1, tilNumberOfPVs, tilPvContactor, tilSku, tilSku1, tilVoltageVar,
          tilVoltageW, tvAcUnit, tvDcUnit, tvSelectedImageName, tvSelectedImageSize,
          tvTotalCapacityProductionHead);
    }
    // getResourceName gives the full name in the form package:id/entry, so the message names the
    // view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return contract, so the failure shows
    // up when bind or inflate is called.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
