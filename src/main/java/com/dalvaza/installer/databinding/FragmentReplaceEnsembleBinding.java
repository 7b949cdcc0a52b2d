/*
 * Binds the replace-ensemble layout. It holds fifteen child references, one of them a nested
 * binding for an included item layout rather than a view. inflate creates the tree and passes the
 * root to bind. bind looks up each ID in order, wraps the included layout in its own binding, and
 * builds this binding only after every lookup succeeded. Otherwise it throws an exception naming
 * the first absent ID.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentReplaceEnsembleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSubmit;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final CustomEditText etDeviceType;

  @NonNull
  public final CustomEditText etOldDevice;

  @NonNull
  public final AppCompatTextView newDevice;

  /**
   * A binding object, not a view. Callers reach the included layout's children through it instead
   * of searching for them again.
   */
  @NonNull
  public final ItemViewSerialNumberScanNewBinding newDeviceLayout;

  @NonNull
  public final AppCompatTextView oldDevice;

  @NonNull
  public final LinearLayout replaceInfoLayout;

  @NonNull
  public final EnToolbar tbReplaceEnsemble;

  @NonNull
  public final TextInputLayout tilDeviceType;

  @NonNull
  public final TextInputLayout tilOldDevice;

  @NonNull
  public final AppCompatTextView tvInfo;

  @NonNull
  public final TextView tvNewSerialNumber;

  @NonNull
  public final TextView tvOldSerialNumber;

  /**
   * Stored as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View view1;

  /**
   * Stores every reference unchanged. Non-null values are guaranteed only because bind checks each
   * one before calling.
   */
  private FragmentReplaceEnsembleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btSubmit, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull CustomEditText etDeviceType, @NonNull CustomEditText etOldDevice,
      @NonNull AppCompatTextView newDevice,
      @NonNull ItemViewSerialNumberScanNewBinding newDeviceLayout,
      @NonNull AppCompatTextView oldDevice, @NonNull LinearLayout replaceInfoLayout,
      @NonNull EnToolbar tbReplaceEnsemble, @NonNull TextInputLayout tilDeviceType,
      @NonNull TextInputLayout tilOldDevice, @NonNull AppCompatTextView tvInfo,
      @NonNull TextView tvNewSerialNumber, @NonNull TextView tvOldSerialNumber,
      @NonNull View view1) {
    this.rootView = rootView;
    this.btSubmit = btSubmit;
    this.connectionRibbonView = connectionRibbonView;
    this.etDeviceType = etDeviceType;
    this.etOldDevice = etOldDevice;
    this.newDevice = newDevice;
    this.newDeviceLayout = newDeviceLayout;
    this.oldDevice = oldDevice;
    this.replaceInfoLayout = replaceInfoLayout;
    this.tbReplaceEnsemble = tbReplaceEnsemble;
    this.tilDeviceType = tilDeviceType;
    this.tilOldDevice = tilOldDevice;
    this.tvInfo = tvInfo;
    this.tvNewSerialNumber = tvNewSerialNumber;
    this.tvOldSerialNumber = tvOldSerialNumber;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent set to true requires a non-null parent, which receives the root through
   * addView.
   */
  @NonNull
  public static FragmentReplaceEnsembleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout parameters and the root returned
    // is the layout's own view.
    View root = inflater.inflate(R.layout.fragment_replace_ensemble, parent, false);
    if (attachToParent) {
      // Runs before bind, so if a lookup fails, the root is still left in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding all fifteen IDs. The cast happens in the final
   * return, after every lookup, so a root of the wrong class fails there with ClassCastException.
   */
  @NonNull
  public static FragmentReplaceEnsembleBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so that after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.btSubmit;
      Button btSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btSubmit == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.etDeviceType;
      CustomEditText etDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceType == null) {
        break missingId;
      }

      id = R.id.etOldDevice;
      CustomEditText etOldDevice = ViewBindings.findChildViewById(rootView, id);
      if (etOldDevice == null) {
        break missingId;
      }

      id = R.id.newDevice;
      AppCompatTextView newDevice = ViewBindings.findChildViewById(rootView, id);
      if (newDevice == null) {
        break missingId;
      }

      id = R.id.newDeviceLayout;
      // Fetched as a plain View because it is not stored directly. It is handed to the nested
      // binding's bind instead.
      View newDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceLayout == null) {
        break missingId;
      }
      // Runs only once the included root is known to be non-null. It sits before the oldDevice
      // lookup, so its own bind runs even if a later view turns out to be absent.
      ItemViewSerialNumberScanNewBinding binding_newDeviceLayout = ItemViewSerialNumberScanNewBinding.bind(newDeviceLayout);

      // Lookups resume in the same fixed order. With oldDevice and tvInfo both absent, for
      // example, the error names oldDevice.
      id = R.id.oldDevice;
      AppCompatTextView oldDevice = ViewBindings.findChildViewById(rootView, id);
      if (oldDevice == null) {
        break missingId;
      }

      id = R.id.replaceInfoLayout;
      LinearLayout replaceInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (replaceInfoLayout == null) {
        break missingId;
      }

      id = R.id.tbReplaceEnsemble;
      EnToolbar tbReplaceEnsemble = ViewBindings.findChildViewById(rootView, id);
      if (tbReplaceEnsemble == null) {
        break missingId;
      }

      id = R.id.tilDeviceType;
      TextInputLayout tilDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (tilDeviceType == null) {
        break missingId;
      }

      id = R.id.tilOldDevice;
      TextInputLayout tilOldDevice = ViewBindings.findChildViewById(rootView, id);
      if (tilOldDevice == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvNewSerialNumber;
      TextView tvNewSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNewSerialNumber == null) {
        break missingId;
      }

      id = R.id.tvOldSerialNumber;
      TextView tvOldSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOldSerialNumber == null) {
        break missingId;
      }

      id = R.id.view1;
      // The variable is typed View, so any view class with this ID is accepted without a cast
      // failure.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Reached only when every lookup, including the included layout, produced a non-null result.
      // The nested binding is passed in place of its root view.
      return new FragmentReplaceEnsembleBinding((ConstraintLayout) rootView, btSubmit,
          connectionRibbonView, etDeviceType, etOldDevice, newDevice, binding_newDeviceLayout,
          oldDevice, replaceInfoLayout, tbReplaceEnsemble, tilDeviceType, tilOldDevice, tvInfo,
          tvNewSerialNumber, tvOldSerialNumber, view1);
    }
    // Builds a name of the form package:id/entry from the saved ID, for example ending in id/view1
    // if only the last lookup failed, and throws NullPointerException with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
