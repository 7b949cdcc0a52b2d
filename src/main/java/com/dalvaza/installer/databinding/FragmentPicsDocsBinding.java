/*
 * Holds a layout's two RecyclerViews with their headers and empty-state labels, a count label, a
 * FloatingActionButton, a ReloadFrameLayout and an included loading layout. inflate builds the
 * fragment_pics_docs layout and passes it to bind. bind looks up ten children by id in a fixed
 * order and wraps the included one in ItemShimmerAttachmentLoadingBinding. It then either returns
 * the finished binding or throws, naming the first id it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentPicsDocsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabUploadPicDoc;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  /**
   * This holds a nested binding, so the included layout's own views are reached through this field
   * rather than through rootView.
   */
  @NonNull
  public final ItemShimmerAttachmentLoadingBinding layoutShimmerAttachmentLoading;

  @NonNull
  public final RecyclerView rvDocuments;

  @NonNull
  public final RecyclerView rvPictures;

  /**
   * findChildViewById returns a generic type that is cast when assigned, so the view with this id
   * must really be an AppCompatTextView. A plain TextView there would throw ClassCastException
   * during bind.
   */
  @NonNull
  public final AppCompatTextView tvHeaderDocuments;

  @NonNull
  public final AppCompatTextView tvHeaderPictures;

  /**
   * Declared as TextView, unlike the two header fields, so any TextView subclass under this id
   * binds without error.
   */
  @NonNull
  public final TextView tvNoDocuments;

  @NonNull
  public final TextView tvNoPictures;

  @NonNull
  public final TextView tvPicDocCount;

  private FragmentPicsDocsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabUploadPicDoc,
      @NonNull ReloadFrameLayout layoutPullToRefresh,
      @NonNull ItemShimmerAttachmentLoadingBinding layoutShimmerAttachmentLoading,
      @NonNull RecyclerView rvDocuments, @NonNull RecyclerView rvPictures,
      @NonNull AppCompatTextView tvHeaderDocuments, @NonNull AppCompatTextView tvHeaderPictures,
      @NonNull TextView tvNoDocuments, @NonNull TextView tvNoPictures,
      @NonNull TextView tvPicDocCount) {
    this.rootView = rootView;
    this.fabUploadPicDoc = fabUploadPicDoc;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.layoutShimmerAttachmentLoading = layoutShimmerAttachmentLoading;
    this.rvDocuments = rvDocuments;
    this.rvPictures = rvPictures;
    this.tvHeaderDocuments = tvHeaderDocuments;
    this.tvHeaderPictures = tvHeaderPictures;
    this.tvNoDocuments = tvNoDocuments;
    this.tvNoPictures = tvNoPictures;
    this.tvPicDocCount = tvPicDocCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPicsDocsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the inflater layout params to use, while false defers attaching. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_pics_docs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPicsDocsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // id is reassigned before each lookup, so at a break it holds the failed id. For example, if
    // rvPictures and tvNoPictures are both missing, the break happens at rvPictures, and
    // tvNoPictures is never checked.
    missingId: {
      id = R.id.fabUploadPicDoc;
      FloatingActionButton fabUploadPicDoc = ViewBindings.findChildViewById(rootView, id);
      if (fabUploadPicDoc == null) {
        break missingId;
      }

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.layoutShimmerAttachmentLoading;
      // Only presence is tested here. The view stays a plain View until the nested bind wraps it.
      View layoutShimmerAttachmentLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutShimmerAttachmentLoading == null) {
        break missingId;
      }
      // This nested bind runs before the seven later lookups. Anything it throws therefore
      // surfaces ahead of a missing RecyclerView or label.
      ItemShimmerAttachmentLoadingBinding binding_layoutShimmerAttachmentLoading = ItemShimmerAttachmentLoadingBinding.bind(layoutShimmerAttachmentLoading);

      id = R.id.rvDocuments;
      RecyclerView rvDocuments = ViewBindings.findChildViewById(rootView, id);
      if (rvDocuments == null) {
        break missingId;
      }

      id = R.id.rvPictures;
      RecyclerView rvPictures = ViewBindings.findChildViewById(rootView, id);
      if (rvPictures == null) {
        break missingId;
      }

      id = R.id.tvHeaderDocuments;
      AppCompatTextView tvHeaderDocuments = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderDocuments == null) {
        break missingId;
      }

      id = R.id.tvHeaderPictures;
      AppCompatTextView tvHeaderPictures = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderPictures == null) {
        break missingId;
      }

      id = R.id.tvNoDocuments;
      TextView tvNoDocuments = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDocuments == null) {
        break missingId;
      }

      id = R.id.tvNoPictures;
      TextView tvNoPictures = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPictures == null) {
        break missingId;
      }

      id = R.id.tvPicDocCount;
      TextView tvPicDocCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPicDocCount == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Argument order must match the private
      // constructor, where several parameters share a type and a swap would still compile.
      return new FragmentPicsDocsBinding((ConstraintLayout) rootView, fabUploadPicDoc,
          layoutPullToRefresh, binding_layoutShimmerAttachmentLoading, rvDocuments, rvPictures,
          tvHeaderDocuments, tvHeaderPictures, tvNoDocuments, tvNoPictures, tvPicDocCount);
    }
    // getResourceName converts the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
