/*
 * Binds the array-builder screen layout to typed references for its scanner container, toolbar and
 * web view. Both inflate methods lead to bind, which looks up each required child by id. It either
 * returns a binding holding all three views or throws.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.activity_array_builder.
 */
public final class ActivityArrayBuilderBinding implements ViewBinding {

    /**
     * The root layout that getRoot returns, which a screen passes on as its content view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout barcodeScannerContainer;

    @NonNull
    public final EnToolbar tbArrayBuilder;

    @NonNull
    public final WebView webView;

    private ActivityArrayBuilderBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout barcodeScannerContainer, @NonNull EnToolbar tbArrayBuilder,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.barcodeScannerContainer = barcodeScannerContainer;
        this.tbArrayBuilder = tbArrayBuilder;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
     */
    @NonNull
    public static ActivityArrayBuilderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArrayBuilderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed even when attachment is off so that the root's layout params come
        // from it, and the view is then attached by hand. If attachToParent is true, parent must
        // not be null, or addView fails.
        View root = inflater.inflate(R.layout.activity_array_builder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityArrayBuilderBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup currently running, so after a break it names the first child
        // that could not be found.
        int id;
        // Any break skips the constructor and jumps to the error below, so no binding is built
        // with some views missing.
        missingId: {
            id = R.id.barcode_scanner_container;
            FrameLayout barcodeScannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (barcodeScannerContainer == null) {
                break missingId;
            }

            id = R.id.tb_array_builder;
            EnToolbar tbArrayBuilder = ViewBindings.findChildViewById(rootView, id);
            if (tbArrayBuilder == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must really be a LinearLayout, or this cast throws a ClassCastException.
            return new ActivityArrayBuilderBinding((LinearLayout) rootView,
                    barcodeScannerContainer, tbArrayBuilder, webView);
        }
        // Turns the numeric id into its resource name, which makes the exception message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
