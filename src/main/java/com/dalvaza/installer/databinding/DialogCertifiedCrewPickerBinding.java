/*
 * Gives typed access to the views of the dialog_certified_crew_picker layout, whose root is a
 * ScrollView. inflate builds the view tree and passes its root to bind, which finds six child
 * views by ID. The view with ID solroVoWaringLayoutBase is not stored as a View. It is handed to
 * LayoutWarningDeviceInventoryInfoBinding.bind, and that nested binding is what the field holds.
 * Instances come only from bind, and getRoot returns the ScrollView.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogCertifiedCrewPickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Holds a nested binding object rather than a View; bind builds it from the view found under
   * this ID before it looks up the rest.
   */
  @NonNull
  public final LayoutWarningDeviceInventoryInfoBinding solroVoWaringLayoutBase;

  @NonNull
  public final ConstraintLayout selectEnvoyLayout;

  @NonNull
  public final AppCompatTextView tvCrewMember;

  @NonNull
  public final AppCompatTextView tvDropdownHeading;

  @NonNull
  public final AppCompatTextView tvEnsembleGuideLink;

  @NonNull
  public final AppCompatTextView tvInfo;

  @NonNull
  public final AppCompatTextView tvLink;

  private DialogCertifiedCrewPickerBinding(@NonNull ScrollView rootView,
      @NonNull LayoutWarningDeviceInventoryInfoBinding solroVoWaringLayoutBase,
      @NonNull ConstraintLayout selectEnvoyLayout, @NonNull AppCompatTextView tvCrewMember,
      @NonNull AppCompatTextView tvDropdownHeading, @NonNull AppCompatTextView tvEnsembleGuideLink,
      @NonNull AppCompatTextView tvInfo, @NonNull AppCompatTextView tvLink) {
    this.rootView = rootView;
    this.solroVoWaringLayoutBase = solroVoWaringLayoutBase;
    this.selectEnvoyLayout = selectEnvoyLayout;
    this.tvCrewMember = tvCrewMember;
    this.tvDropdownHeading = tvDropdownHeading;
    this.tvEnsembleGuideLink = tvEnsembleGuideLink;
    this.tvInfo = tvInfo;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With no parent, LayoutInflater discards the
   * root's own layout_* attributes until the view is added to a container.
   */
  @NonNull
  public static DialogCertifiedCrewPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false makes LayoutInflater return the inflated root rather than parent; the optional
   * addView below does the attaching and needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static DialogCertifiedCrewPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_certified_crew_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCertifiedCrewPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so after a break it holds the ID of the first view that could
    // not be found, and the code after this block reports it.
    missingId: {
      id = R.id.solroVoWaringLayoutBase;
      View solroVoWaringLayoutBase = ViewBindings.findChildViewById(rootView, id);
      if (solroVoWaringLayoutBase == null) {
        break missingId;
      }
      // Runs right after the null check. If the nested bind throws, the exception leaves this
      // method before any of the later lookups run.
      LayoutWarningDeviceInventoryInfoBinding binding_solroVoWaringLayoutBase = LayoutWarningDeviceInventoryInfoBinding.bind(solroVoWaringLayoutBase);

      id = R.id.selectEnvoyLayout;
      ConstraintLayout selectEnvoyLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectEnvoyLayout == null) {
        break missingId;
      }

      id = R.id.tvCrewMember;
      AppCompatTextView tvCrewMember = ViewBindings.findChildViewById(rootView, id);
      if (tvCrewMember == null) {
        break missingId;
      }

      id = R.id.tvDropdownHeading;
      AppCompatTextView tvDropdownHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvDropdownHeading == null) {
        break missingId;
      }

      id = R.id.tvEnsembleGuideLink;
      AppCompatTextView tvEnsembleGuideLink = ViewBindings.findChildViewById(rootView, id);
      if (tvEnsembleGuideLink == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvLink;
      AppCompatTextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      // The root is cast to ScrollView; a layout with a different root type fails here with
      // ClassCastException.
      return new DialogCertifiedCrewPickerBinding((ScrollView) rootView, binding_solroVoWaringLayoutBase,
          selectEnvoyLayout, tvCrewMember, tvDropdownHeading, tvEnsembleGuideLink, tvInfo, tvLink);
    }
    // getResourceName turns the numeric ID into a package:type/entry name, so the exception text
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
