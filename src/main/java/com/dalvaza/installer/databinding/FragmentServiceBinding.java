/*
 * Binds the fragment_service layout: a toolbar, a container, a divider-like view, a WebView and
 * four included service rows, each wrapped in its own LayoutServiceItemBinding. inflate creates
 * the tree, attaches it only if asked, and passes it to bind. bind checks the ids in a fixed
 * order, wraps each included row in its nested binding immediately after finding it, and throws on
 * the first id that is absent. Every field refers to a view inside the one tree rooted at
 * rootView.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentServiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four LayoutServiceItemBinding fields share one type, but each wraps a separate included
   * view found under its own id.
   */
  @NonNull
  public final LayoutServiceItemBinding layoutReplaceDevice;

  @NonNull
  public final LayoutServiceItemBinding layoutReplaceEnsembleDevice;

  @NonNull
  public final LayoutServiceItemBinding layoutReplaceEnvoy;

  @NonNull
  public final LayoutServiceItemBinding layoutRequestReturn;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final EnToolbar tbService;

  /**
   * Declared as a plain View, so any widget placed under view1 satisfies the lookup.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final WebView webView;

  private FragmentServiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutServiceItemBinding layoutReplaceDevice,
      @NonNull LayoutServiceItemBinding layoutReplaceEnsembleDevice,
      @NonNull LayoutServiceItemBinding layoutReplaceEnvoy,
      @NonNull LayoutServiceItemBinding layoutRequestReturn, @NonNull LinearLayout llContainer,
      @NonNull EnToolbar tbService, @NonNull View view1, @NonNull WebView webView) {
    this.rootView = rootView;
    this.layoutReplaceDevice = layoutReplaceDevice;
    this.layoutReplaceEnsembleDevice = layoutReplaceEnsembleDevice;
    this.layoutReplaceEnvoy = layoutReplaceEnvoy;
    this.layoutRequestReturn = layoutRequestReturn;
    this.llContainer = llContainer;
    this.tbService = tbService;
    this.view1 = view1;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false builds layout params from parent without attaching; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    // The order of the lookups decides which id is reported: if both llContainer and web_view are
    // absent, only llContainer is named.
    missingId: {
      id = R.id.layoutReplaceDevice;
      View layoutReplaceDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplaceDevice == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found, so an exception inside it propagates
      // before the later rows are looked up.
      LayoutServiceItemBinding binding_layoutReplaceDevice = LayoutServiceItemBinding.bind(layoutReplaceDevice);

      id = R.id.layoutReplaceEnsembleDevice;
      View layoutReplaceEnsembleDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplaceEnsembleDevice == null) {
        break missingId;
      }
      LayoutServiceItemBinding binding_layoutReplaceEnsembleDevice = LayoutServiceItemBinding.bind(layoutReplaceEnsembleDevice);

      id = R.id.layoutReplaceEnvoy;
      View layoutReplaceEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplaceEnvoy == null) {
        break missingId;
      }
      LayoutServiceItemBinding binding_layoutReplaceEnvoy = LayoutServiceItemBinding.bind(layoutReplaceEnvoy);

      id = R.id.layoutRequestReturn;
      View layoutRequestReturn = ViewBindings.findChildViewById(rootView, id);
      if (layoutRequestReturn == null) {
        break missingId;
      }
      LayoutServiceItemBinding binding_layoutRequestReturn = LayoutServiceItemBinding.bind(layoutRequestReturn);

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tbService;
      EnToolbar tbService = ViewBindings.findChildViewById(rootView, id);
      if (tbService == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The layout id is web_view even though the field is webView; the layout must use the id
      // name.
      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all eight lookups succeed, so a root of
      // another type throws ClassCastException here.
      return new FragmentServiceBinding((ConstraintLayout) rootView,
          binding_layoutReplaceDevice, binding_layoutReplaceEnsembleDevice, binding_layoutReplaceEnvoy,
          binding_layoutRequestReturn, llContainer, tbService, view1, webView);
    }
    // Turns the remembered id into a name such as com.dalvaza.installer:id/tbService for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
