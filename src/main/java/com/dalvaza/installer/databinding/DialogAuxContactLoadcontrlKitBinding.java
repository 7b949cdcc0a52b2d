/*
 * Wraps the dialog_aux_contact_loadcontrl_kit layout, holding its ConstraintLayout root and five
 * child views as typed fields. Callers get an instance from one of the inflate overloads, which
 * build the view tree and pass it to bind, or they call bind directly on a tree they already have.
 * bind looks up each child by id in field order and throws a NullPointerException naming the first
 * id it cannot find, so a returned object has every field set.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogAuxContactLoadcontrlKitBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnDeviceAndArray;

    @NonNull
    public final AppCompatTextView tvAddQuaviLioTitle;

    @NonNull
    public final AppCompatTextView tvCancel;

    @NonNull
    public final AppCompatTextView tvDescription;

    @NonNull
    public final AppCompatTextView tvKnowMore;

    /**
     * Private, so bind is the only caller; it stores the views it is given without checking them.
     */
    private DialogAuxContactLoadcontrlKitBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnDeviceAndArray,
            @NonNull AppCompatTextView tvAddQuaviLioTitle,
            @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvDescription,
            @NonNull AppCompatTextView tvKnowMore) {
        this.rootView = rootView;
        this.btnDeviceAndArray = btnDeviceAndArray;
        this.tvAddQuaviLioTitle = tvAddQuaviLioTitle;
        this.tvCancel = tvCancel;
        this.tvDescription = tvDescription;
        this.tvKnowMore = tvKnowMore;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAuxContactLoadcontrlKitBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root is never attached and any layout params
        // declared on it are dropped.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAuxContactLoadcontrlKitBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to the inflater only so it can build matching layout params for the
        // root; attaching is always left to the step below.
        View root = inflater.inflate(R.layout.dialog_aux_contact_loadcontrl_kit, parent, false);
        // A true flag with a null parent fails at addView with a NullPointerException, so callers
        // that attach must pass a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAuxContactLoadcontrlKitBinding bind(@NonNull View rootView) {
        // Any missing view leaves the block with its id for the error below.
        int id;
        // Lookups run in field order, so only the first absent id is reported; if
        // btnDeviceAndArray and tvCancel were both missing, the message would name
        // btnDeviceAndArray.
        missingId: {
            id = R.id.btnDeviceAndArray;
            AppCompatButton btnDeviceAndArray = ViewBindings.findChildViewById(rootView, id);
            if (btnDeviceAndArray == null) {
                break missingId;
            }

            id = R.id.tvAddQuaviLioTitle;
            AppCompatTextView tvAddQuaviLioTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAddQuaviLioTitle == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvDescription;
            AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tvKnowMore;
            AppCompatTextView tvKnowMore = ViewBindings.findChildViewById(rootView, id);
            if (tvKnowMore == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the bound root is not a ConstraintLayout,
            // even if every child was found.
            return new DialogAuxContactLoadcontrlKitBinding((ConstraintLayout) rootView,
                    btnDeviceAndArray, tvAddQuaviLioTitle, tvCancel, tvDescription,
                    tvKnowMore);
        }
        // getResourceName gives the full name, in package:id/tvKnowMore form when the last lookup
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
