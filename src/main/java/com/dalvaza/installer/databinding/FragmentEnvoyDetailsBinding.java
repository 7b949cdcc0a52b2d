/*
 * Wraps the views of the fragment_envoy_details layout in one object, so callers reach each widget
 * through a typed, non-null final field instead of repeated id lookups. inflate builds the view
 * tree and hands its root to bind. bind looks up every required child id in a fixed order and
 * wraps the two included layouts in their own bindings. It then passes all results to the private
 * constructor, which stores them once. If any id is absent, bind stops at the first one and throws
 * a NullPointerException naming that id, so a binding never exists with a missing view.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Instances are built only through inflate or bind. All fields are final and set in the
 * constructor, so a binding always reflects the one view tree it was bound to. Re-inflating the
 * layout needs a new binding.
 */
public final class FragmentEnvoyDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the view it receives to ConstraintLayout
   * only after every child lookup succeeds, so a layout whose root is another class fails with a
   * ClassCastException rather than the missing-view message.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is non-null once construction finishes, because bind refuses to call
   * the constructor while any lookup result is null. Callers can use them without null checks.
   */
  @NonNull
  public final AppCompatButton btCanScan;

  @NonNull
  public final AppCompatButton btDeleteEnvoy;

  @NonNull
  public final AppCompatButton btnPlcAction;

  @NonNull
  public final AppCompatButton btnPowerProductionLimit;

  @NonNull
  public final ConstraintLayout canScanContainer;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Divider fields are typed as plain View, so any view class carrying this id satisfies the
   * lookup; no narrower type is enforced for them.
   */
  @NonNull
  public final View dividerCanScan;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerPlcNoise;

  @NonNull
  public final View dividerPlcScan;

  @NonNull
  public final View dividerPowerLimit;

  @NonNull
  public final View dividerProductionAndConsumption;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final ConstraintLayout envoyRebootLayout;

  /**
   * Typed as AppCompatImageView, so the view with this id must be that class or a subclass, or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivNext;

  /**
   * Held as a nested binding rather than a View. The included layout's own widgets are reached
   * through this object's fields, and its root view is what bind found under the include id.
   */
  @NonNull
  public final LayoutTitleSubtitleButtonBinding layoutChangeZalleRio;

  /**
   * Also a nested binding, built from the view found under the layoutPLCScan id, kept separate
   * from the tvPlcScan and btnPlcAction views that this class binds directly.
   */
  @NonNull
  public final LayoutPlcScanButtonBinding layoutPLCScan;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final LinearLayoutCompat llPowerProduction;

  /**
   * A ConstraintLayout Group, which applies visibility changes to the set of widgets it
   * references. Toggling it affects those widgets together, not just one view.
   */
  @NonNull
  public final Group powerLimitGroup;

  @NonNull
  public final ConstraintLayout powerLimitingContainer;

  @NonNull
  public final ProgressBar powerProdProgressbar;

  @NonNull
  public final AppCompatButton rebootButton;

  @NonNull
  public final AppCompatTextView rebootHeaderTv;

  @NonNull
  public final AppCompatTextView rebootInfoTv;

  @NonNull
  public final ConstraintLayout rlConnectivityContainer;

  @NonNull
  public final ConstraintLayout rlConsumptionContainer;

  @NonNull
  public final ConstraintLayout rlPowerProductionContainer;

  @NonNull
  public final ConstraintLayout rlProductionContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwitchCompat switchPowerProd;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final AppCompatTextView tvCanScan;

  @NonNull
  public final AppCompatTextView tvCanScanDescription;

  @NonNull
  public final AppCompatTextView tvCanScanHint;

  @NonNull
  public final AppCompatTextView tvConCategory;

  @NonNull
  public final AppCompatTextView tvConLifeTime;

  @NonNull
  public final AppCompatTextView tvConToday;

  @NonNull
  public final AppCompatTextView tvConnectivity;

  @NonNull
  public final AppCompatTextView tvConnectivityTitle;

  /**
   * Bound under its own id, separate from tvlastReport further down. The two names differ only in
   * case and suffix, so editing code must pick the intended one.
   */
  @NonNull
  public final AppCompatTextView tvLastReported;

  @NonNull
  public final AppCompatTextView tvPlcHint;

  @NonNull
  public final AppCompatTextView tvPlcNoise;

  @NonNull
  public final AppCompatTextView tvPlcScan;

  @NonNull
  public final AppCompatTextView tvPlcScanDescription;

  @NonNull
  public final AppCompatTextView tvPlcScanHint;

  @NonNull
  public final AppCompatTextView tvPlcScanInstruction;

  @NonNull
  public final AppCompatTextView tvPowerLimiting;

  @NonNull
  public final AppCompatTextView tvPowerProduction;

  @NonNull
  public final AppCompatTextView tvPowerProductionEnabled;

  @NonNull
  public final AppCompatTextView tvPowerProductionLimiting;

  @NonNull
  public final AppCompatTextView tvPpApModeHint;

  @NonNull
  public final AppCompatTextView tvProdLifeTime;

  @NonNull
  public final AppCompatTextView tvProdToday;

  @NonNull
  public final AppCompatTextView tvProduction;

  /**
   * Distinct from tvLastReported; both are required, and both must exist in the layout for bind to
   * succeed.
   */
  @NonNull
  public final AppCompatTextView tvlastReport;

  /**
   * Only bind calls this, after every lookup has returned non-null. The parameter order must match
   * the argument list in bind exactly. Most parameters share the type AppCompatTextView, View or
   * ConstraintLayout, so swapping two of them compiles and silently wires the wrong widget to a
   * field.
   */
  private FragmentEnvoyDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btCanScan, @NonNull AppCompatButton btDeleteEnvoy,
      @NonNull AppCompatButton btnPlcAction, @NonNull AppCompatButton btnPowerProductionLimit,
      @NonNull ConstraintLayout canScanContainer,
      @NonNull ConnectionRibbonView connectionRibbonView, @NonNull View dividerCanScan,
      @NonNull View dividerFour, @NonNull View dividerOne, @NonNull View dividerPlcNoise,
      @NonNull View dividerPlcScan, @NonNull View dividerPowerLimit,
      @NonNull View dividerProductionAndConsumption, @NonNull View dividerTwo,
      @NonNull ConstraintLayout envoyRebootLayout, @NonNull AppCompatImageView ivNext,
      @NonNull LayoutTitleSubtitleButtonBinding layoutChangeZalleRio,
      @NonNull LayoutPlcScanButtonBinding layoutPLCScan,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llItemContainer, @NonNull LinearLayoutCompat llPowerProduction,
      @NonNull Group powerLimitGroup, @NonNull ConstraintLayout powerLimitingContainer,
      @NonNull ProgressBar powerProdProgressbar, @NonNull AppCompatButton rebootButton,
      @NonNull AppCompatTextView rebootHeaderTv, @NonNull AppCompatTextView rebootInfoTv,
      @NonNull ConstraintLayout rlConnectivityContainer,
      @NonNull ConstraintLayout rlConsumptionContainer,
      @NonNull ConstraintLayout rlPowerProductionContainer,
      @NonNull ConstraintLayout rlProductionContainer, @NonNull ScrollView scrollView,
      @NonNull SwitchCompat switchPowerProd, @NonNull EnToolbar tbHome,
      @NonNull AppCompatTextView tvCanScan, @NonNull AppCompatTextView tvCanScanDescription,
      @NonNull AppCompatTextView tvCanScanHint, @NonNull AppCompatTextView tvConCategory,
      @NonNull AppCompatTextView tvConLifeTime, @NonNull AppCompatTextView tvConToday,
      @NonNull AppCompatTextView tvConnectivity, @NonNull AppCompatTextView tvConnectivityTitle,
      @NonNull AppCompatTextView tvLastReported, @NonNull AppCompatTextView tvPlcHint,
      @NonNull AppCompatTextView tvPlcNoise, @NonNull AppCompatTextView tvPlcScan,
      @NonNull AppCompatTextView tvPlcScanDescription, @NonNull AppCompatTextView tvPlcScanHint,
      @NonNull AppCompatTextView tvPlcScanInstruction, @NonNull AppCompatTextView tvPowerLimiting,
      @NonNull AppCompatTextView tvPowerProduction,
      @NonNull AppCompatTextView tvPowerProductionEnabled,
      @NonNull AppCompatTextView tvPowerProductionLimiting,
      @NonNull AppCompatTextView tvPpApModeHint, @NonNull AppCompatTextView tvProdLifeTime,
      @NonNull AppCompatTextView tvProdToday, @NonNull AppCompatTextView tvProduction,
      @NonNull AppCompatTextView tvlastReport) {
    // Assignments run in declaration order. Nothing here reads another field, so the order carries
    // no dependency; each field simply keeps its matching argument.
    this.rootView = rootView;
    this.btCanScan = btCanScan;
    this.btDeleteEnvoy = btDeleteEnvoy;
    this.btnPlcAction = btnPlcAction;
    this.btnPowerProductionLimit = btnPowerProductionLimit;
    this.canScanContainer = canScanContainer;
    this.connectionRibbonView = connectionRibbonView;
    this.dividerCanScan = dividerCanScan;
    this.dividerFour = dividerFour;
    this.dividerOne = dividerOne;
    this.dividerPlcNoise = dividerPlcNoise;
    this.dividerPlcScan = dividerPlcScan;
    this.dividerPowerLimit = dividerPowerLimit;
    this.dividerProductionAndConsumption = dividerProductionAndConsumption;
    this.dividerTwo = dividerTwo;
    this.envoyRebootLayout = envoyRebootLayout;
    this.ivNext = ivNext;
    this.layoutChangeZalleRio = layoutChangeZalleRio;
    this.layoutPLCScan = layoutPLCScan;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.llItemContainer = llItemContainer;
    this.llPowerProduction = llPowerProduction;
    this.powerLimitGroup = powerLimitGroup;
    this.powerLimitingContainer = powerLimitingContainer;
    this.powerProdProgressbar = powerProdProgressbar;
    this.rebootButton = rebootButton;
    this.rebootHeaderTv = rebootHeaderTv;
    this.rebootInfoTv = rebootInfoTv;
    this.rlConnectivityContainer = rlConnectivityContainer;
    this.rlConsumptionContainer = rlConsumptionContainer;
    this.rlPowerProductionContainer = rlPowerProductionContainer;
    this.rlProductionContainer = rlProductionContainer;
    this.scrollView = scrollView;
    this.switchPowerProd = switchPowerProd;
    this.tbHome = tbHome;
    this.tvCanScan = tvCanScan;
    this.tvCanScanDescription = tvCanScanDescription;
    this.tvCanScanHint = tvCanScanHint;
    this.tvConCategory = tvConCategory;
    this.tvConLifeTime = tvConLifeTime;
    this.tvConToday = tvConToday;
    this.tvConnectivity = tvConnectivity;
    this.tvConnectivityTitle = tvConnectivityTitle;
    this.tvLastReported = tvLastReported;
    this.tvPlcHint = tvPlcHint;
    this.tvPlcNoise = tvPlcNoise;
    this.tvPlcScan = tvPlcScan;
    this.tvPlcScanDescription = tvPlcScanDescription;
    this.tvPlcScanHint = tvPlcScanHint;
    this.tvPlcScanInstruction = tvPlcScanInstruction;
    this.tvPowerLimiting = tvPowerLimiting;
    this.tvPowerProduction = tvPowerProduction;
    this.tvPowerProductionEnabled = tvPowerProductionEnabled;
    this.tvPowerProductionLimiting = tvPowerProductionLimiting;
    this.tvPpApModeHint = tvPpApModeHint;
    this.tvProdLifeTime = tvProdLifeTime;
    this.tvProdToday = tvProdToday;
    this.tvProduction = tvProduction;
    this.tvlastReport = tvlastReport;
  }

  /**
   * Returns the same ConstraintLayout object that bind received, not a new view. After inflate it
   * is the inflated layout root, whether or not it was added to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent, when given, supplies layout parameters for the root during inflation. Attaching is
   * done by hand afterwards, so bind always receives the layout's own root. When attachToParent is
   * true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static FragmentEnvoyDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the layout's root view. With true it would return
    // the parent instead, which bind would then search and cast, binding the wrong tree.
    View root = inflater.inflate(R.layout.fragment_envoy_details, parent, false);
    if (attachToParent) {
      // The root is added before bind runs. If bind then throws for a missing id, the root stays
      // attached to the parent even though no binding is returned.
      parent.addView(root);
    }
    // The result of inflate is exactly the result of bind on the fresh root, so both entry points
    // share the same lookup rules and failure message.
    return bind(root);
  }

  /**
   * Works on any view tree whose descendants carry all the required ids, not only one produced by
   * inflate. It searches under rootView for each id in turn and assigns each result to a local of
   * the field's type. For these locals a view of an unexpected class under a correct id surfaces
   * as a ClassCastException, while the divider and include locals, typed as plain View, accept any
   * class. A null result jumps straight to the error path, so later ids are not checked.
   */
  @NonNull
  public static FragmentEnvoyDetailsBinding bind(@NonNull View rootView) {
    // Each id is stored before its lookup so a missing view can be named in the exception.
    int id;
    // The labeled block holds the whole success path, which returns from inside it. Code after the
    // block runs only when a break leaves it, and at that moment id still holds the id that just
    // came back null.
    missingId: {
      // Lookup order follows the fields' order. If several views are missing, only the earliest
      // one in this sequence is reported. For example, with both btCanScan and tvProduction
      // absent, the message names btCanScan.
      id = R.id.btCanScan;
      // The lookup result is cast to the local's declared type on assignment. A view of an
      // unrelated class under this id therefore fails here with a ClassCastException, not with the
      // missing-view message.
      AppCompatButton btCanScan = ViewBindings.findChildViewById(rootView, id);
      if (btCanScan == null) {
        break missingId;
      }

      id = R.id.btDeleteEnvoy;
      AppCompatButton btDeleteEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteEnvoy == null) {
        break missingId;
      }

      id = R.id.btnPlcAction;
      AppCompatButton btnPlcAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPlcAction == null) {
        break missingId;
      }

      id = R.id.btnPowerProductionLimit;
      AppCompatButton btnPowerProductionLimit = ViewBindings.findChildViewById(rootView, id);
      if (btnPowerProductionLimit == null) {
        break missingId;
      }

      id = R.id.canScanContainer;
      ConstraintLayout canScanContainer = ViewBindings.findChildViewById(rootView, id);
      if (canScanContainer == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // Dividers are checked like every other view. Removing one from the layout makes bind fail
      // even though the field is only a plain View.
      id = R.id.dividerCanScan;
      View dividerCanScan = ViewBindings.findChildViewById(rootView, id);
      if (dividerCanScan == null) {
        break missingId;
      }

      id = R.id.dividerFour;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = R.id.dividerOne;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.dividerPlcNoise;
      View dividerPlcNoise = ViewBindings.findChildViewById(rootView, id);
      if (dividerPlcNoise == null) {
        break missingId;
      }

      id = R.id.dividerPlcScan;
      View dividerPlcScan = ViewBindings.findChildViewById(rootView, id);
      if (dividerPlcScan == null) {
        break missingId;
      }

      id = R.id.dividerPowerLimit;
      View dividerPowerLimit = ViewBindings.findChildViewById(rootView, id);
      if (dividerPowerLimit == null) {
        break missingId;
      }

      id = R.id.dividerProductionAndConsumption;
      View dividerProductionAndConsumption = ViewBindings.findChildViewById(rootView, id);
      if (dividerProductionAndConsumption == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.envoyRebootLayout;
      ConstraintLayout envoyRebootLayout = ViewBindings.findChildViewById(rootView, id);
      if (envoyRebootLayout == null) {
        break missingId;
      }

      id = R.id.ivNext;
      AppCompatImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.layoutChangeZalleRio;
      // An included layout is first found as a plain View under its include id, then wrapped by
      // its own binding, so two sets of ids must be present: the include id here and the ids that
      // binding needs inside it.
      View layoutChangeZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeZalleRio == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates out of this method unchanged, bypassing
      // the missingId message below. The included layout is wrapped before the remaining outer ids
      // are checked.
      LayoutTitleSubtitleButtonBinding binding_layoutChangeZalleRio = LayoutTitleSubtitleButtonBinding.bind(layoutChangeZalleRio);

      id = R.id.layoutPLCScan;
      // Same two-step handling as layoutChangeZalleRio: find the include root, break if absent,
      // then bind it.
      View layoutPLCScan = ViewBindings.findChildViewById(rootView, id);
      if (layoutPLCScan == null) {
        break missingId;
      }
      // Runs after the first include has been wrapped. A failure inside the first include
      // therefore stops the method before this one is examined.
      LayoutPlcScanButtonBinding binding_layoutPLCScan = LayoutPlcScanButtonBinding.bind(layoutPLCScan);

      id = R.id.layoutPullToRefresh;
      // ReloadFrameLayout is a project class. The view under this id must be that class or a
      // subclass for the assignment to succeed.
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.llPowerProduction;
      // Typed as LinearLayoutCompat, unlike linearLayout2 and llItemContainer, which are plain
      // LinearLayout. Changing one of these tags in the layout means changing the matching type
      // here and in the field and constructor.
      LinearLayoutCompat llPowerProduction = ViewBindings.findChildViewById(rootView, id);
      if (llPowerProduction == null) {
        break missingId;
      }

      id = R.id.powerLimitGroup;
      // A Group is looked up like any child view. If the layout drops the group element, bind
      // fails here even when every widget the group referenced is still present.
      Group powerLimitGroup = ViewBindings.findChildViewById(rootView, id);
      if (powerLimitGroup == null) {
        break missingId;
      }

      id = R.id.powerLimitingContainer;
      ConstraintLayout powerLimitingContainer = ViewBindings.findChildViewById(rootView, id);
      if (powerLimitingContainer == null) {
        break missingId;
      }

      id = R.id.powerProdProgressbar;
      ProgressBar powerProdProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (powerProdProgressbar == null) {
        break missingId;
      }

      id = R.id.rebootButton;
      AppCompatButton rebootButton = ViewBindings.findChildViewById(rootView, id);
      if (rebootButton == null) {
        break missingId;
      }

      id = R.id.rebootHeaderTv;
      AppCompatTextView rebootHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (rebootHeaderTv == null) {
        break missingId;
      }

      id = R.id.rebootInfoTv;
      AppCompatTextView rebootInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (rebootInfoTv == null) {
        break missingId;
      }

      id = R.id.rlConnectivityContainer;
      ConstraintLayout rlConnectivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlConnectivityContainer == null) {
        break missingId;
      }

      id = R.id.rlConsumptionContainer;
      ConstraintLayout rlConsumptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlConsumptionContainer == null) {
        break missingId;
      }

      id = R.id.rlPowerProductionContainer;
      ConstraintLayout rlPowerProductionContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlPowerProductionContainer == null) {
        break missingId;
      }

      id = R.id.rlProductionContainer;
      ConstraintLayout rlProductionContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlProductionContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.switchPowerProd;
      SwitchCompat switchPowerProd = ViewBindings.findChildViewById(rootView, id);
      if (switchPowerProd == null) {
        break missingId;
      }

      id = R.id.tbHome;
      // EnToolbar is a project class. As with other typed lookups, the view under this id must be
      // an instance of it.
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.tvCanScan;
      AppCompatTextView tvCanScan = ViewBindings.findChildViewById(rootView, id);
      if (tvCanScan == null) {
        break missingId;
      }

      id = R.id.tvCanScanDescription;
      AppCompatTextView tvCanScanDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvCanScanDescription == null) {
        break missingId;
      }

      id = R.id.tvCanScanHint;
      AppCompatTextView tvCanScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCanScanHint == null) {
        break missingId;
      }

      id = R.id.tvConCategory;
      AppCompatTextView tvConCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvConCategory == null) {
        break missingId;
      }

      id = R.id.tvConLifeTime;
      AppCompatTextView tvConLifeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvConLifeTime == null) {
        break missingId;
      }

      id = R.id.tvConToday;
      AppCompatTextView tvConToday = ViewBindings.findChildViewById(rootView, id);
      if (tvConToday == null) {
        break missingId;
      }

      id = R.id.tvConnectivity;
      AppCompatTextView tvConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivity == null) {
        break missingId;
      }

      id = R.id.tvConnectivityTitle;
      AppCompatTextView tvConnectivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectivityTitle == null) {
        break missingId;
      }

      id = R.id.tvLastReported;
      AppCompatTextView tvLastReported = ViewBindings.findChildViewById(rootView, id);
      if (tvLastReported == null) {
        break missingId;
      }

      id = R.id.tvPlcHint;
      AppCompatTextView tvPlcHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcHint == null) {
        break missingId;
      }

      id = R.id.tvPlcNoise;
      AppCompatTextView tvPlcNoise = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcNoise == null) {
        break missingId;
      }

      id = R.id.tvPlcScan;
      AppCompatTextView tvPlcScan = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcScan == null) {
        break missingId;
      }

      id = R.id.tvPlcScanDescription;
      AppCompatTextView tvPlcScanDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcScanDescription == null) {
        break missingId;
      }

      id = R.id.tvPlcScanHint;
      AppCompatTextView tvPlcScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcScanHint == null) {
        break missingId;
      }

      id = R.id.tvPlcScanInstruction;
      AppCompatTextView tvPlcScanInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvPlcScanInstruction == null) {
        break missingId;
      }

      id = R.id.tvPowerLimiting;
      AppCompatTextView tvPowerLimiting = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerLimiting == null) {
        break missingId;
      }

      id = R.id.tvPowerProduction;
      AppCompatTextView tvPowerProduction = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerProduction == null) {
        break missingId;
      }

      id = R.id.tvPowerProductionEnabled;
      AppCompatTextView tvPowerProductionEnabled = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerProductionEnabled == null) {
        break missingId;
      }

      id = R.id.tvPowerProductionLimiting;
      AppCompatTextView tvPowerProductionLimiting = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerProductionLimiting == null) {
        break missingId;
      }

      id = R.id.tvPpApModeHint;
      AppCompatTextView tvPpApModeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPpApModeHint == null) {
        break missingId;
      }

      id = R.id.tvProdLifeTime;
      AppCompatTextView tvProdLifeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProdLifeTime == null) {
        break missingId;
      }

      id = R.id.tvProdToday;
      AppCompatTextView tvProdToday = ViewBindings.findChildViewById(rootView, id);
      if (tvProdToday == null) {
        break missingId;
      }

      id = R.id.tvProduction;
      AppCompatTextView tvProduction = ViewBindings.findChildViewById(rootView, id);
      if (tvProduction == null) {
        break missingId;
      }

      id = R.id.tvlastReport;
      // Last lookup; once it passes, every local is non-null and the constructor call below can
      // run.
      AppCompatTextView tvlastReport = ViewBindings.findChildViewById(rootView, id);
      if (tvlastReport == null) {
        break missingId;
      }

      // The root cast happens here, after all lookups. The argument list mirrors the constructor's
      // parameter order one to one, with the two nested bindings standing in place of their
      // include views.
      return new FragmentEnvoyDetailsBinding((ConstraintLayout) rootView, btCanScan, btDeleteEnvoy,
          btnPlcAction, btnPowerProductionLimit, canScanContainer, connectionRibbonView,
          dividerCanScan, dividerFour, dividerOne, dividerPlcNoise, dividerPlcScan,
          dividerPowerLimit, dividerProductionAndConsumption, dividerTwo, envoyRebootLayout, ivNext,
          binding_layoutChangeZalleRio, binding_layoutPLCScan, layoutPullToRefresh, linearLayout2,
          llItemContainer, llPowerProduction, powerLimitGroup, powerLimitingContainer,
          powerProdProgressbar, rebootButton, rebootHeaderTv, rebootInfoTv, rlConnectivityContainer,
          rlConsumptionContainer, rlPowerProductionContainer, rlProductionContainer, scrollView,
          switchPowerProd, tbHome, tvCanScan, tvCanScanDescription, tvCanScanHint, tvConCategory,
          tvConLifeTime, tvConToday, tvConnectivity, tvConnectivityTitle, tvLastReported, tvPlcHint,
          tvPlcNoise, tvPlcScan, tvPlcScanDescription, tvPlcScanHint, tvPlcScanInstruction,
          tvPowerLimiting, tvPowerProduction, tvPowerProductionEnabled, tvPowerProductionLimiting,
          tvPpApModeHint, tvProdLifeTime, tvProdToday, tvProduction, tvlastReport);
    }
    // Reached only through a break, with id naming the lookup that failed. getResourceName turns
    // it into the full resource name, such as a string of the form package:id/tvPlcHint, so the
    // message points at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException, so callers that catch only other
    // exception types do not intercept it. No partial binding is returned or kept.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
