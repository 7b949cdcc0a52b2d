/*
 * Holds the views of the inflated fragment_non_dalvaza_p_v_inverter_details layout in typed fields
 * for the screen's code. inflate() expands that resource and passes its root to bind(). bind()
 * looks up ten child views in a fixed order and either throws, naming the first id it cannot find,
 * or builds the holder through the private constructor. Each field is final and set once.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * Binds the views of the non-Dalvaza PV inverter details layout, whose root must be a
 * ConstraintLayout. All fields are non-null, because bind() throws before construction if any view
 * is absent.
 */
public final class FragmentNonDalvazaLanveDexDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnDeletePv;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llDetailsSection1;

  @NonNull
  public final LinearLayout llDetailsSection2;

  @NonNull
  public final LinearLayout llDetailsSection3;

  @NonNull
  public final ScrollView svDetailContent;

  @NonNull
  public final EnToolbar tbHome;

  /**
   * The parameter order must match the call in bind(). Several LinearLayout and View parameters
   * sit next to each other, so a swap would compile silently.
   */
  private FragmentNonDalvazaLanveDexDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnDeletePv, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull View dividerOne, @NonNull View dividerTwo, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llDetailsSection1, @NonNull LinearLayout llDetailsSection2,
      @NonNull LinearLayout llDetailsSection3, @NonNull ScrollView svDetailContent,
      @NonNull EnToolbar tbHome) {
    this.rootView = rootView;
    this.btnDeletePv = btnDeletePv;
    this.connectionRibbonView = connectionRibbonView;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.llDelete = llDelete;
    this.llDetailsSection1 = llDetailsSection1;
    this.llDetailsSection2 = llDetailsSection2;
    this.llDetailsSection3 = llDetailsSection3;
    this.svDetailContent = svDetailContent;
    this.tbHome = tbHome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind(), the ConstraintLayout at the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static FragmentNonDalvazaLanveDexDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout parameters while the returned
    // view stays the layout's own root, which bind() then casts.
    View root = inflater.inflate(R.layout.fragment_non_dalvaza_p_v_inverter_details, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNonDalvazaLanveDexDetailsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so at a break it still identifies the view that was not found.
    int id;
    // Any failed lookup breaks to the throw. For example, if llDelete is missing, the four lookups
    // before it succeed and the message names llDelete.
    missingId: {
      id = R.id.btnDeletePv;
      AppCompatButton btnDeletePv = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePv == null) {
        break missingId;
      }

      id = R.id.connection_ribbon_view;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.dividerOne;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.llDelete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.llDetailsSection1;
      LinearLayout llDetailsSection1 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsSection1 == null) {
        break missingId;
      }

      id = R.id.llDetailsSection2;
      LinearLayout llDetailsSection2 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsSection2 == null) {
        break missingId;
      }

      id = R.id.llDetailsSection3;
      LinearLayout llDetailsSection3 = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsSection3 == null) {
        break missingId;
      }

      id = R.id.svDetailContent;
      ScrollView svDetailContent = ViewBindings.findChildViewById(rootView, id);
      if (svDetailContent == null) {
        break missingId;
      }

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout, even when
      // every child view was found.
      return new FragmentNonDalvazaLanveDexDetailsBinding((ConstraintLayout) rootView, btnDeletePv,
          connectionRibbonView, dividerOne, dividerTwo, llDelete, llDetailsSection1, llDetailsSection2,
          llDetailsSection3, svDetailContent, tbHome);
    }
    // Reached only through a break; getResourceName converts id into the full resource name used
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
