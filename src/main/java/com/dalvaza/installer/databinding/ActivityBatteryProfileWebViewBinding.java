/*
 * Declares the data-binding base for the battery-profile web-view screen, with fields for its
 * toolbar and web view. The data binding library supplies the concrete subclass and fills these
 * fields when the layout is inflated.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.activity_battery_profile_web_view.
 */
public abstract class ActivityBatteryProfileWebViewBinding extends ViewDataBinding {

    @NonNull
    public final EnToolbar enToolbar;

    @NonNull
    public final WebView webView;

    /**
     * Takes the view references already resolved by the subclass. _localFieldCount tells the base
     * class how many observable fields to track.
     */
    public ActivityBatteryProfileWebViewBinding(Object _bindingComponent, View _root,
            int _localFieldCount, EnToolbar enToolbar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.enToolbar = enToolbar;
        this.webView = webView;
    }

    /**
     * Uses the default binding component set through DataBindingUtil, which can be null.
     */
    @NonNull
    public static ActivityBatteryProfileWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    @NonNull
    public static ActivityBatteryProfileWebViewBinding inflate(@NonNull LayoutInflater inflater, 
        @Nullable Object component) {
        // Inflates with no parent and no attachment, and the library builds the concrete binding
        // for this layout.
        return ViewDataBinding.<ActivityBatteryProfileWebViewBinding>inflateInternal(inflater, R.layout.activity_battery_profile_web_view, null, false, component);
    }

}
