/*
 * Holds typed references to the views of the fragment_menu layout, so callers reach them without
 * repeated lookups. inflate builds the view tree from that layout and passes its root to bind.
 * bind finds each required child by id, wraps the eight included menu rows in
 * LayoutMenuItemsBinding objects, and hands everything to the private constructor. Every field is
 * final and set once, so a binding describes one inflated tree and must be recreated if that tree
 * is replaced. If any required child is absent, bind throws instead of returning a partial
 * binding.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class FragmentMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView imgInfo;

  @NonNull
  public final AppCompatImageView ivNotification;

  /**
   * Each LayoutMenuItemsBinding field wraps one included menu row, so that row's inner views are
   * reached through the nested binding rather than through fields of this class.
   */
  @NonNull
  public final LayoutMenuItemsBinding layoutAccount;

  @NonNull
  public final RelativeLayout layoutAppInfo;

  @NonNull
  public final LayoutMenuItemsBinding layoutCommunity;

  @NonNull
  public final LayoutMenuItemsBinding layoutDummy;

  @NonNull
  public final LayoutMenuItemsBinding layoutLeads;

  @NonNull
  public final LinearLayout layoutLogout;

  @NonNull
  public final LayoutMenuItemsBinding layoutNews;

  @NonNull
  public final LayoutMenuItemsBinding layoutServices;

  @NonNull
  public final LayoutMenuItemsBinding layoutSettings;

  @NonNull
  public final LayoutMenuItemsBinding layoutUserProfile;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout toolBarLayout;

  @NonNull
  public final AppCompatTextView tvAppVersion;

  @NonNull
  public final AppCompatTextView tvEmail;

  @NonNull
  public final AppCompatTextView tvNoticeBadge;

  @NonNull
  public final AppCompatTextView tvProfileName;

  /**
   * Private so that instances come only from bind, after every reference has passed its null
   * check.
   */
  private FragmentMenuBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull View divider, @NonNull AppCompatImageView imgInfo,
      @NonNull AppCompatImageView ivNotification, @NonNull LayoutMenuItemsBinding layoutAccount,
      @NonNull RelativeLayout layoutAppInfo, @NonNull LayoutMenuItemsBinding layoutCommunity,
      @NonNull LayoutMenuItemsBinding layoutDummy, @NonNull LayoutMenuItemsBinding layoutLeads,
      @NonNull LinearLayout layoutLogout, @NonNull LayoutMenuItemsBinding layoutNews,
      @NonNull LayoutMenuItemsBinding layoutServices, @NonNull LayoutMenuItemsBinding layoutSettings,
      @NonNull LayoutMenuItemsBinding layoutUserProfile, @NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout toolBarLayout, @NonNull AppCompatTextView tvAppVersion,
      @NonNull AppCompatTextView tvEmail, @NonNull AppCompatTextView tvNoticeBadge,
      @NonNull AppCompatTextView tvProfileName) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.divider = divider;
    this.imgInfo = imgInfo;
    this.ivNotification = ivNotification;
    this.layoutAccount = layoutAccount;
    this.layoutAppInfo = layoutAppInfo;
    this.layoutCommunity = layoutCommunity;
    this.layoutDummy = layoutDummy;
    this.layoutLeads = layoutLeads;
    this.layoutLogout = layoutLogout;
    this.layoutNews = layoutNews;
    this.layoutServices = layoutServices;
    this.layoutSettings = layoutSettings;
    this.layoutUserProfile = layoutUserProfile;
    this.rootLayout = rootLayout;
    this.toolBarLayout = toolBarLayout;
    this.tvAppVersion = tvAppVersion;
    this.tvEmail = tvEmail;
    this.tvNoticeBadge = tvNoticeBadge;
    this.tvProfileName = tvProfileName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout
    // parameters. The addView below does the attach, and either way bind receives the inflated
    // layout's root rather than parent.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the order written. If both divider and tvEmail are absent, the block exits at
    // divider and only that name is reported.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.imgInfo;
      AppCompatImageView imgInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgInfo == null) {
        break missingId;
      }

      id = R.id.ivNotification;
      AppCompatImageView ivNotification = ViewBindings.findChildViewById(rootView, id);
      if (ivNotification == null) {
        break missingId;
      }

      id = R.id.layoutAccount;
      View layoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccount == null) {
        break missingId;
      }
      // The nested binding receives only this row's view, so its own lookups start from the row,
      // not from rootView. The same pattern repeats for each of the eight included rows, each
      // bound as soon as it is found and before any later id is checked.
      LayoutMenuItemsBinding binding_layoutAccount = LayoutMenuItemsBinding.bind(layoutAccount);

      id = R.id.layoutAppInfo;
      RelativeLayout layoutAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppInfo == null) {
        break missingId;
      }

      id = R.id.layoutCommunity;
      View layoutCommunity = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommunity == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutCommunity = LayoutMenuItemsBinding.bind(layoutCommunity);

      id = R.id.layoutDummy;
      View layoutDummy = ViewBindings.findChildViewById(rootView, id);
      if (layoutDummy == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutDummy = LayoutMenuItemsBinding.bind(layoutDummy);

      id = R.id.layoutLeads;
      View layoutLeads = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeads == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutLeads = LayoutMenuItemsBinding.bind(layoutLeads);

      id = R.id.layoutLogout;
      LinearLayout layoutLogout = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogout == null) {
        break missingId;
      }

      id = R.id.layoutNews;
      View layoutNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutNews == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutNews = LayoutMenuItemsBinding.bind(layoutNews);

      id = R.id.layoutServices;
      View layoutServices = ViewBindings.findChildViewById(rootView, id);
      if (layoutServices == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutServices = LayoutMenuItemsBinding.bind(layoutServices);

      id = R.id.layoutSettings;
      View layoutSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutSettings = LayoutMenuItemsBinding.bind(layoutSettings);

      id = R.id.layoutUserProfile;
      View layoutUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserProfile == null) {
        break missingId;
      }
      LayoutMenuItemsBinding binding_layoutUserProfile = LayoutMenuItemsBinding.bind(layoutUserProfile);

      // Casts the root itself, before the remaining lookups. A root of any other type throws
      // ClassCastException here, not the missing-view error below.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.toolBarLayout;
      RelativeLayout toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      AppCompatTextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      AppCompatTextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvNoticeBadge;
      AppCompatTextView tvNoticeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNoticeBadge == null) {
        break missingId;
      }

      id = R.id.tvProfileName;
      AppCompatTextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so all arguments are non-null as the
      // constructor's annotations require.
      return new FragmentMenuBinding((RelativeLayout) rootView, bottomLayout, divider, imgInfo,
          ivNotification, binding_layoutAccount, layoutAppInfo, binding_layoutCommunity,
          binding_layoutDummy, binding_layoutLeads, layoutLogout, binding_layoutNews,
          binding_layoutServices, binding_layoutSettings, binding_layoutUserProfile, rootLayout,
          toolBarLayout, tvAppVersion, tvEmail, tvNoticeBadge, tvProfileName);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message. It
    // throws Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means callers never receive a binding with absent
    // views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
