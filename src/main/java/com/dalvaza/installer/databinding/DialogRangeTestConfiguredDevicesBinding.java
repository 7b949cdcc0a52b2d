/*
 * Binds the dialog_range_test_configured_devices layout: a close button, a RecyclerView and a text
 * view under a ConstraintLayout root. inflate creates the tree and passes the root to bind. bind
 * resolves the three children by id in order and throws on the first absent one, naming it. A
 * returned binding therefore carries all three views.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogRangeTestConfiguredDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btClose;

  /**
   * Only the view reference is held; no adapter or layout manager is set in this class.
   */
  @NonNull
  public final RecyclerView rvConfiguredDevices;

  @NonNull
  public final AppCompatTextView tvSelectDevices;

  private DialogRangeTestConfiguredDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btClose, @NonNull RecyclerView rvConfiguredDevices,
      @NonNull AppCompatTextView tvSelectDevices) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.rvConfiguredDevices = rvConfiguredDevices;
    this.tvSelectDevices = tvSelectDevices;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRangeTestConfiguredDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to addView below, so bind gets the
    // layout's root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_range_test_configured_devices, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRangeTestConfiguredDevicesBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id for the error message.
    int id;
    // id tracks the current lookup. If btClose is found and rvConfiguredDevices is not, the break
    // leaves id at R.id.rvConfiguredDevices, which the code after the block turns into its
    // resource name for the exception.
    missingId: {
      id = R.id.btClose;
      AppCompatButton btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.rvConfiguredDevices;
      RecyclerView rvConfiguredDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvConfiguredDevices == null) {
        break missingId;
      }

      id = R.id.tvSelectDevices;
      AppCompatTextView tvSelectDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDevices == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogRangeTestConfiguredDevicesBinding((ConstraintLayout) rootView, btClose,
          rvConfiguredDevices, tvSelectDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
