/*
 * Binds the fragment_serial_number layout to typed fields, with the serial input typed as the
 * app's SerialNumberEditText. inflate builds the tree without attaching it, attaches it only on
 * request, and hands it to bind. bind finds each required child by id and either returns a fully
 * populated binding or throws on the first missing view.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.SerialNumberEditText;

public final class FragmentSerialNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bDone;

  /**
   * Typed as SerialNumberEditText, so the view under etSerialNumber must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final SerialNumberEditText etSerialNumber;

  @NonNull
  public final ConstraintLayout serialnumber;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AppCompatTextView tvErrorText;

  private FragmentSerialNumberBinding(@NonNull ConstraintLayout rootView, @NonNull Button bDone,
      @NonNull SerialNumberEditText etSerialNumber, @NonNull ConstraintLayout serialnumber,
      @NonNull TextView textView, @NonNull AppCompatTextView tvErrorText) {
    this.rootView = rootView;
    this.bDone = bDone;
    this.etSerialNumber = etSerialNumber;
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
  public static FragmentSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout params come from parent even though the inflater does not attach the root; with
    // attachToParent true, parent must not be null, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_serial_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSerialNumberBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    // The lookups stop at the first null, so if both textView and tvErrorText are absent, only
    // textView is named in the exception.
    missingId: {
      id = R.id.bDone;
      Button bDone = ViewBindings.findChildViewById(rootView, id);
      if (bDone == null) {
        break missingId;
      }

      id = R.id.etSerialNumber;
      SerialNumberEditText etSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber == null) {
        break missingId;
      }

      // The root doubles as the serialnumber field; the cast fails for a root that is not a
      // ConstraintLayout.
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

      return new FragmentSerialNumberBinding((ConstraintLayout) rootView, bDone, etSerialNumber,
          serialnumber, textView, tvErrorText);
    }
    // The message carries the full name of the missing id, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
