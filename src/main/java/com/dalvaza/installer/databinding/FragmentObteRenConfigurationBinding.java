/*
 * Caches the views of a configuration fragment layout, which inflate loads from
 * R.layout.fragment_dry_contact_configuration before calling bind. bind treats the root itself as
 * the Container field, then resolves fifteen named children in a fixed order, wrapping tilLoad in
 * LayoutAuxContactConfigureBinding. It builds the binding only when every child is present. The
 * first missing child stops the bind with a NullPointerException naming its resource, so no partly
 * filled binding is returned.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

public final class FragmentObteRenConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set from the root view itself in bind, so it is never looked up by id and cannot trigger the
   * missing-view error.
   */
  @NonNull
  public final ConstraintLayout Container;

  @NonNull
  public final TextView auxContactLearnMoreTv;

  @NonNull
  public final LinearLayout btnContinue;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout resetLayout;

  @NonNull
  public final RecyclerView rvObteRenList;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EnToolbar tbObteRen;

  /**
   * A nested binding for an included layout; its inner views are reached through it rather than
   * directly.
   */
  @NonNull
  public final LayoutAuxContactConfigureBinding tilLoad;

  @NonNull
  public final AppCompatTextView tvAuxContactConfigurationNote;

  @NonNull
  public final AppCompatTextView tvSuccessMessage;

  @NonNull
  public final TextView tvSunlightBackup;

  @NonNull
  public final View viewDevider;

  private FragmentObteRenConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout Container, @NonNull TextView auxContactLearnMoreTv,
      @NonNull LinearLayout btnContinue, @NonNull ImageView btnImage, @NonNull TextView btnText,
      @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout resetLayout,
      @NonNull RecyclerView rvObteRenList, @NonNull ScrollView scrollView,
      @NonNull EnToolbar tbObteRen, @NonNull LayoutAuxContactConfigureBinding tilLoad,
      @NonNull AppCompatTextView tvAuxContactConfigurationNote,
      @NonNull AppCompatTextView tvSuccessMessage, @NonNull TextView tvSunlightBackup,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.Container = Container;
    this.auxContactLearnMoreTv = auxContactLearnMoreTv;
    this.btnContinue = btnContinue;
    this.btnImage = btnImage;
    this.btnText = btnText;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.resetLayout = resetLayout;
    this.rvObteRenList = rvObteRenList;
    this.scrollView = scrollView;
    this.tbObteRen = tbObteRen;
    this.tilLoad = tilLoad;
    this.tvAuxContactConfigurationNote = tvAuxContactConfigurationNote;
    this.tvSuccessMessage = tvSuccessMessage;
    this.tvSunlightBackup = tvSunlightBackup;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObteRenConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that addView below is the only attach; parent must be non-null
    // when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dry_contact_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObteRenConfigurationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any id check: a root that is not a ConstraintLayout throws ClassCastException
      // before any lookup runs.
      ConstraintLayout Container = (ConstraintLayout) rootView;

      // From here on, id is set before each lookup so that a break leaves it holding the id that
      // was not found.
      id = R.id.auxContactLearnMoreTv;
      TextView auxContactLearnMoreTv = ViewBindings.findChildViewById(rootView, id);
      if (auxContactLearnMoreTv == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      LinearLayout btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnImage;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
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

      id = R.id.resetLayout;
      LinearLayout resetLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetLayout == null) {
        break missingId;
      }

      id = R.id.rvObteRenList;
      RecyclerView rvObteRenList = ViewBindings.findChildViewById(rootView, id);
      if (rvObteRenList == null) {
        break missingId;
      }

      // This id is taken from the androidx.transition R class rather than the app's own R, so the
      // layout's scroll view must carry that resource id to be found.
      id = androidx.transition.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tbObteRen;
      EnToolbar tbObteRen = ViewBindings.findChildViewById(rootView, id);
      if (tbObteRen == null) {
        break missingId;
      }

      id = R.id.tilLoad;
      View tilLoad = ViewBindings.findChildViewById(rootView, id);
      if (tilLoad == null) {
        break missingId;
      }
      // Wrapped right after its null check; if a later lookup fails, this nested binding is
      // dropped with the rest.
      LayoutAuxContactConfigureBinding binding_tilLoad = LayoutAuxContactConfigureBinding.bind(tilLoad);

      id = R.id.tvAuxContactConfigurationNote;
      AppCompatTextView tvAuxContactConfigurationNote = ViewBindings.findChildViewById(rootView, id);
      if (tvAuxContactConfigurationNote == null) {
        break missingId;
      }

      id = R.id.tvSuccessMessage;
      AppCompatTextView tvSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMessage == null) {
        break missingId;
      }

      id = R.id.tvSunlightBackup;
      TextView tvSunlightBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvSunlightBackup == null) {
        break missingId;
      }

      id = R.id.viewDevider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root returned by getRoot and once as
      // Container.
      return new FragmentObteRenConfigurationBinding((ConstraintLayout) rootView, Container,
          auxContactLearnMoreTv, btnContinue, btnImage, btnText, connectionRibbonView,
          layoutPullToRefresh, resetLayout, rvObteRenList, scrollView, tbObteRen,
          binding_tilLoad, tvAuxContactConfigurationNote, tvSuccessMessage, tvSunlightBackup,
          viewDevider);
    }
    // Only reached by a break; e.g. if every view up to tbObteRen is found but tilLoad is not, id
    // equals R.id.tilLoad and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
