/*
 * Gives typed access to the views of the dialog_connect_to_envoy_failure layout: two buttons, an
 * image and a text view. inflate builds the view tree and hands its root to bind, which finds each
 * of the four views by ID in order. bind throws a NullPointerException naming the first absent
 * view; otherwise it passes the views and the root cast to ConstraintLayout to the private
 * constructor. getRoot returns that root for display.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogConnectToEnvoyFailureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btClose;

  @NonNull
  public final AppCompatButton btRequestSystemAccess;

  @NonNull
  public final AppCompatImageView ivErrorImage;

  @NonNull
  public final AppCompatTextView tvConnectToEnvoyError;

  /**
   * Private, so bind is the only way to obtain an instance, and bind passes only non-null views
   * found in the layout.
   */
  private DialogConnectToEnvoyFailureBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btClose, @NonNull AppCompatButton btRequestSystemAccess,
      @NonNull AppCompatImageView ivErrorImage, @NonNull AppCompatTextView tvConnectToEnvoyError) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.btRequestSystemAccess = btRequestSystemAccess;
    this.ivErrorImage = ivErrorImage;
    this.tvConnectToEnvoyError = tvConnectToEnvoyError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching, so the root's
   * layout_* attributes are discarded by LayoutInflater.
   */
  @NonNull
  public static DialogConnectToEnvoyFailureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater is always told not to attach, so it returns the layout root rather than parent.
   * The optional addView then does the attaching, and with attachToParent true it throws
   * NullPointerException if parent is null.
   */
  @NonNull
  public static DialogConnectToEnvoyFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_connect_to_envoy_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectToEnvoyFailureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its ID in id before searching. A null result breaks out of this block with
    // that ID still in id, and the remaining lookups are skipped.
    missingId: {
      id = R.id.btClose;
      AppCompatButton btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.btRequestSystemAccess;
      AppCompatButton btRequestSystemAccess = ViewBindings.findChildViewById(rootView, id);
      if (btRequestSystemAccess == null) {
        break missingId;
      }

      id = R.id.ivErrorImage;
      AppCompatImageView ivErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorImage == null) {
        break missingId;
      }

      id = R.id.tvConnectToEnvoyError;
      AppCompatTextView tvConnectToEnvoyError = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectToEnvoyError == null) {
        break missingId;
      }

      // Runs only after all four views were found; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new DialogConnectToEnvoyFailureBinding((ConstraintLayout) rootView, btClose,
          btRequestSystemAccess, ivErrorImage, tvConnectToEnvoyError);
    }
    // The ID left in id is turned into its package:type/entry resource name, so the exception says
    // which view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
