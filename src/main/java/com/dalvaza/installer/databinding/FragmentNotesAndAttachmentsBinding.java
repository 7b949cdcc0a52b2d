/*
 * Gives typed, non-null access to a TabLayout, an EnToolbar and a ViewPager2 under a
 * ConstraintLayout root. inflate builds the fragment_notes_and_attachments layout and passes it to
 * bind. bind looks up each child by id and either returns a binding holding all three or throws,
 * naming the first one it could not find.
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
import androidx.viewpager2.widget.ViewPager2;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.tabs.TabLayout;

public final class FragmentNotesAndAttachmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayoutNotesPicsDocs;

  @NonNull
  public final EnToolbar tbNotesFiles;

  @NonNull
  public final ViewPager2 viewPagerNotesPicsDocs;

  private FragmentNotesAndAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabLayoutNotesPicsDocs, @NonNull EnToolbar tbNotesFiles,
      @NonNull ViewPager2 viewPagerNotesPicsDocs) {
    this.rootView = rootView;
    this.tabLayoutNotesPicsDocs = tabLayoutNotesPicsDocs;
    this.tbNotesFiles = tbNotesFiles;
    this.viewPagerNotesPicsDocs = viewPagerNotesPicsDocs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotesAndAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false keeps the
    // root detached. Adding it is then left to the attachToParent flag, and when that flag is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_notes_and_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotesAndAttachmentsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps past the return to the throw, with id still holding the failed lookup. The
    // lookups run in a fixed order, so if both the toolbar and the pager are absent, only
    // tbNotesFiles is named.
    missingId: {
      id = R.id.tabLayoutNotesPicsDocs;
      TabLayout tabLayoutNotesPicsDocs = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutNotesPicsDocs == null) {
        break missingId;
      }

      id = R.id.tbNotesFiles;
      EnToolbar tbNotesFiles = ViewBindings.findChildViewById(rootView, id);
      if (tbNotesFiles == null) {
        break missingId;
      }

      id = R.id.viewPagerNotesPicsDocs;
      ViewPager2 viewPagerNotesPicsDocs = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerNotesPicsDocs == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. Any other root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new FragmentNotesAndAttachmentsBinding((ConstraintLayout) rootView,
          tabLayoutNotesPicsDocs, tbNotesFiles, viewPagerNotesPicsDocs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
