/*
 * Gives typed, named access to the views of the fragment_edit_generator_details layout, so code
 * that drives the screen needs no lookups of its own. A caller either calls inflate, which
 * inflates the layout and hands the result to bind, or passes an already inflated root straight to
 * bind. bind resolves each expected id in a fixed order, records the id it is about to check, and
 * builds the object only when every lookup succeeds; otherwise it throws with the resource name of
 * the first view it could not find. One included sub-layout is wrapped in its own binding object
 * instead of being kept as a bare view. Every reference is final once built, so an instance is a
 * fixed snapshot of the hierarchy it was bound to.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, because the constructor is private and inflate ends in bind. That
 * is what makes the NonNull marks on the fields hold: bind calls the constructor only after every
 * lookup has returned non-null. The class is final, so no subclass can open a second way to
 * construct it.
 */
public final class FragmentEditGeneratorDetailsBinding implements ViewBinding {
  /**
   * The top view of the layout, kept private and exposed through getRoot. bind casts whatever root
   * it receives to RelativeLayout, so a root of any other class fails at that cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field takes the name of the id it is looked up by in bind, so renaming an id in
   * the layout renames the field here and breaks every caller that uses the old name.
   */
  @NonNull
  public final AppCompatTextView appCompatTextView;

  /**
   * Declared as a plain Button, unlike the AppCompat widgets around it. If the layout puts this id
   * on a view of another class, bind fails with ClassCastException at the assignment, not with the
   * missing-view message.
   */
  @NonNull
  public final Button btDone;

  @NonNull
  public final AppCompatCheckBox cbAllowGenChargeBattery;

  @NonNull
  public final ConstraintLayout clAutostart;

  @NonNull
  public final ConstraintLayout clBatteryOptimisation;

  @NonNull
  public final ConstraintLayout clQuietTime;

  /**
   * A view class from the app's own view.custom package; bind only checks that it is present and
   * of this class, and this class does nothing else with it.
   */
  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * The text fields use two classes: CustomEditText for most of them, and AppCompatEditText for
   * the nameplate rating, amps and efficiency fields. Callers get the declared type, and changing
   * a view's class in the layout means changing both the field and its local in bind.
   */
  @NonNull
  public final CustomEditText etControlType;

  @NonNull
  public final CustomEditText etDayInAWeek;

  @NonNull
  public final CustomEditText etDuration;

  @NonNull
  public final AppCompatEditText etGeneratorNameplateRating;

  @NonNull
  public final CustomEditText etGeneratorType;

  @NonNull
  public final CustomEditText etInterval;

  @NonNull
  public final CustomEditText etManufacturerName;

  @NonNull
  public final AppCompatEditText etMaxContinuousGenAmps;

  @NonNull
  public final AppCompatEditText etMaxGenEfficiency;

  @NonNull
  public final AppCompatEditText etMinGenEfficiency;

  @NonNull
  public final CustomEditText etMinutesOfCoolDown;

  @NonNull
  public final CustomEditText etMinutesOfWarmUp;

  @NonNull
  public final CustomEditText etModel;

  @NonNull
  public final CustomEditText etQuietTimeStartTime;

  @NonNull
  public final CustomEditText etQuietTimeStopTime;

  @NonNull
  public final CustomEditText etStartType;

  @NonNull
  public final CustomEditText etTime;

  @NonNull
  public final AppCompatTextView generatorFrequencyWarning;

  /**
   * Declared as a text view, as is ivIndicatorQuietTime, so only TextView methods apply to it
   * without a cast.
   */
  @NonNull
  public final AppCompatTextView ivIndicator;

  @NonNull
  public final AppCompatTextView ivIndicatorQuietTime;

  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final LinearLayout ll2;

  @NonNull
  public final LinearLayout llAutostart;

  @NonNull
  public final LinearLayout llBatteryOptimisation;

  @NonNull
  public final LinearLayout llBatteryOptimisationLimits;

  @NonNull
  public final LinearLayout llQuietTime;

  @NonNull
  public final LinearLayout llQuietTimeLimits;

  @NonNull
  public final LinearLayout llQuietTimeSchedule;

  @NonNull
  public final LinearLayout llsb1;

  @NonNull
  public final LinearLayout llsb2;

  @NonNull
  public final NestedScrollView nsvEditSystems;

  /**
   * Range seek bars from the crystalrangeseekbar library, with a low and a high end. The LowLimit
   * and UpperLimit text views further down are separate fields; nothing in this class links their
   * text to these bars.
   */
  @NonNull
  public final CrystalRangeSeekbar sbBatteryOptimisation;

  @NonNull
  public final CrystalRangeSeekbar sbQuietTime;

  /**
   * Not a view but the binding of an included layout. Callers reach that layout's children through
   * this object, and the included root is not kept as a field of its own.
   */
  @NonNull
  public final ItemViewIdGeneratorBinding scanGeneratorID;

  @NonNull
  public final SwitchCompat switchExerciseSettings;

  @NonNull
  public final SwitchCompat switchQuietTime;

  @NonNull
  public final EnToolbar tbGeneratorDetails;

  /**
   * Each TextInputLayout field has an edit-text field with the same suffix (tilModel with etModel,
   * and so on). Both are bound by id independently, so nothing here checks that one actually wraps
   * the other.
   */
  @NonNull
  public final TextInputLayout tilControlType;

  @NonNull
  public final TextInputLayout tilDayInAWeek;

  @NonNull
  public final TextInputLayout tilDuration;

  @NonNull
  public final TextInputLayout tilGeneratorNameplateRating;

  @NonNull
  public final TextInputLayout tilGeneratorType;

  @NonNull
  public final TextInputLayout tilInterval;

  @NonNull
  public final TextInputLayout tilManufacturerName;

  @NonNull
  public final TextInputLayout tilMaxContinuousGenAmps;

  @NonNull
  public final TextInputLayout tilMaxGenEfficiency;

  @NonNull
  public final TextInputLayout tilMinGenEfficiency;

  @NonNull
  public final TextInputLayout tilMinutesOfCoolDown;

  @NonNull
  public final TextInputLayout tilMinutesOfWarmUp;

  @NonNull
  public final TextInputLayout tilModel;

  @NonNull
  public final TextInputLayout tilQuietTimeStartTime;

  @NonNull
  public final TextInputLayout tilQuietTimeStopTime;

  @NonNull
  public final TextInputLayout tilStartType;

  @NonNull
  public final TextInputLayout tilTime;

  /**
   * Typed as an image view, as is tvQuietTimeHelp, though most fields with this prefix are text
   * views.
   */
  @NonNull
  public final AppCompatImageView tvAllowChargeHelp;

  /**
   * A check box, as is tvBatteryOptimisation, so its state is read through the CompoundButton
   * checked state rather than through text.
   */
  @NonNull
  public final AppCompatCheckBox tvAutostart;

  @NonNull
  public final AppCompatTextView tvAutostartDesc;

  @NonNull
  public final AppCompatTextView tvBatteryChargeThreshold;

  @NonNull
  public final AppCompatCheckBox tvBatteryOptimisation;

  @NonNull
  public final AppCompatTextView tvBatteryOptimisationDesc;

  @NonNull
  public final AppCompatTextView tvBatteryOptimisationLowLimit;

  @NonNull
  public final AppCompatTextView tvBatteryOptimisationUpperLimit;

  @NonNull
  public final AppCompatTextView tvCoolDownPeriod;

  @NonNull
  public final AppCompatTextView tvCriticalChargeSettings;

  @NonNull
  public final AppCompatTextView tvExerciseMode;

  @NonNull
  public final AppCompatTextView tvExerciseModeDesc;

  @NonNull
  public final AppCompatTextView tvOperation;

  @NonNull
  public final AppCompatTextView tvOperationDesc;

  @NonNull
  public final AppCompatImageView tvQuietTimeHelp;

  @NonNull
  public final AppCompatTextView tvQuietTimeLowLimit;

  @NonNull
  public final AppCompatTextView tvQuietTimeTitle;

  @NonNull
  public final AppCompatTextView tvQuietTimeUpperLimit;

  @NonNull
  public final AppCompatTextView tvWarmUpPeriod;

  /**
   * Bound as a plain View, as is viewQuietTimeDivider, so callers have only View methods on it
   * without a cast.
   */
  @NonNull
  public final View view1Generator;

  @NonNull
  public final View viewQuietTimeDivider;

  /**
   * Only bind calls this, passing the arguments in field order. Many neighbouring parameters share
   * a type, so swapping two of them would still compile and quietly cross the fields; any edit
   * must keep this list, the assignments below and the call in bind in step.
   */
  private FragmentEditGeneratorDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull Button btDone,
      @NonNull AppCompatCheckBox cbAllowGenChargeBattery, @NonNull ConstraintLayout clAutostart,
      @NonNull ConstraintLayout clBatteryOptimisation, @NonNull ConstraintLayout clQuietTime,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull CustomEditText etControlType,
      @NonNull CustomEditText etDayInAWeek, @NonNull CustomEditText etDuration,
      @NonNull AppCompatEditText etGeneratorNameplateRating,
      @NonNull CustomEditText etGeneratorType, @NonNull CustomEditText etInterval,
      @NonNull CustomEditText etManufacturerName,
      @NonNull AppCompatEditText etMaxContinuousGenAmps,
      @NonNull AppCompatEditText etMaxGenEfficiency,
      @NonNull AppCompatEditText etMinGenEfficiency, @NonNull CustomEditText etMinutesOfCoolDown,
      @NonNull CustomEditText etMinutesOfWarmUp, @NonNull CustomEditText etModel,
      @NonNull CustomEditText etQuietTimeStartTime, @NonNull CustomEditText etQuietTimeStopTime,
      @NonNull CustomEditText etStartType, @NonNull CustomEditText etTime,
      @NonNull AppCompatTextView generatorFrequencyWarning, @NonNull AppCompatTextView ivIndicator,
      @NonNull AppCompatTextView ivIndicatorQuietTime, @NonNull LinearLayout ll1,
      @NonNull LinearLayout ll2, @NonNull LinearLayout llAutostart,
      @NonNull LinearLayout llBatteryOptimisation,
      @NonNull LinearLayout llBatteryOptimisationLimits, @NonNull LinearLayout llQuietTime,
      @NonNull LinearLayout llQuietTimeLimits, @NonNull LinearLayout llQuietTimeSchedule,
      @NonNull LinearLayout llsb1, @NonNull LinearLayout llsb2,
      @NonNull NestedScrollView nsvEditSystems, @NonNull CrystalRangeSeekbar sbBatteryOptimisation,
      @NonNull CrystalRangeSeekbar sbQuietTime, @NonNull ItemViewIdGeneratorBinding scanGeneratorID,
      @NonNull SwitchCompat switchExerciseSettings, @NonNull SwitchCompat switchQuietTime,
      @NonNull EnToolbar tbGeneratorDetails, @NonNull TextInputLayout tilControlType,
      @NonNull TextInputLayout tilDayInAWeek, @NonNull TextInputLayout tilDuration,
      @NonNull TextInputLayout tilGeneratorNameplateRating,
      @NonNull TextInputLayout tilGeneratorType, @NonNull TextInputLayout tilInterval,
      @NonNull TextInputLayout tilManufacturerName,
      @NonNull TextInputLayout tilMaxContinuousGenAmps,
      @NonNull TextInputLayout tilMaxGenEfficiency, @NonNull TextInputLayout tilMinGenEfficiency,
      @NonNull TextInputLayout tilMinutesOfCoolDown,
      @NonNull TextInputLayout tilMinutesOfWarmUp, @NonNull TextInputLayout tilModel,
      @NonNull TextInputLayout tilQuietTimeStartTime,
      @NonNull TextInputLayout tilQuietTimeStopTime, @NonNull TextInputLayout tilStartType,
      @NonNull TextInputLayout tilTime, @NonNull AppCompatImageView tvAllowChargeHelp,
      @NonNull AppCompatCheckBox tvAutostart, @NonNull AppCompatTextView tvAutostartDesc,
      @NonNull AppCompatTextView tvBatteryChargeThreshold,
      @NonNull AppCompatCheckBox tvBatteryOptimisation,
      @NonNull AppCompatTextView tvBatteryOptimisationDesc,
      @NonNull AppCompatTextView tvBatteryOptimisationLowLimit,
      @NonNull AppCompatTextView tvBatteryOptimisationUpperLimit,
      @NonNull AppCompatTextView tvCoolDownPeriod, @NonNull AppCompatTextView tvCriticalChargeSettings,
      @NonNull AppCompatTextView tvExerciseMode, @NonNull AppCompatTextView tvExerciseModeDesc,
      @NonNull AppCompatTextView tvOperation, @NonNull AppCompatTextView tvOperationDesc,
      @NonNull AppCompatImageView tvQuietTimeHelp,
      @NonNull AppCompatTextView tvQuietTimeLowLimit, @NonNull AppCompatTextView tvQuietTimeTitle,
      @NonNull AppCompatTextView tvQuietTimeUpperLimit, @NonNull AppCompatTextView tvWarmUpPeriod,
      @NonNull View view1Generator, @NonNull View viewQuietTimeDivider) {
    // Stores the references exactly as given, with no checks; non-null values rest entirely on
    // bind having found every view first.
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.btDone = btDone;
    this.cbAllowGenChargeBattery = cbAllowGenChargeBattery;
    this.clAutostart = clAutostart;
    this.clBatteryOptimisation = clBatteryOptimisation;
    this.clQuietTime = clQuietTime;
    this.connectionRibbonView = connectionRibbonView;
    this.etControlType = etControlType;
    this.etDayInAWeek = etDayInAWeek;
    this.etDuration = etDuration;
    this.etGeneratorNameplateRating = etGeneratorNameplateRating;
    this.etGeneratorType = etGeneratorType;
    this.etInterval = etInterval;
    this.etManufacturerName = etManufacturerName;
    this.etMaxContinuousGenAmps = etMaxContinuousGenAmps;
    this.etMaxGenEfficiency = etMaxGenEfficiency;
    this.etMinGenEfficiency = etMinGenEfficiency;
    this.etMinutesOfCoolDown = etMinutesOfCoolDown;
    this.etMinutesOfWarmUp = etMinutesOfWarmUp;
    this.etModel = etModel;
    this.etQuietTimeStartTime = etQuietTimeStartTime;
    this.etQuietTimeStopTime = etQuietTimeStopTime;
    this.etStartType = etStartType;
    this.etTime = etTime;
    this.generatorFrequencyWarning = generatorFrequencyWarning;
    this.ivIndicator = ivIndicator;
    this.ivIndicatorQuietTime = ivIndicatorQuietTime;
    this.ll1 = ll1;
    this.ll2 = ll2;
    this.llAutostart = llAutostart;
    this.llBatteryOptimisation = llBatteryOptimisation;
    this.llBatteryOptimisationLimits = llBatteryOptimisationLimits;
    this.llQuietTime = llQuietTime;
    this.llQuietTimeLimits = llQuietTimeLimits;
    this.llQuietTimeSchedule = llQuietTimeSchedule;
    this.llsb1 = llsb1;
    this.llsb2 = llsb2;
    this.nsvEditSystems = nsvEditSystems;
    this.sbBatteryOptimisation = sbBatteryOptimisation;
    this.sbQuietTime = sbQuietTime;
    // Receives the sub-binding that bind has already built, so the included layout is fully bound
    // before this object exists.
    this.scanGeneratorID = scanGeneratorID;
    this.switchExerciseSettings = switchExerciseSettings;
    this.switchQuietTime = switchQuietTime;
    this.tbGeneratorDetails = tbGeneratorDetails;
    this.tilControlType = tilControlType;
    this.tilDayInAWeek = tilDayInAWeek;
    this.tilDuration = tilDuration;
    this.tilGeneratorNameplateRating = tilGeneratorNameplateRating;
    this.tilGeneratorType = tilGeneratorType;
    this.tilInterval = tilInterval;
    this.tilManufacturerName = tilManufacturerName;
    this.tilMaxContinuousGenAmps = tilMaxContinuousGenAmps;
    this.tilMaxGenEfficiency = tilMaxGenEfficiency;
    this.tilMinGenEfficiency = tilMinGenEfficiency;
    this.tilMinutesOfCoolDown = tilMinutesOfCoolDown;
    this.tilMinutesOfWarmUp = tilMinutesOfWarmUp;
    this.tilModel = tilModel;
    this.tilQuietTimeStartTime = tilQuietTimeStartTime;
    this.tilQuietTimeStopTime = tilQuietTimeStopTime;
    this.tilStartType = tilStartType;
    this.tilTime = tilTime;
    this.tvAllowChargeHelp = tvAllowChargeHelp;
    this.tvAutostart = tvAutostart;
    this.tvAutostartDesc = tvAutostartDesc;
    this.tvBatteryChargeThreshold = tvBatteryChargeThreshold;
    this.tvBatteryOptimisation = tvBatteryOptimisation;
    this.tvBatteryOptimisationDesc = tvBatteryOptimisationDesc;
    this.tvBatteryOptimisationLowLimit = tvBatteryOptimisationLowLimit;
    this.tvBatteryOptimisationUpperLimit = tvBatteryOptimisationUpperLimit;
    this.tvCoolDownPeriod = tvCoolDownPeriod;
    this.tvCriticalChargeSettings = tvCriticalChargeSettings;
    this.tvExerciseMode = tvExerciseMode;
    this.tvExerciseModeDesc = tvExerciseModeDesc;
    this.tvOperation = tvOperation;
    this.tvOperationDesc = tvOperationDesc;
    this.tvQuietTimeHelp = tvQuietTimeHelp;
    this.tvQuietTimeLowLimit = tvQuietTimeLowLimit;
    this.tvQuietTimeTitle = tvQuietTimeTitle;
    this.tvQuietTimeUpperLimit = tvQuietTimeUpperLimit;
    this.tvWarmUpPeriod = tvWarmUpPeriod;
    this.view1Generator = view1Generator;
    this.viewQuietTimeDivider = viewQuietTimeDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object on every call, the root bind was given.
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. parent may be null only when attachToParent is
   * false; with true and a null parent, parent.addView throws NullPointerException after inflation
   * has already happened.
   */
  @NonNull
  public static FragmentEditGeneratorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // parent. parent is still passed so that the root gets layout parameters generated for that
    // parent.
    View root = inflater.inflate(R.layout.fragment_edit_generator_details, parent, false);
    // Attaching by hand keeps root pointing at the inflated view, which bind needs; letting the
    // inflater attach would hand back parent instead.
    if (attachToParent) {
      // addView keeps the layout parameters the inflater already set on root, which is why parent
      // was passed above even though nothing was attached there.
      parent.addView(root);
    }
    // Runs after any attach, so if bind throws, the view stays added to parent. Since root was
    // just inflated from this layout, a failure here means the layout and this class disagree
    // about ids or view classes.
    return bind(root);
  }

  /**
   * Checks each expected id under rootView in field order and, when all are found, wraps them in a
   * new binding. It inflates nothing, so it can bind a view inflated elsewhere. The root's own
   * class is checked last, at the cast in the constructor call.
   */
  @NonNull
  public static FragmentEditGeneratorDetailsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The labelled block lets each failed lookup jump straight to the throw after it. The block
    // can end normally only through its final return, so the code after it runs only after a
    // break.
    missingId: {
      // id is set before each lookup, not after, so when a break happens it already holds the id
      // that was not found. For example, if only cbAllowGenChargeBattery is absent, the first two
      // lookups succeed, id becomes R.id.cbAllowGenChargeBattery, that lookup returns null, and
      // that id reaches the error message.
      id = R.id.appCompatTextView;
      // findChildViewById is generic, so its result is cast to the type of this local. A view that
      // has this id but another class throws ClassCastException at this assignment instead of
      // taking the missing-id path.
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        // Leaves the block with id still set, so no later view is checked. If several views are
        // absent, only the first in this order is reported, and fixing it can reveal the next one
        // on the following run.
        break missingId;
      }

      id = R.id.btDone;
      Button btDone = ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.cbAllowGenChargeBattery;
      AppCompatCheckBox cbAllowGenChargeBattery = ViewBindings.findChildViewById(rootView, id);
      if (cbAllowGenChargeBattery == null) {
        break missingId;
      }

      id = R.id.clAutostart;
      ConstraintLayout clAutostart = ViewBindings.findChildViewById(rootView, id);
      if (clAutostart == null) {
        break missingId;
      }

      id = R.id.clBatteryOptimisation;
      ConstraintLayout clBatteryOptimisation = ViewBindings.findChildViewById(rootView, id);
      if (clBatteryOptimisation == null) {
        break missingId;
      }

      id = R.id.clQuietTime;
      ConstraintLayout clQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (clQuietTime == null) {
        break missingId;
      }

      // A custom class resolves the same way as a platform one: the cast accepts this exact class
      // or a subclass of it.
      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.etControlType;
      CustomEditText etControlType = ViewBindings.findChildViewById(rootView, id);
      if (etControlType == null) {
        break missingId;
      }

      id = R.id.etDayInAWeek;
      CustomEditText etDayInAWeek = ViewBindings.findChildViewById(rootView, id);
      if (etDayInAWeek == null) {
        break missingId;
      }

      id = R.id.etDuration;
      CustomEditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.etGeneratorNameplateRating;
      AppCompatEditText etGeneratorNameplateRating = ViewBindings.findChildViewById(rootView, id);
      if (etGeneratorNameplateRating == null) {
        break missingId;
      }

      id = R.id.etGeneratorType;
      CustomEditText etGeneratorType = ViewBindings.findChildViewById(rootView, id);
      if (etGeneratorType == null) {
        break missingId;
      }

      id = R.id.etInterval;
      CustomEditText etInterval = ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
        break missingId;
      }

      id = R.id.etManufacturerName;
      CustomEditText etManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (etManufacturerName == null) {
        break missingId;
      }

      id = R.id.etMaxContinuousGenAmps;
      AppCompatEditText etMaxContinuousGenAmps = ViewBindings.findChildViewById(rootView, id);
      if (etMaxContinuousGenAmps == null) {
        break missingId;
      }

      id = R.id.etMaxGenEfficiency;
      AppCompatEditText etMaxGenEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (etMaxGenEfficiency == null) {
        break missingId;
      }

      id = R.id.etMinGenEfficiency;
      AppCompatEditText etMinGenEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (etMinGenEfficiency == null) {
        break missingId;
      }

      id = R.id.etMinutesOfCoolDown;
      CustomEditText etMinutesOfCoolDown = ViewBindings.findChildViewById(rootView, id);
      if (etMinutesOfCoolDown == null) {
        break missingId;
      }

      id = R.id.etMinutesOfWarmUp;
      CustomEditText etMinutesOfWarmUp = ViewBindings.findChildViewById(rootView, id);
      if (etMinutesOfWarmUp == null) {
        break missingId;
      }

      id = R.id.etModel;
      CustomEditText etModel = ViewBindings.findChildViewById(rootView, id);
      if (etModel == null) {
        break missingId;
      }

      id = R.id.etQuietTimeStartTime;
      CustomEditText etQuietTimeStartTime = ViewBindings.findChildViewById(rootView, id);
      if (etQuietTimeStartTime == null) {
        break missingId;
      }

      id = R.id.etQuietTimeStopTime;
      CustomEditText etQuietTimeStopTime = ViewBindings.findChildViewById(rootView, id);
      if (etQuietTimeStopTime == null) {
        break missingId;
      }

      id = R.id.etStartType;
      CustomEditText etStartType = ViewBindings.findChildViewById(rootView, id);
      if (etStartType == null) {
        break missingId;
      }

      id = R.id.etTime;
      CustomEditText etTime = ViewBindings.findChildViewById(rootView, id);
      if (etTime == null) {
        break missingId;
      }

      id = R.id.generatorFrequencyWarning;
      AppCompatTextView generatorFrequencyWarning = ViewBindings.findChildViewById(rootView, id);
      if (generatorFrequencyWarning == null) {
        break missingId;
      }

      id = R.id.ivIndicator;
      AppCompatTextView ivIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicator == null) {
        break missingId;
      }

      id = R.id.ivIndicatorQuietTime;
      AppCompatTextView ivIndicatorQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicatorQuietTime == null) {
        break missingId;
      }

      id = R.id.ll1;
      LinearLayout ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.ll2;
      LinearLayout ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      id = R.id.llAutostart;
      LinearLayout llAutostart = ViewBindings.findChildViewById(rootView, id);
      if (llAutostart == null) {
        break missingId;
      }

      id = R.id.llBatteryOptimisation;
      LinearLayout llBatteryOptimisation = ViewBindings.findChildViewById(rootView, id);
      if (llBatteryOptimisation == null) {
        break missingId;
      }

      id = R.id.llBatteryOptimisationLimits;
      LinearLayout llBatteryOptimisationLimits = ViewBindings.findChildViewById(rootView, id);
      if (llBatteryOptimisationLimits == null) {
        break missingId;
      }

      id = R.id.llQuietTime;
      LinearLayout llQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (llQuietTime == null) {
        break missingId;
      }

      id = R.id.llQuietTimeLimits;
      LinearLayout llQuietTimeLimits = ViewBindings.findChildViewById(rootView, id);
      if (llQuietTimeLimits == null) {
        break missingId;
      }

      id = R.id.llQuietTimeSchedule;
      LinearLayout llQuietTimeSchedule = ViewBindings.findChildViewById(rootView, id);
      if (llQuietTimeSchedule == null) {
        break missingId;
      }

      id = R.id.llsb1;
      LinearLayout llsb1 = ViewBindings.findChildViewById(rootView, id);
      if (llsb1 == null) {
        break missingId;
      }

      id = R.id.llsb2;
      LinearLayout llsb2 = ViewBindings.findChildViewById(rootView, id);
      if (llsb2 == null) {
        break missingId;
      }

      // The scroll view is looked up as a child like the others. It cannot be the root, since the
      // root must pass a RelativeLayout cast and this must be a NestedScrollView.
      id = R.id.nsvEditSystems;
      NestedScrollView nsvEditSystems = ViewBindings.findChildViewById(rootView, id);
      if (nsvEditSystems == null) {
        break missingId;
      }

      id = R.id.sbBatteryOptimisation;
      CrystalRangeSeekbar sbBatteryOptimisation = ViewBindings.findChildViewById(rootView, id);
      if (sbBatteryOptimisation == null) {
        break missingId;
      }

      id = R.id.sbQuietTime;
      CrystalRangeSeekbar sbQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (sbQuietTime == null) {
        break missingId;
      }

      // The included layout is first fetched as a plain View, so this lookup checks only that it
      // is present, and its nested binding class then resolves its inner views.
      id = R.id.scanGeneratorID;
      View scanGeneratorID = ViewBindings.findChildViewById(rootView, id);
      if (scanGeneratorID == null) {
        // A missing include is reported with its own id here, before any of its inner views are
        // looked at.
        break missingId;
      }
      // Hands the included root to the nested binding's bind. Nothing here catches what that call
      // throws, so any exception from it leaves this method directly and does not go through the
      // missingId message below.
      ItemViewIdGeneratorBinding binding_scanGeneratorID = ItemViewIdGeneratorBinding.bind(scanGeneratorID);

      // Checks of this layout's own views resume only after the included layout has been bound.
      id = R.id.switchExerciseSettings;
      SwitchCompat switchExerciseSettings = ViewBindings.findChildViewById(rootView, id);
      if (switchExerciseSettings == null) {
        break missingId;
      }

      id = R.id.switchQuietTime;
      SwitchCompat switchQuietTime = ViewBindings.findChildViewById(rootView, id);
      if (switchQuietTime == null) {
        break missingId;
      }

      id = R.id.tbGeneratorDetails;
      EnToolbar tbGeneratorDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbGeneratorDetails == null) {
        break missingId;
      }

      // The TextInputLayout wrappers are checked only after all the edit texts. A missing wrapper
      // is reported even when its edit text was found, because the two ids are checked
      // independently.
      id = R.id.tilControlType;
      TextInputLayout tilControlType = ViewBindings.findChildViewById(rootView, id);
      if (tilControlType == null) {
        break missingId;
      }

      id = R.id.tilDayInAWeek;
      TextInputLayout tilDayInAWeek = ViewBindings.findChildViewById(rootView, id);
      if (tilDayInAWeek == null) {
        break missingId;
      }

      id = R.id.tilDuration;
      TextInputLayout tilDuration = ViewBindings.findChildViewById(rootView, id);
      if (tilDuration == null) {
        break missingId;
      }

      id = R.id.tilGeneratorNameplateRating;
      TextInputLayout tilGeneratorNameplateRating = ViewBindings.findChildViewById(rootView, id);
      if (tilGeneratorNameplateRating == null) {
        break missingId;
      }

      id = R.id.tilGeneratorType;
      TextInputLayout tilGeneratorType = ViewBindings.findChildViewById(rootView, id);
      if (tilGeneratorType == null) {
        break missingId;
      }

      id = R.id.tilInterval;
      TextInputLayout tilInterval = ViewBindings.findChildViewById(rootView, id);
      if (tilInterval == null) {
        break missingId;
      }

      id = R.id.tilManufacturerName;
      TextInputLayout tilManufacturerName = ViewBindings.findChildViewById(rootView, id);
      if (tilManufacturerName == null) {
        break missingId;
      }

      id = R.id.tilMaxContinuousGenAmps;
      TextInputLayout tilMaxContinuousGenAmps = ViewBindings.findChildViewById(rootView, id);
      if (tilMaxContinuousGenAmps == null) {
        break missingId;
      }

      id = R.id.tilMaxGenEfficiency;
      TextInputLayout tilMaxGenEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (tilMaxGenEfficiency == null) {
        break missingId;
      }

      id = R.id.tilMinGenEfficiency;
      TextInputLayout tilMinGenEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (tilMinGenEfficiency == null) {
        break missingId;
      }

      id = R.id.tilMinutesOfCoolDown;
      TextInputLayout tilMinutesOfCoolDown = ViewBindings.findChildViewById(rootView, id);
      if (tilMinutesOfCoolDown == null) {
        break missingId;
      }

      id = R.id.tilMinutesOfWarmUp;
      TextInputLayout tilMinutesOfWarmUp = ViewBindings.findChildViewById(rootView, id);
      if (tilMinutesOfWarmUp == null) {
        break missingId;
      }

      id = R.id.tilModel;
      TextInputLayout tilModel = ViewBindings.findChildViewById(rootView, id);
      if (tilModel == null) {
        break missingId;
      }

      id = R.id.tilQuietTimeStartTime;
      TextInputLayout tilQuietTimeStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tilQuietTimeStartTime == null) {
        break missingId;
      }

      id = R.id.tilQuietTimeStopTime;
      TextInputLayout tilQuietTimeStopTime = ViewBindings.findChildViewById(rootView, id);
      if (tilQuietTimeStopTime == null) {
        break missingId;
      }

      id = R.id.tilStartType;
      TextInputLayout tilStartType = ViewBindings.findChildViewById(rootView, id);
      if (tilStartType == null) {
        break missingId;
      }

      id = R.id.tilTime;
      TextInputLayout tilTime = ViewBindings.findChildViewById(rootView, id);
      if (tilTime == null) {
        break missingId;
      }

      id = R.id.tvAllowChargeHelp;
      AppCompatImageView tvAllowChargeHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvAllowChargeHelp == null) {
        break missingId;
      }

      id = R.id.tvAutostart;
      AppCompatCheckBox tvAutostart = ViewBindings.findChildViewById(rootView, id);
      if (tvAutostart == null) {
        break missingId;
      }

      id = R.id.tvAutostartDesc;
      AppCompatTextView tvAutostartDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAutostartDesc == null) {
        break missingId;
      }

      id = R.id.tvBatteryChargeThreshold;
      AppCompatTextView tvBatteryChargeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryChargeThreshold == null) {
        break missingId;
      }

      id = R.id.tvBatteryOptimisation;
      AppCompatCheckBox tvBatteryOptimisation = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOptimisation == null) {
        break missingId;
      }

      id = R.id.tvBatteryOptimisationDesc;
      AppCompatTextView tvBatteryOptimisationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOptimisationDesc == null) {
        break missingId;
      }

      id = R.id.tvBatteryOptimisationLowLimit;
      AppCompatTextView tvBatteryOptimisationLowLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOptimisationLowLimit == null) {
        break missingId;
      }

      id = R.id.tvBatteryOptimisationUpperLimit;
      AppCompatTextView tvBatteryOptimisationUpperLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryOptimisationUpperLimit == null) {
        break missingId;
      }

      id = R.id.tvCoolDownPeriod;
      AppCompatTextView tvCoolDownPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvCoolDownPeriod == null) {
        break missingId;
      }

      id = R.id.tvCriticalChargeSettings;
      AppCompatTextView tvCriticalChargeSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvCriticalChargeSettings == null) {
        break missingId;
      }

      id = R.id.tvExerciseMode;
      AppCompatTextView tvExerciseMode = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseMode == null) {
        break missingId;
      }

      id = R.id.tvExerciseModeDesc;
      AppCompatTextView tvExerciseModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvExerciseModeDesc == null) {
        break missingId;
      }

      id = R.id.tvOperation;
      AppCompatTextView tvOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvOperation == null) {
        break missingId;
      }

      id = R.id.tvOperationDesc;
      AppCompatTextView tvOperationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationDesc == null) {
        break missingId;
      }

      id = R.id.tvQuietTimeHelp;
      AppCompatImageView tvQuietTimeHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvQuietTimeHelp == null) {
        break missingId;
      }

      id = R.id.tvQuietTimeLowLimit;
      AppCompatTextView tvQuietTimeLowLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvQuietTimeLowLimit == null) {
        break missingId;
      }

      id = R.id.tvQuietTimeTitle;
      AppCompatTextView tvQuietTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuietTimeTitle == null) {
        break missingId;
      }

      id = R.id.tvQuietTimeUpperLimit;
      AppCompatTextView tvQuietTimeUpperLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvQuietTimeUpperLimit == null) {
        break missingId;
      }

      id = R.id.tvWarmUpPeriod;
      AppCompatTextView tvWarmUpPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvWarmUpPeriod == null) {
        break missingId;
      }

      // Bound as a plain View, so this lookup checks only that the id is present; no class check
      // can fail here.
      id = R.id.view1Generator;
      View view1Generator = ViewBindings.findChildViewById(rootView, id);
      if (view1Generator == null) {
        break missingId;
      }

      // The last lookup; once it passes, every local the constructor takes is known to be
      // non-null.
      id = R.id.viewQuietTimeDivider;
      View viewQuietTimeDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewQuietTimeDivider == null) {
        break missingId;
      }

      // The root is cast only now, after every lookup, so a root that is not a RelativeLayout
      // throws ClassCastException here rather than the NullPointerException below.
      // binding_scanGeneratorID is passed where the constructor expects the sub-binding, not the
      // View found by the lookup. The arguments must follow the constructor's parameter order.
      return new FragmentEditGeneratorDetailsBinding((RelativeLayout) rootView, appCompatTextView,
          btDone, cbAllowGenChargeBattery, clAutostart, clBatteryOptimisation, clQuietTime,
          connectionRibbonView, etControlType, etDayInAWeek, etDuration,
          etGeneratorNameplateRating, etGeneratorType, etInterval, etManufacturerName,
          etMaxContinuousGenAmps, etMaxGenEfficiency, etMinGenEfficiency, etMinutesOfCoolDown,
          etMinutesOfWarmUp, etModel, etQuietTimeStartTime, etQuietTimeStopTime, etStartType,
          etTime, generatorFrequencyWarning, ivIndicator, ivIndicatorQuietTime, ll1, ll2,
          llAutostart, llBatteryOptimisation, llBatteryOptimisationLimits, llQuietTime,
          llQuietTimeLimits, llQuietTimeSchedule, llsb1, llsb2, nsvEditSystems,
          sbBatteryOptimisation, sbQuietTime, binding_scanGeneratorID, switchExerciseSettings,
          switchQuietTime, tbGeneratorDetails, tilControlType, tilDayInAWeek, tilDuration,
          tilGeneratorNameplateRating, tilGeneratorType, tilInterval, tilManufacturerName,
          tilMaxContinuousGenAmps, tilMaxGenEfficiency, tilMinGenEfficiency, tilMinutesOfCoolDown,
          tilMinutesOfWarmUp, tilModel, tilQuietTimeStartTime, tilQuietTimeStopTime, tilStartType,
          tilTime, tvAllowChargeHelp, tvAutostart, tvAutostartDesc, tvBatteryChargeThreshold,
          tvBatteryOptimisation, tvBatteryOptimisationDesc, tvBatteryOptimisationLowLimit,
          tvBatteryOptimisationUpperLimit, tvCoolDownPeriod, tvCriticalChargeSettings,
          tvExerciseMode, tvExerciseModeDesc, tvOperation, tvOperationDesc, tvQuietTimeHelp,
          tvQuietTimeLowLimit, tvQuietTimeTitle, tvQuietTimeUpperLimit, tvWarmUpPeriod,
          view1Generator, viewQuietTimeDivider);
    }
    // Reached only through a break, so id holds the first id that was not found. getResourceName
    // turns it into the form package:type/entry, for example ending in id/btDone when btDone is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's NonNull return true. Callers see the fixed
    // prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
