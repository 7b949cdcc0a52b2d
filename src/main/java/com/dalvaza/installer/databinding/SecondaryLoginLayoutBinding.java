/*
 * Wraps an inflated view tree rooted at a ConstraintLayout and exposes seven of its children,
 * including a Guideline and a TextInputLayout, as typed final fields. bind looks them up one at a
 * time in a fixed order and, at the first missing id, throws a NullPointerException naming that
 * id; otherwise it builds the object through the private constructor, and getRoot returns the root
 * it was given.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.google.android.material.textfield.TextInputLayout;

public final class SecondaryLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnLoginActions;

  @NonNull
  public final AppCompatEditText etUserEmail;

  /**
   * The Guideline is required like every other field, so bind fails if the layout omits it even
   * though a Guideline draws nothing on screen.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextInputLayout loginTextInputLayout;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvLabel;

  private SecondaryLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnLoginActions, @NonNull AppCompatEditText etUserEmail,
      @NonNull Guideline guideline2, @NonNull TextInputLayout loginTextInputLayout,
      @NonNull TextView textView2, @NonNull TextView tvEmail, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.btnLoginActions = btnLoginActions;
    this.etUserEmail = etUserEmail;
    this.guideline2 = guideline2;
    this.loginTextInputLayout = loginTextInputLayout;
    this.textView2 = textView2;
    this.tvEmail = tvEmail;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in field order; a null result breaks out of the labeled block with id still
   * holding the searched id, and the code after the block turns it into the exception message.
   */
  @NonNull
  public static SecondaryLoginLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_login_actions;
      // findChildViewById is generic, so a view that exists but has a different class fails with
      // ClassCastException at this assignment instead of coming back as null.
      AppCompatButton btnLoginActions = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginActions == null) {
        break missingId;
      }

      id = R.id.et_user_email;
      AppCompatEditText etUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (etUserEmail == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.login_text_input_layout;
      TextInputLayout loginTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginTextInputLayout == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root itself is cast without a check.
      return new SecondaryLoginLayoutBinding((ConstraintLayout) rootView, btnLoginActions,
          etUserEmail, guideline2, loginTextInputLayout, textView2, tvEmail, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
