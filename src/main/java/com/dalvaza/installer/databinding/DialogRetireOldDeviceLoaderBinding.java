/*
 * Binds the dialog_retire_old_device_loader layout: a ProgressBar and a message text under a
 * LinearLayoutCompat root. inflate builds the tree and passes its root to bind. bind resolves both
 * children by id in that order and throws on the first one missing, naming it.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogRetireOldDeviceLoaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ProgressBar ivLoader;

  @NonNull
  public final AppCompatTextView tvMessage;

  private DialogRetireOldDeviceLoaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ProgressBar ivLoader, @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.ivLoader = ivLoader;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRetireOldDeviceLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching is done by addView below, so
    // bind gets the layout's root.
    View root = inflater.inflate(R.layout.dialog_retire_old_device_loader, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRetireOldDeviceLoaderBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.ivLoader;
      ProgressBar ivLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivLoader == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayoutCompat.
      return new DialogRetireOldDeviceLoaderBinding((LinearLayoutCompat) rootView, ivLoader,
          tvMessage);
    }
    // If ivLoader is present but tvMessage is not, id still holds R.id.tvMessage, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
