package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.fragment_web_view.
 */
public final class FragmentWebViewBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ViewProgressBinding progressView;

    @NonNull
    public final EnToolbar tbService;

    @NonNull
    public final ImageView webGoBack;

    @NonNull
    public final ImageView webGoForward;

    @NonNull
    public final WebView webView;

    private FragmentWebViewBinding(@NonNull LinearLayout rootView,
            @NonNull ViewProgressBinding progressView, @NonNull EnToolbar tbService,
            @NonNull ImageView webGoBack, @NonNull ImageView webGoForward, @NonNull WebView webView) {
        this.rootView = rootView;
        this.progressView = progressView;
        this.tbService = tbService;
        this.webGoBack = webGoBack;
        this.webGoForward = webGoForward;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.progressView;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            ViewProgressBinding binding_progressView = ViewProgressBinding.bind(view);

            id = R.id.tbService;
            EnToolbar tbService = ViewBindings.findChildViewById(rootView, id);
            if (tbService == null) {
                break missingId;
            }

            id = R.id.webGoBack;
            ImageView webGoBack = ViewBindings.findChildViewById(rootView, id);
            if (webGoBack == null) {
                break missingId;
            }

            id = R.id.webGoForward;
            ImageView webGoForward = ViewBindings.findChildViewById(rootView, id);
            if (webGoForward == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new FragmentWebViewBinding((LinearLayout) rootView, binding_progressView,
                    tbService, webGoBack, webGoForward, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
