/*
 * Binds the fragment_upload_picture_dialog layout, whose root is a LinearLayout, to six typed
 * child views. inflate creates the layout and passes its root to bind. bind finds the two buttons,
 * the label field, the preview image, the TextInputLayout and the title in that order, and throws
 * a NullPointerException naming the first id it cannot find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentUploadPictureDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnUpload;

  @NonNull
  public final AppCompatEditText etImageLabel;

  @NonNull
  public final AppCompatImageView ivImageToUpload;

  @NonNull
  public final TextInputLayout tilImageLabel;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Only bind calls this, after it has checked every argument for null.
   */
  private FragmentUploadPictureDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnUpload,
      @NonNull AppCompatEditText etImageLabel, @NonNull AppCompatImageView ivImageToUpload,
      @NonNull TextInputLayout tilImageLabel, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnUpload = btnUpload;
    this.etImageLabel = etImageLabel;
    this.ivImageToUpload = ivImageToUpload;
    this.tilImageLabel = tilImageLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; the root is inflated unattached and
   * added afterwards so that bind receives the root itself.
   */
  @NonNull
  public static FragmentUploadPictureDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_upload_picture_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadPictureDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves this block with id set to the lookup that failed; falling through to the
    // return means all six views were found.
    missingId: {
      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnUpload;
      AppCompatButton btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.etImageLabel;
      AppCompatEditText etImageLabel = ViewBindings.findChildViewById(rootView, id);
      if (etImageLabel == null) {
        break missingId;
      }

      id = R.id.ivImageToUpload;
      AppCompatImageView ivImageToUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivImageToUpload == null) {
        break missingId;
      }

      id = R.id.tilImageLabel;
      TextInputLayout tilImageLabel = ViewBindings.findChildViewById(rootView, id);
      if (tilImageLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast has not been checked before this point, so a root that is not a LinearLayout
      // fails here with ClassCastException even though all children were found.
      return new FragmentUploadPictureDialogBinding((LinearLayout) rootView, btnCancel, btnUpload,
          etImageLabel, ivImageToUpload, tilImageLabel, tvTitle);
    }
    // For example, if etImageLabel is absent, the break leaves id as R.id.etImageLabel and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
