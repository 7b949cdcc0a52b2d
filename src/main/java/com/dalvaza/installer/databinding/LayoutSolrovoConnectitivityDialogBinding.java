/*
 * Binds the views of layout_solrovo_connectitivity_dialog to typed fields. inflate builds the view
 * tree from the layout resource and hands its root to bind, and bind can also be called on a root
 * that was inflated elsewhere. bind looks up each required view under that root in a fixed order.
 * It stops at the first lookup that returns null and throws with that view's resource name. Only
 * when every lookup succeeds does it cast the root and call the private constructor, so an
 * instance holds references and keeps no other state.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * Holds direct references to the views of layout_solrovo_connectitivity_dialog, so callers never
 * search the tree themselves. Every field is non-null once bind returns, because bind throws
 * before it builds an instance with any view missing.
 */
public final class LayoutSolrovoConnectitivityDialogBinding implements ViewBinding {
  /**
   * The same view object that bind received, cast to ConstraintLayout; it is private and reached
   * only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBackButton;

  @NonNull
  public final LinearLayout bottomButtonNext;

  @NonNull
  public final ConstraintLayout bottomContent;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final ImageView btnImageBack;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final TextView btnTextBack;

  @NonNull
  public final AppCompatButton buttonDone;

  /**
   * Declared as plain View, so bind accepts a view of any class under the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView greenTickMark;

  @NonNull
  public final ConstraintLayout headerTitleTv;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final AppCompatImageView indicator1;

  @NonNull
  public final AppCompatImageView indicator2;

  @NonNull
  public final ConstraintLayout ivWarning;

  @NonNull
  public final LinearLayout layoutBottomTwoButtons;

  @NonNull
  public final LinearLayout layoutDotIndicator;

  @NonNull
  public final RecyclerView rvUserGuide;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout svUserGuide;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvHeader;

  @NonNull
  public final ImageView tvImage;

  @NonNull
  public final ConstraintLayout tvScrollView;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvVideoLink;

  @NonNull
  public final AppCompatTextView tvWarningDesc;

  @NonNull
  public final ImageView tvWarningImage;

  @NonNull
  public final AppCompatTextView tvWarningText;

  @NonNull
  public final AppCompatTextView tvgreenMessage;

  /**
   * Private, so bind is the only way to get an instance. The parameter order must match the
   * argument order in bind's return statement. Many parameters share a type, such as LinearLayout,
   * ImageView and AppCompatTextView, so swapping two of them would still compile and silently
   * point fields at the wrong views.
   */
  private LayoutSolrovoConnectitivityDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBackButton, @NonNull LinearLayout bottomButtonNext,
      @NonNull ConstraintLayout bottomContent, @NonNull ImageView btnImage,
      @NonNull ImageView btnImageBack, @NonNull TextView btnText, @NonNull TextView btnTextBack,
      @NonNull AppCompatButton buttonDone, @NonNull View divider, @NonNull ImageView greenTickMark,
      @NonNull ConstraintLayout headerTitleTv, @NonNull ImageView imgCancel,
      @NonNull AppCompatImageView indicator1, @NonNull AppCompatImageView indicator2,
      @NonNull ConstraintLayout ivWarning, @NonNull LinearLayout layoutBottomTwoButtons,
      @NonNull LinearLayout layoutDotIndicator, @NonNull RecyclerView rvUserGuide,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout svUserGuide,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvHeader,
      @NonNull ImageView tvImage, @NonNull ConstraintLayout tvScrollView,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvVideoLink,
      @NonNull AppCompatTextView tvWarningDesc, @NonNull ImageView tvWarningImage,
      @NonNull AppCompatTextView tvWarningText, @NonNull AppCompatTextView tvgreenMessage) {
    this.rootView = rootView;
    this.bottomBackButton = bottomBackButton;
    this.bottomButtonNext = bottomButtonNext;
    this.bottomContent = bottomContent;
    this.btnImage = btnImage;
    this.btnImageBack = btnImageBack;
    this.btnText = btnText;
    this.btnTextBack = btnTextBack;
    this.buttonDone = buttonDone;
    this.divider = divider;
    this.greenTickMark = greenTickMark;
    this.headerTitleTv = headerTitleTv;
    this.imgCancel = imgCancel;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.ivWarning = ivWarning;
    this.layoutBottomTwoButtons = layoutBottomTwoButtons;
    this.layoutDotIndicator = layoutDotIndicator;
    this.rvUserGuide = rvUserGuide;
    this.scrollView = scrollView;
    this.svUserGuide = svUserGuide;
    this.tvDescription = tvDescription;
    this.tvHeader = tvHeader;
    this.tvImage = tvImage;
    this.tvScrollView = tvScrollView;
    this.tvTitle = tvTitle;
    this.tvVideoLink = tvVideoLink;
    this.tvWarningDesc = tvWarningDesc;
    this.tvWarningImage = tvWarningImage;
    this.tvWarningText = tvWarningText;
    this.tvgreenMessage = tvgreenMessage;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout and returns the root passed to
   * bind, so callers reach the whole bound tree through it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent goes to the inflater with attach set to false, so the root can get layout params
   * generated from parent without being added yet. When attachToParent is true, the root is added
   * below, and that path needs a non-null parent because addView is called on it.
   */
  @NonNull
  public static LayoutSolrovoConnectitivityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_solrovo_connectitivity_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root added in the step above stays attached to parent.
    return bind(root);
  }

  /**
   * rootView must be the top of a tree inflated from this layout and must be a ConstraintLayout.
   * The cast to ConstraintLayout runs only after every lookup has passed, so a missing view is
   * reported before a wrong root type.
   */
  @NonNull
  public static LayoutSolrovoConnectitivityDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed null check breaks out of this block, skipping the return and falling through to the
    // throw with id still holding the failed lookup. For example, if btnImage and tvTitle are both
    // absent, the method stops at btnImage and reports only that id, because the checks run in
    // this order.
    missingId: {
      id = R.id.bottom_backButton;
      // findChildViewById searches only below rootView, so the root itself never matches. Its
      // result is assigned to the declared type, so a view with the right id but a different class
      // fails with ClassCastException instead of the missing-view message.
      LinearLayout bottomBackButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackButton == null) {
        break missingId;
      }

      id = R.id.bottom_button_next;
      LinearLayout bottomButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonNext == null) {
        break missingId;
      }

      id = R.id.bottomContent;
      ConstraintLayout bottomContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomContent == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnImage_back;
      ImageView btnImageBack = ViewBindings.findChildViewById(rootView, id);
      if (btnImageBack == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.btnText_back;
      TextView btnTextBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTextBack == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      AppCompatButton buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.green_tick_mark;
      ImageView greenTickMark = ViewBindings.findChildViewById(rootView, id);
      if (greenTickMark == null) {
        break missingId;
      }

      id = R.id.header_title_tv;
      ConstraintLayout headerTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleTv == null) {
        break missingId;
      }

      id = R.id.img_cancel;
      ImageView imgCancel = ViewBindings.findChildViewById(rootView, id);
      if (imgCancel == null) {
        break missingId;
      }

      id = R.id.indicator_1;
      AppCompatImageView indicator1 = ViewBindings.findChildViewById(rootView, id);
      if (indicator1 == null) {
        break missingId;
      }

      id = R.id.indicator_2;
      AppCompatImageView indicator2 = ViewBindings.findChildViewById(rootView, id);
      if (indicator2 == null) {
        break missingId;
      }

      id = R.id.iv_warning;
      ConstraintLayout ivWarning = ViewBindings.findChildViewById(rootView, id);
      if (ivWarning == null) {
        break missingId;
      }

      id = R.id.layout_bottom_two_buttons;
      LinearLayout layoutBottomTwoButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomTwoButtons == null) {
        break missingId;
      }

      id = R.id.layout_dot_indicator;
      LinearLayout layoutDotIndicator = ViewBindings.findChildViewById(rootView, id);
      if (layoutDotIndicator == null) {
        break missingId;
      }

      id = R.id.rv_user_guide;
      RecyclerView rvUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (rvUserGuide == null) {
        break missingId;
      }

      // This id comes from androidx.transition's R class rather than the app's own R, so the
      // lookup uses that class's value for scrollView.
      id = androidx.transition.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sv_user_guide;
      ConstraintLayout svUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (svUserGuide == null) {
        break missingId;
      }

      id = R.id.tv_Description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_header;
      AppCompatTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_image;
      ImageView tvImage = ViewBindings.findChildViewById(rootView, id);
      if (tvImage == null) {
        break missingId;
      }

      id = R.id.tv_scroll_view;
      ConstraintLayout tvScrollView = ViewBindings.findChildViewById(rootView, id);
      if (tvScrollView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVideoLink;
      AppCompatTextView tvVideoLink = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoLink == null) {
        break missingId;
      }

      id = R.id.tvWarningDesc;
      AppCompatTextView tvWarningDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningDesc == null) {
        break missingId;
      }

      id = R.id.tvWarningImage;
      ImageView tvWarningImage = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningImage == null) {
        break missingId;
      }

      id = R.id.tvWarningText;
      AppCompatTextView tvWarningText = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningText == null) {
        break missingId;
      }

      id = R.id.tvgreen_message;
      AppCompatTextView tvgreenMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvgreenMessage == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null views. The ConstraintLayout cast here is
      // the one check the labeled block does not cover, and it throws ClassCastException for any
      // other root class.
      return new LayoutSolrovoConnectitivityDialogBinding((ConstraintLayout) rootView,
          bottomBackButton, bottomButtonNext, bottomContent, btnImage, btnImageBack, btnText,
          btnTextBack, buttonDone, divider, greenTickMark, headerTitleTv, imgCancel, indicator1,
          indicator2, ivWarning, layoutBottomTwoButtons, layoutDotIndicator, rvUserGuide,
          scrollView, svUserGuide, tvDescription, tvHeader, tvImage, tvScrollView, tvTitle,
          tvVideoLink, tvWarningDesc, tvWarningImage, tvWarningText, tvgreenMessage);
    }
    // getResourceName turns the numeric id of the failed lookup into its full name. A missing
    // btnImage, for instance, gives a name in package:id/btnImage form.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view reaches the caller as NullPointerException, and the message names the absent
    // id so it can be matched against the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
