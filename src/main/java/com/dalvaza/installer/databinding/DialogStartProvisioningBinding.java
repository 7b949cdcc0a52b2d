/*
 * Binds the views of the dialog_start_provisioning layout, rooted at a ScrollView, to typed final
 * fields: an action button, an error image and title, and two numbered point rows. Both inflate
 * overloads end in bind, which checks every required child and either builds the holder or throws
 * naming the first child it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogStartProvisioningBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnStartProvisioningAction;

  @NonNull
  public final AppCompatImageView ivErrorImage;

  @NonNull
  public final AppCompatTextView tvErrorTitle;

  @NonNull
  public final AppCompatTextView tvPoint1;

  @NonNull
  public final AppCompatTextView tvPoint1Text;

  @NonNull
  public final AppCompatTextView tvPoint2;

  @NonNull
  public final AppCompatTextView tvPoint2Text;

  private DialogStartProvisioningBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton btnStartProvisioningAction,
      @NonNull AppCompatImageView ivErrorImage, @NonNull AppCompatTextView tvErrorTitle,
      @NonNull AppCompatTextView tvPoint1, @NonNull AppCompatTextView tvPoint1Text,
      @NonNull AppCompatTextView tvPoint2, @NonNull AppCompatTextView tvPoint2Text) {
    this.rootView = rootView;
    this.btnStartProvisioningAction = btnStartProvisioningAction;
    this.ivErrorImage = ivErrorImage;
    this.tvErrorTitle = tvErrorTitle;
    this.tvPoint1 = tvPoint1;
    this.tvPoint1Text = tvPoint1Text;
    this.tvPoint2 = tvPoint2;
    this.tvPoint2Text = tvPoint2Text;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the caller places getRoot() itself.
   */
  @NonNull
  public static DialogStartProvisioningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStartProvisioningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing true would make the inflater return parent instead of the inflated root and break
    // the ScrollView cast in bind, so attachment is done separately below; parent still supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.dialog_start_provisioning, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStartProvisioningBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Any break skips the constructor call and lands on the throw after the block; checks run top
    // to bottom, so if tvPoint1 and tvPoint2 are both absent only tvPoint1 is named.
    missingId: {
      id = R.id.btnStartProvisioningAction;
      AppCompatButton btnStartProvisioningAction = ViewBindings.findChildViewById(rootView, id);
      if (btnStartProvisioningAction == null) {
        break missingId;
      }

      id = R.id.ivErrorImage;
      AppCompatImageView ivErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorImage == null) {
        break missingId;
      }

      id = R.id.tvErrorTitle;
      AppCompatTextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tvPoint1;
      AppCompatTextView tvPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint1 == null) {
        break missingId;
      }

      id = R.id.tvPoint1Text;
      AppCompatTextView tvPoint1Text = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint1Text == null) {
        break missingId;
      }

      id = R.id.tvPoint2;
      AppCompatTextView tvPoint2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint2 == null) {
        break missingId;
      }

      id = R.id.tvPoint2Text;
      AppCompatTextView tvPoint2Text = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint2Text == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; if rootView is not a ScrollView the cast
      // throws ClassCastException rather than the missing-view error.
      return new DialogStartProvisioningBinding((ScrollView) rootView, btnStartProvisioningAction,
          ivErrorImage, tvErrorTitle, tvPoint1, tvPoint1Text, tvPoint2, tvPoint2Text);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
