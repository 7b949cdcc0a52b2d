/*
 * Holds typed references to the views of the fragment_generator_detail layout: one public final
 * field for each required child, plus the root ConstraintLayout. inflate builds the layout,
 * optionally adds it to a parent, and passes the root to bind; bind can also be called directly on
 * a root inflated elsewhere. bind looks up twenty-nine children by id in a fixed order and calls
 * the private constructor only once all of them are found, so a half-filled instance cannot exist.
 * A missing child ends the call with a NullPointerException whose message carries the resource
 * name of the first id not found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * As a ViewBinding, an instance gives generic callers its root through getRoot without their
 * knowing this concrete class.
 */
public final class FragmentGeneratorDetailBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. Its type is guaranteed by the cast at the end of
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteSolrovo;

  /**
   * Typed as AppCompatTextView, unlike btDeleteSolrovo above. The view carrying this id must be an
   * AppCompatTextView or a subclass of it, or the assignment in bind throws ClassCastException,
   * and callers get only the TextView API on it.
   */
  @NonNull
  public final AppCompatTextView btDeleteGenerator;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llBatteryOperationQuietTime;

  @NonNull
  public final LinearLayout llBatteryOperationSOCThreshold;

  @NonNull
  public final LinearLayout llExerciseMode;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final RelativeLayout rlGeneratorSuspendSwitch;

  @NonNull
  public final SwitchCompat switchSuspendGenerator;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final AppCompatTextView tvBatteryOperationQuietTime;

  @NonNull
  public final AppCompatTextView tvBatteryOperationSOCThreshold;

  @NonNull
  public final AppCompatTextView tvColonGenerator;

  @NonNull
  public final AppCompatTextView tvColonSmartProfileOperationGenerator;

  @NonNull
  public final AppCompatTextView tvDetailsGenerator;

  @NonNull
  public final AppCompatTextView tvExerciseMode;

  @NonNull
  public final AppCompatTextView tvGeneratorControlSettings;

  @NonNull
  public final AppCompatTextView tvOperationValueGenerator;

  @NonNull
  public final AppCompatTextView tvSmartProfileGenerator;

  @NonNull
  public final AppCompatTextView tvTypeGenerator;

  @NonNull
  public final AppCompatTextView tvTypeValueGenerator;

  /**
   * The six view*Generator fields are typed only as View, so bind accepts any kind of view with
   * those ids, and callers get only the plain View API on them.
   */
  @NonNull
  public final View view1Generator;

  @NonNull
  public final View view2Generator;

  @NonNull
  public final View view3Generator;

  @NonNull
  public final View view4Generator;

  @NonNull
  public final View view5Generator;

  @NonNull
  public final View view6Generator;

  private FragmentGeneratorDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteSolrovo, @NonNull AppCompatTextView btDeleteGenerator,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llBatteryOperationQuietTime,
      @NonNull LinearLayout llBatteryOperationSOCThreshold, @NonNull LinearLayout llExerciseMode,
      @NonNull LinearLayout llItemContainer, @NonNull RelativeLayout rlGeneratorSuspendSwitch,
      @NonNull SwitchCompat switchSuspendGenerator, @NonNull EnToolbar tbDetails,
      @NonNull AppCompatTextView tvBatteryOperationQuietTime,
      @NonNull AppCompatTextView tvBatteryOperationSOCThreshold,
      @NonNull AppCompatTextView tvColonGenerator,
      @NonNull AppCompatTextView tvColonSmartProfileOperationGenerator,
      @NonNull AppCompatTextView tvDetailsGenerator, @NonNull AppCompatTextView tvExerciseMode,
      @NonNull AppCompatTextView tvGeneratorControlSettings,
      @NonNull AppCompatTextView tvOperationValueGenerator,
      @NonNull AppCompatTextView tvSmartProfileGenerator, @NonNull AppCompatTextView tvTypeGenerator,
      @NonNull AppCompatTextView tvTypeValueGenerator, @NonNull View view1Generator,
      @NonNull View view2Generator, @NonNull View view3Generator, @NonNull View view4Generator,
      @NonNull View view5Generator, @NonNull View view6Generator) {
    this.rootView = rootView;
    this.btDeleteSolrovo = btDeleteSolrovo;
    this.btDeleteGenerator = btDeleteGenerator;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.llBatteryOperationQuietTime = llBatteryOperationQuietTime;
    this.llBatteryOperationSOCThreshold = llBatteryOperationSOCThreshold;
    this.llExerciseMode = llExerciseMode;
    this.llItemContainer = llItemContainer;
    this.rlGeneratorSuspendSwitch = rlGeneratorSuspendSwitch;
    this.switchSuspendGenerator = switchSuspendGenerator;
    this.tbDetails = tbDetails;
    this.tvBatteryOperationQuietTime = tvBatteryOperationQuietTime;
    this.tvBatteryOperationSOCThreshold = tvBatteryOperationSOCThreshold;
    this.tvColonGenerator = tvColonGenerator;
    this.tvColonSmartProfileOperationGenerator = tvColonSmartProfileOperationGenerator;
    this.tvDetailsGenerator = tvDetailsGenerator;
    this.tvExerciseMode = tvExerciseMode;
    this.tvGeneratorControlSettings = tvGeneratorControlSettings;
    this.tvOperationValueGenerator = tvOperationValueGenerator;
    this.tvSmartProfileGenerator = tvSmartProfileGenerator;
    this.tvTypeGenerator = tvTypeGenerator;
    this.tvTypeValueGenerator = tvTypeValueGenerator;
    this.view1Generator = view1Generator;
    this.view2Generator = view2Generator;
    this.view3Generator = view3Generator;
    this.view4Generator = view4Generator;
    this.view5Generator = view5Generator;
    this.view6Generator = view6Generator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeneratorDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater with attachToRoot false. This lets the inflater create
    // layout params of the parent's kind for the root, while adding it is left to the explicit
    // check below.
    View root = inflater.inflate(R.layout.fragment_generator_detail, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException. With false, a null parent is allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both ways of creating a binding end in bind. An inflated layout missing a required child
    // therefore fails here with the same exception as a direct bind call.
    return bind(root);
  }

  @NonNull
  public static FragmentGeneratorDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Once a lookup fails, break jumps to the code after this block and skips the constructor. id
    // keeps the value from that failed lookup, because each id is assigned just before its search.
    missingId: {
      // Lookups run in this fixed order. When several children are missing, only the first one in
      // this sequence is named in the exception.
      id = R.id.btDeleteSolrovo;
      AppCompatButton btDeleteSolrovo = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteSolrovo == null) {
        break missingId;
      }

      id = R.id.btDeleteGenerator;
      // findChildViewById is generic, so the cast to the declared type happens at this assignment.
      // A view with the right id but a different class throws ClassCastException here instead of
      // reaching the null check.
      AppCompatTextView btDeleteGenerator = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteGenerator == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.llBatteryOperationQuietTime;
      LinearLayout llBatteryOperationQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (llBatteryOperationQuietTime == null) {
        break missingId;
      }

      id = R.id.llBatteryOperationSOCThreshold;
      LinearLayout llBatteryOperationSOCThreshold = ViewBindings.findChildViewById(rootView, id);
      if (llBatteryOperationSOCThreshold == null) {
        break missingId;
      }

      id = R.id.llExerciseMode;
      LinearLayout llExerciseMode = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseMode == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.rlGeneratorSuspendSwitch;
      RelativeLayout rlGeneratorSuspendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rlGeneratorSuspendSwitch == null) {
        break missingId;
      }

      id = R.id.switchSuspendGenerator;
      // The same rule applies to every typed lookup, here SwitchCompat. Only a view of that class
      // or a subclass can be assigned, so changing the widget's class in the layout requires
      // changing this field's type as well.
      SwitchCompat switchSuspendGenerator = ViewBindings.findChildViewById(rootView, id);
      if (switchSuspendGenerator == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      // The search covers only the tree under rootView. Matching ids elsewhere in the window are
      // never picked up, and if two descendants share an id, only one of them is bound.
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvBatteryOperationQuietTime;
      AppCompatTextView tvBatteryOperationQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOperationQuietTime == null) {
        break missingId;
      }

      id = R.id.tvBatteryOperationSOCThreshold;
      AppCompatTextView tvBatteryOperationSOCThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOperationSOCThreshold == null) {
        break missingId;
      }

      id = R.id.tvColonGenerator;
      AppCompatTextView tvColonGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvColonGenerator == null) {
        break missingId;
      }

      id = R.id.tvColonSmartProfileOperationGenerator;
      AppCompatTextView tvColonSmartProfileOperationGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvColonSmartProfileOperationGenerator == null) {
        break missingId;
      }

      id = R.id.tvDetailsGenerator;
      AppCompatTextView tvDetailsGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailsGenerator == null) {
        break missingId;
      }

      id = R.id.tvExerciseMode;
      AppCompatTextView tvExerciseMode = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseMode == null) {
        break missingId;
      }

      id = R.id.tvGeneratorControlSettings;
      AppCompatTextView tvGeneratorControlSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneratorControlSettings == null) {
        break missingId;
      }

      id = R.id.tvOperationValueGenerator;
      AppCompatTextView tvOperationValueGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationValueGenerator == null) {
        break missingId;
      }

      id = R.id.tvSmartProfileGenerator;
      AppCompatTextView tvSmartProfileGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartProfileGenerator == null) {
        break missingId;
      }

      id = R.id.tvTypeGenerator;
      AppCompatTextView tvTypeGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeGenerator == null) {
        break missingId;
      }

      id = R.id.tvTypeValueGenerator;
      AppCompatTextView tvTypeValueGenerator = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeValueGenerator == null) {
        break missingId;
      }

      id = R.id.view1Generator;
      // These plain View lookups need no class match, so only an absent id can make them fail.
      View view1Generator = ViewBindings.findChildViewById(rootView, id);
      if (view1Generator == null) {
        break missingId;
      }

      id = R.id.view2Generator;
      View view2Generator = ViewBindings.findChildViewById(rootView, id);
      if (view2Generator == null) {
        break missingId;
      }

      id = R.id.view3Generator;
      View view3Generator = ViewBindings.findChildViewById(rootView, id);
      if (view3Generator == null) {
        break missingId;
      }

      id = R.id.view4Generator;
      View view4Generator = ViewBindings.findChildViewById(rootView, id);
      if (view4Generator == null) {
        break missingId;
      }

      id = R.id.view5Generator;
      View view5Generator = ViewBindings.findChildViewById(rootView, id);
      if (view5Generator == null) {
        break missingId;
      }

      id = R.id.view6Generator;
      View view6Generator = ViewBindings.findChildViewById(rootView, id);
      if (view6Generator == null) {
        break missingId;
      }

      // The cast runs only after all twenty-nine lookups succeed. A root that is not a
      // ConstraintLayout therefore throws ClassCastException rather than the missing-view error.
      return new FragmentGeneratorDetailBinding((ConstraintLayout) rootView, btDeleteSolrovo,
          btDeleteGenerator, connectionRibbonView, layoutPullToRefresh, linearLayout2,
          llBatteryOperationQuietTime, llBatteryOperationSOCThreshold, llExerciseMode,
          llItemContainer, rlGeneratorSuspendSwitch, switchSuspendGenerator, tbDetails,
          tvBatteryOperationQuietTime, tvBatteryOperationSOCThreshold, tvColonGenerator,
          tvColonSmartProfileOperationGenerator, tvDetailsGenerator, tvExerciseMode,
          tvGeneratorControlSettings, tvOperationValueGenerator, tvSmartProfileGenerator,
          tvTypeGenerator, tvTypeValueGenerator, view1Generator, view2Generator, view3Generator,
          view4Generator, view5Generator, view6Generator);
    }
    // Reached only through a break. getResourceName returns a full name in the form
    // package:id/entry, so the message ends in id/view4Generator when that view is the first one
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // bind has no null return. Callers of bind or inflate either receive a complete binding or
    // this exception, whose message is the only place the missing id is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
