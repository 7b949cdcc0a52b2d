/*
 * Gives typed access to the views of the fragment_blackstart_encharges layout. inflate builds the
 * layout and hands its root to bind. bind resolves five required children by id in field order and
 * hands them to the private constructor. The first missing child stops binding with a
 * NullPointerException naming its id. The root is cast to ConstraintLayout only after every lookup
 * has passed.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * BindingClass for fragment_blackstart_encharges.xml
 */
public final class FragmentBlackstartEnchargesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonContinue;

  @NonNull
  public final RecyclerView rvEncharges;

  @NonNull
  public final EnToolbar tbSystemRecovery;

  @NonNull
  public final AppCompatTextView tvNote;

  /**
   * Typed only as View, so callers get no subclass methods without casting it themselves.
   */
  @NonNull
  public final View view;

  /**
   * Private, so instances exist only once bind has confirmed each child is present.
   */
  private FragmentBlackstartEnchargesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonContinue, @NonNull RecyclerView rvEncharges,
      @NonNull EnToolbar tbSystemRecovery, @NonNull AppCompatTextView tvNote,
      @NonNull View view) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.rvEncharges = rvEncharges;
    this.tbSystemRecovery = tbSystemRecovery;
    this.tvNote = tvNote;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root manually, so bind sees the layout root and not
   * the parent. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentBlackstartEnchargesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blackstart_encharges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each failed lookup breaks out of the labeled block with id still set to the view just tried.
   */
  @NonNull
  public static FragmentBlackstartEnchargesBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.buttonContinue;
      AppCompatButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.rvEncharges;
      RecyclerView rvEncharges = ViewBindings.findChildViewById(rootView, id);
      if (rvEncharges == null) {
        break missingId;
      }

      id = R.id.tbSystemRecovery;
      EnToolbar tbSystemRecovery = ViewBindings.findChildViewById(rootView, id);
      if (tbSystemRecovery == null) {
        break missingId;
      }

      id = R.id.tvNote;
      AppCompatTextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      // The child with id view is looked up among the root's descendants, so the root itself
      // cannot satisfy it even if it carries that id.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with a ClassCastException, but only after
      // all five lookups have passed.
      return new FragmentBlackstartEnchargesBinding((ConstraintLayout) rootView, buttonContinue,
          rvEncharges, tbSystemRecovery, tvNote, view);
    }
    // Example: if rvEncharges is absent, buttonContinue is still found first, and the message
    // names R.id.rvEncharges.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
