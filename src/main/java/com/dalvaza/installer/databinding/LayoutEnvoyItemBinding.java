/*
 * Wraps the row layout layout_envoy_item, exposing its button, divider, image and two text views
 * as public final fields beside the root ConstraintLayout. inflate builds the view tree and hands
 * it to bind. bind finds all five children by id and stops at the first one that is absent. It
 * either returns a fully populated instance or throws NullPointerException naming the missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutEnvoyItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConnect;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageConnection;

  @NonNull
  public final TextView tvDiscoveryStatus;

  @NonNull
  public final TextView tvEnvoyName;

  private LayoutEnvoyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConnect, @NonNull View divider,
      @NonNull ImageView imageConnection, @NonNull TextView tvDiscoveryStatus,
      @NonNull TextView tvEnvoyName) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.divider = divider;
    this.imageConnection = imageConnection;
    this.tvDiscoveryStatus = tvDiscoveryStatus;
    this.tvEnvoyName = tvEnvoyName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEnvoyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach fixed at false still lets parent supply layout parameters. Attaching
    // is then done by addView, so parent must be non-null whenever attachToParent is true, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_envoy_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEnvoyItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. For example, if btn_connect is found but divider is not, id
    // still holds R.id.divider when the break fires, so the message names divider and the last
    // three ids are never checked.
    missingId: {
      id = R.id.btn_connect;
      AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image_connection;
      ImageView imageConnection = ViewBindings.findChildViewById(rootView, id);
      if (imageConnection == null) {
        break missingId;
      }

      id = R.id.tv_discovery_status;
      TextView tvDiscoveryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryStatus == null) {
        break missingId;
      }

      id = R.id.tv_envoy_name;
      TextView tvEnvoyName = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyName == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views; the root is cast, so it must be a
      // ConstraintLayout.
      return new LayoutEnvoyItemBinding((ConstraintLayout) rootView, btnConnect, divider,
          imageConnection, tvDiscoveryStatus, tvEnvoyName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
