/*
 * Holds typed references to the views of the fragment_serial_number_alpha_numberic layout so
 * callers avoid repeated id lookups. A caller either uses inflate, which builds the view tree and
 * passes it to bind, or calls bind directly on a tree it already holds. bind resolves each
 * required child in a fixed order and throws on the first one that is absent. Every field then
 * points into that one tree and is never reassigned.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class FragmentSerialNumberAlphaNumbericBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bDone;

  @NonNull
  public final AppCompatEditText etSerialNumber;

  @NonNull
  public final AppCompatEditText etSerialNumberGenerator;

  /**
   * Same object as rootView, because bind takes the root itself instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout serialnumber;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AppCompatTextView tvErrorText;

  private FragmentSerialNumberAlphaNumbericBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bDone, @NonNull AppCompatEditText etSerialNumber,
      @NonNull AppCompatEditText etSerialNumberGenerator, @NonNull ConstraintLayout serialnumber,
      @NonNull TextView textView, @NonNull AppCompatTextView tvErrorText) {
    this.rootView = rootView;
    this.bDone = bDone;
    this.etSerialNumber = etSerialNumber;
    this.etSerialNumberGenerator = etSerialNumberGenerator;
    this.serialnumber = serialnumber;
    this.textView = textView;
    this.tvErrorText = tvErrorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSerialNumberAlphaNumbericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it; attaching happens below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_serial_number_alpha_numberic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSerialNumberAlphaNumbericBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    // Each lookup is typed by the local it is assigned to, so a view of the wrong class under an
    // id throws ClassCastException instead of breaking out.
    missingId: {
      id = R.id.bDone;
      Button bDone = ViewBindings.findChildViewById(rootView, id);
      if (bDone == null) {
        break missingId;
      }

      id = R.id.etSerialNumber;
      AppCompatEditText etSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber == null) {
        break missingId;
      }

      id = R.id.etSerialNumberGenerator;
      AppCompatEditText etSerialNumberGenerator = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumberGenerator == null) {
        break missingId;
      }

      // The root is not a child of itself, so it is cast rather than looked up; a root that is not
      // a ConstraintLayout fails here, before textView is checked.
      ConstraintLayout serialnumber = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvErrorText;
      AppCompatTextView tvErrorText = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorText == null) {
        break missingId;
      }

      return new FragmentSerialNumberAlphaNumbericBinding((ConstraintLayout) rootView, bDone,
          etSerialNumber, etSerialNumberGenerator, serialnumber, textView, tvErrorText);
    }
    // getResourceName returns the full resource name, so a missing bDone gives a message such as
    // Missing required view with ID: com.dalvaza.installer:id/bDone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
