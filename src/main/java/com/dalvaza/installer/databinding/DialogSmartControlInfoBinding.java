/*
 * Binds the dialog_smart_control_info layout: heading, description and link text views inside a
 * ScrollView root. Both inflate overloads build the tree and hand the root to bind; the
 * one-argument form passes no parent and no attach. bind resolves the three text views in order
 * and throws on the first missing id, naming it, so a returned binding always holds all three.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogSmartControlInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView tvSmartControlDescription;

  @NonNull
  public final AppCompatTextView tvSmartControlInfoHeading;

  /**
   * Only the view is bound here; this class sets no click handling or link behaviour on it.
   */
  @NonNull
  public final AppCompatTextView tvSmartControlLink;

  private DialogSmartControlInfoBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView tvSmartControlDescription,
      @NonNull AppCompatTextView tvSmartControlInfoHeading,
      @NonNull AppCompatTextView tvSmartControlLink) {
    this.rootView = rootView;
    this.tvSmartControlDescription = tvSmartControlDescription;
    this.tvSmartControlInfoHeading = tvSmartControlInfoHeading;
    this.tvSmartControlLink = tvSmartControlLink;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSmartControlInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSmartControlInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching is done by addView below, so
    // bind always gets the layout's root.
    View root = inflater.inflate(R.layout.dialog_smart_control_info, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSmartControlInfoBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // The description is looked up first. If it is found but the heading is not, the break leaves
    // id at R.id.tvSmartControlInfoHeading and the link is never searched for.
    missingId: {
      id = R.id.tvSmartControlDescription;
      AppCompatTextView tvSmartControlDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartControlDescription == null) {
        break missingId;
      }

      id = R.id.tvSmartControlInfoHeading;
      AppCompatTextView tvSmartControlInfoHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartControlInfoHeading == null) {
        break missingId;
      }

      id = R.id.tvSmartControlLink;
      AppCompatTextView tvSmartControlLink = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartControlLink == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView.
      return new DialogSmartControlInfoBinding((ScrollView) rootView, tvSmartControlDescription,
          tvSmartControlInfoHeading, tvSmartControlLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
