package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * Data-binding base class for the layout R.layout.fragment_video_library; the Impl subclass does
 * the binding.
 */
public abstract class FragmentVideoLibraryBinding extends ViewDataBinding {
  @NonNull
  public final TextView noVideoFoundTv;

  @NonNull
  public final ProgressBar progressBarPb;

  @NonNull
  public final RecyclerView rvVideoList;

  @NonNull
  public final EnToolbar tbVideoLib;

  @NonNull
  public final RecyclerView videoTagRv;

  public FragmentVideoLibraryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noVideoFoundTv, ProgressBar progressBarPb, RecyclerView rvVideoList,
      EnToolbar tbVideoLib, RecyclerView videoTagRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noVideoFoundTv = noVideoFoundTv;
    this.progressBarPb = progressBarPb;
    this.rvVideoList = rvVideoList;
    this.tbVideoLib = tbVideoLib;
    this.videoTagRv = videoTagRv;
  }

  @NonNull
  public static FragmentVideoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (FragmentVideoLibraryBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_video_library, parent, attachToParent, component);
  }
}
