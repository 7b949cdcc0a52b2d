/*
 * Binds the fragment_user_profile layout to its root LinearLayout, a RecyclerView and a toolbar.
 * inflate builds the layout and delegates to bind, which looks up the two child views and fails
 * with a NullPointerException naming the first missing id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a separate child view: bind sets it to the root itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout containerSupport;

  @NonNull
  public final RecyclerView recylerviewSupport;

  @NonNull
  public final EnToolbar tbUserProfile;

  private FragmentUserProfileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerSupport, @NonNull RecyclerView recylerviewSupport,
      @NonNull EnToolbar tbUserProfile) {
    this.rootView = rootView;
    this.containerSupport = containerSupport;
    this.recylerviewSupport = recylerviewSupport;
    this.tbUserProfile = tbUserProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Taken from the root rather than looked up, so it can never be reported missing; the cast
      // throws ClassCastException if the root is another type.
      LinearLayout containerSupport = (LinearLayout) rootView;

      // The id spelling recylerview_support appears in the error message exactly as written if
      // this view is absent.
      id = R.id.recylerview_support;
      RecyclerView recylerviewSupport = ViewBindings.findChildViewById(rootView, id);
      if (recylerviewSupport == null) {
        break missingId;
      }

      id = R.id.tbUserProfile;
      EnToolbar tbUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (tbUserProfile == null) {
        break missingId;
      }

      return new FragmentUserProfileBinding((LinearLayout) rootView, containerSupport,
          recylerviewSupport, tbUserProfile);
    }
    // id holds whichever of the two lookups failed; the root is never reported because it is never
    // searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
