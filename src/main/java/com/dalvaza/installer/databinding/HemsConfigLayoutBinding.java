/*
 * View binding for layout hems_config_layout. inflate creates the layout and hands its root to
 * bind, which finds each required child by id and builds the binding. bind checks the views in a
 * fixed order and stops at the first one that is missing, putting that id's resource name into a
 * NullPointerException. The child under yellow_box is wrapped in its own
 * LayoutHemsYellowBoxBinding instead of being kept as a raw view.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class HemsConfigLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnBottom;

  @NonNull
  public final EnToolbar tbHemsConfig;

  @NonNull
  public final TextView tvActivation;

  @NonNull
  public final TextView tvActivationStatus;

  @NonNull
  public final TextView tvAuthorization;

  @NonNull
  public final TextView tvAuthorizationStatus;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final ImageView tvErrorIcon;

  @NonNull
  public final LayoutHemsYellowBoxBinding yellowBox;

  @NonNull
  public final LinearLayout yellowBoxParent;

  private HemsConfigLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnBottom, @NonNull EnToolbar tbHemsConfig,
      @NonNull TextView tvActivation, @NonNull TextView tvActivationStatus,
      @NonNull TextView tvAuthorization, @NonNull TextView tvAuthorizationStatus,
      @NonNull TextView tvError, @NonNull ImageView tvErrorIcon,
      @NonNull LayoutHemsYellowBoxBinding yellowBox, @NonNull LinearLayout yellowBoxParent) {
    this.rootView = rootView;
    this.btnBottom = btnBottom;
    this.tbHemsConfig = tbHemsConfig;
    this.tvActivation = tvActivation;
    this.tvActivationStatus = tvActivationStatus;
    this.tvAuthorization = tvAuthorization;
    this.tvAuthorizationStatus = tvAuthorizationStatus;
    this.tvError = tvError;
    this.tvErrorIcon = tvErrorIcon;
    this.yellowBox = yellowBox;
    this.yellowBoxParent = yellowBoxParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HemsConfigLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false gives the root layout parameters suited to that
    // parent without attaching it; it is added afterwards only when requested.
    View root = inflater.inflate(R.layout.hems_config_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HemsConfigLayoutBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so after a break it names the view that was not found.
    int id;
    // A failed lookup breaks out of this labeled block, which skips the constructor and reaches
    // the exception below; reaching the return means all ten views were found.
    missingId: {
      id = R.id.btn_bottom;
      AppCompatButton btnBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBottom == null) {
        break missingId;
      }

      id = R.id.tb_hems_config;
      EnToolbar tbHemsConfig = ViewBindings.findChildViewById(rootView, id);
      if (tbHemsConfig == null) {
        break missingId;
      }

      id = R.id.tv_activation;
      TextView tvActivation = ViewBindings.findChildViewById(rootView, id);
      if (tvActivation == null) {
        break missingId;
      }

      id = R.id.tv_activation_status;
      TextView tvActivationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActivationStatus == null) {
        break missingId;
      }

      id = R.id.tv_authorization;
      TextView tvAuthorization = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorization == null) {
        break missingId;
      }

      id = R.id.tv_authorization_status;
      TextView tvAuthorizationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorizationStatus == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_error_icon;
      ImageView tvErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorIcon == null) {
        break missingId;
      }

      id = R.id.yellow_box;
      View yellowBox = ViewBindings.findChildViewById(rootView, id);
      if (yellowBox == null) {
        break missingId;
      }
      // The view found under yellow_box is passed to LayoutHemsYellowBoxBinding.bind, and the
      // resulting binding, not the raw view, is what the yellowBox field stores.
      LayoutHemsYellowBoxBinding binding_yellowBox = LayoutHemsYellowBoxBinding.bind(yellowBox);

      id = R.id.yellow_box_parent;
      LinearLayout yellowBoxParent = ViewBindings.findChildViewById(rootView, id);
      if (yellowBoxParent == null) {
        break missingId;
      }

      // The root is not looked up but cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new HemsConfigLayoutBinding((ConstraintLayout) rootView, btnBottom, tbHemsConfig,
          tvActivation, tvActivationStatus, tvAuthorization, tvAuthorizationStatus, tvError,
          tvErrorIcon, binding_yellowBox, yellowBoxParent);
    }
    // getResourceName turns the numeric id into its full resource name for the message; for
    // example, if tv_activation is missing, the search stops there and the message names
    // tv_activation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
