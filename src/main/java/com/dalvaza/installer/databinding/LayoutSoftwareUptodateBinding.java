/*
 * Binds a layout with a ConstraintLayout root holding an image view and two text views. bind
 * checks imageView, tvSoftwareVersion and tvUptodate in that order and throws NullPointerException
 * naming the first id not found. Otherwise it casts the root and builds the instance, and getRoot
 * returns that same root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutSoftwareUptodateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvSoftwareVersion;

  @NonNull
  public final TextView tvUptodate;

  /**
   * The constructor is private, so bind is the only way to build an instance and every field is
   * non-null.
   */
  private LayoutSoftwareUptodateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView tvSoftwareVersion,
      @NonNull TextView tvUptodate) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tvSoftwareVersion = tvSoftwareVersion;
    this.tvUptodate = tvUptodate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSoftwareUptodateBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvSoftwareVersion;
      TextView tvSoftwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvSoftwareVersion == null) {
        break missingId;
      }

      id = R.id.tvUptodate;
      TextView tvUptodate = ViewBindings.findChildViewById(rootView, id);
      if (tvUptodate == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout passes all three lookups and fails only at this
      // cast.
      return new LayoutSoftwareUptodateBinding((ConstraintLayout) rootView, imageView,
          tvSoftwareVersion, tvUptodate);
    }
    // With only tvUptodate absent, the first two lookups succeed and id ends at R.id.tvUptodate.
    // The message then carries that resource's name in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
