/*
 * Gives typed access to the functional-test-complete alert layout: an image, a button and two text
 * views under a ConstraintLayout root. inflate builds the tree unattached, optionally adds it to
 * the parent and passes it to bind. bind finds the four views in order and keeps them with the
 * root, and a missing view ends binding with a NullPointerException naming its resource.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutAlertFunctionalTestCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgFTDone;

  @NonNull
  public final AppCompatButton tvFTCompleteAlertButton;

  @NonNull
  public final AppCompatTextView tvFTCompleteAlertSubText;

  @NonNull
  public final AppCompatTextView tvFTCompleteAlertText;

  private LayoutAlertFunctionalTestCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgFTDone, @NonNull AppCompatButton tvFTCompleteAlertButton,
      @NonNull AppCompatTextView tvFTCompleteAlertSubText,
      @NonNull AppCompatTextView tvFTCompleteAlertText) {
    this.rootView = rootView;
    this.imgFTDone = imgFTDone;
    this.tvFTCompleteAlertButton = tvFTCompleteAlertButton;
    this.tvFTCompleteAlertSubText = tvFTCompleteAlertSubText;
    this.tvFTCompleteAlertText = tvFTCompleteAlertText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAlertFunctionalTestCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root, so bind searches that
    // tree. The manual addView then attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_alert_functional_test_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAlertFunctionalTestCompleteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id set to the
    // missing view. For example, id is R.id.tvFTCompleteAlertSubText if the image and button were
    // found but that text view was not.
    missingId: {
      id = R.id.imgFTDone;
      ImageView imgFTDone = ViewBindings.findChildViewById(rootView, id);
      if (imgFTDone == null) {
        break missingId;
      }

      id = R.id.tvFTCompleteAlertButton;
      AppCompatButton tvFTCompleteAlertButton = ViewBindings.findChildViewById(rootView, id);
      if (tvFTCompleteAlertButton == null) {
        break missingId;
      }

      id = R.id.tvFTCompleteAlertSubText;
      AppCompatTextView tvFTCompleteAlertSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvFTCompleteAlertSubText == null) {
        break missingId;
      }

      id = R.id.tvFTCompleteAlertText;
      AppCompatTextView tvFTCompleteAlertText = ViewBindings.findChildViewById(rootView, id);
      if (tvFTCompleteAlertText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so the layout's root must be a ConstraintLayout.
      return new LayoutAlertFunctionalTestCompleteBinding((ConstraintLayout) rootView, imgFTDone,
          tvFTCompleteAlertButton, tvFTCompleteAlertSubText, tvFTCompleteAlertText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
