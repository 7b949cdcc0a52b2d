/*
 * Wraps an already inflated connection banner view in typed fields for a connect button, a
 * progress bar, the banner layout and a status text. Only bind is offered, so the caller must
 * supply a view that was inflated elsewhere. bind checks the three searched children in order and
 * throws on the first one that is absent. The banner layout field is not searched for; it is the
 * root view itself.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ConnectionBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnNetworkConnect;

  @NonNull
  public final ProgressBar connectProgressbar;

  @NonNull
  public final ConstraintLayout layoutConnectionBanner;

  @NonNull
  public final AppCompatTextView tvSelroBexStatus;

  private ConnectionBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnNetworkConnect, @NonNull ProgressBar connectProgressbar,
      @NonNull ConstraintLayout layoutConnectionBanner,
      @NonNull AppCompatTextView tvSelroBexStatus) {
    this.rootView = rootView;
    this.btnNetworkConnect = btnNetworkConnect;
    this.connectProgressbar = connectProgressbar;
    this.layoutConnectionBanner = layoutConnectionBanner;
    this.tvSelroBexStatus = tvSelroBexStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionBannerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one not found is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnNetworkConnect;
      AppCompatButton btnNetworkConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnNetworkConnect == null) {
        break missingId;
      }

      id = R.id.connect_progressbar;
      ProgressBar connectProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (connectProgressbar == null) {
        break missingId;
      }

      // The banner layout is the root view itself.
      ConstraintLayout layoutConnectionBanner = (ConstraintLayout) rootView;

      // No lookup sits between connect_progressbar and this one, so a failure here reports
      // tvSelroBexStatus and never the banner layout.
      id = R.id.tvSelroBexStatus;
      AppCompatTextView tvSelroBexStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSelroBexStatus == null) {
        break missingId;
      }

      // rootView is passed twice, as root and as layoutConnectionBanner, so getRoot() and that
      // field return the same object.
      return new ConnectionBannerBinding((ConstraintLayout) rootView, btnNetworkConnect,
          connectProgressbar, layoutConnectionBanner, tvSelroBexStatus);
    }
    // getResourceName turns the failing numeric ID back into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
