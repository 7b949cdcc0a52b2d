/*
 * Gives a screen typed, non-null handles on the views of a ConstraintLayout-rooted layout, so each
 * view is found once by id instead of being looked up again. The static bind walks a fixed list of
 * ids under a supplied root. It stops at the first id it cannot find and throws a
 * NullPointerException naming that id's resource name. When all ids are found, it passes the views
 * to the private constructor, which only stores them. Five entries are included sub-layouts: bind
 * wraps each in its own binding class, so those fields hold bindings rather than raw views.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.StateIndicatorView;
import com.dalvaza.installer.view.custom.StatusIndicatorView;

/**
 * Instances come only from bind, since the constructor is private; each public field is final and
 * assigned once, so a binding stays tied to the views of the root it was built from.
 */
public final class LayoutEnchargeRealTimeDataBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, not looked up by id; getRoot is its only reader here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout child found by R.id.clContainer, separate from the root even though both
   * have the same type.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final StateIndicatorView ecSignalStrength;

  @NonNull
  public final ImageView ivBattery;

  /**
   * A nested binding, not a view: bind finds the view under R.id.layout_microinverters_details and
   * hands it to LayoutMicroinverterDetailsBinding.bind, so the included layout's children are
   * reached through this object's own fields.
   */
  @NonNull
  public final LayoutMicroinverterDetailsBinding layoutMicroinvertersDetails;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final StatusIndicatorView siEnchargeStatus;

  /**
   * All four column fields use the same binding class, one instance per included copy of that
   * layout; only the id each was found under, R.id.table_column1 to R.id.table_column4, tells them
   * apart.
   */
  @NonNull
  public final LayoutTableLayoutColumnBinding tableColumn1;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableColumn2;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableColumn3;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableColumn4;

  /**
   * The TableLayout found by R.id.tableMicroinverters, held separately from the four column
   * bindings above.
   */
  @NonNull
  public final TableLayout tableMicroinverters;

  @NonNull
  public final TextView tvBmuState;

  @NonNull
  public final TextView tvCharging;

  @NonNull
  public final TextView tvChargingPercent;

  @NonNull
  public final TextView tvDBMSignal;

  @NonNull
  public final TextView tvEcBatteryControllerVersion;

  @NonNull
  public final TextView tvEcBmuDcCurrent;

  @NonNull
  public final TextView tvEcBmuDcFrequency;

  @NonNull
  public final TextView tvEcBmuFirmwareVersion;

  @NonNull
  public final TextView tvEcBootLoaderVersion;

  @NonNull
  public final TextView tvEcDBMSignal;

  @NonNull
  public final TextView tvEcDmirVersion;

  @NonNull
  public final TextView tvEcSwiftFirmwareVersion;

  @NonNull
  public final TextView tvEcZigBeeAppVersion;

  @NonNull
  public final TextView tvEcZigbeeBootloaderVersion;

  /**
   * bind reads this view through R.id.tvEncgargeLastUpdated, so the spelling here follows that id
   * as written; renaming the id in the layout means changing the lookup in bind too.
   */
  @NonNull
  public final TextView tvEncgargeLastUpdated;

  @NonNull
  public final TextView tvEnchargeError;

  @NonNull
  public final TextView tvEnchargeSN;

  @NonNull
  public final TextView tvEnchargeState;

  @NonNull
  public final TextView tvLedStatus;

  @NonNull
  public final TextView tvLedStatusIdle;

  @NonNull
  public final TextView tvMicroInvertersTableTitle;

  @NonNull
  public final TextView tvStateOfHealth;

  /**
   * Takes every view that bind has already checked non-null and only stores it. The argument order
   * must match the call at the end of bind. Many parameters share the type TextView or
   * LayoutTableLayoutColumnBinding, so a swapped pair would still compile and silently wire fields
   * to the wrong views.
   */
  private LayoutEnchargeRealTimeDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull StateIndicatorView ecSignalStrength,
      @NonNull ImageView ivBattery, @NonNull LayoutMicroinverterDetailsBinding layoutMicroinvertersDetails,
      @NonNull ScrollView scrollView, @NonNull StatusIndicatorView siEnchargeStatus,
      @NonNull LayoutTableLayoutColumnBinding tableColumn1,
      @NonNull LayoutTableLayoutColumnBinding tableColumn2,
      @NonNull LayoutTableLayoutColumnBinding tableColumn3,
      @NonNull LayoutTableLayoutColumnBinding tableColumn4, @NonNull TableLayout tableMicroinverters,
      @NonNull TextView tvBmuState, @NonNull TextView tvCharging,
      @NonNull TextView tvChargingPercent, @NonNull TextView tvDBMSignal,
      @NonNull TextView tvEcBatteryControllerVersion, @NonNull TextView tvEcBmuDcCurrent,
      @NonNull TextView tvEcBmuDcFrequency, @NonNull TextView tvEcBmuFirmwareVersion,
      @NonNull TextView tvEcBootLoaderVersion, @NonNull TextView tvEcDBMSignal,
      @NonNull TextView tvEcDmirVersion, @NonNull TextView tvEcSwiftFirmwareVersion,
      @NonNull TextView tvEcZigBeeAppVersion, @NonNull TextView tvEcZigbeeBootloaderVersion,
      @NonNull TextView tvEncgargeLastUpdated, @NonNull TextView tvEnchargeError,
      @NonNull TextView tvEnchargeSN, @NonNull TextView tvEnchargeState,
      @NonNull TextView tvLedStatus, @NonNull TextView tvLedStatusIdle,
      @NonNull TextView tvMicroInvertersTableTitle, @NonNull TextView tvStateOfHealth) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.ecSignalStrength = ecSignalStrength;
    this.ivBattery = ivBattery;
    this.layoutMicroinvertersDetails = layoutMicroinvertersDetails;
    this.scrollView = scrollView;
    this.siEnchargeStatus = siEnchargeStatus;
    this.tableColumn1 = tableColumn1;
    this.tableColumn2 = tableColumn2;
    this.tableColumn3 = tableColumn3;
    this.tableColumn4 = tableColumn4;
    this.tableMicroinverters = tableMicroinverters;
    this.tvBmuState = tvBmuState;
    this.tvCharging = tvCharging;
    this.tvChargingPercent = tvChargingPercent;
    this.tvDBMSignal = tvDBMSignal;
    this.tvEcBatteryControllerVersion = tvEcBatteryControllerVersion;
    this.tvEcBmuDcCurrent = tvEcBmuDcCurrent;
    this.tvEcBmuDcFrequency = tvEcBmuDcFrequency;
    this.tvEcBmuFirmwareVersion = tvEcBmuFirmwareVersion;
    this.tvEcBootLoaderVersion = tvEcBootLoaderVersion;
    this.tvEcDBMSignal = tvEcDBMSignal;
    this.tvEcDmirVersion = tvEcDmirVersion;
    this.tvEcSwiftFirmwareVersion = tvEcSwiftFirmwareVersion;
    this.tvEcZigBeeAppVersion = tvEcZigBeeAppVersion;
    this.tvEcZigbeeBootloaderVersion = tvEcZigbeeBootloaderVersion;
    this.tvEncgargeLastUpdated = tvEncgargeLastUpdated;
    this.tvEnchargeError = tvEnchargeError;
    this.tvEnchargeSN = tvEnchargeSN;
    this.tvEnchargeState = tvEnchargeState;
    this.tvLedStatus = tvLedStatus;
    this.tvLedStatusIdle = tvLedStatusIdle;
    this.tvMicroInvertersTableTitle = tvMicroInvertersTableTitle;
    this.tvStateOfHealth = tvStateOfHealth;
  }

  /**
   * Returns the same object on each call: the root passed to bind, narrowed to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a binding over a view tree that is already inflated. Each lookup goes through
   * ViewBindings.findChildViewById, which searches the descendants of rootView rather than
   * rootView itself. Ids are checked in a fixed order and the first missing one ends the search,
   * so a layout missing several views reports only the earliest in this order. The root must be a
   * ConstraintLayout, or the cast at the end fails after every child has been found.
   */
  @NonNull
  public static LayoutEnchargeRealTimeDataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any missing view jump straight past the return to the throw below. id
    // is declared outside the block so it still holds the failing id after the break. For example,
    // if R.id.tv_charging is absent, every earlier check passes, id is set to R.id.tv_charging,
    // its lookup gives null, and the message names that resource.
    missingId: {
      id = R.id.clContainer;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.ec_signal_strength;
      StateIndicatorView ecSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (ecSignalStrength == null) {
        break missingId;
      }

      id = R.id.ivBattery;
      ImageView ivBattery = ViewBindings.findChildViewById(rootView, id);
      if (ivBattery == null) {
        break missingId;
      }

      id = R.id.layout_microinverters_details;
      View layoutMicroinvertersDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicroinvertersDetails == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the later ids are
      // checked; if a later id is missing, this binding is simply dropped along with the rest.
      LayoutMicroinverterDetailsBinding binding_layoutMicroinvertersDetails = LayoutMicroinverterDetailsBinding.bind(layoutMicroinvertersDetails);

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.si_encharge_status;
      StatusIndicatorView siEnchargeStatus = ViewBindings.findChildViewById(rootView, id);
      if (siEnchargeStatus == null) {
        break missingId;
      }

      id = R.id.table_column1;
      View tableColumn1 = ViewBindings.findChildViewById(rootView, id);
      if (tableColumn1 == null) {
        break missingId;
      }
      // Each column's included view gets its own LayoutTableLayoutColumnBinding.bind call, so the
      // four bindings look inside four different subtrees.
      LayoutTableLayoutColumnBinding binding_tableColumn1 = LayoutTableLayoutColumnBinding.bind(tableColumn1);

      id = R.id.table_column2;
      View tableColumn2 = ViewBindings.findChildViewById(rootView, id);
      if (tableColumn2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableColumn2 = LayoutTableLayoutColumnBinding.bind(tableColumn2);

      id = R.id.table_column3;
      View tableColumn3 = ViewBindings.findChildViewById(rootView, id);
      if (tableColumn3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableColumn3 = LayoutTableLayoutColumnBinding.bind(tableColumn3);

      id = R.id.table_column4;
      View tableColumn4 = ViewBindings.findChildViewById(rootView, id);
      if (tableColumn4 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableColumn4 = LayoutTableLayoutColumnBinding.bind(tableColumn4);

      id = R.id.tableMicroinverters;
      TableLayout tableMicroinverters = ViewBindings.findChildViewById(rootView, id);
      if (tableMicroinverters == null) {
        break missingId;
      }

      id = R.id.tv_bmu_state;
      TextView tvBmuState = ViewBindings.findChildViewById(rootView, id);
      if (tvBmuState == null) {
        break missingId;
      }

      id = R.id.tv_charging;
      TextView tvCharging = ViewBindings.findChildViewById(rootView, id);
      if (tvCharging == null) {
        break missingId;
      }

      id = R.id.tv_charging_percent;
      TextView tvChargingPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvChargingPercent == null) {
        break missingId;
      }

      id = R.id.tvDBMSignal;
      TextView tvDBMSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvDBMSignal == null) {
        break missingId;
      }

      id = R.id.tvEcBatteryControllerVersion;
      TextView tvEcBatteryControllerVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcBatteryControllerVersion == null) {
        break missingId;
      }

      id = R.id.tvEcBmuDcCurrent;
      TextView tvEcBmuDcCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvEcBmuDcCurrent == null) {
        break missingId;
      }

      id = R.id.tvEcBmuDcFrequency;
      TextView tvEcBmuDcFrequency = ViewBindings.findChildViewById(rootView, id);
      if (tvEcBmuDcFrequency == null) {
        break missingId;
      }

      id = R.id.tvEcBmuFirmwareVersion;
      TextView tvEcBmuFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcBmuFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tvEcBootLoaderVersion;
      TextView tvEcBootLoaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcBootLoaderVersion == null) {
        break missingId;
      }

      id = R.id.tvEcDBMSignal;
      TextView tvEcDBMSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvEcDBMSignal == null) {
        break missingId;
      }

      id = R.id.tvEcDmirVersion;
      TextView tvEcDmirVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcDmirVersion == null) {
        break missingId;
      }

      id = R.id.tvEcSwiftFirmwareVersion;
      TextView tvEcSwiftFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcSwiftFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tvEcZigBeeAppVersion;
      TextView tvEcZigBeeAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcZigBeeAppVersion == null) {
        break missingId;
      }

      id = R.id.tvEcZigbeeBootloaderVersion;
      TextView tvEcZigbeeBootloaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEcZigbeeBootloaderVersion == null) {
        break missingId;
      }

      id = R.id.tvEncgargeLastUpdated;
      TextView tvEncgargeLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvEncgargeLastUpdated == null) {
        break missingId;
      }

      id = R.id.tvEnchargeError;
      TextView tvEnchargeError = ViewBindings.findChildViewById(rootView, id);
      if (tvEnchargeError == null) {
        break missingId;
      }

      id = R.id.tvEnchargeSN;
      TextView tvEnchargeSN = ViewBindings.findChildViewById(rootView, id);
      if (tvEnchargeSN == null) {
        break missingId;
      }

      id = R.id.tvEnchargeState;
      TextView tvEnchargeState = ViewBindings.findChildViewById(rootView, id);
      if (tvEnchargeState == null) {
        break missingId;
      }

      id = R.id.tv_led_status;
      TextView tvLedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLedStatus == null) {
        break missingId;
      }

      id = R.id.tv_led_status_idle;
      TextView tvLedStatusIdle = ViewBindings.findChildViewById(rootView, id);
      if (tvLedStatusIdle == null) {
        break missingId;
      }

      id = R.id.tvMicroInvertersTableTitle;
      TextView tvMicroInvertersTableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroInvertersTableTitle == null) {
        break missingId;
      }

      id = R.id.tv_state_of_health;
      TextView tvStateOfHealth = ViewBindings.findChildViewById(rootView, id);
      if (tvStateOfHealth == null) {
        break missingId;
      }

      // Reached only when no check broke out, so every argument is non-null; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutEnchargeRealTimeDataBinding((ConstraintLayout) rootView, clContainer,
          ecSignalStrength, ivBattery, binding_layoutMicroinvertersDetails, scrollView,
          siEnchargeStatus, binding_tableColumn1, binding_tableColumn2, binding_tableColumn3,
          binding_tableColumn4, tableMicroinverters, tvBmuState, tvCharging, tvChargingPercent,
          tvDBMSignal, tvEcBatteryControllerVersion, tvEcBmuDcCurrent, tvEcBmuDcFrequency,
          tvEcBmuFirmwareVersion, tvEcBootLoaderVersion, tvEcDBMSignal, tvEcDmirVersion,
          tvEcSwiftFirmwareVersion, tvEcZigBeeAppVersion, tvEcZigbeeBootloaderVersion,
          tvEncgargeLastUpdated, tvEnchargeError, tvEnchargeSN, tvEnchargeState, tvLedStatus,
          tvLedStatusIdle, tvMicroInvertersTableTitle, tvStateOfHealth);
    }
    // The local String may share the name missingId with the label because Java keeps labels in a
    // separate namespace. getResourceName turns the numeric id into its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers need no throws clause, and a layout mismatch
    // fails at bind time instead of leaving a null field to fail later on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
