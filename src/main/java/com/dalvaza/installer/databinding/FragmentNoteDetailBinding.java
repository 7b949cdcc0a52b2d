/*
 * Gives typed access to the three child views under the LinearLayout root of the note detail
 * layout: a toolbar, a text view and an edit text. inflate loads the layout and passes its root to
 * bind, which finds each child by id and throws, naming the first id it cannot find; the
 * constructor only stores the references.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentNoteDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EnToolbar tbNoteDetail;

  @NonNull
  public final AppCompatTextView tvNoteCharCount;

  /**
   * Despite its tv prefix, this field is an editable AppCompatEditText.
   */
  @NonNull
  public final AppCompatEditText tvNoteDetails;

  private FragmentNoteDetailBinding(@NonNull LinearLayout rootView,
      @NonNull EnToolbar tbNoteDetail, @NonNull AppCompatTextView tvNoteCharCount,
      @NonNull AppCompatEditText tvNoteDetails) {
    this.rootView = rootView;
    this.tbNoteDetail = tbNoteDetail;
    this.tvNoteCharCount = tvNoteCharCount;
    this.tvNoteDetails = tvNoteDetails;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here too, parent is passed only so the inflater can build layout params, and attaching
    // happens through addView below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_note_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tbNoteDetail;
      EnToolbar tbNoteDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbNoteDetail == null) {
        break missingId;
      }

      id = R.id.tvNoteCharCount;
      AppCompatTextView tvNoteCharCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteCharCount == null) {
        break missingId;
      }

      id = R.id.tvNoteDetails;
      AppCompatEditText tvNoteDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteDetails == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another class throws ClassCastException
      // after all three children have been found.
      return new FragmentNoteDetailBinding((LinearLayout) rootView, tbNoteDetail, tvNoteCharCount,
          tvNoteDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
