/*
 * Binds the dialog_associated_account layout to typed fields: an inner ConstraintLayout, two
 * action buttons and four text views. inflate inflates the layout detached, adds it to parent only
 * when asked, and passes the root to bind. bind finds the seven children in a fixed order, which
 * also decides which missing ID is reported. The holder it returns keeps the root for getRoot and
 * exposes each child as a final public field.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogAssociatedAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout associatedAccountLayout;

  @NonNull
  public final AppCompatButton btnAssociateAccount;

  @NonNull
  public final AppCompatButton btnUseDifferentEmail;

  @NonNull
  public final AppCompatTextView tvAccountName;

  @NonNull
  public final AppCompatTextView tvAssociatedAccount;

  @NonNull
  public final AppCompatTextView tvEmailAssociatedMessage;

  @NonNull
  public final AppCompatTextView tvEmailIdAssociated;

  /**
   * Private, so instances come only from bind after every child has been found.
   */
  private DialogAssociatedAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout associatedAccountLayout,
      @NonNull AppCompatButton btnAssociateAccount, @NonNull AppCompatButton btnUseDifferentEmail,
      @NonNull AppCompatTextView tvAccountName, @NonNull AppCompatTextView tvAssociatedAccount,
      @NonNull AppCompatTextView tvEmailAssociatedMessage,
      @NonNull AppCompatTextView tvEmailIdAssociated) {
    this.rootView = rootView;
    this.associatedAccountLayout = associatedAccountLayout;
    this.btnAssociateAccount = btnAssociateAccount;
    this.btnUseDifferentEmail = btnUseDifferentEmail;
    this.tvAccountName = tvAccountName;
    this.tvAssociatedAccount = tvAssociatedAccount;
    this.tvEmailAssociatedMessage = tvEmailAssociatedMessage;
    this.tvEmailIdAssociated = tvEmailIdAssociated;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAssociatedAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the result is the dialog's own root and not the
    // parent.
    View root = inflater.inflate(R.layout.dialog_associated_account, parent, false);
    // parent must be non-null when attachToParent is true; no null check guards this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAssociatedAccountBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one not found is reported by its ID.
    int id;
    missingId: {
      // Unlike the root, associatedAccountLayout is a separate ConstraintLayout found by ID, so it
      // has to exist inside the tree.
      id = R.id.associatedAccountLayout;
      ConstraintLayout associatedAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (associatedAccountLayout == null) {
        break missingId;
      }

      id = R.id.btnAssociateAccount;
      AppCompatButton btnAssociateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAssociateAccount == null) {
        break missingId;
      }

      id = R.id.btnUseDifferentEmail;
      AppCompatButton btnUseDifferentEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnUseDifferentEmail == null) {
        break missingId;
      }

      id = R.id.tvAccountName;
      AppCompatTextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tvAssociatedAccount;
      AppCompatTextView tvAssociatedAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAssociatedAccount == null) {
        break missingId;
      }

      id = R.id.tvEmailAssociatedMessage;
      AppCompatTextView tvEmailAssociatedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailAssociatedMessage == null) {
        break missingId;
      }

      // This is the last lookup, so a failure here means the six children before it were found.
      id = R.id.tvEmailIdAssociated;
      AppCompatTextView tvEmailIdAssociated = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailIdAssociated == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and stored apart from associatedAccountLayout; the
      // two are different views.
      return new DialogAssociatedAccountBinding((ConstraintLayout) rootView, associatedAccountLayout,
          btnAssociateAccount, btnUseDifferentEmail, tvAccountName, tvAssociatedAccount,
          tvEmailAssociatedMessage, tvEmailIdAssociated);
    }
    // id keeps the value of the failed lookup; for example, if tvAccountName is absent, the
    // message names tvAccountName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
