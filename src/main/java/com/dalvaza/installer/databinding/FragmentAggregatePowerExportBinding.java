/*
 * Gives typed access to the views of the fragment_aggregate_power_export layout. inflate creates
 * the layout and passes its root to bind. bind resolves nine required children by id and casts the
 * root itself to serve as containerAggPowerLimit. Binding stops at the first missing child with a
 * NullPointerException that names it. No child layout here is wrapped in a nested binding, so
 * every field is a direct view reference.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * BindingClass for fragment_aggregate_power_export.xml
 */
public final class FragmentAggregatePowerExportBinding implements ViewBinding {
  /**
   * The same object as containerAggPowerLimit, since bind derives both from one cast of the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View aggLimitBackground;

  @NonNull
  public final AppCompatImageView aggPowerLimitHelp;

  @NonNull
  public final Button btDone;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ConstraintLayout containerAggPowerLimit;

  @NonNull
  public final AppCompatEditText etAggPowerLimit;

  @NonNull
  public final ConstraintLayout llAggPowerLimit;

  @NonNull
  public final EnToolbar tbAggPowerLimit;

  @NonNull
  public final TextView tvAggPowerLimit;

  @NonNull
  public final AppCompatTextView tvMainAggPowerLimit;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null
   * before storing it.
   */
  private FragmentAggregatePowerExportBinding(@NonNull ConstraintLayout rootView,
      @NonNull View aggLimitBackground, @NonNull AppCompatImageView aggPowerLimitHelp,
      @NonNull Button btDone, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout containerAggPowerLimit, @NonNull AppCompatEditText etAggPowerLimit,
      @NonNull ConstraintLayout llAggPowerLimit, @NonNull EnToolbar tbAggPowerLimit,
      @NonNull TextView tvAggPowerLimit, @NonNull AppCompatTextView tvMainAggPowerLimit) {
    this.rootView = rootView;
    this.aggLimitBackground = aggLimitBackground;
    this.aggPowerLimitHelp = aggPowerLimitHelp;
    this.btDone = btDone;
    this.connectionRibbonView = connectionRibbonView;
    this.containerAggPowerLimit = containerAggPowerLimit;
    this.etAggPowerLimit = etAggPowerLimit;
    this.llAggPowerLimit = llAggPowerLimit;
    this.tbAggPowerLimit = tbAggPowerLimit;
    this.tvAggPowerLimit = tvAggPowerLimit;
    this.tvMainAggPowerLimit = tvMainAggPowerLimit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, then adds the root itself, so the binding wraps the layout root rather than
   * the parent. A true attachToParent with a null parent makes addView throw.
   */
  @NonNull
  public static FragmentAggregatePowerExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_aggregate_power_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order, except the root cast is slotted in after connectionRibbonView. The
   * id variable therefore names the last lookup attempted when the block is left early.
   */
  @NonNull
  public static FragmentAggregatePowerExportBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.agg_limit_background;
      View aggLimitBackground = ViewBindings.findChildViewById(rootView, id);
      if (aggLimitBackground == null) {
        break missingId;
      }

      id = R.id.agg_power_limit_help;
      AppCompatImageView aggPowerLimitHelp = ViewBindings.findChildViewById(rootView, id);
      if (aggPowerLimitHelp == null) {
        break missingId;
      }

      id = R.id.bt_done;
      Button btDone = ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // containerAggPowerLimit is the root, so it is cast rather than found. Because this cast
      // comes after four lookups, a missing earlier child is reported before a wrong root type can
      // raise a ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.et_agg_power_limit;
      AppCompatEditText etAggPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (etAggPowerLimit == null) {
        break missingId;
      }

      id = R.id.llAggPowerLimit;
      ConstraintLayout llAggPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (llAggPowerLimit == null) {
        break missingId;
      }

      id = R.id.tb_agg_power_limit;
      EnToolbar tbAggPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (tbAggPowerLimit == null) {
        break missingId;
      }

      id = R.id.tv_agg_power_limit;
      TextView tvAggPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvAggPowerLimit == null) {
        break missingId;
      }

      id = R.id.tv_main_agg_power_limit;
      AppCompatTextView tvMainAggPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvMainAggPowerLimit == null) {
        break missingId;
      }

      // constraintLayout fills the containerAggPowerLimit slot, and the first argument casts the
      // same view again for the private root field.
      return new FragmentAggregatePowerExportBinding((ConstraintLayout) rootView,
          aggLimitBackground, aggPowerLimitHelp, btDone, connectionRibbonView, constraintLayout,
          etAggPowerLimit, llAggPowerLimit, tbAggPowerLimit, tvAggPowerLimit, tvMainAggPowerLimit);
    }
    // Example: if bt_done is absent, the break happens while id still equals R.id.bt_done. That
    // name is reported, and no later lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
