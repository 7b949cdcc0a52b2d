/*
 * Binds the fragment_ethernet_static layout, exposing one button and five AppCompatEditText
 * fields, each matched in name by a TextInputLayout field. inflate builds the tree and defers to
 * bind. bind checks all eleven children before the private constructor stores them, so a returned
 * binding never has a null field. bind only locates views; it reads and sets no text or other
 * values.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentEthernetStaticBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btUpdate;

  /**
   * Each et field and its til counterpart are found independently by id; bind does not check that
   * one sits inside the other.
   */
  @NonNull
  public final AppCompatEditText etDnsServer;

  @NonNull
  public final AppCompatEditText etGateway;

  @NonNull
  public final AppCompatEditText etIpAddress;

  @NonNull
  public final AppCompatEditText etNetmask;

  @NonNull
  public final AppCompatEditText etSecondaryDns;

  @NonNull
  public final TextInputLayout tilDnsServer;

  @NonNull
  public final TextInputLayout tilGateway;

  @NonNull
  public final TextInputLayout tilIpAddress;

  @NonNull
  public final TextInputLayout tilNetmask;

  @NonNull
  public final TextInputLayout tilSecondaryDns;

  /**
   * Only bind calls this private constructor, after every argument has been checked non-null. The
   * parameter order must match the call in bind, and because ten parameters share two types, a
   * swapped argument would still compile.
   */
  private FragmentEthernetStaticBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btUpdate, @NonNull AppCompatEditText etDnsServer,
      @NonNull AppCompatEditText etGateway, @NonNull AppCompatEditText etIpAddress,
      @NonNull AppCompatEditText etNetmask, @NonNull AppCompatEditText etSecondaryDns,
      @NonNull TextInputLayout tilDnsServer, @NonNull TextInputLayout tilGateway,
      @NonNull TextInputLayout tilIpAddress, @NonNull TextInputLayout tilNetmask,
      @NonNull TextInputLayout tilSecondaryDns) {
    this.rootView = rootView;
    this.btUpdate = btUpdate;
    this.etDnsServer = etDnsServer;
    this.etGateway = etGateway;
    this.etIpAddress = etIpAddress;
    this.etNetmask = etNetmask;
    this.etSecondaryDns = etSecondaryDns;
    this.tilDnsServer = tilDnsServer;
    this.tilGateway = tilGateway;
    this.tilIpAddress = tilIpAddress;
    this.tilNetmask = tilNetmask;
    this.tilSecondaryDns = tilSecondaryDns;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEthernetStaticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from the
    // parent without attaching; the next step attaches only on request.
    View root = inflater.inflate(R.layout.fragment_ethernet_static, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEthernetStaticBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btUpdate;
      Button btUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btUpdate == null) {
        break missingId;
      }

      id = R.id.etDnsServer;
      AppCompatEditText etDnsServer = ViewBindings.findChildViewById(rootView, id);
      if (etDnsServer == null) {
        break missingId;
      }

      id = R.id.etGateway;
      AppCompatEditText etGateway = ViewBindings.findChildViewById(rootView, id);
      if (etGateway == null) {
        break missingId;
      }

      id = R.id.etIpAddress;
      AppCompatEditText etIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (etIpAddress == null) {
        break missingId;
      }

      id = R.id.etNetmask;
      AppCompatEditText etNetmask = ViewBindings.findChildViewById(rootView, id);
      if (etNetmask == null) {
        break missingId;
      }

      id = R.id.etSecondaryDns;
      AppCompatEditText etSecondaryDns = ViewBindings.findChildViewById(rootView, id);
      if (etSecondaryDns == null) {
        break missingId;
      }

      // The til lookups come after all et lookups, so if an EditText and a TextInputLayout are
      // both missing, the EditText's id is the one reported.
      id = R.id.tilDnsServer;
      TextInputLayout tilDnsServer = ViewBindings.findChildViewById(rootView, id);
      if (tilDnsServer == null) {
        break missingId;
      }

      id = R.id.tilGateway;
      TextInputLayout tilGateway = ViewBindings.findChildViewById(rootView, id);
      if (tilGateway == null) {
        break missingId;
      }

      id = R.id.tilIpAddress;
      TextInputLayout tilIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilIpAddress == null) {
        break missingId;
      }

      id = R.id.tilNetmask;
      TextInputLayout tilNetmask = ViewBindings.findChildViewById(rootView, id);
      if (tilNetmask == null) {
        break missingId;
      }

      id = R.id.tilSecondaryDns;
      TextInputLayout tilSecondaryDns = ViewBindings.findChildViewById(rootView, id);
      if (tilSecondaryDns == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new FragmentEthernetStaticBinding((ConstraintLayout) rootView, btUpdate, etDnsServer,
          etGateway, etIpAddress, etNetmask, etSecondaryDns, tilDnsServer, tilGateway, tilIpAddress,
          tilNetmask, tilSecondaryDns);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable name rather than a number. For example, if btUpdate through etIpAddress were found
    // but etNetmask was not, the message names etNetmask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
