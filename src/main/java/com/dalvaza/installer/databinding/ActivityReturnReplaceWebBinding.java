package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.activity_return_replace_web.
 */
public final class ActivityReturnReplaceWebBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EnToolbar tbService;

    @NonNull
    public final WebView webView;

    private ActivityReturnReplaceWebBinding(@NonNull LinearLayout rootView,
            @NonNull EnToolbar tbService, @NonNull WebView webView) {
        this.rootView = rootView;
        this.tbService = tbService;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReturnReplaceWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReturnReplaceWebBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_return_replace_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReturnReplaceWebBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tbService;
            EnToolbar tbService = ViewBindings.findChildViewById(rootView, id);
            if (tbService == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityReturnReplaceWebBinding((LinearLayout) rootView, tbService, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
