/*
 * Declares the typed fields of the tag item layout and its inflate entry points, which funnel into
 * ViewDataBinding.inflateInternal with layout item_new_video_library_tag; the concrete subclass
 * fills parentTagLayout and tagTv from the mapped views.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class ItemNewVideoLibraryTagBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout parentTagLayout;

  @NonNull
  public final TextView tagTv;

  public ItemNewVideoLibraryTagBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout parentTagLayout, TextView tagTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parentTagLayout = parentTagLayout;
    this.tagTv = tagTv;
  }

  @NonNull
  public static ItemNewVideoLibraryTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form delegates with DataBindingUtil's default component, so callers need
    // not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewVideoLibraryTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it, typed as this
    // class.
    return ViewDataBinding.<ItemNewVideoLibraryTagBinding>inflateInternal(inflater, R.layout.item_new_video_library_tag, root, attachToRoot, component);
  }
}
