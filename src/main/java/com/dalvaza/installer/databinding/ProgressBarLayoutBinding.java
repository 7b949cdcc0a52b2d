/*
 * Gives typed access to a progress overlay whose RelativeLayout root holds a ProgressBar and a
 * message text view. inflate builds the tree and passes it to bind, which finds the two children
 * by id. pbProgressBar is not looked up: it is the root itself, so it and getRoot return the same
 * object.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ProgressBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind fills both from the root view.
   */
  @NonNull
  public final RelativeLayout pbProgressBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvMessage;

  /**
   * The first two arguments receive the same view from bind.
   */
  private ProgressBarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout pbProgressBar, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.pbProgressBar = pbProgressBar;
    this.progressBar = progressBar;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when its view is missing.
    int id;
    missingId: {
      // The root is cast rather than looked up, because ViewBindings.findChildViewById searches
      // only below the given view. This step has no null check and cannot reach the failure exit,
      // but a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout pbProgressBar = (RelativeLayout) rootView;

      // The progress bar is checked before the message, so it is the one named if both are
      // missing.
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

      // The same root goes in twice, once as the root and once as pbProgressBar.
      return new ProgressBarLayoutBinding((RelativeLayout) rootView, pbProgressBar, progressBar,
          tvMessage);
    }
    // Builds the exception message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
