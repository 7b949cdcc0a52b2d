/*
 * Gives typed access to the R.layout.dialog_provisioning_helper layout, whose root is a
 * LinearLayout holding three required children. inflate creates the tree and bind finds each child
 * by ID, then builds the instance. After that, every public field is non-null; if an ID is
 * missing, bind throws instead.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogProvisioningHelperBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView btDone;

  /**
   * A nested LinearLayout; the binding holds only the reference and adds nothing to it.
   */
  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final AppCompatTextView tvProvHelperTitle;

  private DialogProvisioningHelperBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btDone, @NonNull LinearLayout llItemContainer,
      @NonNull AppCompatTextView tvProvHelperTitle) {
    this.rootView = rootView;
    this.btDone = btDone;
    this.llItemContainer = llItemContainer;
    this.tvProvHelperTitle = tvProvHelperTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProvisioningHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView means parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_provisioning_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProvisioningHelperBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out to the error path with id left on the missing view's ID.
    missingId: {
      id = R.id.bt_done;
      AppCompatTextView btDone = ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.ll_item_container;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.tv_prov_helper_title;
      AppCompatTextView tvProvHelperTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProvHelperTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogProvisioningHelperBinding((LinearLayout) rootView, btDone, llItemContainer,
          tvProvHelperTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
