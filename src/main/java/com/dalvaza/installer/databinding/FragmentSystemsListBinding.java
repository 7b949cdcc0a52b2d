/*
 * Binds the fragment_systems_list layout to typed view references so callers do not repeat
 * lookups. A caller either inflates the layout through inflate, which hands the new root to bind,
 * or passes an already inflated root straight to bind. bind looks up each required child by
 * resource id in a fixed order and wraps the nested search tab view in its own binding. Only then
 * does it build the immutable holder; the first id it cannot find aborts with a
 * NullPointerException naming that id. getRoot returns the root ConstraintLayout under which every
 * stored view was found.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ClearEditText;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.custom.PaginatedRecyclerView;
import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Instances come only from bind, so every public field is non-null and refers to a view found
 * under the same root when the binding was built; the fields are final and never reassigned.
 */
public final class FragmentSystemsListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot; bind casts the supplied
   * root to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btTryAgain;

  @NonNull
  public final CardView cvSearch;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ClearEditText etSearchMain;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final Group gpErrorView;

  @NonNull
  public final AppCompatImageButton ibLocation;

  @NonNull
  public final AppCompatImageButton ibZoomIn;

  @NonNull
  public final AppCompatImageButton ibZoomOut;

  @NonNull
  public final ImageView icCancelSearch;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivErrorInfo;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final PaginatedRecyclerView rvSystemsList;

  /**
   * Unlike the other fields this holds a nested binding rather than a view; bind builds it from
   * the child with id searchTabs, so its views are the ones under that child.
   */
  @NonNull
  public final SearchTablayoutBinding searchTabs;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final EnToolbar tbHome;

  @NonNull
  public final AppCompatTextView tvError;

  @NonNull
  public final AppCompatTextView tvInfo;

  @NonNull
  public final TextView tvLoading;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private FragmentSystemsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btTryAgain, @NonNull CardView cvSearch, @NonNull View divider1,
      @NonNull View divider2, @NonNull EditText etSearch, @NonNull ClearEditText etSearchMain,
      @NonNull FloatingActionButton fabAdd, @NonNull Group gpErrorView,
      @NonNull AppCompatImageButton ibLocation, @NonNull AppCompatImageButton ibZoomIn,
      @NonNull AppCompatImageButton ibZoomOut, @NonNull ImageView icCancelSearch,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivErrorInfo,
      @NonNull MapView mapView, @NonNull ProgressBar progressbar,
      @NonNull PaginatedRecyclerView rvSystemsList, @NonNull SearchTablayoutBinding searchTabs,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull EnToolbar tbHome,
      @NonNull AppCompatTextView tvError, @NonNull AppCompatTextView tvInfo,
      @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.btTryAgain = btTryAgain;
    this.cvSearch = cvSearch;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.etSearch = etSearch;
    this.etSearchMain = etSearchMain;
    this.fabAdd = fabAdd;
    this.gpErrorView = gpErrorView;
    this.ibLocation = ibLocation;
    this.ibZoomIn = ibZoomIn;
    this.ibZoomOut = ibZoomOut;
    this.icCancelSearch = icCancelSearch;
    this.ivBack = ivBack;
    this.ivErrorInfo = ivErrorInfo;
    this.mapView = mapView;
    this.progressbar = progressbar;
    this.rvSystemsList = rvSystemsList;
    this.searchTabs = searchTabs;
    this.swipeRefresh = swipeRefresh;
    this.tbHome = tbHome;
    this.tvError = tvError;
    this.tvInfo = tvInfo;
    this.tvLoading = tvLoading;
  }

  /**
   * Returns the same root that was passed to bind, which is also the view inflate created.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a fresh copy of the layout and binds it; when attachToParent is true, parent must not
   * be null because the new root is added to it directly.
   */
  @NonNull
  public static FragmentSystemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater can still use parent to build layout params, but it returns the new
    // root; with true it would return parent, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_systems_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required view under rootView and returns a binding that holds them; rootView
   * must be this layout's root ConstraintLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentSystemsListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the failed id, so
    // the code after the block can report exactly which view is missing; reaching the return
    // inside the block means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order and stop at the first null, so if several views are
      // missing, only the first one in this sequence is named.
      id = R.id.btTryAgain;
      AppCompatTextView btTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btTryAgain == null) {
        break missingId;
      }

      id = R.id.cvSearch;
      CardView cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.etSearchMain;
      ClearEditText etSearchMain = ViewBindings.findChildViewById(rootView, id);
      if (etSearchMain == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.gpErrorView;
      Group gpErrorView = ViewBindings.findChildViewById(rootView, id);
      if (gpErrorView == null) {
        break missingId;
      }

      id = R.id.ibLocation;
      AppCompatImageButton ibLocation = ViewBindings.findChildViewById(rootView, id);
      if (ibLocation == null) {
        break missingId;
      }

      id = R.id.ibZoomIn;
      AppCompatImageButton ibZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (ibZoomIn == null) {
        break missingId;
      }

      id = R.id.ibZoomOut;
      AppCompatImageButton ibZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (ibZoomOut == null) {
        break missingId;
      }

      id = R.id.icCancelSearch;
      ImageView icCancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (icCancelSearch == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivErrorInfo;
      AppCompatImageView ivErrorInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorInfo == null) {
        break missingId;
      }

      // The resource id here is map_view, so the error message for this view names map_view rather
      // than mapView.
      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.rvSystemsList;
      PaginatedRecyclerView rvSystemsList = ViewBindings.findChildViewById(rootView, id);
      if (rvSystemsList == null) {
        break missingId;
      }

      id = R.id.searchTabs;
      // Found as a plain View because only its nested binding is stored; a null here is reported
      // like any other missing view, before the nested binding is attempted.
      View searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }
      // The nested binding resolves its own views relative to the found child; anything
      // SearchTablayoutBinding.bind throws propagates out of this method unchanged, without the
      // missing-id message below.
      SearchTablayoutBinding binding_searchTabs = SearchTablayoutBinding.bind(searchTabs);

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tbHome;
      EnToolbar tbHome = ViewBindings.findChildViewById(rootView, id);
      if (tbHome == null) {
        break missingId;
      }

      id = R.id.tvError;
      AppCompatTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null; the root cast comes last, so a root of
      // the wrong type is detected only after every child lookup has succeeded.
      return new FragmentSystemsListBinding((ConstraintLayout) rootView, btTryAgain, cvSearch,
          divider1, divider2, etSearch, etSearchMain, fabAdd, gpErrorView, ibLocation, ibZoomIn,
          ibZoomOut, icCancelSearch, ivBack, ivErrorInfo, mapView, progressbar, rvSystemsList,
          binding_searchTabs, swipeRefresh, tbHome, tvError, tvInfo, tvLoading);
    }
    // getResourceName turns the numeric id into its full resource name; for example, a missing
    // tvInfo yields a name ending in id/tvInfo, which is readable in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding; the message is the fixed prefix
    // followed by the resource name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
