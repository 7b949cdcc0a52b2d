/*
 * Holds typed references to the views of the fragment_extender_detail layout, so callers can reach
 * them without repeated id lookups. inflate builds the layout and hands its root to bind, and bind
 * can also be called directly on a root that was built elsewhere. bind resolves thirteen child
 * views by id and calls the private constructor only after all of them are found, so every public
 * field of an instance is set and final. If a child is not found, bind throws a
 * NullPointerException that names the first id it could not find. getRoot returns the
 * ConstraintLayout that the lookups searched.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * Implements ViewBinding so that code handling bindings in general can reach the layout's root
 * through getRoot.
 */
public final class FragmentExtenderDetailBinding implements ViewBinding {
  /**
   * The root of the layout tree, exposed only through getRoot. It is typed as ConstraintLayout
   * because bind casts the root view to that type before building the instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteExtender;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final EnToolbar tbDetails;

  @NonNull
  public final TextView tvChangeEnvoy;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvSerialNum;

  @NonNull
  public final TextView tvSerialNumTitle;

  @NonNull
  public final View view1;

  @NonNull
  public final View viewDividerEnvoy;

  @NonNull
  public final View viewDividerExtenderDetails;

  /**
   * Private, so bind is the only way to build an instance, and each argument has already passed a
   * null check there.
   */
  private FragmentExtenderDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteExtender, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout llItemContainer, @NonNull EnToolbar tbDetails,
      @NonNull TextView tvChangeEnvoy, @NonNull TextView tvLink, @NonNull TextView tvSerialNum,
      @NonNull TextView tvSerialNumTitle, @NonNull View view1, @NonNull View viewDividerEnvoy,
      @NonNull View viewDividerExtenderDetails) {
    this.rootView = rootView;
    this.btDeleteExtender = btDeleteExtender;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.llItemContainer = llItemContainer;
    this.tbDetails = tbDetails;
    this.tvChangeEnvoy = tvChangeEnvoy;
    this.tvLink = tvLink;
    this.tvSerialNum = tvSerialNum;
    this.tvSerialNumTitle = tvSerialNumTitle;
    this.view1 = view1;
    this.viewDividerEnvoy = viewDividerEnvoy;
    this.viewDividerExtenderDetails = viewDividerExtenderDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtenderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from the parent without adding it. Adding happens below, and only on request. parent may be
    // null only when attachToParent is false; otherwise addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_extender_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtenderDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // The labelled block lets any failed lookup jump past the return and reach the throw. id
    // always holds the id of the lookup that failed, because it is assigned just before each
    // search.
    missingId: {
      id = R.id.btDeleteExtender;
      AppCompatButton btDeleteExtender = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteExtender == null) {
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

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.tbDetails;
      EnToolbar tbDetails = ViewBindings.findChildViewById(rootView, id);
      if (tbDetails == null) {
        break missingId;
      }

      id = R.id.tvChangeEnvoy;
      TextView tvChangeEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeEnvoy == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvSerialNum;
      TextView tvSerialNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNum == null) {
        break missingId;
      }

      id = R.id.tvSerialNumTitle;
      TextView tvSerialNumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumTitle == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.viewDividerEnvoy;
      View viewDividerEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerEnvoy == null) {
        break missingId;
      }

      id = R.id.viewDividerExtenderDetails;
      View viewDividerExtenderDetails = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerExtenderDetails == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout,
      // even when every child was found.
      return new FragmentExtenderDetailBinding((ConstraintLayout) rootView, btDeleteExtender,
          connectionRibbonView, layoutPullToRefresh, linearLayout2, llItemContainer, tbDetails,
          tvChangeEnvoy, tvLink, tvSerialNum, tvSerialNumTitle, view1, viewDividerEnvoy,
          viewDividerExtenderDetails);
    }
    // getResourceName gives a full name in the form package:id/entry. For example, when tvLink is
    // missing, the exception message ends in id/tvLink.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
