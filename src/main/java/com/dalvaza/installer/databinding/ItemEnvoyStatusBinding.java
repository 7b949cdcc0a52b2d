/*
 * Binds a status item whose LinearLayout root is exposed both as rootView and as statusContainer,
 * with an inner LinearLayout of details and a serial-number text view. inflate loads
 * item_envoy_status and passes the result to bind. bind finds the two children below the root, and
 * if either is missing it throws a NullPointerException naming it.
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

public final class ItemEnvoyStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llEnvoyDetails;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final AppCompatTextView tvEnvoySerialNum;

  private ItemEnvoyStatusBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llEnvoyDetails, @NonNull LinearLayout statusContainer,
      @NonNull AppCompatTextView tvEnvoySerialNum) {
    this.rootView = rootView;
    this.llEnvoyDetails = llEnvoyDetails;
    this.statusContainer = statusContainer;
    this.tvEnvoySerialNum = tvEnvoySerialNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEnvoyStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, since addView is called on it.
    // Inflation itself never attaches, so a true flag adds the view exactly once.
    View root = inflater.inflate(R.layout.item_envoy_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEnvoyStatusBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.llEnvoyDetails;
      LinearLayout llEnvoyDetails = ViewBindings.findChildViewById(rootView, id);
      if (llEnvoyDetails == null) {
        break missingId;
      }

      // statusContainer is the root itself, so it is cast rather than searched. This cast sits
      // inside the block and runs only after llEnvoyDetails was found.
      LinearLayout statusContainer = (LinearLayout) rootView;

      id = R.id.tvEnvoySerialNum;
      AppCompatTextView tvEnvoySerialNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoySerialNum == null) {
        break missingId;
      }

      return new ItemEnvoyStatusBinding((LinearLayout) rootView, llEnvoyDetails, statusContainer,
          tvEnvoySerialNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
