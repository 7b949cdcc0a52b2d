/*
 * Gives typed, non-null handles on the views of a ScrollView-rooted layout holding image views,
 * radio buttons, radio groups and two text views. bind checks eleven ids in a fixed order under
 * the given root and throws a NullPointerException naming the first one it cannot find. Otherwise
 * it passes all eleven views to the private constructor, which only stores them. No included
 * sub-layouts appear, so every field is a plain view.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * View binding for the Solrovo backup-type screen. Its root is a ScrollView. The two radio groups
 * and their buttons are held separately, so callers can read or set a selection without looking up
 * views.
 */
public final class LayoutSolrovoBackupTypeBinding implements ViewBinding {
  /**
   * Set from the view passed to bind and returned by getRoot; it is never looked up by id.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Named after R.id.SelectBackupType as written, capital letter included; bind reads that id, so
   * renaming it in the layout means changing the lookup too.
   */
  @NonNull
  public final TextView SelectBackupType;

  @NonNull
  public final ImageView ivPartialBackupSolrovoForMainBreaker;

  @NonNull
  public final ImageView ivPartialBackupSolrovoForMainPanel;

  @NonNull
  public final ImageView ivWholeHomeBackup;

  @NonNull
  public final RadioButton rbBackupSubPanel;

  @NonNull
  public final RadioButton rbFull;

  @NonNull
  public final RadioButton rbMainServicePanel;

  @NonNull
  public final RadioButton rbPartial;

  @NonNull
  public final RadioGroup rgBackupType;

  @NonNull
  public final RadioGroup rgPartialHomeBackupContainer;

  /**
   * Typed as AppCompatTextView rather than TextView, so the view under
   * R.id.tv_consumption_ct_contain must be of that class or a subclass, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView tvConsumptionCtContain;

  /**
   * Argument order must match the call at the end of bind; four RadioButton and two RadioGroup
   * parameters share types, so swapping two of them still compiles but wires fields to the wrong
   * views.
   */
  private LayoutSolrovoBackupTypeBinding(@NonNull ScrollView rootView,
      @NonNull TextView SelectBackupType, @NonNull ImageView ivPartialBackupSolrovoForMainBreaker,
      @NonNull ImageView ivPartialBackupSolrovoForMainPanel, @NonNull ImageView ivWholeHomeBackup,
      @NonNull RadioButton rbBackupSubPanel, @NonNull RadioButton rbFull,
      @NonNull RadioButton rbMainServicePanel, @NonNull RadioButton rbPartial,
      @NonNull RadioGroup rgBackupType, @NonNull RadioGroup rgPartialHomeBackupContainer,
      @NonNull AppCompatTextView tvConsumptionCtContain) {
    this.rootView = rootView;
    this.SelectBackupType = SelectBackupType;
    this.ivPartialBackupSolrovoForMainBreaker = ivPartialBackupSolrovoForMainBreaker;
    this.ivPartialBackupSolrovoForMainPanel = ivPartialBackupSolrovoForMainPanel;
    this.ivWholeHomeBackup = ivWholeHomeBackup;
    this.rbBackupSubPanel = rbBackupSubPanel;
    this.rbFull = rbFull;
    this.rbMainServicePanel = rbMainServicePanel;
    this.rbPartial = rbPartial;
    this.rgBackupType = rgBackupType;
    this.rgPartialHomeBackupContainer = rgPartialHomeBackupContainer;
    this.tvConsumptionCtContain = tvConsumptionCtContain;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Builds a binding over a tree that is already inflated, searching the descendants of rootView
   * by id. The first absent id in this order ends the search, so only that one is reported even if
   * several are missing.
   */
  @NonNull
  public static LayoutSolrovoBackupTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any check skips the return and lands on the throw, with id still set to the id
    // whose lookup returned null; for example, a missing R.id.rb_full leaves id equal to
    // R.id.rb_full, and the message names it.
    missingId: {
      id = R.id.SelectBackupType;
      TextView SelectBackupType = ViewBindings.findChildViewById(rootView, id);
      if (SelectBackupType == null) {
        break missingId;
      }

      id = R.id.iv_partial_backup_solrovo_for_main_breaker;
      ImageView ivPartialBackupSolrovoForMainBreaker = ViewBindings.findChildViewById(rootView, id);
      if (ivPartialBackupSolrovoForMainBreaker == null) {
        break missingId;
      }

      id = R.id.iv_partial_backup_solrovo_for_main_panel;
      ImageView ivPartialBackupSolrovoForMainPanel = ViewBindings.findChildViewById(rootView, id);
      if (ivPartialBackupSolrovoForMainPanel == null) {
        break missingId;
      }

      id = R.id.iv_whole_home_backup;
      ImageView ivWholeHomeBackup = ViewBindings.findChildViewById(rootView, id);
      if (ivWholeHomeBackup == null) {
        break missingId;
      }

      id = R.id.rb_backup_sub_panel;
      RadioButton rbBackupSubPanel = ViewBindings.findChildViewById(rootView, id);
      if (rbBackupSubPanel == null) {
        break missingId;
      }

      id = R.id.rb_full;
      RadioButton rbFull = ViewBindings.findChildViewById(rootView, id);
      if (rbFull == null) {
        break missingId;
      }

      id = R.id.rb_main_service_panel;
      RadioButton rbMainServicePanel = ViewBindings.findChildViewById(rootView, id);
      if (rbMainServicePanel == null) {
        break missingId;
      }

      id = R.id.rb_partial;
      RadioButton rbPartial = ViewBindings.findChildViewById(rootView, id);
      if (rbPartial == null) {
        break missingId;
      }

      id = R.id.rg_backup_type;
      RadioGroup rgBackupType = ViewBindings.findChildViewById(rootView, id);
      if (rgBackupType == null) {
        break missingId;
      }

      id = R.id.rg_partial_home_backup_container;
      RadioGroup rgPartialHomeBackupContainer = ViewBindings.findChildViewById(rootView, id);
      if (rgPartialHomeBackupContainer == null) {
        break missingId;
      }

      id = R.id.tv_consumption_ct_contain;
      AppCompatTextView tvConsumptionCtContain = ViewBindings.findChildViewById(rootView, id);
      if (tvConsumptionCtContain == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new LayoutSolrovoBackupTypeBinding((ScrollView) rootView, SelectBackupType,
          ivPartialBackupSolrovoForMainBreaker, ivPartialBackupSolrovoForMainPanel, ivWholeHomeBackup,
          rbBackupSubPanel, rbFull, rbMainServicePanel, rbPartial, rgBackupType,
          rgPartialHomeBackupContainer, tvConsumptionCtContain);
    }
    // Java allows the local String to share the label's name because labels have their own
    // namespace; getResourceName supplies the readable id name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
