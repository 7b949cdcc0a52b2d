/*
 * Declares the typed view fields of the video library item layout and its inflate entry points.
 * Inflation goes through ViewDataBinding.inflateInternal with layout item_new_video_library, and
 * the concrete subclass fills the fields from the mapped views. The class is abstract, so
 * instances come only from that inflation path.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.R;

public abstract class ItemNewVideoLibraryBinding extends ViewDataBinding {
  @NonNull
  public final ImageView videoIv;

  @NonNull
  public final ConstraintLayout videoLayout;

  @NonNull
  public final ImageView videoPlayIv;

  @NonNull
  public final TextView videoTitleTv;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; it is passed straight
   * to ViewDataBinding.
   */
  public ItemNewVideoLibraryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView videoIv, ConstraintLayout videoLayout, ImageView videoPlayIv,
      TextView videoTitleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.videoIv = videoIv;
    this.videoLayout = videoLayout;
    this.videoPlayIv = videoPlayIv;
    this.videoTitleTv = videoTitleTv;
  }

  @NonNull
  public static ItemNewVideoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with whatever default component DataBindingUtil currently holds, so callers need
    // not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewVideoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemNewVideoLibraryBinding>inflateInternal(inflater, R.layout.item_new_video_library, root, attachToRoot, component);
  }
}
