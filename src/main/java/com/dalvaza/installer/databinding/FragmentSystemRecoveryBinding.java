/*
 * Holds typed references to the system recovery screen's views, including a nested binding for an
 * included Bluetooth permission layout. `inflate` inflates the layout without attaching it,
 * optionally adds it to the parent and then defers to `bind`. `bind` checks nine ids in a fixed
 * order. The first one not found ends the lookup and is reported by resource name in a
 * `NullPointerException`, so a binding is returned only when every view exists.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentSystemRecoveryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonAttemptBlackStart;

  /**
   * This field is a nested binding object, not a view; the included layout's view is reached
   * through it.
   */
  @NonNull
  public final LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission;

  @NonNull
  public final RecyclerView rvUserGuide;

  @NonNull
  public final NestedScrollView svUserGuide;

  @NonNull
  public final EnToolbar tbSystemRecovery;

  @NonNull
  public final AppCompatTextView tvHeader;

  @NonNull
  public final AppCompatTextView tvKnowMore;

  @NonNull
  public final AppCompatTextView tvPowerOnNote;

  @NonNull
  public final View view1;

  private FragmentSystemRecoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonAttemptBlackStart,
      @NonNull LayoutGrantBluetoothPermissionBinding layoutBluetoothPermission,
      @NonNull RecyclerView rvUserGuide, @NonNull NestedScrollView svUserGuide,
      @NonNull EnToolbar tbSystemRecovery, @NonNull AppCompatTextView tvHeader,
      @NonNull AppCompatTextView tvKnowMore, @NonNull AppCompatTextView tvPowerOnNote,
      @NonNull View view1) {
    this.rootView = rootView;
    this.buttonAttemptBlackStart = buttonAttemptBlackStart;
    this.layoutBluetoothPermission = layoutBluetoothPermission;
    this.rvUserGuide = rvUserGuide;
    this.svUserGuide = svUserGuide;
    this.tbSystemRecovery = tbSystemRecovery;
    this.tvHeader = tvHeader;
    this.tvKnowMore = tvKnowMore;
    this.tvPowerOnNote = tvPowerOnNote;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSystemRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that the root, not the parent, comes back. When
    // `attachToParent` is true, `parent` must be non-null, or `addView` throws.
    View root = inflater.inflate(R.layout.fragment_system_recovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSystemRecoveryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id to `id` before testing for null, so breaking out leaves the id of
    // the first missing view for the error below.
    missingId: {
      id = R.id.buttonAttemptBlackStart;
      AppCompatButton buttonAttemptBlackStart = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonAttemptBlackStart == null) {
        break missingId;
      }

      id = R.id.layoutBluetoothPermission;
      // This is fetched as a plain `View` because it is the root of an included layout; it is
      // wrapped in its own binding next.
      View layoutBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (layoutBluetoothPermission == null) {
        break missingId;
      }
      // Whatever this nested `bind` throws is not caught here, so it propagates before the
      // remaining ids are checked.
      LayoutGrantBluetoothPermissionBinding binding_layoutBluetoothPermission = LayoutGrantBluetoothPermissionBinding.bind(layoutBluetoothPermission);

      id = R.id.rv_user_guide;
      RecyclerView rvUserGuide = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvUserGuide == null) {
        break missingId;
      }

      id = R.id.sv_user_guide;
      NestedScrollView svUserGuide = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (svUserGuide == null) {
        break missingId;
      }

      id = R.id.tb_system_recovery;
      EnToolbar tbSystemRecovery = (EnToolbar) ViewBindings.findChildViewById(rootView, id);
      if (tbSystemRecovery == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      AppCompatTextView tvHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvKnowMore;
      AppCompatTextView tvKnowMore = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvKnowMore == null) {
        break missingId;
      }

      id = R.id.tv_power_on_note;
      AppCompatTextView tvPowerOnNote = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPowerOnNote == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a
      // `ConstraintLayout` fails with `ClassCastException` at this point.
      return new FragmentSystemRecoveryBinding((ConstraintLayout) rootView, buttonAttemptBlackStart,
          binding_layoutBluetoothPermission, rvUserGuide, svUserGuide, tbSystemRecovery, tvHeader,
          tvKnowMore, tvPowerOnNote, view1);
    }
    // The message carries the full resource name of the missing id, for example the name behind
    // `R.id.view1` if only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
