/*
 * Wraps the view tree of the envoy_update_dialog layout so callers reach its thirteen child views
 * through typed final fields instead of repeated lookups. Callers either call inflate, which
 * builds the tree and passes it to bind, or call bind on a tree they already hold. bind looks up
 * every child by ID and builds an instance only once all of them are found, so a returned binding
 * never has a null field. The instance keeps no other state, and getRoot returns the ScrollView at
 * the top of the tree.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class EnvoyUpdateDialogBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinueUpgrade;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final ImageView greenTickFour;

  @NonNull
  public final ImageView greenTickOne;

  @NonNull
  public final ImageView greenTickThree;

  @NonNull
  public final ImageView greenTickTwo;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvSkipUpdate;

  @NonNull
  public final AppCompatTextView tvSubTextFour;

  @NonNull
  public final AppCompatTextView tvSubTextOne;

  @NonNull
  public final AppCompatTextView tvSubTextThree;

  @NonNull
  public final AppCompatTextView tvSubTextTwo;

  @NonNull
  public final AppCompatTextView tvUpdateNow;

  /**
   * Private so that instances come only from bind, which passes this constructor only views that
   * were actually found under the same root.
   */
  private EnvoyUpdateDialogBinding(@NonNull ScrollView rootView, @NonNull Button btnContinueUpgrade,
      @NonNull Button btnSkip, @NonNull ImageView greenTickFour, @NonNull ImageView greenTickOne,
      @NonNull ImageView greenTickThree, @NonNull ImageView greenTickTwo,
      @NonNull AppCompatTextView tvDesc, @NonNull AppCompatTextView tvSkipUpdate,
      @NonNull AppCompatTextView tvSubTextFour, @NonNull AppCompatTextView tvSubTextOne,
      @NonNull AppCompatTextView tvSubTextThree, @NonNull AppCompatTextView tvSubTextTwo,
      @NonNull AppCompatTextView tvUpdateNow) {
    this.rootView = rootView;
    this.btnContinueUpgrade = btnContinueUpgrade;
    this.btnSkip = btnSkip;
    this.greenTickFour = greenTickFour;
    this.greenTickOne = greenTickOne;
    this.greenTickThree = greenTickThree;
    this.greenTickTwo = greenTickTwo;
    this.tvDesc = tvDesc;
    this.tvSkipUpdate = tvSkipUpdate;
    this.tvSubTextFour = tvSubTextFour;
    this.tvSubTextOne = tvSubTextOne;
    this.tvSubTextThree = tvSubTextThree;
    this.tvSubTextTwo = tvSubTextTwo;
    this.tvUpdateNow = tvUpdateNow;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Short form with no parent: the root gets no layout params from a parent and is left detached.
   */
  @NonNull
  public static EnvoyUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnvoyUpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attaching forced off and adds the view afterwards, so bind always receives the
    // layout's own root rather than the parent. The parent is still passed so the root gets layout
    // params from it.
    View root = inflater.inflate(R.layout.envoy_update_dialog, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnvoyUpdateDialogBinding bind(@NonNull View rootView) {
    // Set before each search, so after a break it holds the ID of the first view that was not
    // found.
    int id;
    missingId: {
      id = R.id.btn_continue_upgrade;
      // The lookup searches the views beneath rootView. Its result is cast to the declared type on
      // assignment, so a view of another class with this ID throws ClassCastException rather than
      // the missing-ID error.
      Button btnContinueUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueUpgrade == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.green_tick_four;
      ImageView greenTickFour = ViewBindings.findChildViewById(rootView, id);
      if (greenTickFour == null) {
        break missingId;
      }

      id = R.id.green_tick_one;
      ImageView greenTickOne = ViewBindings.findChildViewById(rootView, id);
      if (greenTickOne == null) {
        break missingId;
      }

      id = R.id.green_tick_three;
      ImageView greenTickThree = ViewBindings.findChildViewById(rootView, id);
      if (greenTickThree == null) {
        break missingId;
      }

      id = R.id.green_tick_two;
      ImageView greenTickTwo = ViewBindings.findChildViewById(rootView, id);
      if (greenTickTwo == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_skip_update;
      AppCompatTextView tvSkipUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipUpdate == null) {
        break missingId;
      }

      id = R.id.tv_sub_text_four;
      AppCompatTextView tvSubTextFour = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTextFour == null) {
        break missingId;
      }

      id = R.id.tv_sub_text_one;
      AppCompatTextView tvSubTextOne = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTextOne == null) {
        break missingId;
      }

      id = R.id.tv_sub_text_three;
      AppCompatTextView tvSubTextThree = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTextThree == null) {
        break missingId;
      }

      id = R.id.tv_sub_text_two;
      AppCompatTextView tvSubTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTextTwo == null) {
        break missingId;
      }

      id = R.id.tv_update_now;
      AppCompatTextView tvUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNow == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast requires the root of the tree
      // to be a ScrollView, else ClassCastException.
      return new EnvoyUpdateDialogBinding((ScrollView) rootView, btnContinueUpgrade, btnSkip,
          greenTickFour, greenTickOne, greenTickThree, greenTickTwo, tvDesc, tvSkipUpdate,
          tvSubTextFour, tvSubTextOne, tvSubTextThree, tvSubTextTwo, tvUpdateNow);
    }
    // Example: if tv_desc is absent but the six views checked before it exist, the break leaves id
    // at R.id.tv_desc, and the message ends with its resource name, of the form
    // package:id/tv_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
