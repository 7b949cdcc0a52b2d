/*
 * View binding for layout hems_validation_layout. inflate builds the layout and passes its root to
 * bind, which looks up sixteen required children in a fixed order and wraps three of them in
 * nested bindings. The first child not found ends the search, and its resource name goes into a
 * NullPointerException, so bind either sets every field or returns nothing. Nested bindings are
 * created during the search, before the later views are checked.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class HemsValidationLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnImage;

  @NonNull
  public final AppCompatButton btnRetire;

  @NonNull
  public final ConstraintLayout continueButtonLayout;

  @NonNull
  public final TextView continueTv;

  /**
   * Holds the binding for the included serial-number text field, not the include's root view; its
   * own views are reached through this object.
   */
  @NonNull
  public final IncludeCustomAddSerialNumberTextfieldBinding enterSerialNumberLayout;

  @NonNull
  public final Guideline guidelineMiddle;

  @NonNull
  public final EnToolbar tbHemsValidation;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvIpDetail;

  @NonNull
  public final TextView tvIpDetailText;

  @NonNull
  public final TextView tvSerialNoDetailsNo;

  @NonNull
  public final TextView tvSerialNoDetailsText;

  /**
   * Unlike the two fields below, this is a plain LinearLayout and not a nested binding.
   */
  @NonNull
  public final LinearLayout yellowBox;

  @NonNull
  public final LayoutHemsYellowBoxBinding yellowBoxDevices;

  /**
   * Both yellow box fields use the same binding type, each bound to a different included view, so
   * their child views are separate instances.
   */
  @NonNull
  public final LayoutHemsYellowBoxBinding yellowBoxInternet;

  private HemsValidationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnImage, @NonNull AppCompatButton btnRetire,
      @NonNull ConstraintLayout continueButtonLayout, @NonNull TextView continueTv,
      @NonNull IncludeCustomAddSerialNumberTextfieldBinding enterSerialNumberLayout,
      @NonNull Guideline guidelineMiddle, @NonNull EnToolbar tbHemsValidation,
      @NonNull TextView tvDetails, @NonNull TextView tvError, @NonNull TextView tvIpDetail,
      @NonNull TextView tvIpDetailText, @NonNull TextView tvSerialNoDetailsNo,
      @NonNull TextView tvSerialNoDetailsText, @NonNull LinearLayout yellowBox,
      @NonNull LayoutHemsYellowBoxBinding yellowBoxDevices,
      @NonNull LayoutHemsYellowBoxBinding yellowBoxInternet) {
    this.rootView = rootView;
    this.btnImage = btnImage;
    this.btnRetire = btnRetire;
    this.continueButtonLayout = continueButtonLayout;
    this.continueTv = continueTv;
    this.enterSerialNumberLayout = enterSerialNumberLayout;
    this.guidelineMiddle = guidelineMiddle;
    this.tbHemsValidation = tbHemsValidation;
    this.tvDetails = tvDetails;
    this.tvError = tvError;
    this.tvIpDetail = tvIpDetail;
    this.tvIpDetailText = tvIpDetailText;
    this.tvSerialNoDetailsNo = tvSerialNoDetailsNo;
    this.tvSerialNoDetailsText = tvSerialNoDetailsText;
    this.yellowBox = yellowBox;
    this.yellowBoxDevices = yellowBoxDevices;
    this.yellowBoxInternet = yellowBoxInternet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HemsValidationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout
    // parameters; the root is added to the parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.hems_validation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go through ViewBindings.findChildViewById, one id at a time under rootView, which must
   * be the root of hems_validation_layout.
   */
  @NonNull
  public static HemsValidationLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being searched for, so after a break it names the missing view.
    int id;
    // A failed lookup leaves this labeled block, which skips the return and reaches the exception
    // at its end.
    missingId: {
      id = R.id.btn_image;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnRetire;
      AppCompatButton btnRetire = ViewBindings.findChildViewById(rootView, id);
      if (btnRetire == null) {
        break missingId;
      }

      id = R.id.continue_button_layout;
      ConstraintLayout continueButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (continueButtonLayout == null) {
        break missingId;
      }

      id = R.id.continue_tv;
      TextView continueTv = ViewBindings.findChildViewById(rootView, id);
      if (continueTv == null) {
        break missingId;
      }

      id = R.id.enter_serial_number_layout;
      View enterSerialNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterSerialNumberLayout == null) {
        break missingId;
      }
      // Binding the include here makes IncludeCustomAddSerialNumberTextfieldBinding.bind check its
      // own four children, and a missing one throws from there with that child's id before the
      // remaining views of this layout are searched.
      IncludeCustomAddSerialNumberTextfieldBinding binding_enterSerialNumberLayout = IncludeCustomAddSerialNumberTextfieldBinding.bind(enterSerialNumberLayout);

      id = R.id.guideline_middle;
      // The guideline is looked up like any other view, so it must be present for bind to succeed.
      Guideline guidelineMiddle = ViewBindings.findChildViewById(rootView, id);
      if (guidelineMiddle == null) {
        break missingId;
      }

      id = R.id.tb_hems_validation;
      EnToolbar tbHemsValidation = ViewBindings.findChildViewById(rootView, id);
      if (tbHemsValidation == null) {
        break missingId;
      }

      id = R.id.tv_details;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_ip_detail;
      TextView tvIpDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvIpDetail == null) {
        break missingId;
      }

      id = R.id.tv_ip_detail_text;
      TextView tvIpDetailText = ViewBindings.findChildViewById(rootView, id);
      if (tvIpDetailText == null) {
        break missingId;
      }

      id = R.id.tv_serial_no_details_no;
      TextView tvSerialNoDetailsNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNoDetailsNo == null) {
        break missingId;
      }

      id = R.id.tv_serial_no_details_text;
      TextView tvSerialNoDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNoDetailsText == null) {
        break missingId;
      }

      id = R.id.yellow_box;
      LinearLayout yellowBox = ViewBindings.findChildViewById(rootView, id);
      if (yellowBox == null) {
        break missingId;
      }

      id = R.id.yellow_box_devices;
      View yellowBoxDevices = ViewBindings.findChildViewById(rootView, id);
      if (yellowBoxDevices == null) {
        break missingId;
      }
      // The devices and internet boxes are bound separately, each from the view found under its
      // own id.
      LayoutHemsYellowBoxBinding binding_yellowBoxDevices = LayoutHemsYellowBoxBinding.bind(yellowBoxDevices);

      id = R.id.yellow_box_internet;
      View yellowBoxInternet = ViewBindings.findChildViewById(rootView, id);
      if (yellowBoxInternet == null) {
        break missingId;
      }
      LayoutHemsYellowBoxBinding binding_yellowBoxInternet = LayoutHemsYellowBoxBinding.bind(yellowBoxInternet);

      // rootView is cast to ConstraintLayout; a root of another type throws ClassCastException.
      return new HemsValidationLayoutBinding((ConstraintLayout) rootView, btnImage, btnRetire,
          continueButtonLayout, continueTv, binding_enterSerialNumberLayout, guidelineMiddle,
          tbHemsValidation, tvDetails, tvError, tvIpDetail, tvIpDetailText, tvSerialNoDetailsNo,
          tvSerialNoDetailsText, yellowBox, binding_yellowBoxDevices, binding_yellowBoxInternet);
    }
    // For example, if tv_details is absent, the search stops there and the message reports
    // tv_details by its full resource name, even when later views such as tv_error are missing
    // too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
