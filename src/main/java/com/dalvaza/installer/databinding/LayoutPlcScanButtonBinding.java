/*
 * Binds a LinearLayout root holding a TextView and a ProgressBar, the scan button and its loader.
 * bind looks up btn_plc_scan and then iv_loader, and throws a NullPointerException naming the
 * first one it cannot find. Otherwise it wraps both with the root, and getRoot returns that root.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class LayoutPlcScanButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnPlcScan;
    /**
     * The binding keeps no flag for whether the button or the loader is showing; that state lives
     * only in the views themselves.
     */
    @NonNull
    public final ProgressBar ivLoader;

    private LayoutPlcScanButtonBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPlcScan,
            @NonNull ProgressBar ivLoader) {
        this.rootView = rootView;
        this.btnPlcScan = btnPlcScan;
        this.ivLoader = ivLoader;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPlcScanButtonBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_plc_scan;
            TextView btnPlcScan = ViewBindings.findChildViewById(rootView, id);
            if (btnPlcScan == null) {
                break missingId;
            }

            id = R.id.iv_loader;
            ProgressBar ivLoader = ViewBindings.findChildViewById(rootView, id);
            if (ivLoader == null) {
                break missingId;
            }

            // The root must be a LinearLayout, otherwise this cast throws ClassCastException after
            // both lookups succeed.
            return new LayoutPlcScanButtonBinding((LinearLayout) rootView, btnPlcScan, ivLoader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
