/*
 * Binds the views of layout_solrovo_disable_overrride_dialog to typed fields, and exposes the
 * included warning note as its own binding object rather than as a view. inflate creates the tree
 * and passes its root to bind. bind checks each required id under the root in a fixed order and
 * throws at the first one that is missing. The include root is found as a plain view and handed to
 * LayoutWarningNoteWithIconBinding.bind before the remaining lookups. Only after every check
 * passes is the root cast and the private constructor called.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

/**
 * Holds typed references to the views of layout_solrovo_disable_overrride_dialog, including a
 * nested binding for the included warning note. All fields are non-null once bind has returned.
 */
public final class LayoutSolrovoDisableOverrrideDialogBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout and exposed only through getRoot.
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
  public final AppCompatButton buttonOkGotIt;

  @NonNull
  public final View divider;

  /**
   * Like divider, it is typed as plain View, so any view class under divider_two is accepted.
   */
  @NonNull
  public final View dividerTwo;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final AppCompatImageView indicator1;

  @NonNull
  public final AppCompatImageView indicator2;

  @NonNull
  public final LinearLayout layoutBottomTwoButtons;

  @NonNull
  public final LinearLayout layoutDotIndicator;

  /**
   * Holds a binding object built from the included note's root, so the note's own views are
   * reached through that binding instead of through fields here.
   */
  @NonNull
  public final LayoutWarningNoteWithIconBinding layoutWarningWithIcon;

  @NonNull
  public final RecyclerView rvUserGuide;

  @NonNull
  public final RecyclerView rvUserGuideTwo;

  @NonNull
  public final NestedScrollView svUserGuide;

  @NonNull
  public final AppCompatTextView tvHeader;

  @NonNull
  public final AppCompatTextView tvKnowMore;

  @NonNull
  public final AppCompatTextView tvPowerOnNote;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitleTwo;

  /**
   * Only bind calls this, passing the nested binding in place of the raw include view. Arguments
   * are positional and several share a type, such as the two RecyclerViews and the
   * AppCompatTextViews, so the order must stay in step with bind's return statement.
   */
  private LayoutSolrovoDisableOverrrideDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBackButton, @NonNull LinearLayout bottomButtonNext,
      @NonNull ConstraintLayout bottomContent, @NonNull ImageView btnImage,
      @NonNull ImageView btnImageBack, @NonNull TextView btnText, @NonNull TextView btnTextBack,
      @NonNull AppCompatButton buttonOkGotIt, @NonNull View divider, @NonNull View dividerTwo,
      @NonNull ImageView imgCancel, @NonNull AppCompatImageView indicator1,
      @NonNull AppCompatImageView indicator2, @NonNull LinearLayout layoutBottomTwoButtons,
      @NonNull LinearLayout layoutDotIndicator,
      @NonNull LayoutWarningNoteWithIconBinding layoutWarningWithIcon,
      @NonNull RecyclerView rvUserGuide, @NonNull RecyclerView rvUserGuideTwo,
      @NonNull NestedScrollView svUserGuide, @NonNull AppCompatTextView tvHeader,
      @NonNull AppCompatTextView tvKnowMore, @NonNull AppCompatTextView tvPowerOnNote,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvTitleTwo) {
    this.rootView = rootView;
    this.bottomBackButton = bottomBackButton;
    this.bottomButtonNext = bottomButtonNext;
    this.bottomContent = bottomContent;
    this.btnImage = btnImage;
    this.btnImageBack = btnImageBack;
    this.btnText = btnText;
    this.btnTextBack = btnTextBack;
    this.buttonOkGotIt = buttonOkGotIt;
    this.divider = divider;
    this.dividerTwo = dividerTwo;
    this.imgCancel = imgCancel;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.layoutBottomTwoButtons = layoutBottomTwoButtons;
    this.layoutDotIndicator = layoutDotIndicator;
    this.layoutWarningWithIcon = layoutWarningWithIcon;
    this.rvUserGuide = rvUserGuide;
    this.rvUserGuideTwo = rvUserGuideTwo;
    this.svUserGuide = svUserGuide;
    this.tvHeader = tvHeader;
    this.tvKnowMore = tvKnowMore;
    this.tvPowerOnNote = tvPowerOnNote;
    this.tvTitle = tvTitle;
    this.tvTitleTwo = tvTitleTwo;
  }

  /**
   * Covariant override that returns the root as ConstraintLayout, the same object that bind was
   * given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated against parent without attaching, then added by hand when attachToParent
   * is true. That path needs a non-null parent, and the root stays added even if bind then throws.
   */
  @NonNull
  public static LayoutSolrovoDisableOverrrideDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_solrovo_disable_overrride_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the top of a tree from this layout and a ConstraintLayout. The type of the
   * root is checked only by the cast after all lookups, while each missing child is caught by a
   * null check first.
   */
  @NonNull
  public static LayoutSolrovoDisableOverrrideDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips the return and lands on the throw below, where id still names the lookup that
    // failed. Because the order is fixed, only the first missing view is reported.
    missingId: {
      id = R.id.bottom_backButton;
      // The lookup searches rootView's descendants, not rootView itself. The result takes the
      // declared type on assignment, so a view of another class under this id raises
      // ClassCastException instead of the missing-view message.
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

      id = R.id.button_ok_got_it;
      AppCompatButton buttonOkGotIt = ViewBindings.findChildViewById(rootView, id);
      if (buttonOkGotIt == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_two;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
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

      // The include root is fetched as a plain View, and the labeled block reports it only when it
      // is missing outright.
      id = R.id.layout_warning_with_icon;
      View layoutWarningWithIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutWarningWithIcon == null) {
        break missingId;
      }
      // The nested bind runs its own lookups inside the included subtree. This method breaks out
      // of missingId only on its own null checks, so a view missing inside the note is never
      // reported with this method's message.
      LayoutWarningNoteWithIconBinding binding_layoutWarningWithIcon = LayoutWarningNoteWithIconBinding.bind(layoutWarningWithIcon);

      id = R.id.rv_user_guide;
      RecyclerView rvUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (rvUserGuide == null) {
        break missingId;
      }

      id = R.id.rv_user_guide_two;
      RecyclerView rvUserGuideTwo = ViewBindings.findChildViewById(rootView, id);
      if (rvUserGuideTwo == null) {
        break missingId;
      }

      id = R.id.sv_user_guide;
      // Here sv_user_guide must be a NestedScrollView; a view of another class under this id fails
      // the assignment rather than the null check.
      NestedScrollView svUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (svUserGuide == null) {
        break missingId;
      }

      id = R.id.tv_header;
      AppCompatTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvKnowMore;
      AppCompatTextView tvKnowMore = ViewBindings.findChildViewById(rootView, id);
      if (tvKnowMore == null) {
        break missingId;
      }

      id = R.id.tvPowerOnNote;
      AppCompatTextView tvPowerOnNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerOnNote == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_two;
      AppCompatTextView tvTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTwo == null) {
        break missingId;
      }

      // Runs only after every lookup, including the nested bind, has returned. The
      // ConstraintLayout cast throws ClassCastException if the root has another class.
      return new LayoutSolrovoDisableOverrrideDialogBinding((ConstraintLayout) rootView,
          bottomBackButton, bottomButtonNext, bottomContent, btnImage, btnImageBack, btnText,
          btnTextBack, buttonOkGotIt, divider, dividerTwo, imgCancel, indicator1, indicator2,
          layoutBottomTwoButtons, layoutDotIndicator, binding_layoutWarningWithIcon, rvUserGuide,
          rvUserGuideTwo, svUserGuide, tvHeader, tvKnowMore, tvPowerOnNote, tvTitle, tvTitleTwo);
    }
    // The failed id is turned into its full resource name, and the exception carries it so the
    // absent view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
