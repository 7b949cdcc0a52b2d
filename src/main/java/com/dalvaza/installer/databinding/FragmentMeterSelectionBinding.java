/*
 * Wraps the view tree of the meter selection screen layout so callers reach each widget through a
 * typed final field instead of looking up IDs themselves. A caller gets an instance from inflate,
 * which builds the tree from the layout resource and hands it to bind, or calls bind directly on a
 * tree that already exists. bind resolves every required ID beneath the root in a fixed order and
 * builds the object only when all are found. The first absent ID ends the lookup with a
 * NullPointerException naming it. After that the fields never change, and getRoot returns the
 * top-level ConstraintLayout that owns them all.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Holds one reference per widget of the layout, each final and set once in the private
 * constructor, so an instance describes exactly the tree it was bound to; a newly inflated tree
 * needs a new instance from bind.
 */
public final class FragmentMeterSelectionBinding implements ViewBinding {
  /**
   * Top-level view of the bound tree, kept private and exposed only through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is non-null once a caller can see it, because bind refuses to build
   * an instance while any lookup returns null, so code using these fields need not null-check
   * them.
   */
  @NonNull
  public final TextView btnLocationChange;

  @NonNull
  public final AppCompatButton btnVerifyCt;

  @NonNull
  public final ConstraintLayout clConsumptionMeter;

  @NonNull
  public final ConstraintLayout clGeneratorMeter;

  @NonNull
  public final ConstraintLayout clMeterLocation;

  @NonNull
  public final ConstraintLayout clPhaseSelection;

  @NonNull
  public final ConstraintLayout clDorveRa;

  @NonNull
  public final ConstraintLayout clZalriZo;

  @NonNull
  public final ConstraintLayout clVerifyCT;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Unlike the other fields this is not a View but the binding of a nested layout: bind finds its
   * container by ID and wraps it with LayoutEssProgressViewBinding.bind, so the inner widgets are
   * reached through this object.
   */
  @NonNull
  public final LayoutEssProgressViewBinding solrovoFirmwareUpdateLayout;

  @NonNull
  public final ImageView ivConErrorIcon;

  @NonNull
  public final ImageView ivConNext;

  @NonNull
  public final ImageView ivGenErrorIcon;

  @NonNull
  public final ImageView ivGenNext;

  @NonNull
  public final ImageView ivProdErrorIcon;

  @NonNull
  public final ImageView ivProdNext;

  @NonNull
  public final ImageView ivStorageErrorIcon;

  @NonNull
  public final ImageView ivStorageNext;

  /**
   * Custom container type located by ID alone, so the layout must declare this class, or a
   * subclass, under that ID for the typed assignment in bind to succeed.
   */
  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout llConsumptionMeterInfo;

  @NonNull
  public final LinearLayout llGeneratorMeterInfo;

  @NonNull
  public final LinearLayout llDorveRaInfo;

  @NonNull
  public final LinearLayout llZalriZoInfo;

  @NonNull
  public final EnToolbar tbMeterConfig;

  @NonNull
  public final TextView tvCMMeterLocation;

  @NonNull
  public final TextView tvCMMeterLocationTitle;

  @NonNull
  public final AppCompatTextView tvCircuitOn;

  @NonNull
  public final TextView tvConConfigLifetime;

  @NonNull
  public final TextView tvConConfiguration;

  @NonNull
  public final TextView tvConsumptionChange;

  @NonNull
  public final TextView tvConsumptionMeter;

  @NonNull
  public final TextView tvConsumptionPhase;

  @NonNull
  public final TextView tvGenConfigLifeTime;

  @NonNull
  public final TextView tvGenConfiguration;

  @NonNull
  public final TextView tvGeneratorMeter;

  @NonNull
  public final TextView tvMeterLocation;

  @NonNull
  public final TextView tvPhaseTitle;

  @NonNull
  public final TextView tvProdConfigLifeTime;

  @NonNull
  public final TextView tvProdConfiguration;

  @NonNull
  public final TextView tvProductionChange;

  @NonNull
  public final TextView tvDorveRa;

  @NonNull
  public final TextView tvProductionPhase;

  @NonNull
  public final TextView tvStorageChange;

  @NonNull
  public final TextView tvStorageConfigLifeTime;

  @NonNull
  public final TextView tvStorageConfiguration;

  @NonNull
  public final TextView tvZalriZo;

  @NonNull
  public final TextView tvStoragePhase;

  @NonNull
  public final TextView tvVerifyCtNote;

  /**
   * The fields from here on are typed only as View, so callers wanting a subtype must cast them
   * themselves; for these, bind checks presence but not class.
   */
  @NonNull
  public final View viewDivider5;

  @NonNull
  public final View viewFour;

  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewSix;

  @NonNull
  public final View viewStorage;

  @NonNull
  public final View viewThree;

  @NonNull
  public final View viewTwo;

  /**
   * Private so that instances come only from bind, which has already proven each argument
   * non-null; adding a widget means changing the field, this parameter list, the assignments and
   * the call at the end of bind together.
   */
  private FragmentMeterSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnLocationChange, @NonNull AppCompatButton btnVerifyCt,
      @NonNull ConstraintLayout clConsumptionMeter, @NonNull ConstraintLayout clGeneratorMeter,
      @NonNull ConstraintLayout clMeterLocation, @NonNull ConstraintLayout clPhaseSelection,
      @NonNull ConstraintLayout clDorveRa, @NonNull ConstraintLayout clZalriZo,
      @NonNull ConstraintLayout clVerifyCT, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutEssProgressViewBinding solrovoFirmwareUpdateLayout,
      @NonNull ImageView ivConErrorIcon, @NonNull ImageView ivConNext,
      @NonNull ImageView ivGenErrorIcon, @NonNull ImageView ivGenNext,
      @NonNull ImageView ivProdErrorIcon, @NonNull ImageView ivProdNext,
      @NonNull ImageView ivStorageErrorIcon, @NonNull ImageView ivStorageNext,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout llConsumptionMeterInfo,
      @NonNull LinearLayout llGeneratorMeterInfo, @NonNull LinearLayout llDorveRaInfo,
      @NonNull LinearLayout llZalriZoInfo, @NonNull EnToolbar tbMeterConfig,
      @NonNull TextView tvCMMeterLocation, @NonNull TextView tvCMMeterLocationTitle,
      @NonNull AppCompatTextView tvCircuitOn, @NonNull TextView tvConConfigLifetime,
      @NonNull TextView tvConConfiguration, @NonNull TextView tvConsumptionChange,
      @NonNull TextView tvConsumptionMeter, @NonNull TextView tvConsumptionPhase,
      @NonNull TextView tvGenConfigLifeTime, @NonNull TextView tvGenConfiguration,
      @NonNull TextView tvGeneratorMeter, @NonNull TextView tvMeterLocation,
      @NonNull TextView tvPhaseTitle, @NonNull TextView tvProdConfigLifeTime,
      @NonNull TextView tvProdConfiguration, @NonNull TextView tvProductionChange,
      @NonNull TextView tvDorveRa, @NonNull TextView tvProductionPhase,
      @NonNull TextView tvStorageChange, @NonNull TextView tvStorageConfigLifeTime,
      @NonNull TextView tvStorageConfiguration, @NonNull TextView tvZalriZo,
      @NonNull TextView tvStoragePhase, @NonNull TextView tvVerifyCtNote, @NonNull View viewDivider5,
      @NonNull View viewFour, @NonNull View viewOne, @NonNull View viewSix,
      @NonNull View viewStorage, @NonNull View viewThree, @NonNull View viewTwo) {
    // Plain reference copies; nothing is re-queried or modified here, so construction has no side
    // effects on the view tree.
    this.rootView = rootView;
    this.btnLocationChange = btnLocationChange;
    this.btnVerifyCt = btnVerifyCt;
    this.clConsumptionMeter = clConsumptionMeter;
    this.clGeneratorMeter = clGeneratorMeter;
    this.clMeterLocation = clMeterLocation;
    this.clPhaseSelection = clPhaseSelection;
    this.clDorveRa = clDorveRa;
    this.clZalriZo = clZalriZo;
    this.clVerifyCT = clVerifyCT;
    this.connectionRibbonView = connectionRibbonView;
    this.solrovoFirmwareUpdateLayout = solrovoFirmwareUpdateLayout;
    this.ivConErrorIcon = ivConErrorIcon;
    this.ivConNext = ivConNext;
    this.ivGenErrorIcon = ivGenErrorIcon;
    this.ivGenNext = ivGenNext;
    this.ivProdErrorIcon = ivProdErrorIcon;
    this.ivProdNext = ivProdNext;
    this.ivStorageErrorIcon = ivStorageErrorIcon;
    this.ivStorageNext = ivStorageNext;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.llConsumptionMeterInfo = llConsumptionMeterInfo;
    this.llGeneratorMeterInfo = llGeneratorMeterInfo;
    this.llDorveRaInfo = llDorveRaInfo;
    this.llZalriZoInfo = llZalriZoInfo;
    this.tbMeterConfig = tbMeterConfig;
    this.tvCMMeterLocation = tvCMMeterLocation;
    this.tvCMMeterLocationTitle = tvCMMeterLocationTitle;
    this.tvCircuitOn = tvCircuitOn;
    this.tvConConfigLifetime = tvConConfigLifetime;
    this.tvConConfiguration = tvConConfiguration;
    this.tvConsumptionChange = tvConsumptionChange;
    this.tvConsumptionMeter = tvConsumptionMeter;
    this.tvConsumptionPhase = tvConsumptionPhase;
    this.tvGenConfigLifeTime = tvGenConfigLifeTime;
    this.tvGenConfiguration = tvGenConfiguration;
    this.tvGeneratorMeter = tvGeneratorMeter;
    this.tvMeterLocation = tvMeterLocation;
    this.tvPhaseTitle = tvPhaseTitle;
    this.tvProdConfigLifeTime = tvProdConfigLifeTime;
    this.tvProdConfiguration = tvProdConfiguration;
    this.tvProductionChange = tvProductionChange;
    this.tvDorveRa = tvDorveRa;
    this.tvProductionPhase = tvProductionPhase;
    this.tvStorageChange = tvStorageChange;
    this.tvStorageConfigLifeTime = tvStorageConfigLifeTime;
    this.tvStorageConfiguration = tvStorageConfiguration;
    this.tvZalriZo = tvZalriZo;
    this.tvStoragePhase = tvStoragePhase;
    this.tvVerifyCtNote = tvVerifyCtNote;
    this.viewDivider5 = viewDivider5;
    this.viewFour = viewFour;
    this.viewOne = viewOne;
    this.viewSix = viewSix;
    this.viewStorage = viewStorage;
    this.viewThree = viewThree;
    this.viewTwo = viewTwo;
  }

  /**
   * Returns the same root bind received, already narrowed to ConstraintLayout by the cast in bind,
   * so callers need no cast of their own.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a fresh tree from R.layout.fragment_meter_selection and binds it; when attachToParent
   * is true, parent must be non-null, because the root is then added to it with addView.
   */
  @NonNull
  public static FragmentMeterSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater derive layout parameters for the
    // root from the parent without adding it, and makes inflate return the layout's own root
    // rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_meter_selection, parent, false);
    // Attaching after inflation appends the root as the parent's last child; with false the root
    // is returned unattached and the caller decides where it goes.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes to bind, so the lookups and the ConstraintLayout cast apply
    // to this layout's tree and not to the parent's.
    return bind(root);
  }

  /**
   * Resolves each required widget under rootView and returns a binding, or throws
   * NullPointerException for the first one not found; rootView must be a ConstraintLayout,
   * otherwise the cast before construction fails with ClassCastException.
   */
  @NonNull
  public static FragmentMeterSelectionBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the ID being checked when a lookup fails can still be
    // read after the break.
    int id;
    // Labelled block used as a single exit for every failure: any break jumps past the return to
    // the error path, so success leaves only through the return inside the block.
    missingId: {
      // Each step stores the ID in id before the lookup, and that order is what makes the error
      // name the right view. For example, if the first two views are found but clConsumptionMeter
      // is absent, id still holds R.id.clConsumptionMeter at the break, and the message names that
      // resource.
      id = R.id.btnLocationChange;
      // findChildViewById is generic, so the declared variable type sets the return type; a view
      // of another class under this ID fails the assignment with ClassCastException instead of
      // yielding null.
      TextView btnLocationChange = ViewBindings.findChildViewById(rootView, id);
      if (btnLocationChange == null) {
        break missingId;
      }

      id = R.id.btnVerifyCt;
      AppCompatButton btnVerifyCt = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyCt == null) {
        break missingId;
      }

      id = R.id.clConsumptionMeter;
      ConstraintLayout clConsumptionMeter = ViewBindings.findChildViewById(rootView, id);
      if (clConsumptionMeter == null) {
        break missingId;
      }

      id = R.id.clGeneratorMeter;
      ConstraintLayout clGeneratorMeter = ViewBindings.findChildViewById(rootView, id);
      if (clGeneratorMeter == null) {
        break missingId;
      }

      id = R.id.clMeterLocation;
      ConstraintLayout clMeterLocation = ViewBindings.findChildViewById(rootView, id);
      if (clMeterLocation == null) {
        break missingId;
      }

      id = R.id.clPhaseSelection;
      ConstraintLayout clPhaseSelection = ViewBindings.findChildViewById(rootView, id);
      if (clPhaseSelection == null) {
        break missingId;
      }

      id = R.id.clDorveRa;
      ConstraintLayout clDorveRa = ViewBindings.findChildViewById(rootView, id);
      if (clDorveRa == null) {
        break missingId;
      }

      id = R.id.clZalriZo;
      ConstraintLayout clZalriZo = ViewBindings.findChildViewById(rootView, id);
      if (clZalriZo == null) {
        break missingId;
      }

      id = R.id.clVerifyCT;
      ConstraintLayout clVerifyCT = ViewBindings.findChildViewById(rootView, id);
      if (clVerifyCT == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.solrovoFirmwareUpdateLayout;
      // The included layout's container is first found as a plain View and wrapped only after it
      // passes the null check, so a missing container is reported under this layout's ID.
      View solrovoFirmwareUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (solrovoFirmwareUpdateLayout == null) {
        break missingId;
      }
      // Binding the nested layout at this point in the sequence resolves its inner widgets before
      // the remaining lookups of this layout continue.
      LayoutEssProgressViewBinding binding_solrovoFirmwareUpdateLayout = LayoutEssProgressViewBinding.bind(solrovoFirmwareUpdateLayout);

      id = R.id.ivConErrorIcon;
      ImageView ivConErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivConErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivConNext;
      ImageView ivConNext = ViewBindings.findChildViewById(rootView, id);
      if (ivConNext == null) {
        break missingId;
      }

      id = R.id.ivGenErrorIcon;
      ImageView ivGenErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGenErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivGenNext;
      ImageView ivGenNext = ViewBindings.findChildViewById(rootView, id);
      if (ivGenNext == null) {
        break missingId;
      }

      id = R.id.ivProdErrorIcon;
      ImageView ivProdErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProdErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivProdNext;
      ImageView ivProdNext = ViewBindings.findChildViewById(rootView, id);
      if (ivProdNext == null) {
        break missingId;
      }

      id = R.id.ivStorageErrorIcon;
      ImageView ivStorageErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStorageErrorIcon == null) {
        break missingId;
      }

      id = R.id.ivStorageNext;
      ImageView ivStorageNext = ViewBindings.findChildViewById(rootView, id);
      if (ivStorageNext == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.llConsumptionMeterInfo;
      LinearLayout llConsumptionMeterInfo = ViewBindings.findChildViewById(rootView, id);
      if (llConsumptionMeterInfo == null) {
        break missingId;
      }

      id = R.id.llGeneratorMeterInfo;
      LinearLayout llGeneratorMeterInfo = ViewBindings.findChildViewById(rootView, id);
      if (llGeneratorMeterInfo == null) {
        break missingId;
      }

      id = R.id.llDorveRaInfo;
      LinearLayout llDorveRaInfo = ViewBindings.findChildViewById(rootView, id);
      if (llDorveRaInfo == null) {
        break missingId;
      }

      id = R.id.llZalriZoInfo;
      LinearLayout llZalriZoInfo = ViewBindings.findChildViewById(rootView, id);
      if (llZalriZoInfo == null) {
        break missingId;
      }

      id = R.id.tbMeterConfig;
      EnToolbar tbMeterConfig = ViewBindings.findChildViewById(rootView, id);
      if (tbMeterConfig == null) {
        break missingId;
      }

      id = R.id.tvCMMeterLocation;
      TextView tvCMMeterLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvCMMeterLocation == null) {
        break missingId;
      }

      id = R.id.tvCMMeterLocationTitle;
      TextView tvCMMeterLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCMMeterLocationTitle == null) {
        break missingId;
      }

      // Requested as AppCompatTextView, narrower than the plain TextView used for the other
      // labels, so the layout must supply that class, or a subclass, under this ID.
      id = R.id.tvCircuitOn;
      AppCompatTextView tvCircuitOn = ViewBindings.findChildViewById(rootView, id);
      if (tvCircuitOn == null) {
        break missingId;
      }

      id = R.id.tvConConfigLifetime;
      TextView tvConConfigLifetime = ViewBindings.findChildViewById(rootView, id);
      if (tvConConfigLifetime == null) {
        break missingId;
      }

      id = R.id.tvConConfiguration;
      TextView tvConConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tvConConfiguration == null) {
        break missingId;
      }

      id = R.id.tvConsumptionChange;
      TextView tvConsumptionChange = ViewBindings.findChildViewById(rootView, id);
      if (tvConsumptionChange == null) {
        break missingId;
      }

      id = R.id.tvConsumptionMeter;
      TextView tvConsumptionMeter = ViewBindings.findChildViewById(rootView, id);
      if (tvConsumptionMeter == null) {
        break missingId;
      }

      id = R.id.tvConsumptionPhase;
      TextView tvConsumptionPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvConsumptionPhase == null) {
        break missingId;
      }

      id = R.id.tvGenConfigLifeTime;
      TextView tvGenConfigLifeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvGenConfigLifeTime == null) {
        break missingId;
      }

      id = R.id.tvGenConfiguration;
      TextView tvGenConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tvGenConfiguration == null) {
        break missingId;
      }

      id = R.id.tvGeneratorMeter;
      TextView tvGeneratorMeter = ViewBindings.findChildViewById(rootView, id);
      if (tvGeneratorMeter == null) {
        break missingId;
      }

      id = R.id.tvMeterLocation;
      TextView tvMeterLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvMeterLocation == null) {
        break missingId;
      }

      id = R.id.tvPhaseTitle;
      TextView tvPhaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhaseTitle == null) {
        break missingId;
      }

      id = R.id.tvProdConfigLifeTime;
      TextView tvProdConfigLifeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProdConfigLifeTime == null) {
        break missingId;
      }

      id = R.id.tvProdConfiguration;
      TextView tvProdConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tvProdConfiguration == null) {
        break missingId;
      }

      id = R.id.tvProductionChange;
      TextView tvProductionChange = ViewBindings.findChildViewById(rootView, id);
      if (tvProductionChange == null) {
        break missingId;
      }

      id = R.id.tvDorveRa;
      TextView tvDorveRa = ViewBindings.findChildViewById(rootView, id);
      if (tvDorveRa == null) {
        break missingId;
      }

      id = R.id.tvProductionPhase;
      TextView tvProductionPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvProductionPhase == null) {
        break missingId;
      }

      id = R.id.tvStorageChange;
      TextView tvStorageChange = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageChange == null) {
        break missingId;
      }

      id = R.id.tvStorageConfigLifeTime;
      TextView tvStorageConfigLifeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageConfigLifeTime == null) {
        break missingId;
      }

      id = R.id.tvStorageConfiguration;
      TextView tvStorageConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageConfiguration == null) {
        break missingId;
      }

      id = R.id.tvZalriZo;
      TextView tvZalriZo = ViewBindings.findChildViewById(rootView, id);
      if (tvZalriZo == null) {
        break missingId;
      }

      id = R.id.tvStoragePhase;
      TextView tvStoragePhase = ViewBindings.findChildViewById(rootView, id);
      if (tvStoragePhase == null) {
        break missingId;
      }

      id = R.id.tvVerifyCtNote;
      TextView tvVerifyCtNote = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyCtNote == null) {
        break missingId;
      }

      // The resource ID keeps an underscore while the local variable, parameter and field drop it,
      // so searching the layout for the field name will not find this ID.
      id = R.id.viewDivider_5;
      View viewDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider5 == null) {
        break missingId;
      }

      id = R.id.viewFour;
      View viewFour = ViewBindings.findChildViewById(rootView, id);
      if (viewFour == null) {
        break missingId;
      }

      id = R.id.viewOne;
      View viewOne = ViewBindings.findChildViewById(rootView, id);
      if (viewOne == null) {
        break missingId;
      }

      id = R.id.viewSix;
      View viewSix = ViewBindings.findChildViewById(rootView, id);
      if (viewSix == null) {
        break missingId;
      }

      id = R.id.viewStorage;
      View viewStorage = ViewBindings.findChildViewById(rootView, id);
      if (viewStorage == null) {
        break missingId;
      }

      id = R.id.viewThree;
      View viewThree = ViewBindings.findChildViewById(rootView, id);
      if (viewThree == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every earlier check passed, so no argument
      // handed to the constructor is null.
      id = R.id.viewTwo;
      View viewTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewTwo == null) {
        break missingId;
      }

      // rootView is cast only after all lookups succeed, so a root of another class gets this far
      // before failing with ClassCastException. The arguments must follow the constructor's
      // parameter order exactly, since many share a type and a swap would still compile.
      return new FragmentMeterSelectionBinding((ConstraintLayout) rootView, btnLocationChange,
          btnVerifyCt, clConsumptionMeter, clGeneratorMeter, clMeterLocation, clPhaseSelection,
          clDorveRa, clZalriZo, clVerifyCT, connectionRibbonView,
          binding_solrovoFirmwareUpdateLayout, ivConErrorIcon, ivConNext, ivGenErrorIcon, ivGenNext,
          ivProdErrorIcon, ivProdNext, ivStorageErrorIcon, ivStorageNext, layoutPullToRefresh,
          llConsumptionMeterInfo, llGeneratorMeterInfo, llDorveRaInfo, llZalriZoInfo,
          tbMeterConfig, tvCMMeterLocation, tvCMMeterLocationTitle, tvCircuitOn, tvConConfigLifetime,
          tvConConfiguration, tvConsumptionChange, tvConsumptionMeter, tvConsumptionPhase,
          tvGenConfigLifeTime, tvGenConfiguration, tvGeneratorMeter, tvMeterLocation, tvPhaseTitle,
          tvProdConfigLifeTime, tvProdConfiguration, tvProductionChange, tvDorveRa,
          tvProductionPhase, tvStorageChange, tvStorageConfigLifeTime, tvStorageConfiguration,
          tvZalriZo, tvStoragePhase, tvVerifyCtNote, viewDivider5, viewFour, viewOne, viewSix,
          viewStorage, viewThree, viewTwo);
    }
    // Reached only through a break; getResourceName turns the numeric ID left in id into its
    // package-qualified resource name, so the message names the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor inflate declares it; callers get this
    // exception instead of a binding that holds a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
