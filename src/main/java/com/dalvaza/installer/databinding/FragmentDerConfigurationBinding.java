/*
 * Gives typed access to the twenty-six child views of one configuration screen layout, plus its
 * ConstraintLayout root. inflate builds the view tree from the layout resource and passes it to
 * bind. bind looks up each required child in a fixed order, stops at the first one missing and
 * throws with that view's resource name, or else hands every view to the private constructor. The
 * instance holds only final references set once, so it stays tied to the tree it was bound to and
 * never looks views up again.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentDerConfigurationBinding implements ViewBinding {
  /**
   * The layout's root is private and exposed through getRoot, unlike the child fields, which are
   * public.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field has the exact widget type that its lookup in bind assigns to. Changing a type here
   * without changing the layout's element type causes a ClassCastException when bind runs.
   */
  @NonNull
  public final Button btSave;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final AppCompatImageView ivPortHelp;

  @NonNull
  public final AppCompatImageView ivSystemConfigHelp;

  @NonNull
  public final ConstraintLayout layoutRvEncharges;

  @NonNull
  public final ConstraintLayout layoutSystemConfig;

  @NonNull
  public final ConstraintLayout llBatteryInfo;

  @NonNull
  public final ConstraintLayout llCurrentInfo;

  @NonNull
  public final RecyclerView rvCurrentData;

  @NonNull
  public final RecyclerView rvEncharges;

  /**
   * bind finds this view through an id constant from a library R class rather than the app's own;
   * see the lookup there.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EnToolbar tbDerConfiguration;

  @NonNull
  public final AppCompatTextView tvBattery;

  @NonNull
  public final AppCompatTextView tvBatteryPort;

  @NonNull
  public final TextView tvConnectPortLink;

  @NonNull
  public final TextView tvCurrentInfo;

  @NonNull
  public final AppCompatTextView tvDerPort;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvExisting;

  @NonNull
  public final AppCompatTextView tvRecommended;

  @NonNull
  public final AppCompatTextView tvSelectPortHeading;

  @NonNull
  public final TextView tvSelectPortInfo;

  @NonNull
  public final AppCompatTextView tvSystemConfigHeading;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDividerCurrent;

  @NonNull
  public final View viewDividerPort;

  /**
   * Called only from bind, with each view already checked for null. Many parameters share
   * AppCompatTextView, TextView or View, so reordering them here or at the call site would still
   * compile but put views in the wrong fields.
   */
  private FragmentDerConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btSave, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull AppCompatImageView ivPortHelp, @NonNull AppCompatImageView ivSystemConfigHelp,
      @NonNull ConstraintLayout layoutRvEncharges, @NonNull ConstraintLayout layoutSystemConfig,
      @NonNull ConstraintLayout llBatteryInfo, @NonNull ConstraintLayout llCurrentInfo,
      @NonNull RecyclerView rvCurrentData, @NonNull RecyclerView rvEncharges,
      @NonNull ScrollView scrollView, @NonNull EnToolbar tbDerConfiguration,
      @NonNull AppCompatTextView tvBattery, @NonNull AppCompatTextView tvBatteryPort,
      @NonNull TextView tvConnectPortLink, @NonNull TextView tvCurrentInfo,
      @NonNull AppCompatTextView tvDerPort, @NonNull AppCompatTextView tvEmpty,
      @NonNull AppCompatTextView tvExisting, @NonNull AppCompatTextView tvRecommended,
      @NonNull AppCompatTextView tvSelectPortHeading, @NonNull TextView tvSelectPortInfo,
      @NonNull AppCompatTextView tvSystemConfigHeading, @NonNull View viewDivider,
      @NonNull View viewDividerCurrent, @NonNull View viewDividerPort) {
    this.rootView = rootView;
    this.btSave = btSave;
    this.connectionRibbonView = connectionRibbonView;
    this.ivPortHelp = ivPortHelp;
    this.ivSystemConfigHelp = ivSystemConfigHelp;
    this.layoutRvEncharges = layoutRvEncharges;
    this.layoutSystemConfig = layoutSystemConfig;
    this.llBatteryInfo = llBatteryInfo;
    this.llCurrentInfo = llCurrentInfo;
    this.rvCurrentData = rvCurrentData;
    this.rvEncharges = rvEncharges;
    this.scrollView = scrollView;
    this.tbDerConfiguration = tbDerConfiguration;
    this.tvBattery = tvBattery;
    this.tvBatteryPort = tvBatteryPort;
    this.tvConnectPortLink = tvConnectPortLink;
    this.tvCurrentInfo = tvCurrentInfo;
    this.tvDerPort = tvDerPort;
    this.tvEmpty = tvEmpty;
    this.tvExisting = tvExisting;
    this.tvRecommended = tvRecommended;
    this.tvSelectPortHeading = tvSelectPortHeading;
    this.tvSelectPortInfo = tvSelectPortInfo;
    this.tvSystemConfigHeading = tvSystemConfigHeading;
    this.viewDivider = viewDivider;
    this.viewDividerCurrent = viewDividerCurrent;
    this.viewDividerPort = viewDividerPort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentDerConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params for the root.
    // Attaching is left to the addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_der_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Going through bind gives a freshly inflated tree the same missing-view checks as one
    // inflated elsewhere.
    return bind(root);
  }

  @NonNull
  public static FragmentDerConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // Every step stores the id before searching, so a break out of this labelled block leaves id
    // holding the view that was not found. The checks run in field order and only the first
    // failure is reported; a layout lacking both ivPortHelp and tvEmpty reports ivPortHelp.
    missingId: {
      id = R.id.btSave;
      // findChildViewById searches the descendants of rootView and returns null when none has this
      // id. Assigning the result to the typed local casts it.
      Button btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.ivPortHelp;
      AppCompatImageView ivPortHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivPortHelp == null) {
        break missingId;
      }

      id = R.id.ivSystemConfigHelp;
      AppCompatImageView ivSystemConfigHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemConfigHelp == null) {
        break missingId;
      }

      id = R.id.layoutRvEncharges;
      ConstraintLayout layoutRvEncharges = ViewBindings.findChildViewById(rootView, id);
      if (layoutRvEncharges == null) {
        break missingId;
      }

      id = R.id.layoutSystemConfig;
      ConstraintLayout layoutSystemConfig = ViewBindings.findChildViewById(rootView, id);
      if (layoutSystemConfig == null) {
        break missingId;
      }

      id = R.id.llBatteryInfo;
      ConstraintLayout llBatteryInfo = ViewBindings.findChildViewById(rootView, id);
      if (llBatteryInfo == null) {
        break missingId;
      }

      id = R.id.llCurrentInfo;
      ConstraintLayout llCurrentInfo = ViewBindings.findChildViewById(rootView, id);
      if (llCurrentInfo == null) {
        break missingId;
      }

      id = R.id.rvCurrentData;
      RecyclerView rvCurrentData = ViewBindings.findChildViewById(rootView, id);
      if (rvCurrentData == null) {
        break missingId;
      }

      id = R.id.rvEncharges;
      RecyclerView rvEncharges = ViewBindings.findChildViewById(rootView, id);
      if (rvEncharges == null) {
        break missingId;
      }

      // Unlike the other lookups, this id comes from the androidx.transition R class, so it
      // matches whichever view in the layout carries that constant's value.
      id = androidx.transition.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tbDerConfiguration;
      EnToolbar tbDerConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tbDerConfiguration == null) {
        break missingId;
      }

      id = R.id.tvBattery;
      AppCompatTextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tvBatteryPort;
      AppCompatTextView tvBatteryPort = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryPort == null) {
        break missingId;
      }

      id = R.id.tvConnectPortLink;
      TextView tvConnectPortLink = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectPortLink == null) {
        break missingId;
      }

      id = R.id.tvCurrentInfo;
      TextView tvCurrentInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInfo == null) {
        break missingId;
      }

      id = R.id.tvDerPort;
      AppCompatTextView tvDerPort = ViewBindings.findChildViewById(rootView, id);
      if (tvDerPort == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvExisting;
      AppCompatTextView tvExisting = ViewBindings.findChildViewById(rootView, id);
      if (tvExisting == null) {
        break missingId;
      }

      id = R.id.tvRecommended;
      AppCompatTextView tvRecommended = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommended == null) {
        break missingId;
      }

      id = R.id.tvSelectPortHeading;
      AppCompatTextView tvSelectPortHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectPortHeading == null) {
        break missingId;
      }

      id = R.id.tvSelectPortInfo;
      TextView tvSelectPortInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectPortInfo == null) {
        break missingId;
      }

      id = R.id.tvSystemConfigHeading;
      AppCompatTextView tvSystemConfigHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemConfigHeading == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.viewDividerCurrent;
      View viewDividerCurrent = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerCurrent == null) {
        break missingId;
      }

      id = R.id.viewDividerPort;
      // This is the last check. A new required view needs a step like this before the constructor
      // call, plus a matching parameter and field.
      View viewDividerPort = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerPort == null) {
        break missingId;
      }

      // This is reached only after all twenty-six lookups succeed. The cast throws
      // ClassCastException if the root of the tree is not a ConstraintLayout.
      return new FragmentDerConfigurationBinding((ConstraintLayout) rootView, btSave,
          connectionRibbonView, ivPortHelp, ivSystemConfigHelp, layoutRvEncharges,
          layoutSystemConfig, llBatteryInfo, llCurrentInfo, rvCurrentData, rvEncharges, scrollView,
          tbDerConfiguration, tvBattery, tvBatteryPort, tvConnectPortLink, tvCurrentInfo, tvDerPort,
          tvEmpty, tvExisting, tvRecommended, tvSelectPortHeading, tvSelectPortInfo,
          tvSystemConfigHeading, viewDivider, viewDividerCurrent, viewDividerPort);
    }
    // Code after the block runs only after a break, since the block otherwise returns. It converts
    // the failed step's id into a name of the form package:id/entry, so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
