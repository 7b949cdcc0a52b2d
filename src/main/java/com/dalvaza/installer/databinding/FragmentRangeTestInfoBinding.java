/*
 * Binds the range-test info layout, which has five required children including a checkbox and a
 * toolbar. inflate builds the tree and hands its root to bind. bind returns a filled binding or
 * throws an exception naming the first absent ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentRangeTestInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btNext;

  @NonNull
  public final AppCompatCheckBox cbDontShowAgain;

  @NonNull
  public final EnToolbar tbRangeTest;

  @NonNull
  public final AppCompatTextView tvRangeTestDescription;

  @NonNull
  public final AppCompatTextView tvWhatIsRangeTest;

  /**
   * Assigns the references as given. bind has already checked each of them against null.
   */
  private FragmentRangeTestInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btNext, @NonNull AppCompatCheckBox cbDontShowAgain,
      @NonNull EnToolbar tbRangeTest, @NonNull AppCompatTextView tvRangeTestDescription,
      @NonNull AppCompatTextView tvWhatIsRangeTest) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.cbDontShowAgain = cbDontShowAgain;
    this.tbRangeTest = tbRangeTest;
    this.tvRangeTestDescription = tvRangeTestDescription;
    this.tvWhatIsRangeTest = tvWhatIsRangeTest;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. Otherwise parent.addView is called on
   * it.
   */
  @NonNull
  public static FragmentRangeTestInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root is the layout's own view and parent only shapes its
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_range_test_info, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so a failing bind leaves the view inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be a ConstraintLayout that contains all five IDs. Lookups run from btNext
   * to tvWhatIsRangeTest, and the first one absent is the one reported.
   */
  @NonNull
  public static FragmentRangeTestInfoBinding bind(@NonNull View rootView) {
    // Remembers the last ID tried, so the error below can name the view that was not found.
    int id;
    missingId: {
      id = R.id.btNext;
      AppCompatButton btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.cbDontShowAgain;
      // Typed as AppCompatCheckBox. A view with this ID but of another class raises
      // ClassCastException here rather than returning null.
      AppCompatCheckBox cbDontShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (cbDontShowAgain == null) {
        break missingId;
      }

      id = R.id.tbRangeTest;
      EnToolbar tbRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (tbRangeTest == null) {
        break missingId;
      }

      id = R.id.tvRangeTestDescription;
      AppCompatTextView tvRangeTestDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeTestDescription == null) {
        break missingId;
      }

      id = R.id.tvWhatIsRangeTest;
      AppCompatTextView tvWhatIsRangeTest = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatIsRangeTest == null) {
        break missingId;
      }

      // The cast is checked only after all lookups pass, so a root of the wrong class fails here
      // with ClassCastException.
      return new FragmentRangeTestInfoBinding((ConstraintLayout) rootView, btNext, cbDontShowAgain,
          tbRangeTest, tvRangeTestDescription, tvWhatIsRangeTest);
    }
    // Converts the saved ID into a package:id/entry name, for example ending in
    // id/cbDontShowAgain, and throws NullPointerException with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
