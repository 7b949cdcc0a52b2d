/*
 * Binds the live-status screen's views to typed fields. inflate builds the tree from
 * R.layout.fragment_live_status and passes the root to bind, which finds 16 required children by
 * id in declaration order and hands them to the private constructor. One of them,
 * layoutFunctionTest, is an included layout: bind wraps it in its own
 * ViewLiveStatusFunctionalTestingBinding, so callers reach its inner views through that nested
 * object rather than through a plain View. A missing id makes bind throw, so a returned binding
 * has no unset fields.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.LiveStatusGridRelayView;
import com.dalvaza.installer.view.custom.LiveStatusView;

/**
 * {@link ViewBinding} implementation for {@code fragment_live_status.xml}.
 * This class provides binding logic for inflating and binding views and includes root view reference.
 */
public final class FragmentLiveStatusBinding implements ViewBinding {
  /**
   * The same object bind received, narrowed to ConstraintLayout and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonLiveStatusFT;

  @NonNull
  public final Button buttonLiveStatusRetry;

  @NonNull
  public final CardView cardFunctionalTestBottomLayout;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ConstraintLayout functionalTestBottomLayout;

  @NonNull
  public final ConstraintLayout gridLayout;

  /**
   * Holds the typed binding built for the included sub-layout, not the included View itself.
   */
  @NonNull
  public final ViewLiveStatusFunctionalTestingBinding layoutFunctionTest;

  @NonNull
  public final ConstraintLayout layoutLiveStatus;

  @NonNull
  public final LiveStatusGridRelayView liveGridRelayview;

  @NonNull
  public final ConstraintLayout liveStatusErrorLayout;

  @NonNull
  public final ProgressBar liveStatusProgressbar;

  @NonNull
  public final LiveStatusView liveStatusView;

  @NonNull
  public final NestedScrollView scrollLiveStatus;

  @NonNull
  public final EnToolbar tbLiveStatus;

  @NonNull
  public final TextView textError;

  @NonNull
  public final View view1;

  /**
   * Receives the nested binding already built, so construction never touches the view tree.
   */
  private FragmentLiveStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonLiveStatusFT, @NonNull Button buttonLiveStatusRetry,
      @NonNull CardView cardFunctionalTestBottomLayout,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout functionalTestBottomLayout, @NonNull ConstraintLayout gridLayout,
      @NonNull ViewLiveStatusFunctionalTestingBinding layoutFunctionTest,
      @NonNull ConstraintLayout layoutLiveStatus, @NonNull LiveStatusGridRelayView liveGridRelayview,
      @NonNull ConstraintLayout liveStatusErrorLayout, @NonNull ProgressBar liveStatusProgressbar,
      @NonNull LiveStatusView liveStatusView, @NonNull NestedScrollView scrollLiveStatus,
      @NonNull EnToolbar tbLiveStatus, @NonNull TextView textError, @NonNull View view1) {
    this.rootView = rootView;
    this.buttonLiveStatusFT = buttonLiveStatusFT;
    this.buttonLiveStatusRetry = buttonLiveStatusRetry;
    this.cardFunctionalTestBottomLayout = cardFunctionalTestBottomLayout;
    this.connectionRibbonView = connectionRibbonView;
    this.functionalTestBottomLayout = functionalTestBottomLayout;
    this.gridLayout = gridLayout;
    this.layoutFunctionTest = layoutFunctionTest;
    this.layoutLiveStatus = layoutLiveStatus;
    this.liveGridRelayview = liveGridRelayview;
    this.liveStatusErrorLayout = liveStatusErrorLayout;
    this.liveStatusProgressbar = liveStatusProgressbar;
    this.liveStatusView = liveStatusView;
    this.scrollLiveStatus = scrollLiveStatus;
    this.tbLiveStatus = tbLiveStatus;
    this.textError = textError;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses the same pattern as the other bindings: it inflates without attaching and then calls
   * addView only when asked, so a null parent is allowed only with attachToParent false.
   */
  @NonNull
  public static FragmentLiveStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_live_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast to ConstraintLayout happens after all lookups, so a root of another type surfaces as
   * ClassCastException, not as a missing-id error.
   */
  @NonNull
  public static FragmentLiveStatusBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonLiveStatusFT;
      AppCompatButton buttonLiveStatusFT = ViewBindings.findChildViewById(rootView, id);
      if (buttonLiveStatusFT == null) {
        break missingId;
      }

      id = R.id.buttonLiveStatusRetry;
      Button buttonLiveStatusRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonLiveStatusRetry == null) {
        break missingId;
      }

      id = R.id.cardFunctionalTestBottomLayout;
      CardView cardFunctionalTestBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFunctionalTestBottomLayout == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.functionalTestBottomLayout;
      ConstraintLayout functionalTestBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (functionalTestBottomLayout == null) {
        break missingId;
      }

      id = R.id.gridLayout;
      ConstraintLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.layoutFunctionTest;
      // Looked up as a plain View because only its id matters here; its inner views are resolved
      // by the nested binding.
      View layoutFunctionTest = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionTest == null) {
        break missingId;
      }
      // Built immediately after the lookup and before the remaining ids are searched. Anything the
      // nested bind throws leaves this method at once, so the R.id.layoutFunctionTest still held
      // in id never reaches the message below.
      ViewLiveStatusFunctionalTestingBinding binding_layoutFunctionTest = ViewLiveStatusFunctionalTestingBinding.bind(layoutFunctionTest);

      id = R.id.layoutLiveStatus;
      ConstraintLayout layoutLiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveStatus == null) {
        break missingId;
      }

      id = R.id.liveGridRelayview;
      LiveStatusGridRelayView liveGridRelayview = ViewBindings.findChildViewById(rootView, id);
      if (liveGridRelayview == null) {
        break missingId;
      }

      id = R.id.liveStatusErrorLayout;
      ConstraintLayout liveStatusErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusErrorLayout == null) {
        break missingId;
      }

      id = R.id.liveStatusProgressbar;
      ProgressBar liveStatusProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusProgressbar == null) {
        break missingId;
      }

      id = R.id.liveStatusView;
      LiveStatusView liveStatusView = ViewBindings.findChildViewById(rootView, id);
      if (liveStatusView == null) {
        break missingId;
      }

      id = R.id.scrollLiveStatus;
      NestedScrollView scrollLiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (scrollLiveStatus == null) {
        break missingId;
      }

      id = R.id.tbLiveStatus;
      EnToolbar tbLiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (tbLiveStatus == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Reached only when all 16 views were found and the nested binding was built.
      return new FragmentLiveStatusBinding((ConstraintLayout) rootView, buttonLiveStatusFT,
          buttonLiveStatusRetry, cardFunctionalTestBottomLayout, connectionRibbonView,
          functionalTestBottomLayout, gridLayout, binding_layoutFunctionTest, layoutLiveStatus,
          liveGridRelayview, liveStatusErrorLayout, liveStatusProgressbar, liveStatusView,
          scrollLiveStatus, tbLiveStatus, textError, view1);
    }
    // Resolves the failing id to its resource name; for example, if textError is missing, the 14
    // lookups before it succeed and the message ends with com.dalvaza.installer:id/textError.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
