/*
 * Gives typed access to a progress view with a stop control, a ProgressBar and a message under a
 * ConstraintLayout root. Two inflate overloads build the tree from the layout resource; the
 * one-argument form uses no parent. Both pass the root to bind, which resolves three children by
 * id. bind also exposes the root a second time as pbProgressBar.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ProgressBlackstartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView, so any TextView subclass with this id satisfies the lookup.
   */
  @NonNull
  public final TextView btnStop;

  /**
   * Same object as rootView; it is the root cast in bind, not a child.
   */
  @NonNull
  public final ConstraintLayout pbProgressBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvMessage;

  private ProgressBlackstartBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnStop,
      @NonNull ConstraintLayout pbProgressBar, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.btnStop = btnStop;
    this.pbProgressBar = pbProgressBar;
    this.progressBar = progressBar;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent and no attach, the root gets no layout params from a parent and is left for the
   * caller to add.
   */
  @NonNull
  public static ProgressBlackstartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBlackstartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then attaches by hand only when asked, so a null parent is allowed only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.progress_blackstart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBlackstartBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    // btnStop is checked first, so it is the reported id when several views are missing.
    missingId: {
      id = R.id.btnStop;
      TextView btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      // Found by casting the root, because ViewBindings.findChildViewById searches only
      // descendants. The cast runs only after btnStop was found, so a wrong root type throws
      // ClassCastException here rather than the missing-view error.
      ConstraintLayout pbProgressBar = (ConstraintLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Passes the root twice, as rootView and as pbProgressBar.
      return new ProgressBlackstartBinding((ConstraintLayout) rootView, btnStop, pbProgressBar,
          progressBar, tvMessage);
    }
    // id holds the value from the last lookup that ran, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
