/*
 * Gives typed access to the views of the fragment_banner layout. bind resolves five required
 * children by id and passes them to the private constructor. The first one it cannot find aborts
 * binding with a NullPointerException that names the id. Here the root is not reused as a field:
 * noticeDialogLayout is found as a child, so it is a different view from the one getRoot returns.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * BindingClass for fragment_banner.xml
 */
public final class FragmentBannerBinding implements ViewBinding {
  /**
   * A separate view from noticeDialogLayout, which bind finds among the root's descendants, not by
   * casting the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton cancelButton;

  /**
   * A Guideline only positions other views, yet bind still requires it; a layout without
   * guideline7 fails to bind.
   */
  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final ConstraintLayout noticeDialogLayout;

  @NonNull
  public final AppCompatImageView noticeImg;

  @NonNull
  public final AppCompatTextView tvNoticeMsg;

  /**
   * Reached only from bind once every child is known to be non-null.
   */
  private FragmentBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cancelButton, @NonNull Guideline guideline7,
      @NonNull ConstraintLayout noticeDialogLayout, @NonNull AppCompatImageView noticeImg,
      @NonNull AppCompatTextView tvNoticeMsg) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.guideline7 = guideline7;
    this.noticeDialogLayout = noticeDialogLayout;
    this.noticeImg = noticeImg;
    this.tvNoticeMsg = tvNoticeMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and then adds the root itself, so the binding wraps the banner layout and
   * not the parent. A true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in field order, and the first null skips all later lookups.
   */
  @NonNull
  public static FragmentBannerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.cancel_button;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.noticeDialogLayout;
      ConstraintLayout noticeDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (noticeDialogLayout == null) {
        break missingId;
      }

      id = R.id.notice_img;
      AppCompatImageView noticeImg = ViewBindings.findChildViewById(rootView, id);
      if (noticeImg == null) {
        break missingId;
      }

      id = R.id.tvNoticeMsg;
      AppCompatTextView tvNoticeMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeMsg == null) {
        break missingId;
      }

      // The root cast happens only here, after all five lookups. A missing child is therefore
      // reported before a root of the wrong type can throw a ClassCastException.
      return new FragmentBannerBinding((ConstraintLayout) rootView, cancelButton, guideline7,
          noticeDialogLayout, noticeImg, tvNoticeMsg);
    }
    // Example: if notice_img is absent, id equals R.id.notice_img at the break, and its resource
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
