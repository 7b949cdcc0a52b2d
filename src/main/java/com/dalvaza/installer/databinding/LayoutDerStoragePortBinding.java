/*
 * Binds the layout_der_storage_port layout: a ConstraintLayout root holding a Button, a
 * SubsamplingScaleImageView and a TextView. The one-argument inflate forwards to the
 * three-argument form with no parent, and that form inflates the tree and passes it to bind. bind
 * resolves the three children in order and builds the holder only when all are present, otherwise
 * it throws naming the first absent id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalvaza.installer.R;

public final class LayoutDerStoragePortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btClose;

  @NonNull
  public final SubsamplingScaleImageView imageDiagram;

  @NonNull
  public final TextView tvConnectStoragePort;

  private LayoutDerStoragePortBinding(@NonNull ConstraintLayout rootView, @NonNull Button btClose,
      @NonNull SubsamplingScaleImageView imageDiagram, @NonNull TextView tvConnectStoragePort) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.imageDiagram = imageDiagram;
    this.tvConnectStoragePort = tvConnectStoragePort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDerStoragePortBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no layout parameters are derived from a container and nothing is
    // attached, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDerStoragePortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_der_storage_port, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDerStoragePortBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup stores its id and leaves the labeled block, skipping the remaining
    // lookups and the constructor; for example, if btClose exists but imageDiagram does not, id
    // becomes R.id.imageDiagram and tvConnectStoragePort is never searched.
    missingId: {
      Button btClose = ViewBindings.findChildViewById(rootView, R.id.btClose);
      if (btClose == null) {
        id = R.id.btClose;
        break missingId;
      }

      SubsamplingScaleImageView imageDiagram = ViewBindings.findChildViewById(rootView, R.id.imageDiagram);
      if (imageDiagram == null) {
        id = R.id.imageDiagram;
        break missingId;
      }

      TextView tvConnectStoragePort = ViewBindings.findChildViewById(rootView, R.id.tvConnectStoragePort);
      if (tvConnectStoragePort == null) {
        id = R.id.tvConnectStoragePort;
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with ClassCastException.
      return new LayoutDerStoragePortBinding((ConstraintLayout) rootView, btClose, imageDiagram,
          tvConnectStoragePort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
