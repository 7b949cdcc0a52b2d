/*
 * Gives typed access to the four text views of the DER configuration current-data row (tvColon,
 * tvExistingValue, tvRecommendedValue, tvStatusText) under a ConstraintLayout root. inflate builds
 * the row and delegates to bind. bind resolves the children in field order and throws
 * NullPointerException naming the first absent ID. The returned object only holds references and
 * sets no text.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemViewDerConfigurationCurrentDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvColon;

  @NonNull
  public final AppCompatTextView tvExistingValue;

  @NonNull
  public final AppCompatTextView tvRecommendedValue;

  @NonNull
  public final AppCompatTextView tvStatusText;

  private ItemViewDerConfigurationCurrentDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvColon, @NonNull AppCompatTextView tvExistingValue,
      @NonNull AppCompatTextView tvRecommendedValue, @NonNull AppCompatTextView tvStatusText) {
    this.rootView = rootView;
    this.tvColon = tvColon;
    this.tvExistingValue = tvExistingValue;
    this.tvRecommendedValue = tvRecommendedValue;
    this.tvStatusText = tvStatusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewDerConfigurationCurrentDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation without the view being added to it. The
    // explicit addView below attaches the row only on request, so a null parent is accepted only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.item_view_der_configuration_current_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewDerConfigurationCurrentDataBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress. A missing tvRecommendedValue, for
    // instance, leaves id equal to R.id.tvRecommendedValue when the block is left, and
    // tvStatusText is never searched.
    missingId: {
      id = R.id.tvColon;
      AppCompatTextView tvColon = ViewBindings.findChildViewById(rootView, id);
      if (tvColon == null) {
        break missingId;
      }

      id = R.id.tvExistingValue;
      AppCompatTextView tvExistingValue = ViewBindings.findChildViewById(rootView, id);
      if (tvExistingValue == null) {
        break missingId;
      }

      id = R.id.tvRecommendedValue;
      AppCompatTextView tvRecommendedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendedValue == null) {
        break missingId;
      }

      id = R.id.tvStatusText;
      AppCompatTextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      // This line is reached only when all four lookups succeed, so every field of the new binding
      // is non-null, as its annotation states.
      return new ItemViewDerConfigurationCurrentDataBinding((ConstraintLayout) rootView, tvColon,
          tvExistingValue, tvRecommendedValue, tvStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
