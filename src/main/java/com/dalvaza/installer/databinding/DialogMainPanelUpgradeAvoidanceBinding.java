/*
 * Connects the views of the dialog_main_panel_upgrade_avoidance layout to typed fields, with a
 * ScrollView rather than a ConstraintLayout as root. inflate creates the tree and passes the root
 * to bind. bind finds a button and four text views by ID and builds the binding only when all are
 * present; otherwise it throws, naming the first missing ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogMainPanelUpgradeAvoidanceBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot, typed as ScrollView so callers get scrolling
   * methods without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnOkGotIt;

  @NonNull
  public final AppCompatTextView tvMainPanelAvoidanceDesc;

  @NonNull
  public final AppCompatTextView tvMainPanelAvoidanceDescTwo;

  @NonNull
  public final AppCompatTextView tvMainPanelAvoidanceNote;

  @NonNull
  public final AppCompatTextView tvMainPanelUpgrade;

  private DialogMainPanelUpgradeAvoidanceBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton btnOkGotIt, @NonNull AppCompatTextView tvMainPanelAvoidanceDesc,
      @NonNull AppCompatTextView tvMainPanelAvoidanceDescTwo,
      @NonNull AppCompatTextView tvMainPanelAvoidanceNote,
      @NonNull AppCompatTextView tvMainPanelUpgrade) {
    this.rootView = rootView;
    this.btnOkGotIt = btnOkGotIt;
    this.tvMainPanelAvoidanceDesc = tvMainPanelAvoidanceDesc;
    this.tvMainPanelAvoidanceDescTwo = tvMainPanelAvoidanceDescTwo;
    this.tvMainPanelAvoidanceNote = tvMainPanelAvoidanceNote;
    this.tvMainPanelUpgrade = tvMainPanelUpgrade;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView. It returns the same view that bind
   * received, not a new one.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMainPanelUpgradeAvoidanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMainPanelUpgradeAvoidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached, with parent used only for layout parameters. attachToParent
    // true then calls parent.addView, so it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_main_panel_upgrade_avoidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMainPanelUpgradeAvoidanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order is btn_ok_got_it, then the three avoidance text views, then
    // tv_main_panel_upgrade. id is overwritten before each search so the throw below reports the
    // one that came back null.
    missingId: {
      id = R.id.btn_ok_got_it;
      AppCompatButton btnOkGotIt = ViewBindings.findChildViewById(rootView, id);
      if (btnOkGotIt == null) {
        break missingId;
      }

      id = R.id.tv_main_panel_avoidance_desc;
      AppCompatTextView tvMainPanelAvoidanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPanelAvoidanceDesc == null) {
        break missingId;
      }

      id = R.id.tv_main_panel_avoidance_desc_two;
      AppCompatTextView tvMainPanelAvoidanceDescTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPanelAvoidanceDescTwo == null) {
        break missingId;
      }

      id = R.id.tv_main_panel_avoidance_note;
      AppCompatTextView tvMainPanelAvoidanceNote = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPanelAvoidanceNote == null) {
        break missingId;
      }

      id = R.id.tv_main_panel_upgrade;
      AppCompatTextView tvMainPanelUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvMainPanelUpgrade == null) {
        break missingId;
      }

      // If the layout's root is not a ScrollView, this cast throws ClassCastException, even though
      // every child lookup succeeded.
      return new DialogMainPanelUpgradeAvoidanceBinding((ScrollView) rootView, btnOkGotIt,
          tvMainPanelAvoidanceDesc, tvMainPanelAvoidanceDescTwo, tvMainPanelAvoidanceNote,
          tvMainPanelUpgrade);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
