/*
 * Caches the views of the device list fragment layout, including an included add-more-device
 * section wrapped in its own binding. inflate builds the tree and hands it to bind. bind resolves
 * the seven required children in order and passes them to the private constructor. If any child is
 * absent, bind throws instead of returning a partial binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentDeviceListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view, so the section's inner views are reached through it.
   */
  @NonNull
  public final LayoutAddMoreDeviceBinding addMoreDevice;

  @NonNull
  public final AppCompatButton btnAddNewKit;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final RecyclerView rvEnvoyList;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final Button tvMoveMicros;

  private FragmentDeviceListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutAddMoreDeviceBinding addMoreDevice, @NonNull AppCompatButton btnAddNewKit,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull RecyclerView rvEnvoyList,
      @NonNull EnToolbar tbHome, @NonNull Button tvMoveMicros) {
    this.rootView = rootView;
    this.addMoreDevice = addMoreDevice;
    this.btnAddNewKit = btnAddNewKit;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.rvEnvoyList = rvEnvoyList;
    this.tbHome = tbHome;
    this.tvMoveMicros = tvMoveMicros;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the manual addView below is the only attach; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id first, so a break leaves id pointing at the view that was
    // missing.
    missingId: {
      id = R.id.addMoreDevice;
      View addMoreDevice = ViewBindings.findChildViewById(rootView, id);
      if (addMoreDevice == null) {
        break missingId;
      }
      // Built before the remaining lookups, so if one of them fails this nested binding is
      // discarded along with the views already found.
      LayoutAddMoreDeviceBinding binding_addMoreDevice = LayoutAddMoreDeviceBinding.bind(addMoreDevice);

      id = R.id.btnAddNewKit;
      AppCompatButton btnAddNewKit = ViewBindings.findChildViewById(rootView, id);
      if (btnAddNewKit == null) {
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

      id = R.id.rvEnvoyList;
      RecyclerView rvEnvoyList = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvoyList == null) {
        break missingId;
      }

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.tvMoveMicros;
      Button tvMoveMicros = ViewBindings.findChildViewById(rootView, id);
      if (tvMoveMicros == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type throws ClassCastException.
      return new FragmentDeviceListBinding((ConstraintLayout) rootView, binding_addMoreDevice,
          btnAddNewKit, connectionRibbonView, layoutPullToRefresh, rvEnvoyList, tbHome,
          tvMoveMicros);
    }
    // Reached only through a break; the resource name built from id makes the NullPointerException
    // message identify the missing view, e.g. one ending in addMoreDevice when the include is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
