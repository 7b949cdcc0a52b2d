/*
 * Binds a file row: a ConstraintLayout root with an inner picked-image section, delete and file
 * icons, and TextViews for the file name and size. inflate builds the view from item_file. bind
 * then looks up the five children in the order clImagePickedSection, iv_delete_file, iv_file_icon,
 * tv_file_name, tv_file_size. Only when all are found does the private constructor store them, and
 * the public final fields then give callers direct, typed access.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clImagePickedSection;

  @NonNull
  public final ImageView ivDeleteFile;

  @NonNull
  public final ImageView ivFileIcon;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  private ItemFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clImagePickedSection, @NonNull ImageView ivDeleteFile,
      @NonNull ImageView ivFileIcon, @NonNull TextView tvFileName, @NonNull TextView tvFileSize) {
    this.rootView = rootView;
    this.clImagePickedSection = clImagePickedSection;
    this.ivDeleteFile = ivDeleteFile;
    this.ivFileIcon = ivFileIcon;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for it
    // without adding the view. attachToParent then decides whether addView runs, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // If, say, tv_file_name is missing, the block exits with id set to R.id.tv_file_name and
    // tv_file_size is never searched, so each call reports only the first gap.
    missingId: {
      id = R.id.clImagePickedSection;
      ConstraintLayout clImagePickedSection = ViewBindings.findChildViewById(rootView, id);
      if (clImagePickedSection == null) {
        break missingId;
      }

      id = R.id.iv_delete_file;
      ImageView ivDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteFile == null) {
        break missingId;
      }

      id = R.id.iv_file_icon;
      ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      // The root is cast without a check, so it must be a ConstraintLayout or this throws
      // ClassCastException.
      return new ItemFileBinding((ConstraintLayout) rootView, clImagePickedSection, ivDeleteFile,
          ivFileIcon, tvFileName, tvFileSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
