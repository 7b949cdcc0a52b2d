/*
 * Binds fragment_torrilia_phase_selection: inflate builds the tree and passes its root to bind.
 * bind looks up ten ids in the order the fields are declared and hands them to the private
 * constructor only when every one is found. No id here marks an included layout, so every field
 * holds the view itself. A missing id ends the lookups at that point and throws; nothing partial
 * is returned.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * View binding for fragment_torrilia_phase_selection; all eleven views are required, and bind()
 * throws on the first one absent from the layout.
 */
public final class FragmentTorriliaPhaseSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved by id among the root's descendants, so it is a separate ConstraintLayout from
   * rootView.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final LinearLayout btnNext;

  @NonNull
  public final TextView btnText;

  /**
   * Both checkboxes are looked up with a cast to AppCompatCheckBox, so a view with either id that
   * is not an AppCompatCheckBox throws ClassCastException at bind time.
   */
  @NonNull
  public final AppCompatCheckBox checkboxBottom;

  @NonNull
  public final AppCompatCheckBox checkboxTop;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final LinearLayout llChildViews;

  @NonNull
  public final EnToolbar tbDetails;

  /**
   * Typed as plain View, so its lookup accepts a view of any class.
   */
  @NonNull
  public final View view1;

  /**
   * Private; bind is the only caller, and it passes only values already checked against null.
   */
  private FragmentTorriliaPhaseSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull ImageView btnImage,
      @NonNull LinearLayout btnNext, @NonNull TextView btnText,
      @NonNull AppCompatCheckBox checkboxBottom, @NonNull AppCompatCheckBox checkboxTop,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull LinearLayout llChildViews,
      @NonNull EnToolbar tbDetails, @NonNull View view1) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnImage = btnImage;
    this.btnNext = btnNext;
    this.btnText = btnText;
    this.checkboxBottom = checkboxBottom;
    this.checkboxTop = checkboxTop;
    this.connectionRibbonView = connectionRibbonView;
    this.llChildViews = llChildViews;
    this.tbDetails = tbDetails;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTorriliaPhaseSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout's root, as bind needs, while
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_torrilia_phase_selection, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTorriliaPhaseSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is updated before each lookup so that after a break it still names the missing view; if
      // both checkboxTop and view1 are absent, only checkboxTop is reported because it is checked
      // first.
      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnNext;
      LinearLayout btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.checkboxBottom;
      AppCompatCheckBox checkboxBottom = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBottom == null) {
        break missingId;
      }

      id = R.id.checkboxTop;
      AppCompatCheckBox checkboxTop = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTop == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.llChildViews;
      LinearLayout llChildViews = ViewBindings.findChildViewById(rootView, id);
      if (llChildViews == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The cast demands a ConstraintLayout root; any other root type throws ClassCastException
      // even after all ten lookups succeed.
      return new FragmentTorriliaPhaseSelectionBinding((ConstraintLayout) rootView, bottomLayout,
          btnImage, btnNext, btnText, checkboxBottom, checkboxTop, connectionRibbonView,
          llChildViews, tbDetails, view1);
    }
    // Reached only through a break; getResourceName gives the id's package:type/name text, and the
    // unchecked NullPointerException needs no throws clause on bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
