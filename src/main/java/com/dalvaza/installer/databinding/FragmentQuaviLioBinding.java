/*
 * Binds the views of R.layout.fragment_load_control_kit (a toolbar, two buttons, a scan icon, a
 * reset row and four text views) to typed fields. inflate builds the tree and passes its root to
 * bind. bind finds the nine required views by id, in declaration order, and hands them to the
 * private constructor. A missing id makes bind throw, so a returned binding never has unset
 * fields.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * {@link ViewBinding} implementation for {@code fragment_load_control_kit.xml}.
 * This class provides binding logic for inflating and binding views and includes root view reference.
 */
public final class FragmentQuaviLioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnBuyQuaviLio;

  @NonNull
  public final AppCompatButton btnScanQRCode;

  @NonNull
  public final AppCompatImageView ivScanAction;

  @NonNull
  public final LinearLayout resetLayout;

  @NonNull
  public final EnToolbar tbQuaviLio;

  @NonNull
  public final AppCompatTextView tvHavingTroubleText;

  @NonNull
  public final AppCompatTextView tvKnowMore;

  @NonNull
  public final AppCompatTextView tvOrText;

  @NonNull
  public final AppCompatTextView tvUnLockInfo;

  /**
   * Private, so instances exist only after bind has found all nine views.
   */
  private FragmentQuaviLioBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnBuyQuaviLio, @NonNull AppCompatButton btnScanQRCode,
      @NonNull AppCompatImageView ivScanAction, @NonNull LinearLayout resetLayout,
      @NonNull EnToolbar tbQuaviLio, @NonNull AppCompatTextView tvHavingTroubleText,
      @NonNull AppCompatTextView tvKnowMore, @NonNull AppCompatTextView tvOrText,
      @NonNull AppCompatTextView tvUnLockInfo) {
    this.rootView = rootView;
    this.btnBuyQuaviLio = btnBuyQuaviLio;
    this.btnScanQRCode = btnScanQRCode;
    this.ivScanAction = ivScanAction;
    this.resetLayout = resetLayout;
    this.tbQuaviLio = tbQuaviLio;
    this.tvHavingTroubleText = tvHavingTroubleText;
    this.tvKnowMore = tvKnowMore;
    this.tvOrText = tvOrText;
    this.tvUnLockInfo = tvUnLockInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached and calls addView itself only when attachToParent is true, which then
   * requires a non-null parent.
   */
  @NonNull
  public static FragmentQuaviLioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_load_control_kit, parent, false);
    // Adding after inflation keeps root as the layout's own view; inflating with attach true would
    // return the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree holding these nine ids; rootView is cast to ConstraintLayout only after every
   * lookup succeeds.
   */
  @NonNull
  public static FragmentQuaviLioBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is recorded before its lookup, so on a break id names the first view that was not
      // found and no later one.
      id = R.id.btnBuyQuaviLio;
      AppCompatButton btnBuyQuaviLio = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyQuaviLio == null) {
        break missingId;
      }

      id = R.id.btnScanQRCode;
      AppCompatButton btnScanQRCode = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQRCode == null) {
        break missingId;
      }

      id = R.id.ivScanAction;
      AppCompatImageView ivScanAction = ViewBindings.findChildViewById(rootView, id);
      if (ivScanAction == null) {
        break missingId;
      }

      id = R.id.resetLayout;
      LinearLayout resetLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetLayout == null) {
        break missingId;
      }

      id = R.id.tbQuaviLio;
      EnToolbar tbQuaviLio = ViewBindings.findChildViewById(rootView, id);
      if (tbQuaviLio == null) {
        break missingId;
      }

      id = R.id.tvHavingTroubleText;
      AppCompatTextView tvHavingTroubleText = ViewBindings.findChildViewById(rootView, id);
      if (tvHavingTroubleText == null) {
        break missingId;
      }

      id = R.id.tvKnowMore;
      AppCompatTextView tvKnowMore = ViewBindings.findChildViewById(rootView, id);
      if (tvKnowMore == null) {
        break missingId;
      }

      id = R.id.tvOrText;
      AppCompatTextView tvOrText = ViewBindings.findChildViewById(rootView, id);
      if (tvOrText == null) {
        break missingId;
      }

      id = R.id.tvUnLockInfo;
      AppCompatTextView tvUnLockInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUnLockInfo == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views.
      return new FragmentQuaviLioBinding((ConstraintLayout) rootView, btnBuyQuaviLio,
          btnScanQRCode, ivScanAction, resetLayout, tbQuaviLio, tvHavingTroubleText,
          tvKnowMore, tvOrText, tvUnLockInfo);
    }
    // Gives the message a readable name; for example, if tvKnowMore is missing, the six earlier
    // lookups succeed and the exception reports com.dalvaza.installer:id/tvKnowMore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
