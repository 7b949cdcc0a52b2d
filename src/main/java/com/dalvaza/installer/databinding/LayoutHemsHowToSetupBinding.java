/*
 * Holds typed references to the how-to-setup layout: header texts, a cancel image, two dividers,
 * three instruction rows and a warning note. inflate creates the tree detached from parent and
 * optionally attaches it. bind then resolves each child by ID in a fixed order and wraps the four
 * included sections in their own bindings. It either returns the full holder or throws for the
 * first ID not found. The three instruction fields share one binding type,
 * ItemUserGuideDialogBinding, each bound from a different child view.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutHemsHowToSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerTwo;

  /**
   * A nested binding rather than a view. firstInstruction, secondInstruction and thirdInstruction
   * are separate instances of the same type, so their inner fields share names but refer to
   * different rows.
   */
  @NonNull
  public final ItemUserGuideDialogBinding firstInstruction;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final LayoutWarningNoteWithIconBinding layoutWarningWithIcon;

  @NonNull
  public final ItemUserGuideDialogBinding secondInstruction;

  @NonNull
  public final ItemUserGuideDialogBinding thirdInstruction;

  @NonNull
  public final AppCompatTextView tvHeader;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutHemsHowToSetupBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull View dividerTwo, @NonNull ItemUserGuideDialogBinding firstInstruction,
      @NonNull ImageView imgCancel, @NonNull LayoutWarningNoteWithIconBinding layoutWarningWithIcon,
      @NonNull ItemUserGuideDialogBinding secondInstruction,
      @NonNull ItemUserGuideDialogBinding thirdInstruction, @NonNull AppCompatTextView tvHeader,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.dividerTwo = dividerTwo;
    this.firstInstruction = firstInstruction;
    this.imgCancel = imgCancel;
    this.layoutWarningWithIcon = layoutWarningWithIcon;
    this.secondInstruction = secondInstruction;
    this.thirdInstruction = thirdInstruction;
    this.tvHeader = tvHeader;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHemsHowToSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs; parent is
    // still used to build its layout params.
    View root = inflater.inflate(R.layout.layout_hems_how_to_setup, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHemsHowToSetupBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break leaves it naming the first missing view. With
    // dividerTwo absent, id holds R.id.dividerTwo and none of the nested bindings after it are
    // built.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.firstInstruction;
      View firstInstruction = ViewBindings.findChildViewById(rootView, id);
      if (firstInstruction == null) {
        break missingId;
      }
      // Built only after its host view passed the null check; this is the first of three rows
      // bound with the same binding class.
      ItemUserGuideDialogBinding binding_firstInstruction = ItemUserGuideDialogBinding.bind(firstInstruction);

      id = R.id.imgCancel;
      ImageView imgCancel = ViewBindings.findChildViewById(rootView, id);
      if (imgCancel == null) {
        break missingId;
      }

      id = R.id.layoutWarningWithIcon;
      View layoutWarningWithIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarningWithIcon == null) {
        break missingId;
      }
      LayoutWarningNoteWithIconBinding binding_layoutWarningWithIcon = LayoutWarningNoteWithIconBinding.bind(layoutWarningWithIcon);

      id = R.id.secondInstruction;
      View secondInstruction = ViewBindings.findChildViewById(rootView, id);
      if (secondInstruction == null) {
        break missingId;
      }
      ItemUserGuideDialogBinding binding_secondInstruction = ItemUserGuideDialogBinding.bind(secondInstruction);

      id = R.id.thirdInstruction;
      View thirdInstruction = ViewBindings.findChildViewById(rootView, id);
      if (thirdInstruction == null) {
        break missingId;
      }
      ItemUserGuideDialogBinding binding_thirdInstruction = ItemUserGuideDialogBinding.bind(thirdInstruction);

      id = R.id.tvHeader;
      AppCompatTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order, and the cast fails with ClassCastException
      // if the root is not a ConstraintLayout.
      return new LayoutHemsHowToSetupBinding((ConstraintLayout) rootView, divider, dividerTwo,
          binding_firstInstruction, imgCancel, binding_layoutWarningWithIcon,
          binding_secondInstruction, binding_thirdInstruction, tvHeader, tvTitle);
    }
    // Reached only through a break; the thrown message carries the package:id/name form of the
    // missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
