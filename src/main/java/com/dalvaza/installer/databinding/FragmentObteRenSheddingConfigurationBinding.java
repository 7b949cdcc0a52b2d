/*
 * Wraps the views of one inflated configuration layout in typed public fields so a fragment can
 * reach them without repeated lookups. Callers get an instance either from inflate, which inflates
 * the layout and then delegates to bind, or from bind on a view already inflated. bind looks up
 * each required child by ID in a fixed order and fails on the first one absent. Two fields are
 * nested bindings for included sub-layouts, built by those classes' own bind methods. The instance
 * holds only references taken at bind time and does no work afterwards.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentObteRenSheddingConfigurationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which satisfies the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSave;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final CustomEditText etContactor;

  @NonNull
  public final CustomEditText etSheddingType;

  /**
   * Holds a binding for an included sub-layout rather than a raw view, so its children are reached
   * as layoutLoadShedding.someField.
   */
  @NonNull
  public final ViewObteRenLoadSheddingBinding layoutLoadShedding;

  @NonNull
  public final ViewObteRenPvSheddingBinding layoutPvShedding;

  @NonNull
  public final EnToolbar tbObteRenConfig;

  @NonNull
  public final TextInputLayout tilContractor;

  @NonNull
  public final TextInputLayout tilSheddingType;

  @NonNull
  public final View viewDivider;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private FragmentObteRenSheddingConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btSave, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull CustomEditText etContactor, @NonNull CustomEditText etSheddingType,
      @NonNull ViewObteRenLoadSheddingBinding layoutLoadShedding,
      @NonNull ViewObteRenPvSheddingBinding layoutPvShedding,
      @NonNull EnToolbar tbObteRenConfig, @NonNull TextInputLayout tilContractor,
      @NonNull TextInputLayout tilSheddingType, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btSave = btSave;
    this.connectionRibbonView = connectionRibbonView;
    this.etContactor = etContactor;
    this.etSheddingType = etSheddingType;
    this.layoutLoadShedding = layoutLoadShedding;
    this.layoutPvShedding = layoutPvShedding;
    this.tbObteRenConfig = tbObteRenConfig;
    this.tilContractor = tilContractor;
    this.tilSheddingType = tilSheddingType;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObteRenSheddingConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent, which bind
    // needs; the optional attach is then done by hand.
    View root = inflater.inflate(R.layout.fragment_dry_contact_shedding_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObteRenSheddingConfigurationBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each lookup breaks out of this labeled block on null, skipping the return; falling out of
    // the block always means a view was missing.
    missingId: {
      id = R.id.btSave;
      // The search covers only views below rootView, not rootView itself.
      Button btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.etContactor;
      CustomEditText etContactor = ViewBindings.findChildViewById(rootView, id);
      if (etContactor == null) {
        break missingId;
      }

      id = R.id.etSheddingType;
      CustomEditText etSheddingType = ViewBindings.findChildViewById(rootView, id);
      if (etSheddingType == null) {
        break missingId;
      }

      id = R.id.layoutLoadShedding;
      View layoutLoadShedding = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoadShedding == null) {
        break missingId;
      }
      // The found view becomes the root of the nested binding; if a view inside the sub-layout is
      // missing, that bind throws its own exception instead of breaking here.
      ViewObteRenLoadSheddingBinding binding_layoutLoadShedding = ViewObteRenLoadSheddingBinding.bind(layoutLoadShedding);

      id = R.id.layoutPvShedding;
      View layoutPvShedding = ViewBindings.findChildViewById(rootView, id);
      if (layoutPvShedding == null) {
        break missingId;
      }
      ViewObteRenPvSheddingBinding binding_layoutPvShedding = ViewObteRenPvSheddingBinding.bind(layoutPvShedding);

      id = R.id.tbObteRenConfig;
      EnToolbar tbObteRenConfig = ViewBindings.findChildViewById(rootView, id);
      if (tbObteRenConfig == null) {
        break missingId;
      }

      id = R.id.tilContractor;
      TextInputLayout tilContractor = ViewBindings.findChildViewById(rootView, id);
      if (tilContractor == null) {
        break missingId;
      }

      id = R.id.tilSheddingType;
      TextInputLayout tilSheddingType = ViewBindings.findChildViewById(rootView, id);
      if (tilSheddingType == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The cast holds only when the layout's root element is a ConstraintLayout; any other root
      // type throws ClassCastException.
      return new FragmentObteRenSheddingConfigurationBinding((ConstraintLayout) rootView, btSave,
          connectionRibbonView, etContactor, etSheddingType, binding_layoutLoadShedding,
          binding_layoutPvShedding, tbObteRenConfig, tilContractor, tilSheddingType, viewDivider);
    }
    // Turns the numeric ID into its resource name in package:type/entry form, such as a name
    // ending in id/btSave, so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
