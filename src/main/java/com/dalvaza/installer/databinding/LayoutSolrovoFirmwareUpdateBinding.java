/*
 * Binds a layout's root view to its progress bar and two text views, finding each child by
 * resource ID once so callers reach them through final fields. The static bind method looks up the
 * three children in a fixed order and builds the binding only when every one is found. Otherwise
 * it throws, naming the first ID that was not found.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutSolrovoFirmwareUpdateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar pbScanActionLoader;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView tvUpgradeInfo;

    private LayoutSolrovoFirmwareUpdateBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar pbScanActionLoader, @NonNull TextView textView4, @NonNull TextView tvUpgradeInfo) {
        this.rootView = rootView;
        this.pbScanActionLoader = pbScanActionLoader;
        this.textView4 = textView4;
        this.tvUpgradeInfo = tvUpgradeInfo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSolrovoFirmwareUpdateBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block, leaving id set to the ID that was
        // not found.
        missingId: {
            id = R.id.pb_scan_action_loader;
            ProgressBar pbScanActionLoader = ViewBindings.findChildViewById(rootView, id);
            if (pbScanActionLoader == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.tv_upgrade_info;
            TextView tvUpgradeInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvUpgradeInfo == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new LayoutSolrovoFirmwareUpdateBinding((ConstraintLayout) rootView, pbScanActionLoader,
                    textView4, tvUpgradeInfo);
        }
        // This turns the numeric ID into its resource name for the message, e.g. naming
        // tv_upgrade_info when only that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
