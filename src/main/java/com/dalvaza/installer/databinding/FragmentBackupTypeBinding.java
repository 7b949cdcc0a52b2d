/*
 * Gives typed access to the views of the fragment_backup_type layout. bind finds the save button
 * and toolbar, wraps the llBackupType include in LayoutSolrovoBackupTypeBinding, and uses the root
 * itself as containerBackupType. The first missing child aborts binding with a
 * NullPointerException naming its id.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * BindingClass for fragment_backup_type.xml
 */
public final class FragmentBackupTypeBinding implements ViewBinding {
  /**
   * The same view as containerBackupType; both come from casting the root passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSave;

  @NonNull
  public final ConstraintLayout containerBackupType;

  @NonNull
  public final LayoutSolrovoBackupTypeBinding llBackupType;

  @NonNull
  public final EnToolbar tbBackupType;

  /**
   * Only bind calls this, after all lookups have succeeded.
   */
  private FragmentBackupTypeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSave,
      @NonNull ConstraintLayout containerBackupType,
      @NonNull LayoutSolrovoBackupTypeBinding llBackupType, @NonNull EnToolbar tbBackupType) {
    this.rootView = rootView;
    this.btSave = btSave;
    this.containerBackupType = containerBackupType;
    this.llBackupType = llBackupType;
    this.tbBackupType = tbBackupType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root by hand, so the result wraps the layout root;
   * parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentBackupTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_backup_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The three lookups run in order, and the first null jumps straight to the throw.
   */
  @NonNull
  public static FragmentBackupTypeBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btSave;
      Button btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      // The cast comes after the btSave lookup, so a missing button is reported before a
      // non-ConstraintLayout root can fail with a ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.llBackupType;
      View llBackupType = ViewBindings.findChildViewById(rootView, id);
      if (llBackupType == null) {
        break missingId;
      }
      // Reached only when the include's root was found, so the nested bind gets a real view.
      LayoutSolrovoBackupTypeBinding binding_llBackupType = LayoutSolrovoBackupTypeBinding.bind(llBackupType);

      id = R.id.tbBackupType;
      EnToolbar tbBackupType = ViewBindings.findChildViewById(rootView, id);
      if (tbBackupType == null) {
        break missingId;
      }

      return new FragmentBackupTypeBinding((ConstraintLayout) rootView, btSave, constraintLayout,
          binding_llBackupType, tbBackupType);
    }
    // Example: with btSave present but tbBackupType absent, id holds R.id.tbBackupType here, and
    // that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
