/*
 * Gives typed access to the seven child views of the R.layout.dialog_range_test layout, whose root
 * is a ConstraintLayout. The children include a framework ProgressBar and a SpinKitView from the
 * SpinKit library. Both inflate overloads hand the new tree to bind, which finds each child by ID
 * before calling the private constructor. This keeps every public field non-null. A missing ID
 * ends in a NullPointerException that names it.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class DialogRangeTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDialog;

  @NonNull
  public final AppCompatImageView ivDialog;

  @NonNull
  public final ConstraintLayout llDialogIcon;

  @NonNull
  public final ProgressBar progressBarRangeTest;

  /**
   * Typed as the library's SpinKitView, so the layout must declare that class for the lookup to
   * return a matching view.
   */
  @NonNull
  public final SpinKitView progressIndicator;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvProgressRangeTest;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private DialogRangeTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDialog, @NonNull AppCompatImageView ivDialog,
      @NonNull ConstraintLayout llDialogIcon, @NonNull ProgressBar progressBarRangeTest,
      @NonNull SpinKitView progressIndicator, @NonNull AppCompatTextView tvDesc,
      @NonNull AppCompatTextView tvProgressRangeTest) {
    this.rootView = rootView;
    this.btDialog = btDialog;
    this.ivDialog = ivDialog;
    this.llDialogIcon = llDialogIcon;
    this.progressBarRangeTest = progressBarRangeTest;
    this.progressIndicator = progressIndicator;
    this.tvDesc = tvDesc;
    this.tvProgressRangeTest = tvProgressRangeTest;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach; this is the form for standalone content with no
   * container.
   */
  @NonNull
  public static DialogRangeTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRangeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, a non-null parent only supplies layout params. attachToParent true
    // requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_range_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRangeTestBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // IDs already in camelCase, such as progressBarRangeTest, keep their names as fields, while
    // snake_case IDs are converted. The first failed lookup leaves id set to that ID and jumps
    // past the return.
    missingId: {
      id = R.id.bt_dialog;
      AppCompatButton btDialog = ViewBindings.findChildViewById(rootView, id);
      if (btDialog == null) {
        break missingId;
      }

      id = R.id.iv_dialog;
      AppCompatImageView ivDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivDialog == null) {
        break missingId;
      }

      id = R.id.ll_dialog_icon;
      ConstraintLayout llDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (llDialogIcon == null) {
        break missingId;
      }

      id = R.id.progressBarRangeTest;
      ProgressBar progressBarRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRangeTest == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      SpinKitView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_progress_range_test;
      AppCompatTextView tvProgressRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressRangeTest == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout, even when all
      // children were found.
      return new DialogRangeTestBinding((ConstraintLayout) rootView, btDialog, ivDialog,
          llDialogIcon, progressBarRangeTest, progressIndicator, tvDesc, tvProgressRangeTest);
    }
    // id holds the ID of the first lookup that failed; it is shown in package:type/entry form, for
    // example ending in :id/tv_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
