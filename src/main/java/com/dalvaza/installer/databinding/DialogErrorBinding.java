/*
 * Gives typed access to the nine views of the dialog_error layout: two AppCompatButtons, two plain
 * Buttons, a LinearLayout, an image and three text views. inflate builds the layout and passes its
 * root to bind. bind looks up each child by id in the order the fields are declared and stops at
 * the first one that is missing. Only when all nine are found does bind call the private
 * constructor; otherwise it throws a NullPointerException carrying the missing view's resource
 * name.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * The root here is a RelativeLayout, so getRoot and the cast in bind use that type rather than
 * ConstraintLayout.
 */
public final class DialogErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btCancel;

  @NonNull
  public final AppCompatButton btReport;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button btnOrange;

  @NonNull
  public final Button btnOrangeTop;

  @NonNull
  public final AppCompatImageView ivErrorImage;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvErrorTitle;

  @NonNull
  public final AppCompatTextView tvNote;

  private DialogErrorBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton btCancel,
      @NonNull AppCompatButton btReport, @NonNull LinearLayout btnLayout, @NonNull Button btnOrange,
      @NonNull Button btnOrangeTop, @NonNull AppCompatImageView ivErrorImage,
      @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvErrorTitle,
      @NonNull AppCompatTextView tvNote) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btReport = btReport;
    this.btnLayout = btnLayout;
    this.btnOrange = btnOrange;
    this.btnOrangeTop = btnOrangeTop;
    this.ivErrorImage = ivErrorImage;
    this.tvDesc = tvDesc;
    this.tvErrorTitle = tvErrorTitle;
    this.tvNote = tvNote;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent, when given, only supplies layout parameters,
    // and attaching happens in the next step if asked for.
    View root = inflater.inflate(R.layout.dialog_error, parent, false);
    // A true attachToParent with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bt_cancel;
      // The lookup result is assigned straight to the declared type, so a view with this id but of
      // another class fails with a ClassCastException rather than the missing-view error.
      AppCompatButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_report;
      AppCompatButton btReport = ViewBindings.findChildViewById(rootView, id);
      if (btReport == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.btn_orange;
      Button btnOrange = ViewBindings.findChildViewById(rootView, id);
      if (btnOrange == null) {
        break missingId;
      }

      id = R.id.btn_orange_top;
      Button btnOrangeTop = ViewBindings.findChildViewById(rootView, id);
      if (btnOrangeTop == null) {
        break missingId;
      }

      id = R.id.iv_error_image;
      AppCompatImageView ivErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorImage == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      AppCompatTextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_note;
      AppCompatTextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root must be a RelativeLayout or the
      // cast throws.
      return new DialogErrorBinding((RelativeLayout) rootView, btCancel, btReport, btnLayout,
          btnOrange, btnOrangeTop, ivErrorImage, tvDesc, tvErrorTitle, tvNote);
    }
    // id still holds the value set just before the failing lookup, so a missing btn_orange_top is
    // reported by that name rather than by an earlier id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
