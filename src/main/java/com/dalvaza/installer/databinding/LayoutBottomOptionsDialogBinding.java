/*
 * Backs a bottom-sheet options layout with typed references to its buttons, headers, search field,
 * profile radio group, option list and text labels. inflate builds the view tree from the layout
 * resource and hands it to bind. bind finds eighteen children by id and constructs the holder.
 * Callers that already have the view can call bind directly. Either path fails with an exception
 * naming the first child id that is absent.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ClearEditText;

public final class LayoutBottomOptionsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final ConstraintLayout clDone;

  @NonNull
  public final ConstraintLayout clHeader2;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final ClearEditText etSearch;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final ImageButton ibClose;

  /**
   * Filled from the view whose id is rb_all_grid_profile. The field name does not follow that id,
   * so search by the id when editing the layout.
   */
  @NonNull
  public final AppCompatRadioButton rbAllZalleRio;

  @NonNull
  public final AppCompatRadioButton rbMostCommonProfile;

  @NonNull
  public final RadioGroup rgProfileType;

  /**
   * Only the view reference is held here. Any adapter or layout manager is set elsewhere.
   */
  @NonNull
  public final RecyclerView rvOptions;

  @NonNull
  public final ConstraintLayout showProfileFilter;

  @NonNull
  public final AppCompatTextView tvDone;

  @NonNull
  public final AppCompatTextView tvHeader2;

  @NonNull
  public final AppCompatTextView tvNodDataBottomSheet;

  @NonNull
  public final AppCompatTextView tvOptionTitle;

  @NonNull
  public final AppCompatTextView tvShowProfile;

  private LayoutBottomOptionsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnDone,
      @NonNull ConstraintLayout clDone, @NonNull ConstraintLayout clHeader2, @NonNull View divider,
      @NonNull View divider2, @NonNull ClearEditText etSearch, @NonNull ImageButton ibBack,
      @NonNull ImageButton ibClose, @NonNull AppCompatRadioButton rbAllZalleRio,
      @NonNull AppCompatRadioButton rbMostCommonProfile, @NonNull RadioGroup rgProfileType,
      @NonNull RecyclerView rvOptions, @NonNull ConstraintLayout showProfileFilter,
      @NonNull AppCompatTextView tvDone, @NonNull AppCompatTextView tvHeader2,
      @NonNull AppCompatTextView tvNodDataBottomSheet, @NonNull AppCompatTextView tvOptionTitle,
      @NonNull AppCompatTextView tvShowProfile) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.clDone = clDone;
    this.clHeader2 = clHeader2;
    this.divider = divider;
    this.divider2 = divider2;
    this.etSearch = etSearch;
    this.ibBack = ibBack;
    this.ibClose = ibClose;
    this.rbAllZalleRio = rbAllZalleRio;
    this.rbMostCommonProfile = rbMostCommonProfile;
    this.rgProfileType = rgProfileType;
    this.rvOptions = rvOptions;
    this.showProfileFilter = showProfileFilter;
    this.tvDone = tvDone;
    this.tvHeader2 = tvHeader2;
    this.tvNodDataBottomSheet = tvNodDataBottomSheet;
    this.tvOptionTitle = tvOptionTitle;
    this.tvShowProfile = tvShowProfile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false but still passes parent, so the inflater can build layout
   * params from the parent without adding the view yet. If attachToParent is true, parent must be
   * non-null, because addView is called on it.
   */
  @NonNull
  public static LayoutBottomOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_bottom_options_dialog, parent, false);
    if (attachToParent) {
      // Adding the view here, rather than letting the inflater attach it, keeps the inflated view
      // as the value of root. That view is what bind needs.
      parent.addView(root);
    }
    // Any missing child makes bind throw, so a caller that attached the view above is left with it
    // added to the parent but gets no binding.
    return bind(root);
  }

  @NonNull
  public static LayoutBottomOptionsDialogBinding bind(@NonNull View rootView) {
    // The lookups run in field order. For example, if both divider2 and tv_header2 were missing,
    // only divider2 would be reported, because the block is left at the first null.
    int id;
    missingId: {
      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDone;
      AppCompatButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      // Underscored ids map to camel-case fields, so cl_done fills clDone. The same mapping
      // applies to the other underscored ids below.
      id = R.id.cl_done;
      ConstraintLayout clDone = ViewBindings.findChildViewById(rootView, id);
      if (clDone == null) {
        break missingId;
      }

      id = R.id.cl_header2;
      ConstraintLayout clHeader2 = ViewBindings.findChildViewById(rootView, id);
      if (clHeader2 == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.et_search;
      ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ib_back;
      ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.rb_all_grid_profile;
      AppCompatRadioButton rbAllZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (rbAllZalleRio == null) {
        break missingId;
      }

      id = R.id.rb_most_common_profile;
      AppCompatRadioButton rbMostCommonProfile = ViewBindings.findChildViewById(rootView, id);
      if (rbMostCommonProfile == null) {
        break missingId;
      }

      id = R.id.rg_profile_type;
      RadioGroup rgProfileType = ViewBindings.findChildViewById(rootView, id);
      if (rgProfileType == null) {
        break missingId;
      }

      id = R.id.rvOptions;
      RecyclerView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.show_profile_filter;
      ConstraintLayout showProfileFilter = ViewBindings.findChildViewById(rootView, id);
      if (showProfileFilter == null) {
        break missingId;
      }

      id = R.id.tvDone;
      AppCompatTextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tv_header2;
      AppCompatTextView tvHeader2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader2 == null) {
        break missingId;
      }

      id = R.id.tv_nod_data_bottom_sheet;
      AppCompatTextView tvNodDataBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (tvNodDataBottomSheet == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      AppCompatTextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      id = R.id.tv_show_profile;
      AppCompatTextView tvShowProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvShowProfile == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eighteen children have been found. A
      // root of another type throws a ClassCastException at this point.
      return new LayoutBottomOptionsDialogBinding((ConstraintLayout) rootView, btnCancel, btnDone,
          clDone, clHeader2, divider, divider2, etSearch, ibBack, ibClose, rbAllZalleRio,
          rbMostCommonProfile, rgProfileType, rvOptions, showProfileFilter, tvDone, tvHeader2,
          tvNodDataBottomSheet, tvOptionTitle, tvShowProfile);
    }
    // getResourceName yields a name of the form package:id/entry. If tv_show_profile were absent,
    // the message would end with id/tv_show_profile.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
