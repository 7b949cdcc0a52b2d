package com.dalvaza.installer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.view.systems.validation.ValidationViewModel;

/**
 * Base type for the functional_validation_note_layout layout, with viewModel as its bindable
 * variable; the Impl class does the binding.
 */
public abstract class FunctionalValidationNoteLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline beginGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final AppCompatTextView fvNoteDescription;

  @NonNull
  public final AppCompatTextView fvNoteGotItButton;

  @NonNull
  public final ConstraintLayout fvNoteParent;

  @NonNull
  public final AppCompatTextView fvNoteTitle;

  @Bindable
  protected ValidationViewModel mViewModel;

  public FunctionalValidationNoteLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline beginGuideline, Guideline endGuideline,
      AppCompatTextView fvNoteDescription, AppCompatTextView fvNoteGotItButton,
      ConstraintLayout fvNoteParent, AppCompatTextView fvNoteTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.beginGuideline = beginGuideline;
    this.endGuideline = endGuideline;
    this.fvNoteDescription = fvNoteDescription;
    this.fvNoteGotItButton = fvNoteGotItButton;
    this.fvNoteParent = fvNoteParent;
    this.fvNoteTitle = fvNoteTitle;
  }

  public abstract void setViewModel(@Nullable ValidationViewModel viewModel);
}
