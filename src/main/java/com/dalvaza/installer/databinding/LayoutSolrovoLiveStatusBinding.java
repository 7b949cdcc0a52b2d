/*
 * Wraps an existing view tree for the live-status screen so code can reach its image views, text
 * views, tables and nested column bindings through typed fields instead of repeated id lookups.
 * The static bind method walks the required ids in a fixed order, resolving each to a view below
 * the given root. For each table column it hands the found view to
 * LayoutTableLayoutColumnBinding.bind, so that column gets its own binding object. Only after
 * every lookup succeeds does it call the private constructor, which just stores the references; a
 * failed lookup ends the walk and throws with the resource name of the id that failed. Callers
 * must pass a root that is a ConstraintLayout, since bind casts it to that type and getRoot
 * returns it as one.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.StateIndicatorView;

/**
 * Holds direct references to every view in the SolroVo live-status layout, so callers never look
 * views up by id themselves. Every field is final and non-null once built, because the only path
 * to an instance is bind(), which fails rather than leave a field empty.
 */
public final class LayoutSolrovoLiveStatusBinding implements ViewBinding {
  /**
   * The view passed to bind, kept as a ConstraintLayout because bind casts it to that type;
   * getRoot hands it back, and every other field was found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id clContainer; like every field below, it comes from a search of the root's
   * descendants, so it is never the root view itself.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  /**
   * Bound from the id ep_signalStrength, so the field name does not match the id spelling;
   * renaming either side means changing the lookup in bind, not only this field. Its type is the
   * app's own StateIndicatorView, so the layout must use that class (or a subclass) for this id.
   */
  @NonNull
  public final StateIndicatorView epSignalStrength;

  @NonNull
  public final AppCompatImageView ivSolrovoCaution;

  /**
   * Declared as a plain ImageView while its neighbours are AppCompatImageView. The declared type
   * of each field is the type the lookup result is cast to in bind, so a layout class not
   * assignable to it makes bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ImageView ivSolrovoErrorStatus;

  @NonNull
  public final AppCompatImageView ivGeneratorParametersIcon;

  @NonNull
  public final AppCompatImageView ivGridParametersIcon;

  @NonNull
  public final AppCompatImageView ivMicroGridParametersIcon;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Each tableNColumnM field is a nested binding, not a view: bind finds the column's root view by
   * id and passes it to LayoutTableLayoutColumnBinding.bind, so a column's inner views are reached
   * through this object. Table 1 has five such columns, tables 2 to 4 have three each.
   */
  @NonNull
  public final LayoutTableLayoutColumnBinding table1Column1;

  @NonNull
  public final LayoutTableLayoutColumnBinding table1Column2;

  @NonNull
  public final LayoutTableLayoutColumnBinding table1Column3;

  @NonNull
  public final LayoutTableLayoutColumnBinding table1Column4;

  @NonNull
  public final LayoutTableLayoutColumnBinding table1Column5;

  @NonNull
  public final LayoutTableLayoutColumnBinding table2Column1;

  @NonNull
  public final LayoutTableLayoutColumnBinding table2Column2;

  @NonNull
  public final LayoutTableLayoutColumnBinding table2Column3;

  @NonNull
  public final LayoutTableLayoutColumnBinding table3Column1;

  @NonNull
  public final LayoutTableLayoutColumnBinding table3Column2;

  @NonNull
  public final LayoutTableLayoutColumnBinding table3Column3;

  @NonNull
  public final LayoutTableLayoutColumnBinding table4Column1;

  @NonNull
  public final LayoutTableLayoutColumnBinding table4Column2;

  @NonNull
  public final LayoutTableLayoutColumnBinding table4Column3;

  /**
   * The four GidEc2 columns come from ids written with underscores, table_gid_ec2_column_1 through
   * table_gid_ec2_column_4, unlike the camel-case tableNColumnM ids above.
   */
  @NonNull
  public final LayoutTableLayoutColumnBinding tableGidEc2Column1;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableGidEc2Column2;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableGidEc2Column3;

  @NonNull
  public final LayoutTableLayoutColumnBinding tableGidEc2Column4;

  /**
   * Bound from table_gid_ec2_row; it is a TableRow, held apart from the tableLayoutGidEc2 table
   * that has its own field.
   */
  @NonNull
  public final TableRow tableGidEc2Row;

  @NonNull
  public final TableLayout tableLayout1;

  @NonNull
  public final TableLayout tableLayout2;

  /**
   * The title holders for tables 2 to 4 are ConstraintLayout containers found under
   * tableLayout2_title, tableLayout3_title and tableLayout4_title, each separate from the TextView
   * that holds that table's title text.
   */
  @NonNull
  public final ConstraintLayout tableLayout2Title;

  @NonNull
  public final TableLayout tableLayout3;

  @NonNull
  public final ConstraintLayout tableLayout3Title;

  @NonNull
  public final TableLayout tableLayout4;

  @NonNull
  public final ConstraintLayout tableLayout4Title;

  @NonNull
  public final TableLayout tableLayoutGidEc2;

  /**
   * Bound from the id table_row_1.
   */
  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TextView tvDifference;

  @NonNull
  public final TextView tvSolroVo;

  @NonNull
  public final TextView tvSolrovoErrorStatus;

  /**
   * Nothing in this class writes to these text views; it only stores the references that bind
   * found.
   */
  @NonNull
  public final TextView tvEpAppVersion;

  @NonNull
  public final TextView tvEpBootLoaderVersion;

  @NonNull
  public final TextView tvEpDBM;

  @NonNull
  public final TextView tvEpDmirVersion;

  @NonNull
  public final TextView tvEpSignal;

  @NonNull
  public final TextView tvEpState;

  @NonNull
  public final TextView tvEpZigBeeAppVersion;

  @NonNull
  public final TextView tvEpZigbeeBootloaderVersion;

  @NonNull
  public final TextView tvGridGoodTimer;

  @NonNull
  public final TextView tvTable2Title;

  @NonNull
  public final TextView tvTable3Title;

  @NonNull
  public final TextView tvTable4Title;

  @NonNull
  public final TextView tvTimeLastUpdated;

  /**
   * Private, so bind is the only way to build an instance; it performs no checks and just stores
   * each argument. Many parameters share a type (eighteen column bindings, sixteen TextViews), so
   * the compiler cannot catch two of them passed in swapped order, and the call in bind must list
   * them in exactly this sequence.
   */
  private LayoutSolrovoLiveStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull StateIndicatorView epSignalStrength,
      @NonNull AppCompatImageView ivSolrovoCaution, @NonNull ImageView ivSolrovoErrorStatus,
      @NonNull AppCompatImageView ivGeneratorParametersIcon,
      @NonNull AppCompatImageView ivGridParametersIcon,
      @NonNull AppCompatImageView ivMicroGridParametersIcon, @NonNull ScrollView scrollView,
      @NonNull LayoutTableLayoutColumnBinding table1Column1,
      @NonNull LayoutTableLayoutColumnBinding table1Column2,
      @NonNull LayoutTableLayoutColumnBinding table1Column3,
      @NonNull LayoutTableLayoutColumnBinding table1Column4,
      @NonNull LayoutTableLayoutColumnBinding table1Column5,
      @NonNull LayoutTableLayoutColumnBinding table2Column1,
      @NonNull LayoutTableLayoutColumnBinding table2Column2,
      @NonNull LayoutTableLayoutColumnBinding table2Column3,
      @NonNull LayoutTableLayoutColumnBinding table3Column1,
      @NonNull LayoutTableLayoutColumnBinding table3Column2,
      @NonNull LayoutTableLayoutColumnBinding table3Column3,
      @NonNull LayoutTableLayoutColumnBinding table4Column1,
      @NonNull LayoutTableLayoutColumnBinding table4Column2,
      @NonNull LayoutTableLayoutColumnBinding table4Column3,
      @NonNull LayoutTableLayoutColumnBinding tableGidEc2Column1,
      @NonNull LayoutTableLayoutColumnBinding tableGidEc2Column2,
      @NonNull LayoutTableLayoutColumnBinding tableGidEc2Column3,
      @NonNull LayoutTableLayoutColumnBinding tableGidEc2Column4,
      @NonNull TableRow tableGidEc2Row, @NonNull TableLayout tableLayout1,
      @NonNull TableLayout tableLayout2, @NonNull ConstraintLayout tableLayout2Title,
      @NonNull TableLayout tableLayout3, @NonNull ConstraintLayout tableLayout3Title,
      @NonNull TableLayout tableLayout4, @NonNull ConstraintLayout tableLayout4Title,
      @NonNull TableLayout tableLayoutGidEc2, @NonNull TableRow tableRow1,
      @NonNull TextView tvDifference, @NonNull TextView tvSolroVo,
      @NonNull TextView tvSolrovoErrorStatus, @NonNull TextView tvEpAppVersion,
      @NonNull TextView tvEpBootLoaderVersion, @NonNull TextView tvEpDBM,
      @NonNull TextView tvEpDmirVersion, @NonNull TextView tvEpSignal, @NonNull TextView tvEpState,
      @NonNull TextView tvEpZigBeeAppVersion, @NonNull TextView tvEpZigbeeBootloaderVersion,
      @NonNull TextView tvGridGoodTimer, @NonNull TextView tvTable2Title,
      @NonNull TextView tvTable3Title, @NonNull TextView tvTable4Title,
      @NonNull TextView tvTimeLastUpdated) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.epSignalStrength = epSignalStrength;
    this.ivSolrovoCaution = ivSolrovoCaution;
    this.ivSolrovoErrorStatus = ivSolrovoErrorStatus;
    this.ivGeneratorParametersIcon = ivGeneratorParametersIcon;
    this.ivGridParametersIcon = ivGridParametersIcon;
    this.ivMicroGridParametersIcon = ivMicroGridParametersIcon;
    this.scrollView = scrollView;
    this.table1Column1 = table1Column1;
    this.table1Column2 = table1Column2;
    this.table1Column3 = table1Column3;
    this.table1Column4 = table1Column4;
    this.table1Column5 = table1Column5;
    this.table2Column1 = table2Column1;
    this.table2Column2 = table2Column2;
    this.table2Column3 = table2Column3;
    this.table3Column1 = table3Column1;
    this.table3Column2 = table3Column2;
    this.table3Column3 = table3Column3;
    this.table4Column1 = table4Column1;
    this.table4Column2 = table4Column2;
    this.table4Column3 = table4Column3;
    this.tableGidEc2Column1 = tableGidEc2Column1;
    this.tableGidEc2Column2 = tableGidEc2Column2;
    this.tableGidEc2Column3 = tableGidEc2Column3;
    this.tableGidEc2Column4 = tableGidEc2Column4;
    this.tableGidEc2Row = tableGidEc2Row;
    this.tableLayout1 = tableLayout1;
    this.tableLayout2 = tableLayout2;
    this.tableLayout2Title = tableLayout2Title;
    this.tableLayout3 = tableLayout3;
    this.tableLayout3Title = tableLayout3Title;
    this.tableLayout4 = tableLayout4;
    this.tableLayout4Title = tableLayout4Title;
    this.tableLayoutGidEc2 = tableLayoutGidEc2;
    this.tableRow1 = tableRow1;
    this.tvDifference = tvDifference;
    this.tvSolroVo = tvSolroVo;
    this.tvSolrovoErrorStatus = tvSolrovoErrorStatus;
    this.tvEpAppVersion = tvEpAppVersion;
    this.tvEpBootLoaderVersion = tvEpBootLoaderVersion;
    this.tvEpDBM = tvEpDBM;
    this.tvEpDmirVersion = tvEpDmirVersion;
    this.tvEpSignal = tvEpSignal;
    this.tvEpState = tvEpState;
    this.tvEpZigBeeAppVersion = tvEpZigBeeAppVersion;
    this.tvEpZigbeeBootloaderVersion = tvEpZigbeeBootloaderVersion;
    this.tvGridGoodTimer = tvGridGoodTimer;
    this.tvTable2Title = tvTable2Title;
    this.tvTable3Title = tvTable3Title;
    this.tvTable4Title = tvTable4Title;
    this.tvTimeLastUpdated = tvTimeLastUpdated;
  }

  /**
   * Returns the same root that was passed to bind, typed as ConstraintLayout; it cannot be null
   * because bind only builds an instance after the root was cast successfully.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Resolves all required views below rootView and returns a binding, or throws. A
   * NullPointerException naming the resource comes from the first absent id; a ClassCastException
   * comes from a view whose class does not fit the local's declared type, or from a root that is
   * not a ConstraintLayout. Each call builds a new binding, so binding the same tree twice gives
   * two objects pointing at the same views.
   */
  @NonNull
  public static LayoutSolrovoLiveStatusBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labelled block is the single exit for failures: each null check breaks out of it,
    // skipping the return, so control falls to the throw below with id still holding the last id
    // tried. For example, if tvEpState and tvTimeLastUpdated were both absent, the walk stops at
    // tvEpState and the later lookups never run.
    missingId: {
      // id is reassigned before every lookup so that, whichever lookup fails, the error path below
      // can name it.
      id = R.id.clContainer;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.ep_signalStrength;
      StateIndicatorView epSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (epSignalStrength == null) {
        break missingId;
      }

      id = R.id.ivSolrovoCaution;
      AppCompatImageView ivSolrovoCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivSolrovoCaution == null) {
        break missingId;
      }

      id = R.id.ivSolrovoErrorStatus;
      ImageView ivSolrovoErrorStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSolrovoErrorStatus == null) {
        break missingId;
      }

      id = R.id.ivGeneratorParametersIcon;
      AppCompatImageView ivGeneratorParametersIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGeneratorParametersIcon == null) {
        break missingId;
      }

      id = R.id.ivGridParametersIcon;
      AppCompatImageView ivGridParametersIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGridParametersIcon == null) {
        break missingId;
      }

      id = R.id.ivMicroGridParametersIcon;
      AppCompatImageView ivMicroGridParametersIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMicroGridParametersIcon == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.table1Column1;
      // Column entries are fetched as plain View because the nested bind call does the column's
      // own lookups; the null check must come first so that call never receives null.
      View table1Column1 = ViewBindings.findChildViewById(rootView, id);
      if (table1Column1 == null) {
        break missingId;
      }
      // The nested binding is built at once, before the next id is looked up, so anything
      // LayoutTableLayoutColumnBinding.bind throws surfaces at this point in the walk; what it
      // does with a column lacking its inner views is decided by that class.
      LayoutTableLayoutColumnBinding binding_table1Column1 = LayoutTableLayoutColumnBinding.bind(table1Column1);

      id = R.id.table1Column2;
      View table1Column2 = ViewBindings.findChildViewById(rootView, id);
      if (table1Column2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table1Column2 = LayoutTableLayoutColumnBinding.bind(table1Column2);

      id = R.id.table1Column3;
      View table1Column3 = ViewBindings.findChildViewById(rootView, id);
      if (table1Column3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table1Column3 = LayoutTableLayoutColumnBinding.bind(table1Column3);

      id = R.id.table1Column4;
      View table1Column4 = ViewBindings.findChildViewById(rootView, id);
      if (table1Column4 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table1Column4 = LayoutTableLayoutColumnBinding.bind(table1Column4);

      id = R.id.table1Column5;
      View table1Column5 = ViewBindings.findChildViewById(rootView, id);
      if (table1Column5 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table1Column5 = LayoutTableLayoutColumnBinding.bind(table1Column5);

      id = R.id.table2Column1;
      View table2Column1 = ViewBindings.findChildViewById(rootView, id);
      if (table2Column1 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table2Column1 = LayoutTableLayoutColumnBinding.bind(table2Column1);

      id = R.id.table2Column2;
      View table2Column2 = ViewBindings.findChildViewById(rootView, id);
      if (table2Column2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table2Column2 = LayoutTableLayoutColumnBinding.bind(table2Column2);

      id = R.id.table2Column3;
      View table2Column3 = ViewBindings.findChildViewById(rootView, id);
      if (table2Column3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table2Column3 = LayoutTableLayoutColumnBinding.bind(table2Column3);

      id = R.id.table3Column1;
      View table3Column1 = ViewBindings.findChildViewById(rootView, id);
      if (table3Column1 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table3Column1 = LayoutTableLayoutColumnBinding.bind(table3Column1);

      id = R.id.table3Column2;
      View table3Column2 = ViewBindings.findChildViewById(rootView, id);
      if (table3Column2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table3Column2 = LayoutTableLayoutColumnBinding.bind(table3Column2);

      id = R.id.table3Column3;
      View table3Column3 = ViewBindings.findChildViewById(rootView, id);
      if (table3Column3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table3Column3 = LayoutTableLayoutColumnBinding.bind(table3Column3);

      id = R.id.table4Column1;
      View table4Column1 = ViewBindings.findChildViewById(rootView, id);
      if (table4Column1 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table4Column1 = LayoutTableLayoutColumnBinding.bind(table4Column1);

      id = R.id.table4Column2;
      View table4Column2 = ViewBindings.findChildViewById(rootView, id);
      if (table4Column2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table4Column2 = LayoutTableLayoutColumnBinding.bind(table4Column2);

      id = R.id.table4Column3;
      View table4Column3 = ViewBindings.findChildViewById(rootView, id);
      if (table4Column3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_table4Column3 = LayoutTableLayoutColumnBinding.bind(table4Column3);

      // From here the ids switch to the underscore form; these names must match the layout's ids
      // exactly, because the R.id constants are generated from the layout resources.
      id = R.id.table_gid_ec2_column_1;
      View tableGidEc2Column1 = ViewBindings.findChildViewById(rootView, id);
      if (tableGidEc2Column1 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableGidEc2Column1 = LayoutTableLayoutColumnBinding.bind(tableGidEc2Column1);

      id = R.id.table_gid_ec2_column_2;
      View tableGidEc2Column2 = ViewBindings.findChildViewById(rootView, id);
      if (tableGidEc2Column2 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableGidEc2Column2 = LayoutTableLayoutColumnBinding.bind(tableGidEc2Column2);

      id = R.id.table_gid_ec2_column_3;
      View tableGidEc2Column3 = ViewBindings.findChildViewById(rootView, id);
      if (tableGidEc2Column3 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableGidEc2Column3 = LayoutTableLayoutColumnBinding.bind(tableGidEc2Column3);

      id = R.id.table_gid_ec2_column_4;
      View tableGidEc2Column4 = ViewBindings.findChildViewById(rootView, id);
      if (tableGidEc2Column4 == null) {
        break missingId;
      }
      LayoutTableLayoutColumnBinding binding_tableGidEc2Column4 = LayoutTableLayoutColumnBinding.bind(tableGidEc2Column4);

      id = R.id.table_gid_ec2_row;
      TableRow tableGidEc2Row = ViewBindings.findChildViewById(rootView, id);
      if (tableGidEc2Row == null) {
        break missingId;
      }

      id = R.id.tableLayout1;
      TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout1 == null) {
        break missingId;
      }

      id = R.id.tableLayout2;
      TableLayout tableLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout2 == null) {
        break missingId;
      }

      id = R.id.tableLayout2_title;
      ConstraintLayout tableLayout2Title = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout2Title == null) {
        break missingId;
      }

      id = R.id.tableLayout3;
      TableLayout tableLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout3 == null) {
        break missingId;
      }

      id = R.id.tableLayout3_title;
      ConstraintLayout tableLayout3Title = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout3Title == null) {
        break missingId;
      }

      id = R.id.tableLayout4;
      TableLayout tableLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout4 == null) {
        break missingId;
      }

      id = R.id.tableLayout4_title;
      ConstraintLayout tableLayout4Title = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout4Title == null) {
        break missingId;
      }

      id = R.id.tableLayoutGidEc2;
      TableLayout tableLayoutGidEc2 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayoutGidEc2 == null) {
        break missingId;
      }

      id = R.id.table_row_1;
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tvDifference;
      TextView tvDifference = ViewBindings.findChildViewById(rootView, id);
      if (tvDifference == null) {
        break missingId;
      }

      id = R.id.tvSolroVo;
      TextView tvSolroVo = ViewBindings.findChildViewById(rootView, id);
      if (tvSolroVo == null) {
        break missingId;
      }

      id = R.id.tvSolrovoErrorStatus;
      TextView tvSolrovoErrorStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSolrovoErrorStatus == null) {
        break missingId;
      }

      id = R.id.tvEpAppVersion;
      TextView tvEpAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEpAppVersion == null) {
        break missingId;
      }

      id = R.id.tvEpBootLoaderVersion;
      TextView tvEpBootLoaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEpBootLoaderVersion == null) {
        break missingId;
      }

      id = R.id.tvEpDBM;
      TextView tvEpDBM = ViewBindings.findChildViewById(rootView, id);
      if (tvEpDBM == null) {
        break missingId;
      }

      id = R.id.tvEpDmirVersion;
      TextView tvEpDmirVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEpDmirVersion == null) {
        break missingId;
      }

      id = R.id.tvEpSignal;
      TextView tvEpSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvEpSignal == null) {
        break missingId;
      }

      id = R.id.tvEpState;
      TextView tvEpState = ViewBindings.findChildViewById(rootView, id);
      if (tvEpState == null) {
        break missingId;
      }

      id = R.id.tvEpZigBeeAppVersion;
      TextView tvEpZigBeeAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEpZigBeeAppVersion == null) {
        break missingId;
      }

      id = R.id.tvEpZigbeeBootloaderVersion;
      TextView tvEpZigbeeBootloaderVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEpZigbeeBootloaderVersion == null) {
        break missingId;
      }

      id = R.id.tvGridGoodTimer;
      TextView tvGridGoodTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvGridGoodTimer == null) {
        break missingId;
      }

      id = R.id.tvTable2Title;
      TextView tvTable2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTable2Title == null) {
        break missingId;
      }

      id = R.id.tvTable3Title;
      TextView tvTable3Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTable3Title == null) {
        break missingId;
      }

      id = R.id.tvTable4Title;
      TextView tvTable4Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTable4Title == null) {
        break missingId;
      }

      // tvTimeLastUpdated is the last lookup. A new required view needs its own lookup step here,
      // a field, a constructor parameter, and a matching position in the return call.
      id = R.id.tvTimeLastUpdated;
      TextView tvTimeLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLastUpdated == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The cast of rootView happens here, last,
      // so a root that is not a ConstraintLayout is detected only after the whole walk and fails
      // with ClassCastException, not the missing-view message. The argument list must follow the
      // constructor's parameter order exactly.
      return new LayoutSolrovoLiveStatusBinding((ConstraintLayout) rootView, clContainer,
          epSignalStrength, ivSolrovoCaution, ivSolrovoErrorStatus, ivGeneratorParametersIcon,
          ivGridParametersIcon, ivMicroGridParametersIcon, scrollView, binding_table1Column1,
          binding_table1Column2, binding_table1Column3, binding_table1Column4,
          binding_table1Column5, binding_table2Column1, binding_table2Column2,
          binding_table2Column3, binding_table3Column1, binding_table3Column2,
          binding_table3Column3, binding_table4Column1, binding_table4Column2,
          binding_table4Column3, binding_tableGidEc2Column1, binding_tableGidEc2Column2,
          binding_tableGidEc2Column3, binding_tableGidEc2Column4, tableGidEc2Row, tableLayout1,
          tableLayout2, tableLayout2Title, tableLayout3, tableLayout3Title, tableLayout4,
          tableLayout4Title, tableLayoutGidEc2, tableRow1, tvDifference, tvSolroVo,
          tvSolrovoErrorStatus, tvEpAppVersion, tvEpBootLoaderVersion, tvEpDBM, tvEpDmirVersion,
          tvEpSignal, tvEpState, tvEpZigBeeAppVersion, tvEpZigbeeBootloaderVersion,
          tvGridGoodTimer, tvTable2Title, tvTable3Title, tvTable4Title, tvTimeLastUpdated);
    }
    // Turns the numeric id left by the failed lookup into its full resource name in the
    // package:type/entry form, so the message points at the layout entry. For instance, a missing
    // tvGridGoodTimer is reported by that id's name rather than by its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so a caller that must cope with a layout
    // lacking these views has to catch that type around bind; nothing here returns a fallback or a
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
