/*
 * Wraps an EnToolbar and a WebView under a ConstraintLayout root. inflate builds the
 * fragment_pcs_export_limiting_web_view layout, and bind checks both ids in turn, throwing with
 * the name of the first one it cannot find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentPcsExportLimitingWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EnToolbar tbHome;

  /**
   * This field is filled from the id web_view. The field name is that id written in camel case, so
   * searching the layout for webView will not find it.
   */
  @NonNull
  public final WebView webView;

  private FragmentPcsExportLimitingWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull EnToolbar tbHome, @NonNull WebView webView) {
    this.rootView = rootView;
    this.tbHome = tbHome;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPcsExportLimitingWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pcs_export_limiting_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPcsExportLimitingWebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break skips the return and lands on the throw. If the toolbar is absent, the WebView is
    // never looked up and only tbHome is named.
    missingId: {
      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root. Any other root type throws ClassCastException
      // instead of the missing-view error.
      return new FragmentPcsExportLimitingWebViewBinding((ConstraintLayout) rootView, tbHome,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
