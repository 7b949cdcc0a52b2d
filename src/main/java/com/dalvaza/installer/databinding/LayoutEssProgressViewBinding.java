/*
 * Binds an existing ConstraintLayout tree that holds a progress bar and two text views, giving
 * callers typed access through final fields and getRoot. bind is the only way to get an instance.
 * It resolves the three ids in order and constructs the object only after each one is found, so
 * callers can use every field without null checks.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutEssProgressViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbScanActionLoader;

  @NonNull
  public final AppCompatTextView textView4;

  @NonNull
  public final AppCompatTextView tvUpgradeInfo;

  private LayoutEssProgressViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbScanActionLoader, @NonNull AppCompatTextView textView4,
      @NonNull AppCompatTextView tvUpgradeInfo) {
    this.rootView = rootView;
    this.pbScanActionLoader = pbScanActionLoader;
    this.textView4 = textView4;
    this.tvUpgradeInfo = tvUpgradeInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEssProgressViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pb_scan_action_loader;
      // findChildViewById is generic, so this assignment casts the found view. If the id belongs
      // to a view that is not a ProgressBar, ClassCastException is thrown instead of reaching the
      // null check.
      ProgressBar pbScanActionLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbScanActionLoader == null) {
        break missingId;
      }

      id = R.id.textView4;
      AppCompatTextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_info;
      AppCompatTextView tvUpgradeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeInfo == null) {
        break missingId;
      }

      return new LayoutEssProgressViewBinding((ConstraintLayout) rootView, pbScanActionLoader,
          textView4, tvUpgradeInfo);
    }
    // id holds whichever lookup failed, and getResourceName turns that number into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
