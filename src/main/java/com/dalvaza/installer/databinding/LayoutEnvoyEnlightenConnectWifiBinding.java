/*
 * Holds typed references to an image view and a text view inside a ConstraintLayout, created only
 * through the static bind from an existing view tree. bind looks up each required child by id in a
 * fixed order. The private constructor runs only after every lookup succeeds, so a bound instance
 * never holds a null field.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutEnvoyEnlightenConnectWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatTextView tvConnectEnlightenViaWifi;

  private LayoutEnvoyEnlightenConnectWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull AppCompatTextView tvConnectEnlightenViaWifi) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tvConnectEnlightenViaWifi = tvConnectEnlightenViaWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEnvoyEnlightenConnectWifiBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labelled block leaves id set to the lookup that failed, and the code
    // after the block turns that id into the exception message.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tv_connect_enlighten_via_wifi;
      AppCompatTextView tvConnectEnlightenViaWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectEnlightenViaWifi == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so the bound view itself must be a
      // ConstraintLayout; any other view type throws ClassCastException here.
      return new LayoutEnvoyEnlightenConnectWifiBinding((ConstraintLayout) rootView, imageView,
          tvConnectEnlightenViaWifi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
