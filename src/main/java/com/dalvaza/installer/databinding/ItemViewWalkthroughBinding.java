/*
 * Gives typed access to the walkthrough item layout: a check box with index and text labels under
 * a ConstraintLayout root. inflate creates the tree without attaching it, optionally adds it to
 * the parent, and hands it to bind. bind looks up the three views in order and wraps them, and the
 * first missing one ends binding with a NullPointerException.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewWalkthroughBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBoxWalkthrough;

  @NonNull
  public final AppCompatTextView tvCheckListIndex;

  @NonNull
  public final AppCompatTextView tvCheckListText;

  private ItemViewWalkthroughBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBoxWalkthrough, @NonNull AppCompatTextView tvCheckListIndex,
      @NonNull AppCompatTextView tvCheckListText) {
    this.rootView = rootView;
    this.checkBoxWalkthrough = checkBoxWalkthrough;
    this.tvCheckListIndex = tvCheckListIndex;
    this.tvCheckListText = tvCheckListText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewWalkthroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the inflated root, not the parent, is returned and bound. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_view_walkthrough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewWalkthroughBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that was not found.
    // For example, it holds R.id.tv_check_list_index when the check box exists but the index label
    // does not.
    missingId: {
      id = R.id.checkBox_walkthrough;
      AppCompatCheckBox checkBoxWalkthrough = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxWalkthrough == null) {
        break missingId;
      }

      id = R.id.tv_check_list_index;
      AppCompatTextView tvCheckListIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckListIndex == null) {
        break missingId;
      }

      id = R.id.tv_check_list_text;
      AppCompatTextView tvCheckListText = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckListText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ItemViewWalkthroughBinding((ConstraintLayout) rootView, checkBoxWalkthrough,
          tvCheckListIndex, tvCheckListText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
