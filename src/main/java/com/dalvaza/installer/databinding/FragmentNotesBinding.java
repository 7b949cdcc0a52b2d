/*
 * Collects a FloatingActionButton, a ReloadFrameLayout, an included loading layout, a RecyclerView
 * and two TextViews into non-null fields on one object. inflate builds the fragment_notes layout
 * and hands it to bind. bind finds six children by id in a set order and either constructs the
 * binding or throws for the first absent one. The included layout is wrapped in its own binding
 * rather than kept as a bare View.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddNote;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * This holds a nested binding, so the included layout's children are reached through this field
   * rather than through rootView.
   */
  @NonNull
  public final ItemShimmerNotesLoadingBinding layoutShimmerNotesLoading;

  @NonNull
  public final RecyclerView rvNotes;

  @NonNull
  public final TextView tvNoNotes;

  @NonNull
  public final TextView tvNoteCount;

  private FragmentNotesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddNote, @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull ItemShimmerNotesLoadingBinding layoutShimmerNotesLoading,
      @NonNull RecyclerView rvNotes, @NonNull TextView tvNoNotes, @NonNull TextView tvNoteCount) {
    this.rootView = rootView;
    this.fabAddNote = fabAddNote;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutShimmerNotesLoading = layoutShimmerNotesLoading;
    this.rvNotes = rvNotes;
    this.tvNoNotes = tvNoNotes;
    this.tvNoteCount = tvNoteCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent but not attached, so the attachToParent check below
    // decides that. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break leaves this block with id set to the lookup that failed. For example, if tvNoNotes
    // and tvNoteCount are both absent, id equals R.id.tvNoNotes at the break and only that name
    // reaches the message.
    missingId: {
      id = R.id.fabAddNote;
      FloatingActionButton fabAddNote = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNote == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.layoutShimmerNotesLoading;
      // The view is fetched as a plain View because only its presence is tested here. Typed access
      // to its contents comes from the nested bind call that follows.
      View layoutShimmerNotesLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutShimmerNotesLoading == null) {
        break missingId;
      }
      // The nested bind runs before the remaining three lookups, so anything it throws surfaces
      // before a missing rvNotes, tvNoNotes or tvNoteCount could be reported.
      ItemShimmerNotesLoadingBinding binding_layoutShimmerNotesLoading = ItemShimmerNotesLoadingBinding.bind(layoutShimmerNotesLoading);

      id = R.id.rvNotes;
      RecyclerView rvNotes = ViewBindings.findChildViewById(rootView, id);
      if (rvNotes == null) {
        break missingId;
      }

      id = R.id.tvNoNotes;
      TextView tvNoNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNoNotes == null) {
        break missingId;
      }

      id = R.id.tvNoteCount;
      TextView tvNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteCount == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The private root and getRoot both depend on
      // that type.
      return new FragmentNotesBinding((ConstraintLayout) rootView, fabAddNote, layoutPullToRefresh,
          binding_layoutShimmerNotesLoading, rvNotes, tvNoNotes, tvNoteCount);
    }
    // getResourceName turns the numeric id into its package:type/name form, which keeps the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
