/*
 * Wraps a layout holding a SubsamplingScaleImageView and an EnToolbar, resolving both once so
 * callers use fields instead of repeated lookups. inflate builds the tree and hands it to bind,
 * which checks each required id and either returns a filled instance or throws an error naming the
 * first id it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout/fragment_provision_wiring_image.xml.
 *
 * <p>Provides properties for accessing the layout's views and ID resources without the use of reflection.
 */
public final class FragmentProvisionWiringImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SubsamplingScaleImageView ivEnvoyWiring;

  @NonNull
  public final EnToolbar tbEnvoyProvision;

  private FragmentProvisionWiringImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull SubsamplingScaleImageView ivEnvoyWiring, @NonNull EnToolbar tbEnvoyProvision) {
    this.rootView = rootView;
    this.ivEnvoyWiring = ivEnvoyWiring;
    this.tbEnvoyProvision = tbEnvoyProvision;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProvisionWiringImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent still supplies layout parameters; when
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_provision_wiring_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProvisionWiringImageBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the id that failed, and the
    // code after the block turns that id into the error message.
    missingId: {
      id = R.id.ivEnvoyWiring;
      SubsamplingScaleImageView ivEnvoyWiring = ViewBindings.findChildViewById(rootView, id);
      if (ivEnvoyWiring == null) {
        break missingId;
      }

      id = R.id.tbEnvoyProvision;
      EnToolbar tbEnvoyProvision = ViewBindings.findChildViewById(rootView, id);
      if (tbEnvoyProvision == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentProvisionWiringImageBinding((ConstraintLayout) rootView, ivEnvoyWiring,
          tbEnvoyProvision);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
